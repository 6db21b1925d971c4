/*
 * Entrance effect that shrinks the view from double size to normal while it fades in; the fade
 * runs 1.5 times mDuration, e.g. 600 gives 900.
 */
package com.dorvevik.mind.util.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 2f, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "scaleY", 2f, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0f,1.0f).setDuration(mDuration * 3/2));
	}

}
