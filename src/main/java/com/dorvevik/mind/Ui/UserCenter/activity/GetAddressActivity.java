/*
 * Lists the user's saved addresses with pull-to-refresh so the user can pick one, which is handed
 * back to the caller as the "address" extra with RESULT_OK. getNetData fetches a page of addresses
 * into `list`, the same list object the adapter is given, and then calls initData to switch
 * between the empty panel and the list. A result is set when a row is picked, when finish finds
 * the caller's preselected addressId in the list, or when the add screen (request 2001) replies.
 * onResume reloads on every return to the screen, and the title bar's right button opens
 * ManagerAddressActivity, forwarding isInvoice.
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UserCenter.OnItemChildClickListener;
import com.dorvevik.mind.adapter.ReferBottomAdapter;
import com.dorvevik.mind.dao.DBAddress;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.model.AddressUtils;
import com.dorvevik.mind.model.NetListener;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取用户地址 Activity
 */
public class GetAddressActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ListView listView;
	private Button addBtn;
	private ReferBottomAdapter.ManagerAddressAdapter adapter;
	/**
	 * Request code for the manage screen; onActivityResult acts only on 2001, so a reply under
	 * this code just leads to the onResume reload.
	 */
	private final int MANAGERADDRESS = 1001;
	/* 无地址显示布局 */
	private LinearLayout llEmpty;
    private LinearLayout address_list_add_ly;
    private View bottomDivider;

	/*** 去添加 */
	private TextView tvGo;

	private DBUserDetails user;
	private List<DBAddress> list = new ArrayList<DBAddress>();
	private int size = 20;
	/**
	 * Sent as the page number string; nothing in this class changes it, so every request asks for
	 * page 1.
	 */
	private int page = 1;

	private boolean directionB = false;
	/**
	 * canAutoLoad becomes true after a non-empty page and false on an error, an empty page or a
	 * parse failure.
	 */
	private boolean canAutoLoad = false;
	private boolean isLoadingMore = false;
	/**
	 * 是否发票进来的
	 * */
	boolean isInvoice = false;

	private PtrClassicFrameLayout ptrClassicFrameLayout;

	private void getNetData(final boolean loadMore) {
		// Cancels pending requests tagged with this activity before issuing the new one.
		ApiClient.cancelRequests((Object) this);
		AddressUtils.getAddressList(this, this, getDbUser(), "" + page,
				new NetListener() {

					@Override
					public void onError(RequestError error) {
						isLoadingMore = false;
						if (error != null) {
							String msg = error.toString();
							if (!TextUtils.isEmpty(msg))
								showToast(msg);
						}
						// Both callbacks end the pull-to-refresh spinner if it is running.
						if (ptrClassicFrameLayout.isRefreshing())
							ptrClassicFrameLayout.refreshComplete();
						canAutoLoad = false;
					}

					@Override
					public void onSuccess(Object response) {
						isLoadingMore = false;
						if (ptrClassicFrameLayout.isRefreshing())
							ptrClassicFrameLayout.refreshComplete();
						try {
							JSONObject resp = (JSONObject) response;
							if ("200".equals(resp
									.optString("status"))) {
								JSONObject data = resp.optJSONObject("data");
								ArrayList<DBAddress> listtemp = DBAddress
										.listFromJson((data
                                                .optJSONArray("list")));

								// An empty or missing list empties the entries on a refresh, leaves
								// them untouched when loading more, and turns auto-loading off.
								if (null != listtemp && listtemp.size() != 0) {
									// In both branches each new entry is stamped with the current
									// user's details id after being added; the list holds the same
									// objects, so it sees the stamp.
									if (!loadMore) {
										list.clear();
										list.addAll(listtemp);
                                        for (int i = 0;i < listtemp.size();i++){
                                            listtemp.get(i).setDetailsId(getDbUser().getUserDetails().getId());
                                        }
									}else{
										list.addAll(listtemp);
                                        for (int i = 0;i < listtemp.size();i++){
                                            listtemp.get(i).setDetailsId(getDbUser().getUserDetails().getId());
                                        }
									}
									canAutoLoad = true;
								} else {
									if (!loadMore) {
										list.clear();
									}
									canAutoLoad = false;
								}
                                // The adapter is reset here only for status "200", but initData
                                // below runs after every success reply, even one with another
                                // status or a parse failure.
                                adapter.setAddresses(list);
							}
						} catch (Exception e) {
							canAutoLoad = false;
						}
                        initData();
					}
				});
	}

	public GetAddressActivity() {
		super();

	}

	private void initData() {
		// Empty shows the empty panel and hides the list and add bar, 1 to 20 entries show the
		// list and add bar, and more than 20 hide the panel and add bar without changing the
		// list's visibility.
		if (list == null || list.size() == 0) {
            ptrClassicFrameLayout.setVisibility(View.GONE);
			tvGo.setText("去添加");
			llEmpty.setVisibility(View.VISIBLE);
            address_list_add_ly.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
		} else if (list != null && list.size() <= 20) {
            ptrClassicFrameLayout.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
            address_list_add_ly.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
		}else {
            llEmpty.setVisibility(View.GONE);
            address_list_add_ly.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        }
        adapter.setAddresses(list);
		adapter.notifyDataSetChanged();
	}
    private void initListener() {
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getNetData(false);
            }
        });
    }

    /**
     * Setting addressId to -1 makes finish() skip its lookup, so the result set here is kept; the
     * address is re-read from the local database by id. Any exception, such as a bad position, is
     * swallowed and the screen stays open.
     */
    private OnItemChildClickListener onItemListener = new OnItemChildClickListener() {
		public void onItemChildClick(View view, int pos, Object convertView) {
			try {
				DBAddress dbAddress = list.get(pos);
				getIntent().putExtra("addressId", -1);
                DBAddress dbAddresstemp = databaseManager.getAddressById(dbAddress.getId());
				Intent intent = new Intent();
				intent.putExtra("address", dbAddresstemp);
                setResult(RESULT_OK, intent);
				GetAddressActivity.this.finish();
			} catch (Exception e) {
			}

		}
	};

	private void initView() {
        ptrClassicFrameLayout = (PtrClassicFrameLayout)find(R.id.list_refersh_layout_ptrClassicFrameLayout);
        ptrClassicFrameLayout.disableWhenHorizontalMove(true);
        // Load-more is disabled, so only a pull-to-refresh triggers getNetData from the list.
        ptrClassicFrameLayout.setLoadMoreEnable(false);
		addBtn = (Button) findViewById(R.id.btn_address_new);
		listView = (ListView) findViewById(R.id.lv_address);
		tvGo = (TextView) findViewById(R.id.tv_address_go);
		adapter = new ReferBottomAdapter.ManagerAddressAdapter();
		adapter.setAddresses(list);
		// The caller's addressId marks the selected row, defaulting to 0 when absent.
		adapter.setSelectedId(getIntent().getIntExtra("addressId", 0));
		listView.setAdapter(adapter);
		llEmpty = (LinearLayout) findViewById(R.id.ll_address_empty);
        address_list_add_ly = (LinearLayout) findViewById(R.id.address_list_add_ly);
        bottomDivider = find(R.id.address_bottom_divider);
		tvGo.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		adapter.setListener(onItemListener);
        initListener();

	}

	@Override
	public void finish() {
		// Example: addressId 7 with an entry of id 7 in the list returns that entry; with no match
		// the screen closes without setting a result here. The int extra is widened to long for
		// the comparison.
		if (getIntent() != null
				&& getIntent().getIntExtra("addressId", -1) != -1) {

			long addressId = getIntent().getIntExtra("addressId", -1);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId() == addressId) {
					DBAddress dbAddresstemp = list.get(i);
					Intent intent = new Intent();
					intent.putExtra("address", dbAddresstemp);
					setResult(RESULT_OK, intent);
					super.finish();
					return;
				}
			}
			super.finish();
		} else {
			super.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply from the add screen hands the new address to the caller, as a picked row does.
		if (resultCode == RESULT_OK && requestCode == 2001) {
			// Defaults to 0 when the add screen sends no id.
			long addressId = data.getLongExtra("address_id", 0);
			// Cleared to -1 so finish() does not replace this result with the originally selected
			// address.
			getIntent().putExtra("addressId", -1);
			Intent intent = new Intent();
			intent.putExtra("address", databaseManager.getAddressById(addressId));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Serves both the empty-panel link and the add button; the limit of 20 is checked against
		// the adapter's count, the same bound initData uses.
		if (adapter.getCount() >= 20) {
			showToast("最多只能添加20个地址");
		} else {
			Intent intent = new Intent(this, EditAddressActivity.class);
			intent.putExtra("address", "add");
			startAnimatedActivityForResult(intent, 2001);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		AppUtils.applyTypeface(this, (ViewGroup) getWindow().getDecorView());
		Intent intent = getIntent();
		String titleString;
		if (intent != null) {
			// isInvoice picks the title and is forwarded to the manage screen.
			isInvoice = intent.getBooleanExtra("isInvoice", false);
			if (isInvoice) {
				titleString = getResources().getString(R.string.sel_address);

			} else {
				titleString = getResources().getString(R.string.har_address);
			}
		} else {
			titleString = getResources().getString(R.string.har_address);
		}
		setCustomTitle(titleString);
		find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightButton("管理", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GetAddressActivity.this,
						ManagerAddressActivity.class);
				if (isInvoice) {
					intent.putExtra("isInvoice", true);
				}
				startAnimatedActivityForResult(intent, MANAGERADDRESS);
			}
		});
		initView();
	}

	private boolean firstIn = true;

	@Override
	protected void onResume() {
		// Each return to the screen reloads page 1, including after the add and manage screens.
		// The current entries stay in place until the reply replaces them.
		super.onResume();
		// Each return to the screen reloads page 1, including after the add and manage screens.
		// The current entries stay in place until the reply replaces them.
		getNetData(false);
	}
}
