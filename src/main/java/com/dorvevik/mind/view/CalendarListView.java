/*
 * Moves a list and a calendar view together: an upward swipe slides both up, and a downward swipe
 * while the list is at its top slides them back. setView supplies the calendar, and
 * setSelectPosition then derives, from the selected cell and the calendar's height, the distances
 * and durations that collapse and expand use. Each transition runs in two stages: calendar and
 * list move together by offsetHeight, and when the calendar's animator ends, a listener starts the
 * list's separate move by slideDistance.
 */
package com.dorvevik.mind.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;


public class CalendarListView extends ListView{

    private float touchStartY = 0;
    /**
     * Set true by collapse and false by expand; expand does nothing unless it is true.
     */
    private boolean expanded = false;
    private View calendarView;
    private float slideDistance;
    private float offsetHeight;
    private long collapseDuration;
    private long fadeDuration;
    private int selectPosition;

    public CalendarListView(Context context) {
        super(context);
    }

    public CalendarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // touchStartY now holds the travel: negative for an upward swipe, positive for a
                // downward one; travel within 10 px either way triggers nothing.
                touchStartY = motionEvent.getY() - touchStartY;
                if (!expanded && touchStartY < -10) {
                    collapse();
                }

                if (getFirstVisiblePosition() == 0 && touchStartY > 10) {
                    expand();
                }

                touchStartY = 0;
                break;
        }

        return super.onTouchEvent(motionEvent);
    }

    public void setSelectPosition(int selectPosition){
        this.selectPosition = selectPosition;
        // Needs setView first and a laid-out calendar, which is treated as six rows of seven
        // cells. With height 600 and position 16 the row is 2, offsetHeight is 100 * 2 + 2 = 202,
        // slideDistance is 600 - 100 - 202 - 1 = 297, collapseDuration is 200 ms and fadeDuration
        // is (5 - 2) * 100 = 300 ms.
        this.offsetHeight = (calendarView.getHeight() / 6) * (selectPosition / 7) + 2;
        this.slideDistance = calendarView.getHeight() - calendarView.getHeight() / 6 - offsetHeight - 1;
        this.collapseDuration = (selectPosition / 7) * 100;
        this.fadeDuration = (5 - selectPosition / 7) * 100;
    }

    public void setView(View calendarView){
        this.calendarView = calendarView;
    }

    private void cancelTouch() {
        MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
        dispatchTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    public void setBottomMargin(int bottomMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        setLayoutParams(layoutParams);
    }

    public void collapse() {
        // cancelTouch sends a CANCEL at y 0 back through onTouchEvent, where the travel comes out
        // positive; with expanded still false its call to expand does nothing, whereas setting the
        // flag first would make that call expand the list straight back.
        cancelTouch();

        expanded = true;

        // Needs RelativeLayout.LayoutParams for the cast in setBottomMargin; the margin equals the
        // list's whole upward travel, e.g. -(202 + 297) = -499 with the numbers traced in
        // setSelectPosition.
        setBottomMargin(-(int) (offsetHeight + slideDistance));

        ObjectAnimator localObjectAnimator1 = ObjectAnimator.ofFloat(calendarView, "translationY", new float[]{0.0F, -offsetHeight}).setDuration(collapseDuration);
        ObjectAnimator localObjectAnimator2 = ObjectAnimator.ofFloat(this, "translationY", new float[]{0.0F, -offsetHeight}).setDuration(collapseDuration);
        // Started by CollapseListener, not here, once the calendar's animator ends.
        ObjectAnimator localObjectAnimator3 = ObjectAnimator.ofFloat(this, "translationY", new float[]{-offsetHeight, -offsetHeight - slideDistance}).setDuration(fadeDuration);

        localObjectAnimator1.setInterpolator(new DecelerateInterpolator());
        localObjectAnimator2.setInterpolator(new DecelerateInterpolator());
        localObjectAnimator3.setInterpolator(new DecelerateInterpolator());

        localObjectAnimator1.start();
        localObjectAnimator2.start();

        localObjectAnimator1.addListener(new CollapseListener(CalendarListView.this, localObjectAnimator3));
    }

    public void expand() {

        if (expanded) {
            // Same order as in collapse: while expanded is still true, the nested CANCEL, whose
            // travel is negative, cannot trigger collapse.
            cancelTouch();

            expanded = false;


            ObjectAnimator localObjectAnimator1 = ObjectAnimator.ofFloat(calendarView, "translationY", new float[]{-offsetHeight, 0.0F}).setDuration(collapseDuration);
            ObjectAnimator localObjectAnimator2 = ObjectAnimator.ofFloat(this, "translationY", new float[]{-offsetHeight - slideDistance, -slideDistance}).setDuration(collapseDuration);
            ObjectAnimator localObjectAnimator3 = ObjectAnimator.ofFloat(this, "translationY", new float[]{-slideDistance, 0.0F}).setDuration(fadeDuration);

            localObjectAnimator1.setInterpolator(new DecelerateInterpolator());
            localObjectAnimator2.setInterpolator(new DecelerateInterpolator());
            localObjectAnimator3.setInterpolator(new DecelerateInterpolator());

            localObjectAnimator1.start();
            localObjectAnimator2.start();

            localObjectAnimator1.addListener(new ExpandListener(CalendarListView.this, localObjectAnimator3));
        }

    }

    /** When the calendar has slid up, the list slides on by the last step. */
    static class CollapseListener extends android.animation.AnimatorListenerAdapter {
        private final CalendarListView view;
        private final ObjectAnimator next;

        CollapseListener(CalendarListView view, ObjectAnimator next) {
            this.view = view;
            this.next = next;
        }

        @Override
        public void onAnimationEnd(android.animation.Animator animation) {
            next.start();
        }
    }

    /** When the calendar is back, the list slides the last step back into place. */
    static class ExpandListener extends android.animation.AnimatorListenerAdapter {
        private final CalendarListView view;
        private final ObjectAnimator next;

        ExpandListener(CalendarListView view, ObjectAnimator next) {
            this.view = view;
            this.next = next;
        }

        @Override
        public void onAnimationEnd(android.animation.Animator animation) {
            next.start();
        }
    }

}
