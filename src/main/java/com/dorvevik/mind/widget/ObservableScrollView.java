package com.dorvevik.mind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that passes each scroll step to a ScrollViewListener and an
 * ObservableScrollListener, both optional.
 */
public class ObservableScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;
	private ObservableScrollListener observableScrollListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	public void setOnScrollListener(ObservableScrollListener listener) {
		this.observableScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
		if (observableScrollListener != null) {
			observableScrollListener.onScroll(this, x, y, oldx, oldy);
		}
	}
}
