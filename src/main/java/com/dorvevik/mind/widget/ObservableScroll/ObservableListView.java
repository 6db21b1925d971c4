package com.dorvevik.mind.widget.ObservableScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports its vertical scroll position in pixels and the direction of scrolling
 * to an ObservableScrollCallbacks. The position is the sum of the heights of the rows above the
 * first visible one (as far as they have been seen) minus that row's top.
 */
public class ObservableListView extends ListView {

	private ObservableScrollCallbacks callbacks;
	private OnScrollListener originalScrollListener;
	private final SparseIntArray childrenHeights = new SparseIntArray();
	private int prevFirstVisiblePosition;
	private int prevFirstVisibleChildHeight = -1;
	private int prevScrolledChildrenHeight;
	private int prevScrollY;
	private int scrollY;
	private ScrollState scrollState = ScrollState.STOP;
	private boolean firstScroll;
	private boolean dragging;

	private final OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
			if (originalScrollListener != null) {
				originalScrollListener.onScrollStateChanged(view, state);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (originalScrollListener != null) {
				originalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			onScrollChanged();
		}
	};

	public ObservableListView(Context context) {
		super(context);
		init();
	}

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ObservableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		super.setOnScrollListener(scrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The own listener stays installed; the caller's one is called from it.
		originalScrollListener = l;
	}

	public void setScrollViewCallbacks(ObservableScrollCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public int getCurrentScrollY() {
		return scrollY;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (callbacks != null && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			firstScroll = true;
			dragging = true;
			callbacks.onDownMotionEvent();
			callbacks.onDownMotion();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (callbacks != null) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				firstScroll = false;
				callbacks.onUpOrCancelMotionEvent(scrollState);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void onScrollChanged() {
		if (callbacks == null || getChildCount() == 0) {
			return;
		}
		int firstVisiblePosition = getFirstVisiblePosition();
		for (int i = firstVisiblePosition, j = 0; i <= getLastVisiblePosition(); i++, j++) {
			View child = getChildAt(j);
			if (child != null) {
				childrenHeights.put(i, child.getHeight());
			}
		}
		View firstVisibleChild = getChildAt(0);
		if (firstVisibleChild == null) {
			return;
		}
		if (prevFirstVisiblePosition < firstVisiblePosition) {
			// Scrolled down: the rows that went off the top are added.
			int skipped = 0;
			if (firstVisiblePosition - prevFirstVisiblePosition != 1) {
				for (int i = firstVisiblePosition - 1; i > prevFirstVisiblePosition; i--) {
					skipped += childrenHeights.get(i, firstVisibleChild.getHeight());
				}
			}
			prevScrolledChildrenHeight += Math.max(0, prevFirstVisibleChildHeight) + skipped;
			prevFirstVisibleChildHeight = firstVisibleChild.getHeight();
		} else if (firstVisiblePosition < prevFirstVisiblePosition) {
			// Scrolled up: the rows that came back in at the top are taken away.
			int skipped = 0;
			if (prevFirstVisiblePosition - firstVisiblePosition != 1) {
				for (int i = prevFirstVisiblePosition - 1; i > firstVisiblePosition; i--) {
					skipped += childrenHeights.get(i, firstVisibleChild.getHeight());
				}
			}
			prevScrolledChildrenHeight -= firstVisibleChild.getHeight() + skipped;
			prevFirstVisibleChildHeight = firstVisibleChild.getHeight();
		} else if (firstVisiblePosition == 0) {
			prevFirstVisibleChildHeight = firstVisibleChild.getHeight();
			prevScrolledChildrenHeight = 0;
		}
		if (prevFirstVisibleChildHeight < 0) {
			prevFirstVisibleChildHeight = 0;
		}
		scrollY = prevScrolledChildrenHeight - firstVisibleChild.getTop() + getPaddingTop();
		prevFirstVisiblePosition = firstVisiblePosition;

		callbacks.onScrollChanged(scrollY, firstScroll, dragging);
		callbacks.onScrolled(scrollY, firstScroll, dragging);
		if (firstScroll) {
			firstScroll = false;
		}

		ScrollState newState = scrollState;
		if (prevScrollY < scrollY) {
			newState = ScrollState.UP;
		} else if (scrollY < prevScrollY) {
			newState = ScrollState.DOWN;
		}
		if (newState != scrollState) {
			scrollState = newState;
			callbacks.onScrollStateChanged(scrollState);
		}
		prevScrollY = scrollY;
	}
}
