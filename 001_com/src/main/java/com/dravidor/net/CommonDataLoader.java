/*
 * Keeps one shared pair of Volley queues: a data queue for JSON-style requests, and an image queue
 * that backs an ImageLoader with a bitmap cache. An ACache store is checked before data is loaded
 * from the network. Image entry points read a target size from the URL's "?w=...&h=..." query and
 * fall back to 90x120 or 0x0, depending on the overload. Data requests reach the data queue
 * through startHttpLoader or startCacheLoader. getInstance builds the shared object on first use,
 * and after release the next call builds a new one; cancelAllHttpRequest touches only the data
 * queue.
 */
package com.dravidor.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.cache.ACache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.dravidor.R;
import com.telmetor.bnf.net.BitmapCache;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.StringUtils;

public class CommonDataLoader {

    /**
     * Tag for preview photo requests made by the decodeType overload; each new preview cancels
     * requests that still carry it.
     */
    public static final String REQUEST_PREVIEW_LOAD_PHOTO = "request_preview_load_photo";

    /**
     * Queue for data requests added by startHttpLoader; image traffic uses a separate queue, so
     * cancelAllHttpRequest can cancel data requests without touching images.
     */
    private RequestQueue mRequestQueue;
    private Context mContext;
    /**
     * Created lazily by getInstance; release sets it back to null.
     */
    private static CommonDataLoader mInstance = null;
    /**
     * Store read by startCacheLoader; its CacheFeed entries carry the cached object and an
     * outOfDate flag.
     */
    private ACache mCache;
    private ImageLoader mImageLoader;

    /**
     * The same cache object the ImageLoader was built with, exposed through getImageCache.
     */
    private ImageLoader.ImageCache mBitmapCache;
    private RequestQueue mImgRequestQueue;

    /**
     * Private, so instances come only from getInstance; the image queue and bitmap cache are
     * created before the ImageLoader because its constructor takes both.
     */
    private CommonDataLoader(Context context) {
        this.mContext = context;

        mRequestQueue = Volley.newRequestQueue(context, 8);
        mImgRequestQueue = Volley.newRequestQueue(context, 5, 2);

        mBitmapCache = new BitmapCache();
        mImageLoader = new ImageLoader(mImgRequestQueue, mBitmapCache);

        mCache = ACache.get(context);
    }

