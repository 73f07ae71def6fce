/*
 * Plays short feedback animations on vote views. One is a popup copy of an image that grows and
 * shrinks over the source view, another is a breathing animation loaded from resources, and the
 * last is an alpha fade that also updates visibility. Each static method stands alone and starts
 * its animation at once, and no state is kept between calls. The popup animation hides the source
 * view while it runs and restores it when the set ends or is cancelled.
 */
package com.dravidor.views.vote;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dravidor.R;

public class AnimatorHelper {

    /**
     * Base length in milliseconds; each method here runs its animations at half of it (150 ms),
     * and the popup's grow-then-shrink spans the full value.
     */
    public static final int DURATION = 300;

	/**
	 * 投食动画
	 * @param v 投食image
	 * @param id 图片id
	 */
	public static void voteAnimator(final View v, int id) {
        // The content box is the laid-out size minus padding, so this must run after layout; e.g.
        // a 100x60 view with padding 10 on every side gives 80x40.
        int paddingLeft = v.getPaddingLeft();
        int paddingTop = v.getPaddingTop();
        int paddingRight = v.getPaddingRight();
        int paddingBottom = v.getPaddingBottom();
        int width = v.getWidth() - paddingLeft - paddingRight;
        int height = v.getHeight() - paddingTop - paddingBottom;
        
        // The popup is 1.5 times the content box, matching the peak scale of the animators below,
        // so 80x40 becomes 120x60.
        int pWidth = (int) (width*1.5f);
        int pHeight = (int) (height*1.5f);
        
        Context context = v.getContext();
        // The image is centered in its container, so scaling about its default center pivot keeps
        // it centered in the popup.
        FrameLayout container = new FrameLayout(context);
        ImageView imageView = new ImageView(context);
        LayoutParams linlp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        linlp.gravity = Gravity.CENTER;
        container.addView(imageView, linlp);
        imageView.setImageResource(id);
        final PopupWindow popupWindow = new PopupWindow(container, pWidth, pHeight);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Centers the popup over the content box in screen coordinates: with the 80x40 example and
        // padding 10, x = location[0] + 10 + 40 - 60 = location[0] - 10.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 
                paddingLeft + location[0] + width/2 - pWidth/2, 
                paddingTop + location[1] + height/2 - pHeight/2);
        
        // a1 and b1 grow from 1 to 1.5 at once, while a2 and b2 shrink back after a 150 ms start
        // delay, so the two phases run one after the other inside playTogether.
        ObjectAnimator a1 = ObjectAnimator.ofFloat(imageView, "scaleX", 1, 1.5f);
        a1.setDuration(150);
        ObjectAnimator b1 = ObjectAnimator.ofFloat(imageView, "scaleY", 1, 1.5f);
        b1.setDuration(150);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.5f, 1f);
        a2.setDuration(150);
        a2.setStartDelay(150);
        ObjectAnimator b2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.5f, 1f);
        b2.setDuration(150);
        b2.setStartDelay(150);
        
        AnimatorSet set = new AnimatorSet();
        // Each child runs half of DURATION; the shrink starts when the grow ends.
        set.setDuration(DURATION / 2);
        set.playTogether(a1, b1, a2, b2);
        // The source view is hidden while the enlarged copy plays. On both end and cancel it is
        // made visible and the popup dismissed, so neither path leaves the view invisible or the
        // popup on screen.
        set.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                v.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        set.start();
        
 	}

	/**
	 * Plays the breath_anim resource on any view, with its duration forced to 150 ms.
	 */
	public static void voteAnimation(View v) {
		Animation animation = AnimationUtils.loadAnimation(v.getContext(),
				R.anim.breath_anim);
		animation.setDuration(DURATION / 2);
		v.startAnimation(animation);
	}
	
	/**
	 * When isNormal is false, the icon is swapped for a white variant while breathing and set to
	 * the red or blue icon at the end, chosen by isVsred. When it is true, only the animation
	 * plays.
	 */
	public static void voteAnimation(final ImageButton v, boolean isNormal,final boolean isVsred) {
        Animation animation = AnimationUtils.loadAnimation(v.getContext(),
                R.anim.breath_anim);
        animation.setDuration(DURATION / 2);
        if (!isNormal) {
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    v.setImageResource(isVsred ? R.drawable.icon_vswhitel: R.drawable.icon_vswhiter);
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setImageResource(isVsred ? R.drawable.icon_vsred : R.drawable.icon_vsblue);
                }
            });
        }
        v.startAnimation(animation);
    }
	
	/**
	 * Same breathing animation; a null listener leaves none attached.
	 */
	public static void voteAnimation(ImageView v, final AnimationListener _l) {
        Animation animation = AnimationUtils.loadAnimation(v.getContext(),
                R.anim.breath_anim);
        animation.setDuration(DURATION/2);
        if (_l!=null) {
            animation.setAnimationListener(_l);
        }
        v.startAnimation(animation);
    }
	
	/**
	 * 透明度动画
	 */
	public static void alphaAnim(final View v, final float from, final float to) {
    	// A fade-in (to > from) makes the view VISIBLE at start so it can be seen. A fade-out sets
    	// it GONE at end, since an AlphaAnimation without fillAfter returns to full alpha once it
    	// ends. Equal values leave visibility unchanged.
    	AlphaAnimation aa = new AlphaAnimation(from, to);
        aa.setDuration(DURATION/2);
        aa.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (to > from) {
                    v.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if (from > to) {
                    v.setVisibility(View.GONE);
                }
            }
        });
        v.startAnimation(aa);
    }
}
