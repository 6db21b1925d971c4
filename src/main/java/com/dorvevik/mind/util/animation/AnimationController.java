package com.dorvevik.mind.util.animation;

import android.view.View;

/**
 * Plays one entrance animation on a view.
 */
public interface AnimationController {

    /** Length of the animation in milliseconds. */
    void setDuration(long duration);

    /** Resets the view and plays the animation on it. */
    void start(View view);
}
