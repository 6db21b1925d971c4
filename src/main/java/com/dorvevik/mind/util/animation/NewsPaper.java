/*
 * Entrance effect that spins the view three full turns down to 0 degrees while it grows from 0.1
 * scale and fades in.
 */
package com.dorvevik.mind.util.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class NewsPaper extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
        // The rotation keyframes 1080, 720, 360 and 0 are evenly spaced, so each interval covers
        // one full turn and a third of mDuration.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotation", 1080f, 720f,360f,0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0f,1.0f).setDuration(mDuration * 3/2),
                ObjectAnimator.ofFloat(target, "scaleX", 0.1f,0.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "scaleY", 0.1f,0.5f, 1f).setDuration(mDuration));
	}

}
