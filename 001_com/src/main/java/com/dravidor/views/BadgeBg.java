package com.dravidor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravidor.R;

/**
 * Badge background: a pill of the theme colour whose round ends are half the view's height.
 * A square view gives a circle.
 */
public class BadgeBg extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public BadgeBg(Context context) {
		this(context, null);
	}

	public BadgeBg(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.theme));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		float r = getHeight() / 2f;
		canvas.drawRoundRect(mRect, r, r, mPaint);
	}
}
