package com.dorvevik.mind.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Picture gallery of a goods page. Its last page is a "more" page: swiping onto it tells the
 * OnLoadMoreListener and returns to the last picture. While auto scroll runs, the pictures
 * advance every few seconds and wrap before the "more" page. The dots in the indicator layout
 * follow the current picture.
 */
public class LoadMoreViewPager extends ViewPager {

    /** Told when the user swipes past the last picture. */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final long AUTO_SCROLL_INTERVAL = 3000;

    private OnLoadMoreListener onLoadMoreListener;
    private LinearLayout indicator;
    private int screenWidth;
    private boolean autoScroll;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int pictures = getPictureCount();
            if (autoScroll && pictures > 1) {
                setCurrentItem((getCurrentItem() + 1) % pictures, true);
            }
            if (autoScroll) {
                handler.postDelayed(this, AUTO_SCROLL_INTERVAL);
            }
        }
    };

    public LoadMoreViewPager(Context context) {
        this(context, null);
    }

    public LoadMoreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int pictures = getPictureCount();
                if (position >= pictures && pictures > 0) {
                    setCurrentItem(pictures - 1, true);
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    return;
                }
                updateIndicator(position);
            }
        });
    }

    /** Pages before the trailing "more" page. */
    private int getPictureCount() {
        PagerAdapter adapter = getAdapter();
        return adapter == null ? 0 : Math.max(adapter.getCount() - 1, 0);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setScrrenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The gallery is square at the screen's width when the layout gives it no fixed height.
        if (screenWidth > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Fills the layout with one dot per picture and marks the current one. */
    public void setIndicator(LinearLayout indicator) {
        this.indicator = indicator;
        indicator.removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getPictureCount(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            indicator.addView(dot, lp);
        }
        updateIndicator(getCurrentItem());
    }

    private void updateIndicator(int position) {
        if (indicator == null) {
            return;
        }
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setBackgroundColor(i == position ? 0xffffffff : 0x80ffffff);
        }
    }

    public void startAutoScroll() {
        handler.removeCallbacks(scrollTask);
        autoScroll = true;
        handler.postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The pictures hold still under the finger and auto scroll resumes when it lifts.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(scrollTask);
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
                && autoScroll) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
