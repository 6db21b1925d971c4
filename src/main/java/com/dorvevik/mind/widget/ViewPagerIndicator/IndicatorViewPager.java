package com.dorvevik.mind.widget.ViewPagerIndicator;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties a ScrollIndicatorView (the tabs) to a ViewPager of fragments: one adapter feeds both, a
 * tap on a tab turns the pager, a swipe of the pager moves the tab bar, and page changes are
 * reported to an OnIndicatorPageChangeListener.
 */
public class IndicatorViewPager {

	/**
	 * Told after the page changed, with the previous and the new page. Both methods are called;
	 * override the one you need.
	 */
	public static abstract class OnIndicatorPageChangeListener {
		public void onIndicatorPageChange(int preItem, int currentItem) {
		}

		public void onIndicatorPageChanged(int preItem, int currentItem) {
		}
	}

	private final ScrollIndicatorView indicatorView;
	private final ViewPager viewPager;
	private IndicatorAdapter adapter;
	private OnIndicatorPageChangeListener pageChangeListener;
	private int currentItem;

	public IndicatorViewPager(ScrollIndicatorView indicator, ViewPager viewPager) {
		this.indicatorView = indicator;
		this.viewPager = viewPager;
		indicator.setOnItemSelectListener(new ScrollIndicatorListeners.OnItemSelectListener() {
			@Override
			public void onItemSelect(View selectItemView, int select, int preSelect) {
				IndicatorViewPager.this.viewPager.setCurrentItem(select, true);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				indicatorView.onPageScrolled(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				int pre = currentItem;
				currentItem = position;
				indicatorView.setCurrentItem(position, true);
				if (pageChangeListener != null) {
					pageChangeListener.onIndicatorPageChange(pre, position);
					pageChangeListener.onIndicatorPageChanged(pre, position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/** Gives the adapter to both the pager and the tabs. */
	public void setAdapter(IndicatorAdapter adapter) {
		this.adapter = adapter;
		adapter.indicatorViewPager = this;
		viewPager.setAdapter(adapter);
		indicatorView.setAdapter(adapter);
		currentItem = viewPager.getCurrentItem();
		indicatorView.setCurrentItem(currentItem, false);
	}

	public IndicatorAdapter getAdapter() {
		return adapter;
	}

	public ScrollIndicatorView getIndicatorView() {
		return indicatorView;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	public void setCurrentItem(int item, boolean anim) {
		viewPager.setCurrentItem(item, anim);
		indicatorView.setCurrentItem(item, anim);
	}

	public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/** Rebuilds the pages and the tabs after the adapter's data changed. */
	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pages and tab views of an IndicatorViewPager. A subclass gives the count, the fragment of a
	 * page (getFragmentForPage, or getItem) and the tab view of a page (getViewForTab, getTabView
	 * or getView); each of these names calls the next one by default, so overriding any one works.
	 * <p>
	 * Fragments are added to the pager's container and removed once the pager drops their page; a
	 * page whose position is POSITION_NONE is asked for its fragment again after
	 * notifyDataSetChanged (the same instance may be returned). Pages only become visible to the
	 * user (setUserVisibleHint) when they are the current page, which LazyFragment builds on.
	 */
	public static abstract class IndicatorAdapter extends PagerAdapter {

		private final FragmentManager fragmentManager;
		private FragmentTransaction curTransaction;
		private final List<Fragment> fragments = new ArrayList<Fragment>();
		private final List<Fragment.SavedState> savedState = new ArrayList<Fragment.SavedState>();
		private final List<Fragment> pendingRemoval = new ArrayList<Fragment>();
		private Fragment currentPrimaryItem;
		IndicatorViewPager indicatorViewPager;

		public IndicatorAdapter(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		/** The IndicatorViewPager this adapter was given to, or null before setAdapter. */
		public IndicatorViewPager getIndicatorViewPager() {
			return indicatorViewPager;
		}

		@Override
		public abstract int getCount();

		/** The fragment of a page; by default getItem(position). */
		public Fragment getFragmentForPage(int position) {
			return getItem(position);
		}

		/** The fragment of a page; override this or getFragmentForPage. */
		public Fragment getItem(int position) {
			return null;
		}

		/** The tab view of a page; by default getTabView(...). */
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			return getTabView(position, convertView, container);
		}

		/** The tab view of a page; by default getView(...). */
		public View getTabView(int position, View convertView, ViewGroup container) {
			return getView(position, convertView, container);
		}

		/** The tab view of a page; by default a TextView with the page title or number. */
		public View getView(int position, View convertView, ViewGroup container) {
			TextView text = convertView instanceof TextView ? (TextView) convertView
					: new TextView(container.getContext());
			CharSequence title = getPageTitle(position);
			text.setText(title != null ? title : String.valueOf(position + 1));
			text.setGravity(android.view.Gravity.CENTER);
			return text;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			if (container.getId() == View.NO_ID) {
				throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (fragments.size() > position) {
				Fragment existing = fragments.get(position);
				if (existing != null) {
					return existing;
				}
			}
			Fragment fragment = getFragmentForPage(position);
			if (fragment == null) {
				// A page without fragment still needs one for the pager to hold.
				fragment = new Fragment();
			}
			while (fragments.size() <= position) {
				fragments.add(null);
			}
			fragments.set(position, fragment);
			if (pendingRemoval.remove(fragment) || fragment.isAdded()) {
				// The same instance came back before its removal ran: it simply stays.
				return fragment;
			}
			if (savedState.size() > position && savedState.get(position) != null) {
				try {
					fragment.setInitialSavedState(savedState.get(position));
				} catch (IllegalStateException e) {
					// Already active elsewhere: it keeps its own state.
				}
			}
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
			if (curTransaction == null) {
				curTransaction = fragmentManager.beginTransaction();
			}
			curTransaction.add(container.getId(), fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;
			while (savedState.size() <= position) {
				savedState.add(null);
			}
			if (fragment.isAdded()) {
				try {
					savedState.set(position, fragmentManager.saveFragmentInstanceState(fragment));
				} catch (IllegalStateException e) {
					savedState.set(position, null);
				}
			}
			if (position < fragments.size() && fragments.get(position) == fragment) {
				fragments.set(position, null);
			}
			if (!pendingRemoval.contains(fragment)) {
				pendingRemoval.add(fragment);
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;
			if (fragment != currentPrimaryItem) {
				if (currentPrimaryItem != null) {
					currentPrimaryItem.setMenuVisibility(false);
					currentPrimaryItem.setUserVisibleHint(false);
				}
				if (fragment != null) {
					fragment.setMenuVisibility(true);
					fragment.setUserVisibleHint(true);
				}
				currentPrimaryItem = fragment;
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (!pendingRemoval.isEmpty()) {
				if (curTransaction == null) {
					curTransaction = fragmentManager.beginTransaction();
				}
				for (Fragment fragment : pendingRemoval) {
					if (!fragments.contains(fragment)) {
						curTransaction.remove(fragment);
						if (fragment == currentPrimaryItem) {
							currentPrimaryItem = null;
						}
					}
				}
				pendingRemoval.clear();
			}
			if (curTransaction != null) {
				curTransaction.commitNowAllowingStateLoss();
				curTransaction = null;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}

		@Override
		public Parcelable saveState() {
			Bundle state = null;
			if (!savedState.isEmpty()) {
				state = new Bundle();
				state.putParcelableArray("states", savedState.toArray(new Fragment.SavedState[savedState.size()]));
			}
			for (int i = 0; i < fragments.size(); i++) {
				Fragment f = fragments.get(i);
				if (f != null && f.isAdded()) {
					if (state == null) {
						state = new Bundle();
					}
					fragmentManager.putFragment(state, "f" + i, f);
				}
			}
			return state;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			if (state == null) {
				return;
			}
			Bundle bundle = (Bundle) state;
			bundle.setClassLoader(loader);
			Parcelable[] states = bundle.getParcelableArray("states");
			savedState.clear();
			fragments.clear();
			if (states != null) {
				for (Parcelable p : states) {
					savedState.add((Fragment.SavedState) p);
				}
			}
			for (String key : bundle.keySet()) {
				if (key.startsWith("f")) {
					int index;
					try {
						index = Integer.parseInt(key.substring(1));
					} catch (NumberFormatException e) {
						continue;
					}
					Fragment f = fragmentManager.getFragment(bundle, key);
					if (f != null) {
						while (fragments.size() <= index) {
							fragments.add(null);
						}
						f.setMenuVisibility(false);
						fragments.set(index, f);
					}
				}
			}
		}
	}

	/** The same adapter under the name some screens extend (with getViewForTab and getFragmentForPage). */
	public static abstract class IndicatorFragmentPagerAdapter extends IndicatorAdapter {
		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
	}
}
