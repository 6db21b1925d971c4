package com.dorvevik.mind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll step and, separately, the moment scrolling comes to rest
 * (finger lifted and any fling finished).
 */
public class CustomeScrollView extends ScrollView {

	/** Receives every scroll step: new x, new y, old x, old y. */
	public interface OnScrollListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Told when scrolling has stopped, with the resting scrollY. Both methods are called each
	 * time; override the one you need.
	 */
	public static abstract class ScrollStateListener {
		public void onScrollStateChange(int scrollY) {
		}

		public void onScrollStateChanged(int scrollY) {
		}
	}

	/** How often the resting check runs after the finger is lifted, in ms. */
	private static final int IDLE_CHECK_DELAY = 50;

	private OnScrollListener onScrollListener;
	private ScrollStateListener scrollStateListener;
	private int lastCheckedY = -1;

	private final Runnable idleCheck = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y == lastCheckedY) {
				lastCheckedY = -1;
				if (scrollStateListener != null) {
					scrollStateListener.onScrollStateChange(y);
					scrollStateListener.onScrollStateChanged(y);
				}
			} else {
				lastCheckedY = y;
				postDelayed(this, IDLE_CHECK_DELAY);
			}
		}
	};

	public CustomeScrollView(Context context) {
		super(context);
	}

	public CustomeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScrollViewListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	public void setOnScrollerStateChangeListener(ScrollStateListener listener) {
		this.scrollStateListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(idleCheck);
			lastCheckedY = -1;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(idleCheck);
			lastCheckedY = getScrollY();
			postDelayed(idleCheck, IDLE_CHECK_DELAY);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(idleCheck);
		super.onDetachedFromWindow();
	}
}
