package com.dorvevik.mind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the month pages of the calendar in a ring of three (current, next, previous, in the order
 * they were added) and shows one at a time. A sideways fling moves to the next page (right to
 * left) or the previous one, and the ScrollCallback hears the new page index and the direction so
 * it can refill the pages around it.
 */
public class ScrollLayoutView extends FrameLayout {

    /** Told the index of the page now shown and whether the move went forward (to later months). */
    public interface ScrollCallback {
        void onPageChanged(int page, boolean forward);
    }

    private int currentPage;
    private ScrollCallback scrollCallback;
    private final GestureDetector detector;

    public ScrollLayoutView(Context context) {
        this(context, null);
    }

    public ScrollLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > getWidth() / 8f) {
                    scrollBy(dx < 0);
                    return true;
                }
                return false;
            }
        });
    }

    public void setScrollCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        showPage(currentPage);
    }

    /** Moves one page forward or back in the ring and tells the callback. */
    public void scrollBy(boolean forward) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        currentPage = forward ? (currentPage + 1) % count : (currentPage + count - 1) % count;
        showPage(currentPage);
        if (scrollCallback != null) {
            scrollCallback.onPageChanged(currentPage, forward);
        }
    }

    private void showPage(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The pages keep their taps; a fling seen on the way down still moves the ring.
        return detector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
