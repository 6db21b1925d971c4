/*
 * Shows the signed-in user's saved invoice headers so that one can be picked and returned to the
 * caller, deleted, or a new one added. onCreate reads the preselected id, binds the views, and
 * draws whatever the user's detail record already holds. About 100 ms later it asks the server for
 * the list. A successful list or delete response rewrites the local invoice rows and calls
 * initData again, so the screen is always redrawn from the stored records rather than from the
 * response. Coming back with RESULT_OK from the add screen (request code 2009) fetches the list
 * again.
 */
package com.dorvevik.mind.Ui.UserCenter.activity.invoice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.DBInvoice;
import com.dorvevik.mind.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：选择发票抬头列表
 */
public class PickInvoiceActivity extends BaseFragmentActivity implements SwipyRefreshLayout.OnRefreshListener {

	private Button addBtn;
	private PickInvoiceAdapter adapter;
	private SwipyRefreshLayout refreshLayout;
	private ListView listView;
	private List<DBInvoice> invoiceData = new ArrayList<>();
	/**
	 * Id of the header to show as ticked; 0 means nothing is preselected.
	 */
	private long selectedInvoiceId = 0;
	LinearLayout ll_empty;
	private View bottomLayout;

	/**
	 * A missing "id" extra yields 0, which initData treats as no selection.
	 */
	private void dealIntent() {
		selectedInvoiceId = getIntent().getLongExtra("id", 0);
	}

