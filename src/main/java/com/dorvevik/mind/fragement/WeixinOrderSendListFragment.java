/*
 * Lists the orders this user sent, in pages of 8, and runs the actions the server allows on each.
 * onResume empties the adapter and loads page 0 through SendOrderListCallback. That callback
 * shares pageIndex, pendingRefresh and visibleFlag with SendOrderScrollListener to fetch later
 * pages one request at a time, and toggles the empty view by hand. A tap opens the order's link or
 * fetches its detail, whose action list feeds handleOrderAction or a refund; cancel, receipt and
 * refund results reload page 0 through ReloadCallback. The host activity must implement
 * OrderListListener.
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

import com.vendor.base.lang.text.TextChecker;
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
import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.AdapterView;
import com.dorvevik.mind.MainFrameActivity;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.Order;
import com.dorvevik.mind.sns.model.OrderAction;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class WeixinOrderSendListFragment extends BaseFragment {
    private View rootView;
	LinearLayout emptyView;
	/**
	 * Built in onActivityCreated from OrderListActivity.routeParam, such as "gift...orderlist",
	 * and sent with each list request.
	 */
	String orderListKey;
	/**
	 * True when the last page came back with 8 or more rows, which lets the scroll listener ask
	 * for the next one.
	 */
	boolean pendingRefresh = false;
	/**
	 * True while a list request runs, from onStart until success or failure, and holds off the
	 * scroll listener meanwhile.
	 */
	boolean visibleFlag = false;
	/**
	 * Checked by onResume before reloading. It is set by creation, by arriving pages, by launches
	 * from handleOrderAction and by resultReceiver.
	 */
	boolean loaded;
	ListView listView;
	OrderSendAdapter orderAdapter;
    int pageIndex;
    /**
     * Any result, whatever its code, only sets loaded. The Handler made here delivers it on the
     * looper that was current when the fragment was constructed.
     */
    final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            loaded = true;
        }
    };
    private final String orderListTag = "orderlist";
    /**
     * The host activity, set in onAttach.
     */
    OrderListListener callback;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.order_send_list, container,
				false);
		listView = (ListView) rootView.findViewById(R.id.listview);
		this.emptyView = (LinearLayout) rootView.findViewById(R.id.empty_message);
		rootView.findViewById(R.id.send_order_btn).setOnClickListener(new SendOrderButtonListener(this));
		loaded = true;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		orderListKey = OrderListActivity.routeParam;

		if (StringUtils.isNotEmpty(orderListKey)) {
			orderListKey = orderListKey + "..." + orderListTag;
		} else {
			orderListKey = orderListTag;
		}

		listView.setDividerHeight(AppUtils.dip2px(this.getActivity(), 0));
		listView.setOnItemClickListener(new SendOrderItemClickListener(this));
		listView.setOnItemLongClickListener(new SendOrderLongClickListener(this));
		listView.setOnScrollListener(new SendOrderScrollListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Offline, only a toast shows and the current rows stay as they are.
		if (!ApiClient.isNetworkAvailable(MyApplication.getInstance()
				.getApplicationContext())) {
			this.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
			return;
		}
		if (loaded){
			// The rows are cleared first so old ones vanish while page 0 is fetched. The adapter
			// is null until the first page arrives.
			if(this.orderAdapter != null){
				this.orderAdapter.clear();
				this.orderAdapter.notifyDataSetChanged();
			}
			loadOrderList(0);
		}
	}
	
	private void loadOrderList(int idx) {
		pageIndex = idx;
		// The 8 here must match the 8 that SendOrderListCallback tests to decide whether another
		// page exists.
		ApiClient.getOrderList(idx, 0, 8, orderListKey,
				new SendOrderListCallback(this));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			// The cast throws ClassCastException if the host does not implement OrderListListener;
			// a null activity leaves callback unset.
			callback = (OrderListListener)activity;
		}
	}

	private void handleOrderAction(final int action, OrderEntity order) {
		// Action ids come from the server's detail (1 to 9) or from this class: 8 when the detail
		// offers no actions and 9 when a row carries a link. Any other id does nothing here.
		final String orderNo = order.getOrderId();
		final int itemId = order.getItemId();
		if (action == 1) {
			// Cancelling waits for the dialog; CancelOrderConfirmListener then calls the server
			// and reloads.
			DialogUtils.showConfirmWithLabel(getActivity(),
					"\u786e\u5b9a\u8981\u53d6\u6d88\u5417\uff1f", "\u786e\u5b9a", new CancelOrderConfirmListener(this,
							orderNo));

		} else if (action == 2) {
			// Payment with the full order details; action 5 below opens the same screen with the
			// id alone.
			Intent it = new Intent(getActivity(), StorePayActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			it.putExtra("orderId", orderNo);
			it.putExtra("weixinOrder", order.getWeixinOrder());
			it.putExtra("name", order.getName());
			it.putExtra("price", order.getPrice());
			startActivity(it);
			// loaded stays true, so returning here makes onResume reload the list.
			loaded = true;
		} else if (action == 3) {
			// Confirming receipt also goes through a dialog before the server call.
			DialogUtils.showConfirm(getActivity(),
					"\u662f\u5426\u786e\u8ba4\u6536\u8d27?", new ConfirmReceiptListener(this, orderNo));
		} else if (action == 4) {
			// Review with the order's details, city included.
			Intent it = new Intent(getActivity(),
					OrderEvaluteActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			it.putExtra("orderId", orderNo);
			it.putExtra("itemId", itemId);
			it.putExtra("desc", order.getDesc());
			it.putExtra("name", order.getName());
			it.putExtra("image", order.getImage());
			it.putExtra("cityId", order.getCityId());
			startActivity(it);
			loaded = true;
		} else if (action == 5) {
			Intent it = new Intent(getActivity(), StorePayActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			it.putExtra("orderId", orderNo);
			startActivity(it);
			loaded = true;
		} else if (action == 6) {
			// Same review screen in update mode, but without cityId and without
			// FLAG_ACTIVITY_NO_USER_ACTION.
			Intent it = new Intent(getActivity(),
					OrderEvaluteActivity.class);
			it.putExtra("update", true);
			it.putExtra("orderId", orderNo);
			it.putExtra("itemId", itemId);
			it.putExtra("desc", order.getDesc());
			it.putExtra("name", order.getName());
			it.putExtra("image", order.getImage());
			startActivity(it);
		} else if (action == 7) {
			Intent it = new Intent(getActivity(),
					OrderConfirmActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			it.putExtra("orderId", order.getOrderId());
			startActivity(it);
		} else if (action == 8) {
			// Also the fallback for a detail that offers no actions.
			Intent it = new Intent(getActivity(),
					WeixinOrderConfirmActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			it.putExtra("orderId", order.getOrderId());
			startActivity(it);
	    } else if (action == 9) {
	    // An intent carrying only data is resolved by the system from the URI. Any exception from
	    // the launch, such as ActivityNotFoundException, is swallowed.
	    if (!TextChecker.isEmpty(order.getUri())) {
		    try {
		      Intent intent = new Intent();
		      intent.setData(Uri.parse(order.getUri()));
		      startActivity(intent);
		    }
	        catch (Exception e) {
	        }
	      }
	    }
	}

	private void fetchOrderDetail(String orderItem) {
		// OrderDetailCallback matches the answer back to a listed row by order id.
		ApiClient.getOrderDetail(orderItem,
				new OrderDetailCallback(this));
	}

	private void confirmDeleteOrder(final int idx) {
		// The order and its position are fixed now and carried through the dialog to
		// SendOrderDeleteCallback.
		final OrderEntity order = this.orderAdapter.getOrder(idx);
		DialogUtils
				.showConfirm(getActivity(), "\u786e\u5b9a\u5220\u9664\u8ba2\u5355\u5417?",
						new SendOrderDeleteConfirmListener(this, order, idx));
	}

	private void deleteOrder(final OrderEntity order,
			final int idx) {
		ApiClient.deleteOrder(order.getOrderId(),
				new SendOrderDeleteCallback(this, idx));
	}

	final void requestRefund(String orderId) {
		// Reached for any action id outside 1 to 9; a success reloads the list.
		ApiClient.requestRefund(orderId, new RefundCallback(this));
	}

	/** The sent gift orders (OrderListAdapter's rows), emptied before each reload. */
	static class OrderSendAdapter extends OrderListAdapter {
		final WeixinOrderSendListFragment fragment;

		OrderSendAdapter(WeixinOrderSendListFragment fragment) {
			super(fragment.getActivity());
			this.fragment = fragment;
		}

		void clear() {
			// Calls addOrders with page 0 and a null list; onResume calls this before reloading.
			addOrders(0, null);
		}

		/** The listed order with this id, or null. */
		OrderEntity findOrder(String orderId) {
			// A linear scan. Rows with a null id are skipped, and a null orderId never matches,
			// since equals(null) is false.
			for (int i = 0; i < getCount(); i++) {
				if (getOrder(i).getOrderId() != null && getOrder(i).getOrderId().equals(orderId)) {
					return getOrder(i);
				}
			}
			return null;
		}
	}

	/** "Cancel the order?": the order is cancelled and the list loads again. */
	static class CancelOrderConfirmListener implements DialogInterface.OnClickListener {
		final WeixinOrderSendListFragment fragment;
		final String orderId;

		CancelOrderConfirmListener(WeixinOrderSendListFragment fragment, String orderId) {
			this.fragment = fragment;
			this.orderId = orderId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ApiClient.cancelOrder(orderId, new ReloadCallback(fragment, "订单已取消"));
		}
	}

	/** "Receipt confirmed?" */
	static class ConfirmReceiptListener implements DialogInterface.OnClickListener {
		final WeixinOrderSendListFragment fragment;
		final String orderId;

		ConfirmReceiptListener(WeixinOrderSendListFragment fragment, String orderId) {
			this.fragment = fragment;
			this.orderId = orderId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ApiClient.confirmReceipt(orderId, new ReloadCallback(fragment, "已确认收货"));
		}
	}

	/** An order changed on the server: says so and loads the list again. */
	static class ReloadCallback extends ApiCallback {
		final WeixinOrderSendListFragment fragment;
		final String message;

		ReloadCallback(WeixinOrderSendListFragment fragment, String message) {
			this.fragment = fragment;
			this.message = message;
		}

		@Override
		public void success(Object obj) {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.showToast(message);
			// A full reload from page 0, so status changes show.
			fragment.loadOrderList(0);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	/** The order's detail: its actions are offered; the chosen one runs (an unknown id asks for a refund). */
	static class OrderDetailCallback extends ApiCallback {
		final WeixinOrderSendListFragment fragment;

		OrderDetailCallback(WeixinOrderSendListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void success(Object obj) {
			// The adapter must already hold rows, since the detail is matched to one of them.
			if (fragment.getActivity() == null || !(obj instanceof Order) || fragment.orderAdapter == null) {
				return;
			}
			Order order = (Order) obj;
			final OrderEntity entity = fragment.orderAdapter.findOrder(order.getOrderId());
			final ArrayList<OrderAction> actions = order.getActions();
			if (entity == null) {
				// If the list reloaded meanwhile and the row is gone, nothing is shown.
				return;
			}
			if (actions == null || actions.size() == 0) {
				fragment.handleOrderAction(8, entity);
				return;
			}
			// Labels keep the actions' order, so the index picked in the dialog maps back to the
			// same action.
			String[] labels = new String[actions.size()];
			for (int i = 0; i < actions.size(); i++) {
				labels[i] = actions.get(i).getLabel();
			}
			DialogUtils.showListDialog(fragment.getActivity(), order.getStatusDesc(), labels,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int action = actions.get(which).getId();
							// For example, an action with id 3 asks to confirm receipt, while an
							// id of 0 or 10 asks for a refund of that order.
							if (action >= 1 && action <= 9) {
								fragment.handleOrderAction(action, entity);
							} else {
								fragment.requestRefund(entity.getOrderId());
							}
						}
					});
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	/** The refund was asked for: the list loads again. */
	static class RefundCallback extends ReloadCallback {
		RefundCallback(WeixinOrderSendListFragment fragment) {
			super(fragment, "已申请退款");
		}
	}

	/** "Send a gift": the shop, where gifts are chosen and sent. */
	static class SendOrderButtonListener implements View.OnClickListener {
		final WeixinOrderSendListFragment fragment;

		SendOrderButtonListener(WeixinOrderSendListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			if (fragment.getActivity() == null) {
				return;
			}
			Intent intent = new Intent(fragment.getActivity(), MainFrameActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing MainFrameActivity, closing the
			// activities above it. That instance receives the intent through onNewIntent rather
			// than being recreated.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			fragment.startActivity(intent);
		}
	}

	/** The deleted order leaves the list. */
	static class SendOrderDeleteCallback extends ApiCallback {
		final WeixinOrderSendListFragment fragment;
		final int position;

		SendOrderDeleteCallback(WeixinOrderSendListFragment fragment, int position) {
			this.fragment = fragment;
			this.position = position;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (fragment.getActivity() == null || fragment.orderAdapter == null) {
				return;
			}
			fragment.orderAdapter.removeOrder(position);
			// This ListView has no setEmptyView, so the empty view is toggled by hand after each
			// change.
			fragment.emptyView.setVisibility(fragment.orderAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			fragment.showToast("订单已删除");
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	static class SendOrderDeleteConfirmListener implements DialogInterface.OnClickListener {
		final WeixinOrderSendListFragment fragment;
		final OrderEntity order;
		final int position;

		SendOrderDeleteConfirmListener(WeixinOrderSendListFragment fragment, OrderEntity order, int position) {
			this.fragment = fragment;
			this.order = order;
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			fragment.deleteOrder(order, position);
		}
	}

	/** A tap: an order with a link opens it, else its detail offers the order's actions. */
	static class SendOrderItemClickListener implements AdapterView.OnItemClickListener {
		final WeixinOrderSendListFragment fragment;

		SendOrderItemClickListener(WeixinOrderSendListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions past the adapter's rows, and taps made before any page arrives, are
			// ignored.
			if (fragment.orderAdapter == null || position >= fragment.orderAdapter.getCount()) {
				return;
			}
			OrderEntity order = fragment.orderAdapter.getOrder(position);
			if (StringUtils.isNotEmpty(order.getUri())) {
				fragment.handleOrderAction(9, order);
			} else {
				fragment.fetchOrderDetail(order.getOrderId());
			}
		}
	}

	static class SendOrderLongClickListener implements AdapterView.OnItemLongClickListener {
		final WeixinOrderSendListFragment fragment;

		SendOrderLongClickListener(WeixinOrderSendListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (fragment.orderAdapter == null || position >= fragment.orderAdapter.getCount()) {
				return false;
			}
			fragment.confirmDeleteOrder(position);
			// Returning true consumes the press, so no item click follows.
			return true;
		}
	}

	/** A page of 8 sent gift orders; a full page means more may follow; none shows the empty view. */
	static class SendOrderListCallback extends ApiCallback {
		final WeixinOrderSendListFragment fragment;

		SendOrderListCallback(WeixinOrderSendListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onStart() {
			fragment.visibleFlag = true;
		}

		@Override
		public void success(Object obj) {
			// Cleared before the detached check, so paging does not stay blocked.
			fragment.visibleFlag = false;
			if (fragment.getActivity() == null) {
				return;
			}
			// A non-list result counts as an empty page, which ends paging.
			List<?> list = obj instanceof List ? (List<?>) obj : new ArrayList<Object>();
			if (fragment.orderAdapter == null) {
				// Built on the first page; until then every listener sees a null adapter and does
				// nothing.
				fragment.orderAdapter = new OrderSendAdapter(fragment);
				fragment.listView.setAdapter(fragment.orderAdapter);
			}
			// Added at the index loadOrderList set for this request, after which pageIndex
			// advances. For example, page 0 with 8 rows sets pendingRefresh and pageIndex 1, and a
			// later page with 3 rows stops paging.
			fragment.orderAdapter.addOrders(fragment.pageIndex, list);
			fragment.pendingRefresh = list.size() >= 8;
			fragment.pageIndex++;
			fragment.loaded = true;
			// Shown when no rows are listed after the page is added, as with a first page of 0
			// rows.
			fragment.emptyView.setVisibility(fragment.orderAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void failure(int errorCode, String msg) {
			fragment.visibleFlag = false;
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	/** The list's end loads the next page while there is one. */
	static class SendOrderScrollListener implements AbsListView.OnScrollListener {
		final WeixinOrderSendListFragment fragment;

		SendOrderScrollListener(WeixinOrderSendListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// With firstVisibleItem 2 and visibleItemCount 6, the sum reaches a totalItemCount of
			// 8, so page pageIndex loads. This happens only after a full page and while no request
			// runs.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
					&& fragment.pendingRefresh && !fragment.visibleFlag) {
				fragment.loadOrderList(fragment.pageIndex);
			}
		}
	}
}
