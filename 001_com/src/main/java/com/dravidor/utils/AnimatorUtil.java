/*
 * Runs a one-shot float animation between two values over the given milliseconds, sending each
 * frame and each lifecycle event to the caller's listeners.
 */
package com.dravidor.utils;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class AnimatorUtil {

    public static void animFloat(int duration, float from, float to,
        ValueAnimator.AnimatorUpdateListener updateListener,
        AnimatorListenerAdapter listener){
        final ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.setDuration(duration);
        anim.addUpdateListener(updateListener);
        anim.addListener(listener);
        anim.start();
    }

}
