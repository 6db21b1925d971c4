package com.dorvevik.mind.util.animation;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

/**
 * Base of the dialog entrance effects: a subclass adds its animators to getAnimatorSet() in
 * setupAnimation, each lasting mDuration (or a multiple of it).
 */
public abstract class BaseEffects implements AnimationController {

    private static final long DEFAULT_DURATION = 700;

    protected long mDuration = DEFAULT_DURATION;

    private final AnimatorSet mAnimatorSet = new AnimatorSet();

    protected abstract void setupAnimation(View target);

    @Override
    public void start(View view) {
        reset(view);
        setupAnimation(view);
        mAnimatorSet.start();
    }

    /** Puts the view back to its plain state (visible, unscaled, unrotated, in place). */
    public void reset(View view) {
        ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2.0f);
        ViewHelper.setAlpha(view, 1);
        ViewHelper.setScaleX(view, 1);
        ViewHelper.setScaleY(view, 1);
        ViewHelper.setRotation(view, 0);
        ViewHelper.setRotationX(view, 0);
        ViewHelper.setRotationY(view, 0);
        ViewHelper.setTranslationX(view, 0);
        ViewHelper.setTranslationY(view, 0);
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    public void setDuration(long duration) {
        this.mDuration = duration;
    }
}
