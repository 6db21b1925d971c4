package com.dorvevik.mind.widget.SwipyRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Swipe-to-refresh from the top and/or the bottom edge: the library layout
 * com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout, with this package's
 * OnRefreshListener and SwipyRefreshLayoutDirection so that callers need not import the library.
 */
public class SwipyRefreshLayout extends com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout {

	/** Told when the user pulled far enough; direction is the edge that was pulled. */
	public interface OnRefreshListener {
		void onRefresh(SwipyRefreshLayoutDirection direction);
	}

	public SwipyRefreshLayout(Context context) {
		super(context);
	}

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		if (listener == null) {
			super.setOnRefreshListener((com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener) null);
			return;
		}
		super.setOnRefreshListener(new com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
				listener.onRefresh(SwipyRefreshLayoutDirection.fromLibrary(direction));
			}
		});
	}

	/** Which edges may be pulled; null is ignored. */
	public void setDirection(SwipyRefreshLayoutDirection direction) {
		if (direction != null) {
			super.setDirection(direction.toLibrary());
		}
	}

	/** The pullable edges, in this package's terms. */
	public SwipyRefreshLayoutDirection getRefreshDirection() {
		return SwipyRefreshLayoutDirection.fromLibrary(getDirection());
	}
}