	/**
	 * Needs initViews to have run first, because it touches adapter, ll_empty and bottomLayout;
	 * the list may be null, which the adapter's getCount turns into zero rows.
	 */
	private void initData() {
		invoiceData = getDbUser().getDetail().getInvoices();
		// 标记当前已选中的发票抬头
		if (0 != selectedInvoiceId && null != invoiceData && 0 != invoiceData.size()) {
			for (DBInvoice invoice : invoiceData) {
				if (selectedInvoiceId == invoice.getId()) {
					// The adapter ticks a row's checkbox when isDeleted() is true, so this flag
					// marks the current selection; the loop stops at the first matching id.
					invoice.setDeleted(true);
					break;
				}
			}
		}
		adapter.setInvoices(invoiceData);

		if (null != invoiceData && 0 != invoiceData.size()) {
			ll_empty.setVisibility(View.GONE);
			// Five or more headers hide the add area: with 4 it stays visible, with 5 it is
			// hidden.
			if (5 <= invoiceData.size()) {
				bottomLayout.setVisibility(View.GONE);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// A null or empty list shows both the empty view and the add area.
			bottomLayout.setVisibility(View.VISIBLE);
			ll_empty.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		adapter.setDeleteListener(pickInvoiceDeleteClickListener);

		// The chosen row's invoice id goes back under the same "id" key that dealIntent reads, and
		// the screen closes.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				try {
					Intent intent = new Intent();
					intent.putExtra("id", adapter.getInvoices().get(position).getId());
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
				}
			}
		});

		addBtn.setOnClickListener(onAddBtnClicked);

	}

	private void initTitle() {
		setCustomTitle("选择发票抬头");
		find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		setLeftButton(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The delayed task shows the spinner before the first request; both list callbacks switch it
	 * off again.
	 */
	private void initViews() {
		refreshLayout = (SwipyRefreshLayout) find(R.id.pick_invoice_refresh_layout);
		listView = (ListView) find(R.id.pick_invoice_list_view);
		adapter = new PickInvoiceAdapter();
		listView.setAdapter(adapter);

		bottomLayout = find(R.id.pick_invoice_bottom_layout);

		refreshLayout.setOnRefreshListener(this);
		addBtn = (Button) find(R.id.pick_invoice_add);
		ll_empty = (LinearLayout) find(R.id.ll_empty);

		// 稍等0.1秒，然后才刷新
		refreshLayout.postDelayed(new Runnable() {

			public void run() {
				refreshLayout.setRefreshing(true);
				sendInvoiceListRequest();
			}
		}, 100);
	}

	/**
	 * Does nothing when logged out or when the id is 0. On status 200 the local row is removed by
	 * id and initData redraws the list; any other status shows the server's "msg".
	 */
	private void sendDeleteInvoiceRequest(final long id) {
		if (!isLogin()) {
			return;
		}
		if (0 == id) {
			return;
		}

		Map<String, String> params = new HashMap<>();
		params.put("token", getDbUser().getToken());
		params.put("id", "" + id);
		// The progress bar is shown only if it is not already up; each callback hides it.
		if (!isProgressBarShown()) {
			showProgressBar();
		}
		ApiClient.post2(this.getApplicationContext(), "v1/user_invoice/del", false, "v1/user_invoice/del", params, new RequestCallback() {

			public void requestError(RequestError error) {
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				showToast(error.toString());
			}

			public void requestSuccess(JSONObject response) {
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				try {
					int status = response.optInt("status");
					if (200 == status) {
						databaseManager.deleteInvoiceById(id);
						initData();
					} else {
						showToast(response.optString("msg"));
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private void sendInvoiceListRequest() {
		if (!isLogin()) {
			return;
		}
		// The user id is captured before the call, so the stored rows are tied to the user who
		// sent the request.
		final long userId = getDbUser().getUserId();
		Map<String, String> params = new HashMap<>();
		params.put("token", getDbUser().getToken());
		if (!isProgressBarShown()) {
			showProgressBar();
		}
		ApiClient.post2(this.getApplicationContext(), "v1/user_invoice/list", false, "v1/user_invoice/list", params, new RequestCallback() {

			public void requestError(RequestError error) {
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				refreshLayout.setRefreshing(false);
				showToast(error.toString());
			}

			public void requestSuccess(JSONObject response) {
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				refreshLayout.setRefreshing(false);
				try {
					int status = response.optInt("status");
					// On 200 every local invoice for that user is deleted, the parsed list is
					// bulk-inserted, and the time taken is logged. Any other status only stops the
					// spinners, with no message.
					if (200 == status) {
						long startTime = Logger.currentTime();
						List<DBInvoice> invoices = DBInvoice.fromJsonArray(response.optJSONObject("data").optJSONArray("list"), userId);
						databaseManager.deleteInvoiceByDetailId(userId);
						databaseManager.bulkInsertInvoice(invoices);
						long endTime = Logger.currentTime();
						Logger.logCost(startTime, endTime, "存储发票抬头用时->");
						initData();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * The delete icon in a row goes through a confirmation dialog instead of deleting at once.
	 */
	private PickInvoiceAdapter.OnDeleteClickListener pickInvoiceDeleteClickListener = new PickInvoiceAdapter.OnDeleteClickListener() {

		public void onDelete(final int position) {
			checkDeleteDialog(position);
		}
	};

	/**
	 * The position is turned into an invoice id only when the user confirms, using the adapter's
	 * list at that moment.
	 */
	public void checkDeleteDialog(final int position) {

		new AlertDialog.Builder(this).setMessage("确定要删除该条发票抬头吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					sendDeleteInvoiceRequest(adapter.getInvoices().get(position).getId());
				} catch (Exception e) {
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();

	}

	/**
	 * Request code 2009 is the one onActivityResult matches to refetch the list.
	 */
	private View.OnClickListener onAddBtnClicked = new View.OnClickListener() {

		public void onClick(View v) {
			startAnimatedActivityForResult(new Intent(getContext(), AddInvoiceHeadActivity.class), 2009);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and so are request codes other than 2009.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 2009:
			sendInvoiceListRequest();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_invoice);
		// dealIntent runs before initData so the selection is known on the first draw.
		dealIntent();
		initTitle();
		initViews();
		initData();
		initListener();
	}

	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Only a pull from the top fetches again; a pull from the bottom just stops the indicator.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			sendInvoiceListRequest();
		} else {
			refreshLayout.setRefreshing(false);
		}
	}
}
