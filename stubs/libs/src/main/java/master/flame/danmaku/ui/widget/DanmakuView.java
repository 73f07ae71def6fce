// Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku.ui.widget): a plain comment overlay. It keeps
// the comments and, while its clock runs, draws each one whose time has come: scrolling ones cross the view from
// right to left, top ones stand centred; each takes a free line (at most the context's maximum lines).
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    /** How long a comment stays on screen at scroll speed factor 1, in ms. */
    private static final long DURATION = 3800;
    private static final long FRAME = 40;

    private final List<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();
    /** Comments on screen now and their line (-1: no room, left out). */
    private final Map<BaseDanmaku, Integer> mLines = new IdentityHashMap<BaseDanmaku, Integer>();
    /** Measured widths, kept while the drawing cache is on. */
    private final Map<BaseDanmaku, Float> mWidths = new IdentityHashMap<BaseDanmaku, Float>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback mCallback;
    private DanmakuContext mConfig;
    private BaseDanmakuParser mParser;
    private volatile boolean mPrepared;
    private boolean mRunning;
    private boolean mVisible = true;
    private boolean mShowFps;
    private boolean mDrawingCache;
    private boolean mFinished;
    /** While running, clock = uptime - mBase; while stopped, clock = mPosition. */
    private long mBase;
    private long mPosition;
    private long mLastFrame;
    private float mFps;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void prepare(final BaseDanmakuParser parser, DanmakuContext config) {
        mConfig = config;
        mParser = parser;
        // Parses on a one-off thread, where the library uses its DrawHandler thread.
        new Thread("danmaku-prepare") {
            @Override
            public void run() {
                final Iterable<BaseDanmaku> items = parser.getDanmakus();
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mParser != parser) {
                            return; // released or prepared again meanwhile
                        }
                        synchronized (mItems) {
                            for (BaseDanmaku item : items) {
                                mItems.add(item);
                            }
                        }
                        mPrepared = true;
                        if (mCallback != null) {
                            mCallback.prepared();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    @Override
    public void showFPS(boolean show) {
        mShowFps = show;
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        // Only measured widths are cached; the library's drawing cache keeps rendered bitmaps of
        // comments.
        mDrawingCache = enable;
        synchronized (mWidths) {
            mWidths.clear();
        }
    }

    @Override
    public void start() {
        seekTo(0L);
        resume();
    }

    @Override
    public void pause() {
        mPosition = getCurrentTime();
        mRunning = false;
    }

    @Override
    public boolean isPaused() {
        return !mRunning;
    }

    @Override
    public void resume() {
        mBase = SystemClock.uptimeMillis() - mPosition;
        mRunning = true;
        postInvalidate();
    }

    @Override
    public void seekTo(Long ms) {
        mPosition = ms;
        mBase = SystemClock.uptimeMillis() - ms;
        mLines.clear();
        mFinished = false;
        postInvalidate();
    }

    @Override
    public long getCurrentTime() {
        return mRunning ? SystemClock.uptimeMillis() - mBase : mPosition;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        synchronized (mItems) {
            if (mConfig != null && mConfig.duplicateMergingEnabled) {
                for (BaseDanmaku other : mItems) {
                    if (Math.abs(other.time - item.time) < DURATION && String.valueOf(other.text).equals(String.valueOf(item.text))) {
                        return;
                    }
                }
            }
            mItems.add(item);
        }
        mFinished = false;
        postInvalidate();
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        // The remeasure flag is ignored and the width is always dropped; the library remeasures
        // only when the flag is true.
        synchronized (mWidths) {
            mWidths.remove(item);
        }
        postInvalidate();
    }

    @Override
    public void hide() {
        mVisible = false;
        invalidate();
    }

    @Override
    public void show() {
        mVisible = true;
        invalidate();
    }

    @Override
    public boolean isShown() {
        return mVisible && super.isShown();
    }

    @Override
    public void release() {
        mRunning = false;
        mPrepared = false;
        mCallback = null;
        if (mParser != null) {
            mParser.release();
            mParser = null;
        }
        synchronized (mItems) {
            mItems.clear();
        }
        mLines.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mPrepared || mConfig == null) {
            return;
        }
        long now = getCurrentTime();
        mTimer.currMillisecond = now;
        if (mCallback != null && mRunning) {
            mCallback.updateTimer(mTimer);
        }
        long duration = (long) (DURATION * mConfig.scrollSpeedFactor);
        List<BaseDanmaku> items;
        synchronized (mItems) {
            items = new ArrayList<BaseDanmaku>(mItems);
        }
        boolean pending = false;
        for (BaseDanmaku item : items) {
            if (item.time > now) {
                pending = true;
                continue;
            }
            Integer line = mLines.get(item);
            if (now >= item.time + duration) {
                if (line != null) {
                    mLines.remove(item);
                    if (line >= 0 && mConfig.cacheStufferProxy != null) {
                        mConfig.cacheStufferProxy.releaseResource(item);
                    }
                }
                continue;
            }
            pending = true;
            float width = width(item) + 2 * item.padding;
            float height = mPaint.descent() - mPaint.ascent() + 2 * item.padding;
            if (line == null) {
                line = freeLine(item, height, now, duration);
                mLines.put(item, line);
                if (line >= 0) {
                    if (mConfig.cacheStufferProxy != null) {
                        mConfig.cacheStufferProxy.prepareDrawing(item, false);
                    }
                    if (mCallback != null) {
                        mCallback.danmakuShown(item);
                    }
                }
            }
            if (line >= 0 && mVisible) {
                setUpPaint(item);
                draw(canvas, item, left(item, width, now, duration), line * height, width, height);
            }
        }
        if (!pending && !mFinished && mRunning) {
            mFinished = true;
            if (mCallback != null) {
                mCallback.drawingFinished();
            }
        }
        if (mShowFps) {
            long t = SystemClock.uptimeMillis();
            mFps = mLastFrame == 0 || t == mLastFrame ? mFps : 1000f / (t - mLastFrame);
            mLastFrame = t;
            mPaint.setColor(Color.RED);
            canvas.drawText(String.format("fps %.1f", mFps), 10, getHeight() - 10, mPaint);
        }
        if (mRunning) {
            // Frames are driven by invalidation on the main thread every 40 ms; the library's
            // DanmakuView draws from its own DrawHandler thread.
            postInvalidateDelayed(FRAME);
        }
    }

    private void setUpPaint(BaseDanmaku item) {
        mPaint.setTextSize((item.textSize > 0 ? item.textSize : 25) * mConfig.scaleTextSize);
    }

    /** The text width; leaves the paint set up for the item. */
    private float width(BaseDanmaku item) {
        setUpPaint(item);
        synchronized (mWidths) {
            Float w = mDrawingCache ? mWidths.get(item) : null;
            if (w == null) {
                w = mConfig.cacheStuffer.measureWidth(item, mPaint);
                if (mDrawingCache) {
                    mWidths.put(item, w);
                }
            }
            return w;
        }
    }

    private float left(BaseDanmaku item, float width, long now, long duration) {
        if (item.getType() != BaseDanmaku.TYPE_SCROLL_RL) {
            return (getWidth() - width) / 2;
        }
        float progress = (now - item.time) / (float) duration;
        return getWidth() - (getWidth() + width) * progress;
    }

    /** The first line where the item overlaps no comment of its type, or -1 when overlapping is prevented. */
    private int freeLine(BaseDanmaku item, float height, long now, long duration) {
        Integer max = mConfig.maximumLines == null ? null : mConfig.maximumLines.get(item.getType());
        int lines = max != null ? max : Math.max(1, (int) (getHeight() / height));
        for (int line = 0; line < lines; line++) {
            boolean free = true;
            for (Map.Entry<BaseDanmaku, Integer> e : mLines.entrySet()) {
                BaseDanmaku other = e.getKey();
                if (e.getValue() == line && other.getType() == item.getType() && (item.getType() != BaseDanmaku.TYPE_SCROLL_RL
                        || left(other, width(other) + 2 * other.padding, now, duration) + width(other) + 2 * other.padding > getWidth())) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return line;
            }
        }
        Boolean prevent = mConfig.overlappingPrevented == null ? null : mConfig.overlappingPrevented.get(item.getType());
        return prevent != null && prevent ? -1 : 0;
    }

    private void draw(Canvas canvas, BaseDanmaku item, float left, float top, float width, float height) {
        if (item.borderColor != 0) {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(item.borderColor);
            canvas.drawRoundRect(new RectF(left, top, left + width, top + height), item.radius, item.radius, mBorderPaint);
        }
        float x = left + item.padding;
        float y = top + item.padding;
        if (mConfig.danmakuStyle == IDisplayer.DANMAKU_STYLE_STROKEN) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mConfig.danmakuStyleValues.length > 0 ? mConfig.danmakuStyleValues[0] : 3);
            // The outline is always black; the library strokes with the comment's shadow color.
            mPaint.setColor(Color.BLACK);
            mConfig.cacheStuffer.drawText(item, canvas, x, y, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
        mPaint.setColor(item.textColor);
        mConfig.cacheStuffer.drawText(item, canvas, x, y, mPaint);
    }
}
