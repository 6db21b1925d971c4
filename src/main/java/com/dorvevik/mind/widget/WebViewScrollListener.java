package com.dorvevik.mind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports each scroll step to a ScrollInterface, so callers can tell when the page
 * bottom is reached (getContentHeight() * getScale() against getHeight() + getScrollY()).
 */
public class WebViewScrollListener extends WebView {

	/** Receives the new (l, t) and the previous (oldl, oldt) scroll offsets. */
	public interface ScrollInterface {
		void onSChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollInterface scrollInterface;

	public WebViewScrollListener(Context context) {
		super(context);
	}

	public WebViewScrollListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewScrollListener(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollInterface != null) {
			scrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}
}
