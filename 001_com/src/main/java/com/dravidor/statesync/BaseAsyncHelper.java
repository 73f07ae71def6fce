/*
 * Base for per-id state caches whose server sync is deferred through a main-looper Handler. A
 * message's what is the item's numeric id, and when it fires the matching map entry is handed to
 * doRequest.
 */
package com.dravidor.statesync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

public abstract class BaseAsyncHelper<T> {
	public static final int STATE_DELAY_TIME = 1000;
	protected HashMap<String, T> objMaps = new HashMap<String, T>();
	protected Context context;
	protected Handler mHandler;
	protected BaseAsyncHelper(Context context) {
		this.context = context;
		mHandler = new Handler(Looper.getMainLooper(),
		new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Looked up by the id's decimal string, so an entry keyed "007" is never found for
				// what 7.
				if (objMaps.containsKey("" + msg.what)) {
					T  state = objMaps.get("" + msg.what);
					doRequest(state);
				}
				return false;
			}
		});
	}
	
	protected abstract void doRequest(T obj);
	
	public void clearCache(){
		if(objMaps==null){
			objMaps = new HashMap<String, T>();
		}else{
			objMaps.clear();
		}
	}
	
	public int size() {
		return objMaps != null ? objMaps.size() : 0;
	}
	
	public boolean isEmpty() {
		return objMaps == null || objMaps.isEmpty();
	}
}
