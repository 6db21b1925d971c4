/*
 * Shows one order in detail and lets the user act on it: pay, cancel, confirm receipt, evaluate,
 * open the pickup store, delete, contact service or read help. The order either arrives whole as
 * the serialized "entity" extra, or is fetched by an id taken from the extras or from a JSON
 * "intent" query parameter of the data URI; unless no id is found, onCreate then also requests the
 * full detail. Every loaded Order passes through onOrderLoaded, which rebinds the views with
 * bindOrderDetail and the buttons with updateActionButtons. Buttons carry an action id as their
 * tag, and onClick prefers that action's URL before a fixed per-id behaviour. Successful actions
 * set paid, notify the caller's ResultReceiver and reload, and the nested static classes hold the
 * activity in a field and call back into it.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.Order;
import com.dorvevik.mind.entity.ActionItem;
import com.dorvevik.mind.entity.Address2;
import com.dorvevik.mind.entity.CartItem;
import com.dorvevik.mind.entity.ContactInfo;
import com.dorvevik.mind.entity.Coupon;
import com.dorvevik.mind.entity.Coupon2;
import com.dorvevik.mind.entity.Discount;
import com.dorvevik.mind.entity.LeaveMessage;
import com.dorvevik.mind.entity.Merchant;
import com.dorvevik.mind.entity.OrderGiftInfo;
import com.dorvevik.mind.entity.PickupInfo;
import com.dorvevik.mind.entity.Shipping;
import com.dorvevik.mind.sns.model.OrderAction;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DateUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.CountdownView;
import com.dorvevik.mind.view.MyListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import com.dorvevik.mind.entity.OrderItem;

public class OrderConfirmActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Id used by every request and by the pay and evaluate intents; onCreate and onOrderLoaded
	 * replace it with the loaded order's id.
	 */
	String orderId;

	private String orderNo;

	/**
	 * Set from the first goods of a non-gift order in updateActionButtons and 0 before that;
	 * evaluation, consult and left messages send it as the goods id.
	 */
	private int itemId;

	/**
	 * From the "cityId" extra or the URI JSON, defaulting to 0, and sent with each order request.
	 */
	int cityId;

	String itemName;

	Button primaryButton;

	Button secondaryButton;

	/**
	 * Forwarded as the "amount" extra to the pay screen.
	 */
	private int amount;

	/**
	 * When set, a payable order opens the pay screen at once, the primary button is hidden when
	 * there are several actions, and leaving the page opens the order list.
	 */
	private boolean fromOrder;

	Order order;

	TextView statusText;

	String pageName = "OrderConfirmActivity";

	/**
	 * Lets updateActionButtons offer "删除订单", which is tagged with action id 8.
	 */
	private boolean canDelete;

	/**
	 * Receiver handed over by the caller; notifyReceiver sends it RESULT_OK after each click and
	 * after each successful order action.
	 */
	private ResultReceiver mReceiver;

	/**
	 * Sent as the "r" extra with service option links in openServiceOption.
	 */
	String orderInfoKey = "orderInfo";

	/**
	 * Shared by the first load and the retry dialog, so both show the loading dialog and, on
	 * failure, the retry dialog again.
	 */
	ApiCallback callback = new OrderInfoCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated layout uses
		// it.
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		setTitle("订单详情");

		// rightButton acts as the primary button and button as the secondary one; both go through
		// onClick, which reads the action id from their tag.
		primaryButton = (Button) findViewById(R.id.rightButton);
		secondaryButton = (Button) findViewById(R.id.button);

		primaryButton.setOnClickListener(this);
		secondaryButton.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {

			orderId = intent.getStringExtra("orderId");

			cityId = intent.getIntExtra("cityId", 0);

			fromOrder = intent.getBooleanExtra("fromOrder", false);

			amount = intent.getIntExtra("amount", 0);

			canDelete = intent.getBooleanExtra("canDelete", false);

			boolean goToPay = intent.getBooleanExtra("goToPay", false);
			// goToPay opens the pay screen at once with the name and price extras; its result
			// comes back as RESULT_PAY.
			if (goToPay) {
				Intent payIntent = new Intent();
				payIntent.setClass(this, StorePayActivity.class);
				payIntent.putExtra("orderId", orderId);
				payIntent.putExtra("weixinOrder", false);
				payIntent.putExtra("name", intent.getStringExtra("name"));
				payIntent.putExtra("price", intent.getStringExtra("price"));
				startActivityForResult(payIntent, RESULT_PAY);
			}
			order = (Order) intent.getSerializableExtra("entity");
			if (order != null) {
				// Action 2 is paying and action 5 paying a balance; for 5 the status label is set
				// early, and bindOrderDetail later overwrites it only when the order has a
				// non-empty status description.
				for (OrderAction action : order.getActions()) {
					if (action.getId() == 2 || action.getId() == 5) {
						if (action.getId() == 5) {
							if (statusText == null) {
								statusText = (TextView) findViewById(R.id.status);
							}
							statusText.setText("补款：");
						}
						// With fromOrder, the first payable action opens the pay screen and the
						// break stops a second launch; name comes from the first goods, so the
						// order needs at least one item here.
						if (fromOrder) {
							Intent payIntent = new Intent(
									getApplicationContext(),
									StorePayActivity.class);
							payIntent
									.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							payIntent.putExtra("orderId", order.getOrderId());
							payIntent.putExtra("name", order.getItems().get(0).getName());
							payIntent.putExtra("price", order.getPrice());
							payIntent.putExtra("weixinOrder", false);
							payIntent.putExtra("amount", amount);
							startActivityForResult(payIntent, RESULT_PAY);
							break;
						}
					}
				}
			}

			mReceiver = intent.getParcelableExtra("receiver");

		}

		// A data URI carries the ids as JSON in its "intent" query parameter and overrides the
		// extras; for {"orderId":"A1","cityId":3} this gives orderId "A1", cityId 3 and amount 0,
		// because optString and optInt return "" and 0 for missing keys. If parsing throws, the
		// extra values stay.
		Uri intentD = getIntent().getData();
		if (intentD != null) {
			String eventId = intentD.getQueryParameter("intent");
			try {
				JSONObject json = new JSONObject(eventId);
				orderId = json.optString("orderId");
				cityId = json.optInt("cityId");
				amount = json.optInt("amount");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		// A passed-in order is shown at once, and its own id replaces the one from the extras for
		// the detail request below.
		if (order != null) {
			bindOrderDetail();
			updateActionButtons(order);
			orderId = order.getOrderId();
		} else {

			// Without any id nothing can be requested, so the page ends before any call is made.
			if (TextUtils.isEmpty(orderId)) {

				showShortToast("参数错误,没有订单号");

				finish();
				return;

			}

			// Fetches the order with a loading dialog; the detail request below runs as well, and
			// whichever answer arrives last is the one shown.
			ApiClient.getOrderInfo(orderId, cityId, callback);
		}

		loadOrderDetail();
	}

	/**
	 * Quiet refresh: no loading dialog, and its failure is only shown while no order has been
	 * loaded yet.
	 */
	private void loadOrderDetail() {
		ApiClient.getOrderDetail(orderId, cityId,
				new OrderDetailCallback(OrderConfirmActivity.this));
	}

	/**
	 * The remaining time is measured on the server clock: timeLeft = expireTime - serverTime. With
	 * server time 1000, local time 1010 and expiry 1600, the offset is -10 and 600 seconds remain;
	 * at 0 or less the panel is hidden. Each call adds another CountdownView to the layout.
	 */
	private void showCountdown(Order orderInfo2) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_countdown);
		long timeNow = System.currentTimeMillis() / 1000;
		// offset between the server clock and the local clock
		long timeOffset = orderInfo2.getServerTime() - timeNow;
		long timeLeft = orderInfo2.getExpireTime() - timeNow - timeOffset;

		CountdownView countdownView = new CountdownView(this);

		layout.addView(countdownView.getView());

		countdownView.setTimeColor(getResources().getColor(R.color.red_light));
		countdownView.setSeparatorColor(getResources().getColor(R.color.red_light));
		countdownView.setLabelColor(getResources().getColor(R.color.green_light));
		countdownView.setBorderColor(getResources().getColor(R.color.green_light));

		countdownView.start(timeLeft);

		layout.setVisibility(timeLeft > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills every section from the order field, which must be set. It runs again on each load: the
	 * goods, discount, detail and rebate lists are cleared first, and each section with no data is
	 * hidden.
	 */
	final void bindOrderDetail() {

		TextView tOrderId = (TextView) findViewById(R.id.order_id);
		LinearLayout contactLayout = (LinearLayout) findViewById(R.id.layout_customer_info);
		TextView customerNameText = (TextView) findViewById(R.id.customer_name);
		TextView telText = (TextView) findViewById(R.id.tel);
		View contactDivider = findViewById(R.id.view_customer_divider);
		// statusText is looked up again here so onActivityResult can set it; its text only changes
		// when the order has a status description.
		statusText = (TextView) findViewById(R.id.status);
		TextView receiverLabel = (TextView) findViewById(R.id.tv_receiver_label);
		TextView freightText = (TextView) findViewById(R.id.freight_remark);
		TextView deliveryTime = (TextView) findViewById(R.id.delivery_label);
		TextView receiver = (TextView) findViewById(R.id.receiver);
		TextView receiverAddress = (TextView) findViewById(R.id.receiver_address);
		TextView priority = (TextView) findViewById(R.id.priority_tag);
		TextView deliveryTextText = (TextView) findViewById(R.id.delivery_time);
		TextView senderText = (TextView) findViewById(R.id.sender);

		LinearLayout discountList = (LinearLayout) findViewById(R.id.list_discels);

		TextView couponText = (TextView) findViewById(R.id.coupon_amount);

		TextView freightAmountText = (TextView) findViewById(R.id.freight_amount);

		TextView discountAmountText = (TextView) findViewById(R.id.discount_amount);

		TextView otherDiscountAmountText = (TextView) findViewById(R.id.other_discount_amount);

		TextView totalAmountText = (TextView) findViewById(R.id.total_amount);

		LinearLayout detailLayout = (LinearLayout) findViewById(R.id.panel_order_detail);

		LinearLayout merchantLayout = (LinearLayout) findViewById(R.id.panel_merchant);

		TextView merchantText = (TextView) findViewById(R.id.merchant_name);

		TextView merchantTelText = (TextView) findViewById(R.id.merchant_tel);

		TextView callMerchant = (TextView) findViewById(R.id.call_merchant);

		MyListView listView = (MyListView) findViewById(R.id.list_goods);

		// A new adapter is set on every bind; a null goods list shows as empty.
		listView.setAdapter(new OrderItemAdapter(this, order.getItems()));

		tOrderId.setText(order.getOrderId());

		if (!TextUtils.isEmpty(order.getStatusDesc())) {
			statusText.setText(order.getStatusDesc());
		}

		if (order.getContactInfo() != null) {
			contactLayout.setVisibility(View.VISIBLE);
			contactDivider.setVisibility(View.VISIBLE);
			final ContactInfo customerInfo = order.getContactInfo();
			customerNameText.setText(customerInfo.getName());
			telText.setText(customerInfo.getTel());

			// The phone icon and the tap to dial both depend on the phone field, while the tel
			// text is shown either way.
			findViewById(R.id.iv_customer_phone).setVisibility(
					TextUtils.isEmpty(customerInfo.getPhone()) ? View.GONE
							: View.VISIBLE);

			if (!TextUtils.isEmpty(customerInfo.getPhone())) {
				contactLayout.setOnClickListener(new ContactClickListener(
						OrderConfirmActivity.this, customerInfo));
			}
		} else {
			contactLayout.setVisibility(View.GONE);
			contactDivider.setVisibility(View.GONE);
		}

		// A tap on the merchant panel dials the merchant's tel; the separate call label dials its
		// phone and appears only when that is set.
		if (order.getMerchant() != null) {

			merchantLayout.setVisibility(View.VISIBLE);

			final Merchant merchant = order.getMerchant();

			merchantText.setText(merchant.getName());

			merchantTelText.setText(merchant.getTel());

			merchantLayout.setOnClickListener(new MerchantClickListener(this,
					merchant));

			if (StringUtils.isNotEmpty(merchant.getPhone())) {
				callMerchant.setText(merchant.getPhone());
				callMerchant.setVisibility(View.VISIBLE);
				callMerchant
						.setOnClickListener(new MerchantPhoneClickListener(
								this, merchant));
			} else {
				callMerchant.setVisibility(View.GONE);
			}

		} else {
			merchantLayout.setVisibility(View.GONE);
		}

		// Pickup information takes precedence over a receiver address; with neither, the whole
		// destination table is hidden.
		if (order.getPickupInfo() != null) {

			receiverLabel.setText("自提信息");
			deliveryTime.setText("自提时间");
			PickupInfo pickupInfo = order.getPickupInfo();
			receiver.setText(pickupInfo.getStoreName() + "  " + pickupInfo.getTel());
			receiverAddress.setText(pickupInfo.getAddress());

		} else if (order.getReceiverAddress() != null) {
			receiverLabel.setText("收货人");
			deliveryTime.setText("送达时间");
			Address2 destinationAddress = order.getReceiverAddress();
			if (destinationAddress != null) {
				receiver.setText(StringUtils.truncate(5, destinationAddress.getName())
						+ "  " + destinationAddress.getPhone());
				receiverAddress.setText(destinationAddress.getRegion() + " "
						+ destinationAddress.getAddress());
			}
		} else {
			findViewById(R.id.table_destination).setVisibility(View.GONE);
		}

		// The sender fills the delivery date table, and the priority tag below needs a sender
		// marked as priority.
		Address2 address2 = order.getSender();

		if (address2 != null) {

			deliveryTextText.setText(StringUtils.truncate(5, address2.getName()));

			senderText.setText(address2.getPhone());

			findViewById(R.id.table_delivery_date).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.table_delivery_date).setVisibility(View.GONE);
		}

		priority.setVisibility(order.getSender() != null && order.getSender().isPriority() ? View.VISIBLE
				: View.GONE);

		ArrayList<CartItem> list = order.getCartItems();

		// Cart items and coupons share one list, cleared first; each row shows a name and "-￥"
		// plus the amount.
		discountList.removeAllViews();

		if (list != null && list.size() > 0) {

			for (CartItem item : list) {

				View discountItem = getLayoutInflater().inflate(
						R.layout.list_item_dialog2, null);

				TextView tName = (TextView) discountItem
						.findViewById(R.id.discount_name);
				TextView tPrice = (TextView) discountItem
						.findViewById(R.id.discount_price);

				tName.setText(item.getName());
				tPrice.setText("-￥" + item.getAmount());

				discountList.addView(discountItem);
			}

		}

		ArrayList<Coupon> list2 = order.getCoupons();

		if (list2 != null && list2.size() > 0) {

			for (Coupon item : list2) {

				View discountItem = getLayoutInflater().inflate(
						R.layout.list_item_dialog2, null);

				TextView tName = (TextView) discountItem
						.findViewById(R.id.discount_name);
				TextView tPrice = (TextView) discountItem
						.findViewById(R.id.discount_price);

				tName.setText(item.getName());

				tPrice.setText("-￥" + item.getAmount());

				discountList.addView(discountItem);
			}

		}

		Coupon2 coupon = order.getCoupon();

		if (coupon != null) {
			couponText.setText("-￥" + coupon.getAmount());
			findViewById(R.id.panel_coupon_amount).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.panel_coupon_amount).setVisibility(View.GONE);
		}

		// A total of -1 means none and hides the panel. A whole value is formatted as an int and
		// any other with formatAmount: 88.0 passes (int) 88 == 88.0, while 88.5 gives (int) 88 !=
		// 88.5.
		double totalAmoutDouble = order.getTotalAmount();

		if (totalAmoutDouble != -1) {
			if ((int) totalAmoutDouble == totalAmoutDouble) {
				totalAmountText.setText("￥"
						+ AppUtils.formatNumber((int) totalAmoutDouble));
			} else {
				totalAmountText.setText("￥"
						+ StringUtils.formatAmount(totalAmoutDouble));
			}
		} else {
			findViewById(R.id.panel_total_amount).setVisibility(View.GONE);
		}

		Shipping shipping = order.getShipping();

		// Without shipping the freight text is "￥0" and all freight panels are hidden; a freight
		// of 0 hides only the amount panel.
		if (shipping == null) {
			freightAmountText.setText("￥0");
			freightText.setVisibility(View.GONE);
			findViewById(R.id.panel_freight_tip).setVisibility(View.GONE);
			findViewById(R.id.panel_freight_amount).setVisibility(View.GONE);
		} else {
			if (shipping.getFreight() != 0) {
				freightAmountText.setText("￥" + shipping.getFreight());
				freightAmountText.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.panel_freight_amount).setVisibility(
						View.GONE);
			}

			if (StringUtils.isNotEmpty(shipping.getTip())) {
				freightText.setVisibility(View.VISIBLE);
				freightText.setText(shipping.getTip());
				findViewById(R.id.panel_freight_tip).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(R.id.panel_freight_tip).setVisibility(View.GONE);
				freightText.setVisibility(View.GONE);
			}

		}

		// Accessory and service amounts each get a panel only when the block exists and its amount
		// is not 0.
		if (order.getAccessories() != null) {
			if (order.getAccessories().getAmount() != 0) {
				findViewById(R.id.panel_discount_amount).setVisibility(
						View.VISIBLE);
				discountAmountText.setText("￥" + order.getAccessories().getAmount());
			} else {
				findViewById(R.id.panel_discount_amount).setVisibility(
						View.GONE);
			}
		} else {
			findViewById(R.id.panel_discount_amount).setVisibility(View.GONE);
		}

		if (order.getServices() != null) {
			if (order.getServices().getAmount() != 0) {
				findViewById(R.id.panel_other_discount_amount).setVisibility(
						View.VISIBLE);
				otherDiscountAmountText.setText("￥" + order.getServices().getAmount());
			} else {
				findViewById(R.id.panel_other_discount_amount).setVisibility(
						View.GONE);
			}
		} else {
			findViewById(R.id.panel_other_discount_amount).setVisibility(
					View.GONE);
		}

		// pList and vList are parallel label and value lists for the main detail rows; pList2 and
		// vList2 hold the message rows. Each label needs exactly one value added with it, or the
		// index loops below pair them wrongly.
		ArrayList<String> pList = new ArrayList<String>();
		ArrayList<String> vList = new ArrayList<String>();

		ArrayList<String> pList2 = new ArrayList<String>();
		ArrayList<String> vList2 = new ArrayList<String>();

		detailLayout.removeAllViews();

		// A create time of 0 counts as absent and adds no row.
		if (order.getCreateTime() != 0) {
			pList.add("创建时间");
			vList.add(DateUtils.formatDateTime(order.getCreateTime()));
		}
		if (order.getAccessories() != null && order.getAccessories().getNames().size() > 0) {

			pList.add("附件产品");
			ArrayList<String> pro = order.getAccessories().getNames();

			// Names are joined with newlines and no trailing one, so ["A","B"] becomes "A\nB".
			StringBuilder proBuilder = new StringBuilder();
			int length = pro.size();
			for (int i = 0; i < length; i++) {
				proBuilder.append(pro.get(i));
				if (i != length - 1) {
					proBuilder.append("\n");
				}
			}

			vList.add(proBuilder.toString());
		}
		if (order.getServices() != null && order.getServices().getNames().size() > 0) {

			pList.add("心意服务");
			ArrayList<String> pro = order.getServices().getNames();

			StringBuilder proBuilder = new StringBuilder();
			int length = pro.size();
			for (int i = 0; i < length; i++) {
				proBuilder.append(pro.get(i));
				if (i != length - 1) {
					proBuilder.append("\n");
				}
			}

			vList.add(proBuilder.toString());
		}

		if (shipping != null) {
			String shippingRemark = shipping.getRemark();
			if (StringUtils.isNotEmpty(shippingRemark)) {
				pList.add("配送说明");
				vList.add(shippingRemark);
			}
		}

		// The invoice value is a title line, an address line only when region or address is
		// non-empty, and then the content; the amount has its own view.
		if (order.getInvoice() != null) {

			findViewById(R.id.table_invoice).setVisibility(View.VISIBLE);
			pList.add("发票信息");

			StringBuilder invoiceBuilder = new StringBuilder();
			invoiceBuilder.append("发票抬头：" + order.getInvoice().getTitle() + "\n");
			if (StringUtils.isNotEmpty(order.getInvoice().getRegion())
					|| StringUtils.isNotEmpty(order.getInvoice().getAddress())) {
				invoiceBuilder.append("发票收货地址：" + order.getInvoice().getRegion() + " "
						+ order.getInvoice().getAddress() + "\n");
			}

			if (StringUtils.isNotEmpty(order.getInvoice().getContent())) {
				invoiceBuilder.append(order.getInvoice().getContent());
			}

			double amount = order.getInvoice().getAmount();

			((TextView) findViewById(R.id.invoice_amount)).setText("￥"
					+ amount);

			vList.add(invoiceBuilder.toString());
		} else {
			findViewById(R.id.table_invoice).setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(order.getRemark())) {
			pList.add("备注");
			vList.add(order.getRemark());
		}

		// A header row with an empty value comes first; each message then adds a date and time row
		// when its create time is not 0, and a row labelled by whether it is a reply.
		if (order.getMessages() != null && order.getMessages().size() > 0) {
			pList.add("留言及回复");
			vList.add("");
			for (LeaveMessage message : order.getMessages()) {

				int createAt = message.getCreateTime();

				if (createAt != 0) {
					pList2.add(DateUtils.formatDate(createAt));

					vList2.add(DateUtils.formatTime(createAt));
				}

				// 存储留言内容
				pList2.add(message.isReply() ? "客户的回复" : "我的留言");
				vList2.add(message.getContent());
			}
		}
		for (int i = 0; i < pList.size(); i++) {
			String t = pList.get(i);
			String v = vList.get(i);
			View item = getLayoutInflater().inflate(
					R.layout.list_item_order_detail, null);
			// Only main rows get the 3 dp bottom padding; message rows below use the secondary
			// text colour instead.
			item.setPadding(0, 0, 0, AppUtils.dpToPx(this, 3));
			TextView tName = (TextView) item.findViewById(R.id.name);
			TextView tPrice = (TextView) item.findViewById(R.id.price);
			tName.setText(t);
			tPrice.setText(v);
			detailLayout.addView(item);
		}

		for (int i = 0; i < pList2.size(); i++) {
			String t = pList2.get(i);
			String v = vList2.get(i);
			View item = getLayoutInflater().inflate(
					R.layout.list_item_order_detail, null);
			TextView tName = (TextView) item.findViewById(R.id.name);
			TextView tPrice = (TextView) item.findViewById(R.id.price);
			tName.setTextColor(getResources().getColor(R.color.text_primary2));
			tPrice.setTextColor(getResources().getColor(R.color.text_primary2));
			tName.setText(t);
			tPrice.setText(v);
			detailLayout.addView(item);
		}

		LinearLayout layoutDiscount = (LinearLayout) findViewById(R.id.layout_discount);
		TextView txtDiscount = (TextView) findViewById(R.id.txt_discount);
		Discount shareDiscount = order.getShareDiscount();
		layoutDiscount.setVisibility(shareDiscount == null ? View.GONE
				: View.VISIBLE);
		if (shareDiscount != null) {
			txtDiscount.setText("-￥"+shareDiscount.getAmount());
		}

		// The rebate row needs both sponsor and recipient; the sponsor shows a name cut by
		// truncate(15, ...) and a label, and the recipient shows its label as the name.
		if (order.getSponsor() != null && order.getSharedTo() != null) {
			LinearLayout panelRebate = (LinearLayout) findViewById(R.id.panel_rebate);
			panelRebate.removeAllViews();

			View view = getLayoutInflater().inflate(
					R.layout.list_item_rebate, null);

			CircleImageView avatarSponsor = (CircleImageView) view
					.findViewById(R.id.sponsor_avatar);
			TextView tSponsorName = (TextView) view
					.findViewById(R.id.sponsor_name);
			TextView tInfo = (TextView) view.findViewById(R.id.info);
			CircleImageView avatarSharedTo = (CircleImageView) view
					.findViewById(R.id.shared_to_avatar);
			TextView tSharedToName = (TextView) view
					.findViewById(R.id.shared_to_name);

			Glide.with(this).load(order.getSponsor().getAvatar())
					.placeholder(R.drawable.ic_avatar_default).dontAnimate()
					.into(avatarSponsor);
			tSponsorName.setText(StringUtils.truncate(15, order
					.getSponsor().getName()));
			tInfo.setText(order.getSponsor().getLabel());

			Glide.with(this).load(order.getSharedTo().getAvatar())
					.placeholder(R.drawable.ic_avatar_default).dontAnimate()
					.into(avatarSharedTo);
			tSharedToName.setText(order.getSharedTo().getLabel());

			panelRebate.addView(view);
		}

		// optionsMenu stays null until onCreateOptionsMenu has run, and then both menu steps are
		// skipped. For order type 3 the menu becomes a single "说明" item (id 1) when a help URL
		// exists.
		if (order.getOrderType() == 3 && optionsMenu != null) {
			if (StringUtils.isNotEmpty(order.getHelpUrl())) {
				optionsMenu.clear();
				optionsMenu.add(0, 1, 0, "说明").setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM);
			} else {
				optionsMenu.clear();
			}
		}

		// Runs after the step above, so an order without gift items, or with status
		// "STATUS_CLOSE", loses every item, the service item 0 and a type 3 "说明" alike. getStatus
		// must not be null when gift items exist.
		if (optionsMenu != null) {
			if (order.getGiftInfo() == null || order.getGiftInfo().getItems() == null
					|| order.getGiftInfo().getItems().size() == 0
					|| order.getStatus().equals("STATUS_CLOSE")) {
				optionsMenu.clear();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported under pageName in pairs, on resume and pause.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	private void showErrorDialog(String message) {
		// No dialog once the page is finishing; "重试" repeats getOrderInfo and "返回" closes the
		// page.
		if (!isFinishing()) {
			DialogUtils.showDialog(this, message, "重试",
					new RetryClickListener(OrderConfirmActivity.this), "返回",
					new BackClickListener(OrderConfirmActivity.this));
		}
	}

	private void updateActionButtons(Order order) {

		// The type check reads the field and the rest reads the parameter; both callers pass the
		// field.
		if (this.order.getOrderType() == 3) {
			// A gift order (type 3) shows only the secondary button, and it gets its own listener
			// in place of onClick.
			findViewById(R.id.panel_order_action).setVisibility(View.VISIBLE);
			findViewById(R.id.rightButton).setVisibility(View.GONE);
			secondaryButton.setText("我也要送礼");
			secondaryButton.setOnClickListener(new GiftClickListener(
					OrderConfirmActivity.this));
		} else {
			if (order.getItems().size() > 0) {
				itemId = order.getItems().get(0).getItemId();
			}
			orderNo = order.getTel();
			ArrayList<OrderAction> actions = order.getActions();
			// No actions: just a delete button when canDelete is set, otherwise no action panel at
			// all.
			if (actions.size() == 0) {
				if (canDelete) {
					findViewById(R.id.panel_order_action).setVisibility(
							View.VISIBLE);
					primaryButton.setVisibility(View.VISIBLE);
					secondaryButton.setVisibility(View.GONE);
					primaryButton.setText("删除订单");
					primaryButton.setTag(8);
				} else {
					findViewById(R.id.panel_order_action).setVisibility(
							View.GONE);
				}
			} else if (actions.size() == 1) {
				primaryButton.setText(actions.get(0).getLabel());
				primaryButton.setTag(actions.get(0).getId());
				if (canDelete) {
					secondaryButton.setText("删除订单");
					secondaryButton.setTag(8);
				} else {
					secondaryButton.setVisibility(View.GONE);
				}

			} else {
				if (fromOrder) {
					primaryButton.setVisibility(View.GONE);
				} else {
					primaryButton.setVisibility(View.VISIBLE);
					primaryButton.setTag(actions.get(0).getId());
					primaryButton.setText(actions.get(0)
							.getLabel());
				}
				secondaryButton.setTag(actions.get(1).getId());
				secondaryButton.setText(actions.get(1)
						.getLabel());
			}
		}
	}

	/**
	 * Returns the URL of the first action with the given id, or "" when there is no order, no
	 * action or no match.
	 */
	private String findActionUrl(int type) {
		if (order == null || order.getActions() == null
				|| order.getActions().size() == 0) {
			return "";
		}
		for (OrderAction action : order.getActions()) {
			if (action.getId() == type) {
				return action.getUrl();
			}
		}
		return "";
	}

	@Override
	@Instrumented
	public void onClick(View arg0) {
		// The click is reported to the tracking agent before anything else.
		VdsAgent.onClick(this, arg0);
		// Every clickable button needs an Integer tag set before it is tapped; updateActionButtons
		// sets them.
		int action = (Integer) arg0.getTag();
		String actionUrl = findActionUrl(action);
		// An action URL is opened as an intent with that data; if starting it throws, for example
		// because nothing handles the link, the tap does nothing.
		if (StringUtils.isNotEmpty(actionUrl)) {
			try {
				Intent intent = new Intent();
				intent.setData(Uri.parse(actionUrl));
				startActivity(intent);
			} catch (Exception ex) {

			}
		} else if (action == 1) {
			DialogUtils.showConfirmDialog(OrderConfirmActivity.this,
					"确定要取消吗？", "确定", new CancelConfirmListener(this));
		} else if (action == 2) {
			Intent payIntent = new Intent(getApplicationContext(),
					StorePayActivity.class);
			payIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			payIntent.putExtra("orderId", orderId);
			payIntent.putExtra("name", order.getItems().get(0).getName());
			payIntent.putExtra("price", order.getPrice());
			payIntent.putExtra("weixinOrder", false);
			payIntent.putExtra("amount", amount);
			startActivityForResult(payIntent, RESULT_PAY);
		} else if (action == 3) {
			DialogUtils.showConfirmDialog(OrderConfirmActivity.this,
					"是否确认收货？", "确定", new ReceiveConfirmListener(this));
		} else if (action == 4) {
			openEvaluate();
		} else if (action == 5) {
			Intent payIntent = new Intent(getApplicationContext(),
					StorePayActivity.class);
			payIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			payIntent.putExtra("orderId", orderId);
			payIntent.putExtra("name", order.getItems().get(0).getName());
			payIntent.putExtra("price", order.getPrice());
			payIntent.putExtra("weixinOrder", false);
			payIntent.putExtra("amount", amount);
			startActivityForResult(payIntent, RESULT_PAY);
		} else if (action == 6) {
			Intent intent = new Intent(OrderConfirmActivity.this,
					OrderEvaluteActivity.class);
			intent.putExtra("update", true);
			intent.putExtra("orderId", orderId);
			intent.putExtra("itemId", order.getItems().get(0).getItemId());
			intent.putExtra("name", order.getItems().get(0).getName());
			intent.putExtra("image", order.getItems().get(0).getImage());
			startActivity(intent);
		} else if (action == 7) {
			Intent intent = new Intent(getApplicationContext(),
					CoopStoreDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("entity", order.getPickupInfo());
			intent.putExtra("orderId", order.getOrderId());
			startActivity(intent);
		} else if (action == 8) {
			deleteOrder(order.getOrderId());
		}
		// The receiver is told on every click, whatever branch ran.
		notifyReceiver();
	}

	/**
	 * The result comes back as RESULT_COMMENT and marks the order as finished.
	 */
	public void openEvaluate() {
		Intent intent = new Intent(getApplicationContext(),
				OrderEvaluteActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("orderId", orderId);
		intent.putExtra("itemId", itemId);
		intent.putExtra("name", itemName);
		intent.putExtra("cityId", cityId);
		startActivityForResult(intent, RESULT_COMMENT);
	}

	private void deleteOrder(String orderId) {
		ApiClient.deleteOrder(orderId, new DeleteCallback(
				OrderConfirmActivity.this));
	}

	/**
	 * Bound to the main looper, so posted runnables run on the UI thread; here it only carries the
	 * delayed reload after paying.
	 */
	private Handler handler = new PayResultHandler(this);

	/**
	 * Request codes that onActivityResult uses to tell the pay result from the comment results.
	 */
	private static final int RESULT_PAY = 4660;
	private static final int RESULT_COMMENT = 4661;
	private static final int RESULT_COMMENT_SHARE = 74582;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK counts; cancelled pay or comment screens leave the page as it is.
		if (resultCode == RESULT_OK) {
			Log.e("OrderConfirmActivity", "requestCode->" + requestCode);
			switch (requestCode) {
			case RESULT_PAY:
				// After paying, the action panel goes away, a waiting message shows, and the order
				// reloads 1000 ms later to pick up the new state.
				paid = true;
				findViewById(R.id.panel_order_action).setVisibility(View.GONE);
				secondaryButton.setVisibility(View.GONE);
				statusText.setText("已付款，请等待客服确认。");
				handler.postDelayed(new PayDelayRunnable(
						OrderConfirmActivity.this), 1000);
				break;
			case RESULT_COMMENT:
			case RESULT_COMMENT_SHARE:
				paid = true;
				secondaryButton.setVisibility(View.GONE);
				statusText.setText("订单已经完成。");
				break;
			}
		}
	}

	Menu optionsMenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Kept so bindOrderDetail can replace or clear the items later; item 0 is the service
		// entry handled in onOptionsItemSelected.
		optionsMenu = menu;

		optionsMenu.add(0, 0, 0, "联系客服  ").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	/**
	 * For example 20:29 opens the input, 20:30 or 23:59 show the notice, and 0:00 opens the input
	 * again; the hour comes from the local Calendar.
	 */
	final void onServiceClick() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		// The notice shows from 20:30 until midnight; earlier, the input dialog opens directly.
		if (hour > 20 || (hour == 20 && min >= 30)) {
			showLeaveMessageNotice();
		} else {
			showLeaveMessageInput();
		}
	}

	private void showLeaveMessageNotice() {
		// "取消" has no listener and only closes the dialog, while "留言" leads on to the message
		// input.
		DialogUtils.showDialog(this,
				"超过20:30的留言会次日处理，如需紧急处理请拨打电话：400-000-0000", "取消", null, "留言",
				new LeaveMessageListener(this));
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		// Item 0 lists the gift items by name; the chosen index is mapped back to the same list in
		// OptionsClickListener.
		if (item.getItemId() == 0 && order != null) {
			OrderGiftInfo giftInfo = order.getGiftInfo();
			if (giftInfo != null && giftInfo.getItems() != null
					&& giftInfo.getItems().size() != 0) {
				ArrayList<ActionItem> list = giftInfo.getItems();
				String[] array = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					array[i] = list.get(i).getName();
				}
				options = array;
				DialogUtils.showListDialog(OrderConfirmActivity.this, "请选择", options,
						new OptionsClickListener(this));
			}
		} else if (item.getItemId() == android.R.id.home) {
			exitPage();
		} else if (item.getItemId() == 1) {
			Intent intent = new Intent();
			intent.setClass(this, WebBrowserActivity.class);
			intent.putExtra("url", order.getHelpUrl());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		// super is always called, and its result is reported to the tracking agent before it is
		// returned.
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	/**
	 * Names last shown in the list dialog, in the same order as the gift items at that time.
	 */
	String options[] = null;

	/**
	 * Set by payments, comment results and successful order actions; exitPage then returns
	 * RESULT_OK to the caller.
	 */
	boolean paid = false;

	/**
	 * Reached from the cancel confirm dialog; on success the order reloads.
	 */
	final void cancelOrder() {
		ApiClient.cancelOrder(orderId,
				new OrderCancelCallback(OrderConfirmActivity.this));
	}

	/**
	 * Reached from the receipt confirm dialog; on success the order reloads.
	 */
	final void confirmReceipt() {
		ApiClient.confirmReceipt(orderId,
				new ReceiptConfirmCallback(OrderConfirmActivity.this));
	}

	public void openConsult(String url) {
		// Only the value "zhichi" opens the consult screen, with itemId as the goods id; other
		// values do nothing.
		if ("zhichi".equals(url)) {
			Intent intent = new Intent();
			intent.setClass(this, ShopConsultActivity.class);
			intent.putExtra("goodsId", itemId);
			intent.putExtra("cityId", cityId);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}

	}

	public void openServiceOption(ActionItem actionItem) {
		// A null option or an empty URL is ignored; any other URL is opened with ACTION_VIEW and
		// carries orderInfoKey as "r".
		if (actionItem != null && !TextUtils.isEmpty(actionItem.getUrl())) {
			if ("zhichi".equals(actionItem.getUrl())) {
				openConsult(actionItem.getUrl());
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("r", orderInfoKey);
				intent.setData(Uri.parse(actionItem.getUrl()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
			}
		}
	}

	final void dialTel() {
		StringBuilder telBuilder = new StringBuilder();
		telBuilder.append("tel:");
		// Without an order the URI is just "tel:".
		if (order != null) {
			telBuilder.append(order.getTel());
		}
		if (!TextUtils.isEmpty(telBuilder.toString())) {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse(telBuilder.toString()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	final void notifyReceiver() {
		if (mReceiver != null) {
			// Sends RESULT_OK with no bundle.
			mReceiver.send(RESULT_OK, null);
		}
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	private void exitPage() {
		// With fromOrder the order list is opened before the page finishes, and it is told it came
		// from an order.
		if (fromOrder) {
			Intent intent = new Intent(getApplicationContext(),
					OrderListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("fromOrder", true);
			startActivity(intent);
		}

		// Without paid the caller gets the default result, unless DeleteCallback already set
		// RESULT_OK.
		if (paid) {
			setResult(RESULT_OK);
		}

		finish();
	}

	final void showLeaveMessageInput() {
		final EditText editText = new EditText(this);
		editText.setMinHeight(AppUtils.dpToPx(getApplicationContext(),
				40));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = 10;
		layoutParams.rightMargin = 10;
		layoutParams.bottomMargin = 10;
		// This 70 dp minimum replaces the 40 dp one set above; the margins are raw pixels.
		editText.setMinHeight(AppUtils.dpToPx(getApplicationContext(), 70));
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
		editText.setHint("向客服留言（工作时间8:00--20:30，有问必答）");
		editText.setTextSize(13);
		editText.setLayoutParams(layoutParams);
		editText.setTextColor(getResources().getColor(R.color.text_tertiary));
		editText.setBackgroundResource(R.drawable.bg_button_border);
		// The send listener reads the text from the same EditText, and the dismiss listener hides
		// the keyboard when the dialog closes.
		DialogUtils.showEditDialog(this, "留言", editText, "确定",
				new LeaveMessageSendListener(this, editText), "取消", null,
				new LeaveMessageCancelListener(this));
	}

	/** Opens the dialler with a number. */
	final void dial(String number) {
		// An empty number does nothing; a device with no dialler gets a toast instead of a crash.
		if (TextUtils.isEmpty(number)) {
			return;
		}
		try {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		} catch (Exception e) {
			showShortToast("无法拨打电话");
		}
	}

	/** Shows the order the server sent. */
	final void onOrderLoaded(Object obj) {
		// Results that come after the page is finishing, or that are not an Order (null included),
		// are dropped.
		if (isFinishing() || !(obj instanceof Order)) {
			return;
		}
		order = (Order) obj;
		// An empty id in the result keeps the id the page already had.
		if (!TextUtils.isEmpty(order.getOrderId())) {
			orderId = order.getOrderId();
		}
		bindOrderDetail();
		updateActionButtons(order);
	}

	/**
	 * Used for the first load and for retries: it shows the loading dialog, and on failure the
	 * retry dialog.
	 */
	static class OrderInfoCallback extends ApiCallback {
		final OrderConfirmActivity a;

		OrderInfoCallback(OrderConfirmActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoadingDialog("加载中...");
		}

		@Override
		public void success(Object obj) {
			a.dismissLoadingDialog();
			a.onOrderLoaded(obj);
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			a.showErrorDialog(msg);
		}
	}

	/**
	 * Used for quiet refreshes; a failure only shows the dialog while nothing has been loaded yet,
	 * so a failed refresh keeps the screen as it is.
	 */
	static class OrderDetailCallback extends ApiCallback {
		final OrderConfirmActivity a;

		OrderDetailCallback(OrderConfirmActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			a.onOrderLoaded(obj);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (a.order == null) {
				a.showErrorDialog(msg);
			}
		}
	}

	/** The goods of the order; a tap opens the goods. */
	static class OrderItemAdapter extends BaseAdapter {
		final OrderConfirmActivity a;
		final ArrayList<OrderItem> items;

		OrderItemAdapter(OrderConfirmActivity a, ArrayList<OrderItem> items) {
			this.a = a;
			// A null goods list becomes an empty one, so getCount returns 0.
			this.items = items != null ? items : new ArrayList<OrderItem>();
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
			// Each call builds a new row and ignores convertView; the paddings are raw pixels.
			LinearLayout row = new LinearLayout(a);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(24, 12, 24, 12);
			final OrderItem item = items.get(position);
			ImageView image = new ImageView(a);
			// 56 dp in pixels, for example 112 at a density of 2.0.
			int size = (int) (56 * a.getResources().getDisplayMetrics().density);
			Glide.with(a).load(item.getImage()).placeholder(R.drawable.default_image).into(image);
			row.addView(image, new LinearLayout.LayoutParams(size, size));
			TextView name = new TextView(a);
			name.setPadding(16, 0, 0, 0);
			name.setText(item.getName());
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(a, ShopItemDetailActivity.class);
					intent.putExtra("itemId", item.getItemId());
					// cityId is read at tap time, so it is the activity's current value.
					intent.putExtra("cityId", a.cityId);
					a.startActivity(intent);
				}
			});
			return row;
		}
	}

	/**
	 * Dials the customer's phone; only attached when that phone is non-empty.
	 */
	static class ContactClickListener implements View.OnClickListener {
		final OrderConfirmActivity a;
		final ContactInfo contact;

		ContactClickListener(OrderConfirmActivity a, ContactInfo contact) {
			this.a = a;
			this.contact = contact;
		}

		@Override
		public void onClick(View v) {
			a.dial(contact.getPhone());
		}
	}

	/**
	 * Dials the merchant's tel, while the separate call label dials its phone.
	 */
	static class MerchantClickListener implements View.OnClickListener {
		final OrderConfirmActivity a;
		final Merchant merchant;

		MerchantClickListener(OrderConfirmActivity a, Merchant merchant) {
			this.a = a;
			this.merchant = merchant;
		}

		@Override
		public void onClick(View v) {
			a.dial(merchant.getTel());
		}
	}

	/**
	 * Dials the merchant's phone; only attached when that phone is set.
	 */
	static class MerchantPhoneClickListener implements View.OnClickListener {
		final OrderConfirmActivity a;
		final Merchant merchant;

		MerchantPhoneClickListener(OrderConfirmActivity a, Merchant merchant) {
			this.a = a;
			this.merchant = merchant;
		}

		@Override
		public void onClick(View v) {
			a.dial(merchant.getPhone());
		}
	}

	/**
	 * Repeats the first load with the shared callback, so the loading dialog and, on failure, this
	 * dialog come again.
	 */
	static class RetryClickListener implements DialogInterface.OnClickListener {
		final OrderConfirmActivity a;

		RetryClickListener(OrderConfirmActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ApiClient.getOrderInfo(a.orderId, a.cityId, a.callback);
		}
	}

	/**
	 * Finishes directly, bypassing exitPage, so no order list opens and no result is set.
	 */
	static class BackClickListener implements DialogInterface.OnClickListener {
		final OrderConfirmActivity a;

		BackClickListener(OrderConfirmActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.finish();
		}
	}

	/** "我也要送礼": the same goods. */
	static class GiftClickListener implements View.OnClickListener {
		final OrderConfirmActivity a;

		GiftClickListener(OrderConfirmActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// An order with no goods does nothing.
			if (a.order == null || a.order.getItems() == null || a.order.getItems().isEmpty()) {
				return;
			}
			Intent intent = new Intent(a, ShopItemDetailActivity.class);
			intent.putExtra("itemId", a.order.getItems().get(0).getItemId());
			intent.putExtra("cityId", a.cityId);
			a.startActivity(intent);
		}
	}

	/**
	 * Confirms "确定要取消吗？" and then cancels the order.
	 */
	static class CancelConfirmListener implements DialogInterface.OnClickListener {
		final OrderConfirmActivity a;

		CancelConfirmListener(OrderConfirmActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.cancelOrder();
		}
	}

	/**
	 * Confirms receipt and then calls confirmReceipt.
	 */
	static class ReceiveConfirmListener implements DialogInterface.OnClickListener {
		final OrderConfirmActivity a;

		ReceiveConfirmListener(OrderConfirmActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.confirmReceipt();
		}
	}

	/** An order action went through: the caller is told, and the order loads again. */
	abstract static class OrderActionCallback extends ApiCallback {
		final OrderConfirmActivity a;
		final String done;

		OrderActionCallback(OrderConfirmActivity a, String done) {
			this.a = a;
			this.done = done;
		}

		@Override
		public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
			// Nothing happens once the page is finishing.
			if (a.isFinishing()) {
				return;
			}
			a.showShortToast(done);
			// paid makes the caller get RESULT_OK when the page is left, and the receiver is told
			// at once.
			a.paid = true;
			a.notifyReceiver();
			after();
		}

		/**
		 * By default the order reloads to show its new state.
		 */
		void after() {
			a.loadOrderDetail();
		}

		@Override
		public void handleFailure(int status, String msg, boolean network) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/**
	 * Only the toast text differs from the base class.
	 */
	static class OrderCancelCallback extends OrderActionCallback {
		OrderCancelCallback(OrderConfirmActivity a) {
			super(a, "订单已取消");
		}
	}

	static class ReceiptConfirmCallback extends OrderActionCallback {
		ReceiptConfirmCallback(OrderConfirmActivity a) {
			super(a, "已确认收货");
		}
	}

	/**
	 * A deleted order can't be reloaded, so the page returns RESULT_OK and closes instead.
	 */
	static class DeleteCallback extends OrderActionCallback {
		DeleteCallback(OrderConfirmActivity a) {
			super(a, "订单已删除");
		}

		@Override
		void after() {
			a.setResult(RESULT_OK);
			a.finish();
		}
	}

	/** Runs the refresh a moment after paying. */
	static class PayResultHandler extends Handler {
		final OrderConfirmActivity a;

		PayResultHandler(OrderConfirmActivity a) {
			super(android.os.Looper.getMainLooper());
			this.a = a;
		}
	}

	/** The order is loaded again to show its paid state. */
	static class PayDelayRunnable implements Runnable {
		final OrderConfirmActivity a;

		PayDelayRunnable(OrderConfirmActivity a) {
			this.a = a;
		}

		/**
		 * A reload after finishing would be dropped anyway, so none is started.
		 */
		@Override
		public void run() {
			if (!a.isFinishing()) {
				a.loadOrderDetail();
			}
		}
	}

	/**
	 * The "留言" button of the notice dialog leads to the input dialog.
	 */
	static class LeaveMessageListener implements DialogInterface.OnClickListener {
		final OrderConfirmActivity a;

		LeaveMessageListener(OrderConfirmActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.showLeaveMessageInput();
		}
	}

	/** Sends the message about the order's goods to the shop. */
	static class LeaveMessageSendListener implements DialogInterface.OnClickListener {
		final OrderConfirmActivity a;
		final EditText editText;

		LeaveMessageSendListener(OrderConfirmActivity a, EditText editText) {
			this.a = a;
			this.editText = editText;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String content = editText.getText().toString().trim();
			// Text that is empty after trimming gets a toast and nothing is sent.
			if (TextUtils.isEmpty(content)) {
				a.showShortToast("请输入留言内容");
				return;
			}
			// The order id is put in front of the text, so orderId "A1" and text "hi" send
			// "订单A1：hi", tagged with the goods id and the user id.
			ApiClient.addConsult(a.itemId, a.cityId, "订单" + a.orderId + "：" + content,
					String.valueOf(MyApplication.getInstance().getUserInfo().getUserId()), new ApiCallback() {
						@Override
						public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
							if (!a.isFinishing()) {
								a.showShortToast("留言成功，客服会尽快回复");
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

	/** Closing the message dialog hides the keyboard. */
	static class LeaveMessageCancelListener implements DialogInterface.OnDismissListener {
		final OrderConfirmActivity a;

		LeaveMessageCancelListener(OrderConfirmActivity a) {
			this.a = a;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			InputMethodManager imm = (InputMethodManager) a.getSystemService(INPUT_METHOD_SERVICE);
			// Without a focused view there is no window token, and nothing is hidden.
			if (imm != null && a.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
			}
		}
	}

	/** A service option of the order (consult, links). */
	static class OptionsClickListener implements DialogInterface.OnClickListener {
		final OrderConfirmActivity a;

		OptionsClickListener(OrderConfirmActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is checked against the current gift items, since a reload may have changed
			// them after the list was shown.
			if (a.order != null && a.order.getGiftInfo() != null && which < a.order.getGiftInfo().getItems().size()) {
				a.openServiceOption(a.order.getGiftInfo().getItems().get(which));
			}
		}
	}
}
