package com.dorvevik.mind.utils;

/**
 * Told when an ArrowAnimator animation has ended.
 */
public abstract class ArrowAnimatorListener {

    public abstract void onEvent();
}
