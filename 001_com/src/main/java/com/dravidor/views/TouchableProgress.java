package com.dravidor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravidor.R;
import com.telmetor.bnf.utils.PlayerUtil;

/**
 * Gesture seek indicator over the video: a forward or backward arrow, the time the gesture
 * points at over the whole length ("01:30/05:00") and a bar at that point. It shows itself on
 * every update and hides when the gesture ends.
 */
public class TouchableProgress extends FrameLayout {

	private ImageView mImg;
	private TextView mTxt;
	private ProgressBar mBar;

	public TouchableProgress(Context context) {
		this(context, null);
	}

	public TouchableProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_progress, this);
		mImg = (ImageView) findViewById(R.id.progress_img);
		mTxt = (TextView) findViewById(R.id.progress_txt);
		mBar = (ProgressBar) findViewById(R.id.progress_view);
	}

	/**
	 * percent is the point the gesture has reached, from 0 to 1 of duration; currentTime is the
	 * playing position the gesture started from.
	 */
	public void updateProgress(boolean isFastForward, float percent, long currentTime, long duration) {
		mImg.setImageResource(isFastForward ? R.drawable.icon_forward : R.drawable.icon_backward);
		mTxt.setText(PlayerUtil.millsecondsToMinutes((long) (duration * percent)) + "/" + PlayerUtil.millsecondsToMinutes(duration));
		mBar.setMax(1000);
		mBar.setProgress((int) (percent * 1000));
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
