/*
 * Seek bar that ignores touch until enableSeek(true) is called; while seeking is off, onTouchEvent
 * returns false without passing the event to SeekBar, so the thumb cannot be dragged.
 */
package com.dravidor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {

	/**
	 * Off by default, so a new bar rejects touches.
	 */
	private boolean enableSeek = false;

	public CustomSeekBar(Context context) {
		super(context);
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void enableSeek(boolean enable) {
		enableSeek = enable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enableSeek) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}
}
