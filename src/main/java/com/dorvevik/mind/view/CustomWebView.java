package com.dorvevik.mind.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorvevik.mind.entity.ChangeFlag;

/**
 * The app's WebView: JavaScript, DOM storage and zoom-to-fit on from the start. With a holder
 * set, it keeps in it whether the page is scrolled to its top (changed = true at the top), so a
 * pager around it knows when a pull belongs to the page and when to the pager.
 */
public class CustomWebView extends WebView {

    private ChangeFlag booleanHolder;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public void setBooleanHolder(ChangeFlag holder) {
        this.booleanHolder = holder;
        holder.setChanged(getScrollY() == 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (booleanHolder != null) {
            booleanHolder.setChanged(t == 0);
        }
    }
}
