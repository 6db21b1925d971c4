package com.dorvevik.mind.view;

import android.view.MotionEvent;

/** Handed every touch event a view receives, before the view handles it itself. */
public interface OnTouchListener {
    void onTouch(MotionEvent event);
}
