/*
 * Shows an auto-scrolling image carousel with a page indicator. Its pages come from the children
 * of a JSON node, with an optional notice list added after them. setJsonAndListData stores the
 * notice list and login flag, then parses the JSON into bannerData and sizes the view from the
 * node's width and height attributes. setupData then merges banners and notices into the adapter
 * and starts or stops auto-scrolling. setNoticeData re-runs only the merge, and the view stays
 * GONE until a merge yields at least one page.
 */
package com.dorvevik.mind.widget.Combinations;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvevik.mind.R;
import com.dorvevik.mind.adapter.GiftNoticePagerAdapter;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.Banner.AutoScrollViewPager.AutoScrollViewPager;
import com.dorvevik.mind.widget.Banner.ViewPageIondicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarouselLayout extends FrameLayout {
	private AutoScrollViewPager viewPager;
	private GiftNoticePagerAdapter adapter;
	private CirclePageIndicator indicator;
	private List<GiftNoticeModel> bannerData;
	/**
	 * Set by the caller rather than parsed; it is appended only when the last parsed JSON
	 * contained a gift_remind child.
	 */
	private List<GiftNoticeModel> noticeData;
	boolean isLogin = false;
	private boolean isNoticeCarousel = false;// 用以标记轮播中是否是助力弹幕

	public CarouselLayout(Context context) {
		super(context);
		initView();
	}

	public CarouselLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CarouselLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CarouselLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	/**
	 * bannerData is still null when this runs, so the adapter starts empty and the view is hidden
	 * until data arrives.
	 */
	private void initView() {
		inflate(getContext(), R.layout.view_carousel, this);
		viewPager = find(R.id.view_carousel_pager);
		indicator = find(R.id.view_carousel_indicator);

		adapter = new GiftNoticePagerAdapter(getContext());
		adapter.setGifts(bannerData);
		viewPager.setAdapter(adapter);
		viewPager.setScrollFactgor(5.0);
		float density = getResources().getDisplayMetrics().density;
		indicator.setBackgroundColor(0x00000000);
		indicator.setRadius(3 * density);
		indicator.setPageColor(0xffffffff);
		indicator.setFillColor(0xffdddddd);
		indicator.setStrokeColor(0xffdddddd);
		indicator.setStrokeWidth(1.0f);
		indicator.setViewPager(viewPager);
		indicator.setSnap(true);

		setVisibility(View.GONE);
	}

	/**
	 * An early return on null input, missing or empty children, or missing attributes leaves the
	 * previous banners, flag and pages untouched.
	 */
	private void setData(JSONObject json) {
		if (json == null) {
			return;
		}
		JSONArray array = json.optJSONArray("children");
		if (array == null || array.length() == 0) {
			return;
		}

		JSONObject attrObj = json.optJSONObject("attributes");
		if (attrObj == null) {
			return;
		}
		int width = attrObj.optInt("width");
		int height = attrObj.optInt("height");
		if (width > 0 && height > 0) {
			setWH(width, height);
		}
		isNoticeCarousel = false;
		// 这里是存放banner数据的
		if (array != null && array.length() != 0) {
			JSONObject object;
			GiftNoticeModel giftNotice;
			List<GiftNoticeModel> temp = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				object = array.optJSONObject(i);
				if (object == null) {
					continue;
				}

				String name = object.optString("name");
				// A gift_remind child adds no page of its own; it only turns on appending the
				// separately supplied notice list.
				if ("gift_remind".equals(name)) {
					isNoticeCarousel = true;
				} else {
					JSONObject obj = object.optJSONObject("attributes");
					if (obj == null) {
						continue;
					}
					giftNotice = new GiftNoticeModel();
					// Banner entries are marked with uid -1, and each one carries only a link and
					// an image address.
					giftNotice.setUid(-1);
					giftNotice.setHref(obj.optString("href"));// 目标活动地址
					giftNotice.setUrl(obj.optString("src"));// 图片地址
					String switch_btn = obj.optString("switch_btn");
					// An entry is dropped only when the user is logged in and switch_btn is "1".
					// For example, isLogin=true with "1" drops it, while isLogin=false or any
					// other switch_btn keeps it.
					boolean isPassNotice = !(isLogin && "1".equals(switch_btn));

					if (isPassNotice) {
						temp.add(giftNotice);
					}
				}
			}

			// Replaces the previous banner list instead of adding to it, so each parse reflects
			// only the current JSON.
			bannerData = temp;// 记录本次获取的data数据（json即包含bannerdata,也包含noticedata）

		} else {
			bannerData = null;
		}
		setupData();
	}

	/**
	 * Builds a fresh list with banners first and notices after, so notice pages always follow the
	 * banner pages.
	 */
	private void setupData() {
		List<GiftNoticeModel> temp = new ArrayList<GiftNoticeModel>();
		if (bannerData != null && bannerData.size() > 0) {
			temp.addAll(bannerData);
		}
		// 如果有助力弹幕界面
		if (isNoticeCarousel && noticeData != null && noticeData.size() > 0) {
			temp.addAll(noticeData);
		}
		adapter.setGifts(temp);
		viewPager.refreshPages();
		// Auto-scrolling runs only when there is at least one page. An empty merge stops it and
		// hides the whole carousel.
		if (temp.size() > 0) {
			setVisibility(View.VISIBLE);
			viewPager.startAutoScroll(5000);
		} else {
			viewPager.stopAutoScroll();
			setVisibility(View.GONE);
		}
		// Every merge jumps back to the first page, even when the same data is set again.
		viewPager.setCurrentItem(0);
	}

	/**
	 * An unchecked cast: a mismatched view type fails with ClassCastException at the caller's
	 * assignment, not here.
	 */
	protected <T extends View> T find(int id) {
		return (T) findViewById(id);
	}

	/**
	 * Returns whatever the adapter reports, which after a merge is the combined banner and notice
	 * list.
	 */
	public List<GiftNoticeModel> getData() {
		return adapter.getGifts();
	}

	public boolean isNoticeCarousel() {
		return isNoticeCarousel;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops auto-scrolling when the view leaves the window so the pager does not keep paging
		// off screen.
		viewPager.stopAutoScroll();
		super.onDetachedFromWindow();
	}

	/**
	 * Both fields must be stored before parsing, because setData reads isLogin and setupData reads
	 * noticeData.
	 */
	public void setJsonAndListData(JSONObject json, List<GiftNoticeModel> noticeData, boolean isLogin) {
		this.noticeData = noticeData;
		this.isLogin = isLogin;
		setData(json);
	}

	/**
	 * Re-merges with the banners kept from the last parse, without touching the JSON or isLogin.
	 */
	public void setNoticeData(List<GiftNoticeModel> noticeData) {
		this.noticeData = noticeData;
		setupData();
	}

	public void setOnPageClickListener(AutoScrollViewPager.PageClickListener pageClickListener) {
		viewPager.setOnPageClickListener(pageClickListener);
	}

	public void setViewPagerOnTouchListener(OnTouchListener onTouchListener) {
		viewPager.setOnTouchListener(onTouchListener);
	}

	/**
	 * Keeps the width-to-height ratio at screen width. For example, a 1080 px screen with wi=640
	 * and he=320 gives 1080/640*320 = 540 px tall.
	 */
	public void setWH(int wi, int he) {
		int screenWidth = AppUtils.getScreenWidth(getContext());
		if (wi <= 0 || he <= 0) {// 错误保护
			// Invalid sizes fall back to a 750:360 ratio; 1080 px wide gives 518 px. In this
			// branch the height is applied only when layout params already exist.
			if (screenWidth > 0) {
				int height = (int) ((double) screenWidth * 1.0f / 750.0f * 360.0f);

				ViewGroup.LayoutParams layoutParams = getLayoutParams();
				if (layoutParams != null) {// 有父布局
					layoutParams.height = height;
					setLayoutParams(layoutParams);
				}
			}
			return;
		}

		if (screenWidth > 0) {
			int height = (int) ((double) screenWidth * 1.0f / wi * he);

			ViewGroup.LayoutParams layoutParams = getLayoutParams();

			if (layoutParams != null) {// 有父布局
				layoutParams.height = height;
				setLayoutParams(layoutParams);
			} else {
				layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.height = height;
				setLayoutParams(layoutParams);
			}
		}
	}
}
