/*
 * Shows the orders this user received, but only once a WeChat account is bound. onResume picks one
 * of three states: no network hides everything, no bound account shows the bind layout, and
 * otherwise the list shows and page 0 loads. Binding runs sendWeixinAuth, the broadcast caught by
 * WeixinAuthReceiver, bindWeixinAccount, and then a fresh user-info read. Pages of 8 come back
 * through ReceiveOrderListCallback, which shares pageIndex, pendingRefresh and visibleFlag with
 * the scroll listener so later pages are fetched one request at a time.
 */
package com.dorvevik.mind.fragement;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.OrderConfirmActivity;
import com.dorvevik.mind.OrderListActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.AccountBinding;
import com.dorvevik.mind.entity.OrderEntity;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;

import java.util.ArrayList;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.AdapterView;
import com.dorvevik.mind.api.ApiCallback;
import java.util.List;
import org.json.JSONObject;

public class WeixinOrderReceiveListFragment extends BaseFragment {
	private View rootView;
	private AccountBinding boundAccount;
	private LinearLayout bindLayout;
	private TextView bindLink;
	/**
	 * Replaced in onActivityCreated by the route-based key that is sent with every list request.
	 */
	String orderListKey = "orderList";
	private IWXAPI wxApi;
	/**
	 * Set by sendWeixinAuth and cleared by WeixinAuthReceiver, so only one broadcast per sign-in
	 * binds an account.
	 */
	boolean authPending;
	/**
	 * True when the last page came back full (8 or more rows), which lets the scroll listener ask
	 * for the next one.
	 */
	boolean pendingRefresh = false;
	/**
	 * True while a list request is in flight, from onStart until success or failure. Scrolling
	 * starts no second request while it is set.
	 */
	boolean visibleFlag = false;
	boolean loaded;
	TextView emptyView;
	/**
	 * User data read in onActivityCreated and replaced after a successful bind; hasBoundAccount
	 * reads its bindings.
	 */
	UserInfo appData ;
	ListView listView;
	OrderListAdapter adapter;
	/**
	 * The page being requested. loadOrderList sets it; a successful page is added at it and then
	 * moves it on by one.
	 */
	int pageIndex;
	private final String orderListTag = "orderlist";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.order_receive_list, container,
				false);
		listView = (ListView) rootView.findViewById(R.id.listview);
		emptyView = (TextView) rootView.findViewById(R.id.empty_message);
		listView.setEmptyView(emptyView);
		bindLayout = (LinearLayout) rootView.findViewById(R.id.bind_layout);
		bindLink = (TextView) rootView.findViewById(R.id.link_tv);
		loaded = true;

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy. The receiver field is built at
		// construction, so it already exists at this call.
		getActivity().registerReceiver(receiver, new IntentFilter("com.octinn.weixin"));
		orderListKey = OrderListActivity.routeParam;

		if (StringUtils.isNotEmpty(orderListKey)) {
			// With a route value such as "gift", the key becomes "gift...orderlist"; without one
			// it is just "orderlist".
			orderListKey = orderListKey + "..." + orderListTag;
		} else {
			orderListKey = orderListTag;
		}

		// The API object is created and registered with the same app id before sendWeixinAuth uses
		// it.
		this.wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID");
		this.wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		appData = MyApplication.getInstance().getUserInfo();
		bindLink.setOnClickListener(new BindWeixinClickListener(this));
		// 0 dp converts to 0 px, so rows are drawn with no divider gap.
		listView.setDividerHeight(AppUtils.dip2px(this.getActivity(), 0));
		listView.setOnItemClickListener(new ReceiveOrderClickListener(this));
		listView.setOnItemLongClickListener(new ReceiveOrderLongClickListener(this));
		listView.setOnScrollListener(new ReceiveOrderScrollListener(this));
	}
	
	private void openOrderConfirm(int position){
		OrderEntity order = this.adapter.getOrder(position);
		Intent it = new Intent(getActivity(), OrderConfirmActivity.class);
		// FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from getting onUserLeaveHint for
		// this launch.
		it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		it.putExtra("orderId", order.getOrderId());
		it.putExtra("uri", order.getUri());
		startActivity(it);
		// The transition must follow startActivity directly to apply to this launch.
		getActivity().overridePendingTransition(
				AppUtils.getEnterAnim(getActivity()),
				AppUtils.getExitAnim(getActivity()));
	}

	final void sendWeixinAuth(){
		SendAuth.Req req = new SendAuth.Req();
		// WeixinAuthReceiver checks for the "bond" state in the answer. authPending is set before
		// sending, so even an answer that comes back quickly is accepted.
		req.scope = "snsapi_userinfo";
		req.state = "bond";
		authPending = true;
		wxApi.sendReq(req);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without network, all three views are hidden and only a toast shows; no request is made.
		if (!ApiClient.isNetworkAvailable(MyApplication.getInstance()
				.getApplicationContext())) {
			bindLayout.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			this.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
			return;
		}

		if (!hasBoundAccount()) {
			listView.setVisibility(View.GONE);
			bindLayout.setVisibility(View.VISIBLE);
			this.emptyView.setVisibility(View.GONE);
		} else {
			this.listView.setVisibility(View.VISIBLE);
			this.bindLayout.setVisibility(View.GONE);
			// Each resume with a bound account reloads from page 0.
			if (loaded)
				loadOrderList(0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated; getActivity() must still be non-null
		// here.
		getActivity().unregisterReceiver(receiver);
	}

	private void loadOrderList(int idx) {
		pageIndex = idx;
		// Page size 8 must equal the 8 tested in ReceiveOrderListCallback, which treats a full
		// page as a sign that more follow. For example, 8 rows on page 0 set pendingRefresh, and
		// reaching the list's end then asks for page 1.
		ApiClient.getOrderList(idx, 1, 8,
				orderListKey, new ReceiveOrderListCallback(
						this));
	}

	final void confirmDeleteOrder(final int idx) {
		// The order and its position are taken now and carried through the dialog to the delete
		// callback, which removes that position on success.
		final OrderEntity order = this.adapter.getOrder(idx);
		DialogUtils
		.showConfirm(getActivity(), "\u786e\u5b9a\u5220\u9664\u8ba2\u5355\u5417?",
				new ReceiveOrderDeleteConfirmListener(this, order, idx));
	}
	
	final boolean hasBoundAccount(){
		final UserInfo user = this.appData;
		// As a side effect, stores the first WeChat binding found in boundAccount.
		final ArrayList<AccountBinding> accountBindings = user.getAccountBindings();
		this.boundAccount = this.findAccountByType(AccountBinding.TYPE_WEIXIN, accountBindings);
		return (this.boundAccount != null);
	}
	
	public AccountBinding findAccountByType(final int type, final ArrayList<AccountBinding> accounts) {
		// A null or empty list gives null. Otherwise the first binding whose type matches wins,
		// and later duplicates are ignored.
		if(accounts == null || accounts.size() == 0)
			return null;

		for (AccountBinding account : accounts) {
			if (account.getType() == type) {
				return account;
			}
		}

		return null;
	}

	private void deleteOrder(final OrderEntity order,
			final int idx) {
		// The row is removed only when the server reports the deletion as a success.
		ApiClient.deleteOrder(order.getOrderId(),
				new ReceiveOrderDeleteCallback(this, idx));
	}
	
	public void loadOrderByNo(String id) {
		ApiClient.getOrderByNo(id, new OrderByNoCallback(
				this));
	}

	public void updateOrderStatus(int orderId, String status, String remark, boolean sendWeixin) {
		// All four values go to the server. A success reloads the list from page 0 rather than
		// patching the one row.
		ApiClient.updateOrderStatus(orderId, status, remark, sendWeixin, new UpdateOrderStatusCallback(
				this, orderId, status, remark));
	}
	
	private final BroadcastReceiver receiver= new WeixinAuthReceiver(this);
	
	public void bindWeixinAccount(final String code, final String state){
		// code is WeChat's sign-in answer; BindWeixinCallback reads the user info again before
		// switching views.
		ApiClient.bindWeixin(code,state, new BindWeixinCallback(this));
	}

	/** WeChat bound: the account is read again and the gift orders load. */
	static class BindWeixinCallback extends ApiCallback {
		final WeixinOrderReceiveListFragment fragment;

		BindWeixinCallback(WeixinOrderReceiveListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			// Responses can arrive after the fragment is detached, so each callback here checks
			// getActivity() first.
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.showToast("绑定成功");
			// The new binding is read back from the server rather than added locally, and the
			// views switch only if hasBoundAccount now finds it.
			ApiClient.getUserInfo(new ApiCallback() {
				@Override
				public void success(Object obj) {
					if (fragment.getActivity() == null || !(obj instanceof UserInfo)) {
						return;
					}
					fragment.appData = (UserInfo) obj;
					if (fragment.hasBoundAccount()) {
						fragment.bindLayout.setVisibility(View.GONE);
						fragment.listView.setVisibility(View.VISIBLE);
						fragment.loadOrderList(0);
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

	/** "Bind WeChat": WeChat's sign-in, answered through the com.octinn.weixin broadcast. */
	static class BindWeixinClickListener implements View.OnClickListener {
		final WeixinOrderReceiveListFragment fragment;

		BindWeixinClickListener(WeixinOrderReceiveListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			if (!fragment.isNetworkAvailable()) {
				fragment.showToast("尚未安装微信");
				return;
			}
			fragment.sendWeixinAuth();
		}
	}

	/** An order looked up by its number opens in the order page. */
	static class OrderByNoCallback extends ApiCallback {
		final WeixinOrderReceiveListFragment fragment;

		OrderByNoCallback(WeixinOrderReceiveListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void success(Object obj) {
			if (fragment.getActivity() == null || !(obj instanceof OrderEntity)) {
				return;
			}
			OrderEntity order = (OrderEntity) obj;
			Intent it = new Intent(fragment.getActivity(), OrderConfirmActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			it.putExtra("orderId", order.getOrderId());
			it.putExtra("uri", order.getUri());
			// Unlike openOrderConfirm, this launch overrides no transition animation.
			fragment.startActivity(it);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	static class ReceiveOrderClickListener implements AdapterView.OnItemClickListener {
		final WeixinOrderReceiveListFragment fragment;

		ReceiveOrderClickListener(WeixinOrderReceiveListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions past the adapter's rows, and taps made before the first page arrives, do
			// nothing.
			if (fragment.adapter != null && position < fragment.adapter.getCount()) {
				fragment.openOrderConfirm(position);
			}
		}
	}

	static class ReceiveOrderLongClickListener implements AdapterView.OnItemLongClickListener {
		final WeixinOrderReceiveListFragment fragment;

		ReceiveOrderLongClickListener(WeixinOrderReceiveListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (fragment.adapter == null || position >= fragment.adapter.getCount()) {
				return false;
			}
			fragment.confirmDeleteOrder(position);
			// Returning true consumes the long press, so the same touch does not also fire an item
			// click.
			return true;
		}
	}

	/** The deleted order leaves the list. */
	static class ReceiveOrderDeleteCallback extends ApiCallback {
		final WeixinOrderReceiveListFragment fragment;
		final int position;

		ReceiveOrderDeleteCallback(WeixinOrderReceiveListFragment fragment, int position) {
			this.fragment = fragment;
			this.position = position;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (fragment.getActivity() == null || fragment.adapter == null) {
				return;
			}
			// position is the index captured when the delete was confirmed.
			fragment.adapter.removeOrder(position);
			fragment.showToast("订单已删除");
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	static class ReceiveOrderDeleteConfirmListener implements DialogInterface.OnClickListener {
		final WeixinOrderReceiveListFragment fragment;
		final OrderEntity order;
		final int position;

		ReceiveOrderDeleteConfirmListener(WeixinOrderReceiveListFragment fragment, OrderEntity order, int position) {
			this.fragment = fragment;
			this.order = order;
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			fragment.deleteOrder(order, position);
		}
	}

	/** A page of 8 received gift orders; a full page means more may follow. */
	static class ReceiveOrderListCallback extends ApiCallback {
		final WeixinOrderReceiveListFragment fragment;

		ReceiveOrderListCallback(WeixinOrderReceiveListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onStart() {
			// Marks a request as in flight so ReceiveOrderScrollListener does not start another.
			fragment.visibleFlag = true;
		}

		@Override
		public void success(Object obj) {
			// Cleared before the detached check, so paging is not left blocked if the fragment is
			// gone.
			fragment.visibleFlag = false;
			if (fragment.getActivity() == null) {
				return;
			}
			// A non-list result counts as an empty page: nothing is added and pendingRefresh turns
			// false, which stops paging.
			List<?> list = obj instanceof List ? (List<?>) obj : new ArrayList<Object>();
			// The adapter is made on the first successful page. Until then it is null, which the
			// click listeners check for.
			if (fragment.adapter == null) {
				fragment.adapter = new OrderListAdapter(fragment.getActivity());
				fragment.listView.setAdapter(fragment.adapter);
			}
			// Added at the pageIndex that loadOrderList set for this request, after which
			// pageIndex moves on. For example, page 0 with 8 rows leaves pendingRefresh true and
			// pageIndex 1.
			fragment.adapter.addOrders(fragment.pageIndex, list);
			fragment.pendingRefresh = list.size() >= 8;
			fragment.pageIndex++;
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
	static class ReceiveOrderScrollListener implements AbsListView.OnScrollListener {
		final WeixinOrderReceiveListFragment fragment;

		ReceiveOrderScrollListener(WeixinOrderReceiveListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires when the last row is visible. With firstVisibleItem 3 and visibleItemCount 5,
			// the sum 8 reaches a totalItemCount of 8, so page pageIndex loads if the last page
			// was full and no request runs. An empty list (total 0) never triggers it.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
					&& fragment.pendingRefresh && !fragment.visibleFlag) {
				fragment.loadOrderList(fragment.pageIndex);
			}
		}
	}

	/** The gift order was accepted or declined: the list loads again. */
	static class UpdateOrderStatusCallback extends ApiCallback {
		final WeixinOrderReceiveListFragment fragment;
		final int orderId;
		final String status;
		final String remark;

		UpdateOrderStatusCallback(WeixinOrderReceiveListFragment fragment, int orderId, String status, String remark) {
			this.fragment = fragment;
			this.orderId = orderId;
			this.status = status;
			this.remark = remark;
		}

		@Override
		public void success(Object obj) {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.showToast("操作成功");
			// Reloads from page 0 so the new status shows.
			fragment.loadOrderList(0);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	/** WeChat's answer to the binding sign-in ("code") binds the account. */
	static class WeixinAuthReceiver extends BroadcastReceiver {
		final WeixinOrderReceiveListFragment fragment;

		WeixinAuthReceiver(WeixinOrderReceiveListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("code");
			String state = intent.getStringExtra("state");
			// Broadcasts without a code, or arriving after the fragment is detached, are dropped.
			if (fragment.getActivity() == null || StringUtils.isEmpty(code)) {
				return;
			}
			// A null state is accepted as well as "bond". The flag is cleared first, so a repeated
			// broadcast does not bind twice.
			if (fragment.authPending && (state == null || "bond".equals(state))) {
				fragment.authPending = false;
				fragment.bindWeixinAccount(code, "bond");
			}
		}
	}
}
