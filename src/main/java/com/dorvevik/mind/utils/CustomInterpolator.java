package com.dorvevik.mind.utils;

import android.view.animation.Interpolator;

/**
 * Ease-out curve whose steepness is the given factor: 1 is a gentle ease, larger values slow down
 * sooner (out = 1 - (1 - t)^factor).
 */
public class CustomInterpolator implements Interpolator {

    private final int factor;

    public CustomInterpolator(int factor) {
        this.factor = Math.max(1, factor);
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (1 - Math.pow(1 - input, factor));
    }
}
