/*
 * Shows a full-screen login prompt over an activity, with a blurred copy of a given view behind
 * it, and animates it in and out. The first showLoginLayout call inflates the layout, adds it to
 * the activity's content and wires clicks. Later calls only replay the entry animation on the same
 * view. Every tap on the prompt dismisses it, and the login button first calls
 * UserUtil.wxLoginRequest. dismissLayout closes a visible prompt and reports whether it did.
 */
package com.dravidor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravidor.R;
import com.dravidor.views.BlurringView;

public class ForceLoginHelper implements View.OnClickListener {

    private Activity mActivity;
    private View mBlurRoot;
    private View mRoot;
    private View toLogin;
    private BlurringView mBlur;
    private View mLayout;
    private View closeBtn;

    private static final int ANIM_DURATION = 400;

    public ForceLoginHelper(Activity activity, View blurRoot) {
        mActivity = activity;
        mBlurRoot = blurRoot;
    }

    public void showLoginLayout() {
        // Without an activity or a blur source the call does nothing.
        if(mActivity == null || mBlurRoot == null) return;
        if(mRoot == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // Inflated with no parent; addContentView's layout params make it fill the window.
            mRoot = inflater.inflate(R.layout.layout_login, null);
            mActivity.addContentView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            findViews(mRoot);
        } else {
            animIn();
        }
    }

    private void findViews(View root) {
        // Listening on the root and the content container consumes taps on the backdrop and the
        // card, so they don't reach views beneath, and each one dismisses through onClick.
        root.setOnClickListener(this);
        LinearLayout flow = (LinearLayout) root.findViewById(R.id.dialog_flow_content);
        flow.setOnClickListener(this);

        mLayout = root.findViewById(R.id.dialog_layout);
        toLogin = root.findViewById(R.id.to_login);
        toLogin.setOnClickListener(this);
        closeBtn = root.findViewById(R.id.dialog_flow_close);
        closeBtn.setOnClickListener(this);

        mBlur = (BlurringView) root.findViewById(R.id.dialog_blur);
        // Must be set before animIn runs, because both animations invalidate mBlur on every frame.
        mBlur.setBlurredView(mBlurRoot);

        animIn();
    }

    private void animIn() {
        // Reset so each replay starts from fully transparent.
        mRoot.setAlpha(0);
        mRoot.setVisibility(View.VISIBLE);

        ObjectAnimator objAn = ObjectAnimator.ofFloat(mRoot, "alpha", 0F, 1F);
        objAn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Redraws the blur each frame so it stays in step with the fading root.
                mBlur.invalidate();
            }
        });
        objAn.setDuration(ANIM_DURATION);

        // Scale overshoots, rising from 0 to 1.2 over the first half of the animated progress and
        // settling to 1.0 over the second half.
        ValueAnimator anim = ValueAnimator.ofFloat(0F, 1.2F, 1.0F);
        anim.setDuration(ANIM_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float pro = (float) animation.getAnimatedValue();
                mLayout.setScaleX(pro);
                mLayout.setScaleY(pro);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(objAn, anim);
        set.start();
    }

    @Override
    public void onClick(View v) {
        // Only the login button sends the login request; every other click, close included, falls
        // through to dismiss.
        if(v.getId() == toLogin.getId()) {
            UserUtil.wxLoginRequest(mActivity);
        }
        dismiss();
    }

    private void dismiss() {
        // mRoot stays attached and is only set to GONE when the fade ends, so the next
        // showLoginLayout reuses it.
        ObjectAnimator objAn = ObjectAnimator.ofFloat(mRoot, "alpha", 1F, 0F);
        objAn.setDuration(ANIM_DURATION);
        objAn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mBlur.invalidate();
            }
        });

        objAn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRoot.setVisibility(View.GONE);
            }
        });

        // Mirrors the entry animation: swells to 1.2, then shrinks to 0 while fading out.
        ValueAnimator anim = ValueAnimator.ofFloat(1.0F, 1.2F, 0F);
        anim.setDuration(ANIM_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float pro = (float) animation.getAnimatedValue();
                mLayout.setScaleX(pro);
                mLayout.setScaleY(pro);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(objAn, anim);
        set.start();
    }

    /**
     * Returns false if the prompt was never shown or is already GONE. Visibility stays VISIBLE for
     * the 400 ms of the exit animation, so a second call during that time starts another dismiss
     * and also returns true.
     */
    public boolean dismissLayout() {
        if(mRoot != null && mRoot.getVisibility() == View.VISIBLE) {
            dismiss();
            return true;
        } else {
            return false;
        }
    }
}
