/*
 * Lets a ViewPager share horizontal drags with a zoomable image inside it. A touch event goes to
 * the pager in three cases: when the image allows paging, or when the image sits at its left or
 * right edge and the drag moves away from that edge, or when no delta is reported while it sits at
 * either edge. The intercept path and the touch path run the same checks. Both measure the
 * horizontal delta from the last down event.
 */
package com.dorvevik.mind.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dorvevik.mind.view.TouchImageView;

public class GalleryViewPager extends ViewPager {
    /**
     * Must be set before touches arrive. While it is null, neither method passes anything to the
     * pager and both return false.
     */
    public TouchImageView imageView;
    PointF startPoint;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masked action 1 is ACTION_UP. The pager always sees it, so it can end its own drag even
        // when the checks below keep it from handling the event.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == 1) {
            super.onInterceptTouchEvent(ev);
        }
        float[] delta = computeMoveDelta(ev);
        boolean consume = false;
        if (imageView != null) {
            if (imageView.allowsPaging()) {
                consume = super.onInterceptTouchEvent(ev);
            } else if (delta != null && imageView.atRightEdge && delta[0] < 0) {
                consume = super.onInterceptTouchEvent(ev);
            } else if (delta != null && imageView.atLeftEdge && delta[0] > 0) {
                consume = super.onInterceptTouchEvent(ev);
            } else if (delta == null && (imageView.atLeftEdge || imageView.atRightEdge)) {
                consume = super.onInterceptTouchEvent(ev);
            }
        }
        return consume;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == 1) {
            super.onTouchEvent(ev);
        }
        float[] delta = computeMoveDelta(ev);
        boolean consume = false;
        if (imageView != null) {
            if (imageView.allowsPaging()) {
                consume = super.onTouchEvent(ev);
            } else if (delta != null && imageView.atRightEdge && delta[0] < 0) {
                consume = super.onTouchEvent(ev);
            } else if (delta != null && imageView.atLeftEdge && delta[0] > 0) {
                consume = super.onTouchEvent(ev);
            } else if (delta == null && (imageView.atLeftEdge || imageView.atRightEdge)) {
                consume = super.onTouchEvent(ev);
            }
        }
        return consume;
    }

    /**
     * For move and up, returns the first pointer's offset from the last down position: a down at x
     * 400 and a move to 370 give x -30. A down only records the start and gives null, like every
     * other action.
     */
    private float[] computeMoveDelta(MotionEvent ev) {
        float[] result = null;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                PointF currentPoint = new PointF(ev.getX(0), ev.getY(0));
                result = new float[]{
                        currentPoint.x - startPoint.x,
                        currentPoint.y - startPoint.y
                };
                break;
            case MotionEvent.ACTION_DOWN:
                startPoint = new PointF(ev.getX(0), ev.getY(0));
        }
        return result;
    }
}
