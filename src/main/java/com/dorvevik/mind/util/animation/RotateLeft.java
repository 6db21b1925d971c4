/*
 * Entrance effect that pairs a turn about the Y axis with a 300 px slide from the left; the fade
 * lasts 1.5 times mDuration, so it ends after the motion.
 */
package com.dorvevik.mind.util.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateLeft extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
        // 绕y轴旋转并从左侧滑入
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotationY", 90,0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationX", -300.0f,0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0f,1.0f).setDuration(mDuration * 3/2));

	}

}