    /**
     * Keeps the application context rather than the one passed in; once an instance exists, the
     * argument is ignored.
     */
    public static CommonDataLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CommonDataLoader(context.getApplicationContext());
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
     * Stops both queues and quits the loader, swallowing any exception; start restarts only the
     * two queues.
     */
    public void stop() {
        try {
            if (mRequestQueue != null) {
                mRequestQueue.stop();
            }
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
            if (mRequestQueue != null) {
                mRequestQueue.start();
            }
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

    /**
     * Cancels requests on both queues whose tag equals the given object, such as
     * REQUEST_PREVIEW_LOAD_PHOTO or a cacheKey that the picUrl-first startImageRequest overload
     * set as the tag.
     */
    public void cancelRequest(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
        if (mImgRequestQueue != null) {
            mImgRequestQueue.cancelAll(tag);
        }
    }

    /**
     * The always-true filter cancels every pending request on both queues, whatever its tag.
     */
    public void cancelAllRequest() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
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
     * Uses the same always-true filter but only on the data queue, so image loads keep running.
     */
    public void cancelAllHttpRequest() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    /**
     * Returns the same loader as getImageLoader.
     */
    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }

    @Deprecated
    public void startImageLoader(String picUrl, ImageLoader.ImageListener listener) {
        int w = 90;
        int h = 120;
        if (!StringUtils.isBlank(picUrl)) {
            // Example: for "a.jpg?w=200&h=300&r=c" the width is the text between "?w=" and "&h="
            // (200) and the height is the text between "&h=" and "&r=c" (300).
            int flagW = picUrl.indexOf("?w=");
            int flagH = picUrl.indexOf("&h=");
            // Without "&r=c" the height runs to the end of the URL, so "?w=200&h=300&q=1" gives
            // "300&q=1", which fails to parse and leaves the defaults.
            int flagQ = picUrl.indexOf("&r=c") == -1 ? picUrl.length() : picUrl.indexOf("&r=c");
            if (flagW != -1 && flagH != -1) {
                try {
                    String width = picUrl.substring((flagW + 3), flagH);
                    // The width is held in a local and assigned only after the height parses, so a
                    // failure leaves the pair at 90x120 instead of mixing a parsed width with a
                    // default height.
                    int parsedW = Integer.valueOf(width);
                    String height = picUrl.substring((flagH + 3), flagQ);
                    h = Integer.valueOf(height);
                    w = parsedW;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                w = 90;
                h = 120;
            }
            // A blank URL skips this call, so the listener is never invoked.
            mImageLoader.get(picUrl, listener, w, h);
        }
    }

    /**
     * Same size parsing and 90x120 fallback as the deprecated overload, then hands off to the view
     * overload that uses the default placeholder.
     */
    public void startImageLoader(ImageView view, String picUrl) {
        int w = 90;
        int h = 120;
        if (!StringUtils.isBlank(picUrl)) {
            int flagW = picUrl.indexOf("?w=");
            int flagH = picUrl.indexOf("&h=");
            int flagQ = picUrl.indexOf("&r=c") == -1 ? picUrl.length() : picUrl.indexOf("&r=c");

            if (flagW != -1 && flagH != -1) {
                try {
                    String width = picUrl.substring((flagW + 3), flagH);
                    int parsedW = Integer.valueOf(width);
                    String height = picUrl.substring((flagH + 3), flagQ);
                    h = Integer.valueOf(height);
                    w = parsedW;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                w = 90;
                h = 120;
            }
            startImageLoader(view, picUrl, w, h);
        }
    }

    /**
     * Uses the default drawable both while loading and on failure.
     */
    public void startImageLoaderWithDefaultImg(ImageView view, String picUrl) {
        startImageLoaderWithDefaultImg(view, picUrl, R.drawable.default_img, R.drawable.default_img);
    }

    public void startImageLoaderWithDefaultImg(ImageView view, String picUrl, int defaultDrawableId, int loadFailedDrawableId) {
        // Unlike the overloads above, a URL with no size, or one whose size fails to parse, yields
        // 0x0 rather than 90x120.
        int w = 0;
        int h = 0;
        if (!StringUtils.isBlank(picUrl)) {
            int flagW = picUrl.indexOf("?w=");
            int flagH = picUrl.indexOf("&h=");
            int flagQ = picUrl.indexOf("&r=c") == -1 ? picUrl.length() : picUrl.indexOf("&r=c");

            if (flagW != -1 && flagH != -1) {
                try {
                    String width = picUrl.substring((flagW + 3), flagH);
                    w = Integer.valueOf(width);
                    String height = picUrl.substring((flagH + 3), flagQ);
                    h = Integer.valueOf(height);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Resetting w matters when the width parsed but the height did not; h is still
                    // 0 then, so the result is 0x0.
                    w = 0;
                }
            }
            startImageLoader(view, picUrl, defaultDrawableId, loadFailedDrawableId, w, h);
        }
    }

    public void startImageLoader(ImageView view, String picUrl, int w, int h) {
        startImageLoader(view, picUrl, R.drawable.default_img, R.drawable.default_img, w, h);
    }

    public void startImageLoader(ImageView view, String picUrl, int defaultDrawableId, int errorResource, int w, int h) {
        // Tags the view with its URL; URLs naming default_head.png skip the loader and show
        // defaultDrawableId directly.
        view.setTag(picUrl);
        if (picUrl.contains("default_head.png")) {
            view.setImageResource(defaultDrawableId);
        } else {
            mImageLoader.get(picUrl, view, defaultDrawableId, w, h, false);
        }
    }

    /**
     * This and the next three overloads wrap the URL in an ImageRequest decoded with
     * Constant.BITMAP_CONFIG and pass it to the private startImageRequest.
     */
    public void startImageRequest(String picUrl, int defaultWidth, int defaultHeight, Response.Listener<Bitmap> bitmapListener) {
        startImageRequest(new ImageRequest(picUrl, bitmapListener, defaultWidth, defaultHeight,
                Constant.BITMAP_CONFIG));
    }

    /**
     * Same as the overload above, but sets a per-request timeout before submission.
     */
    public void startImageRequest(String picUrl, int defaultWidth, int defaultHeight, Response.Listener<Bitmap> bitmapListener, int timeout) {
        ImageRequest request = new ImageRequest(picUrl, bitmapListener, defaultWidth, defaultHeight,
                Constant.BITMAP_CONFIG);
        request.setTimeOut(timeout);
        startImageRequest(request);
    }

    /**
     * Parameter order differs from the picUrl-first overload below: here cacheKey comes first and
     * goes to the ImageRequest constructor, whereas below it only becomes the request tag.
     */
    public void startImageRequest(String cacheKey, String picUrl, int defaultWidth, int defaultHeight, Response.Listener<Bitmap> bitmapListener) {
        startImageRequest(new ImageRequest(cacheKey, picUrl, bitmapListener, defaultWidth, defaultHeight,
                Constant.BITMAP_CONFIG));
    }

    public void startImageRequest(String picUrl, String cacheKey, int defaultWidth, int defaultHeight, Response.Listener<Bitmap> bitmapListener, boolean onlyCache) {
        ImageRequest request = new ImageRequest(picUrl, bitmapListener, defaultWidth, defaultHeight,
                Constant.BITMAP_CONFIG);
        // Tagging with cacheKey lets cancelRequest(cacheKey) drop this request.
        request.setOnlyCache(onlyCache);
        request.setTag(cacheKey);
        startImageRequest(request);
    }


    /**
     * Preview load: the size is parsed with a 0x0 fallback, and decodeType goes to the
     * ImageRequest constructor.
     */
    public void startImageRequest(int decodeType, String picUrl, Response.Listener<Bitmap> bitmapListener) {
        if (!StringUtils.isBlank(picUrl)) {
            int defaultWidth = 0;
            int defaultHeight = 0;
            int flagW = picUrl.indexOf("?w=");
            int flagH = picUrl.indexOf("&h=");
            int flagQ = picUrl.indexOf("&r=c") == -1 ? picUrl.length() : picUrl.indexOf("&r=c");

            if (flagW != -1 && flagH != -1) {
                try {
                    String str = picUrl.substring((flagW + 3), flagH);
                    defaultWidth = Integer.valueOf(str);
                    str = picUrl.substring((flagH + 3), flagQ);
                    defaultHeight = Integer.valueOf(str);
                } catch (Exception e) {
                    e.printStackTrace();
                    defaultWidth = 0;
                }
            }
            // Cancels earlier previews on both queues before the new request takes the same tag,
            // so a later preview call cancels this one in turn.
            cancelRequest(REQUEST_PREVIEW_LOAD_PHOTO);
            ImageRequest request = new ImageRequest(picUrl, decodeType, bitmapListener, defaultWidth, defaultHeight,
                    Constant.BITMAP_CONFIG);
            request.setOnlyCache(false);
            request.setTag(REQUEST_PREVIEW_LOAD_PHOTO);
            startImageRequest(request);
        }
    }

    /**
     * Every ImageRequest-based overload ends here; the start time is stamped just before the
     * loader receives the request.
     */
    private void startImageRequest(ImageRequest request) {
        request.timeStartRequest = System.currentTimeMillis();
        mImageLoader.get(request);
    }

    /**
     * BitmapListener overloads default cacheKey to null and onlyCache to false when not given; the
     * WithoutSize variants fall back to 0x0 instead of 90x120.
     */
    public void startImageRequest(String picUrl, BitmapListener bitmapListener) {
        startImageRequest(picUrl, null, bitmapListener);
    }

    public void startImageRequestWithoutSize(String picUrl, BitmapListener bitmapListener) {
        startImageRequestWithoutSize(picUrl, null, bitmapListener, false);
    }

    public void startImageRequest(String picUrl, BitmapListener bitmapListener, boolean onlyCache) {
        startImageRequest(picUrl, null, bitmapListener, onlyCache);
    }

    public void startImageRequest(String picUrl, String cacheKey, BitmapListener bitmapListener) {
        startImageRequest(picUrl, cacheKey, bitmapListener, false);
    }

    /**
     * Parses the size with the 90x120 fallback, then uses the picUrl-first overload, so cacheKey
     * becomes the request tag.
     */
    public void startImageRequest(String picUrl, String cacheKey, BitmapListener bitmapListener, boolean onlyCache) {
        if (!StringUtils.isBlank(picUrl)) {
            int w = 90;
            int h = 120;
            int flagW = picUrl.indexOf("?w=");
            int flagH = picUrl.indexOf("&h=");
            int flagQ = picUrl.indexOf("&r=c") == -1 ? picUrl.length() : picUrl.indexOf("&r=c");

            if (flagW != -1 && flagH != -1) {
                try {
                    String width = picUrl.substring((flagW + 3), flagH);
                    int parsedW = Integer.valueOf(width);
                    String height = picUrl.substring((flagH + 3), flagQ);
                    h = Integer.valueOf(height);
                    w = parsedW;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                w = 90;
                h = 120;
            }
            startImageRequest(picUrl, cacheKey, w, h, bitmapListener, onlyCache);
        }
    }

    /**
     * A parse failure here also ends at 0x0, because h is still 0 whenever w is reset.
     */
    public void startImageRequestWithoutSize(String picUrl, String cacheKey, BitmapListener bitmapListener, boolean onlyCache) {
        if (!StringUtils.isBlank(picUrl)) {
            int w = 0;
            int h = 0;
            int flagW = picUrl.indexOf("?w=");
            int flagH = picUrl.indexOf("&h=");
            int flagQ = picUrl.indexOf("&r=c") == -1 ? picUrl.length() : picUrl.indexOf("&r=c");

            if (flagW != -1 && flagH != -1) {
                try {
                    String width = picUrl.substring((flagW + 3), flagH);
                    w = Integer.valueOf(width);
                    String height = picUrl.substring((flagH + 3), flagQ);
                    h = Integer.valueOf(height);
                } catch (Exception e) {
                    e.printStackTrace();
                    w = 0;
                }
            }
            startImageRequest(picUrl, cacheKey, w, h, bitmapListener, onlyCache);
        }
    }

    /**
     * false turns caching off; true leaves the request's own setting as it is, so it does not
     * re-enable caching for a request such as GewaraJSONRequest, whose constructor disables it.
     */
    private void startHttpLoader(Request<?> request, boolean shouldCache) {
        if (!shouldCache)
            request.setShouldCache(false);
        mRequestQueue.add(request);
    }

    public void startHttpLoader(Request<?> request) {
        startHttpLoader(request, true);
    }

    /**
     * Defaults shouldCache to true, which leaves the request's caching setting unchanged.
     */
    public Object startCacheLoader(String cacheKey, Request<?> request, boolean forceRefresh) {
        return startCacheLoader(cacheKey, request, forceRefresh, true);
    }

    /**
     * Returns the cached object for immediate display, or null when nothing is cached. A network
     * request is queued when forceRefresh is set, when the store or key is missing, when there is
     * no entry, or when the entry is out of date. A fresh entry returns its object with no network
     * call; a stale one returns its object and also queues the request.
     */
    public Object startCacheLoader(String cacheKey, Request<?> request, boolean forceRefresh, boolean shouldCache) {
        Object result;
        if (forceRefresh) {
            startHttpLoader(request, shouldCache);
            result = null;
        } else {
            //如果有缓存, 就展示缓存
            request.loadCache(mContext, cacheKey, !forceRefresh);

            // With no store or no key there is nothing to look up, so the request goes straight to
            // the network.
            if (mCache == null || StringUtils.isBlank(cacheKey)) {
                startHttpLoader(request, shouldCache);
                result = null;
            } else {
                ACache.CacheFeed feed = mCache.getAsObject(cacheKey);
                if (feed == null) {
                    startHttpLoader(request, shouldCache);
                    result = null;
                } else {
                    //缓存过期则重新请求
                    if (feed.outOfDate) {
                        startHttpLoader(request, shouldCache);
                    }
                    // The cached object is returned even when stale; the queued request later
                    // delivers fresh data through its own listener.
                    result = feed.object;
                }
            }
        }
        return result;
    }

    /**
     * Stops both queues and drops the singleton, so the next getInstance builds new queues; unlike
     * stop, it discards the image loader instead of calling quit on it.
     */
    public void release() {
        if (mRequestQueue != null)
            mRequestQueue.stop();
        if (mImgRequestQueue != null)
            mImgRequestQueue.stop();
        mImageLoader = null;
        mRequestQueue = null;
        mInstance = null;
    }
}
