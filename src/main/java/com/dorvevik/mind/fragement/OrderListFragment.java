/*
 * Lists the user's orders of one type, 20 per page, in a list that loads the next page when pulled
 * up at its end, and runs each order's actions. loadOrders sends the current page to ApiClient,
 * and OrderListCallback hands the rows to OrderListAdapter and advances page; its sequence number
 * lets only the latest request's reply apply. handleOrderAction maps action codes 1 to 9 to
 * dialogs or screens, and the confirm listeners and callbacks call back into the fragment. A
 * RESULT_OK from a started screen, a result sent to resultReceiver, or a tap on the empty hint
 * restarts the list from page 0.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.OrderConfirmActivity;
import com.dorvevik.mind.OrderEvaluteActivity;
import com.dorvevik.mind.OrderListActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.StorePayActivity;
import com.dorvevik.mind.WeixinOrderConfirmActivity;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.OrderEntity;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;

import java.util.ArrayList;
import android.content.DialogInterface;
import com.dorvevik.mind.api.ApiCallback;
import java.util.List;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment {

	
	PullToRefreshListView listView;
	OrderListAdapter adapter;
	/**
	 * True from the start of a list request until the latest reply arrives, which blocks further
	 * paging.
	 */
	boolean loading = false;
	LinearLayout emptyLayout;
	private TextView actionView;

	/**
	 * Becomes false once a page has fewer than 20 orders.
	 */
	boolean hasMore = true;

	private final String listName = "orderlist";

	/**
	 * Next page to ask for, starting at 0.
	 */
	int page = 0;
	/**
	 * Count of list requests made; each OrderListCallback keeps its own number from it.
	 */
	int loadSeq = 0;
	private int orderType;
	ArrayList orders = new ArrayList();

	// 订单详情页回传结果后从第一页重新加载
	final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// A result from a detail screen restarts paging at page 0, and loading is cleared so
			// nothing stays blocked.
			page = 0;
			hasMore = true;
			loading = false;
			loadOrders();
		};
	};
	String keyword = "";

	boolean refreshRequested = false;

	/**
	 * The fragment must be created here, because onActivityCreated reads the "type" argument and
	 * getArguments() returns null otherwise.
	 */
	public static OrderListFragment newInstance(int type) {
		OrderListFragment fragment = new OrderListFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_list, null);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.order_list_view);
		// Only pulling up at the end triggers the listener, so this pull pages forward and never
		// refreshes from the top.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new OrderRefreshListener(this));
		emptyLayout = (LinearLayout) view
				.findViewById(R.id.layout_list_empty_wrapper);

		actionView = (TextView) view
				.findViewById(R.id.action_view_empty_list_hint_message);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		orderType = getArguments().getInt("type");

		// A static value from OrderListActivity: "abc" gives the keyword "abc...orderlist", and an
		// empty value gives "orderlist".
		keyword = OrderListActivity.routeParam;
		if (StringUtils.isNotEmpty(keyword)) {
			keyword += "...orderlist";
		} else {
			keyword = "orderlist";
		}

		// A fresh adapter is made each time the activity is created.
		adapter = new OrderListAdapter(this);
		listView.setAdapter(adapter);
		listView.getRefreshableView().setDividerHeight(AppUtils
				.dip2px(getActivity(), 0));
		actionView.setOnClickListener(new EmptyHintClickListener(this));

		// When offline, nothing is requested; a later reload, such as a tap on the empty hint,
		// loads the list.
		if (ApiClient.isNetworkAvailable(MyApplication
				.getInstance().getApplicationContext())) {
			loadOrders();
		} else {
			showToast("网络连接失败，请检查网络设置");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	void confirmDelete(final int position) {
		// The order and its position are captured now, and the delete callback later removes the
		// row at that position.
		final OrderEntity order = adapter.getOrderAt(position);
		DialogUtils.showConfirmDialog(getActivity(),
				"确定删除订单吗?", new DeleteOrderConfirmListener(this, order, position));

	}

	private void deleteOrder(OrderEntity order, final int position) {
		ApiClient.deleteOrder(order.getOrderId(),
				new DeleteOrderCallback(this, position));
	}

	final void loadOrders() {
		// There is no in-flight check here: callers check loading and hasMore, and the sequence
		// number drops older replies.
		ApiClient.getOrderList(page, orderType,
				20, keyword,
				new OrderListCallback(this));
	}

	// 根据操作类型处理订单
	void handleOrderAction(int action, final OrderEntity order) {
		String orderId = order.getOrderId();
		int itemId = order.getItemId();
		// Action 1 asks first and then cancels the order.
		if (action == 1) {
			DialogUtils.showCustomConfirmDialog(getActivity(),
					"确定要取消吗？", "确定",
					new CancelOrderConfirmListener(this, orderId));

		} else if (action == 2) {
			// Action 2 opens payment with the order details as request 2; a later RESULT_OK
			// reloads the list.
			Intent intent = new Intent(getActivity(),
					StorePayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("orderId", orderId);
			intent.putExtra("weixinOrder", order.getWeixinOrder());
			intent.putExtra("name", order.getName());
			intent.putExtra("price", order.getPrice());
			startActivityForResult(intent, 2);

		} else if (action == 3) {
			// Action 3 asks first and then confirms receipt.
			DialogUtils.showConfirmDialog(getActivity(),
					"是否确认收货?", new ReceiptConfirmListener(this, orderId, order));

		} else if (action == 4) {
			// Action 4 opens the evaluation screen as request 3.
			Intent intent = new Intent(getActivity(),
					OrderEvaluteActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("orderId", orderId);
			intent.putExtra("itemId", itemId);
			intent.putExtra("desc", order.getDesc());
			intent.putExtra("name", order.getName());
			intent.putExtra("image", order.getImage());
			intent.putExtra("cityId", order.getCityId());

			startActivityForResult(intent, 3);
		} else if (action == 5) {
			// Action 5 opens payment with only the order id.
			Intent intent = new Intent(getActivity(),
					StorePayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("orderId", orderId);
			startActivityForResult(intent, 2);

		} else if (action == 6) {
			// Action 6 is opened without asking for a result, so the list is not reloaded
			// afterwards.
			Intent intent = new Intent(getActivity(),
					OrderEvaluteActivity.class);
			// 二次评价
			intent.putExtra("update", true);
			intent.putExtra("orderId", orderId);
			intent.putExtra("itemId", itemId);
			intent.putExtra("desc", order.getDesc());
			intent.putExtra("name", order.getName());
			intent.putExtra("image", order.getImage());

			startActivity(intent);
		} else if (action == 7) {
			// Action 7 opens the order confirm screen without asking for a result.
			Intent intent = new Intent(getActivity(),
					OrderConfirmActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("orderId", order.getOrderId());
			intent.putExtra("cityId", order.getCityId());

			startActivity(intent);
		} else if (action == 8) {
			// 查看订单详情
			Intent intent = null;
			// Order source 1 goes to the Weixin detail screen and any other source to the regular
			// one; both get resultReceiver so they can ask for a reload.
			if (order.getOrderSource() == 1) {
				// 微信订单
				intent = new Intent(getActivity(),
						WeixinOrderConfirmActivity.class);
			} else {
				intent = new Intent(getActivity(),
						OrderConfirmActivity.class);
			}
			intent.putExtra("receiver", resultReceiver);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("orderId", order.getOrderId());
			intent.putExtra("cityId", order.getCityId());

			startActivity(intent);
			getActivity().overridePendingTransition(AppUtils.getEnterAnim(getActivity()),
					AppUtils.getExitAnim(getActivity()));
		} else if (action == 9) {
			// Action 9 opens the order's URL through an intent with only its data set; any
			// exception, such as no app handling the URI, is swallowed and nothing happens.
			if (!com.common.lang.util.text.TextUtil.isEmpty(order.getUrl())) {
				try {
					Intent intent = new Intent();
					intent.setData(Uri.parse(order.getUrl()));
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		}

	}

	private void loadOrderById(String orderId) {
		// The reply goes to LoadOrderCallback, which swaps the fresh order into its row.
		ApiClient.loadOrder(orderId,
				new LoadOrderCallback(this));
	}

	public void openEvaluate(String orderId, OrderEntity order) {
		Intent intent = new Intent(getActivity(),
				OrderEvaluteActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("orderId", orderId);
		intent.putExtra("itemId", order.getItemId());
		intent.putExtra("name", order.getName());
		intent.putExtra("desc", order.getDesc());
		intent.putExtra("image", order.getImage());
		intent.putExtra("cityId", order.getCityId());

		// Request 3, so a RESULT_OK reloads the list.
		startActivityForResult(intent, 3);

		getActivity().overridePendingTransition(AppUtils.getEnterAnim(getActivity()),
				AppUtils.getExitAnim(getActivity()));
	}

	final void confirmOrderReceipt(String orderId, OrderEntity order) {
		ApiClient.confirmReceipt(orderId,
				new ConfirmReceiptCallback(this, orderId, order));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void reload() {
		// The flags are cleared so the load is sent even if an older one is still out; that older
		// reply is then dropped by its sequence number.
		loading = false;
		hasMore = true;
		page = 0;
		loadOrders();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts here, so payment (2) and evaluation (3) both reload.
		if (resultCode == Activity.RESULT_OK) {
			reload();
		}
	}

	public void loadMoreOrders() {
		// Pages only when no request is running and the last page was full.
		if (!loading && hasMore) {
			loadOrders();
		}
	}

	/** "Cancel the order?": the order is cancelled and the list loads again. */
	static class CancelOrderConfirmListener implements DialogInterface.OnClickListener {
		final OrderListFragment fragment;
		final String orderId;

		CancelOrderConfirmListener(OrderListFragment fragment, String orderId) {
			this.fragment = fragment;
			this.orderId = orderId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// On success a toast is shown and the list reloads from page 0; a detached fragment
			// ignores the reply.
			ApiClient.cancelOrder(orderId, new ApiCallback() {
				@Override
				public void success(Object obj) {
					if (fragment.getActivity() == null) {
						return;
					}
					fragment.showToast("订单已取消");
					fragment.reload();
				}

				@Override
				public void failure(int errorCode, String msg) {
					if (fragment.getActivity() != null) {
						fragment.showToast(msg);
					}
				}
			});
		}
	}

	/** Receipt confirmed: the order is read again and its evaluation offered. */
	static class ConfirmReceiptCallback extends ApiCallback {
		final OrderListFragment fragment;
		final String orderId;
		final OrderEntity order;

		ConfirmReceiptCallback(OrderListFragment fragment, String orderId, OrderEntity order) {
			this.fragment = fragment;
			this.orderId = orderId;
			this.order = order;
		}

		@Override
		public void success(Object obj) {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.showToast("已确认收货");
			// The row is refreshed and the evaluation screen opens at once, using the order as it
			// was before confirming.
			fragment.loadOrderById(orderId);
			fragment.openEvaluate(orderId, order);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	/** The deleted order leaves the list. */
	static class DeleteOrderCallback extends ApiCallback {
		final OrderListFragment fragment;
		final int position;

		DeleteOrderCallback(OrderListFragment fragment, int position) {
			this.fragment = fragment;
			this.position = position;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (fragment.getActivity() == null || fragment.adapter == null) {
				return;
			}
			// Removes the row by the position saved when the dialog opened.
			fragment.adapter.removeOrder(position);
			// The empty layout shows once no order is left.
			fragment.emptyLayout.setVisibility(fragment.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			fragment.showToast("订单已删除");
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	static class DeleteOrderConfirmListener implements DialogInterface.OnClickListener {
		final OrderListFragment fragment;
		final OrderEntity order;
		final int position;

		DeleteOrderConfirmListener(OrderListFragment fragment, OrderEntity order, int position) {
			this.fragment = fragment;
			this.order = order;
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			fragment.deleteOrder(order, position);
		}
	}

	/** The empty list's hint loads the list again. */
	static class EmptyHintClickListener implements View.OnClickListener {
		final OrderListFragment fragment;

		EmptyHintClickListener(OrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.reload();
		}
	}

	/** One order read again replaces its row. */
	static class LoadOrderCallback extends ApiCallback {
		final OrderListFragment fragment;

		LoadOrderCallback(OrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void success(Object obj) {
			// Replies that are not an OrderEntity are ignored.
			if (fragment.getActivity() != null && fragment.adapter != null && obj instanceof OrderEntity) {
				fragment.adapter.replaceOrder((OrderEntity) obj);
			}
		}
	}

	/** A page of 20 orders: added to the list; fewer than 20 is the last page. */
	static class OrderListCallback extends ApiCallback {
		final OrderListFragment fragment;
		final int seq;

		OrderListCallback(OrderListFragment fragment) {
			this.fragment = fragment;
			// Each request takes the next number. For example, a reload while request 3 is out
			// makes request 4, and request 3's reply then fails seq == loadSeq and is ignored.
			this.seq = ++fragment.loadSeq;
		}

		@Override
		public void onStart() {
			// Marks a list request as running.
			fragment.loading = true;
		}

		@Override
		public void success(Object obj) {
			if (seq != fragment.loadSeq) {
				return;
			}
			fragment.loading = false;
			if (fragment.getActivity() == null || fragment.adapter == null) {
				return;
			}
			fragment.listView.onRefreshComplete();
			List<?> list = obj instanceof List ? (List<?>) obj : new ArrayList<Object>();
			// The adapter gets the page number before it is advanced, together with the new rows.
			fragment.adapter.addOrders(fragment.page, list);
			fragment.hasMore = list.size() >= 20;
			fragment.page++;
			fragment.emptyLayout.setVisibility(fragment.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (seq != fragment.loadSeq) {
				return;
			}
			// A failed page keeps page and hasMore, so the next pull retries it.
			fragment.loading = false;
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.listView.onRefreshComplete();
			fragment.showToast(msg);
		}
	}

	/** Pulling up at the end loads the next page. */
	static class OrderRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final OrderListFragment fragment;

		OrderRefreshListener(OrderListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (fragment.loading) {
				return;
			}
			if (!fragment.hasMore) {
				// Ending the pull is posted, so it runs after this callback returns.
				refreshView.post(new Runnable() {
					@Override
					public void run() {
						fragment.listView.onRefreshComplete();
					}
				});
				fragment.showToast("没有更多订单了");
				return;
			}
			fragment.loadMoreOrders();
		}
	}

	/** "Receipt confirmed?" */
	static class ReceiptConfirmListener implements DialogInterface.OnClickListener {
		final OrderListFragment fragment;
		final String orderId;
		final OrderEntity order;

		ReceiptConfirmListener(OrderListFragment fragment, String orderId, OrderEntity order) {
			this.fragment = fragment;
			this.orderId = orderId;
			this.order = order;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Sends the receipt confirmation; ConfirmReceiptCallback handles the reply.
			fragment.confirmOrderReceipt(orderId, order);
		}
	}
}
