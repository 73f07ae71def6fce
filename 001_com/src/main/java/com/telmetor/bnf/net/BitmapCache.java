/*
 * A Volley ImageCache backed by an LruCache whose budget is an eighth of the maximum heap,
 * measured in bitmap bytes. Two static maps feed the eviction hooks defined on that LruCache
 * subclass. mShouldCachedRes holds the keys registered with addRes, and shouldBeEvicted reports
 * those keys as evictable. mReferenceIndicator counts the get and put hits for each key, and
 * lessRefered compares each count against MIN_REFERENCE. updateReferLevel raises that threshold by
 * one.
 */
package com.telmetor.bnf.net;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.LruCache;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class BitmapCache implements ImageLoader.ImageCache{

	private LruCache<String, Bitmap> mCache;
	
	private static HashMap mShouldCachedRes = new HashMap();
	/**
	 * Turns a URL into ImageLoader's cache key by reading its size parameters. For example,
	 * "…?w=200&h=300&r=c" gives w=200 and h=300, because the height runs from "&h=" up to "&r=c".
	 * Without both "?w=" and "&h=", the size stays 0x0. Only the key is recorded, with a null
	 * value.
	 */
	public static void addRes(String key){
		if (mShouldCachedRes == null) {
			mShouldCachedRes = new HashMap();
		}
		if(!StringUtils.isBlank(key)){
			int w = 0;
			int h = 0;
			int wIndex = key.indexOf("?w=");
			int hIndex = key.indexOf("&h=");
			int endIndex = (key.indexOf("&r=c") == -1) ? key.length() : key.indexOf("&r=c");
			if(wIndex != -1 && hIndex != -1){
				try {
					w = Integer.valueOf(key.substring(wIndex+3, hIndex));
					h = Integer.valueOf(key.substring(hIndex+3, endIndex));
				} catch (Exception e) {
					e.printStackTrace();
					w = 0;
				}
				
			}
			key = ImageLoader.getCacheKey(key, w, h);
			mShouldCachedRes.put(key, null);
		}
	}
	
	public static boolean existRes(String key){
		if (mShouldCachedRes != null && mShouldCachedRes.containsKey(key)) {
			Utils.Log("LRUCACHE RELEASE:", key);
			return true;
		}
		return false;
	}
	
	public BitmapCache() {
		// For example, a 256 MB heap gives a 32 MB budget, compared against the byte sizes
		// returned by sizeOf.
		final int maxSize = (int)(Runtime.getRuntime().maxMemory()/8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Row bytes times height is the bitmap's pixel byte count, so entry sizes use the
				// same units as maxSize.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
			
			public boolean shouldBeEvicted(Map.Entry<String, Bitmap> entry) {
				return entry!=null? existRes(entry.getKey()):false;
			};
			
			public boolean lessRefered(Map.Entry<String, Bitmap> entry) {
				if(entry != null){
					try {
						String key = entry.getKey();
						if(mReferenceIndicator.containsKey(key)){
							// With MIN_REFERENCE at 1, a key read or written only once counts as
							// less referenced. Keys that were never counted return false.
							if(mReferenceIndicator.get(key) <= MIN_REFERENCE){
								return true;
							}
						}
					} catch (Exception e) {
						return true;
					}
				}
				return false;
			};
			
			@Override
			public void updateReferLevel() {
				MIN_REFERENCE++;
			}
		};
	}
	
	private static int MIN_REFERENCE = 1;
	private static HashMap<String, Integer> mReferenceIndicator = new HashMap<String, Integer>();
	/**
	 * The first access stores 1 and each later get or put adds 1. For example, a put followed by
	 * two gets gives a count of 3.
	 */
	private void updateReference(String key){
		if(mReferenceIndicator == null){
			mReferenceIndicator = new HashMap<String, Integer>();
		}
		if(mReferenceIndicator.containsKey(key)){
			int refer = mReferenceIndicator.get(key);
			refer++;
			mReferenceIndicator.put(key, refer);
		}else{
			mReferenceIndicator.put(key,1);
		}
	}
	
	
	@Override
	public Bitmap getBitmap(String key) {
		// The access is counted before the lookup, so a miss still creates or raises a count for
		// that key.
		updateReference(key);
		return mCache.get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		mCache.put(key, bitmap);
		updateReference(key);
	}

	@Override
	public void clear() {
		if (mCache != null) {
			mCache.clear();
		}
		if(mReferenceIndicator != null){
			mReferenceIndicator.clear();
		}
	}

	@Override
	public void releaseBitmap(String key) {
		if (mCache != null) {
			mCache.remove(key);
		}
	}

}
