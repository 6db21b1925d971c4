/*
 * A WebView that ignores empty URLs, can jump back to the top, and forwards each scroll change to
 * one optional listener.
 */
package com.dorvevik.mind.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewOnScrollChange extends WebView {


	@TargetApi(21)
	public WebViewOnScrollChange(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public WebViewOnScrollChange(Context context, AttributeSet attrs,
			int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
	}

	public WebViewOnScrollChange(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public WebViewOnScrollChange(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewOnScrollChange(Context context) {
		super(context);
	}

	public void scrollToTop()
	{
		this.scrollTo(0, 0);
	}
	
	@Override
	public void loadUrl(String url) {
		// A null or empty URL returns without loading anything, so the current page stays shown.
		if(TextUtils.isEmpty(url))
			return;
		super.loadUrl(url);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The listener runs after the platform has handled the change, receiving the new offsets
		// first and the old ones after.
		super.onScrollChanged(l, t, oldl, oldt);
		if(null != scrollListener){
			scrollListener.onScroll(l, t, oldl, oldt);
		}
	}
	
	public interface WebViewScrollListener{
	public	void onScroll(int l, int t, int oldl, int oldt);
	}
	/**
	 * Only one listener is held; setting another replaces it, and null stops the forwarding.
	 */
	private WebViewScrollListener scrollListener;
	public void setOnScrollChangeListener(WebViewScrollListener scrollListener){
		this.scrollListener = scrollListener;
	}
	

}
