/*
 * Base class for controllers that show timed cards in one ViewGroup, holding the context, channel,
 * root view and a dispatcher callback. mCardsList is the queue of pending items and mCurrentData
 * the item on screen. Subclasses fill the queue in setupCards and pick what to show in
 * locateCardByTime and manageCard. end() resets both and clears the screen; onDestroy() drops the
 * callback, so subclasses must null-check it afterwards.
 */
package com.dravidor.control;

import android.content.Context;
import android.view.ViewGroup;

import com.telmetor.bnf.model.ChannelDetail;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractController<T> {

	protected Context context;
	protected ChannelDetail mChannel;
	protected ViewGroup mCardRoot;
	protected CardControllerDispatcher.IControllerCallback iControllerCallback;

	public final String TAG = getClass().getSimpleName();
	protected List<T> mCardsList = new ArrayList<T>();
	protected T mCurrentData = null;
	
	public AbstractController(Context context, ViewGroup cardRoot, ChannelDetail mChannel ,CardControllerDispatcher.IControllerCallback iControllerCallback) {
		this.context = context;
		this.mChannel = mChannel;
		this.mCardRoot = cardRoot;
		this.iControllerCallback = iControllerCallback;
	}

	public abstract boolean manageCard(T mCurrentData);

	public abstract boolean locateCardByTime(long time);

	/**
	 * 
	 * @param object
	 *            有的controller不需要Data
	 * @param time
	 *            时间进度,以ms为单位
	 * @param loadIfMissing
	 *            缺数据时是否去获取
	 * @param noLocate
	 *            是否不定位订阅的卡片
	 */
	public abstract boolean setupCards(Object object, long time, boolean loadIfMissing, boolean noLocate);

	public void clearCardsList() {
		// Locks mCardsList, the same monitor subclasses hold while filling or walking the queue,
		// so a clear cannot interleave with those passes.
		synchronized (mCardsList) {
			mCardsList.clear();
		}
	}

	protected void removeFromScreen() {
		mCardRoot.removeAllViews();
	}

	protected abstract void appendToScreen(T data);

	protected void end(){
		mCurrentData = null;
		removeFromScreen();
		clearCardsList();
	}
	/**
	 * Only the callback and queue are released here; the views in mCardRoot are left as they are.
	 */
	public void onDestroy() {
		iControllerCallback = null;
		clearCardsList();
	}
	public boolean onBack() {
		
		return false;
	}
}
