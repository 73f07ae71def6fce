/*
 * Mutable, serializable record of one item's favored flag, favor count and position; changeState
 * toggles the flag and moves the count with it.
 */
package com.dravidor.statesync.model;

import java.io.Serializable;

public class BaseSyncState implements Serializable{
	public String id;
	public boolean favored;
	public int pos;
	public int favorNum;
	
	public BaseSyncState(String id, boolean favored, int pos, int favorNum) {
		this.id = id;
		this.favored = favored;
		this.pos = pos;
		this.favorNum = favorNum;
	}

	public void changeState() {
		favored = !favored;
		if(favored){
			favorNum ++;
		}else{
			favorNum --;
		}
		// Keeps the count non-negative: favored with 0 toggled off would be -1.
		if(favorNum < 0){
			favorNum = 0;
		}
	}
	
	public void updateIndex(int pos){
		this.pos = pos;
	}
	
	public void updateState(boolean favored){
		this.favored = favored;
	}
	
	public void updateFavorNum(int favorNum){
		this.favorNum = favorNum;
	}
}
