package com.dorvevik.mind.widget.Banner.AutoScrollViewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A banner pager that loops and turns its pages by itself.
 * <p>
 * The adapter given to setAdapter is wrapped in a LoopPagerAdapter (with more than one page, a
 * copy of the last page before the first and of the first after the last); when the pager comes
 * to rest on a copy it jumps silently to the real page, so swiping never ends. Positions seen by
 * callers are always those of their own adapter: setCurrentItem, getCurrentItem, the page-change
 * listeners and the page-click listener all speak in them. getAdapter returns the wrapper.
 * <p>
 * startAutoScroll(interval) turns to the next page every interval ms while there is more than one
 * page; a finger on the pager pauses it. setScrollFactgor slows (above 1) or speeds up the page
 * turn animation. A tap on a page (no drag) is reported to the OnPageClickListener.
 */
public class AutoScrollViewPager extends ViewPager {

	public interface OnPageClickListener {
		void onPageClick(AutoScrollViewPager pager, int position);
	}

	/** The same listener under its other name. */
	public interface PageClickListener extends OnPageClickListener {
	}

	public static final int DEFAULT_INTERVAL = 3000;

	private PagerAdapter innerAdapter;
	private LoopPagerAdapter loopAdapter;
	private final List<OnPageChangeListener> outerListeners = new ArrayList<OnPageChangeListener>();
	private OnPageClickListener onPageClickListener;
	private DurationScroller scroller;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int interval = DEFAULT_INTERVAL;
	private boolean autoScroll = false;
	private boolean touching = false;
	private int lastRealPosition = -1;

	private float downX;
	private float downY;
	private long downTime;
	private final int touchSlop;

	private final Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			if (autoScroll && !touching && getRealCount() > 1) {
				setCurrentItemInternal(AutoScrollViewPager.super.getCurrentItem() + 1, true);
			}
			if (autoScroll) {
				handler.postDelayed(this, interval);
			}
		}
	};

	private final DataSetObserver innerObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshPages();
		}
	};

	public AutoScrollViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		super.addOnPageChangeListener(loopListener);
		installScroller();
	}

	private void installScroller() {
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			// Without access to the pager's scroller the turn keeps its normal speed.
			scroller = null;
		}
	}

	/** Multiplies the duration of page turns: 5.0 makes them five times slower. */
	public void setScrollFactgor(double factor) {
		if (scroller != null) {
			scroller.setDurationScale(factor);
		}
	}

	/** Same as setScrollFactgor. */
	public void setScrollDurationFactor(double factor) {
		setScrollFactgor(factor);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (innerAdapter != null) {
			innerAdapter.unregisterDataSetObserver(innerObserver);
		}
		innerAdapter = adapter;
		if (adapter == null) {
			loopAdapter = null;
			super.setAdapter(null);
			return;
		}
		adapter.registerDataSetObserver(innerObserver);
		loopAdapter = new LoopPagerAdapter(adapter);
		super.setAdapter(loopAdapter);
		lastRealPosition = -1;
		resetToFirst();
	}

	/** The caller's adapter (getAdapter returns the looping wrapper). */
	public PagerAdapter getInnerAdapter() {
		return innerAdapter;
	}

	/** Number of real pages. */
	public int getRealCount() {
		return innerAdapter == null ? 0 : innerAdapter.getCount();
	}

	/**
	 * Rebuilds the pages after the data of the adapter changed (also done by the adapter's own
	 * notifyDataSetChanged) and goes back to the first page.
	 */
	public void refreshPages() {
		if (loopAdapter == null) {
			return;
		}
		loopAdapter.notifyDataSetChanged();
		lastRealPosition = -1;
		resetToFirst();
	}

	private void resetToFirst() {
		setCurrentItemInternal(getRealCount() > 1 ? 1 : 0, false);
		dispatchSelected(0);
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/** item is a position of the caller's adapter. */
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		int count = getRealCount();
		if (count <= 1) {
			setCurrentItemInternal(Math.max(0, item), smoothScroll);
			return;
		}
		item = ((item % count) + count) % count;
		setCurrentItemInternal(item + 1, smoothScroll);
	}

	private void setCurrentItemInternal(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	/** The current position in the caller's adapter. */
	@Override
	public int getCurrentItem() {
		return toReal(super.getCurrentItem());
	}

	private int toReal(int position) {
		int count = getRealCount();
		if (count <= 1) {
			return position;
		}
		return ((position - 1) % count + count) % count;
	}

	public void startAutoScroll() {
		startAutoScroll(interval);
	}

	/** Turns to the next page every delayTimeInMills ms until stopAutoScroll. */
	public void startAutoScroll(int delayTimeInMills) {
		interval = Math.max(100, delayTimeInMills);
		autoScroll = true;
		handler.removeCallbacks(autoScrollTask);
		handler.postDelayed(autoScrollTask, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(autoScrollTask);
	}

	public boolean isAutoScroll() {
		return autoScroll;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		this.onPageClickListener = listener;
	}

	/** Listeners hear the caller's positions, not the wrapper's. */
	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		if (listener != null && !outerListeners.contains(listener)) {
			outerListeners.add(listener);
		}
	}

	@Override
	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		outerListeners.remove(listener);
	}

	@Override
	public void clearOnPageChangeListeners() {
		outerListeners.clear();
	}

	/** Replaces every listener added before by this one (null removes them all). */
	@Override
	@SuppressWarnings("deprecation")
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		outerListeners.clear();
		if (listener != null) {
			outerListeners.add(listener);
		}
	}

	private void dispatchSelected(int realPosition) {
		if (realPosition == lastRealPosition) {
			return;
		}
		lastRealPosition = realPosition;
		for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(outerListeners)) {
			l.onPageSelected(realPosition);
		}
	}

	private final OnPageChangeListener loopListener = new OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int count = getRealCount();
			int real = toReal(position);
			if (count > 1 && real == count - 1) {
				// Between the last page and the first (either way round the loop): shown as
				// resting on the last page until the first one is selected.
				positionOffset = 0f;
				positionOffsetPixels = 0;
			}
			for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(outerListeners)) {
				l.onPageScrolled(real, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			dispatchSelected(toReal(position));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == SCROLL_STATE_IDLE) {
				int count = getRealCount();
				int position = AutoScrollViewPager.super.getCurrentItem();
				if (count > 1) {
					if (position == 0) {
						setCurrentItemInternal(count, false);
					} else if (position == count + 1) {
						setCurrentItemInternal(1, false);
					}
				}
			}
			for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(outerListeners)) {
				l.onPageScrollStateChanged(state);
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			downX = ev.getX();
			downY = ev.getY();
			downTime = ev.getEventTime();
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			if (onPageClickListener != null && getRealCount() > 0
					&& Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
					&& ev.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
				onPageClickListener.onPageClick(this, getCurrentItem());
			}
			if (autoScroll) {
				// The next automatic turn comes a full interval after the finger left.
				handler.removeCallbacks(autoScrollTask);
				handler.postDelayed(autoScrollTask, interval);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			handler.removeCallbacks(autoScrollTask);
			handler.postDelayed(autoScrollTask, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(autoScrollTask);
		super.onDetachedFromWindow();
	}
}
