package com.dorvevik.mind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dorvevik.mind.entity.ChangeFlag;

/**
 * WebView of a goods detail, placed inside a scrolling page. It keeps in the top holder whether
 * it is scrolled to its top and in the bottom holder whether it is at its bottom; while it can
 * still scroll in the finger's direction, it keeps the outer page from taking the drag.
 */
public class mDetailWebView extends WebView {

    private ChangeFlag topHolder;
    private ChangeFlag bottomHolder;
    private float lastY;

    public mDetailWebView(Context context) {
        super(context);
    }

    public mDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public mDetailWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTopHolder(ChangeFlag topHolder) {
        this.topHolder = topHolder;
        updateHolders();
    }

    public void setBottomHolder(ChangeFlag bottomHolder) {
        this.bottomHolder = bottomHolder;
        updateHolders();
    }

    private boolean atTop() {
        return !canScrollVertically(-1);
    }

    private boolean atBottom() {
        return !canScrollVertically(1);
    }

    private void updateHolders() {
        if (topHolder != null) {
            topHolder.setChanged(atTop());
        }
        if (bottomHolder != null) {
            bottomHolder.setChanged(atBottom());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateHolders();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                // Pulling down at the top or pushing up at the bottom hands the drag to the page.
                boolean handOver = (dy > 0 && atTop()) || (dy < 0 && atBottom());
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(!handOver);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
