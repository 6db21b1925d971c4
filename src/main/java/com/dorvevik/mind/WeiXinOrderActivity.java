/*
 * Builds a one-item order form for goods delivered in a chosen city, fills it from server data,
 * works out the amount to pay, and then creates and pays the order. Order parameters arrive as
 * intent extras or as a JSON object inside a data URI. onCreate then starts the goods, shipping
 * and payment-option requests through ApiClient. The nested static callbacks and listeners each
 * hold the activity and write straight into its fields (goods, coupon, giftCard, cardPrice,
 * payOrder, payType), after which updatePrice recomputes totalPrice from those fields. The coupon,
 * price and help-page steps dereference goods, so they need the goods loaded first. Submitting
 * passes through login, coupon and phone checks to placeOrder, which creates the order once and
 * hands it to the pay call chosen by payType.
 */
package com.dorvevik.mind;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.GoodsInfo;
import com.dorvevik.mind.api.PayOrder;
import com.dorvevik.mind.dao.CityDao;
import com.dorvevik.mind.entity.AccountBinding;
import com.dorvevik.mind.entity.AddressEntity;
import com.dorvevik.mind.entity.CartItem2;
import com.dorvevik.mind.entity.CartListResponse;
import com.dorvevik.mind.entity.Coupon;
import com.dorvevik.mind.entity.DeliveryInfo;
import com.dorvevik.mind.entity.DeliveryItem;
import com.dorvevik.mind.entity.Discount;
import com.dorvevik.mind.entity.OrderRequest;
import com.dorvevik.mind.entity.ShippingInfo;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.MyListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * Extends BasePayActivity, which supplies the payByBalance, payByWeixin, payByAlipay and payByBank
 * calls used here and reports back through the overridden onPaySuccess and onPayFailure.
 */
public class WeiXinOrderActivity extends BasePayActivity {

	/** 商品图片 */
	CircleImageView goodsImage;

	/** 商品id */
	int goodsId;
	/** 城市id */
	int cityId;
	/** 规格id */
	String unitId;
	/** 规格名称 */
	private String unitName;
	/** 商品名称 */
	private String goodsName;
	/** 数量 */
	int amount;
	/** 来源页tag */
	String pageTag;

	/** 商品信息 */
	GoodsInfo goods;
	/** 配送方式 */
	private ShippingInfo shipping;

	/** 商品单价 */
	private double unitPrice;
	/** 物品总价 */
	private double totalPrice;

	/** 用户信息 */
	UserInfo user;

	/** 微信sdk */
	private IWXAPI wxApi2;

	/** 优惠卷 */
	private Coupon coupon;
	/** 优惠卷id */
	int couponId;
	/** 微信绑定信息 */
	private AccountBinding boundAccount;
	/** 下单请求数据 */
	OrderRequest orderRequest;
	/** 贺卡价格 */
	private double cardPrice;
	/** 选中的礼品卡 */
	Discount giftCard;
	/** 支付类型 */
	int payType;
	boolean hasCard = false;
	boolean hasCoupon = false;
	/** 是否生产了支付订单 */
	boolean payOrderReady = false;
	/** 购买商品列表 */
	GoodsAdapter goodsAdapter = new GoodsAdapter(this);
	/**
	 * Raw list of CartItem2 payment options. GoodsAdapter reads this field through the activity,
	 * so it must be reassigned before notifyDataSetChanged is called.
	 */
	ArrayList goodsList = new ArrayList();
	/** 微信回调广播 */
	private final BroadcastReceiver orderReceiver = new OrderReceiver(this);
	/**
	 * Called by OrderReceiver once per pending authorization. WxCodeCallback handles the server's
	 * answer to the code and hides the bind row on success.
	 */
	public void handleWeixinCode(String code) {
		ApiClient.getWxCode(code, new WxCodeCallback(this));
	}

	/** 支付订单 */
	PayOrder payOrder;

	/** 留言 */
	EditText remarkInput;
	/** 地图信息 */
    private String mapUri;
	/**
	 * Taken from coupon.isDefault() whenever a coupon is applied, both in applyDefaultCoupon and
	 * after a pick in the coupon screen.
	 */
	private boolean couponUsed;
	/** 地址栏 */
	private LinearLayout addressLayout;
	private TextView addressName;
	/** 卡价格 */
	private TextView cardPriceText;
	private TextView amountText;
	/** 礼品卡 */
	private TextView giftCardText;
	/** 地址信息 */
	AddressEntity address;
	/** 优惠券名称 */
	private TextView couponNameText;
	/** 优惠券图标 */
	private ImageView couponImage;
	/** 修改留言 */
	private TextView changeWordsLink;
	/**
	 * Stays empty unless the city name resolved in onCreate; ShippingClickListener shows no dialog
	 * while it is empty.
	 */
	String cityNotice = "";

	int payMethod = 0;
	
	/** 默认优惠券id */
	private int defaultCouponId;

	/** 选择地址的请求码 */
	private final int addressRequestCode = 1;
	/** 配送城市提示 */
	private final String cityNoticeFormat = "「若多出实际运费，客服将自动退还」\n您选择的是[%s]的商品，请确保收礼人的地址在配送范围内，若需要订购其他城市，返回首页切换城市。";
	/** 默认留言 */
	final String[] sendWords = new String[]{"\u6211\u4e3a\u4f60\u7cbe\u5fc3\u51c6\u5907\u4e86\u793c\u7269\uff0c\u5feb\u6765\u770b\u770b\u4f60\u559c\u4e0d\u559c\u6b22\uff0c\u5e0c\u671b\u4f60\u80fd\u6536\u4e0b\uff01",
			"\u60f3\u5ff5\u7684\u8bdd\uff0c\u8bf4\u4e5f\u8bf4\u4e0d\u5b8c\uff0c\u5173\u6000\u7684\u5fc3\uff0c\u6c38\u8fdc\u4e0d\u6539\u53d8\u3002\u9001\u4f60\u4e00\u4efd\u5c0f\u793c\u7269\uff0c\u5e0c\u671b\u4f60\u559c\u6b22\uff01",
			"\u96be\u5fd8\u662f\u4f60\u6211\u7eaf\u6d01\u7684\u53cb\u60c5\uff0c\u53ef\u8d35\u662f\u6c38\u8fdc\u4e0d\u53d8\u7684\u771f\u60c5\uff01\u9001\u4f60\u4e00\u4efd\u5c0f\u793c\u7269\uff0c\u613f\u53cb\u8c0a\u957f\u5b58\uff01",
			"\u4f60\u52a0\u4e86\u4e00\u5c81\uff0c\u52a0\u4e86\u4e00\u4efd\u9b45\u529b\uff0c\u52a0\u4e86\u4e00\u4efd\u6210\u719f\uff0c\u52a0\u4e86\u4e00\u4efd\u667a\u6167\uff0c\u9001\u4f60\u793c\u7269\u795d\u4f60\u591a\u52a0\u4e00\u4efd\u5feb\u4e50\uff01",
			"\u770b\u5230\u5b83\u7684\u65f6\u5019\u6211\u5c31\u89c9\u5f97\u4f60\u4f1a\u5f88\u559c\u6b22\uff0c\u6240\u4ee5\u4e70\u6765\u9001\u7ed9\u4f60\uff0c\u4f60\u559c\u6b22\u5417\uff1f",
			"\u6709\u4e8b\u6ca1\u4e8b\u5e38\u8054\u7cfb\uff0c\u9001\u4efd\u793c\u7269\u8868\u5fc3\u610f\uff01"};
	/** 最大购买数量 */
	int maxNum = 0;
	/** 运费 */
	private int shippingFee = 30;
	/** 配送城市名称 */
	String cityName = "";

