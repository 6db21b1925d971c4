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
import com.dorvevik.mind.utils.AppUtils2;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;

public class WeixinOrderSendListFragment extends BaseFragment {
    private View rootView;
	LinearLayout emptyView;
	String orderListKey;
	boolean pendingRefresh = false;
	boolean visibleFlag = false;
	boolean loaded;
	ListView listView;
	OrderSendAdapter orderAdapter;
    int pageIndex;
    final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            loaded = true;
        }
    };
    private final String orderListTag = "orderlist";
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

		listView.setDividerHeight(AppUtils2.dip2px(this.getActivity(), 0));
		listView.setOnItemClickListener(new SendOrderItemClickListener(this));
		listView.setOnItemLongClickListener(new SendOrderLongClickListener(this));
		listView.setOnScrollListener(new SendOrderScrollListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!ApiClient.isNetworkAvailable(MyApplication.getInstance()
				.getApplicationContext())) {
			this.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
			return;
		}
		if (loaded){
			if(this.orderAdapter != null){
				this.orderAdapter.clear();
				this.orderAdapter.notifyDataSetChanged();
			}
			loadOrderList(0);
		}
	}
	
	private void loadOrderList(int idx) {
		ApiClient.getOrderList(idx, 0, 8, orderListKey,
				new SendOrderListCallback(this));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			callback = (OrderListListener)activity;
		}
	}

	private void handleOrderAction(final int action, OrderEntity order) {
		final String orderNo = order.getOrderId();
		final int itemId = order.getItemId();
		if (action == 1) {
			DialogUtils.showConfirmWithLabel(getActivity(),
					"\u786e\u5b9a\u8981\u53d6\u6d88\u5417\uff1f", "\u786e\u5b9a", new CancelOrderConfirmListener(this,
							orderNo));

		} else if (action == 2) {
			Intent it = new Intent(getActivity(), StorePayActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			it.putExtra("orderId", orderNo);
			it.putExtra("weixinOrder", order.getWeixinOrder());
			it.putExtra("name", order.getName());
			it.putExtra("price", order.getPrice());
			startActivity(it);
			loaded = true;
		} else if (action == 3) {
			DialogUtils.showConfirm(getActivity(),
					"\u662f\u5426\u786e\u8ba4\u6536\u8d27?", new ConfirmReceiptListener(this, orderNo));
		} else if (action == 4) {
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
			Intent it = new Intent(getActivity(),
					WeixinOrderConfirmActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			it.putExtra("orderId", order.getOrderId());
			startActivity(it);
	    } else if (action == 9) {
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
		ApiClient.getOrderDetail(orderItem,
				new OrderDetailCallback(this));
	}

	private void confirmDeleteOrder(final int idx) {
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
		ApiClient.requestRefund(orderId, new RefundCallback(this));
	}
}
