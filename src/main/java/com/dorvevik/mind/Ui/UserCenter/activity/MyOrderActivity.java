/*
 * Shows the signed-in user's orders in a ListView, filtered by four tabs (all, awaiting payment,
 * awaiting receipt, finished), and lets the user pay, call customer service, open an order's
 * detail or its service page. Each tab click sets the shared tab index pos and calls requestOrder,
 * which clears the list and posts v2/order/list. Its callback replaces or extends orders and hands
 * the list back to MyOrderAdapter. Pull-to-refresh reloads from the top or pages from the bottom
 * using lastId. Paying goes through a bottom dialog, then a v1/order/prepay request, and finally
 * the WeChat or Alipay client. A separate v1/order/num request drives the unpaid-orders badge.
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Adapter.PayGirdAdapter;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UserCenter.OnClickListener;
import com.dorvevik.mind.Ui.UserCenter.adapter.MyOrderAdapter;
import com.dorvevik.mind.aliapi.AliPayActivity;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.OrderModel;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayout;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 * 
 */

public class MyOrderActivity extends BaseFragmentActivity implements
		View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

	private TextView tvAll;
	private RelativeLayout rlPay;
	private RelativeLayout rlComfirm;
	private TextView tvFinish;
	private TextView tvPay, tvComfirm, my_order_no_tip;
	private RelativeLayout rlPayNode, rlComfirmNode, rlFinishNode;
	private MyOrderAdapter adapter;
	/**
	 * True from onCreate until the first onPause, so the first onResume does not repeat the list
	 * request that initView already sent.
	 */
	private boolean isFirstLoader;
	private SwipyRefreshLayout srp;
	/**
	 * Request code for the order detail screen, checked in onActivityResult to reload counts and
	 * the current tab.
	 */
	private final int RECALL_ORDER_LIST = 2111;
	/**
	 * Id of the last loaded order, sent as last_id only on bottom load-more; a top refresh resets
	 * it to 0.
	 */
	private int lastId = 0;
	/**
	 * Backing list for the adapter; it is replaced by a parsed list on a first-page load, so every
	 * replacement is followed by adapter.setData to keep both pointing at the same list.
	 */
	private ArrayList<OrderModel> orders = new ArrayList<OrderModel>();
	private LinearLayout llEmpty;
	private TextView btnPay;
	/**
	 * Order picked in the payment dialog; set before the isSel check, so it changes even when the
	 * tap is ignored.
	 */
	private OrderModel order;
	/**
	 * Selected tab: 0 all, 1 awaiting payment, 2 awaiting receipt, 3 finished. It is sent
	 * unchanged as the status parameter of the list request.
	 */
	private int pos = 0;
	/**
	 * One WeChat pay request object, created once in onCreate and refilled by every wxPay call.
	 */
	private PayReq req;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER",
			true);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygify);
		PushAgent.getInstance(this).onAppStart();
		ViewGroup root = (ViewGroup) getWindow().getDecorView();
		Tools.changeFont(this, root);
		setLeftButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// req must exist before any payment tap, because wxPay writes into it without checking for
		// null.
		req = new PayReq();
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		initView();
		addListener();
		// Set after initView, whose default tab click has already started the first list request.
		isFirstLoader = true;
		// Fetches per-status order counts for the unpaid badge, independently of the list request.
		sendOrderNumRequest();
	}

	private void initView() {
		setCustomTitle("我的订单");

		tvAll = (TextView) findViewById(R.id.tv_user_center_all);
		rlPay = (RelativeLayout) findViewById(R.id.rl_user_center_pay);
		rlComfirm = (RelativeLayout) findViewById(R.id.rl_user_center_comfirm);
		tvFinish = (TextView) findViewById(R.id.tv_user_center_finish);
		tvPay = (TextView) findViewById(R.id.tv_pay);
		tvComfirm = (TextView) findViewById(R.id.tv_comfirm);
		my_order_no_tip = (TextView) findViewById(R.id.my_order_no_tip);

		rlPayNode = (RelativeLayout) findViewById(R.id.rl_pay);
		rlComfirmNode = (RelativeLayout) findViewById(R.id.rl_comfirm);
		rlFinishNode = (RelativeLayout) findViewById(R.id.rl_finish);
		btnPay = (TextView) findViewById(R.id.btn_pay);

		srp = (SwipyRefreshLayout) findViewById(R.id.lv_user_center_swipe_refresh);
		srp.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		ListView lv = (ListView) findViewById(R.id.lv_user_center);
		// The adapter is given the orders list itself, so clear() and addAll() on orders show up
		// after notifyDataSetChanged or setData.
		adapter = new MyOrderAdapter(this);
		adapter.setData(orders);
		lv.setAdapter(adapter);
		llEmpty = (LinearLayout) findViewById(R.id.ll_gift_empty);
		tvAll.setBackgroundResource(R.drawable.user_center_title_left_seleted);

		// Selects the all-orders tab, which sets pos to 0 and sends the first list request before
		// addListener has run.
		allOrederClick();
	}

	private void addListener() {
		tvAll.setOnClickListener(this);
		rlPay.setOnClickListener(this);
		rlComfirm.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
		rlComfirm.setOnClickListener(this);
		srp.setOnRefreshListener(this);
		adapter.setOnPayListener(payListener);
		adapter.setOnServiceListener(serviceListener);
		adapter.setOnContactListener(contactListener);
		adapter.setOnItemListener(itemListener);
	}

	/**
	 * 申请支付
	 * 
	 * @param id 订单id
	 * @param applyWay 支付方式：1 微信，2 支付宝
	 * @param title 商品名称
	 */
	private void requestPay(final String id, final int applyWay,
			final String title) {
		// Posts the order id and pay type (1 or 2) to v1/order/prepay. On status 200 it saves the
		// id and title and hands the response to the matching payment client. Every failure path
		// clears isSel so the dialog accepts taps again.
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("token", dbUser.getToken());
		obj.put("oid", id);
		obj.put("pay_type", String.valueOf(applyWay));
		RequestManager.post(this, "v1/order/prepay", false, "v1/order/prepay",
				obj, new RequestListener() {

					@Override
					public void requestSuccess(JSONObject json) {
						String msg = json.optString("msg");
						DBUtils.checkLoginStatus(MyOrderActivity.this, json);
						DBUtils.updateUserToken(MyOrderActivity.this, json,
								getDbUser());
						try {
							// status is read as a string here. If it is missing, getString throws
							// and the catch below clears isSel and shows msg.
							if (json.getString("status").equals("200")) {
								SharedPreferences settings = getSharedPreferences(
										"GoodsInfo", 0);
								SharedPreferences.Editor editor = settings
										.edit();
								// Stores the order id and goods name in the GoodsInfo preferences
								// before the payment client is opened.
								editor.putString("Goods_order_id", id + "");
								editor.putString("Goods_name", title);
								editor.commit();
								if (applyWay == 1) {
									wxPay(json.optJSONObject("data"));
								} else if (applyWay == 2) {
									aliPay(json);
								}

							} else {
								// Prepay refused by the server: clear the tap lock and show the
								// server's message.
								isSel = false;
								showToast(msg);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							isSel = false;
							showToast(msg);
						}
					}

					@Override
					public void requestError(VolleyError error) {
						// A network failure also clears the lock, otherwise the user could not try
						// paying again.
						isSel = false;
						showToast(VolleyErrorHelper.getMessage(error, mContext));
					}
				});
	}

	/**
	 * 支付宝支付
	 */
	private void aliPay(JSONObject object) {
		AliPayActivity alipay = new AliPayActivity();
		// The Alipay order parameters sit two levels deep, under data.data of the prepay response.
		alipay.init(object.optJSONObject("data").optJSONObject("data"), this);
	}

	/**
	 * 微信支付
	 */
	private void wxPay(JSONObject object) {
		try {
			// object is already the response's data object, so the fields read here come from
			// data.data, the same nesting aliPay uses.
			JSONObject jsonObject = object.getJSONObject("data");
			req.appId = jsonObject.getString("appid");
			req.partnerId = jsonObject.getString("partnerid");
			// A missing prepayid is only logged, and the remaining fields are still filled and
			// sent.
			try {
				req.prepayId = jsonObject.getString("prepayid");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Fixed package value used by the WeChat pay SDK for app payments; the sign itself
			// comes precomputed from the server.
			req.packageValue = "Sign=WXPay";
			req.nonceStr = jsonObject.getString("noncestr");
			req.timeStamp = jsonObject.getString("timestamp");
			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", req.appId));
			signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
			signParams.add(new BasicNameValuePair("package", req.packageValue));
			signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
			signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
			signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
			req.sign = jsonObject.getString("sign");
			msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
			// Hands the request to the installed WeChat client; control comes back through
			// onResume, which clears isSel.
			msgApi.sendReq(req);
		} catch (JSONException e) {
			e.printStackTrace();
			// Any other missing field aborts the payment and releases the tap lock.
			isSel = false;
		}
	}

	@Override
	public void onClick(android.view.View v) {
		// The four tab views map one to one onto the tab handlers; other ids are ignored.
		switch (v.getId()) {
		case R.id.tv_user_center_all:
			allOrederClick();
			break;
		case R.id.rl_user_center_pay:
			noPayOrederClick();
			break;
		case R.id.rl_user_center_comfirm:
			comfirmOrederClick();
			break;
		case R.id.tv_user_center_finish:
			finishOrederClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the finished tab, clears the other three backgrounds, hides its count node, and
	 * reloads with pos 3. Clicking the already selected tab still reloads.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void finishOrederClick() {
		rlPay.setBackground(null);
		rlComfirm.setBackground(null);
		tvAll.setBackground(null);
		tvFinish
				.setBackgroundResource(R.drawable.user_center_title_right_seleted);
		rlFinishNode.setVisibility(View.GONE);
		reflushFontColor(tvFinish);
		if (pos != 3) {
			pos = 3;
		}
		requestOrder(pos, false);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void comfirmOrederClick() {
		rlPay.setBackground(null);
		tvAll.setBackground(null);
		tvFinish.setBackground(null);
		rlComfirm
				.setBackgroundResource(R.drawable.user_center_title_middle_selected);
		rlComfirmNode.setVisibility(View.GONE);
		reflushFontColor(tvComfirm);
		if (pos != 2) {
			pos = 2;
		}
		requestOrder(pos, false);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void noPayOrederClick() {
		tvAll.setBackground(null);
		rlComfirm.setBackground(null);
		tvFinish.setBackground(null);
		rlPay.setBackgroundResource(R.drawable.user_center_title_middle_selected);
		rlPayNode.setVisibility(View.GONE);
		reflushFontColor(tvPay);
		if (pos != 1) {
			pos = 1;
		}
		requestOrder(pos, false);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void allOrederClick() {
		rlPay.setBackground(null);
		rlComfirm.setBackground(null);
		tvFinish.setBackground(null);
		tvAll.setBackgroundResource(R.drawable.user_center_title_left_seleted);
		reflushFontColor(tvAll);
		if (pos != 0) {
			pos = 0;
		}
		requestOrder(pos, false);
	}

	/**
	 * Guard against starting two payments from fast repeated taps; set in the dialog and cleared
	 * on every prepay failure and in onResume.
	 */
	private boolean isSel = false;

	/**
	 * Resets the list for a fresh first page of tab pos. isRefersh is true for a pull from the
	 * top, where the swipe spinner already shows, so the progress bar is skipped.
	 */
	private void requestOrder(int pos, Boolean isRefersh) {
		// The tip text is only pre-set while the list is empty; sendOrderListRequest sets it again
		// when the reply is empty.
		if (orders.size() == 0) {
			if (pos == 0) {
				my_order_no_tip.setText("您还没有订单哦!");
			} else if (pos == 1) {
				my_order_no_tip.setText("您还没有待付款的订单哦!");
			} else if (pos == 2) {
				my_order_no_tip.setText("您还没有待收货订单哦!");
			} else if (pos == 3) {
				my_order_no_tip.setText("您还没有已完成订单哦!");
			}
		}
		srp.setVisibility(View.VISIBLE);
		llEmpty.setVisibility(View.GONE);
		// Clearing before the request keeps rows from the previous tab off screen while the new
		// page loads.
		orders.clear();
		adapter.notifyDataSetChanged();
		if (!isRefersh)
			showProgressBar();
		sendOrderListRequest(false, pos);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from a payment client lands here, so the payment tap lock is released.
		isSel = false;
		MobclickAgent.onResume(this);
		// After the first pause every resume reloads the current tab's first page (isLoadMore
		// false sends last_id 0), keeping order states current after payment or detail screens.
		if (!isFirstLoader) {
			sendOrderListRequest(false, pos);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFirstLoader = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A top pull reloads page one; a bottom pull asks for the page after the last shown order.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			lastId = 0;
			requestOrder(pos, true);
		} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
			if (orders.size() > 0) {
				// The last row's id becomes the cursor; for example, if the last order has id 57,
				// the request sends last_id=57 and size=20.
				lastId = (int) orders.get(orders.size() - 1).getId();
				sendOrderListRequest(true, pos);
			} else {
				// Nothing is loaded yet, so there is no cursor; just stop the spinner.
				srp.setRefreshing(false);
			}
		}
	}

	/**
	 * Resets all four tab labels to the unselected color, then paints the chosen one white.
	 */
	private void reflushFontColor(TextView tv) {
		tvAll.setTextColor(getResources().getColor(R.color.segment_selected));
		tvPay.setTextColor(getResources().getColor(R.color.segment_selected));
		tvComfirm
				.setTextColor(getResources().getColor(R.color.segment_selected));
		tvFinish
				.setTextColor(getResources().getColor(R.color.segment_selected));
		tv.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Posts v1/order/num and reads data.order_status_num. The count under key "1" (awaiting
	 * payment, matching pos 1) shows rlPayNode with that number, or hides it when zero.
	 */
	private void sendOrderNumRequest() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", dbUser.getToken());
		RequestManager.post(this, "v1/order/num", false,
				"v1/order/num", map, new RequestListener() {

					@Override
					public void requestSuccess(JSONObject json) {
						String msg = json.optString("msg");
						int status = json.optInt("status");
						DBUtils.checkLoginStatus(MyOrderActivity.this, json);
						DBUtils.updateUserToken(MyOrderActivity.this, json,
								getDbUser());
						if (status == 200) {
							JSONObject data = json.optJSONObject("data");
							if (data != null) {
								JSONObject obj = data
										.optJSONObject("order_status_num");
								if (obj != null) {
									try {
										// getInt throws if key "1" is absent; the catch only logs
										// it and leaves the badge as it was.
										if (obj.getInt("1") > 0) {
											rlPayNode
													.setVisibility(View.VISIBLE);
											btnPay.setText(String.valueOf(obj
													.getInt("1")));
										} else {
											rlPayNode.setVisibility(View.GONE);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							Tools.showToast(msg);
						}
					}

					@Override
					public void requestError(VolleyError error) {
						showToast(VolleyErrorHelper.getMessage(error, mContext));
					}
				});
	}

	/**
	 * 订单列表
	 */
	private void sendOrderListRequest(Boolean isLoadMore, int pos) {
		// Requests up to 20 orders with the given status. last_id is 0 for a first page and lastId
		// for load-more; pos here shadows the field.
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("token", dbUser.getToken());
		obj.put("last_id", isLoadMore ? String.valueOf(lastId) : "0");
		obj.put("size", String.valueOf(20));
		obj.put("status", String.valueOf(pos));
		RequestManager.post(this, "v2/order/list", false,
				"v2/order/list", obj, new RequestListener() {
					@Override
					public void requestSuccess(JSONObject json) {
						int status = json.optInt("status");
						// Loading indicators are stopped before status is checked, so they also
						// stop on server errors.
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						srp.setRefreshing(false);
						JSONObject data = json.optJSONObject("data");
						DBUtils.checkLoginStatus(MyOrderActivity.this, json);
						DBUtils.updateUserToken(MyOrderActivity.this, json,
								getDbUser());
						if (status == 200 && data != null) {
							JSONArray array = data.optJSONArray("list");
							try {
								// Load-more appends to the current list; a first page replaces it
								// with a newly parsed list.
								if (isLoadMore) {
									orders.addAll(OrderModel
											.parseJSONData(array));
								} else {
									orders = OrderModel.parseJSONData(array);
									// An empty first page shows the empty panel with a tip worded
									// for the tab.
									if (orders.size() == 0) {
										srp.setVisibility(View.GONE);
										llEmpty.setVisibility(View.VISIBLE);
										if (pos == 0) {
											my_order_no_tip.setText("您还没有订单哦!");
										} else if (pos == 1) {
											my_order_no_tip
													.setText("您还没有未付款订单哦!");
										} else if (pos == 2) {
											my_order_no_tip
													.setText("您还没有待收货订单哦!");
										} else if (pos == 3) {
											my_order_no_tip
													.setText("您还没有已完成订单哦!");
										}
									}
								}
								// A non-empty list always shows the list view; an empty list
								// during load-more keeps the current view.
								if (orders.size() > 0) {
									srp.setVisibility(View.VISIBLE);
									llEmpty.setVisibility(View.GONE);
								} else if (!isLoadMore && orders.size() == 0) {
									srp.setVisibility(View.GONE);
									llEmpty.setVisibility(View.VISIBLE);
								}
								// Needed after a first-page load because orders now refers to a
								// new list the adapter has not seen.
								adapter.setData(orders);
							} catch (Exception e) {
								e.printStackTrace();
								// On a parse failure the list view stays visible rather than the
								// empty panel.
								srp.setVisibility(View.VISIBLE);
								llEmpty.setVisibility(View.GONE);
							}
						} else {
							showToast(json.optString("msg"));
						}
					}

					@Override
					public void requestError(VolleyError error) {
						// Network errors stop both indicators and show the list view, which may be
						// empty after requestOrder cleared it.
						showToast(VolleyErrorHelper.getMessage(error, mContext));
						srp.setRefreshing(false);
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						srp.setVisibility(View.VISIBLE);
						llEmpty.setVisibility(View.GONE);
					}
				});
	}

	private OnClickListener itemListener = new OnClickListener() {

		@Override
		public void onClick(View view, int position, Object object) {
			// position is the adapter row index into orders.
			OrderModel order = orders.get(position);
			Intent intent = new Intent(MyOrderActivity.this,
					OrderDetailActivity.class);
			intent.putExtra("order_id", order.getId());
			// Opened for a result, so a RESULT_OK return refreshes the counts and the current tab.
			startAnimatedActivityForResult(intent, RECALL_ORDER_LIST);
		}
	};
	private OnClickListener contactListener = new OnClickListener() {

		@Override
		public void onClick(View view, int position, Object object) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			DBLinkManWithRemark dbSetting = databaseManager.getSettingInfo();
			String tel;
			// Uses the saved service phone when present, otherwise the custom_service string
			// resource.
			if (dbSetting.getServicePhone() != null) {
				tel = dbSetting.getServicePhone();
			} else {
				tel = getResources().getString(R.string.custom_service);
			}
			// ACTION_CALL dials directly with a tel: URI instead of opening the dialer.
			Uri data = Uri.parse(String.format("tel:%s", tel));
			intent.setData(data);
			startActivity(intent);
		}
	};
	private OnClickListener payListener = new OnClickListener() {
		@Override
		public void onClick(View view, final int position_pay, Object object) {

			// Two-column grid of payment choices supplied by PayGirdAdapter.
			Holder holder = new GridHolder(2);
			com.orhanobut.dialogplus.OnClickListener clickListener = new com.orhanobut.dialogplus.OnClickListener() {
				@Override
				public void onClick(DialogPlus dialog, View view) {
					switch (view.getId()) {
					default:
						break;
					}
					dialog.dismiss();
				}
			};
			OnItemClickListener itemClickListener = new OnItemClickListener() {
				@Override
				public void onItemClick(DialogPlus dialog, Object item,
						View view, int position) {
					dialog.dismiss();
					// position_pay is the order row tapped; position is the payment option picked
					// in the grid.
					order = orders.get(position_pay);
					if (isSel)
						return;// 防止多次快速点击
					// Option 0 is WeChat and requires its client to be installed; option 1 is
					// Alipay; option 2 only shows a not-yet-available message.
					if (position == 0) {
						if (msgApi != null && !msgApi.isWXAppInstalled()) {
							showToast("您还未安装微信客户端呢");
						} else {
							// The flag is set before the request to ignore further taps while a
							// payment is starting. It is cleared in onResume, which runs on
							// return from the payment app, or when the prepay request fails.
							isSel = true;
							requestPay(
									String.valueOf(order.getId()),
									1,
									TextUtils
											.isEmpty(order.getOrder_name()) ? (order
											.getGoods().get(0)).getName()
											: order.getOrder_name());
						}
					} else if (position == 1) {
						// Alipay has no installed-client check before the lock is taken and prepay
						// is requested.
						isSel = true;
						requestPay(
								String.valueOf(order.getId()),
								2,
								TextUtils
										.isEmpty(order.getOrder_name()) ? (order
										.getGoods().get(0)).getName() : order
										.getOrder_name());
					} else if (position == 2) {
						showToast("功能完善中");
					}
				}
			};
			OnDismissListener dismissListener = new OnDismissListener() {
				@Override
				public void onDismiss(DialogPlus dialog) {
				}
			};
			OnCancelListener cancelListener = new OnCancelListener() {
				@Override
				public void onCancel(DialogPlus dialog) {
					// Cancelling the dialog only shows a toast; isSel is unchanged because no
					// payment was started.
					showToast("取消");
				}
			};

			// This local adapter fills the dialog grid and shadows the field adapter that backs
			// the order list.
			PayGirdAdapter adapter = new PayGirdAdapter(mContext, true);

			DialogPlus dialog = DialogPlus.newDialog(mContext)
					.setContentHolder(holder).setHeader(null)
					.setFooter(com.dorvevik.mind.R.layout.footer)
					.setCancelable(true).setGravity(android.view.Gravity.BOTTOM)
					.setAdapter(adapter).setOnClickListener(clickListener)
					.setOnItemClickListener(itemClickListener)
					.setOnDismissListener(dismissListener)
					.setOnCancelListener(cancelListener).create();
			dialog.show();
		}
	};

	private OnClickListener serviceListener = new OnClickListener() {

		@Override
		public void onClick(View view, int position, Object object) {
			OrderModel order = orders.get(position);
			Intent intent = new Intent(MyOrderActivity.this,
					OrderServiceActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("order", order);
			intent.putExtras(mBundle);
			startAnimatedActivity(intent);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the order detail screen triggers both a badge refresh and
		// a first-page reload of the current tab.
		if (resultCode == RESULT_OK && requestCode == RECALL_ORDER_LIST) {
			sendOrderNumRequest();
			requestOrder(pos, false);
		}
	}
}
