package com.dorvevik.mind.view;

/**
 * Told by ScrollAlphaListener how far the list's content moved since the last call: dy is the
 * change of the content's top edge in pixels (negative while scrolling down), dx is always 0.
 */
public interface ScrollCallback {
    void onScrolled(int dy, int dx);
}
