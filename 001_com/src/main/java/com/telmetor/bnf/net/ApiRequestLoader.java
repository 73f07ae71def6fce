/*
 * One process-wide Volley request queue, paired with an ACache, is obtained through getInstance.
 * startCacheLoader is the main entry point. On a first load it goes straight to the network.
 * Otherwise it has the request load its cache and reads the ACache entry stored under modelCode.
 * It returns the cached object and still queues a network fetch when the entry is missing or out
 * of date. stop, start and the cancel methods act on the shared queue. release stops the queue and
 * clears the singleton, so the next getInstance builds a new loader.
 */
package com.telmetor.bnf.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.cache.ACache;
import com.android.volley.toolbox.Volley;
import com.telmetor.bnf.utils.StringUtils;

/**
 * <p>Description: ApiRequestLoader 包含缓存功能</p>
 */
public class ApiRequestLoader {

	private static ApiRequestLoader mInstance = null;
	private RequestQueue mRequestQueue;
	private Context mContext;
	private ACache mCache;

	private ApiRequestLoader(Context context){
		this.mContext = context;
		mRequestQueue = Volley.newRequestQueue(context,5);
		mCache = ACache.get(context);
	}
	
	public static ApiRequestLoader getInstance(Context context){
		if(mInstance == null){
			// Keeps the application context rather than the caller's, so the long-lived singleton
			// does not hold on to an Activity.
			mInstance = new ApiRequestLoader(context.getApplicationContext());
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
			// The filter accepts every request, so every queued request is cancelled whatever its
			// tag.
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
				
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}
	
	private void startHttpLoader(Request<?> request, boolean shouldCache){
		// Only the false case is written, so passing true leaves the request's own cache setting
		// unchanged.
		if(!shouldCache) request.setShouldCache(false);
		mRequestQueue.add(request);
	}
	
	private void startHttpLoader(Request<?> request){
		startHttpLoader(request, true);
	}
	
	public Object startCacheLoader(String modelCode, Request<?> request, boolean isFirst){
		return startCacheLoader(modelCode,request,isFirst,true);
	}
	
	/**
	 * Example: with isFirst false and a cache entry under "home" marked out of date, a network
	 * request is queued and the stale object is returned at once. The method returns null whenever
	 * isFirst is true, modelCode is blank, or no entry exists.
	 */
	public Object startCacheLoader(String modelCode, Request<?> request, boolean isFirst, boolean isShouldCache){
		Object object = null;
		if(isFirst){
			startHttpLoader(request,isShouldCache);
		}else{
			//检测缓存
			request.loadCache(mContext, modelCode, !isFirst);
			if(mCache != null && !StringUtils.isBlank(modelCode)){
				ACache.CacheFeed cacheFeed = mCache.getAsObject(modelCode);
				if(null==cacheFeed){
					startHttpLoader(request,isShouldCache);
				}else{
					if(cacheFeed.outOfDate){
						startHttpLoader(request,isShouldCache);
					}
					object = cacheFeed.object;
				}
			}else{
				startHttpLoader(request,isShouldCache);
			}
		}
		return object;
	}
	
	/**
	 * Once release runs, this instance's queue is null and it must not load again; because
	 * mInstance is cleared, getInstance creates a fresh loader.
	 */
	public void release(){
		if(mRequestQueue != null) mRequestQueue.stop();
		mRequestQueue = null;
		mInstance = null;
	}
	
}
