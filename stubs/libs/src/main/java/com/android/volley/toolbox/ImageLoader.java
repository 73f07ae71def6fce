// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Images through a memory cache (ImageCache) in front of a request queue. */
public class ImageLoader {

	public interface ImageCache {
		Bitmap getBitmap(String key);

		void putBitmap(String key, Bitmap bitmap);

		void clear();

		void releaseBitmap(String key);
	}

	public interface ImageListener extends Response.Listener<Bitmap> {
	}

	private final RequestQueue mQueue;
	private final ImageCache mCache;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	public ImageLoader(RequestQueue queue, ImageCache cache) {
		mQueue = queue;
		mCache = cache;
	}

	/** The memory-cache key of an image decoded for maxWidth x maxHeight. */
	public static String getCacheKey(String url, int maxWidth, int maxHeight) {
		return url + "@" + maxWidth + "x" + maxHeight;
	}

	public void get(String url, ImageListener listener, int maxWidth, int maxHeight) {
		get(new ImageRequest(url, listener, maxWidth, maxHeight, Bitmap.Config.ARGB_8888));
	}

	/** Shows defaultResId, then the image, as long as the view's tag is still the url. */
	public void get(final String url, final ImageView view, int defaultResId, int maxWidth, int maxHeight, boolean onlyCache) {
		Bitmap cached = mCache.getBitmap(getCacheKey(url, maxWidth, maxHeight));
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (defaultResId != 0) {
			view.setImageResource(defaultResId);
		}
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResponse(Bitmap bitmap) {
				if (url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
		request.setOnlyCache(onlyCache);
		get(request);
	}

	/** A memory-cache hit answers at once; otherwise the request is queued and its bitmap cached. */
	public void get(final ImageRequest request) {
		String key = getCacheKey(request.getUrl(), request.getMaxWidth(), request.getMaxHeight());
		final Bitmap cached = mCache.getBitmap(key);
		if (cached != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				request.deliverCached(cached);
			} else {
				mMain.post(new Runnable() {
					@Override
					public void run() {
						request.deliverCached(cached);
					}
				});
			}
			return;
		}
		request.mLoader = this;
		request.mMemoryKey = key;
		mQueue.add(request);
	}

	void cache(String key, Bitmap bitmap) {
		mCache.putBitmap(key, bitmap);
	}

	/** Cancels the requests this loader still has in flight. */
	public void quit() {
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return request instanceof ImageRequest && ((ImageRequest) request).mLoader == ImageLoader.this;
			}
		});
	}

	public void clear() {
		mCache.clear();
	}
}
