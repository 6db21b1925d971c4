/*
 * Entrance effect that swings the view from edge-on to flat about its X axis while it rises 300 px
 * into place and fades in.
 */
package com.dorvevik.mind.util.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateBottom extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotationX", 90,0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationY", 300.0f,0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0f,1.0f).setDuration(mDuration * 3/2));

	}

}