	/**
	 * Appended to the source tag in onCreate to build pageTag.
	 */
	private final String pageName = "weixinorder";
	/**
	 * Card-price adjustment for the whole amount, negative when the card price is below the list
	 * price. Example: card price 80, list price 100, amount 2 gives unitPrice 80 and cardDiscount
	 * -40, so the goods part of totalPrice is 160 - (-40) = 200.
	 */
	double cardDiscount = 0;
	/**
	 * Set once WxCodeCallback reports a successful WeChat binding.
	 */
	boolean bondChecked = false;
	/**
	 * Raised by requestWeixinAuth and lowered by OrderReceiver when a code arrives, so broadcasts
	 * that come with no pending request are ignored.
	 */
	boolean weixinAuthPending;
	/**
	 * Sends the card purchase request. CardPurchaseCallback opens the order confirmation page on
	 * success and shows the server message on failure.
	 */
	public void submitCardPurchase(int cardType, String cardNo, String password, boolean alipay) {
		ApiClient.purchaseCard(cardType, cardNo, password, alipay, new CardPurchaseCallback(this, cardType, cardNo, password));
	}
	/**
	 * Sends the order number with the typed pay password. When the call returns, WxBindCallback
	 * pays the stored payOrder.
	 */
	public void verifyPayPassword(String orderNo, String payPassword) {
		ApiClient.bindWeixin(orderNo, payPassword, new WxBindCallback(this));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so the layout is
		// inflated with it.
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_order_layout);
		setTitle("确认订单");

		MobclickAgent.onEvent(getApplicationContext(), "wx_order", "enter");

		Intent intent = getIntent();
		// -1 marks a missing goods or city id; the check after initViews rejects those values.
		goodsId = intent.getIntExtra("goodsId", -1);
		cityId = intent.getIntExtra("cityId", -1);
		cityName = CityDao.getInstance(this).getCityName(cityId);
		unitId = intent.getStringExtra("unitId");
		unitName = intent.getStringExtra("unitName");
		// Defaults to one item when the extra is absent.
		amount = intent.getIntExtra("amount", 1);
		goodsName = intent.getStringExtra("goodsName");
		pageTag = intent.getStringExtra("r");
		maxNum = intent.getIntExtra("maxNum", 0);
		
		defaultCouponId = intent.getIntExtra("defaultCouponId", 0);

		// Preset by the caller; handlePaySuccess may later replace it with the server's shipping
		// data.
		shipping = (ShippingInfo) intent.getSerializableExtra("shipping");
		goodsImage = (CircleImageView) findViewById(R.id.order_weixin_goods_image);

		addressLayout = (LinearLayout) findViewById(R.id.address_layout);
		addressName = (TextView) findViewById(R.id.address_name);
		cardPriceText = (TextView) findViewById(R.id.card_price);
		amountText = (TextView) findViewById(R.id.weixin_price_amount);
		giftCardText = (TextView) findViewById(R.id.account_gift_card_value_text);
		agreeCheck = (CheckBox) findViewById(R.id.shouquan_check);
		orderRequest = new OrderRequest();
		user = MyApplication.getInstance().getUserInfo();
		// The WeChat API object is created and registered here so requestWeixinAuth can send
		// authorization requests later.
		wxApi2 = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxApi2.registerApp("YOUR_WEIXIN_APP_ID");

