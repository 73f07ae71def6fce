/*
 * Draws a rounded horizontal bar: a full-size background plus a progress rectangle whose length is
 * percent of the width inset by space at each end. By default the bar grows from the left; setLeft
 * or setRight anchors it to that edge and rounds only that side's corners. Animated setProgress
 * records its start and end in mFrom and mTo and feeds each frame through setProgress(float).
 * onDraw reads those recorded values to pull the bar fully to the edge when an animation starts or
 * ends at 0 or 1. One IProgressListener receives each frame's value and the end of the animation.
 */
package com.dravidor.views.vote;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravidor.R;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.Utils;

public class VoteProgressBar extends View {

	/**
	 * Both setProgress overloads keep percent equal to progress / max; a max of 0 makes percent
	 * infinite or NaN.
	 */
	private int max = 100;
	private int progress = 0;
	private float percent;
	
	private int progressColor;
	/**
	 * Transparent by default, so nothing shows behind the progress unless a color is set.
	 */
	private int backgroundColor = 0x00000000;
	
	private static final int DURATION = 300;
	
	/**
	 * Corner radius in pixels, used for the background and the outer corners of the bar.
	 */
	private int conorRadius;

	private Paint paint;

	private Path path;

	private RectF rectF = new RectF();

	private boolean fromRight = false;
	
	private boolean fromLeft = false;
	
	/**
	 * Inset in pixels at each end of the track: percent 0 maps to x = space and percent 1 to width
	 * - space.
	 */
	private int space;
	
	/**
	 * onDraw reads this to keep a space-wide strip when the bar rests at its empty end.
	 */
	private boolean isSelected = false;
	
	public VoteProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VoteProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VoteProgressBar(Context context) {
		this(context, null);
	}
	
	private void init(Context context) {
		conorRadius = context.getResources().getDimensionPixelOffset(R.dimen.option_conor);
		
		paint = new Paint();
		path = new Path();
	}
	
	@Override
	public void setSelected(boolean selected) {
        isSelected = selected;
    }
    
