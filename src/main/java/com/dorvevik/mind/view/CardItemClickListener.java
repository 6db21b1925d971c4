package com.dorvevik.mind.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap (touch without drag) on the top card of a SwipeFlingAdapterView, with the touch event,
 * the card view and its adapter item. Both names are called; screens override the one they use.
 */
public interface CardItemClickListener {

    default void onItemClick(MotionEvent event, View v, Object dataObject) {
    }

    default void onItemTouch(MotionEvent event, View view, Object data) {
    }
}
