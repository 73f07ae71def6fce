/*
 * A process-wide image loader: a dedicated Volley queue feeds an ImageLoader that stores decoded
 * bitmaps in a BitmapCache. The public overloads end in one of two calls: mImageLoader.get with an
 * ImageView, or the private startImageRequest(ImageRequest), which stamps the start time first.
 * When no size is given, the target size is read from the URL's "?w=" and "&h=" parameters, with
 * "&r=c" ending the height. The overloads differ in their fallback size: 90x120 for the general
 * loaders, 0x0 for the WithDefaultImg, WithoutSize and preview variants. stop, start and the
 * cancel methods act on the shared queue, and release clears the singleton.
 */
package com.telmetor.bnf.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.StringUtils;

public class ImgRequestLoader {

	private static ImgRequestLoader mInstance = null;
	private RequestQueue mImgRequestQueue;
	private ImageLoader.ImageCache mBitmapCache;
	private ImageLoader mImageLoader;
	/**
	 * Tag shared by every preview request, so a new preview can cancel the one still pending.
	 */
	public static final String REQUEST_PREVIEW_LOAD_PHOTO = "request_preview_load_photo";

	private Context mContext;

	private ImgRequestLoader(Context context) {
		this.mContext = context;
		mImgRequestQueue = Volley.newRequestQueue(context, 5, 2);
		mBitmapCache = new BitmapCache();
		// The ImageLoader stores into the same BitmapCache instance that getImageCache returns.
		mImageLoader = new ImageLoader(mImgRequestQueue, mBitmapCache);
	}