    @Override
    public boolean isSelected() {
        return isSelected;
    }
	
	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
	}

	public void setProgressColorRes(int progressColor) {
		this.setProgressColor(getContext().getResources().getColor(
				progressColor));
	}


	/**
	 * Only stores the color for onDraw; the View's own background is left as it is.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundColorRes(int backgroundColor) {
		this.setBackgroundColor(getContext().getResources().getColor(
				backgroundColor));
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public int getSpace() {
		return space;
	}

	public void setMax(int max) {
		this.max = max;
	}
	
	/**
	 * Start and end of the last animated setProgress, which onDraw compares with 0 and 1 to pick
	 * its edge cases; calls without animation leave them unchanged.
	 */
	private float mFrom = 0;
    private float mTo = 0;
	
	public void setProgress(int progress) {
		this.progress = progress;
		// Float division, e.g. 30 / 100 = 0.3.
		percent = (float) progress / max;
		invalidate();
	}
	
	/**
	 * 返回一个针对space改变过的percent
	 */
    public float changePercentFromSpace(float oldPercent, int newSpace) {
        // Converts a percent of the inset track into a percent of the whole width: with w = 1000
        // and newSpace = 20, 0.5 stays 0.5, 0 becomes 0.02 and 1 becomes 0.98. Before layout, w
        // falls back to the screen width minus 60 dp.
        int w = 0;
        if (getWidth() > 0) {
            w = getWidth();
        } else {
            w = SysUtil.getScreenWidth(getContext()) - Utils.dip2px(getContext(), 60.0f);
        }
        float percent = (w - 2 * newSpace) * oldPercent + newSpace;
        return percent / w;
    }
    
    /**
     * 设置进度条进度
     * @param from
     * @param to
     * @param withAnim 是否有动画效果
     */
    public void setProgress(float from, float to, boolean withAnim) {
        // The listener hears each frame's value before the bar is redrawn with it, then animEnd
        // when the animator ends. The branch without animation jumps straight to to and does not
        // notify the listener.
        if (withAnim) {
            mFrom = from;
            mTo = to;
            ValueAnimator va = ValueAnimator.ofFloat(from, to).setDuration(
                    DURATION);
            va.addUpdateListener(new AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = (Float) animation.getAnimatedValue();
                    if (mListener != null) {
                        mListener.updateProgress(percent);
                    }
                    setProgress(percent);
                }
            });
            va.addListener(new AnimatorListener(){
                
                @Override
                public void onAnimationStart(Animator animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mListener != null) {
                        mListener.animEnd();
                    }
                }
                
                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            va.start();
        } else {
            setProgress(to);
        }
    }
    
    public IProgressListener mListener;
    
    /**
     * 动画监听器
     *
     */
    public static interface IProgressListener {
        void animEnd();
        void updateProgress(float newPercnet);
    }
    
    /**
     * Only the first assignment takes effect: once mListener is non-null, later calls are ignored.
     */
    public void setIProgressListener(IProgressListener listener) {
        if (mListener == null) {
            mListener = listener;
        }
    }
    
	public void setProgress(float percent) {
		// progress is truncated, e.g. 0.555 with max 100 gives 55, while percent keeps the exact
		// value.
		this.progress = (int) (percent*max);
		this.percent = percent;
		invalidate();
	}
	
	public float getPercent() {
		return percent;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public int getMax() {
		return max;
	}
	
	public void setRight(boolean fromRight) {
		this.fromRight = fromRight;
	}
	
	public void setLeft(boolean fromLeft) {
	    this.fromLeft = fromLeft;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 背景颜色
		paint.setColor(backgroundColor);
		rectF.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rectF, conorRadius, conorRadius, paint);

		// 计算路径，进度条
		path.reset();
		// Normal end of the bar: with width 500, space 10 and percent 0.5, p = 0.5 * 480 + 10 =
		// 250.
		float p = percent * (getWidth() - 2 * space) + space;
		if (fromRight) {
		    // 从右边移动到左边
		    float l = p;
		    // Leaving 1, the inset term falls from 2*space to space, so the left edge moves from
		    // width (an empty bar) to its usual position: percent = mFrom = 1 gives p = width, and
		    // percent = mTo gives the normal p.
		    if (mFrom==1f&&mTo<1) {
                p = (percent*(getWidth()-2*space) + space*(percent+mFrom-2*mTo)/(mFrom-mTo));
                l = p;
            } else if (mTo==1&&mFrom<1) {
                p = (percent*(getWidth()-2*space) + space*(percent+mTo-2*mFrom)/(mTo-mFrom));
                l = p;
            } else if (mTo==1&&mFrom==1) {
                if (isSelected) {
                    l = getWidth()-space;
                } else {
                    l = getWidth();
                }
                
            }
			// Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
			// only the right corners are rounded.
			rectF.set(l, 0, getWidth(), getHeight());
			path
					.addRoundRect(
							rectF,
							new float[] { 0f, 0f, conorRadius, conorRadius, conorRadius,
									conorRadius, 0f, 0f }, Path.Direction.CW);
		} else if (fromLeft) {
		    // 从左边移动到右边
            float w = p;
            // Leaving 0, the inset term grows from 0 to space, so the bar grows from zero width at
            // percent 0 to its normal length at mTo.
            if (mFrom==0&&mTo>0) {
                w = percent*(getWidth()-2*space) + space*percent/mTo;
            } else if (mTo==0&&mFrom>0) {
                w = percent*(getWidth()-2*space) + space*percent/mFrom;
            } else if (mTo==0&&mFrom==0) {
                if (isSelected) {
                    w=space;
                } else {
                    w=0;
                }
            }
            rectF.set(0, 0, w, getHeight());
            path
                    .addRoundRect(rectF,
                            new float[] {conorRadius, conorRadius, 0, 0, 0, 0,
                                    conorRadius, conorRadius},
                            Path.Direction.CW);
        }  else {
          // 默认从左边开始
			rectF.set(0, 0, p, getHeight());
			// With no direction flag p is used as is, so even percent 0 leaves a space-wide bar on
			// the left, with only the left corners rounded.
			path
					.addRoundRect(rectF, new float[] { conorRadius, conorRadius, 0, 0,
							0, 0, conorRadius, conorRadius }, Path.Direction.CW);
		}

		// The progress is drawn over the background in a single path fill.
		paint.setColor(progressColor);
		canvas.drawPath(path, paint);

	}
}
