/*
 * Runs cart checkout. It reads the goods passed in the "params" extra and loads the order data for
 * the address or launch city. It then shows the address, goods, coupons, gift card and freight,
 * and keeps a payable amount up to date. On submit it creates the order, loads its detail and pays
 * it through the channel chosen in the pay-channel list. Before paying, it asks for a pay password
 * when a gift card is used. All the static nested callbacks and listeners hold the activity as `a`
 * and read or write its fields directly, so the price fields shared with updatePrice must be set
 * before it runs. Result codes 0 to 3 from the pickers and the phone-binding screen route back
 * through onActivityResult.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.Order;
import com.dorvevik.mind.entity.Address;
import com.dorvevik.mind.entity.CartInfo;
import com.dorvevik.mind.entity.CartItem2;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.entity.CartListResponse;
import com.dorvevik.mind.entity.Coupon;
import com.dorvevik.mind.entity.CouponInfo;
import com.dorvevik.mind.entity.Discount;
import com.dorvevik.mind.entity.OrderItem;
import com.dorvevik.mind.entity.OrderRequest;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.MyListView;
import com.dorvevik.stats.Analytics;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import org.json.JSONArray;
import com.google.gson.Gson;
import com.dorvevik.mind.api.ApiCallback;

public class ShoppingCarOrderActivity extends BasePayActivity {
	/**
	 * Holds the goods of the order; its totals, "id:count" string and JSON list feed the price,
	 * the freight, the coupon picker and the order request.
	 */
	ProductAdapter productAdapter = new ProductAdapter(this);
	/**
	 * Freight in yuan: reset to 0 by loadShippingFee and set to the summed per-line freight by
	 * FreightCallback.
	 */
	double shippingFee = 0;
	/**
	 * Coupons picked in request 2; updatePrice subtracts each one's value and submitOrder sends
	 * the list, so null and empty both mean no coupons.
	 */
	ArrayList<Coupon> products = new ArrayList<Coupon>();
	/**
	 * Replaced in loadOrderParams by the "params" extra; each item becomes an "id:count" pair for
	 * the order-info and preview requests.
	 */
	ArrayList<CartItem3> orderParams = new ArrayList<CartItem3>();
	Address address;
	OrderRequest orderRequest = new OrderRequest();
	String remark = "";
	int cityId = 0;
	/**
	 * Gift card from request 1; while non-null, updatePrice deducts its balance and
	 * OrderDetailCallback asks for the pay password before paying.
	 */
	Discount giftCard;
	/**
	 * What remains to pay after freight, coupons, discount and card; it may go below zero, and
	 * only the displayed value is clamped to 0.
	 */
	double payableAmount = 0;
	/**
	 * The part of the card balance actually used: never more than the amount left to pay.
	 */
	double cardDeduction = 0;
	boolean isAddressChanged = false;
	boolean isPaymentInProgress = false;
	/**
	 * Set once an order's detail has loaded, so a later submitOrder pays that order instead of
	 * creating another; SkipPasswordListener clears it.
	 */
	boolean isOrderPending = false;
	CartItemAdapter cartAdapter = new CartItemAdapter(this);
	/**
	 * Pay channels from the cart-list request, shown by CartItemAdapter as single-choice rows.
	 */
	ArrayList<CartItem2> cartItems = new ArrayList<CartItem2>();
	/**
	 * Type of the selected pay channel; defaults to the first channel's type, and
	 * handleOrderResult picks the payment call from it.
	 */
	int productType;
	CartInfo cartInfo;
	View.OnClickListener couponClickListener = new CouponClickListener(this);
	/**
	 * Discount in hundredths of a yuan, e.g. 350 becomes 3.50 when the toggle is on.
	 */
	int couponDiscount = 0;
	/**
	 * Discount actually applied in yuan; 0 unless the coupon toggle is checked.
	 */
	double couponAmount = 0;
	int payState;
	Order order;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.shoppingcar_order_detail_activity);
		this.setTitle("填写订单");
		MobclickAgent.onEvent(getApplicationContext(), "cart_order", "enter");
		// 0 when the launcher passed no city.
		cityId = getIntent().getIntExtra("cityId", 0);
	
		// Must run before loadOrderPreview, which reads orderParams and returns early while it is
		// still empty.
		loadOrderParams();
		loadOrderPreview();
		// Requests the cart list whose items become the pay-channel rows.
		handlePaySuccess();
		ImageView addrArrow = (ImageView) findViewById(R.id.button_arrow_left);
		ImageView giftArrow = (ImageView) findViewById(R.id.coupon_button_arrow_left);
		findViewById(R.id.order_address_but).setOnClickListener(
				new AddressClickListener(this));
		findViewById(R.id.submit_btn).setOnClickListener(
				new SubmitClickListener(this));
		findViewById(R.id.ll_gifts).setOnClickListener(
				new CardClickListener(this));

	
		// No address is known yet, so the placeholder prompt shows until a pick or the server's
		// default address arrives.
		showAddress(null);

		addrArrow.setImageBitmap(ThemeUtils.getTintedBitmap(this, R.drawable.arrow2,
				getResources().getColor(R.color.title_bg)));
		giftArrow.setImageBitmap(ThemeUtils.getTintedBitmap(this, R.drawable.arrow2,
				getResources().getColor(R.color.title_bg)));
	}

	private void loadOrderDetail(int orderId) {
		ApiClient.getOrderDetail(String.valueOf(orderId), new OrderDetailCallback(this));
	}

	/**
	 * The adapter is attached again on every load; productType is only seeded when the list is
	 * non-empty, otherwise the previous choice stays.
	 */
	public void onCartLoaded(CartListResponse cartListResponse) {
		MyListView listView = (MyListView) findViewById(R.id.lv_cart);
		listView.setAdapter(cartAdapter);
		cartItems = cartListResponse.getItems();
		if( cartItems != null && cartItems.size() != 0 ){
           productType =  cartItems.get(0).getType();
		}
		cartAdapter.notifyDataSetChanged();

	}

	final void showRetryDialog(String str) {
		// The server message gets a retry question; retry re-runs loadOrderParams and cancel
		// closes the screen.
		str += " ，重试？";
		DialogUtils.showConfirmDialog(this, str, "重试", new RetryListener(this), "取消",
				new RetryCancelListener(this));
	}

	public void handlePaySuccess() {
		ApiClient.getCartList(cityId, "", "", new CartDataCallback(
				this));
	}

	/**
	 * Recomputes the single discount from price info. A null or invalid couponInfo leaves the
	 * coupon rows hidden and the discount at 0. When price reaches minPrice, the toggle appears
	 * and couponDiscount is taken from the info; below minPrice, only the other row is shown.
	 * Either way, the toggle state decides the final couponAmount before updatePrice runs.
	 */
	private void applyCoupon(CouponInfo couponInfo) {
		// Cleared first so a hidden coupon row can never leave an old discount in the total.
		couponAmount = 0;
		couponDiscount = 0;

		final LinearLayout LLcoupon = (LinearLayout) findViewById(R.id.order_sale);
		final ImageView sale_img = (ImageView) findViewById(R.id.coupon_icon);

		final ToggleButton tbuttion = (ToggleButton) findViewById(R.id.no1);
		final LinearLayout nologin = (LinearLayout) findViewById(R.id.nologin_coupon);

		// The listener opens the coupon picker (request 2).
		nologin.setOnClickListener(couponClickListener);
		nologin.setVisibility(View.GONE);
		tbuttion.setOnCheckedChangeListener(new CouponCheckListener(this));

		LLcoupon.setVisibility(View.GONE);
		sale_img.setVisibility(View.GONE);

		if (couponInfo != null && couponInfo.isValid()) {

			int price = couponInfo.getPrice();
			double minPrice = couponInfo.getMinPrice();
			if (price >= minPrice) {
				LLcoupon.setVisibility(View.VISIBLE);
				sale_img.setVisibility(View.VISIBLE);
				tbuttion.setVisibility(View.VISIBLE);
				nologin.setVisibility(View.GONE);
				couponDiscount = couponInfo.getDiscount();
				couponAmount = couponInfo.getRebate();

			} else if (price < minPrice) {

				LLcoupon.setVisibility(View.VISIBLE);
				sale_img.setVisibility(View.VISIBLE);
				tbuttion.setVisibility(View.GONE);
				nologin.setVisibility(View.VISIBLE);

			}
		}

		// 使用不使用优惠
		if (tbuttion.isChecked()) {
			couponAmount = couponDiscount / 100.0;
		} else {
			couponAmount = 0;
		}
		updatePrice();
	}

	/**
	 * Asks the server how many coupons fit these goods; OrderPreviewCallback shows the count.
	 */
	private void loadOrderPreview() {
		if (orderParams == null || orderParams.size() == 0) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		for (CartItem3 product : orderParams) {
			// Builds "id:count," pairs, e.g. (101,2),(102,1) gives "101:2,102:1," and the trailing
			// comma is cut below.
			builder.append(product.getProductId() + ":" + product.getCount() + ",");
		}

		// The preview is always requested with no set, no activity (-1) and no coupon number.
		int setId = 0;
		int setCount = 0;
		int actityId = -1;
		String couponNo = "";
		ApiClient.getOrderPreview(cityId, builder.substring(0,
				builder.length() - 1), setId, setCount,actityId,couponNo,
				new OrderPreviewCallback(this));
	}


	/**
	 * Drops the current discount at once, then, when an address is known, requests price info
	 * whose answer re-applies the coupon through applyCoupon.
	 */
	final void refreshPriceInfo() {
		applyCoupon(null);
		if (address != null) {
			ApiClient.getPriceInfo(address.getCityId(), productAdapter.getProductIds(),
					new PriceRefreshCallback(this));
		}
	}

	// 未绑定手机时跳转到绑定手机界面，并返回 false
	private boolean checkPhoneBound() {
		boolean ret = true;
		UserInfo user = MyApplication.getInstance().getUserInfo();
		if (cartInfo != null && user.isLoggedIn() && cartInfo.needsPhone()
				&& user.getAccounts() != null
				&& user.getAccounts().size() != 0
				&& (StringUtils.isEmpty(user.getPhone()) || !user.isPhoneVerified())
				&& StringUtils.isEmpty(user.getBoundPhone())) {
			Intent newIntent = new Intent();
			newIntent.setClass(this, RegisterByPhoneActivity.class);
			newIntent.putExtra("type", 1);// 绑定手机
			newIntent.putExtra("hintStr", "为了您的账户安全，下单前请先绑定手机");
			startActivityForResult(newIntent, 3);
			ret = false;
		}
		return ret;
	}

	/**
	 * Re-reads the "params" extra on every call, so a retry or address change sends the same
	 * goods. The city is the chosen address's, or the launch cityId before one is picked. The
	 * answer goes to OrderParamsCallback.
	 */
	private void loadOrderParams() {
		StringBuilder builder = new StringBuilder();

		orderParams = (ArrayList<CartItem3>) getIntent().getSerializableExtra("params");

		// Without goods there is nothing to order, so the screen closes.
		if (orderParams == null || orderParams.size() == 0) {
			showShortToast("参数错误");
			finish();
		} else {

			if (orderParams != null) {
				for (CartItem3 item : orderParams) {
					builder.append(item.getProductId() + ":" + item.getCount() + ",");
				}
			}

			int addressId = 0;
			if (address != null) {
				addressId = address.getCityId();
			} else {
				addressId = cityId;
			}
			ApiClient.getOrderInfo(addressId, builder.substring(0,
					builder.length() - 1), 0, 1, new OrderParamsCallback(this));
		}

	}

	/**
	 * Shows goods and coupon text, then fetches freight, whose answer updates the price again.
	 */
	private void showCartInfo(CartInfo result) {
		showProductList(result);
		TextView couponCount = (TextView) findViewById(R.id.coupon_used);
		couponCount.setText(result.getCouponDesc());
		loadShippingFee();
		updatePrice();
	}

	/**
	 * A null address shows the prompt and hides the address line. The click listener is attached
	 * again on each call.
	 */
	private void showAddress(Address addr) {
		TextView nameView = (TextView) findViewById(R.id.addressee_name);
		TextView phoneView = (TextView) findViewById(R.id.addressee_phone);
		TextView addrView = (TextView) findViewById(R.id.order_address);
		if (addr == null) {
			nameView.setText("点此填写收货人信息");
			phoneView.setText("");
			addrView.setVisibility(View.GONE);
		} else {
			nameView.setText(addr.getName());
			phoneView.setText(addr.getPhone());
			addrView.setVisibility(View.VISIBLE);
			addrView.setText(addr.getRegion() + addr.getDetail());
		}
		findViewById(R.id.address_layout).setOnClickListener(
				new AddressPickClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

			address = (Address) data.getSerializableExtra("entity");

			if (address != null) {

				// A new address may be in another city, so the order data is reloaded for it
				// before it is shown.
				loadOrderParams();

				showAddress(address);
			} else {
				address = null;
				showAddress(null);
				updatePrice();
			}

		}
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			giftCard = (Discount) data.getSerializableExtra("card");
			updatePrice();
		}
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			findViewById(R.id.coupon_tip).setVisibility(View.GONE);

			// Without result data the coupon selection is cleared and the count shows 0.
			int couponCount = 0;
			if( data != null ){
				couponCount = data.getIntExtra("count", 0);
				products = (ArrayList<Coupon>) data.getSerializableExtra("data");
			} else {
				products = null;
			}
			
			showCouponCount(couponCount);
			// Clears the discount and re-requests price info, then recomputes the total with the
			// new coupon list.
			refreshPriceInfo();
			updatePrice();
		}
		if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			submitOrder();
		}
	}

	/**
	 * Shows the usable count and one right-aligned "name ￥value" row per selected coupon; the rows
	 * are emptied when none are selected.
	 */
	private void showCouponCount(int couponCount) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_coupon_count);
		TextView tv = (TextView) findViewById(R.id.tv_coupon_count);
		tv.setText(couponCount + "张可用");
		if (products == null || products.size() == 0) {
			ll.removeAllViews();
			return;
		}

		ll.removeAllViews();

		// 2dp converted to pixels for each row's vertical padding.
		int padding = AppUtils.dpToPx(getApplicationContext(), 2);

		for (Coupon couponItem : products) {
			TextView couponView = new TextView(this);
			couponView.setText(couponItem.getName() + " ￥" + couponItem.getValue());
			couponView.setGravity(Gravity.RIGHT);
			couponView.setPadding(0, padding, 0, padding);
			couponView.setTextSize(12);
			couponView.setTextColor(getResources().getColor(R.color.title_bg2));
			ll.addView(couponView);
		}

	}

	/**
	 * Without an address or goods, freight stays 0 and only prices refresh. Otherwise
	 * FreightCallback sets shippingFee and recomputes.
	 */
	final void loadShippingFee() {
		shippingFee = 0;
		if (address == null || productAdapter.getItems().size() == 0) {
			refreshPriceInfo();
			updatePrice();
			return;
		}
		ApiClient.getFreight(address, productAdapter.getItems(), new FreightCallback(
				this));
	}

	/**
	 * Total = goods + freight − coupon values − discount, then minus the card. Example: goods 100,
	 * freight 10, coupons 20, discount 5 gives 85. A card balance of 30 leaves 55; a balance of
	 * 100 is capped at 85 and leaves 0.
	 */
	final void updatePrice() {

		double couponTotal = 0;
		payableAmount = 0;
		TextView cardDeductionText = (TextView) findViewById(R.id.card_deduction);

		if (products != null && products.size() != 0) {
			for (Coupon coupon : products) {
				couponTotal += coupon.getValue();
			}
		}
		
		payableAmount = productAdapter.getTotalPrice() + shippingFee - couponTotal - couponAmount;

		if (giftCard != null) {
			cardDeduction = giftCard.getBalance();
			cardDeductionText.setText("已抵扣" 
					+ formatMoney(Math.min(cardDeduction, payableAmount))
					+ "元");
			// Capping keeps the card from taking more than is owed, so payableAmount ends at 0
			// rather than negative when it started positive.
			cardDeduction = Math.min(cardDeduction, payableAmount);
		} else {
			cardDeduction = 0;
			cardDeductionText.setText("");
		}
		payableAmount -= cardDeduction;

		final TextView priceText = (TextView) findViewById(R.id.order_price);

		TextView ShippingFeeText = (TextView) findViewById(R.id.shipping_fee);
		ShippingFeeText.setText(new StringBuilder().append("￥")
				.append(formatMoney(shippingFee)).toString());
		// The freight row shows only when freight is non-zero.
		findViewById(R.id.fee_layout).setVisibility(
				shippingFee == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.submit_btn).setVisibility(View.VISIBLE);
		priceText.setText(new StringBuilder()
				.append("￥")
				.append(formatMoney(payableAmount < 0 ? 0 : payableAmount))
				.toString());

	}

	/**
	 * Always two decimals, e.g. 5 gives "5.00" and 3.456 gives "3.46".
	 */
	private String formatMoney(double amount) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(amount);
	}

	/**
	 * An empty or missing product list leaves the adapter's previous goods in place.
	 */
	private void showProductList(CartInfo result) {
		ArrayList<CartItem3> list = result.getProducts();
		if (list == null || list.size() == 0) {
			return;
		}
		final MyListView productListView = (MyListView) findViewById(R.id.order_goods_list);
		productListView.setAdapter(productAdapter);
		productAdapter.setItems(result.getProducts());
	}

	/**
	 * Stops at the login screen when no phone is set, and stops at a toast when no address is
	 * chosen. It then builds the request from the current goods, coupons, discount and card. After
	 * the phone-binding check, a pending order is paid directly; otherwise a new order is created.
	 */
	final void submitOrder() {
		if (!MyApplication.getInstance().hasPhone()) {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			return;
		}
		if (address == null) {
			showShortToast("请选择收货人地址");
			return;
		}
		orderRequest = new OrderRequest();
		orderRequest.setCityId(address.getCityId());
		orderRequest.setOrderType(0);
		orderRequest.setCount(1);
		orderRequest.setSource(3);
		orderRequest.setProducts(productAdapter.getOrderProducts());
		orderRequest.setAddress(address);
		orderRequest.setCoupons(products);
		// Back to hundredths, rounded, e.g. 3.5 becomes 350.
		orderRequest.setCouponDiscount((int) Math.round(couponAmount * 100));

		if (giftCard != null) {
			orderRequest.setGiftCard(giftCard.getCardId());
		}
		if (!checkPhoneBound()) {
			return;
		}

		if (isOrderPending) {
			// Reuses the order already loaded, so tapping submit again does not create a second
			// one.
			handleOrderResult(order);
		} else {
			ApiClient.createOrder(orderRequest, new OrderSubmitCallback(
					this));
		}

	}

	/**
	 * Channel types 12, 24, 5 or 6, and 15 each go to their payment call with the order id; any
	 * other type does nothing.
	 */
	public void handleOrderResult(Order resultOrder) {
		if (productType == 12) {
			payByAlipay(resultOrder.getOrderId());
		} else if (productType == 24) {
			payByWeixin(resultOrder.getOrderId());
		} else if (productType == 6 || productType == 5) {
			payByBank(resultOrder.getOrderId());
		} else if (productType == 15) {
			startVictimChooser(resultOrder.getOrderId());
		}
	}

	@Override
	public void onPaySuccess() {
		// Marks the result OK, broadcasts payRet 0 on the "com.octinn.payview" action and opens
		// the confirmation page.
		String type = "paySuccessed";
		Analytics.onEvent(getApplicationContext(), type);
		setResult(Activity.RESULT_OK);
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

	/**
	 * 进入订单确认页
	 */
	public void openOrderConfirm() {
		Intent intent = new Intent(this, OrderConfirmActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		if (order != null) {
			intent.putExtra("orderId", order.getOrderId());
			intent.putExtra("price", order.getPrice());
		}
		intent.putExtra("cityId", cityId);
		intent.putExtra("fromOrder", true);
		intent.putExtra("name", buildOrderNames(order));
		startActivity(intent);
		finish();
	}
	/**
	 * Joins item names with commas, e.g. "Rose" and "Card" give "Rose,Card"; no order or no items
	 * gives "".
	 */
	private String buildOrderNames(Order order) {
		if (order == null || order.getItems() == null
				|| order.getItems().size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (OrderItem item : order.getItems()) {
			sb.append(item.getName() + ",");
		}
		String result = sb.toString();
		return result.substring(0, result.length() - 1);
	}

	final void handlePayPasswordResponse(String jsonString) {
		if (StringUtils.isEmpty(jsonString)) {
			showShortToast("未知错误");
		} else {
			try {
				JSONObject root = new JSONObject(jsonString);
				JSONObject params = root.optJSONObject("params");
				if (params != null) {
					boolean isPasswordSet = params.optInt("hasPayPassword") == 1;
					if (isPasswordSet) {
						showPayPasswordDialog();
					} else {
						showSetPasswordDialog();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A full-screen translucent dialog with the background dimmed by half. Cancel only closes it;
	 * "forgot" opens the pay-password page; confirm checks the password and then pays.
	 */
	private void showPayPasswordDialog() {
		final Dialog passwordDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		View contentView = getLayoutInflater().inflate(
				R.layout.pay_password_dialog, null);
		final EditText passwordText = (EditText) contentView
				.findViewById(R.id.password);
		Button confirmButton = (Button) contentView
				.findViewById(R.id.confirm_btn);
		Button cancelButton = (Button) contentView
				.findViewById(R.id.cancel_btn);
		Button forgotPasswordButton = (Button) contentView
				.findViewById(R.id.forget_password_btn);

		cancelButton.setOnClickListener(new PayPasswordCancelListener(this,
				passwordDialog));

		forgotPasswordButton.setOnClickListener(new PayPasswordConfirmListener(
				this, passwordDialog));

		confirmButton.setOnClickListener(new PayPasswordSubmitListener(this,
				passwordText, passwordDialog));

		passwordText.requestFocus();

		Window window = passwordDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.x = 0;
		lp.y = 0;
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		passwordDialog.getWindow().setAttributes(lp);
		passwordDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passwordDialog.setContentView(contentView);
		passwordDialog.setCanceledOnTouchOutside(true);
		VdsAgent.showDialog(passwordDialog);
		// Focus is requested again after 500 ms so the soft keyboard can open once the dialog is
		// on screen.
		new Handler().postDelayed(new PasswordFocusRunnable(this, passwordText), 500);
	}

	/**
	 * Shown when the user has no pay password: set it up on the web page, or skip and pay without
	 * the card.
	 */
	private void showSetPasswordDialog() {
		DialogUtils.showConfirmDialogWithTitle(
				this,
				"支付密码",
				"为了您的账户安全，使用帮手礼品卡时需要输入支付密码",
				"去设置", new SetPasswordListener(this),
				"跳过", new SkipPasswordListener(this));
	}

	/**
	 * 跳转至设置支付密码页
	 */
	private void openPayPasswordPage(boolean isSetPage) {
		Intent i = new Intent();
		i.setClass(this, WebBrowserActivity.class);
		i.putExtra("url", "https://m.giftapp.example/account/pay_password");
		i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(i);
	}

	/** The goods of the order: picture-less rows of name, count and price. */
	static class ProductAdapter extends BaseAdapter {
		final ShoppingCarOrderActivity a;
		/**
		 * Never null: setItems swaps null for an empty list.
		 */
		ArrayList<CartItem3> items = new ArrayList<CartItem3>();

		ProductAdapter(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		void setItems(ArrayList<CartItem3> list) {
			items = list != null ? list : new ArrayList<CartItem3>();
			notifyDataSetChanged();
		}

		ArrayList<CartItem3> getItems() {
			return items;
		}

		/**
		 * Takes a positive count first, then num, then quantity; e.g. count 0, num null, quantity
		 * 3 gives 3.
		 */
		int countOf(CartItem3 item) {
			return item.getCount() > 0 ? item.getCount() : (item.getNum() != null ? item.getNum() : item.getQuantity());
		}

		/** "product:count" pairs joined by commas. */
		String getProductIds() {
			StringBuilder sb = new StringBuilder();
			for (CartItem3 item : items) {
				// Commas go only between pairs, e.g. "101:2,102:1".
				sb.append(sb.length() > 0 ? "," : "").append(item.getProductId()).append(":").append(countOf(item));
			}
			return sb.toString();
		}

		/**
		 * Sum of unit price times count, e.g. 12.5×2 plus 3×1 gives 28.0.
		 */
		double getTotalPrice() {
			double total = 0;
			for (CartItem3 item : items) {
				total += item.getPrice() * countOf(item);
			}
			return total;
		}

		/** The goods as the order request carries them (JSON). */
		String getOrderProducts() {
			JSONArray array = new JSONArray();
			// An item whose fields cannot be put is dropped from the array without notice.
			for (CartItem3 item : items) {
				try {
					JSONObject o = new JSONObject();
					o.put("product_id", item.getProductId());
					o.put("sku_id", item.getSkuId());
					o.put("count", countOf(item));
					o.put("remark", item.getRemark());
					array.put(o);
				} catch (JSONException e) {
				}
			}
			return array.toString();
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
			// A recycled view is reused only when it is already a plain TextView.
			TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(a);
			text.setPadding(24, 12, 24, 12);
			CartItem3 item = items.get(position);
			text.setText(item.getName() + " x" + countOf(item) + "  ￥" + StringUtils.formatMoney(item.getPrice()));
			return text;
		}
	}

	/** The ways to pay; the one tapped is used. */
	static class CartItemAdapter extends BaseAdapter {
		/**
		 * Reads the activity's cartItems on each call, so replacing that list and notifying is
		 * enough to refresh the rows.
		 */
		final ShoppingCarOrderActivity a;

		CartItemAdapter(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.cartItems == null ? 0 : a.cartItems.size();
		}

		@Override
		public Object getItem(int position) {
			return a.cartItems.get(position);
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
			final CartItem2 option = a.cartItems.get(position);
			CheckedTextView text = (CheckedTextView) convertView;
			text.setText(StorePayActivity.channelName(option.getType()));
			// The row whose type matches productType shows as checked.
			text.setChecked(option.getType() == a.productType);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a row makes it the pay channel; the refresh moves the check mark to
					// it.
					a.productType = option.getType();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	static class CartDataCallback extends ApiCallback {
		final ShoppingCarOrderActivity a;

		CartDataCallback(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			// Results of any other type, or arriving after the screen closes, are ignored.
			if (!a.isFinishing() && obj instanceof CartListResponse) {
				a.onCartLoaded((CartListResponse) obj);
			}
		}
	}

	/** The order's goods and coupons for the chosen address. */
	static class OrderParamsCallback extends ApiCallback {
		final ShoppingCarOrderActivity a;

		OrderParamsCallback(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoadingDialog("加载中...");
		}

		@Override
		public void success(Object obj) {
			a.dismissLoadingDialog();
			if (a.isFinishing() || !(obj instanceof CartInfo)) {
				return;
			}
			a.cartInfo = (CartInfo) obj;
			// The server's default address is used only while the user has not picked one, so a
			// reload after a pick keeps the choice.
			if (a.cartInfo.getAddress() != null && a.address == null) {
				a.address = a.cartInfo.getAddress();
				a.showAddress(a.address);
			}
			a.showCartInfo(a.cartInfo);
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			if (!a.isFinishing()) {
				a.showRetryDialog(msg);
			}
		}
	}

	/** How many coupons the order could use. */
	static class OrderPreviewCallback extends ApiCallback {
		final ShoppingCarOrderActivity a;

		OrderPreviewCallback(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			if (a.isFinishing() || !(obj instanceof Order)) {
				return;
			}
			Order preview = (Order) obj;
			// A missing coupon list counts as zero, and the tip is hidden then.
			int count = preview.getCoupons() == null ? 0 : preview.getCoupons().size();
			((TextView) a.findViewById(R.id.tv_coupon_count)).setText(count + "张可用");
			a.findViewById(R.id.coupon_tip).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	static class FreightCallback extends ApiCallback {
		final ShoppingCarOrderActivity a;

		FreightCallback(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		/** Each line's freight (data[i].freight.freight, as AddConsigneeActivity reads its one line's), summed. */
		@Override
		public void success(int code, JSONArray data, JSONObject rawJson) {
			if (a.isFinishing()) {
				return;
			}
			double fee = 0;
			for (int i = 0; i < data.length(); i++) {
				// Each line's freight is added, with a missing value counting as 0, e.g. 6 and 4
				// give 10.
				fee += data.optJSONObject(i).optJSONObject("freight").optDouble("freight", 0);
			}
			a.shippingFee = fee;
			a.refreshPriceInfo();
			a.updatePrice();
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
				// Freight keeps the 0 set before the request, and the total is still redrawn.
				a.updatePrice();
			}
		}
	}

	/** The coupon the prices allow. */
	static class PriceRefreshCallback extends ApiCallback {
		final ShoppingCarOrderActivity a;

		PriceRefreshCallback(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (!a.isFinishing()) {
				// The answer object is mapped straight into CouponInfo.
				a.applyCoupon(new Gson().fromJson(data.toString(), CouponInfo.class));
			}
		}
	}

	/** The order was made: it is loaded, then paid. */
	static class OrderSubmitCallback extends ApiCallback {
		final ShoppingCarOrderActivity a;

		OrderSubmitCallback(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoadingDialog("提交订单中...");
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			a.dismissLoadingDialog();
			if (a.isFinishing()) {
				return;
			}
			// Only the new order id is read here; the full order comes from the detail request.
			ApiClient.getOrderDetail(data.optString("orderId"), new OrderDetailCallback(a));
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** The order to pay: with a gift card the pay password comes first. */
	static class OrderDetailCallback extends ApiCallback {
		final ShoppingCarOrderActivity a;

		OrderDetailCallback(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			if (a.isFinishing() || !(obj instanceof Order)) {
				return;
			}
			// Marking the order pending makes later submits pay this order rather than create
			// another.
			a.order = (Order) obj;
			a.isOrderPending = true;
			if (a.giftCard != null) {
				ApiClient.checkPayPassword(new ApiCallback() {
					@Override
					public void success(int code, JSONObject data, JSONObject rawJson) {
						// the answer is {"message": {"has_pay_password": bool}}, as the recharge page reads it
						JSONObject message = data.optJSONObject("message");
						if (!a.isFinishing() && message != null) {
							// An answer without the flag counts as having a password.
							if (message.optBoolean("has_pay_password", true)) {
								a.showPayPasswordDialog();
							} else {
								a.showSetPasswordDialog();
							}
						}
					}
				});
			} else {
				// Without a card, payment starts at once.
				a.handleOrderResult(a.order);
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	static class RetryListener implements DialogInterface.OnClickListener {
		final ShoppingCarOrderActivity a;

		RetryListener(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.loadOrderParams();
		}
	}

	static class RetryCancelListener implements DialogInterface.OnClickListener {
		final ShoppingCarOrderActivity a;

		RetryCancelListener(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.finish();
		}
	}

	/** The receiver: the saved addresses (request 0). */
	static class AddressClickListener implements View.OnClickListener {
		/**
		 * Opens the consignee picker for request 0; the picked address returns in the "entity"
		 * extra.
		 */
		final ShoppingCarOrderActivity a;

		AddressClickListener(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(a, PickConsigneeActivity.class);
			intent.putExtra("pickConsignee", true);
			intent.putExtra("cityId", a.cityId);
			a.startActivityForResult(intent, 0);
		}
	}

	/**
	 * The address row behaves like the address button.
	 */
	static class AddressPickClickListener implements View.OnClickListener {
		final ShoppingCarOrderActivity a;

		AddressPickClickListener(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			new AddressClickListener(a).onClick(v);
		}
	}

	/** The gift card to pay part with (request 1, "card"). */
	static class CardClickListener implements View.OnClickListener {
		final ShoppingCarOrderActivity a;

		CardClickListener(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// the chooser lists the cards it is handed ("data") and marks the chosen one ("selected")
			ApiClient.fetchECards(a.cityId, "", "", new ApiCallback() {
				@Override
				public void success(Object obj) {
					Intent intent = new Intent(a, ChooseEcardActivity.class);
					intent.putExtra("cityId", a.cityId);
					intent.putExtra("data", (com.dorvevik.mind.entity.EcardData) obj);
					intent.putExtra("selected", a.giftCard);
					a.startActivityForResult(intent, 1);
				}
			});
		}
	}

	/** The coupons (request 2: "data" and "count"). */
	static class CouponClickListener implements View.OnClickListener {
		final ShoppingCarOrderActivity a;

		CouponClickListener(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// A user who is not logged in goes to login, and the picker is not opened.
			if (!a.isLoggedIn()) {
				a.startActivity(new Intent(a, LoginActivity.class));
				return;
			}
			Intent intent = new Intent(a, ChooseCouponsActivity.class);
			intent.putExtra("cityId", a.cityId);
			// Passes the current "id:count" goods and the coupons already selected.
			intent.putExtra("skus", a.productAdapter.getProductIds());
			intent.putExtra("selected", a.products);
			a.startActivityForResult(intent, 2);
		}
	}

	/** Uses the discount or not. */
	static class CouponCheckListener implements CompoundButton.OnCheckedChangeListener {
		final ShoppingCarOrderActivity a;

		CouponCheckListener(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Same rule as in applyCoupon: hundredths to yuan when checked, 0 when not.
			a.couponAmount = isChecked ? a.couponDiscount / 100.0 : 0;
			a.updatePrice();
		}
	}

	static class SubmitClickListener implements View.OnClickListener {
		final ShoppingCarOrderActivity a;

		SubmitClickListener(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.submitOrder();
		}
	}

	static class PasswordFocusRunnable implements Runnable {
		final ShoppingCarOrderActivity a;
		final EditText input;

		PasswordFocusRunnable(ShoppingCarOrderActivity a, EditText input) {
			this.a = a;
			this.input = input;
		}

		@Override
		public void run() {
			input.requestFocus();
			// Raises the keyboard when the input-method service is available.
			InputMethodManager imm = (InputMethodManager) a.getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	static class PayPasswordCancelListener implements View.OnClickListener {
		final ShoppingCarOrderActivity a;
		final Dialog dialog;

		PayPasswordCancelListener(ShoppingCarOrderActivity a, Dialog dialog) {
			this.a = a;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Only closes the dialog; the order stays pending and can be paid by submitting again.
			dialog.dismiss();
		}
	}

	/** "忘记密码": the pay password page. */
	static class PayPasswordConfirmListener implements View.OnClickListener {
		final ShoppingCarOrderActivity a;
		final Dialog dialog;

		PayPasswordConfirmListener(ShoppingCarOrderActivity a, Dialog dialog) {
			this.a = a;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			a.openPayPasswordPage(false);
		}
	}

	/** Checks the pay password, then pays the order. */
	static class PayPasswordSubmitListener implements View.OnClickListener {
		final ShoppingCarOrderActivity a;
		final EditText input;
		final Dialog dialog;

		PayPasswordSubmitListener(ShoppingCarOrderActivity a, EditText input, Dialog dialog) {
			this.a = a;
			this.input = input;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// An empty entry sends nothing and keeps the dialog open.
			String password = input.getText().toString();
			if (TextUtils.isEmpty(password)) {
				a.showShortToast("请输入支付密码");
				return;
			}
			// Relies on a.order, which OrderDetailCallback sets before this dialog can be shown.
			ApiClient.checkPayPassword(a.order.getOrderId(), password, new ApiCallback() {
				@Override
				public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
					if (!a.isFinishing()) {
						dialog.dismiss();
						a.handleOrderResult(a.order);
					}
				}

				@Override
				public void handleFailure(int status, String msg, boolean network) {
					if (!a.isFinishing()) {
						a.showShortToast(msg);
					}
				}
			});
		}
	}

	static class SetPasswordListener implements DialogInterface.OnClickListener {
		final ShoppingCarOrderActivity a;

		SetPasswordListener(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.openPayPasswordPage(true);
		}
	}

	/** "跳过": pays without the gift card. */
	static class SkipPasswordListener implements DialogInterface.OnClickListener {
		final ShoppingCarOrderActivity a;

		SkipPasswordListener(ShoppingCarOrderActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.giftCard = null;
			// The total is redrawn without the card; if no order exists yet, nothing else happens.
			a.updatePrice();
			if (a.order != null) {
				// the order placed with the card stays unpaid: a new one is placed without it
				a.isOrderPending = false;
				a.submitOrder();
			}
		}
	}
}
