/*
 * Passes subclasses (1 - v, v) for the animator's Float value v; e.g. 0.25 gives (0.75, 0.25).
 */
package com.fenrelin;

import android.animation.ValueAnimator;

abstract class LauncherAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public void onAnimationUpdate(ValueAnimator animation) {
        float a = (Float) animation.getAnimatedValue();
        onAnimationUpdate(1 - a, a);
    }

    abstract void onAnimationUpdate(float a, float b);
}
