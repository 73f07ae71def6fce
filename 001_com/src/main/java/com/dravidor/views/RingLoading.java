/*
 * Draws a 90-degree arc whose start angle follows the uptime clock and asks for another frame
 * after each draw while shown. As a result it spins without any animator or stored state.
 */
package com.dravidor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dravidor.R;

/**
 * Loading indicator: a quarter ring in ring_loading_color that turns once a second while the
 * view is shown.
 */
public class RingLoading extends View {

	private static final int ROUND_MS = 1000;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public RingLoading(Context context) {
		this(context, null);
	}

	public RingLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.ring_loading_color));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the smaller side, at least 2 px; for example, a 60 px view
		// gives a 6 px stroke.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
		mPaint.setStrokeWidth(stroke);
		// Inset by the stroke width so the thick line stays inside the view.
		mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		// For example, an uptime of 12250 ms is 250 ms into the round, which gives a start angle
		// of 90 degrees.
		float start = (SystemClock.uptimeMillis() % ROUND_MS) * 360f / ROUND_MS;
		canvas.drawArc(mRect, start, 90, false, mPaint);
		// Stops scheduling frames once hidden; the next draw starts the loop again.
		if (isShown()) {
			postInvalidateOnAnimation();
		}
	}
}