	public static ImgRequestLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImgRequestLoader(context.getApplicationContext());
		}
		return mInstance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public ImageLoader.ImageCache getImageCache() {
		return mBitmapCache;
	}
	
	/**
	 * Stops the queue and quits the ImageLoader; start restarts only the queue.
	 */
	public void stop() {
		try {
			if (mImgRequestQueue != null) {
				mImgRequestQueue.stop();
			}
			if (mImageLoader != null) {
				mImageLoader.quit();
			}
		} catch (Exception e) {
		}
	}

	public void start() {
		try {
			if (mImgRequestQueue != null) {
				mImgRequestQueue.start();
			}
		} catch (Exception e) {
		}
	}

	public void clearImgCache() {
		if (mImageLoader != null) {
			mImageLoader.clear();
		}
	}
	
	public void cancelRequest(Object tag) {
		if (mImgRequestQueue != null) {
			mImgRequestQueue.cancelAll(tag);
		}
	}

	public void cancelAllRequest() {
		if (mImgRequestQueue != null) {
			mImgRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}
	
	/**
	 * Returns the same ImageLoader as getImageLoader.
	 */
	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}

	/**
	 * 
	 * @description 加载图片地址
	 * 
	 * @param relativeURI
	 * 
	 * @param imgListener
	 */
	@Deprecated
	public void startImageLoader(String relativeURI, ImageLoader.ImageListener imgListener) {
		if (StringUtils.isBlank(relativeURI)) {
			return;
		}
		int w = 90;
		int h = 120;
		// Example: "…a.jpg?w=200&h=300" gives w=200 and h=300, with the height running to the end
		// of the string because "&r=c" is absent.
		int wIndex = relativeURI.indexOf("?w=");
		int hIndex = relativeURI.indexOf("&h=");
		int endIndex = (relativeURI.indexOf("&r=c") == -1) ? relativeURI
				.length() : relativeURI.indexOf("&r=c");
		if (wIndex != -1 && hIndex != -1) {
			try {
				w = Integer.valueOf(relativeURI.substring(wIndex + 3, hIndex));
				h = Integer.valueOf(relativeURI.substring(hIndex + 3, endIndex));
			} catch (Exception e) {
				// Any parse failure ends at 90x120: h is assigned only after w succeeds, and w is
				// reset here.
				e.printStackTrace();
				w = 90;
			}

		}else{
			w = 90;
			h = 120;
		}
		mImageLoader.get(relativeURI, imgListener, w, h);
	}
	
	/**
	 * 
	 * @description 加载图片地址
	 * @param view
	 * 
	 * @param relativeURI
	 * 
	 */
	public void startImageLoader(ImageView view, String relativeURI) {
		// Parses the size the same way, falling back to 90x120, then goes through the
		// four-argument overload with resId 0.
		if (StringUtils.isBlank(relativeURI)) {
			return;
		}
		int w = 90;
		int h = 120;
		int wIndex = relativeURI.indexOf("?w=");
		int hIndex = relativeURI.indexOf("&h=");
		int endIndex = (relativeURI.indexOf("&r=c") == -1) ? relativeURI
				.length() : relativeURI.indexOf("&r=c");
		if (wIndex != -1 && hIndex != -1) {
			try {
				w = Integer.valueOf(relativeURI.substring(wIndex + 3, hIndex));
				h = Integer.valueOf(relativeURI.substring(hIndex + 3, endIndex));
			} catch (Exception e) {
				e.printStackTrace();
				w = 90;
			}

		}else{
			w = 90;
			h = 120;
		}
		startImageLoader(view, relativeURI, w, h);
	}
	
	/**
	 * 
	 * @description 加载图片地址（默认图的尺寸大小写死为 宽0 高0）
	 * @param view
	 * 
	 * @param relativeURI
	 * 
	 */
	public void startImageLoaderWithDefaultImg(ImageView view, String relativeURI) {
		startImageLoaderWithDefaultImg(view,relativeURI,0);
	}
	
	/**
	 * 
	 * @description 加载图片地址（默认图的尺寸大小写死为 宽0 高0）
	 * 
	 * @param view
	 * @param relativeURI
	 * @param resId
	 */
	public void startImageLoaderWithDefaultImg(ImageView view, String relativeURI, int resId) {
		// Falls back to 0x0 rather than 90x120. If only the height fails to parse, w is reset to 0
		// and h is still 0.
		if (StringUtils.isBlank(relativeURI)) {
			return;
		}
		int w = 0;
		int h = 0;
		int wIndex = relativeURI.indexOf("?w=");
		int hIndex = relativeURI.indexOf("&h=");
		int endIndex = (relativeURI.indexOf("&r=c") == -1) ? relativeURI
				.length() : relativeURI.indexOf("&r=c");
		if (wIndex != -1 && hIndex != -1) {
			try {
				w = Integer.valueOf(relativeURI.substring(wIndex + 3, hIndex));
				h = Integer.valueOf(relativeURI.substring(hIndex + 3, endIndex));
			} catch (Exception e) {
				e.printStackTrace();
				w = 0;
			}
		}
		startImageLoader(view, relativeURI, resId, w, h);
	}
	
	/**
	 * 
	 * @description 加载图片地址（默认图资源为0）
	 * @param view
	 * 
	 * @param relativeURI
	 * 
	 * @param defaultWidth
	 * 
	 * @param defaultHeight
	 */
	public void startImageLoader(ImageView view, String relativeURI,
			int defaultWidth, int defaultHeight) {
		startImageLoader(view,relativeURI,0,defaultWidth,defaultHeight);
	}
	
	/**
	 * 
	 * @description 加载图片地址
	 * 
	 * @param view
	 * @param relativeURI
	 * @param resId
	 * @param defaultWidth
	 * @param defaultHeight
	 */
	public void startImageLoader(ImageView view, String relativeURI, int resId,
			int defaultWidth, int defaultHeight) {
		// The view is tagged with the URL it was last asked to show. This overload has no blank
		// check, so relativeURI must be non-null here.
		view.setTag(relativeURI);
		// URLs naming "default_head.png" skip the loader and show resId directly. With resId 0
		// from the shorter overloads, that means no drawable is set.
		if(relativeURI.contains("default_head.png")){
			view.setImageResource(resId);
		}else{
			mImageLoader.get(relativeURI, view, resId, defaultWidth,
					defaultHeight, false);
		}
	}
	
	/**
	 * @description 自定义请求图片大小
	 */
	public void startImageRequest(String relativeURI, int width, int height,
			Response.Listener<Bitmap> listener) {
		// The size is passed in explicitly, so the URL is not parsed for size here.
		if (StringUtils.isBlank(relativeURI)) {
			return;
		}
		ImageRequest imgRequest = new ImageRequest(relativeURI, listener,
				width, height, Constant.BITMAP_CONFIG);
		startImageRequest(imgRequest);
	}
	
	/**
	 * @description 请求图片
	 */
	public void startImageRequest(String relativeURI, int width, int height,
			Response.Listener<Bitmap> listener, int timeOut) {
		if (StringUtils.isBlank(relativeURI)) {
			return;
		}
		ImageRequest imgRequest = new ImageRequest(relativeURI, listener,
				width, height, Constant.BITMAP_CONFIG);
		// Sets a per-request timeout on top of the same explicit size.
		imgRequest.setTimeOut(timeOut);
		startImageRequest(imgRequest);
	}
	
	/**
	 * @description 请求图片
	 */
	public void startImageRequest(String relativeURI, String tag, int width,
			int height, Response.Listener<Bitmap> listener) {
		if (StringUtils.isBlank(relativeURI)) {
			return;
		}
		ImageRequest imgRequest = new ImageRequest(relativeURI, tag, listener,
				width, height, Constant.BITMAP_CONFIG);
		startImageRequest(imgRequest);
	}
	
	/**
	 * @description 请求图片
	 * 
	 * @param relativeURI
	 * 
	 * @param listener
	 */
	public void startImageRequest(String relativeURI, String tag, int width,
			int height, Response.Listener<Bitmap> listener, boolean onlyCache) {
		if (StringUtils.isBlank(relativeURI)) {
			return;
		}
		ImageRequest imgRequest = new ImageRequest(relativeURI, listener,
				width, height, Constant.BITMAP_CONFIG);
		// The tag is set after construction, together with onlyCache, so cancelRequest(tag) can
		// match this request.
		imgRequest.setOnlyCache(onlyCache);
		imgRequest.setTag(tag);
		startImageRequest(imgRequest);
	}
	
	/**
	 * @description 请求图片
	 * 
	 * @param relativeURI
	 * 
	 * @param listener
	 */
	public void startImageRequest(int defaultResId,
			String relativeURI, Response.Listener<Bitmap> listener) {
		if (StringUtils.isBlank(relativeURI)) {
			return;
		}
		int w = 0;
		int h = 0;
		int wIndex = relativeURI.indexOf("?w=");
		int hIndex = relativeURI.indexOf("&h=");
		int endIndex = (relativeURI.indexOf("&r=c") == -1) ? relativeURI
				.length() : relativeURI.indexOf("&r=c");
		// Same URL size parsing with a 0x0 fallback.
		if (wIndex != -1 && hIndex != -1) {
			try {
				w = Integer.valueOf(relativeURI.substring(wIndex + 3, hIndex));
				h = Integer.valueOf(relativeURI.substring(hIndex + 3, endIndex));
			} catch (Exception e) {
				e.printStackTrace();
				w = 0;
			}

		}
		// Cancels any earlier preview before this one is queued, so this path leaves at most one
		// pending preview request under this tag.
		cancelRequest(REQUEST_PREVIEW_LOAD_PHOTO);
		ImageRequest imgRequest = new ImageRequest(relativeURI,defaultResId,
				listener, w, h, Constant.BITMAP_CONFIG);
		imgRequest.setOnlyCache(false);
		imgRequest.setTag(REQUEST_PREVIEW_LOAD_PHOTO);
		startImageRequest(imgRequest);
	}

	/**
	 * @description 请求图片
	 * 
	 * @param request
	 */
	private void startImageRequest(ImageRequest request) {
		// The start time is stamped just before the request is handed to the ImageLoader.
		request.timeStartRequest = System.currentTimeMillis();
		mImageLoader.get(request);
	}

	/**
	 * @description 请求图片
	 * 
	 * @param relativeURI
	 * 
	 * @param listener
	 */
	public void startImageRequest(String relativeURI, BitmapListener listener) {
		// No tag and onlyCache false, with size taken from the URL or defaulting to 90x120.
		startImageRequest(relativeURI, null, listener);
	}
	
	/**
	 * 
	 * @description 加载图片地址
	 * 
	 * @param relativeURI
	 * 
	 * @param listener
	 */
	public void startImageRequestWithoutSize(String relativeURI, BitmapListener listener) {
		// No tag and onlyCache false, with size taken from the URL or defaulting to 0x0.
		startImageRequestWithoutSize(relativeURI, null, listener, false);
	}
	
	/**
	 * 
	 * @description 加载图片地址
	 * 
	 * @param relativeURI
	 * 
	 * @param listener
	 * 
	 * @param onlyCache
	 */
	public void startImageRequest(String relativeURI, BitmapListener listener,
			boolean onlyCache) {
		startImageRequest(relativeURI, null, listener,onlyCache);
	}

	/**
	 * 
	 * @description 加载图片地址
	 * 
	 * @param relativeURI
	 * 
	 * @param listener
	 */
	public void startImageRequest(String relativeURI, String tag,
			BitmapListener listener) {
		startImageRequest(relativeURI, tag, listener, false);
	}

	/**
	 * 
	 * @description 加载图片地址
	 * 
	 * @param relativeURI
	 * 
	 * @param listener
	 */
	public void startImageRequest(String relativeURI, String tag,
			BitmapListener listener, boolean onlyCache) {
		// Parses the size from the URL with a 90x120 fallback, then delegates to the explicit-size
		// overload, carrying the tag and onlyCache.
		if (StringUtils.isBlank(relativeURI)) {
			return;
		}
		int w = 90;
		int h = 120;
		int wIndex = relativeURI.indexOf("?w=");
		int hIndex = relativeURI.indexOf("&h=");
		int endIndex = (relativeURI.indexOf("&r=c") == -1) ? relativeURI
				.length() : relativeURI.indexOf("&r=c");
		if (wIndex != -1 && hIndex != -1) {
			try {
				w = Integer.valueOf(relativeURI.substring(wIndex + 3, hIndex));
				h = Integer.valueOf(relativeURI.substring(hIndex + 3, endIndex));
			} catch (Exception e) {
				e.printStackTrace();
				w = 90;
			}

		}else{
			w = 90;
			h = 120;
		}
		
		startImageRequest(relativeURI, tag, w, h, listener,onlyCache);
	}

	/**
	 * 
	 * @description 加载图片地址(获取不带尺寸的图的时候使用)
	 * 
	 * @param relativeURI
	 * 
	 * @param listener
	 */
	public void startImageRequestWithoutSize(String relativeURI, String tag,
			BitmapListener listener, boolean onlyCache) {
		// Same flow as the overload above, but the fallback is 0x0, for URLs that carry no size
		// parameters.
		if (StringUtils.isBlank(relativeURI)) {
			return;
		}
		int w = 0;
		int h = 0;
		int wIndex = relativeURI.indexOf("?w=");
		int hIndex = relativeURI.indexOf("&h=");
		int endIndex = (relativeURI.indexOf("&r=c") == -1) ? relativeURI.length() : relativeURI.indexOf("&r=c");
		if (wIndex != -1 && hIndex != -1) {
			try {
				w = Integer.valueOf(relativeURI.substring(wIndex + 3, hIndex));
				h = Integer.valueOf(relativeURI.substring(hIndex + 3, endIndex));
			} catch (Exception e) {
				e.printStackTrace();
				w = 0;
			}
		} 
		startImageRequest(relativeURI, tag, w, h, listener,onlyCache);
	}
	
	
	/**
	 * After release, mImageLoader is null, so this instance's load methods cannot be used.
	 * getInstance builds a new loader because mInstance is cleared.
	 */
	public void release() {
		if (mImgRequestQueue != null) mImgRequestQueue.stop();
		mImageLoader = null;
		mInstance = null;
 	}
}
