package com.dravidor.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView with a timer that restarts whenever a row is attached. Once no row has been
 * attached for AUTO_ANIM_TIMEOUT ms, the first automatic row animation counts as over and the
 * callback's end() runs.
 */
public class CustomRecyclerView extends RecyclerView {

	public interface IAutoAnimEndCallback {
		void end();
	}

	private static final int AUTO_ANIM_TIMEOUT = 1000;

	private IAutoAnimEndCallback mCallback;

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			if (mCallback != null) {
				mCallback.end();
			}
		}
	};

	public CustomRecyclerView(Context context) {
		super(context);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setITimerResetCallback(IAutoAnimEndCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onChildAttachedToWindow(View child) {
		super.onChildAttachedToWindow(child);
		removeCallbacks(mTimeout);
		postDelayed(mTimeout, AUTO_ANIM_TIMEOUT);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mTimeout);
		super.onDetachedFromWindow();
	}
}
