// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Fetches an image and decodes it to fit within maxWidth x maxHeight, aspect kept (0 leaves that
 * side free; both 0 decodes at full size). Sent through ImageLoader, the bitmap also goes into the
 * loader's memory cache.
 */
public class ImageRequest extends Request<Bitmap> {

	private static final Object DECODE_LOCK = new Object();

	/** Set by the caller just before the request is handed to ImageLoader. */
	public long timeStartRequest;
	/** Given by some callers with the request; nothing reads it back. */
	public final int defaultResId;

	private final int mMaxWidth;
	private final int mMaxHeight;
	private final Bitmap.Config mConfig;
	private boolean mOnlyCache;
	ImageLoader mLoader;
	String mMemoryKey;

	public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config config) {
		this(url, 0, listener, maxWidth, maxHeight, config);
	}

	public ImageRequest(String url, String tag, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			Bitmap.Config config) {
		this(url, 0, listener, maxWidth, maxHeight, config);
		setTag(tag);
	}

	public ImageRequest(String url, int defaultResId, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			Bitmap.Config config) {
		super(Method.GET, url, listener);
		this.defaultResId = defaultResId;
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		mConfig = config;
	}

	public int getMaxWidth() {
		return mMaxWidth;
	}

	public int getMaxHeight() {
		return mMaxHeight;
	}

	/** Answer from the caches only (ImageLoader's memory cache, then the disk cache), never the network. */
	public void setOnlyCache(boolean onlyCache) {
		mOnlyCache = onlyCache;
	}

	@Override
	public boolean isOnlyCache() {
		return mOnlyCache;
	}

	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		synchronized (DECODE_LOCK) {
			try {
				Bitmap bitmap = decode(response.data);
				return bitmap == null ? Response.<Bitmap>error(new ParseError("not an image: " + getUrl()))
						: Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
			} catch (OutOfMemoryError e) {
				return Response.error(new ParseError("out of memory: " + getUrl()));
			}
		}
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = mConfig;
		if (mMaxWidth <= 0 && mMaxHeight <= 0) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}
		double scale = Math.min(mMaxWidth > 0 ? (double) mMaxWidth / width : Double.MAX_VALUE,
				mMaxHeight > 0 ? (double) mMaxHeight / height : Double.MAX_VALUE);
		int sample = 1;
		while (scale * sample * 2 <= 1) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null || scale >= 1) {
			return bitmap;
		}
		int w = Math.max(1, (int) Math.round(width * scale));
		int h = Math.max(1, (int) Math.round(height * scale));
		if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	@Override
	protected void deliverResponse(Bitmap bitmap) {
		if (mLoader != null) {
			mLoader.cache(mMemoryKey, bitmap);
		}
		if (mListener != null) {
			mListener.onResponse(bitmap);
		}
	}

	void deliverCached(Bitmap bitmap) {
		deliverStart();
		if (mListener != null) {
			mListener.onResponse(bitmap);
		}
	}
}
