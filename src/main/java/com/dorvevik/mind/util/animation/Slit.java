/*
 * Entrance effect that opens the view from edge-on about its Y axis while it grows from zero size
 * and fades in.
 */
package com.dorvevik.mind.util.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Slit extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
        // The five rotationY keyframes are evenly spaced, so the view stays near 88 degrees for
        // the first half and turns flat in the second half.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotationY", 90,88, 88,45, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0f,0.4f,0.8f, 1.0f).setDuration(mDuration * 3/2),
                ObjectAnimator.ofFloat(target, "scaleX", 0.0f,0.5f,0.9f, 0.9f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "scaleY", 0.0f,0.5f,0.9f, 0.9f, 1).setDuration(mDuration));
	}

}
