/*
 * Shakes the view sideways: translationX passes through the listed values in order, evenly spaced
 * over mDuration, swinging between -25 and 25 before it ends at 0.
 */
package com.dorvevik.mind.util.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Shake extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationX",0f,0.1f, -25,0.26f, 25,0.42f, -25, 0.58f,25,0.74f, -25,0.9f, 1,0).setDuration(
                        mDuration));
	}

}