		/* | 以 uri 的形式传递订单参数 | */
		Uri uri = intent.getData();
		// A data URI overrides the extras: its "intent" query parameter holds a JSON object with
		// the same keys, and "r" replaces pageTag. optInt and optString give 0 and "" for missing
		// keys, so a missing unitId is caught by the empty check below, but a missing goodsId or
		// cityId does not become -1.
		if (uri != null) {
			String orderParams = uri.getQueryParameter("intent");
			pageTag = uri.getQueryParameter("r");

			try {
				JSONObject orderObj = new JSONObject(orderParams);
				goodsId = orderObj.optInt("goodsId");
				cityId = orderObj.optInt("cityId");
				unitId = orderObj.optString("unitId");
				unitName = orderObj.optString("unitName");
				amount = orderObj.optInt("amount");
				goodsName = orderObj.optString("goodsName");
				maxNum = orderObj.optInt("maxNum");
                mapUri = orderObj.optString("mapUri");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Appends this page to the source chain, e.g. "home" becomes "home...weixinorder"; with no
		// source the tag is just "weixinorder".
		if(StringUtils.isEmpty(pageTag)){
			pageTag = pageName;
		}else{
			pageTag = pageTag + "..." + pageName;
		}
		// Views are bound before any request is sent, because the callbacks write into them.
		initViews();
		// Goods id, city id and unit id are all required; otherwise a toast is shown and the
		// screen closes.
		if (goodsId != -1 && cityId != -1 && !StringUtils.isEmpty(unitId)) {
			if (StringUtils.isNotEmpty(cityName)) {
				cityNotice = String.format("「若多出实际运费，客服将自动退还」\n您选择的是[%s]的商品，请确保收礼人的地址在配送范围内，若需要订购其他城市，返回首页切换城市。", cityName);
			}
			// Logged-in users load shipping and goods at once. Otherwise the login screen opens
			// with request 17476, and onActivityResult loads the goods when it returns OK.
			if(isLoggedIn()){
				handlePaySuccess();
				ApiClient.getGoodsInfo(goodsId, cityId, unitId, pageTag, payCallback);
			}else{
				Intent intent2 = new Intent();
				intent2.setClass(WeiXinOrderActivity.this, LoginActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivityForResult(intent2, 17476);
			}
		} else {
			showShortToast("请求参数错误");
			finish();
		}
		// Only broadcasts from senders holding the given permission reach orderReceiver.
		// Registration happens on each pass through onCreate, matching the unregister in
		// onDestroy.
		registerReceiver(orderReceiver, new IntentFilter("com.octinn.weixin"), "com.dorvevik.mind.permission.BROADCAST", null);
		// The payment options load whether or not the user is logged in.
		loadGoodsDetail();
	}
	/** 获得商品详情 */
	final void loadGoodsDetail(){
		// The goods id is sent as a string; GoodsDetailCallback passes the CartListResponse on to
		// setGoodsList.
		ApiClient.getGoodsDetail(String.valueOf(goodsId), new GoodsDetailCallback(this));
	}
    /* | 显示商品列表 | */
	public void setGoodsList(CartListResponse items) {
		// The adapter is attached on each call. It reads goodsList through the activity, so the
		// new list is assigned before notifyDataSetChanged.
		MyListView view = (MyListView) findViewById(R.id.goods_goodslist);
		view.setAdapter(goodsAdapter);
		goodsList = items.getItems();
		// The first option's pay type becomes the preselected one; a null or empty list leaves
		// payType unchanged.
		if (goodsList != null && goodsList.size() != 0) {
			payType = ((CartItem2) goodsList.get(0)).getPayType();
		}
		goodsAdapter.notifyDataSetChanged();
		ScrollView scrollView = (ScrollView) findViewById(R.id.order_weixin_scrollview);
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Shared by onCreate, the login result in onActivityResult and ErrorRetryListener, so each
	 * goods reload ends in showGoodsInfo.
	 */
	ApiCallback payCallback = new PayCallbackImpl(this);
	
	/** 重试对话框 */
	final void showRetryDialog(String msg) {
		// A retry question is appended to the message. Retrying repeats loadPrice, and cancelling
		// only closes the dialog.
		DialogUtils.showConfirmDialog(WeiXinOrderActivity.this, msg + " ，重试？", "重试", new RetryPositiveListener(this), "取消", new RetryNegativeListener(this));
	}

	/**
	 * Leaves this screen for the order confirmation page. The order id is passed only when an
	 * order was created, and finish() removes this form from the back stack.
	 */
	public void openOrderConfirm() {
		MobclickAgent.onEvent(getApplicationContext(), "wxPostOrderForm");
		Intent intent = new Intent(getApplicationContext(),
				WeixinOrderConfirmActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		if(payOrder != null){
			intent.putExtra("orderId", payOrder.getOrderId());
		}
		intent.putExtra("cityId", cityId);
		intent.putExtra("fromOrder", true);
		intent.putExtra("amount", amount);
		startActivity(intent);
		finish();
	}

	/**
	 * Fetches shipping data for the city, goods and unit, and does so only for a logged-in user;
	 * ShippingCallback stores the result in shipping.
	 */
	public void handlePaySuccess(){
		if(isLoggedIn()){
			ApiClient.getShipping(cityId, goodsId + "", unitId, new ShippingCallback(this));
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(orderReceiver);
		super.onDestroy();
	}
	
	/** 重试对话框 */
	final void showErrorDialog(String msg) {
		// Shown when goods loading fails: retry requests the goods again through payCallback, and
		// back closes the screen.
		DialogUtils.showConfirmDialog(WeiXinOrderActivity.this, msg,
			"重试", new ErrorRetryListener(this),
			"返回", new ErrorBackListener(this));
	}

	/** 初始化商品信息 */
	final void showGoodsInfo() {
		// Does nothing while goods is null. It sets the list price, image, description and address
		// row, then applies a default coupon and requests the price, whose callback runs
		// updatePrice.
		if (goods != null){
			findViewById(R.id.price_visible_layout).setVisibility(goods.isPriceVisible() ? View.VISIBLE : View.GONE);
			unitPrice = goods.getPrice();
			priceText.setText("￥" + unitPrice);
			Glide.with(this).load(goods.getImageUrl()+"?imageView/2/w/640").into(goodsPic);
			showDescription();
			if (goods.getAddressEntity() != null) {
				address = goods.getAddressEntity();
				addressLayout.setVisibility(View.VISIBLE);
				addressName.setText(address.getName());
				addressLayout
						.setOnClickListener(new AddressClickListener(this));
				TextView typeName = (TextView) findViewById(R.id.address_type_text);
				// Address types 1 to 3 set a label of included items; any other type leaves the
				// label text as it is.
				switch (address.getType()) {
				case 1: {
					typeName.setText("餐具/蜡烛/贺卡");
				}
					break;
				case 2: {
					typeName.setText("贺卡");
				}
					break;
				case 3: {
					typeName.setText("贺卡");
				}
					break;
				default:
					break;
				}
			} else {
				addressLayout.setVisibility(View.GONE);
			}
			// INVISIBLE rather than GONE keeps the tip's space in the layout for goods of type
			// "gift".
			findViewById(R.id.gift_tip_layout).setVisibility("gift".equals(goods.getType()) ? View.INVISIBLE : View.VISIBLE);
			// The default coupon is applied before the price request, so couponValue is already
			// set when PriceCallback calls updatePrice.
			applyDefaultCoupon();
			loadPrice();
		}
	}
	/**
	 * Stores the first item of the coupon list in deliveryItem and goes on only for type 1. The
	 * default coupon is applied when it is found, not expired, and its minimum is at most
	 * unitPrice * amount; e.g. minimum 100 with unit price 60 and amount 2 gives 120, so it
	 * applies.
	 */
	private void applyDefaultCoupon() {
		DeliveryInfo couponInfo = goods.getCouponList();
		if (couponInfo == null || couponInfo.getCoupons() == null) {
			return;
		}
		deliveryItem = (DeliveryItem) couponInfo.getCoupons().get(0);
		if (deliveryItem.getType() != 1) {
			return;
		}
        Coupon defaultCoupon = findDefaultCoupon();
		if (defaultCoupon != null && !defaultCoupon.isExpired()
                && defaultCoupon.getMinPrice() <= unitPrice * amount) {
            coupon = defaultCoupon;
			couponId = defaultCouponId;
	        couponUsed = coupon.isDefault();
	        couponText.setText(coupon.getName());
	        couponValue = coupon.getValue();
		}
	}
	/**
	 * Hides the view when the description is empty. Text spanning more than one line is
	 * left-aligned; a single line is centered.
	 */
	private void showDescription() {
		TextView descriptionText = (TextView) findViewById(R.id.welcome_tv);
		String desc = goods.getDescription();
		descriptionText.setVisibility(
				StringUtils.isNotEmpty(desc) ? View.VISIBLE : View.GONE);
		descriptionText.setText(desc);
		descriptionText.setGravity(descriptionText.getLineCount() > 1 ? Gravity.LEFT : Gravity.CENTER);
	}
	/** 配送项 */
	DeliveryItem deliveryItem;
	/**
	 * Sets pointsDiscount from the goods' points rules and the current subtotal. When the goods
	 * take no coupons the coupon row is disabled, and when a guard returns early pointsDiscount
	 * keeps its previous value.
	 */
	private void calculatePointsDiscount() {
		final DeliveryInfo couponInfo = goods.getCouponList();
		if (couponInfo == null || couponInfo.getCoupons() == null) {
			couponLayout.setClickable(false);
			couponText.setText("本商品不支持优惠券");
		} else {
			deliveryItem = (DeliveryItem) couponInfo.getCoupons().get(0);
			// Other delivery types only disable the coupon row; the points calculation below still
			// runs for them.
			if (deliveryItem.getType() != 1) {
				couponLayout.setClickable(false);
				couponText.setText("本商品不支持优惠券");
			}
			// This subtotal adds the card price per item and does not subtract an earlier points
			// discount, unlike totalPrice in updatePrice.
			double subTotal = unitPrice * amount + shippingFee * amount + cardPrice * amount - couponValue - cardDiscount;
			// No points discount applies when points are off for the delivery item, the subtotal
			// is below the minimum, the cap is 0, or the cap is below the threshold.
			if (deliveryItem.getPointsFlag() == 0 || subTotal < goods.getMinAmount()
					|| goods.getMaxCoupon() == 0
					|| goods.getMaxCoupon() < goods.getCouponThreshold()) {
				return;
			}
			// With a rate, the deduction is cut to a multiple of 10 and capped. Subtotal 256 at
			// rate 0.1 gives (int)25.6 = 25, then 25 / 10 * 10 = 20, times 100 is 2000, and 2000 /
			// 100 = 20; a getMaxCoupon() of 5000 caps at 50, so pointsDiscount is 20.
			if (goods.getDiscountRate() != -1) {
				int calDeduction = (int) (subTotal * goods.getDiscountRate()) / 10 * 10 * 100;
				double maxDeduction = goods.getMaxCoupon() / 1000 * 1000;
				pointsDiscount = Math.floor(Math.min(calDeduction / 100, maxDeduction / 100.0));
			} else {
				// Without a rate (-1 from getDiscountRate) the cap alone is used: getMaxCoupon()
				// 5000 gives 5000 / 1000 * 1000 / 100 = 50.
				pointsDiscount = (int)Math.floor(goods.getMaxCoupon() / 1000 * 1000 / 100);
			}
		}
	}

    /**
     * Returns the first of the goods' coupons whose id equals defaultCouponId. An id of 0, or a
     * missing or empty coupon list, gives null.
     */
    private Coupon findDefaultCoupon() {
        if (defaultCouponId == 0 || goods.getCouponResponse() == null
                || goods.getCouponResponse().getList() == null
                || goods.getCouponResponse().getList().size() == 0) {
            return null;
        }
        Iterator iterator = goods.getCouponResponse().getList().iterator();
        while (iterator.hasNext()) {
            Coupon couponEntity = (Coupon) iterator.next();
            if (couponEntity.getId() == defaultCouponId) {
                return couponEntity;
            }
        }
        return null;
    }

	/** 商品图片 */
	private ImageView goodsPic;
	/** 商品名称 */
	private TextView goodsNameText;
	/** 规格信息 */
	private TextView specText;
	/** 数量 */
	private TextView countText;
	/** 价格 */
	private TextView priceText;
	private TextView priceLabel;
	/** 购买数量 */
	TextView shippingFeeText;
	private TextView shippingFeeLabel;
	/** 配送费 */
	private TextView shippingFeeValue;
	/** 配送费x数量 */
	private TextView shippingCountText;
	/** 配送方式 */
	private TextView shippingTypeText;
	/** 优惠卷 */
	private LinearLayout couponLayout;
	TextView couponText;
	/** 绑定微信提示 */
	private TextView bondText;
	/** 总计（小计） */
	private TextView totalText;
	/** 总计描述 */
	private TextView totalLabel;
	/** 提交按钮 */
	private Button btnSubmit;
	/** 是否同意订单条框 */
	private CheckBox agreeCheck;
	/** 绑定微信栏 */
	private LinearLayout bondLayout;
	/** 修改留言 */
	private ImageView changeWordsImage;
	/** 配送城市 */
	private TextView deliveryText;
	/** 退款提示 */
	private TextView refundText;
	/**
	 * Binds every form view and sets its fixed text; runs from onCreate before any request so
	 * callbacks can write to these views. All tappable rows except shipping share clickListener,
	 * which tells them apart by view id.
	 */
	private void initViews() {
		goodsPic = (ImageView) findViewById(R.id.goods_pic);
		goodsNameText = (TextView) findViewById(R.id.good_name);
		specText = (TextView) findViewById(R.id.spec_text);
		countText = (TextView) findViewById(R.id.goods_amount);
		priceText = (TextView) findViewById(R.id.goods_unitprice);
		priceLabel = (TextView) findViewById(R.id.goods_price_label);
		shippingFeeText = (TextView) findViewById(R.id.goods_shippingfee);
		shippingFeeLabel = (TextView) findViewById(R.id.goods_shipping_fee_label);
		shippingFeeValue = (TextView) findViewById(R.id.shipping_fee_value);
		shippingCountText = (TextView) findViewById(R.id.shipping_fee_count);
		shippingTypeText = (TextView) findViewById(R.id.shipping_type);
		couponNameText = (TextView) findViewById(R.id.coupon_name);
		couponImage = (ImageView) findViewById(R.id.coupon_image);
		couponLayout = (LinearLayout) findViewById(R.id.goods_coupon_layout);
		couponText = (TextView) findViewById(R.id.goods_coupon_text);
		bondText = (TextView) findViewById(R.id.bond_text);
		totalText = (TextView) findViewById(R.id.goods_subtotal);
		totalLabel = (TextView) findViewById(R.id.goods_subtotal_label);
		btnSubmit = (Button) findViewById(R.id.goods_btn_order);
		bondLayout = (LinearLayout) findViewById(R.id.bond_layout);
		remarkInput = (EditText) findViewById(R.id.user_message);
		changeWordsLink = (TextView) findViewById(R.id.change_words_link);
		deliveryText = (TextView) findViewById(R.id.delivery_address);
		changeWordsImage = (ImageView) findViewById(R.id.words_image);
		refundText = (TextView) findViewById(R.id.refund_text);
		changeWordsLink.setText(Html.fromHtml("<u>换句词儿</u>"));
		countText.setText(" x " + amount);
		// Arrow icons are tinted with the theme color from resources.
		couponImage.setImageBitmap(ThemeUtils.tintBitmap(this, R.drawable.arraw_right, getResources().getColor(R.color.theme_color)));
		changeWordsImage.setImageBitmap(ThemeUtils.tintBitmap(this, R.drawable.arraw_right, getResources().getColor(R.color.theme_color)));
		goodsNameText.setText(goodsName);
		specText.setText(String.format("规格：%s", unitName));
		shippingFeeText.setText(String.format("%d", amount));
		deliveryText.setText("[" + cityName + "配送]");
		refundText.setText(Html.fromHtml("<b>48小时</b>内未领取,将<b>自动退款</b>至支付账号"));
		goodsPic.setOnClickListener(clickListener);
		priceLabel.setOnClickListener(clickListener);
		shippingFeeLabel.setOnClickListener(clickListener);
		couponImage.setOnClickListener(clickListener);
		couponLayout.setOnClickListener(clickListener);
		btnSubmit.setOnClickListener(clickListener);
		bondLayout.setOnClickListener(clickListener);
		changeWordsLink.setOnClickListener(clickListener);
		changeWordsImage.setOnClickListener(clickListener);
		// The shipping row gets its own listener, which shows the city delivery notice.
		findViewById(R.id.shipping_layout).setOnClickListener(new ShippingClickListener(this));
		// Sets the card price row and the WeChat bind row from the current state, before any
		// server data arrives.
		updateCardPrice();
		updateBondLayout();
	}
	/**
	 * Reads the user's bindings on each call; the bind row appears with an underlined prompt only
	 * when no WeChat binding is found.
	 */
	final void updateBondLayout() {
		if (isWeixinBound()) {
			bondLayout.setVisibility(View.GONE);
		} else {
			bondLayout.setVisibility(View.VISIBLE);
			bondLayout.setClickable(true);
			bondText.setText(Html.fromHtml("<u>点击绑定微信<u>"));
		}
	}
	/**
	 * Asks the WeChat app for user-info authorization with state "bond". weixinAuthPending is
	 * raised before sending so that OrderReceiver accepts the reply broadcast.
	 */
	final void requestWeixinAuth() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "bond";
		weixinAuthPending = true;
		wxApi2.sendReq(req);
	}
	/**
	 * Also caches the found binding in boundAccount.
	 */
	final boolean isWeixinBound() {
		ArrayList bindings = user.getBindings();
		boundAccount = findBondByType(AccountBinding.TYPE_WEIXIN, bindings);
		return boundAccount != null;
	}
	/**
	 * Returns the first binding of the given type. A null or empty list, or no match, gives null.
	 */
	public AccountBinding findBondByType(int type, ArrayList bindings) {
		if (bindings == null || bindings.size() == 0) {
			return null;
		}
		Iterator iterator = bindings.iterator();
		while (iterator.hasNext()) {
			AccountBinding binding = (AccountBinding) iterator.next();
			if (binding.getType() == type) {
				return binding;
			}
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page start event pairs with the page end in onPause under the same class name.
		MobclickAgent.onPageStart(getLocalClassName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getLocalClassName());
	}

    /**
     * A positive card price shows in red; zero or less shows the default label in gray. The
     * per-item count is shown either way.
     */
    final void updateCardPrice() {
        if (cardPrice > 0) {
            cardPriceText.setText("￥" + cardPrice);
            cardPriceText.setTextColor(getResources().getColor(R.color.app_red));
            amountText.setText(" x " + amount);
        } else {
            cardPriceText.setText("默认");
            cardPriceText.setTextColor(getResources().getColor(R.color.deep_gray));
            amountText.setText(" x " + amount);
        }
    }

	/**
	 * Logged-in users go straight to placeOrder. Others log in first with request 17476, after
	 * which onActivityResult continues through checkCouponAndOrder once goods are loaded.
	 */
	final void onSubmitClick() {
		MobclickAgent.onEvent(getApplicationContext(), "wx_order", "send");
		if (MyApplication.getInstance().isLoggedIn()) {
			placeOrder();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, 17476);
		}
	}
	/**
	 * Returns true when the order may go on: goods not loaded, phone already bound, coupons off,
	 * no account bindings, a phone with a password, or an email. Since && binds tighter than ||,
	 * an email alone is enough. Otherwise the phone registration screen opens with request 17476
	 * and false stops placeOrder; an OK result re-enters checkCouponAndOrder.
	 */
	private boolean checkPhoneBound() {
		UserInfo user = MyApplication.getInstance().getUserInfo();
		if (goods == null || user.isPhoneBound() || !goods.isCouponEnabled() || user.getBindings() == null || user.getBindings().size() == 0) {
			return true;
		}
		if (!StringUtils.isEmpty(user.getPhone()) && user.hasPassword() || !StringUtils.isEmpty(user.getEmail())) {
			return true;
		}
        Intent intent = new Intent();
        intent.setClass(this, RegisterByPhoneActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("hintStr", "为了您的账户安全，下单前请先绑定手机");
        startActivityForResult(intent, 17476);
        return false;
	}

	View.OnClickListener clickListener = new OrderClickListener(this);

	/**
	 * Attached to each payment option row by GoodsAdapter.
	 */
	View.OnClickListener optionClickListener = new OptionClickListener(this);

	private CompoundButton.OnCheckedChangeListener agreeListener = new CheckedChangeListener(this);

    /**
     * The coupon test compares the coupon's minimum with the total before the coupon, totalPrice +
     * couponValue. Minimum 100, total 70 and coupon value 20 give 90, so the user must pick
     * another coupon or order without one.
     */
    final void placeOrder() {
		if (couponId != 0 && coupon != null && coupon.getMinPrice() > totalPrice + couponValue) {
			DialogUtils.showConfirmDialog(WeiXinOrderActivity.this, "", "您所选择的优惠券不能用于此物品",
				"重新选择", new CouponReselectListener(this),
				"不用优惠券下单", new CouponSkipListener(this));
		} else {
			// Order fields are copied from the form on each call, so a repeated call sends the
			// current state.
			orderRequest.setGoodsId(goodsId);
			orderRequest.setAmount(amount);
			orderRequest.setCityId(cityId);
			orderRequest.setUnitId(unitId);
			orderRequest.setAgreed(agreeCheck.isChecked());
			if (deliveryItem != null) {
				orderRequest.setDeliveryId(deliveryItem.getId());
			}
			if (giftCard != null) {
				orderRequest.setCardId(giftCard.getId());
			}
			if (coupon != null) {
				orderRequest.setCouponId(couponId);
			}
			orderRequest.setPageTag(pageTag);
			String remark = remarkInput.getText().toString().trim();
			// An empty message is replaced by the first default greeting.
			if (StringUtils.isEmpty(remark)) {
				remark = sendWords[0];
			}
			orderRequest.setRemark(remark);
			if (checkPhoneBound()) {
				// Once an order has been created, it is paid again rather than a second order
				// being submitted.
				if (payOrderReady) {
					submitPayOrder(payOrder);
				} else {
					ApiClient.submitOrder(orderRequest, new OrderSubmitCallback(this));
				}
			}
		}
	}
	/**
	 * Dispatches on payType, which comes from the first payment option or the user's pick: 12
	 * balance, 24 WeChat, 5 or 6 Alipay, 15 bank card. Any other value starts no payment.
	 */
	public void submitPayOrder(PayOrder payOrder) {
		if (payType == 12) {
			payByBalance(payOrder.getOrderId());
		} else if (payType == 24) {
			payByWeixin(payOrder.getOrderId());
		} else if (payType == 5 || payType == 6) {
			payByAlipay(payOrder.getOrderId());
		} else if (payType == 15) {
			payByBank(payOrder.getOrderId());
		}
	}
	
	@Override
	public void onPaySuccess() {
		com.dorvevik.stats.Analytics.trackEvent(getApplicationContext(), "paySuccessed");
		setResult(RESULT_OK);
		Intent intent = new Intent("com.octinn.payview");
		intent.putExtra("payRet", 0);
		sendBroadcast(intent);
		showShortToast("付款成功");
		openOrderConfirm();
	}

	@Override
	public void onPayFailure() {
		openOrderConfirm();
	}

	/* | 解析支付返回，按是否设置了支付密码给出提示 | */
	final void handlePayError(String msg) {
		if (StringUtils.isEmpty(msg)) {
			showShortToast("未知错误");
			return;
		}
		try {
			JSONObject obj = new JSONObject(msg);
			JSONObject params = obj.optJSONObject("params");
			if (params != null) {
				boolean hasPayPassword = params.optInt("hasPayPassword") == 1;
				// 已设置支付密码则输入密码，否则提示设置密码
                if (hasPayPassword) {
                    showPayPasswordDialog();
                } else {
                    showSetPasswordDialog();
                }
			} else {
				showShortToast("未知错误");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showShortToast("未知错误");
		}
	}
	/** 打开设置密码界面 */
	private void openPayPasswordPage(boolean hasPassword) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WebBrowserActivity.class);
		intent.putExtra("url", "https://m.giftshop.example/account/pay_password");
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}
	/** 显示输入密码对话框 */
	private void showPayPasswordDialog()
	{
		// Uses a translucent full-screen theme; the window is stretched to the parent and dims
		// what is behind it by half.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.enter_password_dialog, null);
		final EditText edPassword = (EditText) view.findViewById(R.id.edit_password);
		Button btnConfirm = (Button) view.findViewById(R.id.weixin_btn_order);
		Button btnClose = (Button) view.findViewById(R.id.btn_close_card_list);
		btnClose.setOnClickListener(new PayPasswordCloseListener(this, dialog));
		btnConfirm.setOnClickListener(new PayPasswordConfirmListener(this, dialog));
		Button forgetPassword = (Button) view.findViewById(R.id.forget_password_btn);
		forgetPassword.setOnClickListener(new ForgotPasswordClickListener(this, edPassword, dialog));
		// Focus is requested now, and again after the delay below once the dialog is showing.
		edPassword.requestFocus();
		// ==================确认框===========================
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.x = 0;
		params.y = 0;
		params.gravity = Gravity.CENTER;
		params.dimAmount = 0.5F;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dialog.setContentView(view);
		// Touching outside closes the dialog without paying.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// After 500 ms the field is focused again and the soft keyboard requested, once the dialog
		// window is on screen.
		new Handler().postDelayed(new PasswordFocusRunnable(this, edPassword), 500);
	}
	/** 显示设置密码提示 */
	private void showSetPasswordDialog() {
		// "去设置" opens the pay password page; "跳过" drops the gift card and orders again.
		DialogUtils.showConfirmDialog(WeiXinOrderActivity.this, "支付密码", "为了您的账户安全，使用管家礼品卡时需要输入支付密码", "去设置", new GoSetPasswordListener(this), "跳过", new SkipPasswordListener(this));
	}

	/** 优惠价格 */
	private double pointsDiscount = 0.0D;
	/** 优惠卷价格 */
	double couponValue = 0;
	/** 留言信息 */
	String remark = "";
	/**
	 * Opens the coupon screen with request 489335, passing the current coupon id (0 for none), the
	 * total before the coupon, and the goods' coupon response; goods must be loaded.
	 */
	final void openCouponSelect() {
		// 跳转至领取优惠券页面
		Intent intent = new Intent();
		intent.setClass(this, ExchangeCouponsActivity.class);
		intent.putExtra("selected", coupon == null ? 0 : coupon.getId());
		intent.putExtra("price", this.totalPrice + couponValue);
		intent.putExtra("goodsId", goodsId + "");
		intent.putExtra("unitId", unitId);
		intent.putExtra("couponResp", goods.getCouponResponse());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(intent, 489335);
	}

	/**
	 * Asks the server for the price with the current delivery item id (-1 when none) and the
	 * amount. PriceCallback does not read the reply and recomputes totals from goods through
	 * updatePrice.
	 */
	final void loadPrice() {
		ApiClient.getPrice(goodsId + "", unitId, cityId,
				1, deliveryItem != null ? deliveryItem.getId() : -1, amount, 1,
				-1, -1, new PriceCallback(this));
	}

	/**
	 * Recomputes every price text and totalPrice: a first total tests the coupon minimum, points
	 * are worked out, the final total adds the card price, and the gift card is taken off.
	 * Example: unit price 100, amount 2, shipping 10, card price 5, coupon 20 with minimum 150, no
	 * points: first total 200 + 20 - 20 = 200, and 200 + 20 = 220 meets 150, so the coupon stays;
	 * the final total is 210, and a 50 gift card leaves 160.
	 */
	final void updatePrice() {
		// A shipping fee of 0 shows the free-shipping label with no count; otherwise the fee, the
		// city name and the count are shown.
		shippingFee = goods.getShippingFee();
		if (shippingFee == 0) {
			shippingFeeValue.setText("");
			shippingTypeText.setText("全国包邮");
			shippingCountText.setText("");
		} else {
			shippingFeeValue.setText("￥" + shippingFee);
			shippingTypeText.setText(cityName);
			shippingCountText.setText(" x " + amount);
		}
		// With card pricing on, the unit price is the card price, but priceText still shows the
		// list price.
		unitPrice = goods.isCardPriceEnabled() ? goods.getCardPrice() : goods
				.getPrice();
		cardDiscount = goods.isCardPriceEnabled() ? (goods.getCardPrice() - goods.getPrice()) * amount : 0;
		priceText.setText("￥" + goods.getPrice());
		// This first total uses the couponValue from before this call and only feeds the coupon
		// minimum check below.
		totalPrice = unitPrice * amount + shippingFee * amount - pointsDiscount - couponValue - cardDiscount;
		if (coupon != null) {
			// A coupon whose minimum exceeds the total before the coupon is dropped, and its text
			// is reset to unused.
			if (coupon.getMinPrice() > totalPrice + couponValue) {
				couponValue = 0;
				couponText.setText("未使用");
				coupon = null;
			} else {
				couponValue = coupon.getValue();
			}
		} else {
			couponValue = 0;
			couponText.setText("未使用");
		}
		// Runs after the coupon is settled, so the points subtotal sees the final couponValue.
		calculatePointsDiscount();
		totalPrice = unitPrice * amount + shippingFee * amount - pointsDiscount - couponValue - cardDiscount + amount * cardPrice;
		if (giftCard != null) {
			// gift card
			double cardAmount = giftCard.getValue();
			// Shows the part of the card actually used, capped at the total; e.g. a 50 card on a
			// 30 total shows 30 and brings the total to 0.
			giftCardText.setText("￥" + Math.min(totalPrice, giftCard.getValue()));
			if (cardAmount > totalPrice) {
				totalPrice = 0;
			} else {
				totalPrice -= cardAmount;
			}
		} else {
			giftCardText.setText("未使用");
		}
		// Clamped so the shown amount does not go below 0.
		if (totalPrice < 0) {
			totalPrice = 0;
		}
		// e.g. 160 is shown as "￥160.00".
		totalText.setText("￥" + formatPrice(totalPrice));
		totalLabel.setText(String.format("共%d件， 总金额: ", amount));
		countText.setText(" x " + amount);
	}
	/**
	 * Two decimals in the default locale, e.g. 3.5 gives 3.50 where the locale uses a decimal
	 * point.
	 */
	private String formatPrice(double price) {
		DecimalFormat format = new DecimalFormat("0.00");
		return format.format(price);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 489335) {
				// Returning without a coupon keeps the current one and only recomputes the totals.
				if (data == null || data.getSerializableExtra("data") == null) {
					updatePrice();
					return;
				}
				coupon = (Coupon) data.getSerializableExtra("data");
				couponId = coupon.getId();
				couponText.setText(coupon.getName());
				couponValue = coupon.getValue();
                couponUsed = coupon.isDefault();
				updatePrice();
			}
			// If goods never loaded (login started from onCreate) they are loaded now; otherwise
			// the interrupted submission continues.
			if (requestCode == 17476) {
				if (goods == null) {
					handlePaySuccess();
					ApiClient.getGoodsInfo(goodsId, cityId, unitId, pageTag, payCallback);
				} else {
					checkCouponAndOrder();
				}
			}
			if (requestCode == 21845) {
				// The chosen card replaces any earlier one before the totals are recomputed.
				giftCard = (Discount) data.getSerializableExtra("card");
				updatePrice();
			}
		}
		// The address result is read for any result code; the card price and totals change only
		// when the new address carries card info.
		if (requestCode == 1 && data != null) {
			address = (AddressEntity) data.getSerializableExtra("entity");
			if (address != null) {
				addressName.setText(address.getName());
				if (address.getCardInfo() != null) {
					cardPrice = address.getCardInfo().getValue();
					if (cardPrice > 0) {
						cardPriceText.setText("￥" + cardPrice);
						cardPriceText.setTextColor(getResources().getColor(R.color.app_red));
						amountText.setText(" x " + amount);
					} else {
						cardPriceText.setText("默认");
						cardPriceText.setTextColor(getResources().getColor(R.color.deep_gray));
						amountText.setText(" x " + amount);
					}
					updatePrice();
				}
			}
		}
	}

	/**
	 * Coupons flagged as required and having a code are checked by the server first;
	 * CouponCheckCallback places the order on success and shows the message on failure. Other
	 * cases go straight to placeOrder.
	 */
	public void checkCouponAndOrder() {
		if (coupon != null && coupon.isRequired() && StringUtils.isNotEmpty(coupon.getCode())) {
			ApiClient.checkCoupon(coupon.getCode(), goodsId + "", unitId, new CouponCheckCallback(this));
		} else {
			placeOrder();
		}
	}
	Menu menu;
	@Override
	public boolean onCreateOptionsMenu(Menu menu_) {
		super.onCreateOptionsMenu(menu_);
		this.menu = menu_;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item id 0 opens the goods' help URL, so goods must already be loaded.
		if (item.getItemId() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, WebBrowserActivity.class);
			intent.putExtra("url", goods.getHelpUrl());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and replaced by the leave dialog; other keys keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showLeaveDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * "继续填写" only closes the dialog; "稍后再订" logs an exit event and closes the screen.
	 */
	private void showLeaveDialog() {
		DialogUtils.showConfirmDialog(WeiXinOrderActivity.this, "提示", "\n 确定要放弃填写订单吗？\n", "继续填写", new LeaveConfirmListener(this), "稍后再订", new LeaveCancelListener(this), null);
	}

	/** The name of a pay channel as submitPayOrder pays it: 12 balance, 24 WeChat, 5/6 Alipay, 15 bank card. */
	static String channelName(int payType) {
		switch (payType) {
		case 12:
			return "余额支付";
		case 24:
			return "微信支付";
		case 5:
		case 6:
			return "支付宝支付";
		case 15:
			return "银行卡支付";
		default:
			return "其他支付方式";
		}
	}

	/** The payment options of the goods, one row each. */
	static class GoodsAdapter extends BaseAdapter {
		final WeiXinOrderActivity a;

		GoodsAdapter(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return a.goodsList == null ? 0 : a.goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return a.goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent,
						false);
			}
			final CartItem2 option = (CartItem2) a.goodsList.get(position);
			CheckedTextView text = (CheckedTextView) convertView;
			text.setText(channelName(option.getPayType()));
			text.setChecked(option.getPayType() == a.payType);
			convertView.setTag(option);
			convertView.setOnClickListener(a.optionClickListener);
			return convertView;
		}
	}

	/** A payment option chosen. */
	static class OptionClickListener implements View.OnClickListener {
		final WeiXinOrderActivity a;

		OptionClickListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Views without a CartItem2 tag are ignored. A pick sets payType, which submitPayOrder
			// uses, and redraws the check marks.
			if (v.getTag() instanceof CartItem2) {
				a.payType = ((CartItem2) v.getTag()).getPayType();
				a.goodsAdapter.notifyDataSetChanged();
			}
		}
	}

