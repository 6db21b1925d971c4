/*
 * Drives the app's home screen: it binds every section of a scrolling page to one server "layout"
 * response and renders each section from it. On activity creation it looks up all section views
 * and hides each section. It then renders any cached copy of the layout response at once and
 * requests a fresh copy over the network. dealLayoutDate routes each layout entry, by its "name",
 * to a section builder that fills that section or hides it. A separate notice request fills a
 * gift-notice banner, which RefreshNoticeReceiver can also update by broadcast while the fragment
 * is resumed. Pull-to-refresh repeats both requests, and a coupon request made at start-up can
 * show a full-screen popup.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Adapter.AutoScrollViewPagerAdapter;
import com.dorvevik.mind.Ui.Adapter.HomeArticleAdapter;
import com.dorvevik.mind.Ui.Adapter.HomeRankListAdapter;
import com.dorvevik.mind.Ui.Adapter.NoticeAutoScrollAdapter;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Coupon.ReceiveCouponActivity;
import com.dorvevik.mind.Ui.Gift.GiftHolidayInfoActivity;
import com.dorvevik.mind.Ui.Gift.GiftRemindInfoActivity;
import com.dorvevik.mind.Ui.PassPort.LoginActivity;
import com.dorvevik.mind.Ui.UserCenter.OnClickListener;
import com.dorvevik.mind.Ui.UserCenter.UserCenterActivity;
import com.dorvevik.mind.Ui.Article.ArticleDetailActivity;
import com.dorvevik.mind.Ui.Search.SearchActivity;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.model.home.HomeArticleModel;
import com.dorvevik.mind.model.home.HomeRankModel;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.Cache;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.Banner.AutoScrollViewPager.AutoScrollViewPager;
import com.dorvevik.mind.widget.Banner.AutoViewPagerBanner;
import com.dorvevik.mind.widget.Banner.ViewPageIondicator.CirclePageIndicator;
import com.dorvevik.mind.widget.HorizontalListView;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;
import com.dorvevik.mind.widget.RushBuyCountDownTimerView;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayout;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers inflating layouts with a null parent, which both onCreateView and
 * CreatePopup do; the class is also the pull-to-refresh listener for refreshLayout.
 */
