package com.dravidor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.dravidor.R;
import com.dravidor.utils.BlurUtil;

/**
 * Shows a blurred copy of another view (the blurred view) under an overlay colour. The copy is
 * offset by the distance between the two views, so moving this view (e.g. setTranslationY)
 * shows the part of the blurred view that lies beneath it. Callers invalidate it when the
 * blurred view changes.
 */
public class BlurringView extends View {

	private int mDownsampleFactor;
	private int mBlurRadius;
	private int mOverlayColor;

	private View mBlurredView;
	private Bitmap mBitmapToBlur;
	private Canvas mBlurringCanvas;

	public BlurringView(Context context) {
		this(context, null);
	}

	public BlurringView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PxBlurringView);
		mBlurRadius = a.getInt(R.styleable.PxBlurringView_blurRadius, getResources().getInteger(R.integer.default_blur_radius));
		mDownsampleFactor = Math.max(1, a.getInt(R.styleable.PxBlurringView_downsampleFactor,
				getResources().getInteger(R.integer.default_downsample_factor)));
		mOverlayColor = a.getColor(R.styleable.PxBlurringView_overlayColor, getResources().getColor(R.color.default_overlay_color));
		a.recycle();
	}

	public void setBlurredView(View blurredView) {
		mBlurredView = blurredView;
	}

	public void setOverlayColor(int color) {
		mOverlayColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBlurredView != null && prepare()) {
			mBitmapToBlur.eraseColor(Color.TRANSPARENT);
			mBlurredView.draw(mBlurringCanvas);
			BlurUtil.blur(mBitmapToBlur, mBlurRadius);
			canvas.save();
			canvas.translate(mBlurredView.getX() - getX(), mBlurredView.getY() - getY());
			canvas.scale(mDownsampleFactor, mDownsampleFactor);
			canvas.drawBitmap(mBitmapToBlur, 0, 0, null);
			canvas.restore();
		}
		canvas.drawColor(mOverlayColor);
	}

	// Keeps a bitmap of the blurred view's size divided by the factor; false while it has no size.
	private boolean prepare() {
		int w = mBlurredView.getWidth(), h = mBlurredView.getHeight();
		if (w == 0 || h == 0) {
			return false;
		}
		int sw = (w + mDownsampleFactor - 1) / mDownsampleFactor, sh = (h + mDownsampleFactor - 1) / mDownsampleFactor;
		if (mBitmapToBlur == null || mBitmapToBlur.getWidth() != sw || mBitmapToBlur.getHeight() != sh) {
			mBitmapToBlur = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
			mBlurringCanvas = new Canvas(mBitmapToBlur);
			mBlurringCanvas.scale(1f / mDownsampleFactor, 1f / mDownsampleFactor);
		}
		return true;
	}
}
