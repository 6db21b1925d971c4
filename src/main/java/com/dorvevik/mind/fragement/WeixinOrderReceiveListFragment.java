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
import com.dorvevik.mind.utils.AppUtils2;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;

import java.util.ArrayList;

public class WeixinOrderReceiveListFragment extends BaseFragment {
	private View rootView;
	private AccountBinding boundAccount;
	private LinearLayout bindLayout;
	private TextView bindLink;
	String orderListKey = "orderList";
	private IWXAPI wxApi;
	boolean pendingRefresh = false;
	boolean visibleFlag = false;
	boolean loaded;
	TextView emptyView;
	UserInfo appData ;
	ListView listView;
	OrderListAdapter adapter;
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
		getActivity().registerReceiver(receiver, new IntentFilter("com.octinn.weixin"));
		orderListKey = OrderListActivity.routeParam;

		if (StringUtils.isNotEmpty(orderListKey)) {
			orderListKey = orderListKey + "..." + orderListTag;
		} else {
			orderListKey = orderListTag;
		}

		this.wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID");
		this.wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		appData = MyApplication.getInstance().getUserInfo();
		bindLink.setOnClickListener(new BindWeixinClickListener(this));
		listView.setDividerHeight(AppUtils2.dip2px(this.getActivity(), 0));
		listView.setOnItemClickListener(new ReceiveOrderClickListener(this));
		listView.setOnItemLongClickListener(new ReceiveOrderLongClickListener(this));
		listView.setOnScrollListener(new ReceiveOrderScrollListener(this));
	}
	
	private void openOrderConfirm(int position){
		OrderEntity order = this.adapter.getOrder(position);
		Intent it = new Intent(getActivity(), OrderConfirmActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		it.putExtra("orderId", order.getOrderId());
		it.putExtra("uri", order.getUri());
		startActivity(it);
		getActivity().overridePendingTransition(
				AppUtils2.getEnterAnim(getActivity()),
				AppUtils2.getExitAnim(getActivity()));
	}

	final void sendWeixinAuth(){
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "bond";
		wxApi.sendReq(req);
	}

	@Override
	public void onResume() {
		super.onResume();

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
		getActivity().unregisterReceiver(receiver);
	}

	private void loadOrderList(int idx) {
		ApiClient.getOrderList(idx, 1, 8,
				orderListKey, new ReceiveOrderListCallback(
						this));
	}

	final void confirmDeleteOrder(final int idx) {
		final OrderEntity order = this.adapter.getOrder(idx);
		DialogUtils
		.showConfirm(getActivity(), "\u786e\u5b9a\u5220\u9664\u8ba2\u5355\u5417?",
				new ReceiveOrderDeleteConfirmListener(this, order, idx));
	}
	
	final boolean hasBoundAccount(){
		final UserInfo user = this.appData;
		final ArrayList<AccountBinding> accountBindings = user.getAccountBindings();
		this.boundAccount = this.findAccountByType(AccountBinding.TYPE_WEIXIN, accountBindings);
		return (this.boundAccount != null);
	}
	
	public AccountBinding findAccountByType(final int type, final ArrayList<AccountBinding> accounts) {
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
		ApiClient.deleteOrder(order.getOrderId(),
				new ReceiveOrderDeleteCallback(this, idx));
	}
	
	public void loadOrderByNo(String id) {
		ApiClient.getOrderByNo(id, new OrderByNoCallback(
				this));
	}

	public void updateOrderStatus(int orderId, String status, String remark, boolean sendWeixin) {
		ApiClient.updateOrderStatus(orderId, status, remark, sendWeixin, new UpdateOrderStatusCallback(
				this, orderId, status, remark));
	}
	
	private final BroadcastReceiver receiver= new WeixinAuthReceiver(this);
	
	public void bindWeixinAccount(final String code, final String state){
		ApiClient.bindWeixin(code,state, new BindWeixinCallback(this));
	}

}
