/*
 * Entrance effect that drops the view in from the side: over mDuration it shrinks from double
 * size, turns back from 25 degrees and slides 80 px left into place, while it fades in over 1.5
 * times that.
 */
package com.dorvevik.mind.util.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SideFall extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 2f, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "scaleY", 2f, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "rotation", 25f, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationX", 80f,0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0f,1.0f).setDuration(mDuration * 3/2));
	}

}
