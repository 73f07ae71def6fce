// Stand-in for the video service SDK's player (the code names none; neutral package vod.sdk): a MediaPlayer that
// asks the video service for a video number's definitions and stream URLs and plays the chosen one. The service is
// at the origin of the router URL in the app's setting API_PATH (SharedPreferences "bnf_prefs"):
// GET /vod/info?videono=X -> {"videono":"X","duration":ms,"definitions":[{"name":..,"code":..,"url":..},...]}.
package vod.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class VodPlayer extends MediaPlayer {

    public interface OnDefinitionListener {
        /** On the main looper once the video's definitions (name -> code, in the service's order) arrived. */
        void onDefinitions(Map<String, Integer> definitions);
    }

    private static final String TAG = "VodPlayer";

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> mDefinitions = new LinkedHashMap<String, Integer>();
    private final Map<Integer, String> mUrls = new LinkedHashMap<Integer, String>();
    private int mDefinitionCode;
    private OnDefinitionListener mDefinitionListener;
    private OnPreparedListener mPreparedListener;
    private OnErrorListener mErrorListener;
    private Surface mSurface;
    /** Position to return to once a changed definition is prepared; -1: none. */
    private int mResumeAt = -1;
    private volatile boolean mReleased;

    public VodPlayer(Context context) {
        mContext = context;
        super.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mResumeAt >= 0) {
                    seekTo(mResumeAt);
                    mResumeAt = -1;
                }
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    /** Looks the video up on a background thread, then loads its definitionCode stream (0: the first). */
    public void setVideoNo(final String videono, final int definitionCode) {
        new Thread("vod-info") {
            @Override
            public void run() {
                final Map<String, Integer> definitions = new LinkedHashMap<String, Integer>();
                final Map<Integer, String> urls = new LinkedHashMap<Integer, String>();
                try {
                    JSONArray defs = new JSONObject(get(infoUrl(videono))).getJSONArray("definitions");
                    for (int i = 0; i < defs.length(); i++) {
                        JSONObject d = defs.getJSONObject(i);
                        definitions.put(d.getString("name"), d.getInt("code"));
                        urls.put(d.getInt("code"), d.getString("url"));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "no info for video " + videono, e);
                    urls.clear();
                }
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        onInfo(definitions, urls, definitionCode);
                    }
                });
            }
        }.start();
    }

    private void onInfo(Map<String, Integer> definitions, Map<Integer, String> urls, int definitionCode) {
        if (mReleased) {
            return;
        }
        if (urls.isEmpty()) {
            fail();
            return;
        }
        mDefinitions.clear();
        mDefinitions.putAll(definitions);
        mUrls.clear();
        mUrls.putAll(urls);
        load(mUrls.containsKey(definitionCode) ? definitionCode : mUrls.keySet().iterator().next());
        if (mDefinitionListener != null) {
            mDefinitionListener.onDefinitions(getDefinitions());
        }
    }

    private void load(int code) {
        try {
            setDataSource(mUrls.get(code));
            mDefinitionCode = code;
            prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot load definition " + code, e);
            fail();
        }
    }

    private void fail() {
        if (!mReleased && mErrorListener != null) {
            mErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
        }
    }

    /** The video's definitions, name -> code, in the service's order (empty until the info arrived). */
    public Map<String, Integer> getDefinitions() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, Integer>(mDefinitions));
    }

    public int getDefinitionCode() {
        return mDefinitionCode;
    }

    /** Loads the stream of another definition and goes back to the current position; an unknown code is ignored. */
    public void changeDefinition(int code) {
        if (!mUrls.containsKey(code)) {
            return;
        }
        mResumeAt = getCurrentPosition();
        reset();
        if (mSurface != null) {
            super.setSurface(mSurface);
        }
        load(code);
    }

    public void setOnDefinitionListener(OnDefinitionListener listener) {
        mDefinitionListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Unlike MediaPlayer, this only stores the listener and does not register it with the
        // platform. The wrapper set in the constructor stays registered, seeks back to mResumeAt
        // after changeDefinition, and then calls this listener.
        mPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
        // The listener is also kept so that fail() can call it directly with MEDIA_ERROR_UNKNOWN
        // and MEDIA_ERROR_IO. It is called when the info lookup finds no streams or when
        // setDataSource throws, so it can fire without any error from the platform player.
        super.setOnErrorListener(listener);
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
        // The surface is kept so that changeDefinition can set it again after reset().
        super.setSurface(surface);
    }

    @Override
    public void release() {
        mReleased = true;
        // Besides releasing the platform player, this sets mReleased. A lookup that finishes
        // afterwards then neither loads a stream nor reports an error.
        super.release();
    }

    private URL infoUrl(String videono) throws Exception {
        String router = mContext.getSharedPreferences("bnf_prefs", Context.MODE_PRIVATE).getString("API_PATH", null);
        if (router == null) {
            throw new IllegalStateException("no API_PATH setting");
        }
        URL u = new URL(router);
        return new URL(u.getProtocol(), u.getHost(), u.getPort(), "/vod/info?videono=" + URLEncoder.encode(videono, "UTF-8"));
    }

    private static String get(URL url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try {
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("HTTP " + c.getResponseCode() + " from " + url);
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
