/*
 * Shows one shop goods item and turns the shopper's choices into orders, gifts, favourites and
 * cart lines. onCreate reads the item, city, unit and entry position from the intent extras or a
 * deep link's JSON, then requests the goods detail. GoodsDetailListener stores the reply in
 * goodsInfo, and bindGoodsInfo binds each page section from it in a fixed order. The selected
 * flags on the spec options are the shared state: getSelectionKey joins them into a key that picks
 * the unit and looks up stock sums in selectedCounts, which cap the amount and feed the bottom bar
 * and the buy, gift and service intents. Actions that need a login start LoginActivity with a
 * request code, and onActivityResult resumes them.
 */
package com.dorvevik.mind;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.adapter.CommentAdapter;
import com.dorvevik.mind.adapter.GuidePagerAdapter;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.CityDao;
import com.dorvevik.mind.entity.AttrInfo;
import com.dorvevik.mind.entity.BannerInfo;
import com.dorvevik.mind.entity.CartItem;
import com.dorvevik.mind.entity.ChangeFlag;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.CommentGroup;
import com.dorvevik.mind.entity.CommentItem;
import com.dorvevik.mind.entity.CommentResult;
import com.dorvevik.mind.entity.ConsultSession;
import com.dorvevik.mind.entity.GoodsDetail;
import com.dorvevik.mind.entity.GoodsSpec;
import com.dorvevik.mind.entity.GoodsUnit;
import com.dorvevik.mind.entity.LinkInfo;
import com.dorvevik.mind.entity.MindInfo;
import com.dorvevik.mind.entity.PromotionInfo;
import com.dorvevik.mind.entity.ServiceItem;
import com.dorvevik.mind.entity.ServiceTag;
import com.dorvevik.mind.entity.ServiceTagInfo;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.entity.ShippingInfo;
import com.dorvevik.mind.entity.SpecGroup;
import com.dorvevik.mind.entity.TagGroup;
import com.dorvevik.mind.fragement.EvaluationSummary;
import com.dorvevik.mind.task.ImageDownloadTask;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.ArrowAnimator;
import com.dorvevik.mind.utils.BottomBarHolder;
import com.dorvevik.mind.utils.PayHelper;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ShareHelper;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.CustomViewPager;
import com.dorvevik.mind.view.FormView;
import com.dorvevik.mind.view.LoadMoreViewPager;
import com.dorvevik.mind.view.MyExpandableListView;
import com.dorvevik.mind.view.MyListView;
import com.dorvevik.mind.view.MyTabPageIndicator;
import com.dorvevik.mind.view.mDetailWebView;
import com.dorvevik.mind.view.mScrollview;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import java.io.File;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.utils.DialogUtils;

public class ShopItemDetailActivity extends BaseActivity {
	private final int modeDefault = 0;
	private final int modeMind = 1;
	private final int modeConsult = 2;
	private final int modeCustom = 4;
	private final int modeCake = 3;
	private final int modeCoupon = 5;

	private final int modeNone = 0;
	private final String pageName = "goodsdetail";
	private Typeface typeface;
	boolean hasLoaded = false;
	/**
	 * Unit id from the extras or deep link, replaced by the spec's default when empty.
	 * resolveSelectedOptions uses it to preselect options, and trackCakeItem stores it with the
	 * cake history.
	 */
	String unitId = "";
	/**
	 * Set only from the deep-link JSON (0 otherwise) and passed on as defaultCouponId by both
	 * order pages.
	 */
	private int couponId;
	/**
	 * Folder on external storage where downloadShareImage saves the share picture.
	 */
	private static final String shareDir = Environment
			.getExternalStorageDirectory().toString() + "/365shengri/share/";

	/**
	 * Summed stock per partial or full option key, built by bindSpec through countSelection.
	 * Example: units "1:10;2:20" (stock 3) and "1:10;2:21" (stock 2) give "1:10"=5, "2:20"=3 and
	 * "2:21"=2, and each full key keeps its own stock.
	 */
	HashMap selectedCounts = new HashMap();
	/**
	 * Quantity to order. bindQuantity sets it from the unit's minimum and the stock sum, and the
	 * plus and minus buttons change it one at a time.
	 */
	int amount = 1;
	private MindInfo serviceInfo;
	ShareHelper resultHandler;
	private TextView nameView;
	TextView priceView;
	TextView currentPriceView;
	TextView originalPriceView;
	TextView selectionView;
	/**
	 * Favourite state: read from the server after binding, flipped by CollectListener, and
	 * returned to the caller in finish.
	 */
	boolean isFavor;
	/**
	 * Stock sum of the current selection, set by bindQuantity and passed to the gift order page.
	 */
	int maxNum;

	mDetailWebView webView;
	private TextView brandView;

	CustomViewPager viewPager;
	LoadMoreViewPager imagePager;
	private MyTabPageIndicator tabIndicator;
	GoodsDetail goodsInfo;
	Button buyButton;
	private boolean consultMode = false;
	ListView listView;
	int itemId;
	ImageView thumbView;
	private TextView titleView;
	private ImageView coverImage;
	private TextView selectedOptionsView;
	ImageView expandButton;
	private LinearLayout detailLayout;
	private LinearLayout consultLayout;
	private LinearLayout promoLayout;
	private RelativeLayout titleBar;
	private mScrollview scrollView;
	private View rootView;
	/**
	 * Parallel lists, where tabTitles.get(i) names tabViews.get(i). DetailPagerAdapter pages over
	 * tabViews, and setViewPagerParams checks the title to decide the height.
	 */
	ArrayList tabTitles = new ArrayList();
	ArrayList tabViews = new ArrayList();
	private ArrayList commentItems;
	private ArrayList tagList;
	private LinearLayout.LayoutParams pagerParams;
	private DetailPagerAdapter pagerAdapter;
	/**
	 * Height last given to the detail pager; it is 0 for any tab other than the picture-and-text
	 * one.
	 */
	private int pagerHeight;
	TextView memberPriceView;
	LinearLayout memberLayout;
	/**
	 * setViewPagerParams compares tab titles with this text, so the title added in bindDetailWeb
	 * must stay the same string.
	 */
	private final String imageTextTabTitle = "图文详情";
	private ConsultSession consultInfo;
	/**
	 * Both specs are UNSPECIFIED with size 0, so measure() returns the detail page's natural
	 * height without a parent limit.
	 */
	private int widthSpec;
	private int heightSpec;
	TextView shopView;
	ImageView collectIcon;
	private View detailPage;
	SpecListAdapter specAdapter;
	private String birthTip;
	private int reqCityId;
	/**
	 * Where the user came from, extended in onCreate with this page's name. It is sent with the
	 * goods, comment and action requests and becomes the cart line's source.
	 */
	String referrer;
	/**
	 * Source key for orders. It starts equal to referrer, and openConsult extends it with
	 * "consult".
	 */
	String trackingKey;
	int cityId;
	/**
	 * When true, leaving the page broadcasts a cart update.
	 */
	boolean needCloseBroadcast = false;
	/**
	 * Mirrors the config's supportMind flag after bindMindService; openMindService passes it on as
	 * 1 or 0.
	 */
	boolean mindEnabled = true;
	boolean autoScroll = false;
	BottomBarHolder bottomBar;

	/**
	 * Static entry points that let other classes reach the private rotateView and
	 * cancelArrivalNotice.
	 */
	static void access$1700(ShopItemDetailActivity activity, View view) {
		activity.rotateView(view);
	}

	static void access$1800(ShopItemDetailActivity activity, Button button) {
		activity.cancelArrivalNotice(button);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The root is kept because each BottomBarHolder is built against it.
		rootView = getLayoutInflater().inflate(R.layout.activity_shop_item_detail, null);
		setContentView(rootView);
		// Thin number font, used for the price texts in bindSpec.
		typeface = createNumberTypeface();

		MobclickAgent.onEvent(this, pageName);
		Intent intent = getIntent();

		// The web detail page is inflated apart from the layout; bindDetailWeb later adds it to
		// tabViews as the picture-and-text tab.
		detailPage = View.inflate(this, R.layout.page_shop_detail_web, null);
		viewPager = (CustomViewPager) findViewById(R.id.sd_view_pager);
		viewPager.setCanTouch(false);
		tabIndicator = (MyTabPageIndicator) findViewById(R.id.sd_tab_indicator);
		widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Each page change resizes the pager to the shown tab through setViewPagerParams.
		tabIndicator.setOnPageChangeListener(new DetailPageChangeListener(this));
		shopView = (TextView) findViewById(R.id.sd_shop);

		titleView = (TextView) findViewById(R.id.sd_title);
		expandButton = (ImageView) findViewById(R.id.sd_expand_btn);

		scrollView = (mScrollview) findViewById(R.id.sd_scroll);
		webView = (mDetailWebView) detailPage.findViewById(R.id.detail_web_view);
		WebSettings settings = webView.getSettings();
		settings.setDatabaseEnabled(true);
		settings.setJavaScriptEnabled(true);
		// The page's scripts reach this activity through "oiwvjsbridge". Only from API 17 are they
		// limited to methods marked @JavascriptInterface, here webLoadOver, so older devices get no bridge.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.addJavascriptInterface(this, "oiwvjsbridge");

		titleBar = (RelativeLayout) findViewById(R.id.sd_title_bar);
		coverImage = (ImageView) findViewById(R.id.sd_cover);
		nameView = (TextView) findViewById(R.id.sd_name);

		// Without a network, the tip and its retry button show; the load below is still started.
		if (!hasNetwork()) {
			findViewById(R.id.sd_no_network_tip).setVisibility(View.VISIBLE);
			findViewById(R.id.sd_refresh_btn).setOnClickListener(
					new RefreshClickListener(this));
		}

		// Starts as fully transparent white. TitleBarScrollListener raises its alpha as the page
		// scrolls, working on this same drawable.
		ColorDrawable colorDrawable = new ColorDrawable(Color
				.rgb(255, 255, 255));
		colorDrawable.setAlpha(0);
		// setBackground exists only from API 16, so older devices use the older setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			titleBar.setBackground(colorDrawable);
		else
			titleBar.setBackgroundDrawable(colorDrawable);
		scrollView.setOnScrollListener(new TitleBarScrollListener(this, colorDrawable));

		ChangeFlag bottomHolder = new ChangeFlag();
		webView.setBottomHolder(bottomHolder);
		ChangeFlag topHolder = new ChangeFlag();
		webView.setTopHolder(topHolder);

		detailLayout = (LinearLayout) findViewById(R.id.sd_detail_layout);
		priceView = (TextView) findViewById(R.id.sd_price);
		currentPriceView = (TextView) findViewById(R.id.sd_current_price);
		originalPriceView = (TextView) findViewById(R.id.sd_original_price);
		selectionView = (TextView) findViewById(R.id.sd_selection);
		thumbView = (ImageView) findViewById(R.id.sd_thumb);
		selectedOptionsView = (TextView) findViewById(R.id.sd_selected_options);
		brandView = (TextView) findViewById(R.id.sd_brand);
		buyButton = (Button) findViewById(R.id.sd_buy_btn);
		FrameLayout thumbHolder = (FrameLayout) findViewById(R.id.sd_thumb_holder);
		promoLayout = (LinearLayout) findViewById(R.id.sd_promo_layout);
		LinearLayout.LayoutParams thumbParams = (LinearLayout.LayoutParams) thumbHolder
				.getLayoutParams();
		// The gallery holder is made square: its height is set to the screen width.
		thumbParams.height = getScreenWidth();

		// The expand arrow and the panel start without click handlers; ExpandAnimationCallback
		// attaches one to the arrow after expandDetail runs.
		expandButton.setOnClickListener(null);
		detailLayout.setOnClickListener(null);

		// position picks an extra screen to open at once: 1 opens the consult, 2 the evaluations,
		// and any other value none.
		int position;
		if (intent != null) {
			itemId = intent.getIntExtra("itemId", 0);
			reqCityId = intent.getIntExtra("reqCityId", 0);
			birthTip = intent.getStringExtra("birthTip");
			unitId = intent.getStringExtra("unitId");
			referrer = intent.getStringExtra("r");
			cityId = intent.getIntExtra("cityId", 0);
			position = intent.getIntExtra("position", 0);
		} else {
			position = 0;
		}

		// A deep link overrides the extras: its "intent" query parameter holds JSON such as
		// {"itemId":12,"cityId":110100}. Keys missing from it become 0 or an empty string. If the
		// JSON fails to parse, the trace is printed and the extras' values stay, apart from
		// referrer, which was already read from the link.
		Uri uri = getIntent().getData();
		if (uri != null) {
			String intentJsonStr = uri.getQueryParameter("intent");
			referrer = uri.getQueryParameter("r");
			try {
				String json = intentJsonStr;
				JSONObject jsonObject = new JSONObject(json);
				itemId = jsonObject.optInt("itemId");
				cityId = jsonObject.optInt("cityId");
				unitId = jsonObject.optString("unitId");
				position = jsonObject.optInt("position");
				couponId = jsonObject.optInt("couponId");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The plain cityId query parameter is a fallback, used only when the JSON gave no city
			// and the value is numeric.
			if (cityId == 0 && StringUtils.isNumber(uri.getQueryParameter("cityId")))
				cityId = Integer.valueOf(uri.getQueryParameter("cityId"));
		}

		// referrer becomes a chain of page names: with r="home" it reads "home...goodsdetail", and
		// with no r it is just "goodsdetail".
		if (StringUtils.isEmpty(referrer))
			referrer = pageName;
		else {
			referrer = referrer + "..." + pageName;
		}
		trackingKey = referrer;
		// This runs before the goods detail arrives, so openConsult finds goodsInfo null and opens
		// ShopConsultActivity.
		if (position != 0) {
			if (position == 1)
				openConsult();
			else if (position == 2)
				openEvaluate();
		}

		findViewById(R.id.sd_wx_order_btn).setOnClickListener(new WxOrderClickListener(this));
		consultLayout = (LinearLayout) findViewById(R.id.sd_consult_layout);
		consultLayout.setOnClickListener(new ConsultClickListener(this));

		findViewById(R.id.sd_title_action).setOnClickListener(new TitleBarActionListener(this));

		buyButton.setOnClickListener(new BuyClickListener(this));
		findViewById(R.id.sd_detail_panel_btn).setOnClickListener(new DetailPanelClickListener(this));
		imagePager = (LoadMoreViewPager) findViewById(R.id.sd_image_pager);
		imagePager.setScrrenWidth(getScreenWidth());
		// With no city given, the saved city is used. If none is saved, city 110100 named 北京 is
		// saved and used.
		if (cityId == 0) {
			City city = PrefUtils.getCity(getApplicationContext());

			if (city.getId() == 0) {
				city.setId(110100);
				city.setName("北京");
				PrefUtils.saveCity(getApplicationContext(), city);
				cityId = 110100;
			} else {
				cityId = city.getId();
			}
		}

		// The goods request starts before the pager adapter exists; bindGoodsInfo refreshes the
		// tabs only when pagerAdapter is already set.
		loadItemInfo();
		initSobotChat();
		if (pagerAdapter == null) {
			pagerAdapter = new DetailPagerAdapter(this);
			viewPager.setAdapter(pagerAdapter);
			tabIndicator.setVisibility(View.VISIBLE);
			tabIndicator.setViewPager(viewPager);
		}
		loadAdvert();
	}

	/**
	 * Shows the first comment group's items as sender and content rows, replacing earlier rows. If
	 * the reply has no groups, commentItems keeps whatever an earlier call stored.
	 */
	public void bindComments(CommentResult body) {
		ArrayList groups = body.getGroups();
		if (groups != null && groups.size() > 0) {
			commentItems = ((CommentGroup) groups.get(0)).getItems();
		}
		// Rows are built only while fewer than three detail tabs exist.
		if (commentItems != null && commentItems.size() > 0 && tabViews != null
				&& tabViews.size() < 3) {
			LinearLayout commentItemLayout = (LinearLayout) findViewById(R.id.sd_comment_items);
			commentItemLayout.removeAllViews();
			commentItemLayout.setVisibility(View.VISIBLE);
			for (CommentItem commentItem : (ArrayList<CommentItem>) commentItems) {
				View view = View.inflate(this, R.layout.item_shop_comment, null);
				TextView senderView = (TextView) view.findViewById(R.id.comment_sender);
				TextView contentView = (TextView) view
						.findViewById(R.id.comment_content);
				senderView.setText(commentItem.getTitle());
				contentView.setText(commentItem.getContent());
				commentItemLayout.addView(view);
			}
		}
	}

	/**
	 * Without a selected unit a toast asks for one and nothing opens. Without a login, the login
	 * screen opens first and its result comes back through request 9.
	 */
	public void openMindService() {
		if (isLoggedIn()) {
			Intent targetIntent = new Intent(this, MindServiceActivity.class);
			GoodsUnit sku = getSelectedUnit();
			if (sku == null) {
				showShortToast("请选择规格");
				return;
			}
			// serviceInfo is what MindServiceActivity returned last time (request 5), so earlier
			// choices are passed back in.
			targetIntent.putExtra("MindServiceInfo", serviceInfo);
			targetIntent.putExtra("cityId", cityId);
			ArrayList params = new ArrayList();
			// One CartItem for the selected unit. The mind flags are sent as 1 or 0, taken from
			// the goods config and from mindEnabled.
			CartItem item = new CartItem();
			item.setReferrer(trackingKey);
			item.setUnitId(sku.getId());
			item.setAmount(amount);
			item.setGoodsId(itemId);
			item.setImage(sku.getImage());
			item.setSupportMind(goodsInfo != null && goodsInfo.getConfig() != null
					&& goodsInfo.getConfig().supportMind() ? 1 : 0);
			item.setMindEnabled(mindEnabled == false ? 0 : 1);
			params.add(item);
			targetIntent.putExtra("params", params);
			startActivityForResult(targetIntent, 5);

		} else {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, 9);
		}
	}