@SuppressLint("InflateParams")
public class NewHomeFra extends BaseFragment implements View.OnClickListener,
		SwipyRefreshLayout.OnRefreshListener {
	/**
	 * Broadcast action that RefreshNoticeReceiver listens for; a sender must put a parcelable
	 * ArrayList of GiftNoticeModel under the "data" extra, or the broadcast is ignored.
	 */
	public static final String NOTICE_REFRESH_INTENT = "com.dorvevik.mind.intent.home.refresh_notice";

	/**
	 * Pull-to-refresh container; the success callback of the layout request and both callbacks of
	 * the notice request turn its spinner off.
	 */
	private SwipyRefreshLayout refreshLayout;
	private ScrollView scrollView;
	// top banner layout
	private RelativeLayout topBannerLayout;
	/**
	 * Top carousel whose pages come from the layout entry named "banner"; topBannerAdapter is
	 * rebuilt on every non-empty update.
	 */
	private AutoScrollViewPager topBanner;
	private AutoScrollViewPagerAdapter topBannerAdapter;
	/**
	 * Dot indicator bound to topBanner; styled again on each initTopBanner call with data.
	 */
	private CirclePageIndicator bannerIndicator;
	// four entrance layout
	private LinearLayout entranceLayout;
	/**
	 * The four entrance slots are filled by child index 0 to 3 of the "grid" entry; a slot is made
	 * visible only when its child has a non-empty href, src and title.
	 */
	private LinearLayout entranceLayout1;
	private LinearLayout entranceLayout2;
	private LinearLayout entranceLayout3;
	private LinearLayout entranceLayout4;
	private ImageView entranceImage1;
	private ImageView entranceImage2;
	private ImageView entranceImage3;
	private ImageView entranceImage4;
	private TextView entranceText1;
	private TextView entranceText2;
	private TextView entranceText3;
	private TextView entranceText4;
	// notice layout
	private FrameLayout noticeLayout;
	/**
	 * Pager for the gift notices; a fresh NoticeAutoScrollAdapter is attached on every non-empty
	 * update.
	 */
	private AutoScrollViewPager noticeBanner;
	private NoticeAutoScrollAdapter noticeAdapter;
	// rank layout
	private LinearLayout rankLayout;
	private TextView rankTitle;
	/**
	 * Horizontal list for the "top_goods" entry; its adapter is attached only once, and later
	 * updates only swap the data.
	 */
	private HorizontalListView rankList;
	private HomeRankListAdapter rankAdapter;
	/**
	 * Replaced on each initRankList call; the item click handler reads this field when the click
	 * happens, so positions always index the most recent data.
	 */
	private List<HomeRankModel> rankListData;
	private RelativeLayout rankTitleLayout;
	// articles
	private LinearLayout articleLayout;
	private TextView articleTitle;
	private ListView articleListView;
	private RelativeLayout articleMore;

	private HomeArticleAdapter articleAdapter;
	/**
	 * Rows in the article list; onActivityResult edits the element at articlePosition in place.
	 */
	private List<HomeArticleModel> articleData;
	// daily gift layout
	private LinearLayout dailyGiftLayout;
	private LinearLayout countdownLayout;
	/**
	 * Countdown for the "flash_sale" section; started from initDailyGift and stopped in
	 * onDestroyView.
	 */
	private RushBuyCountDownTimerView counter;
	private ImageView countdonwImage;
	private TextView countdownMarketPrice;
	private TextView countdownPrice;
	private TextView countdownTitle;
	private TextView countdownSubtitle;
	// event layout
	private LinearLayout eventLayout1;
	private LinearLayout eventLayout2;
	private TextView eventTitle1;
	private TextView eventTitle2;
	private TextView eventText1;
	private TextView eventText2;
	private ImageView eventImage1;
	private ImageView eventImage2;
	// area
	private LinearLayout areaLayout;
	private FrameLayout areaLayout1;
	private FrameLayout areaLayout2;
	private ImageView areaImage1;
	private ImageView areaImage2;
	// ad
	private FrameLayout adLayout;
	private FrameLayout adLayout1;
	private FrameLayout adLayout2;
	private FrameLayout adLayout3;
	private FrameLayout adLayout4;
	private FrameLayout adLayout5;
	/**
	 * Each ad banner keeps two parallel lists, list_src for images and list_href for targets,
	 * which are cleared and refilled on each update of its section.
	 */
	private AutoViewPagerBanner adBanner;
	private AutoViewPagerBanner adBanner1;
	private AutoViewPagerBanner adBanner2;
	private AutoViewPagerBanner adBanner3;
	private AutoViewPagerBanner adBanner4;
	private AutoViewPagerBanner adBanner5;

	private ImageView searchBtn;
	private ImageView boxBtn;
	private Button msgNumBtn;
	private String boxHref;

	/**
	 * The notices now on the banner: only the leading group that shares the first sorted item's
	 * gift time. It is created lazily, then cleared and refilled on each update.
	 */
	private List<GiftNoticeModel> giftNoticeList;
	/**
	 * Index of the article whose detail screen was opened with request code 200; -1 means none,
	 * and onActivityResult ignores any value outside the list.
	 */
	private int articlePosition = -1;

	private boolean hasRelayoutTopBanner = false;
	private boolean hasRelayoutAdBanner = false;
	/**
	 * Relative path of the layout endpoint, set once in initData; it is both the request path and,
	 * through getAbsoluteUrl, the key into the request cache, so onRefresh depends on initData
	 * having run.
	 */
	private String url;
	/**
	 * A single instance, so the object registered in onResume is the same one unregistered in
	 * onPause.
	 */
	private RefreshNoticeReceiver refreshNoticeReceiver = new RefreshNoticeReceiver();

	// 分割线
	private View entranceD;
	private View noticeD01;
	private View noticeD02;
	private View dailyD01;
	private View dailyD02;

	/**
	 * Inflates the home layout with no parent, then passes the whole view tree to
	 * Tools.changeFont.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fra_home2, null);
		Tools.changeFont(getActivity(), (ViewGroup) v);
		return v;
	}

	/**
	 * Order matters here: initTitle and initViews look up views that initData then writes to, so
	 * both must run first; initData also issues the first network requests, and the coupon request
	 * goes last.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initActionbar title
		initTitle();
		// init layout
		initViews();
		initData();
		initListener();
		requesstIndexCoupon();
	}

	/**
	 * Sets up the title bar: it hides the default left button and avatar, shows the second avatar
	 * slot, and keeps the search and box buttons hidden until the layout data says otherwise.
	 */
	private void initTitle() {

		getView().findViewById(R.id.titleImage).setVisibility(View.VISIBLE);

		// initTitle
		getView().findViewById(R.id.actionbar_leftBtn).setVisibility(
				View.INVISIBLE);
		getView().findViewById(R.id.leftNavImageView).setVisibility(
				View.INVISIBLE);
		msgNumBtn = (Button) getView().findViewById(R.id.iv_message_num);
		msgNumBtn.setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.rightActionBtn).setVisibility(View.VISIBLE);

		CircleImageView leftHeadImage = (CircleImageView) getView()
				.findViewById(R.id.leftNavImageView2);
		leftHeadImage.setBorderColor(Color.WHITE);
		leftHeadImage.setBorderWidth(2);

		ImageView leftImageView = (ImageView) getView().findViewById(
				R.id.leftNavImageView);
		leftImageView.setImageResource(R.mipmap.icon_home_user);

		ImageView leftNavImageView2 = (ImageView) getView().findViewById(
				R.id.leftNavImageView2);
		leftNavImageView2.setImageResource(R.mipmap.icon_home_user);
		leftNavImageView2.setVisibility(View.VISIBLE);
		View leftNavi2Layout = getView()
				.findViewById(R.id.leftNavImageView2_layout);
		leftNavi2Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no stored user, tapping the avatar opens login and finishes the host
				// activity; otherwise it opens the user center through the host's animated start.
				if (getDBUser() == null) {
					startAnimatedActivity(new Intent(getActivity(),
							LoginActivity.class));
					getActivity().finish();
				} else {
					Intent i = new Intent(getActivity(),
							UserCenterActivity.class);
					((BaseFragmentActivity) getActivity())
							.startAnimatedActivity(i);
				}
			}
		});

		searchBtn = (ImageView) getView().findViewById(R.id.rightNavImageView);
		// Starts hidden; initSearch shows it only when the layout data has "show_search" equal to
		// "1".
		searchBtn.setVisibility(View.GONE);
		searchBtn.setImageResource(R.mipmap.icon_search);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), SearchActivity.class);
				((BaseFragmentActivity) getActivity()).startAnimatedActivity(i);
			}
		});

		boxBtn = (ImageView) getView().findViewById(R.id.rightNavImageView2);
		boxBtn.setImageResource(R.mipmap.icon_box);
		boxBtn.setVisibility(View.GONE);
		boxBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception thrown while navigating to boxHref is caught and the tap does
				// nothing.
				try {
					nativeActivity(getActivity(), boxHref);
				} catch (Exception e) {

				}
			}
		});
	}

	private void initViews() {

		View v = getView();

		// Every lookup goes through getView(), so this method only works after onCreateView has
		// returned the inflated tree.
		refreshLayout = (SwipyRefreshLayout) v
				.findViewById(R.id.home_swipe_refresh);
		// The refresh spinner cycles through these four platform colours.
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);

		scrollView = (ScrollView) v.findViewById(R.id.home_scroll_view);

		// bannerLayout
		topBannerLayout = (RelativeLayout) v
				.findViewById(R.id.home_top_banner_layout);
		topBanner = (AutoScrollViewPager) v.findViewById(R.id.home_title_banner);
		bannerIndicator = (CirclePageIndicator) v
				.findViewById(R.id.home_banner_indicator);

		// entranceLayout
		entranceLayout = (LinearLayout) v.findViewById(R.id.home_entrance_layout);
		entranceLayout1 = (LinearLayout) v.findViewById(R.id.home_entrance_1_layout);
		entranceLayout2 = (LinearLayout) v.findViewById(R.id.home_entrance_2_layout);
		entranceLayout3 = (LinearLayout) v.findViewById(R.id.home_entrance_3_layout);
		entranceLayout4 = (LinearLayout) v.findViewById(R.id.home_entrance_4_layout);

		entranceImage1 = (ImageView) v.findViewById(R.id.home_entrance_1_image);
		entranceImage2 = (ImageView) v.findViewById(R.id.home_entrance_2_image);
		entranceImage3 = (ImageView) v.findViewById(R.id.home_entrance_3_image);
		entranceImage4 = (ImageView) v.findViewById(R.id.home_entrance_4_image);

		entranceText1 = (TextView) v.findViewById(R.id.home_entrance_1_text);
		entranceText2 = (TextView) v.findViewById(R.id.home_entrance_2_text);
		entranceText3 = (TextView) v.findViewById(R.id.home_entrance_3_text);
		entranceText4 = (TextView) v.findViewById(R.id.home_entrance_4_text);

		// noticeLayout
		noticeLayout = (FrameLayout) v.findViewById(R.id.home_notice_layout);
		noticeBanner = (AutoScrollViewPager) v
				.findViewById(R.id.home_notice_view_pager);

		// rankLayout
		rankLayout = (LinearLayout) v.findViewById(R.id.home_rank_layout);
		rankList = (HorizontalListView) v.findViewById(R.id.home_rank_list_view);
		rankTitle = (TextView) v.findViewById(R.id.home_rank_title);
		rankTitleLayout = (RelativeLayout) v
				.findViewById(R.id.home_rank_title_layout);

		// articleLayout
		articleLayout = (LinearLayout) v.findViewById(R.id.home_article_layout);
		articleTitle = (TextView) v.findViewById(R.id.home_article_title);
		articleListView = (ListView) v.findViewById(R.id.home_article_list_view);
		articleMore = (RelativeLayout) v.findViewById(R.id.home_article_more);

		// dailyGiftLayout
		dailyGiftLayout = (LinearLayout) v.findViewById(R.id.home_daily_layout);
		countdownLayout = (LinearLayout) v.findViewById(R.id.home_countdown_layout);
		counter = (RushBuyCountDownTimerView) v.findViewById(R.id.home_countdown_view);
		countdonwImage = (ImageView) v.findViewById(R.id.home_countdown_image);
		countdownMarketPrice = (TextView) v.findViewById(R.id.home_countdown_market_price);
		countdownPrice = (TextView) v.findViewById(R.id.home_countdown_price);
		countdownTitle = (TextView) v.findViewById(R.id.home_countdown_title);
		countdownSubtitle = (TextView) v.findViewById(R.id.home_countdown_subtitle);

		// eventLayout
		eventLayout1 = (LinearLayout) v.findViewById(R.id.home_event_layout_one);
		eventLayout2 = (LinearLayout) v.findViewById(R.id.home_event_layout_two);

		eventTitle1 = (TextView) v.findViewById(R.id.home_event_title_one);
		eventTitle2 = (TextView) v.findViewById(R.id.home_event_title_two);

		eventText1 = (TextView) v.findViewById(R.id.home_event_text_one);
		eventText2 = (TextView) v.findViewById(R.id.home_event_text_two);

		eventImage1 = (ImageView) v.findViewById(R.id.home_event_image_one);
		eventImage2 = (ImageView) v.findViewById(R.id.home_event_image_two);

		// area
		areaLayout = (LinearLayout) v.findViewById(R.id.home_area_layout);
		areaLayout1 = (FrameLayout) v.findViewById(R.id.home_area_layout_one);
		areaLayout2 = (FrameLayout) v.findViewById(R.id.home_area_layout_two);

		areaImage1 = (ImageView) v.findViewById(R.id.home_area_image_one);
		areaImage2 = (ImageView) v.findViewById(R.id.home_area_image_two);

		// ad
		adLayout = (FrameLayout) v.findViewById(R.id.home_ad_layout);
		adBanner = (AutoViewPagerBanner) v.findViewById(R.id.home_ad_banner);

		adLayout1 = (FrameLayout) v.findViewById(R.id.home_ad_layout1);
		adBanner1 = (AutoViewPagerBanner) v.findViewById(R.id.home_ad_banner1);

		adLayout2 = (FrameLayout) v.findViewById(R.id.home_ad_layout2);
		adBanner2 = (AutoViewPagerBanner) v.findViewById(R.id.home_ad_banner2);

		adLayout3 = (FrameLayout) v.findViewById(R.id.home_ad_layout3);
		adBanner3 = (AutoViewPagerBanner) v.findViewById(R.id.home_ad_banner3);

		adLayout4 = (FrameLayout) v.findViewById(R.id.home_ad_layout4);
		adBanner4 = (AutoViewPagerBanner) v.findViewById(R.id.home_ad_banner4);

		adLayout5 = (FrameLayout) v.findViewById(R.id.home_ad_layout5);
		adBanner5 = (AutoViewPagerBanner) v.findViewById(R.id.home_ad_banner5);

		entranceD = v.findViewById(R.id.home_entrance_divider);
		noticeD01 = v.findViewById(R.id.home_notice_divider01);
		noticeD02 = v.findViewById(R.id.home_notice_divider02);
		dailyD01 = v.findViewById(R.id.home_daily_divider01);
		dailyD02 = v.findViewById(R.id.home_daily_divider02);
	}

	/**
	 * Each section builder first runs with null, which hides that section, so a section appears
	 * only after data for it has been parsed. Cached data, then network data, fill the sections
	 * afterwards.
	 */
	private void initData() {
		initTopBanner(null);
		initFourEntrance(null);
		initNoticeBanner(null);
		initRankList(null);
		initArticles(null);
		initDailyGift(null);
		initAdBanner(null);
		initAdBanner1(null);
		initAdBanner2(null);
		initAdBanner3(null);
		initAdBanner4(null);
		initAdBanner5(null);
		initArea(null);
		// Formats to "v1/layout/index".
		url = String.format("%s%s", "v1/layout", "/index");
		// Reading the request queue's cache lets the page show the last stored layout response at
		// once, before the network answers.
		Cache cache = RequestManager.mRequestQueue.getCache();
		Cache.Entry entry = cache.get(RequestManager.getAbsoluteUrl(url));
		// With no cached entry for this URL, every section stays hidden until sendLayoutRequest
		// succeeds.
		if (entry != null) {
			try {
				String data = new String(entry.data, "UTF-8");
				JSONObject obj = new JSONObject(data);
				// dealLayoutDate checks the "status" field itself, so a cached response without
				// status "200" renders nothing.
				dealLayoutDate(obj);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The fresh request is sent whether or not the cache was used; its result overwrites
		// whatever the cached copy showed.
		sendLayoutRequest();
		// A null date means no "last_time" parameter is sent.
		sendNoticeListRequest(null);
	}

	private void initListener() {
		refreshLayout.setOnRefreshListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initTopBanner(JSONArray jsonArray) {
		// A null or empty "banner" children array hides the whole carousel.
		if (jsonArray == null || jsonArray.length() == 0) {
			topBannerLayout.setVisibility(View.GONE);
		} else {
			topBannerLayout.setVisibility(View.VISIBLE);

			// The dot radius is 3 dp in pixels; for example, a density of 2.0 gives 6 px.
			float density = getResources().getDisplayMetrics().density;
			bannerIndicator.setBackgroundColor(Color.TRANSPARENT);
			bannerIndicator.setRadius(3 * density);
			// Unselected dots are black at alpha 0x4c, about 30% opaque; the current dot is opaque
			// white.
			bannerIndicator.setPageColor(0x4c000000);
			bannerIndicator.setFillColor(0xffffffff);
			bannerIndicator.setStrokeColor(Color.TRANSPARENT);
			bannerIndicator.setStrokeWidth(0);

			bannerIndicator
					.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
						public void onPageSelected(int position) {
						}
					});

			List<String> bannerData = new ArrayList<String>();
			final List<String> bannerJump = new ArrayList<String>();
			// Pages and targets are added as pairs, and only for items with a non-empty src, so
			// page index i matches bannerJump index i. For example, three items whose second src
			// is empty give two pages with targets [href0, href2].
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tem = jsonArray.optJSONObject(i).optJSONObject(
						"attributes");
				String src = tem.optString("src");
				String href = tem.optString("href");
				if (!TextUtils.isEmpty(src)) {
					bannerData.add(src);
					bannerJump.add(href);
				}
			}

			topBannerAdapter = new AutoScrollViewPagerAdapter(getActivity(),
					bannerData);
			topBanner.setAdapter(topBannerAdapter);
			bannerIndicator.setViewPager(topBanner);
			bannerIndicator.setSnap(true);

			topBanner.setScrollFactgor(5.0);
			topBanner.setOffscreenPageLimit(4);
			topBanner.startAutoScroll(4000);

			// The click handler captures this list, so each adapter keeps the targets that were
			// built with it.
			final List<String> jumpLists = bannerJump;
			topBanner
					.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {

						@Override
						public void onPageClick(
								AutoScrollViewPager autoScrollPager, int position) {
							// A page whose href is empty does nothing when tapped. Otherwise the
							// tap logs "banner_statistics" with the href under the key "banner"
							// and then navigates.
							if (jumpLists == null
									|| TextUtils
											.isEmpty(jumpLists.get(position))) {
								return;
							} else {
								Map<String, String> map = new HashMap<String, String>();
								map.put("banner", jumpLists.get(position));
								MobclickAgent.onEvent(getActivity(),
										"banner_statistics", map);
								nativeActivity(getActivity(),
										jumpLists.get(position));
							}
						}
					});
		}
	}

	private void initFourEntrance(JSONArray jsonArray) {
		// No grid data hides both the entrance row and its divider.
		if (jsonArray == null || jsonArray.length() == 0) {
			entranceLayout.setVisibility(View.GONE);
			entranceD.setVisibility(View.GONE);
		} else {
			entranceD.setVisibility(View.VISIBLE);
			entranceLayout.setVisibility(View.VISIBLE);
			// At most four children are used; six children still fill only slots 1 to 4.
			int count = jsonArray.length() >= 4 ? 4 : jsonArray.length();
			for (int j = 0; j < count; j++) {
				JSONObject tem = jsonArray.optJSONObject(j).optJSONObject(
						"attributes");
				// Declared final so each slot's anonymous click listener keeps its own target.
				final String href = tem.optString("href");
				String src = tem.optString("src");
				String title = tem.optString("title");
				// An incomplete child is only logged; its slot keeps whatever visibility it
				// already had and gets no new click target.
				if (TextUtils.isEmpty(href) || TextUtils.isEmpty(src)
						|| TextUtils.isEmpty(title)) {
					Log.e("mind", "four entrance has empty attributes");
				} else {
					// The four cases differ only in their target views and the analytics event
					// name.
					switch (j) {
					case 0:
						entranceLayout1.setVisibility(View.VISIBLE);
						PicassoCache.displayViewsizePic(getActivity(),
								entranceImage1, src);
						entranceText1.setText(title);
						entranceLayout1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(getActivity(),
										"dingzhi_statistics");
								nativeActivity(getActivity(), href);
							}
						});
						break;
					case 1:
						entranceLayout2.setVisibility(View.VISIBLE);
						PicassoCache.displayViewsizePic(getActivity(),
								entranceImage2, src);
						entranceText2.setText(title);
						entranceLayout2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(getActivity(),
										"haiwai_statistics");
								nativeActivity(getActivity(), href);
							}
						});
						break;
					case 2:
						entranceLayout3.setVisibility(View.VISIBLE);
						PicassoCache.displayViewsizePic(getActivity(),
								entranceImage3, src);
						entranceText3.setText(title);
						entranceLayout3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(getActivity(),
										"xingpin_statistics");
								nativeActivity(getActivity(), href);
							}
						});
						break;
					case 3:
						entranceLayout4.setVisibility(View.VISIBLE);
						PicassoCache.displayViewsizePic(getActivity(),
								entranceImage4, src);
						entranceText4.setText(title);
						entranceLayout4.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(getActivity(),
										"shejishi_statistics");
								nativeActivity(getActivity(), href);
							}
						});
						break;
					}
				}
			}
		}
	}

	private void initDailyGift(final JSONObject object) {
		// Without a "flash_sale" entry, the section and both of its dividers are hidden.
		if (object == null) {
			dailyGiftLayout.setVisibility(View.GONE);
			dailyD01.setVisibility(View.GONE);
			dailyD02.setVisibility(View.GONE);
		} else {
			dailyD01.setVisibility(View.VISIBLE);
			dailyD02.setVisibility(View.VISIBLE);
			dailyGiftLayout.setVisibility(View.VISIBLE);
			// Any exception while parsing hides the section but leaves both dividers visible.
			try {
				JSONObject attributes = object.optJSONObject("attributes");

				JSONArray titleArray = attributes.optJSONArray("title");
				StringBuffer sb = new StringBuffer();
				// Each title fragment with both a color and a name becomes a font tag; a fragment
				// with only a name is appended as plain text; any other fragment is skipped. For
				// example, [{color:"#f00",name:"Hot"},{name:" deal"}] becomes "<font
				// color=#f00>Hot</font> deal".
				for (int i = 0; i < titleArray.length(); i++) {
					JSONObject tem = titleArray.optJSONObject(i);
					String color = tem.optString("color");
					String text = tem.optString("name");
					if (TextUtils.isEmpty(color) || TextUtils.isEmpty(text)) {
						if (!TextUtils.isEmpty(text)) {
							sb.append(text);
						}
					} else {
						sb.append("<font color=").append(color).append(">")
								.append(text).append("</font>");
					}
					// This runs on every pass, so the view ends up showing the full string; an
					// empty title array leaves the old title in place.
					countdownTitle.setText(Html.fromHtml(sb.toString()));
				}

				JSONArray doingArray = object.optJSONArray("doing");
				// Set from the "img" entry's href; without an "img" entry it stays null, and the
				// click handler then sends a null target.
				String series = null;
				for (int i = 0; i < doingArray.length(); i++) {
					JSONObject tem = doingArray.optJSONObject(i);
					String name = tem.optString("name");
					switch (name) {
					case "img":
						String src = tem.optJSONObject("attributes").optString(
								"src");
						series = tem.optJSONObject("attributes").optString("href");
						if (!TextUtils.isEmpty(src)) {
							final String finalSrc = src;
							// post defers the image load to the view's message queue, so it runs
							// after the layout work that is already pending.
							countdonwImage.post(new Runnable() {
								@Override
								public void run() {
									PicassoCache.displayViewsizePic(getActivity(),
											countdonwImage, finalSrc);
								}
							});
						}
						break;
					case "countdown":
						String endTime = tem.optJSONObject("attributes")
								.optString("end");
						// An empty "end" attribute hides the countdown instead of starting it.
						if (!TextUtils.isEmpty(endTime)) {
							counter.setVisibility(View.VISIBLE);
							counter.setTargetTime(endTime);
							counter.start();
						} else {
							counter.setVisibility(View.GONE);
						}
						break;
					case "market_price":
						String marketPriceColor = tem.optJSONObject(
								"attributes").optString("color");
						// The price text is read from the entry itself, while its color comes from
						// "attributes".
						String marketPrice = tem.optString("text");
						if (!TextUtils.isEmpty(marketPriceColor)) {
							marketPrice = "<font color=" + marketPriceColor
									+ ">" + marketPrice + "</font>";
						}
						// The currency sign stays outside the font tag. For example, text "199"
						// with color "#999" becomes "￥<font color=#999>199</font>".
						marketPrice = "￥" + marketPrice;
						countdownMarketPrice.setText(Html.fromHtml(marketPrice));
						// setFlags replaces every paint flag, so anti-aliasing is set again next
						// to the strike-through.
						countdownMarketPrice.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						break;
					case "price":
						String priceColor = tem.optJSONObject("attributes")
								.optString("color");
						String price = tem.optString("text");
						if (!TextUtils.isEmpty(priceColor)) {
							price = "<font color=" + priceColor + ">" + price
									+ "</font>";
						}
						price = "￥" + price;
						countdownPrice.setText(Html.fromHtml(price));
						break;
					case "title":
						String tagColor = tem.optJSONObject("attributes")
								.optString("color");
						String tag = tem.optString("text");
						if (!TextUtils.isEmpty(tagColor)) {
							tag = "<font color=" + tagColor + ">" + tag
									+ "</font>";
						}
						// When a color is given but the text is empty, the font markup still makes
						// the string non-empty, so the subtitle is replaced by blank text.
						if (!TextUtils.isEmpty(tag)) {
							countdownSubtitle.setText(Html.fromHtml(tag));
						}
						break;
					default:
						break;
					}
				}

				final String finalHref = series;
				// A tap logs "xianshitejia_statistics" with the target as its value, then
				// navigates to the "img" entry's href.
				countdownLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("xianshitejia_statistics", finalHref);
						MobclickAgent.onEvent(getActivity(),
								"xianshitejia_statistics", map);
						nativeActivity(getActivity(), finalHref);
					}
				});

				// The side events are filled only after the main offer parsed without an
				// exception.
				JSONArray event = object.optJSONArray("event");
				initEvent(event);
			} catch (Exception e) {
				Log.e("mind", "dailyGift parse json data error[HomeFra]");
				dailyGiftLayout.setVisibility(View.GONE);
			}
		}
	}

	private void initEvent(JSONArray array) {
		// With no event data the method returns at once and both event slots keep their current
		// content.
		if (array == null || array.length() == 0) {
			return;
		}

		// At most two entries are read, one for each event slot.
		int count = array.length() >= 2 ? 2 : array.length();
		for (int j = 0; j < count; j++) {
			// The try is inside the loop, but the catch returns, so a bad first entry also leaves
			// the second slot unfilled.
			try {
				JSONObject temObj = array.optJSONObject(j);
				JSONObject temAttr = temObj.optJSONObject("attributes");
				final String href = temAttr.optString("href");
				String src = temAttr.optString("src");
				String text = temAttr.optString("text");
				String title = temAttr.optString("title");
				String titleColor = temAttr.optString("title_color");
				String textColor = temAttr.optString("text_color");

				if (j == 0) {
					if (!TextUtils.isEmpty(src)) {
						// Picasso shows the default background while the image loads and again if
						// the load fails; with an empty src the slot keeps its old image.
						PicassoCache.getPicasso().load(src)
								.placeholder(R.drawable.ic_default_bg)
								.error(R.drawable.ic_default_bg)
								.into(eventImage1);
					}

					// Title and text are wrapped in font tags only when their own colors are
					// present; either way they go through Html.fromHtml.
					if (!TextUtils.isEmpty(titleColor)) {
						title = "<font color=" + titleColor + ">" + title
								+ "</font>";
					}
					if (!TextUtils.isEmpty(textColor)) {
						text = "<font color=" + textColor + ">" + text
								+ "</font>";
					}

					eventTitle1.setText(Html.fromHtml(title));
					eventText1.setText(Html.fromHtml(text));

					// Each slot logs its own event with the href and then navigates to it.
					eventLayout1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("meiriyili_youbian1", href);
							MobclickAgent.onEvent(getActivity(),
									"meiriyili_youbian1", map);
							nativeActivity(getActivity(), href);
						}
					});
				} else if (j == 1) {
					if (!TextUtils.isEmpty(src)) {
						PicassoCache.getPicasso().load(src)
								.placeholder(R.drawable.ic_default_bg)
								.error(R.drawable.ic_default_bg)
								.into(eventImage2);
					}

					if (!TextUtils.isEmpty(titleColor)) {
						title = "<font color=" + titleColor + ">" + title
								+ "</font>";
					}
					if (!TextUtils.isEmpty(textColor)) {
						text = "<font color=" + textColor + ">" + text
								+ "</font>";
					}

					eventTitle2.setText(Html.fromHtml(title));
					eventText2.setText(Html.fromHtml(text));
					eventLayout2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("meiriyili_youbian2", href);
							MobclickAgent.onEvent(getActivity(),
									"meiriyili_youbian2", map);
							nativeActivity(getActivity(), href);
						}
					});
				}
			} catch (Exception e) {
				Log.e("mind", "event json data parse error[HomeFra]");
				return;
			}
		}
	}

	private void initArea(JSONArray array) {
		// No area data hides the whole area row.
		if (array == null || array.length() == 0) {
			areaLayout.setVisibility(View.GONE);
		} else {
			areaLayout.setVisibility(View.VISIBLE);

			try {
				// Only indices 0 and 1 are bound; further entries are read but change nothing.
				for (int i = 0; i < array.length(); i++) {
					JSONObject temObj = array.optJSONObject(i);
					JSONObject temAttr = temObj.optJSONObject("attributes");
					final String href = temAttr.optString("href");
					String src = temAttr.optString("src");

					if (i == 0) {
						// An empty src leaves the slot's current image, but the slot still gets a
						// click listener for its href.
						if (!TextUtils.isEmpty(src)) {
							PicassoCache.displayViewsizePic(getActivity(),
									areaImage1, src);
						}

						areaLayout1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("zhuanqu1", href);
								MobclickAgent
										.onEvent(getActivity(), "zhuanqu1", map);
								nativeActivity(getActivity(), href);
							}
						});
					} else if (i == 1) {
						if (!TextUtils.isEmpty(src)) {
							PicassoCache.displayViewsizePic(getActivity(),
									areaImage2, src);
						}

						areaLayout2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("zhuanqu2", href);
								MobclickAgent
										.onEvent(getActivity(), "zhuanqu2", map);
								nativeActivity(getActivity(), href);
							}
						});
					}
				}

			} catch (Exception e) {
				Log.e("mind", "initArea parse json data error[HomeFra]");
			}
		}
	}

	private void initNoticeBanner(final List<GiftNoticeModel> temList) {
		// A null or empty list hides the notice banner.
		if (temList == null || temList.size() == 0) {
			noticeLayout.setVisibility(View.GONE);
		} else {
			noticeLayout.setVisibility(View.VISIBLE);

			// The list is sorted in place, using a GiftNoticeModel instance as the comparator.
			Collections.sort(temList, new GiftNoticeModel());

			// The old notices are cleared so that entries from an earlier update do not pile up.
			if (giftNoticeList != null) {
				giftNoticeList.clear();
			}

			// Only the leading run of items whose gift time equals the first item's is kept. For
			// example, sorted times [T1, T1, T2] keep the first two. At the first different time
			// the passed list is cleared and the loop stops, so the caller's list is empty
			// afterwards.
			for (int i = 0; i < temList.size(); i++) {
				if (temList
						.get(i)
						.getGift_time()
						.equals(temList.get(0).getGift_time())) {
					if (giftNoticeList == null) {
						giftNoticeList = new ArrayList<GiftNoticeModel>();
					}
					giftNoticeList.add(temList.get(i));
				} else {
					temList.clear();
					break;
				}
			}

			// Each call builds a new adapter over giftNoticeList.
			noticeAdapter = new NoticeAutoScrollAdapter(getActivity());
			noticeAdapter.setData(giftNoticeList);
			noticeBanner.setAdapter(noticeAdapter);

			noticeBanner.setScrollFactgor(5.0);
			noticeBanner.setOffscreenPageLimit(4);
			noticeBanner.startAutoScroll(5000);

			noticeBanner
					.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {

						@Override
						public void onPageClick(
								AutoScrollViewPager autoScrollPager, int position) {
							// A position past the end of the list is ignored. A notice with uid 0
							// opens the holiday detail, and any other uid opens the reminder
							// detail; both get the id as a string plus the model itself.
							if (giftNoticeList != null
									&& giftNoticeList.size() > position) {
								GiftNoticeModel model = giftNoticeList
										.get(position);
								if (model.getUid() == 0) {
									Intent i = new Intent(getActivity(),
											GiftHolidayInfoActivity.class);
									i.putExtra("id", "" + model.getId());
									i.putExtra("model", model);
									startAnimatedActivity(i);
								} else {
									Intent i = new Intent(getActivity(),
											GiftRemindInfoActivity.class);
									i.putExtra("id", "" + model.getId());
									i.putExtra("model", model);
									startAnimatedActivity(i);
								}
							}
						}
					});
		}
	}

	private void initRankList(JSONObject object) {
		// Without a "top_goods" entry the rank section is hidden.
		if (object == null) {
			rankLayout.setVisibility(View.GONE);
		} else {
			rankLayout.setVisibility(View.VISIBLE);

			// The title is replaced only when "attributes.text" is non-empty, so an empty value
			// keeps the previous title.
			JSONObject titleObj = object.optJSONObject("attributes");
			if (titleObj != null) {
				String title = titleObj.optString("text");
				if (!TextUtils.isEmpty(title)) {
					rankTitle.setText(title);
				}
			}

			JSONArray array = object.optJSONArray("children");
			rankListData = HomeRankModel.parseJsonArrayWrappedWithAttributes(array);
			// The adapter is created once and attached only if the list has none yet, so a refresh
			// only swaps the data.
			if (rankAdapter == null) {
				rankAdapter = new HomeRankListAdapter(getActivity());
			}
			if (rankList.getAdapter() == null) {
				rankList.setAdapter(rankAdapter);
			}
			rankAdapter.setData(rankListData);

			// A tap logs "bangdan" with the item's href and then navigates to that href.
			rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("bangdan", rankListData.get(position).getHref());
					MobclickAgent.onEvent(getActivity(), "bangdan", map);
					nativeActivity(getActivity(), rankListData.get(position)
							.getHref());
				}
			});
		}
	}

	private void initArticles(JSONObject jsonObject) {
		// Without a "subject" entry the article section is hidden.
		if (jsonObject == null) {
			articleLayout.setVisibility(View.GONE);
		} else {
			articleLayout.setVisibility(View.VISIBLE);

			JSONObject attr = jsonObject.optJSONObject("attributes");
			// Stays null when the entry has no attributes, so the "more" button would then
			// navigate to a null target.
			String moreHref = null;
			if (attr != null) {
				moreHref = attr.optString("href");
				attr.optString("text");
				JSONArray titleArray = attr.optJSONArray("title");
				StringBuffer sb = new StringBuffer();
				// Only fragments with both a color and a name are used, each followed by a space.
				// For example, [{color:"#333",name:"Top"},{name:"picks"}] gives "<font
				// color=#333>Top</font> ", and the second fragment is dropped.
				for (int i = 0; i < titleArray.length(); i++) {
					JSONObject temObj = titleArray.optJSONObject(i);
					if (temObj != null) {
						String color = temObj.optString("color");
						String name = temObj.optString("name");
						if (!TextUtils.isEmpty(color)
								&& !TextUtils.isEmpty(name)) {
							sb.append("<font color=").append(color).append(">")
									.append(name).append("</font> ");
						}
					}
				}

				String htmlStr = sb.toString();
				if (!TextUtils.isEmpty(htmlStr)) {
					articleTitle.setText(Html.fromHtml(htmlStr));
				} else {
					articleTitle.setText("");
				}
			}

			JSONArray children = jsonObject.optJSONArray("children");
			articleData = HomeArticleModel.parseJsonArray(children);

			if (articleAdapter == null) {
				articleAdapter = new HomeArticleAdapter(getActivity());
			}
			// Unlike the rank list, the adapter is attached again on every update.
			articleListView.setAdapter(articleAdapter);
			articleAdapter.setData(articleData);

			final String finalMoreHref = moreHref;
			articleMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(), "jingxuanzhuanti_gengduo");
					nativeActivity(getActivity(), finalMoreHref);
				}
			});

			articleListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							try{
								// Only an href whose host matches the host in the code, whose
								// "app" query parameter is "1" and whose last path segment is
								// "article_item" opens the detail screen; other hrefs do nothing
								// on tap.
								Uri myUri = Uri.parse(articleData.get(position)
										.getHref());
								String host = myUri.getHost();
								String lastPathSegment = myUri.getLastPathSegment();
								String string_app = myUri.getQueryParameter("app");

								if (host.equals("articles.shop.example") && string_app != null && string_app.equals("1") && "article_item".equals(lastPathSegment)) {
									String articleId = myUri.getQueryParameter("id");
									Intent intent0 = new Intent();
									Bundle bundle0 = new Bundle();
									// The "id" query parameter must parse as an int. A missing
									// host or a non-numeric id throws, and the empty catch turns
									// the tap into a no-op.
									bundle0.putInt("article_id", Integer.valueOf(articleId));
									intent0.putExtras(bundle0);
									intent0.setClass(getActivity(), ArticleDetailActivity.class);
									// Request code 200 is what onActivityResult matches, and
									// articlePosition records which row to update when the result
									// comes back.
									startAnimatedActivityForResult(intent0, 200);
									articlePosition = position;
									Map<String, String> map = new HashMap<String, String>();
									map.put("jingxuanzhuanti_statistics",articleData.get(position).getHref());
									MobclickAgent.onEvent(getActivity(), "jingxuanzhuanti_statistics", map);
								}
							}catch(Exception e){

							}
						}
					});
		}
	}

	/**
	 * Fed by the layout entry "ad4". The six ad methods share one pattern: refill the parallel
	 * src/href lists with items that have a non-empty src, hide the section if none remain,
	 * otherwise size and rebuild the banner and install a listener that logs the method's own
	 * event and navigates.
	 */
	private void initAdBanner(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() == 0) {
			adLayout.setVisibility(View.GONE);
		} else {
			adLayout.setVisibility(View.VISIBLE);
			adBanner.list_href.clear();
			adBanner.list_src.clear();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temObj = jsonArray.optJSONObject(i);
					JSONObject attributes = temObj.optJSONObject("attributes");
					String href = attributes.optString("href");
					String src = attributes.optString("src");
					if (!TextUtils.isEmpty(src)) {
						adBanner.list_href.add(href);
						adBanner.list_src.add(src);
					}
				}
				// If every item lacked a src, the banner is still rebuilt, from the emptied lists,
				// before it is hidden.
				if (adBanner.list_src.size() <= 0) {
					adBanner.reinitView();
					adLayout.setVisibility(View.GONE);
				} else {
					adLayout.setVisibility(View.VISIBLE);
					// The page count follows list_src; for example, three items with one empty src
					// give a count of 2.
					adBanner.VIEW_PAGER_ITEM_COUNT = adBanner.list_src.size();
					adBanner.reinitView();
					adBanner.setOnADListener(new OnClickListener() {

						@Override
						public void onClick(View view, int position, Object item) {
							try {
								// The listener receives the page's item and casts it to the href
								// string; any exception during navigation is swallowed.
								String href = (String) item;
								Map<String, String> map = new HashMap<String, String>();
								map.put("ad_bangdan", href);
								MobclickAgent
										.onEvent(getActivity(), "ad_bangdan", map);
								((BaseFragmentActivity) getActivity())
										.nativeActivity(getActivity(), href);
							} catch (Exception e) {

							}
						}
					});
				}
			} catch (Exception e) {
				adBanner.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fed by the layout entry "ad1"; it works like initAdBanner, but logs the event
	 * "ad_meiriyili".
	 */
	private void initAdBanner1(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() == 0) {
			adLayout1.setVisibility(View.GONE);
		} else {
			adLayout1.setVisibility(View.VISIBLE);
			adBanner1.list_href.clear();
			adBanner1.list_src.clear();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temObj = jsonArray.optJSONObject(i);
					JSONObject attributes = temObj.optJSONObject("attributes");
					String href = attributes.optString("href");
					String src = attributes.optString("src");
					if (!TextUtils.isEmpty(src)) {
						adBanner1.list_href.add(href);
						adBanner1.list_src.add(src);
					}
				}
				if (adBanner1.list_src.size() <= 0) {
					adLayout1.setVisibility(View.GONE);
					adBanner1.reinitView();
				} else {
					adLayout1.setVisibility(View.VISIBLE);
					adBanner1.VIEW_PAGER_ITEM_COUNT = adBanner1.list_src.size();
					adBanner1.reinitView();
					adBanner1.setOnADListener(new OnClickListener() {

						@Override
						public void onClick(View view, int position, Object item) {
							try {
								String href = (String) item;
								Map<String, String> map = new HashMap<String, String>();
								map.put("ad_meiriyili", href);
								MobclickAgent
										.onEvent(getActivity(), "ad_meiriyili", map);
								((BaseFragmentActivity) getActivity())
										.nativeActivity(getActivity(), href);
							} catch (Exception e) {

							}
						}
					});
				}
			} catch (Exception e) {
				adBanner1.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fed by the layout entry "ad2"; it works like initAdBanner, but logs the event "ad_notice".
	 */
	private void initAdBanner2(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() == 0) {
			adLayout2.setVisibility(View.GONE);
		} else {
			adLayout2.setVisibility(View.VISIBLE);
			adBanner2.list_href.clear();
			adBanner2.list_src.clear();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temObj = jsonArray.optJSONObject(i);
					JSONObject attributes = temObj.optJSONObject("attributes");
					String href = attributes.optString("href");
					String src = attributes.optString("src");
					if (!TextUtils.isEmpty(src)) {
						adBanner2.list_href.add(href);
						adBanner2.list_src.add(src);
					}
				}
				if (adBanner2.list_src.size() <= 0) {
					adLayout2.setVisibility(View.GONE);
					adBanner2.reinitView();
				} else {
					adLayout2.setVisibility(View.VISIBLE);
					adBanner2.VIEW_PAGER_ITEM_COUNT = adBanner2.list_src.size();
					adBanner2.reinitView();
					adBanner2.setOnADListener(new OnClickListener() {

						@Override
						public void onClick(View view, int position, Object item) {
							try {
								String href = (String) item;
								Map<String, String> map = new HashMap<String, String>();
								map.put("ad_notice", href);
								MobclickAgent
										.onEvent(getActivity(), "ad_notice", map);
								((BaseFragmentActivity) getActivity())
										.nativeActivity(getActivity(), href);
							} catch (Exception e) {

							}
						}
					});
				}
			} catch (Exception e) {
				adBanner2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fed by the plain layout entry "ad"; it works like initAdBanner, but logs the event
	 * "ad_sigerukou".
	 */
	private void initAdBanner3(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() == 0) {
			adLayout3.setVisibility(View.GONE);
		} else {
			adLayout3.setVisibility(View.VISIBLE);
			adBanner3.list_href.clear();
			adBanner3.list_src.clear();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temObj = jsonArray.optJSONObject(i);
					JSONObject attributes = temObj.optJSONObject("attributes");
					String href = attributes.optString("href");
					String src = attributes.optString("src");
					if (!TextUtils.isEmpty(src)) {
						adBanner3.list_href.add(href);
						adBanner3.list_src.add(src);
					}
				}
				if (adBanner3.list_src.size() <= 0) {
					adLayout3.setVisibility(View.GONE);
					adBanner3.reinitView();
				} else {
					adLayout3.setVisibility(View.VISIBLE);
					adBanner3.VIEW_PAGER_ITEM_COUNT = adBanner3.list_src.size();
					adBanner3.reinitView();
					adBanner3.setOnADListener(new OnClickListener() {

						@Override
						public void onClick(View view, int position, Object item) {
							try {
								String href = (String) item;
								Map<String, String> map = new HashMap<String, String>();
								map.put("ad_sigerukou", href);
								MobclickAgent
										.onEvent(getActivity(), "ad_sigerukou", map);
								((BaseFragmentActivity) getActivity())
										.nativeActivity(getActivity(), href);
							} catch (Exception e) {

							}
						}
					});
				}
			} catch (Exception e) {
				adBanner3.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fed by the layout entry "ad3"; it works like initAdBanner, but logs "ad_zhuanqu", and on a
	 * parse exception it hides the whole layout rather than just the banner.
	 */
	private void initAdBanner4(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() == 0) {
			adLayout4.setVisibility(View.GONE);
		} else {
			adLayout4.setVisibility(View.VISIBLE);
			adBanner4.list_href.clear();
			adBanner4.list_src.clear();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temObj = jsonArray.optJSONObject(i);
					JSONObject attributes = temObj.optJSONObject("attributes");
					String href = attributes.optString("href");
					String src = attributes.optString("src");
					if (!TextUtils.isEmpty(src)) {
						adBanner4.list_href.add(href);
						adBanner4.list_src.add(src);
					}
				}
				if (adBanner4.list_src.size() <= 0) {
					adLayout4.setVisibility(View.GONE);
					adBanner4.reinitView();
				} else {
					adLayout4.setVisibility(View.VISIBLE);
					adBanner4.VIEW_PAGER_ITEM_COUNT = adBanner4.list_src.size();
					adBanner4.reinitView();
					adBanner4.setOnADListener(new OnClickListener() {

						@Override
						public void onClick(View view, int position, Object item) {
							try {
								String href = (String) item;
								Map<String, String> map = new HashMap<String, String>();
								map.put("ad_zhuanqu", href);
								MobclickAgent
										.onEvent(getActivity(), "ad_zhuanqu", map);
								((BaseFragmentActivity) getActivity())
										.nativeActivity(getActivity(), href);
							} catch (Exception e) {

							}
						}
					});
				}
			} catch (Exception e) {
				adLayout4.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fed by the layout entry "ad5"; it works like initAdBanner4, but logs the event
	 * "ad_wenzhang".
	 */
	private void initAdBanner5(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() == 0) {
			adLayout5.setVisibility(View.GONE);
		} else {
			adLayout5.setVisibility(View.VISIBLE);
			adBanner5.list_href.clear();
			adBanner5.list_src.clear();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temObj = jsonArray.optJSONObject(i);
					JSONObject attributes = temObj.optJSONObject("attributes");
					String href = attributes.optString("href");
					String src = attributes.optString("src");
					if (!TextUtils.isEmpty(src)) {
						adBanner5.list_href.add(href);
						adBanner5.list_src.add(src);
					}
				}
				if (adBanner5.list_src.size() <= 0) {
					adLayout5.setVisibility(View.GONE);
					adBanner5.reinitView();
				} else {
					adLayout5.setVisibility(View.VISIBLE);
					adBanner5.VIEW_PAGER_ITEM_COUNT = adBanner5.list_src.size();
					adBanner5.reinitView();
					adBanner5.setOnADListener(new OnClickListener() {

						@Override
						public void onClick(View view, int position, Object item) {
							try {
								String href = (String) item;
								Map<String, String> map = new HashMap<String, String>();
								map.put("ad_wenzhang", href);
								MobclickAgent
										.onEvent(getActivity(), "ad_wenzhang", map);
								((BaseFragmentActivity) getActivity())
										.nativeActivity(getActivity(), href);
							} catch (Exception e) {

							}
						}
					});
				}
			} catch (Exception e) {
				adLayout5.setVisibility(View.GONE);
			}
		}
	}

	private void initSearch(JSONObject object) {
		if (object == null) {

			searchBtn.setVisibility(View.GONE);
		}
		try {

			// Only the exact string "1" shows the search button. A missing or different value
			// hides it, and a null object also ends hidden, through the first branch and then the
			// catch.
			String show = object.optString("show_search");
			if ("1".equals(show)) {
				searchBtn.setVisibility(View.VISIBLE);
			} else {
				searchBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			searchBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求首页布局接口
	 */
	private void sendLayoutRequest() {
		// Fetches the layout from url under the tag "v1/layout". This is used at start-up and by
		// pull-to-refresh, and it turns off the refresh spinner and the progress bar on both
		// success and error.
		RequestManager.get(getActivity(), url, true, "v1/layout",
				new RequestListener() {

					@Override
					public void requestSuccess(JSONObject json) {
						refreshLayout.setRefreshing(false);
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						DBUtils.checkLoginStatus(getActivity(), json);
						// Makes sure the refresh container is visible once a response has arrived.
						if (refreshLayout.getVisibility() != View.VISIBLE) {
							refreshLayout.setVisibility(View.VISIBLE);
						}

						// Every successful layout response, including each refresh, posts the push
						// registration id again when one exists.
						if (UmengRegistrar.getRegistrationId(getActivity()) != null) {
							sendApkTokenRequest();
						}

						try {

							// A non-200 status shows the server's "msg"; a missing "msg" throws
							// and ends in the generic network error toast.
							if (json.optString("status").equals("200")) {

								dealLayoutDate(json);

							} else {
								showToast(json.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(R.string.network_error);
						}
					}

					@Override
					public void requestError(VolleyError e) {
						refreshLayout.setRefreshing(false);
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						showToast(VolleyErrorHelper.getMessage(e,
								getActivity()));
					}
				});
	}

	/**
	 * Renders only responses whose "status" is "200" and that contain data.layout. A section left
	 * out of the response keeps its current state, so a refresh updates only the sections it
	 * names.
	 */
	private void dealLayoutDate(JSONObject json) {
		try {
			if (json != null && "200".equals(json.optString("status"))) {
				JSONObject jsonObject = json.getJSONObject("data");
				JSONArray jsonArray = jsonObject.getJSONArray("layout");
				// The search button is set from the "data" object before the sections are built.
				initSearch(jsonObject);

				// The loop runs inside the method's single try, so an exception on one entry, such
				// as a null element, skips every later entry.
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject obj = jsonArray.optJSONObject(i);
					String name = obj.optString("name");
					JSONArray data = obj.optJSONArray("children");

					switch (name){
						case "banner":
							initTopBanner(data);
							break;
						case "grid":
							initFourEntrance(data);
							break;
						case "top_goods":
							initRankList(obj);
							break;
						case "subject":
							initArticles(obj);
							break;
						case "area":
							initArea(data);
							break;
						case "flash_sale":
							initDailyGift(obj);
							break;
						// Entry names and ad methods do not match by number: "ad" goes to
						// initAdBanner3, "ad3" to initAdBanner4 and "ad4" to initAdBanner.
						case "ad":
							initAdBanner3(data);
							break;
						case "ad1":
							initAdBanner1(data);
							break;
						case "ad2":
							initAdBanner2(data);
							break;
						case "ad3":
							initAdBanner4(data);
							break;
						case "ad4":
							initAdBanner(data);
							break;
						case "ad5":
							initAdBanner5(data);
							break;
						default:
							break;
					}
				}
			}
		} catch (Exception e) {
			Log.e("mind", "error parse layout");
		}
	}

	/**
	 * Posts the push registration id with app_type "2". The reply is used only for the
	 * login-status check, and errors are ignored.
	 */
	private void sendApkTokenRequest() {
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("app_type", String.valueOf(2));
		obj.put("app_token", UmengRegistrar.getRegistrationId(getActivity()));
		RequestManager.post(getActivity(), "v1/common/app_token", false,
				"v1/common/app_token", obj, new RequestListener() {

					@Override
					public void requestSuccess(JSONObject json) {
						DBUtils.checkLoginStatus(getActivity(), json);
					}

					@Override
					public void requestError(VolleyError e) {
					}
				});
	}

	/**
	 * Dereferences getDBUser() at once, so callers must make sure a user is stored; onResume does
	 * this check.
	 */
	private void sendMessageNum() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", getDBUser().getToken());
		RequestManager.post(getActivity(), "v1/message/unread_num", false,
				"v1/message/unread_num", map, new RequestListener() {

					@Override
					public void requestSuccess(JSONObject json) {
						// The login and token updates need an attached activity; the badge update
						// below runs either way.
						if (getActivity() != null) {
							DBUtils.checkLoginStatus(getActivity(), json);
							DBUtils.updateUserToken(getActivity(), json,
									getDBUser());
						}
						int status = json.optInt("status");
						JSONObject obj = json.optJSONObject("data");
						// The badge shows only when "num" is above zero. It is hidden for zero,
						// for a non-200 status (with the server message shown as a toast) and on a
						// network error.
						if (status == 200 && obj != null) {
							int number = obj.optInt("num");
							if (number > 0) {
								msgNumBtn.setVisibility(View.VISIBLE);
							} else {
								msgNumBtn.setVisibility(View.INVISIBLE);
							}
						} else {
							showToast(json.optString("msg"));
							msgNumBtn.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void requestError(VolleyError e) {
						msgNumBtn.setVisibility(View.INVISIBLE);
					}
				});
	}

	private void sendNoticeListRequest(String lastDate) {
		// Without a stored user or token no request is sent and the notice section keeps its
		// state; the refresh spinner is then cleared only by the layout request.
		if (getDBUser() == null || getDBUser().getToken() == null) {
			return;
		}
		showProgressBar();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", getDBUser().getToken());
		if (!TextUtils.isEmpty(lastDate)) {
			// A date-only value gets a midnight time appended; for example, "D" becomes "D
			// 00:00:00". The callers here all pass null, so the parameter is omitted.
			map.put("last_time", lastDate + " 00:00:00");
		}
		RequestManager.post(getActivity(), "v1/user_relation/list", false,
				"v1/user_relation/list", map, new RequestListener() {

					@Override
					public void requestSuccess(JSONObject json) {
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						refreshLayout.setRefreshing(false);
						DBUtils.checkLoginStatus(getActivity(), json);
						DBUtils.updateUserToken(getActivity(), json, getDBUser());
						String msg = json.optString("msg");
						// On status 200 the "list" array inside "data" is parsed and passed on,
						// and an empty list hides the banner; any other status hides the section
						// and shows the message.
						if (json.optInt("status") == 200) {
							JSONObject data = json.optJSONObject("data");
							List<GiftNoticeModel> temList = GiftNoticeModel.parseJsonDataList(data.optJSONArray("list"));
							initNoticeBanner(temList);
						} else {
							noticeLayout.setVisibility(View.GONE);
							showToast(msg);
						}
					}

					@Override
					public void requestError(VolleyError e) {
						refreshLayout.setRefreshing(false);
						noticeLayout.setVisibility(View.GONE);
						showToast(VolleyErrorHelper.getMessage(e,
								getActivity()));
						if (isProgressBarShown()) {
							hideProgressBar();
						}
					}
				});
	}

	/**
	 * Stops the countdown and closes any coupon popup before the view hierarchy is released.
	 */
	@Override
	public void onDestroyView() {
		counter.stop();
		if (window != null) {
			window.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		sendLayoutRequest();
		sendNoticeListRequest(null);
	}

	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// For a stored, logged-in user, the unread badge is refreshed and the avatar is reloaded,
		// with the default icon as placeholder and fallback; the request is tagged with the
		// activity.
		if (getDBUser() != null && isLogIn()) {
			sendMessageNum();
			ImageView leftImageView = (ImageView) getView().findViewById(
					R.id.leftNavImageView2);
			if (getDBUser().getDetails() != null
					&& !TextUtils.isEmpty(getDBUser().getDetails()
							.getAvatarUrl())) {
				PicassoCache.getPicasso()
						.load(getDBUser().getDetails().getAvatarUrl())
						.placeholder(R.mipmap.icon_home_user)
						.error(R.mipmap.icon_home_user).tag(getActivity())
						.into(leftImageView);
			} else {
				leftImageView.setImageResource(R.mipmap.icon_home_user);
			}
		}

		try {
			// Registered on every resume and unregistered on every pause, so broadcasts arrive
			// only while the fragment is in the foreground; any exception is swallowed.
			IntentFilter filter = new IntentFilter(NOTICE_REFRESH_INTENT);
			getActivity().registerReceiver(refreshNoticeReceiver, filter);
		} catch (Exception e) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which the empty catch absorbs.
			getActivity().unregisterReceiver(refreshNoticeReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles only a successful result from the article detail screen started with code 200,
		// and only while articlePosition is a valid index into articleData.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 200) {
				if (articleData != null && articlePosition < articleData.size()
						&& articlePosition >= 0 && articleAdapter != null) {
					Bundle bundle = data.getBundleExtra("data");
					if (bundle != null) {
						// The new favourite count is read as an int from the "data" bundle and
						// stored as a string; for example, 12 becomes "12". A missing key gives 0,
						// because Bundle.getInt defaults to 0.
						articleData.get(articlePosition).setCollect_num(
								"" + bundle.getInt("CollectNum"));
						articleAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Takes the notice list from the broadcast's "data" extra and rebuilds the banner from it; a
	 * missing or empty list leaves the banner unchanged.
	 */
	private class RefreshNoticeReceiver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getParcelableArrayListExtra("data")==null) {
				return;
			}

			ArrayList<GiftNoticeModel> refreshDate = intent
					.getParcelableArrayListExtra("data");
			if (refreshDate == null || refreshDate.size() == 0) {
				return;
			}
			initNoticeBanner(refreshDate);
		}
	}
	/**
	 * 请求弹出优惠劵接口
	 */
	public void requesstIndexCoupon(){
		// Without a stored user no coupon is requested. A response with status "200" passes its
		// "img" and "url" to CreatePopup; a missing status throws JSONException, which is caught
		// and printed.
		if (getDBUser() == null) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", getDBUser().getToken());
		RequestManager.post(getActivity(), "v1/coupon/get_distribute_coupon", false, "v1/coupon/get_distribute_coupon",map,
				new RequestListener() {

					@Override
					public void requestSuccess(JSONObject json) {
						Log.i("看看数据", "status " + json.optString("status"));
						DBUtils.checkLoginStatus(getActivity(), json);
						DBUtils.updateUserToken(getActivity(), json, getDBUser());
						try {
							if (json.getString("status").equals("200")) {
								JSONObject jsonObject = json.getJSONObject("data");
								jsonObject.optString("title");
								CreatePopup(jsonObject.optString("img"), jsonObject.optString("url"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestError(VolleyError e) {
						showToast(VolleyErrorHelper.getMessage(e, getActivity()));
					}
				});
	}
	/**
	 * The coupon popup; null until a coupon response arrives, replaced on every CreatePopup call,
	 * and dismissed in onDestroyView.
	 */
	PopupWindow window;
	/**
	 * Builds a full-screen popup whose close icon dismisses it and whose image opens the coupon
	 * screen with the given href. The popup is shown only after Picasso has downloaded the image.
	 */
	private void CreatePopup(String imgUrl, final String heaf) {
		// 获取自定义布局文件的视图
		View popupwindow_view = LayoutInflater.from(getActivity()).inflate(R.layout.index_coupon_popupwindo, null);
		ImageView close = (ImageView)popupwindow_view.findViewById(R.id.close);
		final ImageView img = (ImageView)popupwindow_view.findViewById(R.id.img);
		window = new PopupWindow(popupwindow_view,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		View.OnClickListener onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The views are matched by identity with the captured close and image views, so
				// one listener serves both.
				if (v==close){
					window.dismiss();
				}
				if (v==img){
					Intent i = new Intent(getActivity(), ReceiveCouponActivity.class);
					i.putExtra("href", heaf);
					startAnimatedActivity(i);
					window.dismiss();
				}
			}
		};
		close.setOnClickListener(onclick);
		img.setOnClickListener(onclick);
		// Focus together with the background drawable set next lets a touch outside the popup
		// close it.
		window.setFocusable(true);
		// 设置允许在外点击消失
		window.setBackgroundDrawable(new BitmapDrawable());
		final RequestCreator requestCreator =PicassoCache.getPicasso().load(imgUrl);
		// fetch downloads the image without a target; on an error the popup is never shown.
		requestCreator.fetch(new Callback() {
			@Override
			public void onSuccess() {
				// The download can finish after the fragment has lost its activity or view; in
				// that case the popup is skipped.
				if (getActivity() == null || getView() == null) {
					return;
				}
				requestCreator.into(img);
				// The popup is anchored below the host activity's title bar.
				window.showAsDropDown(getActivity().findViewById(R.id.title_bar));
			}
			@Override
			public void onError() {
			}
		});
	}


}
