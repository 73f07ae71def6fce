/*
 * Tracks items inside a ScrollView and tells those lying above the visible bottom edge to animate,
 * in staggered order. storeListenerPositions records each listener's vertical position on screen
 * and, after a delay, runs listener(0). reportItemsPosition should have set mScreenBottom first,
 * or the bottom is taken as 0. Positions are matched to listeners by index, so adding or removing
 * a listener after a snapshot turns listener into a no-op until the next snapshot.
 */
package com.dravidor.utils;

import android.widget.ScrollView;

import com.telmetor.bnf.dl.IPositionListener;
import com.telmetor.bnf.dl.IPositionManager;

import java.util.ArrayList;
import java.util.List;

public class PositionManageUtil implements IPositionManager {
    
    private List<IPositionListener> mListeners;
    private ScrollView mScrollview;
    //record positions
    private List<Integer> mPosList;
    //record the bottom of the scroll view on screen
    private int mScreenBottom = 0 ;
    
    public PositionManageUtil(ScrollView scrollView) {
        mScrollview = scrollView;
    }
    
    public void storeListenerPositions(int delay) {
        if(mListeners != null) {
            mPosList = new ArrayList<Integer>();
            for(IPositionListener pl : mListeners) {
                int[] loc = pl.getLocations();
                mPosList.add(loc[1]);
            }
            // delay and listener
            mScrollview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener(0);
                }
            }, delay);
        }
    }
    
    public void reportItemsPosition() {
        int[] loc = new int[2];
        mScrollview.getLocationOnScreen(loc);
        int height = mScrollview.getHeight();
        // Example: a scroll view whose top is at 200 px on screen and whose height is 1000 gives a
        // bottom of 1200.
        mScreenBottom = loc[1] + height;
    }
    
    @Override
    public void add(IPositionListener pl) {
        if(mListeners == null) {
            mListeners = new ArrayList<IPositionListener>();
        }
        mListeners.add(pl);
    }
    
    @Override
    public void remove(IPositionListener pl) {
        if(mListeners != null) {
            mListeners.remove(pl);
        }
    }
    
    @Override
    public void listener(int offset) {
        // Equal sizes keep each stored position aligned with its listener by index.
        if(mPosList != null && mListeners != null && mListeners.size() == mPosList.size()) {
            int index = 0;
            for(int i=0; i<mListeners.size(); i++) {
                // if the item-position is displayed
                if(mPosList.get(i) < mScreenBottom + offset) {
                    // set anim
                    IPositionListener pl = mListeners.get(i);
                    // index counts only the items that qualified, so they receive 0, 300, 600 and
                    // so on, with no gaps for skipped items.
                    pl.notifyAnim(300 * index);
                    index ++;
                }
            }
        }
    }
    
}