	/**
	 * Shows the visible service tags of the goods as small arrowed texts and decides whether the
	 * service row shows. The row stays visible while either this tag holder or the unit service
	 * holder filled by bindUnitServices has children, so each of the two methods checks the
	 * other's holder.
	 */
	public void bindServiceTags(ServiceTagInfo body) {
		LinearLayout tagLayout = (LinearLayout) findViewById(R.id.sd_spec_holder);
		LinearLayout holder = (LinearLayout) findViewById(R.id.sd_service_holder);
		// bindGoodsInfo calls this after bindSpec, so any unit services are already in that holder
		// here.
		boolean hasSpecItem = holder.getChildCount() != 0;
		tagLayout.setVisibility(View.GONE);
		tagLayout.removeAllViews();
		if (body == null) {
			findViewById(R.id.sd_service_row).setVisibility(
					hasSpecItem ? View.VISIBLE : View.GONE);
		} else {
			tagList = body.getTags();
			if (tagList != null && tagList.size() > 0) {
				TextView tipView = (TextView) View.inflate(this,
						R.layout.item_shop_service_tip, null).findViewById(R.id.service_tip);
				tipView.setOnClickListener(new ServiceTipClickListener(this));

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = AppUtils.dip2px(getApplicationContext(),
						10f);

				// One arrow drawable, bounded once, is shared by every tag view.
				Drawable indicatorDrawable = getResources().getDrawable(
						R.drawable.ic_service_arrow);
				indicatorDrawable.setBounds(0, 0,
						indicatorDrawable.getMinimumWidth(),
						indicatorDrawable.getMinimumHeight());
				for (ServiceTag ssTag : (ArrayList<ServiceTag>) body.getTags()) {
					// Tags flagged invisible are skipped, so the holder can end up empty even when
					// the list is not.
					if (ssTag.isVisible()) {
						TextView tagView = new TextView(this);
						tagView.setGravity(Gravity.CENTER);
						tagView.setSingleLine(true);
						tagView.setText(ssTag.getName());
						tagView.setCompoundDrawablePadding(AppUtils.dip2px(
								getApplicationContext(), 5f));
						tagView.setTextColor(Color.parseColor("#999999"));
						tagView.setTextSize(11);
						tagView.setCompoundDrawables(indicatorDrawable, null,
								null, null);
						tagLayout.addView(tagView, params);
					}
				}
				tagLayout.setVisibility(tagLayout.getChildCount() == 0 ? View.GONE
						: View.VISIBLE);
				findViewById(R.id.sd_service_row).setVisibility(
						tagLayout.getChildCount() != 0 ? View.VISIBLE
								: (hasSpecItem ? View.VISIBLE : View.GONE));
			} else {
				findViewById(R.id.sd_service_row).setVisibility(
						hasSpecItem ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Sets the pager's height for the tab at position: the picture-and-text tab gets its measured
	 * height, and any other tab 0. It is called on page change, one second after binding, when the
	 * web page reports it has loaded and when the full description opens, because the web view's
	 * height changes at each of these.
	 */
	public void setViewPagerParams(int position) {
		View targetView = null;
		// tabViews is empty until bindDetailWeb adds the page; until then this method changes
		// nothing.
		if (tabViews != null && tabViews.size() > 0) {
			targetView = (View) tabViews.get(position);
		}
		if (targetView != null) {
			String titleStr = (String) tabTitles.get(position);
			pagerHeight = 0;
			pagerParams = (LinearLayout.LayoutParams) viewPager
					.getLayoutParams();
			// only the picture/text detail page gets its measured height, other pages collapse
			if (titleStr.equals(imageTextTabTitle)) {
				targetView.measure(widthSpec, heightSpec);
				pagerHeight = targetView.getMeasuredHeight();
			}
			pagerParams.height = pagerHeight;
			Log.e("ShopItemDetailActivity", "setViewPagerParams: " + pagerHeight);
			viewPager.setLayoutParams(pagerParams);
		}
	}

	/**
	 * When the server gives a WeChat order link, the link is opened by URI. Otherwise the panel
	 * opens with the gift button renamed, and WxOrderClickListener sends the next tap to
	 * openWeiXinOrder.
	 */
	private void openWxOrder() {
		LinkInfo next = goodsInfo.getWxOrderLink();
		if (next != null && next.getUrl() != null) {
			Intent intent = new Intent();
			intent.setData(Uri.parse(next.getUrl()));
			startActivity(intent);
		} else {
			MobclickAgent.onEvent(getApplicationContext(), "wxOrderBtn");
			((Button) findViewById(R.id.sd_wx_order_btn)).setText("微信送礼");
			shopView.setVisibility(View.VISIBLE);
			// the page brings 微信送礼 to the window's bottom and the panel stops above it, so the next tap reaches it
			View wxButton = findViewById(R.id.sd_wx_order_btn);
			scrollView.scrollTo(0, wxButton.getBottom() - scrollView.getHeight());
			((FrameLayout.LayoutParams) detailLayout.getLayoutParams()).bottomMargin = scrollView.getHeight() + scrollView.getScrollY() - wxButton.getTop();
			expandDetail();
		}
	}

	private void loadAdvert() {
		ImageView container = (ImageView) findViewById(R.id.sd_advert);
		ApiClient.getAdvert(new AdvertLoadListener(this));
	}

	/**
	 * Checks the amount, the login and the unit. It then opens the customizing page for a
	 * customized unit, or the cart order page otherwise. Both get the same goods, unit, price,
	 * amount and tracking extras and return through request 4, which reloads the item on success.
	 */
	public void openBuyPage() {
		// amount is 0 when bindQuantity found no stock for the selection, so the order is refused.
		if (amount == 0) {
			showShortToast("订购数目不能为0");
			return;
		}

		if (isLoggedIn()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			GoodsUnit sku = getSelectedUnit();
			if (sku == null) {
				showShortToast("请选择规格");
				return;
			}
			if (sku.isCustomize()) {
				intent.setClass(this, CustomizeActivity.class);
				// The first gallery image is passed as the customizing background.
				intent.putExtra("bgUrl", (String) goodsInfo.getBaseInfo().getImages().get(0));
			} else {
				intent.setClass(this, NewShoppingCarOrderActivity.class);
				ArrayList params = new ArrayList();
				CartItem item = new CartItem();
				item.setReferrer(trackingKey);
				item.setUnitId(sku.getId());
				item.setAmount(amount);
				item.setGoodsId(itemId);
				params.add(item);
				intent.putExtra("params", params);
				// supportMind is false whenever the config is missing.
				intent.putExtra("supportMind", goodsInfo != null
						&& goodsInfo.getConfig() != null && goodsInfo.getConfig().supportMind());
			}
			intent.putExtra("goodsId", itemId);
			intent.putExtra("cityId", cityId);
			intent.putExtra("unitId", sku.getId());
			intent.putExtra("unitPrice", sku.getPrice());
			// unitName is the displayed selection text, such as "已选择 红 L".
			intent.putExtra("unitName", selectionView.getText().toString());
			intent.putExtra("amount", amount);
			intent.putExtra("goodsName", goodsInfo.getBaseInfo().getName());
			intent.putExtra("birthTip", birthTip);
			intent.putExtra("defaultCouponId", couponId);
			intent.putExtra("r", trackingKey);
			intent.putExtra("type", pageName + "_action");
			startActivityForResult(intent, 4);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, 10);
		}
	}

	/**
	 * Opens the WeChat gift order for the selected unit with the same extras as openBuyPage, plus
	 * maxNum as the stock limit and the freight label.
	 */
	public void openWeiXinOrder() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		GoodsUnit sku = getSelectedUnit();
		if (sku == null) {
			showShortToast("请选择规格");
			return;
		}
		intent.setClass(this, WeiXinOrderActivity.class);
		intent.putExtra("goodsId", itemId);
		intent.putExtra("cityId", cityId);
		intent.putExtra("unitId", sku.getId());
		intent.putExtra("unitPrice", sku.getPrice());
		intent.putExtra("unitName", selectionView.getText().toString());
		intent.putExtra("amount", amount);
		intent.putExtra("goodsName", goodsInfo.getBaseInfo().getName());
		intent.putExtra("birthTip", birthTip);
		intent.putExtra("defaultCouponId", couponId);
		intent.putExtra("r", trackingKey);
		intent.putExtra("maxNum", maxNum);
		intent.putExtra("shipping", goodsInfo.getFreightLabel());
		startActivityForResult(intent, 4);
	}

	/**
	 * Switches to consult tracking, then opens the goods' consult URL: "zhichi" starts the online
	 * chat with the stored base info, and any other URL opens by intent. Without a consult URL, or
	 * before the goods have loaded, the in-app consult screen opens. Any exception is dropped.
	 */
	public void openConsult() {
		try {
			consultMode = true;
			trackingKey = referrer + "..." + "consult";
			Intent intent = new Intent();
			if (goodsInfo != null && goodsInfo.getConsult() != null
					&& StringUtils.isNotEmpty(goodsInfo.getConsult().getUrl())) {
				if (goodsInfo.getConsult().getUrl().equals("zhichi")) {
					startOnlineConsult(consultInfo);
				} else {
					intent.setData(Uri.parse(goodsInfo.getConsult().getUrl()));
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				return;
			} else {
				intent.setClass(this, ShopConsultActivity.class);
				intent.putExtra("goodsId", itemId);
				intent.putExtra("cityId", cityId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * consultInfo, the goods' base info stored by bindBaseInfo, is the session passed in from
	 * openConsult.
	 */
	public void startOnlineConsult(ConsultSession session) {
		AppUtils.startSobotChat(session);
	}

	/**
	 * Failures thrown here are swallowed; ChatParamsCallback enables the consult row once it
	 * reports success.
	 */
	public void initSobotChat() {
		try {
			com.sobot.chat.a_2.a(new ChatParamsCallback(this));
		} catch (Exception e) {

		}
	}

	public void openEvaluate() {
		Intent intent = new Intent();
		intent.setClass(this, ShopEvaluateActivity.class);
		intent.putExtra("goodsId", itemId);
		intent.putExtra("cityId", cityId);
		startActivity(intent);
	}

	/**
	 * The panel's tag is true while it is open. Back then only closes the panel, and a second back
	 * leaves the page.
	 */
	@Override
	public void onBackPressed() {
		if (detailLayout != null && detailLayout.getTag() != null
				&& (boolean) detailLayout.getTag()) {
			collapseDetail();
		} else {
			if (needCloseBroadcast)
				sendBroadcast(new Intent("com.octinn.update.shoppingcar"));
			finish();
		}
	}

	/**
	 * The tag set here is what onBackPressed reads to know the panel is open.
	 */
	public void expandDetail() {
		detailLayout.setTag(true);
		ArrowAnimator.hideView(expandButton, new ExpandAnimationCallback(this));
		ArrowAnimator.showPanel(detailLayout);
	}

	/**
	 * Returns early when the views are not bound yet.
	 */
	public void collapseDetail() {
		if (scrollView == null || detailLayout == null
				|| expandButton == null) {
			return;
		}
		detailLayout.setTag(false);
		ArrowAnimator.hidePanel(detailLayout);
		// After the arrow shows again, CollapseAnimationCallback removes its click handler.
		ArrowAnimator.showView(expandButton, new CollapseAnimationCallback(this));
	}

	/**
	 * GoodsDetailListener shows a loading dialog, then binds the page or shows the retry tip.
	 * Called from onCreate, the retry button, a city change (request 1) and a finished order
	 * (request 4).
	 */
	public void loadItemInfo() {
		ApiClient.getGoodsDetail(itemId, cityId, referrer, reqCityId,
				new GoodsDetailListener(this));
	}

	/**
	 * Saves the name, id, first image and unitId to the cake history, only for goods of type
	 * "cake". A missing field just prints the trace.
	 */
	final void trackCakeItem(GoodsDetail res) {
		try {
			if (res.getBaseInfo().getType().equals("cake")) {
				PrefUtils.saveCakeHistory(res.getBaseInfo().getName(), "" + res
						.getBaseInfo().getId(), (String) res.getBaseInfo().getImages().get(0), unitId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds every section in order. bindSpec must run before bindServiceTags, which reads the unit
	 * service holder that bindSpec fills. goodsInfo must already hold res, because most binders
	 * read the field.
	 */
	public void bindGoodsInfo(GoodsDetail res) {
		bindShopInfo();
		checkWxOrder(res);

		bindBaseInfo(res.getBaseInfo());

		bindTags(res.getTags());

		bindShipping(res.getShipping());
		bindSpec(res.getSpec());
		bindMindService(res);
		bindAttrs(res.getAttrInfo());
		bindPromotion(res);
		bindPriceLabels(res.getFreightLabel(), res.getGiftLabel());
		bindDetailWeb(res);
		bindSizeForm();
		bindDescription();
		downloadShareImage(res.getShareContent());
		bindServiceTags(res.getServiceTags());
		bindComments(res.getComments());
		// With a single tab, the indicator hides and a plain title with an icon takes its place.
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
			tabIndicator.refresh();
			TextView textView = (TextView) findViewById(R.id.sd_tab_text);
			ImageView imageView = (ImageView) findViewById(R.id.sd_tab_image);

			if (pagerAdapter.getCount() == 1) {
				tabIndicator.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				textView.setText(pagerAdapter.getPageTitle(0));
			} else {
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			}
		}
	}


	public void checkWxOrder(GoodsDetail res) {
		if (res != null && res.getBaseInfo() != null) {
			res.getBaseInfo().getType();
		}
		if (res != null && res.getWeixinOrder() != null && res.getWeixinOrder().isEnabled()) {
		}
	}

	/**
	 * Replaces the bottom bar: the old holder is dismissed and its views removed, then a new one
	 * is built for the selected unit. Without a unit, the unit container hides and no bar is
	 * shown.
	 */
	final void refreshBottomBar() {
		GoodsUnit sku = getSelectedUnit();
		LinearLayout container = (LinearLayout) findViewById(R.id.sd_unit_container);
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.sd_bottom_layout);
		if (bottomBar != null)
			bottomBar.dismiss();
		bottomLayout.removeAllViews();
		if (sku == null) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
			bottomBar = new BottomBarHolder(this, rootView, sku,
					new BottomBarCallback(this));
			bottomBar.show();
			bottomLayout.addView(bottomBar.getView());
		}
	}

	/**
	 * Shows the shipping row with its name and description; tapping the name folds the description
	 * in or out and turns the arrow. The info icon shows only when there is a description.
	 */
	private void bindShipping(ShippingInfo info) {
		if (info == null)
			findViewById(R.id.sd_shop_row).setVisibility(View.GONE);
		else {
			findViewById(R.id.sd_shop_row).setVisibility(View.VISIBLE);
			TextView nameView = (TextView) findViewById(R.id.sd_shop_name);
			ImageView indicator = (ImageView) findViewById(R.id.sd_shop_indicator);
			ImageView iconView = (ImageView) findViewById(R.id.sd_shop_icon);
			LinearLayout descLayout = (LinearLayout) findViewById(R.id.sd_shop_desc_layout);
			TextView descView = (TextView) findViewById(R.id.sd_shop_desc);
			nameView.setText(info.getName());
			descView.setText(info.getDesc());
			iconView.setVisibility(StringUtils.isNotEmpty(info.getDesc()) ? View.VISIBLE
					: View.GONE);
			nameView.setOnClickListener(new ShippingClickListener(this, info,
					descLayout, indicator, iconView));
		}
	}

	/**
	 * Turns the view from 0 to 90 degrees over 500 ms and keeps the end state.
	 */
	private void rotateView(View view) {
		RotateAnimation rotateAnimation = new RotateAnimation(0, 90, 1, 1);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		view.startAnimation(rotateAnimation);
	}

	/**
	 * The consult row needs both the pay helper enabled and the config's showConsult; goodsInfo
	 * must be set first.
	 */
	private void bindShopInfo() {
		PayHelper p = PayHelper.getInstance(this);
		consultLayout.setVisibility(p.isEnabled() && goodsInfo.getConfig().showConsult()
				? View.VISIBLE : View.GONE);
		shopView.setOnClickListener(new ShopClickListener(this));
	}

	/**
	 * An empty description leaves the brand view's current text in place.
	 */
	private void bindDescription() {
		String desc = goodsInfo.getConfig()
				.getDesc();
		if (!StringUtils.isEmpty(desc))
			brandView.setText(desc);
		if (!goodsInfo.getConfig().showPromo())
			promoLayout.setVisibility(View.GONE);
	}

	/**
	 * Asks for up to 20 comments; CommentsListener hands the reply to bindComments.
	 */
	public void loadComments() {
		ApiClient.getComments(itemId, cityId, "", 20, referrer, "",
				new CommentsListener(this));
	}

	/**
	 * Shows the size chart header when the config allows it. Its toggle row flips the header
	 * between shown and hidden and swaps the two arrows.
	 */
	public void bindSizeForm() {
		LinearLayout formHeadLayout = (LinearLayout) findViewById(R.id.sd_form_head);
		if (!goodsInfo.getConfig().showSizeForm()) {
			formHeadLayout.setVisibility(View.GONE);
		} else {
			formHeadLayout.setVisibility(View.VISIBLE);
			FormView sizeFroms = (FormView) findViewById(R.id.sd_size_form);
			ImageView indicator = (ImageView) findViewById(R.id.sd_form_indicator);
			ImageView sizeChartIndicator = (ImageView) findViewById(R.id.sd_size_chart_indicator);
			indicator.setImageBitmap(ThemeUtils.tintBitmap(
					getApplicationContext(), R.drawable.arrow_down_indicator,
					Color.parseColor("#959595")));
			indicator.setVisibility(View.VISIBLE);

			findViewById(R.id.sd_form_toggle_row).setOnClickListener(
					new SizeFormToggleListener(this, sizeChartIndicator,
							indicator, formHeadLayout, sizeFroms));

			// The form's touch listener keeps the scroll parents from taking its gestures.
			sizeFroms.setOnTouchListener(new SizeFormTouchListener(this, sizeFroms));
		}
	}

	/**
	 * When the config says not to show the full detail, the page is cut to 150dp and the expand
	 * button appears. The tab is added once; a reload of the item keeps it.
	 */
	public void bindDetailWeb(GoodsDetail info) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/www/cakeMain.html");
		// The data is handed to the asset page as the global `data` once that page has loaded;
		// toJsonLiteral keeps the URL a valid literal whatever the text holds.
		webView.setWebViewClient(new DetailDataClient("javascript:data=" + toJsonLiteral(info.getDetailData())));
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView
				.getLayoutParams();
		// 150dp is converted to pixels for the cut view; without a config, the page keeps its full
		// height.
		layoutParams.height = info != null && info.getConfig() != null
				&& !info.getConfig().showFullDetail() ? AppUtils
				.dip2px(getApplicationContext(),
						150f) : ViewGroup.LayoutParams.WRAP_CONTENT;
		webView.setLayoutParams(layoutParams);

		findViewById(R.id.sd_describe_more).setVisibility(
				info != null && info.getConfig() != null
						&& !info.getConfig().showFullDetail() ? View.VISIBLE : View.GONE);
		findViewById(R.id.sd_describe_more).setOnClickListener(new DescribeClickListener(this));
		// One second later the pager takes the page's height; webLoadOver triggers the same step
		// when the page reports it has loaded.
		new Handler().postDelayed(new DetailHeightRunnable(this), 1000);

		// contains() keeps a reload from adding the tab twice.
		if (tabViews != null && !tabViews.contains(detailPage)) {
			tabTitles.add(imageTextTabTitle);
			tabViews.add(detailPage);
		}

	}

	/**
	 * Turns data into a JavaScript literal. JSON objects, arrays, numbers, booleans and JSON null
	 * are parsed and written out again; anything else becomes a quoted string. Example: {"a":1}
	 * stays an object, the text hello becomes "hello", and null data gives null.
	 */
	private static String toJsonLiteral(Object data) {
		if (data == null)
			return "null";
		String text = data.toString();
		try {
			// nextValue reads only the first value of the text, and a parse error falls through to
			// quoting.
			Object value = new JSONTokener(text).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray
					|| value instanceof Number || value instanceof Boolean
					|| value == JSONObject.NULL)
				return value.toString();
		} catch (JSONException e) {
		}
		return JSONObject.quote(text);
	}

	/**
	 * Prefixes the text with the placeholder "[smile]" and covers those seven characters with the
	 * icon from the drawable resource in the second parameter. The third parameter is a color: -1
	 * leaves the icon as it is and the text uncoloured, and any other value tints both. Opaque
	 * white equals -1, so it counts as no color.
	 */
	private SpannableString buildSmileText(String origin, int context,
										   int drawableRes) {
		SpannableString ss = new SpannableString("[smile]" + origin);
		Drawable drawable = getResources().getDrawable(context);
		if (drawableRes != -1) {
			drawable = ThemeUtils.tintDrawable(this, context, drawableRes);
		}
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		ss.setSpan(span, 0, "[smile]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		if (drawableRes != -1) {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(
					drawableRes);
			ss.setSpan(colorSpan, "[smile]".length(),
					("[smile]" + origin).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	public void bindPriceLabels(ShippingInfo shippingInfo, ShippingInfo gift) {
		// && binds tighter than ||, so the row hides when labels are turned off or when both
		// labels are null.
		if (goodsInfo.getConfig().showPriceLabels() == false || shippingInfo == null
				&& gift == null) {
			findViewById(R.id.sd_label_row).setVisibility(View.GONE);
			return;
		}
		Drawable indicatorDrawable = getResources().getDrawable(
				R.drawable.arrow_down_indicator);
		indicatorDrawable.setBounds(0, 0, indicatorDrawable.getMinimumWidth(),
				indicatorDrawable.getMinimumHeight());
		TextView freightView = (TextView) findViewById(R.id.sd_freight_label);
		TextView giftView = (TextView) findViewById(R.id.sd_gift_label);
		freightView.setVisibility(shippingInfo == null ? View.GONE
				: View.VISIBLE);
		giftView.setVisibility(gift == null ? View.GONE : View.VISIBLE);
		findViewById(R.id.sd_label_divider).setVisibility(
				shippingInfo != null && gift != null ? View.VISIBLE
						: View.GONE);
		// A label is set only when it has a name or a style text; the name wins when both exist.
		if (shippingInfo != null
				&& (StringUtils.isNotEmpty(shippingInfo.getName()) || shippingInfo.getStyle() != null
				&& StringUtils.isNotEmpty(shippingInfo.getStyle().getText()))) {
			int color = -1;
			if (shippingInfo != null && shippingInfo.getStyle() != null
					&& shippingInfo.getStyle().getColor() != -1)
				color = (int) shippingInfo.getStyle().getColor() | 0xFF000000;
			String label = shippingInfo.getName();
			if (StringUtils.isEmpty(label) && shippingInfo.getStyle() != null)
				label = shippingInfo.getStyle().getText();
			freightView.setText(buildSmileText(label, R.drawable.ic_freight_label, color));


		}

		if (gift != null
				&& (StringUtils.isNotEmpty(gift.getName()) || gift.getStyle() != null
				&& StringUtils.isNotEmpty(gift.getStyle().getText()))) {
			int color = -1;
			if (gift != null && gift.getStyle() != null && gift.getStyle().getColor() != -1)
				color = (int) gift.getStyle().getColor() | 0xFF000000;
			String label = gift.getName();
			if (StringUtils.isEmpty(label) && gift.getStyle() != null)
				label = gift.getStyle().getText();
			giftView.setText(buildSmileText(label, R.drawable.ic_gift_label, color));
		}
		// The arrow marks only labels whose style carries a link.
		if (shippingInfo != null && shippingInfo.getStyle() != null
				&& StringUtils.isNotEmpty(shippingInfo.getStyle().getLink()))
			freightView.setCompoundDrawables(null, null, indicatorDrawable,
					null);
		if (gift != null && gift.getStyle() != null
				&& StringUtils.isNotEmpty(gift.getStyle().getLink()))
			giftView.setCompoundDrawables(null, null, indicatorDrawable, null);
		// Both handlers are set even when a label is null; a label hidden with GONE cannot be
		// tapped.
		findViewById(R.id.sd_freight_label).setOnClickListener(
				new FreightLabelClickListener(this, shippingInfo));
		findViewById(R.id.sd_gift_label).setOnClickListener(
				new GiftLabelClickListener(this, gift));
	}

	/**
	 * With a promotion and showPromotion, shows its icon, title, content and optional link, keeps
	 * the detail open and hides the toggle. Otherwise the row hides and the editor's choice
	 * handler is set.
	 */
	public void bindPromotion(GoodsDetail res) {
		if (!isFinishing() && res != null) {
			PromotionInfo promotion = res.getPromotion();
			TextView promoTitleView = (TextView) findViewById(R.id.sd_promo_title);
			if (promotion != null && goodsInfo.getConfig().showPromotion()) {
				findViewById(R.id.sd_promo_row).setVisibility(View.VISIBLE);
				ImageView iconView = (ImageView) findViewById(R.id.sd_promo_icon);
				TextView promoContentView = (TextView) findViewById(R.id.sd_promo_content);
				TextView promoText = (TextView) findViewById(R.id.sd_promo_text);
				LinearLayout promoToggleLayout = (LinearLayout) findViewById(R.id.sd_promo_toggle);
				LinearLayout promoDetailLayout = (LinearLayout) findViewById(R.id.sd_promo_detail);
				if (goodsInfo.getConfig() != null) {
					promoTitleView.setVisibility(View.VISIBLE);
					promoDetailLayout.setVisibility(!goodsInfo.getConfig().showPromotion()
							? View.GONE : View.VISIBLE);
					if (goodsInfo.getConfig().showPromotion()) {
						promoToggleLayout.setVisibility(View.GONE);
					}
				}
				promoToggleLayout.setOnClickListener(new PromotionToggleListener(this,
						promoDetailLayout, promoText));
				Glide.with(this).load(promotion.getIcon()).placeholder(R.drawable.goods_placeholder).into(iconView);
				promoTitleView.setText(promotion.getTitle());
				promoContentView.setText(promotion.getContent());
				if (promotion.getLink() != null
						&& StringUtils.isNotEmpty(promotion.getLink().getUrl())) {
					findViewById(R.id.sd_promo_link).setOnClickListener(
							new PromotionLinkClickListener(this, promotion));
				}
			} else {
				promoTitleView.setText("编辑精选");
				findViewById(R.id.sd_promo_row).setVisibility(View.GONE);
				findViewById(R.id.sd_promo_title).setVisibility(View.GONE);
				findViewById(R.id.sd_promo_toggle).setVisibility(View.GONE);
				findViewById(R.id.sd_editor_choice).setOnClickListener(
						new EditorChoiceClickListener(this, res));
			}
		}
	}

	/**
	 * Shows the member row and sets mindEnabled from the config's supportMind.
	 */
	private void bindMindService(GoodsDetail res) {
		if (res != null && res.getConfig() != null && res.getConfig().supportMind()) {
			mindEnabled = true;
			memberPriceView = (TextView) findViewById(R.id.sd_member_price);
			memberLayout = (LinearLayout) findViewById(R.id.sd_member_layout);
			findViewById(R.id.sd_member_row).setVisibility(View.VISIBLE);
			findViewById(R.id.sd_mind_tip_btn).setOnClickListener(new MindTipClickListener(this));
			memberLayout.setOnClickListener(new MindAgentClickListener(this));
		} else {
			mindEnabled = false;
			findViewById(R.id.sd_member_row).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the section when there is no evaluation or its count is 0. With showCommentList, the
	 * list is filled or replaced by 暂无评价, and the method returns before the row handler is set.
	 * Otherwise only the count text shows, and the whole row opens the evaluations.
	 */
	public void bindEvaluation(EvaluationSummary evaluation) {
		if (evaluation == null || evaluation.getCount() == 0)
			findViewById(R.id.sd_comment_section).setVisibility(View.GONE);
		else {
			TextView scoreView = (TextView) findViewById(R.id.sd_comment_score);
			MyListView commentList = (MyListView) findViewById(R.id.sd_comment_list);

			TextView commentButton = (TextView) findViewById(R.id.sd_comment_btn);
			commentButton.setOnClickListener(new AllCommentsClickListener(this, evaluation));
			// The score is shown in red through Html; a score of 0 or less keeps the space but
			// hides the text.
			scoreView.setText(Html.fromHtml("综合评分 <font color = '#be2a2a'>"
					+ evaluation.getScore() + "</font>"));
			scoreView.setVisibility(evaluation.getScore() > 0 ? View.VISIBLE
					: View.INVISIBLE);
			if (goodsInfo.getConfig().showCommentList()) {
				if (evaluation.getComments() == null || evaluation.getComments().size() <= 0) {
					scoreView.setText("暂无评价");
					scoreView.setVisibility(View.VISIBLE);
					commentButton.setVisibility(View.GONE);
					commentButton.setCompoundDrawables(null, null, null, null);

				} else {
					CommentAdapter adapter = new CommentAdapter(evaluation.getComments(),
							this, cityId, itemId);
					commentList.setAdapter(adapter);
					String text = "查看全部" + evaluation.getCount() + "条评论";
					commentButton.setText(text);
				}

				return;
			}
			if (evaluation.getCount() > 0) {
				String text = "查看全部" + evaluation.getCount() + "条评论";
				commentButton.setText(text);

			} else {
				commentButton.setVisibility(View.GONE);
				scoreView.setText("暂无评论");
				scoreView.setVisibility(View.VISIBLE);
			}
			findViewById(R.id.sd_comment_row).setOnClickListener(
					new CommentLayoutClickListener(this, evaluation, commentList));
			if (evaluation.getCount() == 0)
				commentButton.setCompoundDrawables(null, null, null, null);
			findViewById(R.id.sd_comment_arrow).setVisibility(View.GONE);
		}
	}

	/**
	 * Marks spec options as selected from unitId, taking the spec's default first when unitId is
	 * empty. The unit keys are then searched for a unit with that id and stock left. The parts of
	 * its key, such as "1:10;2:20", select option 10 of group 1 and option 20 of group 2.
	 */
	public void resolveSelectedOptions() {
		if (goodsInfo.getSpec() != null
				&& goodsInfo.getSpec().getUnits() != null) {
			if (StringUtils.isEmpty(unitId)) {
				unitId = goodsInfo.getSpec().getDefaultUnitId();
			}
			if (StringUtils.isNotEmpty(unitId)) {
				Set set = goodsInfo.getSpec().getUnits().keySet();
				if (set != null && set.size() != 0) {
					// the last unit matching unitId with stock left decides the preselected options
					String combinationId = "";
					for (String id : (Set<String>) set) {
						GoodsUnit sku = (GoodsUnit) goodsInfo.getSpec()
								.getUnits().get(id);
						if (sku.getId().equals(unitId) && sku.getStock() != 0) {
							combinationId = id;
						}
					}
					ArrayList options = new ArrayList();
					if (StringUtils.isNotEmpty(combinationId)) {
						String ss[] = combinationId.split(";");
						for (String s : ss) {
							options.add(s);
						}

						for (SpecGroup specInfo : (ArrayList<SpecGroup>) goodsInfo.getSpec()
								.getGroups()) {
							for (BannerInfo specOptionInfo : specInfo.getOptions()) {
								String specKey = specInfo.getId() + ":"
										+ specOptionInfo.getId();
								if (options.contains(specKey))
									specOptionInfo.setSelected(true);
							}
						}

					}
				}
			} else {
				// When no unit id is known, the first option of every group is selected, and
				// unitId takes the id of the last group's first option.
				for (SpecGroup specInfo : (ArrayList<SpecGroup>) goodsInfo.getSpec().getGroups()) {
					BannerInfo specOptionInfo = specInfo.getOptions().get(0);
					specOptionInfo.setSelected(true);
					unitId = String.valueOf(specOptionInfo.getId());
				}

			}
		}
	}

	/**
	 * Clears the stock sums, then walks every unit: it fills selectedCounts, tracks the price and
	 * label price range, and hides consulting when any unit is customized. It then writes the
	 * price texts, wires the panel and builds the option list with every group expanded.
	 */
	public void bindSpec(GoodsSpec info) {
		resolveSelectedOptions();
		// A reload binds again: the stock sums start over rather than add to the last ones.
		selectedCounts.clear();
		if (info == null)
			return;
		// With no units, the texts, quantity, bottom bar and option list are left unbound.
		if (info.getUnits() == null || info.getUnits().size() == 0)
			return;
		HashMap unitMap = info.getUnits();
		double minPrice = 0;
		double maxPrice = 0;
		double minLabelPrice = 0;
		double maxLabelPrice = 0;
		boolean hasComputedFormatedPrice = false;
		// Stays true only if every unit is customized; the button then reads 立即定制.
		boolean isCustomized = true;
		for (String key : (Set<String>) unitMap.keySet()) {
			GoodsUnit sku = (GoodsUnit) unitMap.get(key);

			if (!sku.isCustomize())
				isCustomized = false;
			else
				consultLayout.setVisibility(View.GONE);
			countSelection(sku.getStock(), key);
			// The first unit seeds all four values.
			if (hasComputedFormatedPrice == false) {
				minPrice = sku.getPrice();
				maxPrice = sku.getPrice();
				minLabelPrice = sku.getLabelPrice();
				maxLabelPrice = sku.getLabelPrice();
				hasComputedFormatedPrice = true;
				continue;
			}
			// minPrice keeps the highest price and maxPrice the lowest, and the label prices work
			// the same way, so the range below prints lowest first. Prices 88, 120 and 99 give
			// "88-120".
			if (minPrice < sku.getPrice())
				minPrice = sku.getPrice();
			if (maxPrice > sku.getPrice())
				maxPrice = sku.getPrice();
			if (minLabelPrice < sku.getLabelPrice())
				minLabelPrice = sku.getLabelPrice();
			if (maxLabelPrice > sku.getLabelPrice())
				maxLabelPrice = sku.getLabelPrice();
		}

		if (isCustomized)
			buyButton.setText("立即定制");
		TextView totalPriceView = (TextView) findViewById(R.id.sd_total_price);
		TextView freightAmoutView = (TextView) findViewById(R.id.sd_freight_amount);
		totalPriceView.setTypeface(typeface);
		freightAmoutView.setTypeface(typeface);

		if (minPrice == maxPrice) {
			String priceText = formatPrice(minPrice);
			String fullPriceText = "￥" + formatPrice(minPrice);
			totalPriceView.setText(priceText);
			currentPriceView.setText(fullPriceText);
		} else {
			String priceText = formatPrice(maxPrice) + "-"
					+ formatPrice(minPrice);
			String fullPriceText = "￥" + formatPrice(maxPrice) + "-"
					+ formatPrice(minPrice);
			totalPriceView.setText(priceText);
			currentPriceView.setText(fullPriceText);
		}

		// The struck-through label price hides when all label prices are 0, or when the lowest
		// label price is at most the lowest price and the highest at most the highest price.
		// Example: prices 88 to 120 with every label at 150 show "￥150".
		boolean priceChanged = maxLabelPrice == 0 && minLabelPrice == 0
				|| maxLabelPrice <= maxPrice && minLabelPrice <= minPrice;
		if (priceChanged) {
			freightAmoutView.setVisibility(View.GONE);
			originalPriceView.setVisibility(View.GONE);
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("￥");
			stringBuilder.append(formatPrice(maxLabelPrice));
			if (minLabelPrice > maxLabelPrice) {
				stringBuilder.append("-" + minLabelPrice);
			}
			SpannableString spannableString = new SpannableString(
					stringBuilder.toString());

			spannableString.setSpan(new StrikethroughSpan(), 0,
					stringBuilder.toString().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			freightAmoutView.setText(spannableString);
			originalPriceView.setText(spannableString);
		}
		findViewById(R.id.sd_selection_row).setOnClickListener(new SelectionClickListener(this));
		promoLayout.setOnClickListener(new PromoLayoutClickListener(this));
		// These three read the options marked by resolveSelectedOptions and the sums just counted,
		// so they must follow the loop.
		showSelectedText();
		bindQuantity();
		refreshBottomBar();
		specAdapter = new SpecListAdapter(this, info.getGroups());
		MyExpandableListView specList = (MyExpandableListView) findViewById(R.id.sd_spec_list);
		specList.setAdapter(specAdapter);
		specList.setOnGroupClickListener(new SpecGroupClickListener(this));
		// Every group is expanded; SpecGroupClickListener keeps them from collapsing.
		for (int i = 0; i < specAdapter.getGroupCount(); i++)
			specList.expandGroup(i);

	}

	/**
	 * Whole numbers print without decimals, so 12.0 gives "12". Other values are rounded to two
	 * decimals by the pattern and printed by Double's toString, so 19.9 gives "19.9".
	 */
	public String formatPrice(double d) {
		// The int cast drops the fraction, so equality holds only for whole values within int
		// range.
		int i = (int) d;
		if (i == d)
			return (new StringBuilder()).append(i).toString();
		DecimalFormat decimalformat = new DecimalFormat("###.00");
		DecimalFormat decimalformat1 = new DecimalFormat("###.0");
		Double double1 = Double.valueOf(0);
		Double double2 = Double.valueOf(0);
		try {
			double1 = Double.valueOf(decimalformat.format(d));
			double2 = Double.valueOf(decimalformat1.format(d));
		} catch (Exception e) {
		}
		if (double1 == double2)
			return (new StringBuilder()).append(double2).toString();
		else
			return (new StringBuilder()).append(double1).toString();
	}

	/**
	 * A full key containing ";" is split so that every ordered subset of its parts gets the stock;
	 * a single part is added as it is.
	 */
	public void countSelection(int quantity, String coordinate) {
		if (coordinate.contains(";"))
			countCombinations(coordinate.split(";"), quantity);
		else
			addCount(coordinate, quantity);
	}

	// adds the quantity to every ordered combination of the given coordinates, up to the full one
	public void countCombinations(String ss[], int quantity) {
		// Each pass extends every key from the last pass with each later part, tracking the index
		// of its last part. For parts a, b, c: pass one adds a, b and c; pass two adds a;b, a;c
		// and b;c; pass three adds a;b;c, whose single entry ends the loop.
		HashMap lastRes = new HashMap();
		new HashMap();
		HashMap temp;
		for (; lastRes.size() != 1; lastRes = temp) {
			temp = new HashMap();
			Set lastKeys = lastRes.keySet();
			for (int i = 0; i < ss.length; i++) {
				if (lastRes.size() == 0) {
					temp.put(ss[i], Integer.valueOf(i));
					addCount(ss[i], quantity);
				} else {
					for (String lastCorrd : (Set<String>) lastKeys) {
						// Only later parts are appended, so each subset appears once, in its
						// original order.
						if (((Integer) lastRes.get(lastCorrd)).intValue() < i) {
							temp.put(lastCorrd + ";" + ss[i], Integer.valueOf(i));
							addCount(lastCorrd + ";" + ss[i], quantity);
						}
					}
				}
			}
		}

	}

	/**
	 * Adds num to the key's sum; a new key starts at num.
	 */
	public void addCount(String coordinate, int num) {

		if (selectedCounts.containsKey(coordinate)) {
			int quantity = ((Integer) selectedCounts.get(coordinate))
					.intValue();
			selectedCounts.put(coordinate, Integer.valueOf(quantity + num));
		} else {
			selectedCounts.put(coordinate, Integer.valueOf(num));
		}
	}

	/**
	 * Builds the selection text from the options marked selected. When any group has none, both
	 * texts become "请选择" followed by the missing group names, such as "请选择颜色，尺寸", and the first
	 * gallery image shows. Otherwise the texts list the chosen names, and the chosen unit's price,
	 * label price, services and image (or the first gallery image) are shown.
	 */
	public void showSelectedText() {
		if (isFinishing() || goodsInfo == null)
			return;
		ArrayList specInfos = goodsInfo.getSpec().getGroups();
		StringBuilder tipBuilder = new StringBuilder();
		tipBuilder.append("请选择");
		StringBuilder selectionBuilder = new StringBuilder();
		boolean hasUnselectedSpec = false;

		for (SpecGroup specInfo : (ArrayList<SpecGroup>) specInfos) {
			boolean flag1 = false;

			for (BannerInfo option : specInfo.getOptions()) {
				if (option.isSelected()) {
					selectionBuilder.append(" " + option.getName());
					flag1 = true;
				}
			}

			if (!flag1) {
				tipBuilder.append(specInfo.getName() + "，");
				hasUnselectedSpec = true;
			}
		}

		if (hasUnselectedSpec) {
			// The last character, the trailing "，", is cut.
			selectionView.setText(tipBuilder.toString().subSequence(0,
					tipBuilder.length() - 1));

			if (goodsInfo.getBaseInfo().getImages() != null && goodsInfo.getBaseInfo().getImages().size() != 0) {
				Glide.with(this)
						.load((String) goodsInfo.getBaseInfo().getImages().get(
								0)).placeholder(R.drawable.goods_placeholder).into(thumbView);
				Glide.with(this)
						.load((String) goodsInfo.getBaseInfo().getImages()
								.get(0)).placeholder(R.drawable.goods_placeholder)
						.into(coverImage);
			}
			selectedOptionsView.setText(tipBuilder.toString().subSequence(0,
					tipBuilder.length() - 1));
			bindUnitServices((GoodsUnit) null);
		} else {
			selectionView.setText("已选择" + selectionBuilder.toString());
			selectedOptionsView.setText(selectionBuilder.toString());
			GoodsUnit selectedUnit = getSelectedUnit();
			// A full selection still finds no unit when no unit has that key.
			if (selectedUnit != null) {
				currentPriceView.setText("￥"
						+ formatPrice(selectedUnit.getPrice()));
				bindUnitServices(selectedUnit);

				SpannableString spannableString = new SpannableString("￥"
						+ selectedUnit.getLabelPrice());
				spannableString.setSpan(new StrikethroughSpan(), 0,
						("￥" + selectedUnit.getLabelPrice()).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				originalPriceView.setText(spannableString);
				if (StringUtils.isNotEmpty(selectedUnit.getImage())) {
					Glide.with(this)
							.load(selectedUnit.getImage())
							.placeholder(R.drawable.goods_placeholder)
							.into(thumbView);

					Glide.with(this)
							.load(selectedUnit.getImage())
							.placeholder(R.drawable.goods_placeholder)
							.into(coverImage);
				} else if (goodsInfo.getBaseInfo().getImages() != null && goodsInfo.getBaseInfo().getImages().size() != 0) {
					Glide.with(this)
							.load((String) goodsInfo.getBaseInfo().getImages().get(0))
							.placeholder(R.drawable.goods_placeholder)
							.into(thumbView);
					Glide.with(this)
							.load((String) goodsInfo.getBaseInfo().getImages().get(0))
							.placeholder(R.drawable.goods_placeholder)
							.into(coverImage);
				}
			} else {
				// With no unit for the selection, the first gallery image is loaded in the thumb
				// style.
				bindUnitServices((GoodsUnit) null);
				Glide.with(this)
						.load(AppUtils.appendImageStyle(
								(String) goodsInfo.getBaseInfo().getImages().get(0),
								AppUtils.THUMB_STYLE))
						.placeholder(R.drawable.goods_placeholder)
						.into(thumbView);

				Glide.with(this)
						.load(AppUtils.appendImageStyle(
								(String) goodsInfo.getBaseInfo().getImages().get(0),
								AppUtils.THUMB_STYLE))
						.placeholder(R.drawable.goods_placeholder)
						.into(coverImage);
			}
		}

	}

	/**
	 * Replaces the unit's service rows with a name and description for each service, or clears
	 * them. The service row stays visible while the spec holder has tag views from
	 * bindServiceTags.
	 */
	private void bindUnitServices(GoodsUnit selectedUnit) {
		LinearLayout tagHolder = (LinearLayout) findViewById(R.id.sd_service_holder);
		LinearLayout specHolder = (LinearLayout) findViewById(R.id.sd_spec_holder);
		boolean hasSpecItem = specHolder.getChildCount() != 0;
		ImageView indicator = (ImageView) findViewById(R.id.sd_service_indicator);
		if (selectedUnit == null || selectedUnit.getServices() == null
				|| selectedUnit.getServices().size() == 0) {
			tagHolder.removeAllViews();
			findViewById(R.id.sd_service_row).setVisibility(
					hasSpecItem ? View.VISIBLE : View.GONE);
			indicator.setVisibility(View.GONE);
		} else {
			tagHolder.removeAllViews();
			findViewById(R.id.sd_service_row).setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
			for (ServiceItem tagItem : selectedUnit.getServices()) {
				View view = getLayoutInflater().inflate(R.layout.item_shop_service_tag, null);
				TextView tagView = (TextView) view
						.findViewById(R.id.service_tag_name);
				TextView describeView = (TextView) view
						.findViewById(R.id.service_tag_desc);
				tagView.setText(tagItem.getName());
				describeView.setText(tagItem.getDesc());
				tagHolder.addView(view);
			}
		}
	}

	/**
	 * Resets amount for the current selection and wires plus and minus. With no selection it is 1.
	 * Otherwise it becomes the unit's minimum when it is below it, else 1, and then at most the
	 * stock sum for the selection key. Example: minimum 2, amount 1 and stock sum 5 give 2; a
	 * stock sum of 0 gives 0, which openBuyPage refuses.
	 */
	public void bindQuantity() {
		TextView minusButton = (TextView) findViewById(R.id.sd_minus_btn);
		TextView plusButton = (TextView) findViewById(R.id.sd_plus_btn);
		TextView quantityView = (TextView) findViewById(R.id.sd_quantity);
		String coordinate = getSelectionKey();
		if (StringUtils.isEmpty(coordinate)) {
			amount = 1;
			quantityView.setText((new StringBuilder()).append(amount)
					.toString());
		} else {
			GoodsUnit oneUnit = getSelectedUnit();
			amount = oneUnit != null && amount < oneUnit.getMinAmount() ? oneUnit
					.getMinAmount() : 1;
			int newMaxCount = selectedCounts.containsKey(coordinate) ? ((Integer) selectedCounts
					.get(coordinate)).intValue()
					: 0;
			maxNum = newMaxCount;
			if (amount > newMaxCount)
				amount = newMaxCount;
			quantityView.setText((new StringBuilder()).append(amount)
					.toString());
			// New handlers are made each time so they carry the limit of the current selection.
			minusButton.setOnClickListener(new MinusClickListener(this, quantityView));
			plusButton.setOnClickListener(new PlusClickListener(this, newMaxCount, quantityView));

		}
	}

	/**
	 * Joins the selected options as "group:option" pairs ordered by group id through the TreeMap,
	 * so groups 2 and 1 give "1:10;2:21". A second selected option in one group replaces the
	 * first. The key matches unit keys and selectedCounts only when those list their groups in the
	 * same ascending order.
	 */
	public String getSelectionKey() {
		String key = "";
		if (goodsInfo != null && goodsInfo.getSpec() != null
				&& goodsInfo.getSpec().getGroups() != null) {
			ArrayList groups = goodsInfo.getSpec().getGroups();
			TreeMap specKits = new TreeMap();

			for (SpecGroup specInfo : (ArrayList<SpecGroup>) groups) {
				for (BannerInfo specOption : specInfo.getOptions()) {
					if (specOption.isSelected())
						specKits.put(Integer.valueOf(specInfo.getId()),
								Integer.valueOf(specOption.getId()));
				}
			}

			if (specKits.size() == 0)
				return "";
			Set coordinateSet = specKits.keySet();
			StringBuilder coordinatebuilder = new StringBuilder();
			for (Integer coordinate : (Set<Integer>) coordinateSet) {
				coordinatebuilder.append((new StringBuilder())
						.append(coordinate).append(":")
						.append(specKits.get(coordinate)).append(";")
						.toString());
			}

			// Drops the trailing ";".
			if (coordinatebuilder.length() > 1)
				key = coordinatebuilder.substring(0,
						coordinatebuilder.length() - 1).toString();
		}
		return key;
	}

	/**
	 * A spec with exactly one unit always yields that unit, selection or not. Otherwise the unit
	 * is looked up by getSelectionKey, giving null for no selection or no match.
	 */
	public GoodsUnit getSelectedUnit() {
		GoodsUnit selectedUnit = null;
		if (goodsInfo != null)
			if (goodsInfo.getSpec().getUnits() != null
					&& goodsInfo.getSpec().getUnits().size() == 1) {
				Iterator iterator = goodsInfo.getSpec().getUnits().keySet().iterator();
				if (iterator.hasNext()) {
					String key = (String) iterator.next();
					selectedUnit = (GoodsUnit) goodsInfo.getSpec()
							.getUnits().get(key);
				}
			} else {
				String specKey = getSelectionKey();
				if (!StringUtils.isEmpty(specKey))
					selectedUnit = (GoodsUnit) goodsInfo.getSpec()
							.getUnits().get(specKey);
			}
		return selectedUnit;
	}

	/**
	 * The list hides when the items are missing or empty; null info leaves it as it was.
	 */
	public void bindAttrs(AttrInfo info) {
		if (info != null) {
			MyListView attrList = (MyListView) findViewById(R.id.sd_attr_list);
			attrList.setAdapter(new AttrListAdapter(this, info.getItems()));
			attrList.setVisibility(info != null && info.getItems() != null
					&& info.getItems().size() != 0 ? View.VISIBLE : View.GONE);
		}
	}

	// whether the title and all tags fit into one line of the screen width
	public boolean isTagsFit(GoodsDetail info) {
		// Measures the name and its tag in the tips font, adds 20dp of padding, then adds each
		// tag's text width plus 15dp. The tags fit when the screen width is at least that total.
		boolean fits = false;
		if (info != null) {
			float measureText = ((TextView) findViewById(R.id.sd_tips)).getPaint()
					.measureText(info.getBaseInfo().getName() + info.getBaseInfo().getTag());
			float padding = AppUtils.dip2px(getApplicationContext(), 20f);
			int screenWidth = getScreenWidth();
			TextView tagView = createTagView();
			Iterator iterator = info.getTags().getTags().iterator();
			float totalWidth = measureText + padding + 0.0F;
			while (iterator.hasNext()) {
				BannerInfo tag = (BannerInfo) iterator.next();
				totalWidth = tagView.getPaint().measureText(tag.getName())
						+ AppUtils.dip2px(getApplicationContext(), 15f) + totalWidth;
			}
			fits = screenWidth >= totalWidth;
		}
		return fits;
	}

	/**
	 * White centred text with a 5dp left margin and 5dp by 1dp padding; bindTags then overrides
	 * the colour and padding.
	 */
	public TextView createTagView() {
		TextView tagView = new TextView(this);
		tagView.setGravity(Gravity.CENTER);
		tagView.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppUtils.dip2px(getApplicationContext(), 5f);
		tagView.setLayoutParams(params);
		tagView.setPadding(AppUtils.dip2px(getApplicationContext(), 5f),
				AppUtils.dip2px(getApplicationContext(), 1f),
				AppUtils.dip2px(getApplicationContext(), 5f),
				AppUtils.dip2px(getApplicationContext(), 1f));
		return tagView;
	}

	/**
	 * Rebuilds the goods tags as small labels; the tag padding set here is in raw pixels.
	 */
	public void bindTags(TagGroup group) {
		if (group != null) {
			LinearLayout tagLayout = (LinearLayout) findViewById(R.id.sd_group_tags);
			tagLayout.removeAllViews();
			if (group != null && group.getTags() != null && group.getTags().size() != 0) {
				isTagsFit(goodsInfo);
				for (BannerInfo tag : group.getTags()) {
					TextView tagView = createTagView();
					tagView.setText(tag.getName());
					tagView.setTextSize(12f);
					tagView.setTextColor(getResources().getColor(R.color.goods_tag_text));
					tagView.setPadding(8, 2, 8, 2);
					tagView.setBackgroundResource(R.drawable.goods_tag_bg);
					tagLayout.addView(tagView);
				}
			}
		}
	}

	/**
	 * Binds the goods' base info: the title with an optional tag in black, the subtitle, the
	 * gallery and the buy button's state. State 0 with stock takes the normal path. A non-zero
	 * state disables buying and hides the panel rows, with -1 reading 已下架, and no stock turns the
	 * button into an arrival-notice button. The favourite state is then fetched for logged-in
	 * users.
	 */
	public void bindBaseInfo(ConsultSession info) {
		consultInfo = info;
		if (info == null)
			return;
		TextView tipsView = (TextView) findViewById(R.id.sd_tips);
		TextView nameView = (TextView) findViewById(R.id.sd_subtitle);
		if (StringUtils.isEmpty(info.getTag())) {
			tipsView.setText(info.getName());
		} else
			tipsView.setText(Html.fromHtml("<font color='black'>"
					+ info.getTag() + "</font> " + info.getName()));

		// priceView is given the name here; bindSpec writes the prices to other views.
		priceView.setText(info.getName());
		nameView.setText(info.getSubtitle());
		nameView.setVisibility(StringUtils.isEmpty(info.getSubtitle()) ? View.GONE
				: View.VISIBLE);
		bindGallery(info);
		collectIcon = (ImageView) findViewById(R.id.sd_collect_icon);
		int state = info.getState();
		if (state != 0) {
			findViewById(R.id.sd_selection_row).setVisibility(View.GONE);
			buyButton.setTextColor(getResources().getColor(
					R.color.goods_disabled_gray));
			buyButton.setBackgroundResource(R.drawable.buy_btn_disabled_bg);
			promoLayout.setVisibility(View.GONE);
			consultLayout.setVisibility(View.GONE);
			if (state == -1) {
				buyButton.setText("已下架");
			}
		} else {
			// Stock is the spec's total. At zero or less, the notice is requested at once, and on
			// success AddNoticeListener turns the button into a cancel button.
			if (goodsInfo.getSpec().getStock() <= 0) {
				findViewById(R.id.sd_selection_row).setVisibility(View.GONE);
				buyButton.setTextColor(getResources().getColor(
						R.color.goods_tag_text));
				buyButton.setBackgroundResource(R.color.goods_disabled_gray);
				buyButton.setClickable(false);
				buyButton.setText("已售罄，到货提醒我");
				buyButton.setBackgroundColor(getResources().getColor(
						R.color.goods_soldout_bg));
				addArrivalNotice(buyButton);
				buyButton.setOnClickListener(new ArrivalNoticeClickListener(this));
				consultLayout.setVisibility(View.GONE);
				promoLayout.setVisibility(View.GONE);
			}
		}
		if (state == 1) {// sold out of the selected city
			TextView warningView = (TextView) findViewById(R.id.sd_city_warning);
			warningView.setVisibility(View.VISIBLE);
			// targetCity is the shown city and crtCity the requested one; an unnamed requested
			// city reads 其他城市.
			City targetCity = CityDao.getInstance(this).getCity(cityId);
			City crtCity = CityDao.getInstance(this).getCity(reqCityId);
			warningView
					.setText("\u24d8" + "此商品不在您所在的城市(" + targetCity.getName()
							+ ")出售，您看到的是此商品在"
							+ (StringUtils.isNotEmpty(crtCity.getName()) ? crtCity.getName() : "其他城市")
							+ "的展示效果，您可以通过生日商店主页的左上角按钮切换收货城市。");
		}
		// When logged out, the icon shows as not collected and isFavor stays as it was.
		if (isLoggedIn()) {
			ApiClient.getCollectState("" + info.getId(),
					new CollectStateListener(this));
		} else {
			collectIcon.setBackgroundResource(R.drawable.collect_icon_normal);
		}
		findViewById(R.id.sd_collect_btn).setOnClickListener(new CollectClickListener(this));
		findViewById(R.id.sd_base_info_row).setOnClickListener(new BaseInfoClickListener(this, info));
	}

	/**
	 * Downloads the share image with "?imageslim" appended and saves it under shareDir as "t" plus
	 * the URL's hash and ".jpg", so one URL always maps to one file name.
	 */
	public void downloadShareImage(ShareContent info) {
		new ImageDownloadTask(info.getImageUrl() + "?imageslim",
				shareDir, "t" + info.getImageUrl().hashCode() + ".jpg",
				new ShareImageCallback(this, info)).execute(new Void[0]);
	}

	/**
	 * Both calls send itemId as text; their listeners switch the button between the two states.
	 */
	private void addArrivalNotice(Button buyBtn) {
		ApiClient.addArrivalNotice("" + itemId, new AddNoticeListener(this, buyBtn));
	}

	private void cancelArrivalNotice(Button buyBtn) {
		ApiClient.cancelArrivalNotice("" + itemId, new CancelNoticeListener(this, buyBtn));
	}

	/**
	 * Lets the share helper see every result first, then resumes the action each request code
	 * belongs to, acting only on RESULT_OK: 0 is the favourite after login, 2 the WeChat order, 1
	 * a city change reload, 8 the arrival notice after login, 4 a reload after an order, and 5
	 * keeps the returned service info.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultHandler != null) {
			resultHandler.handleResult(requestCode, resultCode, data);
			resultHandler.handleCallback(requestCode, resultCode, data);

		}
		if (resultCode == RESULT_OK && requestCode == 0) {
			toggleCollect();
		}
		if (resultCode == RESULT_OK && requestCode == 2) {
			openWxOrder();
		}
		// The newly saved city replaces cityId before the reload.
		if (resultCode == RESULT_OK && requestCode == 1) {
			cityId = PrefUtils.getCity(getApplicationContext()).getId();
			loadItemInfo();
		}
		if (resultCode == RESULT_OK && requestCode == 8) {
			addArrivalNotice(buyButton);
		}
		if (requestCode == 4 && resultCode == RESULT_OK) {
			loadItemInfo();
		}
		if (resultCode == RESULT_OK && requestCode == 5 && data != null) {
			serviceInfo = (MindInfo) data
					.getSerializableExtra("MindServiceInfo");
		}
		// Request 9 is the login screen started from openMindService, request 10 the one started
		// from openBuyPage; once logged in, each goes on to the page it was opened for.
		if (resultCode == RESULT_OK && requestCode == 9) {
			openMindService();
		}
		if (resultCode == RESULT_OK && requestCode == 10) {
			openBuyPage();
		}
	}

	/**
	 * Asks for the opposite of isFavor; the local flag flips only when CollectListener gets a
	 * result.
	 */
	public void toggleCollect() {
		ApiClient.setCollect("" + goodsInfo.getBaseInfo().getId(),
				!isFavor, new CollectListener(this));
	}

	/**
	 * The gallery's auto scroll runs only while the page is in front; onResume starts it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		imagePager.stopAutoScroll();
		MobclickAgent.onPageEnd(getLocalClassName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		imagePager.startAutoScroll();
		MobclickAgent.onPageStart(getLocalClassName());
	}

	/**
	 * Builds one image view per gallery URL plus a closing page, then starts auto scroll; with no
	 * images, the holder hides. Pulling past the closing page opens the panel.
	 */
	public void bindGallery(ConsultSession info) {
		if (isFinishing())
			return;
		LinearLayout dotHolder = (LinearLayout) findViewById(R.id.sd_dot_holder);
		if (info == null || info.getImages() == null
				|| info.getImages().size() == 0) {
			findViewById(R.id.sd_thumb_holder).setVisibility(View.GONE);
			return;
		}
		ArrayList list = info.getImages();
		ArrayList bannerItems = new ArrayList();
		for (String imgUrl : (ArrayList<String>) list) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.leftMargin = 0;
			layoutParams.topMargin = 0;
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(
					this)
					.load(AppUtils.appendImageStyle(imgUrl, AppUtils.GALLERY_STYLE))
					.placeholder(R.drawable.gallery_placeholder)
					.into(imageView);
			bannerItems.add(imageView);
		}
		bannerItems.add(getLayoutInflater().inflate(R.layout.item_shop_banner_end, null));
		imagePager.setAdapter(new GuidePagerAdapter(bannerItems));
		imagePager.setIndicator(dotHolder);
		// bannerItems counts the closing page, so the dots hide when there is a single image.
		dotHolder.setVisibility(bannerItems.size() <= 2 ? View.GONE
				: View.VISIBLE);
		imagePager.startAutoScroll();
		imagePager.setOnLoadMoreListener(new GalleryLoadMoreListener(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		imagePager.stopAutoScroll();
	}

	/**
	 * VdsAgent is told of every item and its result. Home records a cancel event and finishes the
	 * page.
	 */
	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		VdsAgent.onOptionsItemSelected(this, menuitem);
		boolean flag;
		if (menuitem.getItemId() == android.R.id.home) {
			AppUtils.trackEvent(this, pageName + "_action", "cancel");

			finish();
			flag = true;
			VdsAgent.handleClickResult(new Boolean(true));
		} else {
			flag = super.onOptionsItemSelected(menuitem);
			VdsAgent.handleClickResult(new Boolean(flag));
		}
		return flag;
	}

	public Typeface createNumberTypeface() {
		return Typeface.createFromAsset(getAssets(), "fonts/Helvetica_neue_thin.ttf");
	}

	/**
	 * Every exit returns RESULT_OK with itemId and isFavor, so the caller can update its favourite
	 * mark.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("itemId", itemId);
		intent.putExtra("isFavor", isFavor);
		setResult(RESULT_OK, intent);
		super.finish();
		overridePendingTransition(AppUtils.getCloseEnterAnim(getApplicationContext()),
				AppUtils.getCloseExitAnim(getApplicationContext()));
	}

	/**
	 * Reports the view of the goods with the referrer and action code 2.
	 */
	final void postGoodsAction() {
		ApiClient.postGoodsAction("" + itemId, referrer, 2, new MindActionListener(this));
	}

	/**
	 * The page script calls this through the bridge on a background thread, so the resize is
	 * posted to the UI thread.
	 */
	@JavascriptInterface
	public void webLoadOver(int paramInt) {
		runOnUiThread(new WebLoadOverRunnable(this));
	}

	/** 微信送礼 */
	static class WxOrderClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		WxOrderClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		/** The first tap shows the selection and names the button 微信送礼; the next sends the chosen unit as a gift. */
		@Override
		public void onClick(View v) {
			// The button reads 微信送礼 only after openWxOrder has renamed it, so the second tap
			// places the gift order.
			if ("微信送礼".equals(((Button) v).getText().toString())) {
				a.openWeiXinOrder();
			} else {
				a.openWxOrder();
			}
		}
	}

	/** The bar's back arrow. */
	static class TitleBarActionListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		TitleBarActionListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Goes through onBackPressed, so an open panel closes first.
			a.onBackPressed();
		}
	}

	/** The shop line: ask the shop. */
	static class ShopClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		ShopClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.openConsult();
		}
	}

	/** 咨询 */
	static class ConsultClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		ConsultClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.openConsult();
		}
	}

	/** 立即购买 */
	static class BuyClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		BuyClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.openBuyPage();
		}
	}

	/** Opens the choice panel (spec, count). */
	static class DetailPanelClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		DetailPanelClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.expandDetail();
		}
	}

	/** The chosen spec line opens the choice panel. */
	static class SelectionClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		SelectionClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.expandDetail();
		}
	}

	/** The promotion line opens the choice panel. */
	static class PromoLayoutClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		PromoLayoutClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.expandDetail();
		}
	}

	/** The mind service (card, wrapping). */
	static class MindAgentClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		MindAgentClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.openMindService();
		}
	}

	/** Favourite or not (after logging in, request 0). */
	static class CollectClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		CollectClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			if (!a.isLoggedIn()) {
				a.startActivityForResult(new Intent(a, LoginActivity.class), 0);
				return;
			}
			a.toggleCollect();
		}
	}

	/** Out of stock: be told when it is back (after logging in, request 8). */
	static class ArrivalNoticeClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		ArrivalNoticeClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			if (!a.isLoggedIn()) {
				a.startActivityForResult(new Intent(a, LoginActivity.class), 8);
				return;
			}
			a.addArrivalNotice(a.buyButton);
		}
	}

	/** No network page: try again. */
	static class RefreshClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		RefreshClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Checks again before hiding the tip and reloading.
			if (a.hasNetwork()) {
				a.findViewById(R.id.sd_no_network_tip).setVisibility(View.GONE);
				a.loadItemInfo();
			} else {
				a.showShortToast("网络连接失败，请检查网络设置");
			}
		}
	}

	/** Shows the whole description. */
	static class DescribeClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		DescribeClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Lifts the 150dp cut, hides the more button and resizes the pager to the now longer
			// page.
			ViewGroup.LayoutParams params = a.webView.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			a.webView.setLayoutParams(params);
			v.setVisibility(View.GONE);
			a.setViewPagerParams(a.viewPager.getCurrentItem());
		}
	}

	/** What the mind service is. */
	static class MindTipClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		MindTipClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			DialogUtils.showDialog(a, "心服务", "为礼物加上贺卡、包装等心意服务，让祝福更贴心", "知道了");
		}
	}

	/** The service tags explained. */
	static class ServiceTipClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;

		ServiceTipClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The tapped view's text becomes the dialog body.
			CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
			DialogUtils.showDialog(a, "服务说明", String.valueOf(text), "知道了");
		}
	}

	/** All reviews. */
	static class AllCommentsClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;
		final EvaluationSummary evaluation;

		AllCommentsClickListener(ShopItemDetailActivity a, EvaluationSummary evaluation) {
			this.a = a;
			this.evaluation = evaluation;
		}

		@Override
		public void onClick(View v) {
			a.openEvaluate();
		}
	}

	/** The reviews shown open all reviews. */
	static class CommentLayoutClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;
		final EvaluationSummary evaluation;
		final MyListView list;

		CommentLayoutClickListener(ShopItemDetailActivity a, EvaluationSummary evaluation, MyListView list) {
			this.a = a;
			this.evaluation = evaluation;
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			a.openEvaluate();
		}
	}

	/** Asks online about the goods. */
	static class BaseInfoClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;
		final ConsultSession info;

		BaseInfoClickListener(ShopItemDetailActivity a, ConsultSession info) {
			this.a = a;
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			a.startOnlineConsult(info);
		}
	}

	/** 编辑精选 */
	static class EditorChoiceClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;
		final GoodsDetail res;

		EditorChoiceClickListener(ShopItemDetailActivity a, GoodsDetail res) {
			this.a = a;
			this.res = res;
		}

		@Override
		public void onClick(View v) {
			// Uses the WeChat order link when it has a URL; otherwise the panel opens.
			LinkInfo link = res.getWxOrderLink();
			if (link != null && StringUtils.isNotEmpty(link.getUrl())) {
				Intent intent = new Intent(a, WebBrowserActivity.class);
				intent.putExtra("url", link.getUrl());
				a.startActivity(intent);
			} else {
				a.expandDetail();
			}
		}
	}

	/** A promotion's page. */
	static class PromotionLinkClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;
		final PromotionInfo promotion;

		PromotionLinkClickListener(ShopItemDetailActivity a, PromotionInfo promotion) {
			this.a = a;
			this.promotion = promotion;
		}

		@Override
		public void onClick(View v) {
			LinkInfo link = promotion.getLink();
			if (link == null || StringUtils.isEmpty(link.getUrl())) {
				return;
			}
			Intent intent = new Intent(a, WebBrowserActivity.class);
			intent.putExtra("url", link.getUrl());
			a.startActivity(intent);
		}
	}

	/** Shows or hides the other promotions. */
	static class PromotionToggleListener implements View.OnClickListener {
		final ShopItemDetailActivity a;
		final LinearLayout layout;
		final TextView label;

		PromotionToggleListener(ShopItemDetailActivity a, LinearLayout layout, TextView label) {
			this.a = a;
			this.layout = layout;
			this.label = label;
		}

		@Override
		public void onClick(View v) {
			// Flips the layout, setting the label to 收起 when showing and 展开 when hiding.
			boolean show = layout.getVisibility() != View.VISIBLE;
			layout.setVisibility(show ? View.VISIBLE : View.GONE);
			label.setText(show ? "收起" : "展开");
		}
	}

	/** The freight explained. */
	static class FreightLabelClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;
		final ShippingInfo info;

		FreightLabelClickListener(ShopItemDetailActivity a, ShippingInfo info) {
			this.a = a;
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			DialogUtils.showDialog(a, info.getName(), info.getDesc(), "知道了");
		}
	}

	/** The gift service explained. */
	static class GiftLabelClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;
		final ShippingInfo info;

		GiftLabelClickListener(ShopItemDetailActivity a, ShippingInfo info) {
			this.a = a;
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			DialogUtils.showDialog(a, info.getName(), info.getDesc(), "知道了");
		}
	}

	/** Shows or hides the shipping description. */
	static class ShippingClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;
		final ShippingInfo info;
		final LinearLayout descLayout;
		final ImageView indicator;
		final ImageView iconView;

		ShippingClickListener(ShopItemDetailActivity a, ShippingInfo info, LinearLayout descLayout, ImageView indicator, ImageView iconView) {
			this.a = a;
			this.info = info;
			this.descLayout = descLayout;
			this.indicator = indicator;
			this.iconView = iconView;
		}

		@Override
		public void onClick(View v) {
			// The arrow is turned 90 degrees while the description shows.
			boolean show = descLayout.getVisibility() != View.VISIBLE;
			descLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			indicator.setRotation(show ? 90 : 0);
		}
	}

	/** Shows or hides the size chart. */
	static class SizeFormToggleListener implements View.OnClickListener {
		final ShopItemDetailActivity a;
		final ImageView openIcon;
		final ImageView closeIcon;
		final LinearLayout layout;
		final FormView form;

		SizeFormToggleListener(ShopItemDetailActivity a, ImageView openIcon, ImageView closeIcon, LinearLayout layout, FormView form) {
			this.a = a;
			this.openIcon = openIcon;
			this.closeIcon = closeIcon;
			this.layout = layout;
			this.form = form;
		}

		@Override
		public void onClick(View v) {
			boolean show = layout.getVisibility() != View.VISIBLE;
			layout.setVisibility(show ? View.VISIBLE : View.GONE);
			openIcon.setVisibility(show ? View.GONE : View.VISIBLE);
			closeIcon.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** One less (at least 1). */
	static class MinusClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;
		final TextView quantityView;

		MinusClickListener(ShopItemDetailActivity a, TextView quantityView) {
			this.a = a;
			this.quantityView = quantityView;
		}

		@Override
		public void onClick(View v) {
			// This button never takes the amount below 1, and an amount of 0 stays 0.
			if (a.amount > 1) {
				a.amount--;
			}
			quantityView.setText(String.valueOf(a.amount));
		}
	}

	/** One more (up to the stock). */
	static class PlusClickListener implements View.OnClickListener {
		final ShopItemDetailActivity a;
		final int max;
		final TextView quantityView;

		PlusClickListener(ShopItemDetailActivity a, int max, TextView quantityView) {
			this.a = a;
			this.max = max;
			this.quantityView = quantityView;
		}

		@Override
		public void onClick(View v) {
			// max is the stock sum fixed when bindQuantity made this handler.
			if (a.amount >= max) {
				a.showShortToast("库存不足");
				return;
			}
			a.amount++;
			quantityView.setText(String.valueOf(a.amount));
		}
	}

	/** The goods: everything on the page is bound from it. */
	static class GoodsDetailListener extends ApiCallback {
		final ShopItemDetailActivity a;

		GoodsDetailListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoadingDialog("加载中...");
		}

		@Override
		public void success(Object obj) {
			// goodsInfo is set before binding because the binders read the field.
			a.dismissLoadingDialog();
			if (!a.isFinishing() && obj instanceof GoodsDetail) {
				a.goodsInfo = (GoodsDetail) obj;
				a.bindGoodsInfo((GoodsDetail) obj);
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			if (a.isFinishing()) {
				return;
			}
			a.showShortToast(msg);
			// A failure shows the retry tip, whatever the cause.
			a.findViewById(R.id.sd_no_network_tip).setVisibility(View.VISIBLE);
			a.findViewById(R.id.sd_refresh_btn).setOnClickListener(new RefreshClickListener(a));
		}
	}

	static class CommentsListener extends ApiCallback {
		final ShopItemDetailActivity a;

		CommentsListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			if (!a.isFinishing() && obj instanceof CommentResult) {
				a.bindComments((CommentResult) obj);
			}
		}
	}

	/** The adverts of the shop: the first one shows under the goods; a tap opens it. */
	static class AdvertLoadListener extends ApiCallback {
		final ShopItemDetailActivity a;

		AdvertLoadListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			// Only the first advert is used; an empty list, another type or a missing image leaves
			// the view as it was.
			if (a.isFinishing() || !(obj instanceof ArrayList) || ((ArrayList) obj).isEmpty()) {
				return;
			}
			final BannerInfo advert = (BannerInfo) ((ArrayList) obj).get(0);
			ImageView container = (ImageView) a.findViewById(R.id.sd_advert);
			if (container == null || StringUtils.isEmpty(advert.getImageUrl())) {
				return;
			}
			container.setVisibility(View.VISIBLE);
			Glide.with(a).load(advert.getImageUrl()).into(container);
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a URL, the tap does nothing.
					if (StringUtils.isNotEmpty(advert.getUrl())) {
						Intent intent = new Intent(a, WebBrowserActivity.class);
						intent.putExtra("url", advert.getUrl());
						a.startActivity(intent);
					}
				}
			});
		}
	}

	/** Whether the user keeps this goods among the favourites. */
	static class CollectStateListener extends ApiCallback {
		final ShopItemDetailActivity a;

		CollectStateListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (!a.isFinishing()) {
				// A missing "collected" key reads as false.
				a.isFavor = data.optBoolean("collected");
				a.findViewById(R.id.sd_collect_btn).setSelected(a.isFavor);
			}
		}
	}

	static class CollectListener extends ApiCallback {
		final ShopItemDetailActivity a;

		CollectListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
			if (a.isFinishing()) {
				return;
			}
			// The flag flips locally on any result; the reply itself is not read.
			a.isFavor = !a.isFavor;
			a.findViewById(R.id.sd_collect_btn).setSelected(a.isFavor);
			a.showShortToast(a.isFavor ? "已收藏" : "已取消收藏");
		}

		@Override
		public void handleFailure(int status, String msg, boolean network) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** The goods' view was counted. */
	static class MindActionListener extends ApiCallback {
		final ShopItemDetailActivity a;

		MindActionListener(ShopItemDetailActivity a) {
			this.a = a;
		}
	}

	static class AddNoticeListener extends ApiCallback {
		final ShopItemDetailActivity a;
		final Button button;

		AddNoticeListener(ShopItemDetailActivity a, Button button) {
			this.a = a;
			this.button = button;
		}

		@Override
		public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
			if (a.isFinishing()) {
				return;
			}
			a.showShortToast("到货后会通知您");
			button.setText("取消到货提醒");
			// The same button now cancels the notice.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					a.cancelArrivalNotice(button);
				}
			});
		}

		@Override
		public void handleFailure(int status, String msg, boolean network) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	static class CancelNoticeListener extends ApiCallback {
		final ShopItemDetailActivity a;
		final Button button;

		CancelNoticeListener(ShopItemDetailActivity a, Button button) {
			this.a = a;
			this.button = button;
		}

		@Override
		public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
			if (a.isFinishing()) {
				return;
			}
			a.showShortToast("已取消到货提醒");
			button.setText("到货提醒");
			// Restores the notice handler, which checks the login first.
			button.setOnClickListener(new ArrivalNoticeClickListener(a));
		}

		@Override
		public void handleFailure(int status, String msg, boolean network) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** The online service is ready (or could not start). */
	static class ChatParamsCallback implements com.sobot.chat.a_2.Callback {
		final ShopItemDetailActivity a;

		ChatParamsCallback(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onSuccess() {
			// The view change is posted to the UI thread and skipped once the page is finishing.
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!a.isFinishing()) {
						a.consultLayout.setEnabled(true);
					}
				}
			});
		}

		@Override
		public void onFailure(String reason) {
			android.util.Log.e("ShopItemDetail", "chat: " + reason);
		}
	}

	/** The bottom bar of the chosen unit: into the cart, or buy at once. */
	static class BottomBarCallback implements BottomBarHolder.Callback {
		final ShopItemDetailActivity a;

		BottomBarCallback(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onAddToCart(GoodsUnit unit) {
			CartItem3 item = new CartItem3();
			item.setSkuId(unit.getUnitId());
			item.setGoodsId(String.valueOf(a.itemId));
			item.setName(a.goodsInfo != null && a.goodsInfo.getBaseInfo() != null
					? a.goodsInfo.getBaseInfo().getName() : "");
			// At least 1 is added each time, even when amount is 0.
			item.setNum(Math.max(1, a.amount));
			item.setSource(a.referrer);
			ArrayList<CartItem3> cart = PrefUtils.getLocalCart();
			if (cart == null) {
				cart = new ArrayList<CartItem3>();
			}
			CartItem3 same = null;
			// Lines match by sku id; with several matches, the last one gets the count added.
			for (CartItem3 line : cart) {
				if (item.getSkuId() != null && item.getSkuId().equals(line.getSkuId())) {
					same = line;
				}
			}
			if (same != null) {
				same.setNum(same.getNum() + item.getNum());
			} else {
				cart.add(item);
			}
			PrefUtils.saveLocalCart(cart);
			// Screens registered for this action refresh their carts.
			a.sendBroadcast(new Intent("com.octinn.update.shoppingcar"));
			a.showShortToast("已加入购物车");
		}

		@Override
		public void onBuyNow(GoodsUnit unit) {
			a.openBuyPage();
		}
	}

	/** The shared picture is downloaded: shares use the local file. */
	static class ShareImageCallback extends ImageDownloadTask.ImageDownloadTaskListener {
		final ShopItemDetailActivity a;
		final ShareContent info;

		ShareImageCallback(ShopItemDetailActivity a, ShareContent info) {
			this.a = a;
			this.info = info;
		}

		@Override
		public void onFileSaved(File file) {
			// The ShareContent now points at the local file.
			info.setImagePath(file.getAbsolutePath());
		}

		@Override
		public void onFailed(String msg) {
		}
	}

	/** The detail page finished loading: the pager takes its height. */
	static class WebLoadOverRunnable implements Runnable {
		final ShopItemDetailActivity a;

		WebLoadOverRunnable(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			if (!a.isFinishing()) {
				a.setViewPagerParams(a.viewPager.getCurrentItem());
			}
		}
	}

	/** The asset page has loaded: the detail data is set on it. */
	static class DetailDataClient extends WebViewClient {
		final String script;

		DetailDataClient(String script) {
			this.script = script;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the asset page's finish triggers the script, so loading the javascript: URL
			// does not inject the data again.
			if ("file:///android_asset/www/cakeMain.html".equals(url))
				view.loadUrl(script);
		}

		/** A link in the detail still goes to the browser, as it did before the page had a client. */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the web view from loading the URL itself; returning false when
			// no app handles it lets the web view load it.
			try {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}
	}

	static class DetailHeightRunnable implements Runnable {
		final ShopItemDetailActivity a;

		DetailHeightRunnable(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			if (!a.isFinishing()) {
				a.setViewPagerParams(a.viewPager.getCurrentItem());
			}
		}
	}

	/** The title bar turns opaque as the page scrolls up. */
	static class TitleBarScrollListener implements mScrollview.OnScrollListener {
		final ShopItemDetailActivity a;
		final ColorDrawable background;

		TitleBarScrollListener(ShopItemDetailActivity a, ColorDrawable background) {
			this.a = a;
			this.background = background;
		}

		@Override
		public void onScroll(mScrollview view, int scrollY, int oldScrollY) {
			// The bar reaches full opacity after scrolling half the screen width. With a 1080 px
			// screen the range is 540, and scrollY 270 gives alpha 127.
			int range = Math.max(1, a.getScreenWidth() / 2);
			int alpha = Math.min(255, Math.max(0, scrollY * 255 / range));
			background.setAlpha(alpha);
			a.titleView.setAlpha(alpha / 255f);
		}
	}

	/** The spec groups stay open. */
	static class SpecGroupClickListener implements ExpandableListView.OnGroupClickListener {
		final ShopItemDetailActivity a;

		SpecGroupClickListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Consuming the click keeps the groups expanded.
			return true;
		}
	}

	/** The size chart scrolls sideways without the page taking the touch. */
	static class SizeFormTouchListener implements View.OnTouchListener {
		final ShopItemDetailActivity a;
		final FormView form;

		SizeFormTouchListener(ShopItemDetailActivity a, FormView form) {
			this.a = a;
			this.form = form;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getParent() != null) {
				// Parents may not intercept until the finger lifts or the gesture is cancelled;
				// returning false lets the form handle the touch too.
				v.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
						&& event.getAction() != MotionEvent.ACTION_CANCEL);
			}
			return false;
		}
	}

	/** Pulling past the last picture opens the choice panel. */
	static class GalleryLoadMoreListener implements LoadMoreViewPager.OnLoadMoreListener {
		final ShopItemDetailActivity a;

		GalleryLoadMoreListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onLoadMore() {
			a.expandDetail();
		}
	}

	/** The choice panel closed: its line can be tapped again. */
	static class ExpandAnimationCallback extends AnimatorListenerAdapter {
		/**
		 * Runs once the arrow has hidden after expandDetail; only then does the arrow get a
		 * handler that opens the panel.
		 */
		final ShopItemDetailActivity a;

		ExpandAnimationCallback(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			a.expandButton.setOnClickListener(new DetailPanelClickListener(a));
		}
	}

	static class CollapseAnimationCallback extends AnimatorListenerAdapter {
		final ShopItemDetailActivity a;

		CollapseAnimationCallback(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Runs after collapseDetail shows the arrow again, and removes its handler.
			a.expandButton.setOnClickListener(null);
		}
	}

	/** The detail tabs: the pager takes the height of the tab shown. */
	static class DetailPageChangeListener implements ViewPager.OnPageChangeListener {
		final ShopItemDetailActivity a;

		DetailPageChangeListener(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			a.setViewPagerParams(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** The detail tabs (picture and text, parameters, reviews), titled by tabTitles. */
	static class DetailPagerAdapter extends PagerAdapter {
		final ShopItemDetailActivity a;

		DetailPagerAdapter(ShopItemDetailActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.tabViews.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A position beyond the titles gives an empty title.
			return position < a.tabTitles.size() ? (String) a.tabTitles.get(position) : "";
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = (View) a.tabViews.get(position);
			// The same view objects are reused, so a view still attached elsewhere is detached
			// before it is added.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/** The goods' parameters: one row each. */
	static class AttrListAdapter extends BaseAdapter {
		final ShopItemDetailActivity a;
		final ArrayList items;

		AttrListAdapter(ShopItemDetailActivity a, ArrayList items) {
			this.a = a;
			// A null list becomes empty, so getCount always has a list to count.
			this.items = items != null ? items : new ArrayList();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused only when they are TextViews.
			TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(a);
			text.setPadding(24, 8, 24, 8);
			Object item = items.get(position);
			// BannerInfo items read "name：title"; anything else shows its string form.
			text.setText(item instanceof BannerInfo
					? ((BannerInfo) item).getName() + "：" + ((BannerInfo) item).getTitle()
					: String.valueOf(item));
			return text;
		}
	}

	/**
	 * The spec groups with their options in a row; choosing one unchooses the others of its
	 * group, then the chosen unit, its price and count follow.
	 */
	static class SpecListAdapter extends BaseExpandableListAdapter {
		final ShopItemDetailActivity a;
		final ArrayList groups;

		SpecListAdapter(ShopItemDetailActivity a, ArrayList groups) {
			this.a = a;
			this.groups = groups != null ? groups : new ArrayList();
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group has one child: a row holding all of its options.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((SpecGroup) groups.get(groupPosition)).getOptions();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(a);
			title.setPadding(24, 16, 24, 8);
			title.setText(((SpecGroup) groups.get(groupPosition)).getName());
			return title;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			LinearLayout row = new LinearLayout(a);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(24, 8, 24, 8);
			final ArrayList<BannerInfo> options = ((SpecGroup) groups.get(groupPosition)).getOptions();
			for (final BannerInfo option : options != null ? options : new ArrayList<BannerInfo>()) {
				TextView cell = new TextView(a);
				cell.setPadding(16, 8, 16, 8);
				cell.setText(option.getName());
				// Selected options are red and the others dark grey.
				cell.setTextColor(option.isSelected() ? Color.RED : Color.DKGRAY);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Selection works by identity: the tapped option is selected and every
						// other option in the same group is cleared.
						for (BannerInfo other : options) {
							other.setSelected(other == option);
						}
						// Redraws the rows, then refreshes the selection text, quantity and bottom
						// bar for the new key.
						notifyDataSetChanged();
						a.showSelectedText();
						a.bindQuantity();
						a.refreshBottomBar();
					}
				});
				row.addView(cell);
			}
			return row;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
}
