/*
 * Callback taking an ObservableScrollView with its new and old scroll offsets.
 */
package com.dorvevik.mind.widget;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,  
            int x, int y, int oldx, int oldy); 
}
