package com.dorvevik.mind.widget.ViewPagerIndicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontally scrolling row of tabs for a ViewPager (wired up by IndicatorViewPager). The tabs
 * come from the adapter's tab views; when they are narrower than the view together they share its
 * width equally. The selected tab is underlined by the scroll bar, which follows the pager while it
 * is swiped, and the transition listener colours the tabs. Tapping a tab tells the item select
 * listener.
 */
public class ScrollIndicatorView extends HorizontalScrollView {

	/**
	 * Styles a tab for how selected it is: selectPercent 1 for the selected tab, 0 for the others,
	 * in between for the two tabs a swipe is moving between.
	 */
	public interface OnTransitionListener {
		void onTransition(View tabView, int position, float selectPercent);
	}

	private final LinearLayout tabLayout;
	private IndicatorViewPager.IndicatorAdapter adapter;
	private ColorBar scrollBar;
	private OnTransitionListener transitionListener;
	private ScrollIndicatorListeners.OnItemSelectListener itemSelectListener;
	private int currentItem = 0;
	/** Page scroll state: position and offset reported by the pager. */
	private int scrollPosition = 0;
	private float scrollOffset = 0f;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public ScrollIndicatorView(Context context) {
		this(context, null);
	}

	public ScrollIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		setWillNotDraw(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Builds the tabs from the adapter; IndicatorViewPager calls this in its setAdapter. */
	public void setAdapter(IndicatorViewPager.IndicatorAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		notifyDataSetChanged();
	}

	public IndicatorViewPager.IndicatorAdapter getAdapter() {
		return adapter;
	}

	/** Rebuilds the tabs, reusing the existing tab views as convert views. */
	public void notifyDataSetChanged() {
		int count = adapter == null ? 0 : adapter.getCount();
		View[] old = new View[tabLayout.getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = tabLayout.getChildAt(i);
		}
		tabLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			View convert = i < old.length ? old[i] : null;
			View tab = adapter.getViewForTab(i, convert, tabLayout);
			if (tab.getParent() instanceof ViewGroup) {
				((ViewGroup) tab.getParent()).removeView(tab);
			}
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(v, position);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollPosition = currentItem;
		scrollOffset = 0f;
		updateTabs();
		requestLayout();
		invalidate();
	}

	private void onTabClick(View tab, int position) {
		int pre = currentItem;
		if (itemSelectListener != null) {
			itemSelectListener.onItemSelect(tab, position, pre);
			itemSelectListener.onItemSelected(tab, position, pre);
		} else {
			setCurrentItem(position, true);
		}
	}

	public void setOnItemSelectListener(ScrollIndicatorListeners.OnItemSelectListener listener) {
		this.itemSelectListener = listener;
	}

	public ScrollIndicatorListeners.OnItemSelectListener getOnItemSelectListener() {
		return itemSelectListener;
	}

	public void setOnTransitionListener(OnTransitionListener listener) {
		this.transitionListener = listener;
		updateTabs();
	}

	public void setScrollBar(ColorBar scrollBar) {
		this.scrollBar = scrollBar;
		invalidate();
	}

	public ColorBar getScrollBar() {
		return scrollBar;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public int getItemCount() {
		return tabLayout.getChildCount();
	}

	public View getItemView(int position) {
		return tabLayout.getChildAt(position);
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/** Selects a tab and scrolls it into the middle of the view. */
	public void setCurrentItem(int item, boolean anim) {
		if (item < 0 || item >= tabLayout.getChildCount()) {
			return;
		}
		currentItem = item;
		scrollPosition = item;
		scrollOffset = 0f;
		updateTabs();
		scrollToTab(item, anim);
		invalidate();
	}

	/** Follows a swipe of the pager: position is the page left of the gap, offset 0..1. */
	public void onPageScrolled(int position, float offset) {
		scrollPosition = position;
		scrollOffset = offset;
		int count = tabLayout.getChildCount();
		if (transitionListener != null && count > 0) {
			for (int i = 0; i < count; i++) {
				float percent = 0f;
				if (i == position) {
					percent = 1f - offset;
				} else if (i == position + 1) {
					percent = offset;
				}
				transitionListener.onTransition(tabLayout.getChildAt(i), i, percent);
			}
		}
		invalidate();
	}

	private void updateTabs() {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			View tab = tabLayout.getChildAt(i);
			tab.setSelected(i == currentItem);
			if (transitionListener != null) {
				transitionListener.onTransition(tab, i, i == currentItem ? 1f : 0f);
			}
		}
	}

	private void scrollToTab(final int position, final boolean anim) {
		final View tab = tabLayout.getChildAt(position);
		if (tab == null) {
			return;
		}
		if (tab.getWidth() == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					if (tab.getWidth() > 0) {
						scrollToTab(position, anim);
					}
				}
			});
			return;
		}
		int x = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
		if (anim) {
			smoothScrollTo(x, 0);
		} else {
			scrollTo(x, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollToTab(currentItem, false);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (scrollBar == null || tabLayout.getChildCount() == 0) {
			return;
		}
		View tab = tabLayout.getChildAt(Math.min(scrollPosition, tabLayout.getChildCount() - 1));
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabLayout.getChildAt(scrollPosition + 1);
		if (next != null && scrollOffset > 0f) {
			left += (next.getLeft() - left) * scrollOffset;
			right += (next.getRight() - right) * scrollOffset;
		}
		float offsetX = tabLayout.getLeft();
		scrollBar.draw(canvas, offsetX + left, tabLayout.getTop(), offsetX + right,
				tabLayout.getBottom());
	}
}
