/*
 * A process-wide Volley queue for downloading plugin package files. startPluginLoader wraps the
 * URL in a FileRequest titled with filePath and reports progress and a String result through the
 * given listeners. stop, start and the cancel methods delegate to the queue behind null checks.
 * release stops the queue and drops both the queue and the singleton, so only a fresh getInstance
 * can queue downloads again.
 */
package com.telmetor.bnf.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.FileRequest;
import com.android.volley.toolbox.Volley;

public class PluginPkgLoader {
	
	private static PluginPkgLoader mInstance = null;
	
	private RequestQueue mRequestQueue;
	
	private PluginPkgLoader(Context context){
		mRequestQueue = Volley.newRequestQueue(context,5);
	}
	
	public static PluginPkgLoader getInstance(Context context){
		if(mInstance == null){
			// The application context keeps this long-lived singleton from holding on to an
			// Activity.
			mInstance = new PluginPkgLoader(context.getApplicationContext());
		}
		return mInstance;
	}
	
	public void stop(){
		try {
			if(mRequestQueue != null){
				mRequestQueue.stop();
			}
		} catch (Exception e) {
		}
	}
	
	public void start(){
		try {
			if(mRequestQueue != null){
				mRequestQueue.start();
			}
		} catch (Exception e) {
		}
	}

	public void cancelRequest(Object tag){
		if(mRequestQueue != null){
			mRequestQueue.cancelAll(tag);
		}
	}
	
	public void cancelAllRequest(){
		if(mRequestQueue != null){
			// The filter returns true for every request, so all pending downloads are cancelled
			// whatever their tag.
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
				
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}

	/**
	 * The queue is not null-checked here, so this must be called before release on this instance.
	 */
	public void startPluginLoader(String url, String filePath, Response.Listener<String> listener,Response.ProgressListener progressListener){
		FileRequest fileRequest = new FileRequest(url, listener, progressListener);
		fileRequest.setFileTitle(filePath);
		mRequestQueue.add(fileRequest);
	}
	
	public void release(){
		if(mRequestQueue != null) mRequestQueue.stop();
		mRequestQueue = null;
		mInstance = null;
	}
	
}
