/*
 * Draws a translucent dot and a repeating ripple at a point that moves along a route as playback
 * progress advances, and reports taps near that point. onDraw reads the progress in milliseconds,
 * looks up the route entries for the current and next whole second, interpolates between them, and
 * stores the pixel position in mIndexX/mIndexY. onTouchEvent hit-tests against that stored
 * position, so touches before the first successful draw are ignored. Every onDraw path calls
 * invalidate, so the view redraws every frame.
 */
package com.dravidor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravidor.model.GoodsRoute;

import java.util.HashMap;
import java.util.List;

/**
 * 商品的轨迹热点的view
 */
public class GoodsHotpotView extends View {

    /**
     * Alpha out of 255 for both paints; the ripple alpha is scaled down from it.
     */
    private int ALPHA = 102;

    // 热点位置的x,y
    private int mIndexX = 0;
    /**
     * Last drawn hotspot position in pixels. A 0 on either axis means there is no position, and
     * both drawing and touch handling skip.
     */
    private int mIndexY = 0;

    // 圆圈的宽度
    private int mCircleWidth = 200;

    // 按下的时间，超过500ms不算点击
    private long mLastOnDownTime = 0;

    // 单位时间的增长step (计数器)
    private float counter = 0;
    // 坐标轨迹的datamap,map的key为当前时间
    private HashMap<Integer, GoodsRoute> mRoutes;

    private IProgressListener mProgressListener;
    private OnHotpotClickListener mClickListener;
    /**
     * Both paints are white at ALPHA; the ripple paint's alpha is changed each frame.
     */
    private int solidColor = Color.argb(ALPHA, 255, 255, 255);
    private int rippleColor = Color.argb(ALPHA, 255, 255, 255);
    private Paint mPaint;
    private Paint mRipplePaint;

    public interface IProgressListener {
        public int getCurrentProgress();
    }

    public interface OnHotpotClickListener {
        public void onClick(int x, int y);
    }

    public GoodsHotpotView(Context context) {
        this(context, null);
    }

    public GoodsHotpotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsHotpotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setColor(solidColor);
        mPaint.setAntiAlias(true);
        mRipplePaint = new Paint();
        mRipplePaint.setColor(rippleColor);
        mRipplePaint.setAntiAlias(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mClickListener == null) {
            return super.onTouchEvent(event);
        }
        // No position has been drawn yet, so the touch is not taken.
        if (mIndexX == 0 || mIndexY == 0) {
            return false;
        }
        boolean in = false;
        float y = event.getY();
        float x = event.getX();
        // The hit area is a square 2 × mCircleWidth on a side, centred on the stored position;
        // with the default 200, that is 400×400 px. The circles are drawn 100 px up and left of
        // that centre, inside the square.
        if (x >= (mIndexX - mCircleWidth) && x <= (mIndexX + mCircleWidth)
                && y >= (mIndexY - mCircleWidth) && y <= (mIndexY + mCircleWidth)) {
            in = true;
        } else {
            in = false;
        }
        if (!in) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastOnDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // A press held past 500 ms is no longer consumed and never counts as a click.
                if ((System.currentTimeMillis() - mLastOnDownTime) > 500) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if ((System.currentTimeMillis() - mLastOnDownTime) > 500) {
                    return false;
                }
                // The listener gets the hotspot position, not the touch point.
                mClickListener.onClick(mIndexX, mIndexY);
                break;
        }
        // Returning true for in-area events keeps the rest of the gesture coming to this view.
        return in;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // It invalidates even when there is nothing to draw, so it keeps polling until routes and
        // a listener exist.
        if (mProgressListener == null || mRoutes == null
                || mRoutes.size() == 0) {
            invalidate();
            return;
        }
        int progress = mProgressListener.getCurrentProgress();
        // Fractions of the view size; {0, 0} when there is no route entry for the current second.
        float[] position = getXY(progress);

        int mWidth = getWidth();
        int mHeight = getHeight();
        mIndexX = (int) (mWidth * position[0]);
        mIndexY = (int) (mHeight * position[1]);
        if (mIndexX == 0 || mIndexY == 0) {
            invalidate();
            return;
        }
        // The dot has radius mCircleWidth/4, which is 50 px by default.
        canvas.drawCircle(mIndexX - mCircleWidth / 2, mIndexY - mCircleWidth
                / 2, mCircleWidth / 4, mPaint);
        // The ripple radius cycles from 50 to 100: counter mod 50, plus 50. Its alpha is 102 × (1
        // − r/100), so 51 at r = 50 and near 0 at r = 100. With a step of 0.75 per frame, one
        // cycle takes about 67 frames.
        float counter1 = counter % (mCircleWidth / 4) + mCircleWidth / 4;
        mRipplePaint
                .setAlpha((int) (ALPHA * (1.0f - counter1 * 1.0f
                        / (mCircleWidth / 2))));
        canvas.drawCircle(mIndexX - mCircleWidth / 2, mIndexY - mCircleWidth
                / 2, counter1, mRipplePaint);
        counter += 0.75d;
        invalidate();
    }

    public void setProgressListener(IProgressListener listener,
            List<GoodsRoute> routes) {
        mProgressListener = listener;
        if (routes != null) {
            // Routes are keyed by their s value, so a later duplicate replaces an earlier one. A
            // null list leaves the previous map in place.
            mRoutes = new HashMap<Integer, GoodsRoute>();
            for (GoodsRoute route : routes) {
                mRoutes.put(route.s, route);
            }
        }
    }

    public void setOnHotpotClickListener(OnHotpotClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Example: progress 2500 gives t = 2 and k = 0.5, midway between the entries for 2 and 3. With
     * no entry for 3, it holds at 2. With no entry for 2, it returns {0, 0}. Any exception is
     * printed, and whatever was filled in so far is returned.
     */
    private float[] getXY(int progress) {
        float[] result = new float[2];
        try {
            int t = progress / 1000;
            GoodsRoute begin = mRoutes.get(t);
            GoodsRoute end = mRoutes.get(t + 1);
            if (begin != null) {
                if (end == null) {
                    result[0] = begin.X;
                    result[1] = begin.Y;
                } else {
                    float k = (progress % 1000) * 1.0f / 1000.0f;
                    result[0] = begin.X + (end.X - begin.X) * k;
                    result[1] = begin.Y + (end.Y - begin.Y) * k;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
