/*
 * Builds an auto-playing image banner: reinitView inflates the layout and creates one ImageView
 * page plus one indicator dot per item, loading each page from list_src. A Handler posts itself a
 * message every two seconds and moves the ViewPager one page at a time, bouncing between the first
 * and last page. The page-change listener and the Handler share currentItemPosition and
 * isCurrentItemForword, so a manual swipe also sets where auto-play continues and in which
 * direction. Playback stops on detach from the window and restarts on attach once reinitView has
 * run.
 */
package com.dorvevik.mind.widget.Banner;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvevik.mind.R;
import com.dorvevik.mind.network.PicassoCache;

import java.util.ArrayList;
import java.util.List;

public class AutoViewPagerBanner extends LinearLayout {

	private ViewPager viewPager;

	private LinearLayout dotLayoutDot = null;

	private int currentItemPosition;

	/**
	 * One ImageView per page, created up front in reinitView; the adapter hands out these same
	 * instances instead of making new ones.
	 */
	private List<ImageView> viewiewList;

	/**
	 * Direction of auto-play: true steps toward the last page, false toward the first.
	 */
	private boolean isCurrentItemForword = true;

	/**
	 * Click targets indexed by page position; entries must line up with list_src.
	 */
	public List<String> list_href = new ArrayList<String>();

	/**
	 * Image sources indexed by page position; must hold at least VIEW_PAGER_ITEM_COUNT entries
	 * before reinitView, because instantiateItem reads list_src.get(position).
	 */
	public List<String> list_src = new ArrayList<String>();

	private final int START_PLAY_BANNER = 1;

	/**
	 * Number of pages and dots; callers set it before reinitView, which builds exactly this many.
	 */
	public int VIEW_PAGER_ITEM_COUNT = 1;

	private Context context;

	// 广告点击监听
	private com.dorvevik.mind.Ui.UserCenter.OnClickListener onADListener;

	/**
	 * A null argument is ignored, so once set, the listener cannot be cleared through this method.
	 */
	public void setOnADListener(
			com.dorvevik.mind.Ui.UserCenter.OnClickListener onADListener) {
		if (onADListener != null) {
			this.onADListener = onADListener;
		}
	}

	public AutoViewPagerBanner(Context context) {
		this(context, null);
	}

	public AutoViewPagerBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {
	}

	/**
	 * Call only after VIEW_PAGER_ITEM_COUNT and list_src are filled in; with a count of 0 there is
	 * no dot 0 to highlight.
	 */
	public void reinitView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.widget_banner, null);

		viewPager = (ViewPager) view.findViewById(R.id.viewBanner);
		dotLayoutDot = (LinearLayout) view.findViewById(R.id.layoutDot);
		// The dots are shown only when there is more than one page to tell apart; INVISIBLE keeps
		// their space in the layout.
		if (VIEW_PAGER_ITEM_COUNT > 1) {
			dotLayoutDot.setVisibility(View.VISIBLE);
		} else {
			dotLayoutDot.setVisibility(View.INVISIBLE);
		}

		viewiewList = new ArrayList<ImageView>();

		for (int i = 0; i < VIEW_PAGER_ITEM_COUNT; i++) {

			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			viewiewList.add(imageView);

			View devView = new View(context);

			if (devView != null) {
				dotLayoutDot.addView(devView);
				devView.setTag(i);

				devView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.dot_normal));

				// The dot was added to a LinearLayout first, so its generated params are
				// LinearLayout.LayoutParams and the cast holds.
				LayoutParams params = (LayoutParams) devView.getLayoutParams();

				params.height = context.getResources().getDimensionPixelSize(
						R.dimen.banner_dot_radius);
				params.width = context.getResources().getDimensionPixelSize(
						R.dimen.banner_dot_radius);

				// Only the right margin is changed, which spaces each dot from the next.
				params.setMargins(params.leftMargin, params.topMargin,
						context.getResources().getDimensionPixelSize(
								R.dimen.banner_dot_to_each_margin),
						params.bottomMargin);

				devView.setLayoutParams(params);
			}
		}

		viewPager.setAdapter(new ViewPagerAdapter(viewiewList));
		viewPager.setOnPageChangeListener(new ViewPagerChanger());
		// Highlights the first dot, matching the pager's initial page 0.
		dotLayoutDot
				.getChildAt(0)
				.setBackgroundDrawable(
						getResources().getDrawable(R.drawable.dot_focused));
		addView(view, 0);
		startPlay(2000);
	}

	private class ViewPagerAdapter extends PagerAdapter {

		private List<ImageView> viewList;

		public ViewPagerAdapter(List<ImageView> viewList) {
			this.viewList = viewList;
		}

		@Override
		public int getCount() {
			return viewList == null ? 0 : viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView view = viewList.get(position);
			PicassoCache.displayViewsizePic(context, view, list_src.get(position));
			container.addView(view);
			view.setOnClickListener(new OnClickListener() {
				private int index;

				@Override
				public void onClick(View view) {
					index = position;
					// The listener fires only when the href for this page is non-empty; the page
					// position and href are passed on.
					if (onADListener != null
							&& String.valueOf(list_href.get(index)) != null
							&& String.valueOf(list_href.get(index))
									.equals("") == false) {
						onADListener.onClick(view, index,
								list_href.get(index));
					}
				}
			});
			return view;
		}
	}

	private class ViewPagerChanger implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onPageSelected(int pos) {
			// A manual swipe sets the auto-play direction: moving right keeps it forward, moving
			// left turns it backward, and reselecting the same page leaves it unchanged.
			if (pos > currentItemPosition) {
				isCurrentItemForword = true;
			} else if (pos < currentItemPosition) {
				isCurrentItemForword = false;
			}

			// Every dot is reset to normal before only the selected one is marked focused.
			for (int i = 0; i < viewiewList.size(); i++) {
				if (dotLayoutDot == null
						|| dotLayoutDot.getChildAt(i) == null) {
					continue;
				}

				dotLayoutDot.getChildAt(i).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.dot_normal));
			}
			dotLayoutDot
					.getChildAt(pos)
					.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.dot_focused));
			currentItemPosition = pos;
		}

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case START_PLAY_BANNER:
				// Ping-pong stepping; with 3 pages the positions go 0→1→2, then 2 is clamped and
				// the direction flips, giving 1→0, then forward again.
				if (isCurrentItemForword) {
					currentItemPosition++;
					if (currentItemPosition >= VIEW_PAGER_ITEM_COUNT - 1) {
						currentItemPosition = VIEW_PAGER_ITEM_COUNT - 1;
						isCurrentItemForword = false;
					}
				} else if (!isCurrentItemForword) {
					currentItemPosition--;
					if (currentItemPosition <= 0) {
						currentItemPosition = 0;
						isCurrentItemForword = true;
					}
				}
				viewPager.setCurrentItem(currentItemPosition);
				// Reschedules itself, which keeps the loop going until onDetachedFromWindow
				// removes the message.
				startPlay(2 * 1000);
				break;
			}
		}
	};

	private void startPlay(long delayTimeInMills) {
		// Dropping any pending message first means only one tick is ever queued, so repeated calls
		// do not speed up the rotation.
		handler.removeMessages(START_PLAY_BANNER);
		handler.sendEmptyMessageDelayed(START_PLAY_BANNER, delayTimeInMills);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// viewPager is null until reinitView runs, so nothing is scheduled before the banner is
		// built.
		if (viewPager != null) {
			startPlay(2 * 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeMessages(START_PLAY_BANNER);
		super.onDetachedFromWindow();
	}
}
