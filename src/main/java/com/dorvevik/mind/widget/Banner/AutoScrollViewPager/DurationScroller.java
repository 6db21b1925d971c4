/*
 * A Scroller whose startScroll multiplies each requested duration by a settable scale factor
 * (default 1.0), so whatever drives it can stretch or shorten scroll animations without changing
 * their distance.
 */
package com.dorvevik.mind.widget.Banner.AutoScrollViewPager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    private double durationScale = 1.0;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public double getDurationScale() {
        return durationScale;
    }

    public void setDurationScale(double durationScale) {
        this.durationScale = durationScale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to int: a 250 ms scroll at scale 2.5 runs 625 ms, and at scale
        // 0 it becomes 0.
        super.startScroll(startX, startY, dx, dy, (int)( duration * durationScale));
    }
}