	/** The buttons and rows of the order form. */
	static class OrderClickListener implements View.OnClickListener {
		final WeiXinOrderActivity a;
		/**
		 * Starts at 0, the greeting placeOrder uses for an empty message, so the first tap shows
		 * greeting 1; with six greetings, the tap after index 5 wraps back to 0.
		 */
		int wordIndex = 0;

		OrderClickListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.goods_btn_order) {
				a.onSubmitClick();
			} else if (id == R.id.goods_coupon_layout || id == R.id.coupon_image) {
				// The coupon screen needs goods, so taps before they load do nothing.
				if (a.goods != null) {
					a.openCouponSelect();
				}
			} else if (id == R.id.bond_layout) {
				a.requestWeixinAuth();
			} else if (id == R.id.change_words_link || id == R.id.words_image) {
				wordIndex = (wordIndex + 1) % a.sendWords.length;
				a.remarkInput.setText(a.sendWords[wordIndex]);
			} else if (id == R.id.goods_pic) {
				Intent intent = new Intent(a, ShopItemDetailActivity.class);
				intent.putExtra("itemId", a.goodsId);
				intent.putExtra("cityId", a.cityId);
				a.startActivity(intent);
			} else if (a.goods != null && StringUtils.isNotEmpty(a.goods.getHelpUrl())) {
				Intent intent = new Intent(a, WebBrowserActivity.class);
				intent.putExtra("url", a.goods.getHelpUrl());
				a.startActivity(intent);
			}
		}
	}

	static class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		final WeiXinOrderActivity a;

		CheckedChangeListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Keeps the order request's agreement flag in step with the box.
			a.orderRequest.setAgreed(isChecked);
		}
	}

	/** The goods of the order (price, coupons, address): the form fills in. */
	static class PayCallbackImpl extends ApiCallback {
		final WeiXinOrderActivity a;

		PayCallbackImpl(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoadingDialog("加载中...");
		}

		@Override
		public void success(Object obj) {
			a.dismissLoadingDialog();
			// The loading dialog is dismissed first; late results after the screen starts
			// finishing, or a reply that is not GoodsInfo, are then ignored.
			if (a.isFinishing() || !(obj instanceof GoodsInfo)) {
				return;
			}
			a.goods = (GoodsInfo) obj;
			a.showGoodsInfo();
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			a.showErrorDialog(msg);
		}
	}

	/** The ways to pay for the goods. */
	static class GoodsDetailCallback extends ApiCallback {
		final WeiXinOrderActivity a;

		GoodsDetailCallback(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			// Ignored once the screen is finishing.
			if (!a.isFinishing() && obj instanceof CartListResponse) {
				a.setGoodsList((CartListResponse) obj);
			}
		}
	}

	/** The shipping of the goods to its city. */
	static class ShippingCallback extends ApiCallback {
		final WeiXinOrderActivity a;

		ShippingCallback(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			// Only stores the shipping data; nothing on screen is redrawn from it here.
			if (!a.isFinishing() && obj instanceof ShippingInfo) {
				a.shipping = (ShippingInfo) obj;
			}
		}
	}

	/** The shipping row: the shipping note of the city. */
	static class ShippingClickListener implements View.OnClickListener {
		final WeiXinOrderActivity a;

		ShippingClickListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			if (StringUtils.isNotEmpty(a.cityNotice)) {
				DialogUtils.showDialog(a, "配送说明", a.cityNotice, "知道了");
			}
		}
	}

	/** The receiver's address (request 1). */
	static class AddressClickListener implements View.OnClickListener {
		final WeiXinOrderActivity a;

		AddressClickListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(a, PickConsigneeActivity.class);
			intent.putExtra("pickConsignee", true);
			intent.putExtra("cityId", a.cityId);
			intent.putExtra("goodsId", a.goodsId);
			// The picked consignee comes back under request 1 in onActivityResult.
			a.startActivityForResult(intent, 1);
		}
	}

	/** The goods' price for the amount and delivery: the totals follow. */
	static class PriceCallback extends ApiCallback {
		final WeiXinOrderActivity a;

		PriceCallback(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			// The reply body is not read; updatePrice works from goods and the form fields.
			if (!a.isFinishing() && a.goods != null) {
				a.updatePrice();
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				a.showRetryDialog(msg);
			}
		}
	}

	static class RetryPositiveListener implements DialogInterface.OnClickListener {
		final WeiXinOrderActivity a;

		RetryPositiveListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Repeats the price request with a new PriceCallback.
			a.loadPrice();
		}
	}

	static class RetryNegativeListener implements DialogInterface.OnClickListener {
		final WeiXinOrderActivity a;

		RetryNegativeListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static class ErrorRetryListener implements DialogInterface.OnClickListener {
		final WeiXinOrderActivity a;

		ErrorRetryListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reuses payCallback, so a success runs showGoodsInfo again.
			ApiClient.getGoodsInfo(a.goodsId, a.cityId, a.unitId, a.pageTag, a.payCallback);
		}
	}

	static class ErrorBackListener implements DialogInterface.OnClickListener {
		final WeiXinOrderActivity a;

		ErrorBackListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.finish();
		}
	}

	/** The coupon does not fit: choose another. */
	static class CouponReselectListener implements DialogInterface.OnClickListener {
		final WeiXinOrderActivity a;

		CouponReselectListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.openCouponSelect();
		}
	}

	/** Order without the coupon. */
	static class CouponSkipListener implements DialogInterface.OnClickListener {
		final WeiXinOrderActivity a;

		CouponSkipListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// With couponId 0, placeOrder skips its coupon check and goes on; updatePrice first
			// recomputes the totals, dropping the coupon when its minimum is not met.
			a.couponId = 0;
			a.updatePrice();
			a.placeOrder();
		}
	}

	/** A coupon that needs checking was accepted: the order goes on. */
	static class CouponCheckCallback extends ApiCallback {
		final WeiXinOrderActivity a;

		CouponCheckCallback(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			if (!a.isFinishing()) {
				// With the check passed, placeOrder runs; it may still stop at the coupon or phone
				// checks.
				a.placeOrder();
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** The order was made: it is paid, or the pay password is asked for first. */
	static class OrderSubmitCallback extends ApiCallback {
		final WeiXinOrderActivity a;

		OrderSubmitCallback(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoadingDialog("提交订单中...");
		}

		@Override
		public void success(Object obj) {
			a.dismissLoadingDialog();
			if (a.isFinishing() || !(obj instanceof PayOrder)) {
				return;
			}
			// Stored and marked ready, so later placeOrder calls pay this same order rather than
			// creating another.
			a.payOrder = (PayOrder) obj;
			a.payOrderReady = true;
			a.submitPayOrder(a.payOrder);
		}

		@Override
		public void error(int code, String rawMessage) {
			// The raw error body goes to handlePayError, which chooses between the pay password
			// prompts.
			a.dismissLoadingDialog();
			if (!a.isFinishing()) {
				a.handlePayError(rawMessage);
			}
		}
	}

	/** WeChat's answer to the bind request. */
	static class OrderReceiver extends BroadcastReceiver {
		final WeiXinOrderActivity a;

		OrderReceiver(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("code");
			// Only the first non-empty code after each requestWeixinAuth is used; the flag is
			// lowered before the request so repeated broadcasts are dropped.
			if (a.weixinAuthPending && StringUtils.isNotEmpty(code)) {
				a.weixinAuthPending = false;
				a.handleWeixinCode(code);
			}
		}
	}

	/** The WeChat account was bound to the user. */
	static class WxCodeCallback extends ApiCallback {
		final WeiXinOrderActivity a;

		WxCodeCallback(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (a.isFinishing()) {
				return;
			}
			// Hides the bind row directly instead of going through updateBondLayout.
			a.bondChecked = true;
			a.bondLayout.setVisibility(View.GONE);
			a.showShortToast("微信绑定成功");
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	static class WxBindCallback extends ApiCallback {
		final WeiXinOrderActivity a;

		WxBindCallback(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
			// Pays the stored order once the password call returns, provided an order exists.
			if (!a.isFinishing() && a.payOrder != null) {
				a.submitPayOrder(a.payOrder);
			}
		}

		@Override
		public void handleFailure(int status, String msg, boolean network) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** The card bought with the order. */
	static class CardPurchaseCallback extends ApiCallback {
		final WeiXinOrderActivity a;
		final int cardType;
		final String cardNo;
		final String password;

		CardPurchaseCallback(WeiXinOrderActivity a, int cardType, String cardNo, String password) {
			this.a = a;
			this.cardType = cardType;
			this.cardNo = cardNo;
			this.password = password;
		}

		@Override
		public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
			// A successful card purchase leaves for the confirmation page.
			if (!a.isFinishing()) {
				a.openOrderConfirm();
			}
		}

		@Override
		public void handleFailure(int status, String msg, boolean network) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	static class PayPasswordCloseListener implements View.OnClickListener {
		final WeiXinOrderActivity a;
		final Dialog dialog;

		PayPasswordCloseListener(WeiXinOrderActivity a, Dialog dialog) {
			this.a = a;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** The password typed: it is checked with the order, which is then paid. */
	static class PayPasswordConfirmListener implements View.OnClickListener {
		final WeiXinOrderActivity a;
		final Dialog dialog;

		PayPasswordConfirmListener(WeiXinOrderActivity a, Dialog dialog) {
			this.a = a;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Reads the field through the dialog. An empty password shows a toast and keeps the
			// dialog open, and with no order nothing happens.
			EditText input = (EditText) dialog.findViewById(R.id.edit_password);
			String password = input == null ? "" : input.getText().toString();
			if (TextUtils.isEmpty(password)) {
				a.showShortToast("请输入支付密码");
				return;
			}
			if (a.payOrder == null) {
				return;
			}
			dialog.dismiss();
			a.verifyPayPassword(a.payOrder.getOrderId(), password);
		}
	}

	/** "忘记密码": the pay password page. */
	static class ForgotPasswordClickListener implements View.OnClickListener {
		final WeiXinOrderActivity a;
		final EditText input;
		final Dialog dialog;

		ForgotPasswordClickListener(WeiXinOrderActivity a, EditText input, Dialog dialog) {
			this.a = a;
			this.input = input;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog is closed before the password page opens, so returning lands on the order
			// form.
			dialog.dismiss();
			a.openPayPasswordPage(true);
		}
	}

	static class PasswordFocusRunnable implements Runnable {
		final WeiXinOrderActivity a;
		final EditText input;

		PasswordFocusRunnable(WeiXinOrderActivity a, EditText input) {
			this.a = a;
			this.input = input;
		}

		@Override
		public void run() {
			// Runs after the delay so the keyboard is requested once the dialog window exists.
			input.requestFocus();
			InputMethodManager imm = (InputMethodManager) a.getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	static class GoSetPasswordListener implements DialogInterface.OnClickListener {
		final WeiXinOrderActivity a;

		GoSetPasswordListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Opens the password page; the order is not retried from here.
			a.openPayPasswordPage(false);
		}
	}

	/** "跳过": pays without the gift card. */
	static class SkipPasswordListener implements DialogInterface.OnClickListener {
		final WeiXinOrderActivity a;

		SkipPasswordListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dropping the gift card and clearing payOrderReady makes placeOrder submit a new
			// order instead of paying the earlier one.
			a.giftCard = null;
			a.updatePrice();
			a.payOrderReady = false;
			a.placeOrder();
		}
	}

	/** "继续填写" */
	static class LeaveConfirmListener implements DialogInterface.OnClickListener {
		final WeiXinOrderActivity a;

		LeaveConfirmListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** "稍后再订" */
	static class LeaveCancelListener implements DialogInterface.OnClickListener {
		final WeiXinOrderActivity a;

		LeaveCancelListener(WeiXinOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Logs the exit event before closing the form.
			MobclickAgent.onEvent(a.getApplicationContext(), "wx_order", "exit");
			a.finish();
		}
	}
}
