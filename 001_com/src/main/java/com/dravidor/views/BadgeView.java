package com.dravidor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravidor.R;
import com.telmetor.bnf.utils.StringUtils;

/**
 * Shows short text on a BadgeBg background. A blank string or a zero count hides it instead of
 * showing an empty badge.
 */
public class BadgeView extends FrameLayout {

	private BadgeBg mBg;
	
	private TextView mTxt;
	
	/**
	 * True while the scale-out runs, which ends by hiding the view.
	 */
	private boolean mHiding;
	
	public BadgeView(Context context) {
		this(context, null);
	}
	
	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater.from(context).inflate(R.layout.layout_badgeview, this);
		
		mBg = (BadgeBg) findViewById(R.id.badge_bg);
		mTxt = (TextView) findViewById(R.id.badge_txt);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int mHeight =  mTxt.getMeasuredHeight();
		int mWidth = mTxt.getMeasuredWidth();
		// The side is the larger of the text's measured width and height, so text measuring 20x30
		// gives a 30x30 badge and text measuring 50x30 gives 50x30.
		int wh = mHeight > mWidth ? mHeight : mWidth;
		
		// Re-measures the first child to exactly wh wide by the text height.
		measureChild(getChildAt(0) , MeasureSpec.makeMeasureSpec(wh, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
		
		// The text view is widened to the same width so it spans the whole badge on the next
		// layout.
		mTxt.getLayoutParams().width = wh;
		
		setMeasuredDimension(wh, mHeight);
	}

	public void setText(String msg){
		if(StringUtils.isBlank(msg)) {
			hide();
		} else {
			mTxt.setText(msg);
			show();
		}
	}
	
	public void setText(int count){
		// Only zero hides the badge. Negative counts are shown as text.
		if(count == 0) {
			hide();
		} else {
			setText(count+"");
		}
	}
	
	private void show(){
		// The view only becomes VISIBLE when the animation starts, after the 500 ms offset. A call
		// inside that window starts a fresh animation, and so does one during the scale-out.
		if(getVisibility() != VISIBLE || mHiding) {
			mHiding = false;
			Animation scale = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in);
			scale.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					setVisibility(VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
			
			// Waits 500 ms, then scales in over 100 ms.
			scale.setStartOffset(500);
			scale.setDuration(100);

			startAnimation(scale);
		}
	}
	
	private void hide(){
		if(getVisibility() != GONE) {
			mHiding = true;
			Animation scale = AnimationUtils.loadAnimation(getContext(), R.anim.scale_out);
			scale.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Stays visible through the 100 ms scale-out and only goes GONE when it ends,
					// unless a show has replaced it.
					if (mHiding) {
						mHiding = false;
						setVisibility(GONE);
					}
				}
			});
			
			scale.setDuration(100);
			startAnimation(scale);
		} else {
			// A scale-in that has not started yet is dropped.
			clearAnimation();
		}
	}
}
