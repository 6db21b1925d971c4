/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list and lets the user add,
 * edit, delete or pick a default address. onResume first shows the addresses cached on the user
 * details, then getNetData fetches a page from the server, saves each address to the local
 * database and rebinds the adapter, after which initData switches between the empty view, the list
 * and the add bar. Row buttons call back through three listeners: delete asks for confirmation in
 * a popup before posting, default posts at once and moves the address to the front, and edit opens
 * EditAddressActivity. An OK result from that editor triggers a fresh fetch. The list field is
 * shared by all these paths and is replaced, cleared or changed in place, so the adapter is
 * rebound or notified after each change.
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UserCenter.OnItemChildClickListener;
import com.dorvevik.mind.adapter.ReferBottomAdapter;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.DBAddress;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.AddressUtils;
import com.dorvevik.mind.model.NetListener;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.SimplePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ManagerAddressActivity extends BaseFragmentActivity implements View.OnClickListener {
	private SimplePopupWindow					pop;
	private LinearLayout						address_list_add_ly;
	private DBUserDetails						dbUserDetails;
	/**
	 * Request code used for both the add and the edit launches, so onActivityResult reloads after
	 * either one.
	 */
	private static final int					EDIT_REQUEST	= 2020;
	public static String						delId;
	private List<DBAddress>						list			=new ArrayList<DBAddress>();
	private LinearLayout						llEmpty;
	private ListView							listView;
	private Button								reloadBtn;
	private ReferBottomAdapter.AddressAdapter	adapter;
	private PtrClassicFrameLayout				ptrClassicFrameLayout;
	private View								footerView;
	private LinearLayout						overView;
	private ProgressBar							progressBar;
	/**
	 * Count at which initData hides the add bar and divider; onClick checks the adapter count
	 * against a literal 20 instead of this field.
	 */
	private int									size			=20;
	/**
	 * Page number sent with each list request, converted to a string.
	 */
	private int									page			=1;
	/**
	 * Set true when a non-empty page arrives, false on an empty page, a parse exception or a
	 * request error.
	 */
	private boolean								canAutoLoad		=false;
	private boolean								isLoadingMore	=false;
	private View								bottomDivider;
	/**
	 * Loads the current page and merges it into the list field. When isRefresh is false a
	 * non-empty result replaces the list, and when true it is appended; in both cases each address
	 * gets the current user's details id and goes through insertOrUpdateAddress. An empty result
	 * clears the list when isRefresh is false, and ends the load-more state with false when true.
	 * For example, with 3 cached addresses and 2 returned, false leaves 2 rows and true leaves 5.
	 */
	private void getNetData(final boolean isRefresh) {
		// Cancels requests registered under this activity before starting a new one.
		ApiClient.cancelRequests(this);
		AddressUtils.getAddressList(this, this, getDbUser(), page + "", new NetListener() {
			@Override
			public void onSuccess(Object response) {
				isLoadingMore=false;
				// Ends the pull-to-refresh animation before parsing, so it stops even if the body
				// fails to parse.
				if (ptrClassicFrameLayout.isRefreshing()) {
					ptrClassicFrameLayout.refreshComplete();
				}
				try {
					JSONObject body=(JSONObject)response;
					// The status is compared as a string, so a numeric 200 matches through
					// optString.
					if ("200".equals(body.optString("status"))) {
						JSONObject data=body.optJSONObject("data");
						// This local list shadows the field, which is why the field is written
						// through the outer-class reference below.
						List<DBAddress> list=DBAddress.listFromJson(data.optJSONArray("list"));
						if (list!=null && list.size()!=0) {
							if (!isRefresh) {
								ManagerAddressActivity.this.list.clear();
								ManagerAddressActivity.this.list.addAll(list);
								for (int i=0; i < list.size(); i++) {
									DBAddress address=list.get(i);
									// A null user, details object or id throws here; the catch
									// below then sets canAutoLoad false, and the list may already
									// have been changed.
									address.setDetailsId(getDbUser().getUserDetails().getId().longValue());
									databaseManager.insertOrUpdateAddress(address);
								}
							}else {
								ManagerAddressActivity.this.list.addAll(list);
								for (int i=0; i < list.size(); i++) {
									DBAddress address=list.get(i);
									address.setDetailsId(getDbUser().getUserDetails().getId().longValue());
									databaseManager.insertOrUpdateAddress(address);
								}
							}
							canAutoLoad=true;
						}else {
							canAutoLoad=false;
							if (isRefresh) {
								ptrClassicFrameLayout.loadMoreComplete(false);
							}else {
								ManagerAddressActivity.this.list.clear();
							}
						}
						// Rebinds the adapter, because the field list may just have been cleared
						// or refilled.
						adapter.setAddresses(ManagerAddressActivity.this.list);
					}
				}catch (Exception e) {
					canAutoLoad=false;

				}
				// Runs after every success callback, even a non-200 status or a caught exception,
				// so the views match whatever the list now holds.
				initData();
			}

			@Override
			public void onError(RequestError error) {
				// Errors skip initData, so the views keep their previous state; only the toast and
				// the refresh header change.
				isLoadingMore=false;
				if (error!=null) {
					final String err=error.toString();
					if (!TextUtils.isEmpty(err)) {
						showToast(err);
					}
				}
				if (ptrClassicFrameLayout.isRefreshing()) {
					ptrClassicFrameLayout.refreshComplete();
				}
				canAutoLoad=false;
			}
		});
	}
	/**
	 * Sets view visibility from the list size. With 20 or more entries the add bar and divider are
	 * hidden; with 1 to 19 they show; with 0 the empty view shows and both are hidden. For
	 * example, 5 entries leave the list, add bar and divider visible and the empty view gone. The
	 * refresh frame is made visible in every case.
	 */
	private void initData() {
		llEmpty.setVisibility(View.GONE);
		ptrClassicFrameLayout.setVisibility(View.VISIBLE);
		adapter.setAddresses(list);
		if (list.size()>=size) {
			address_list_add_ly.setVisibility(View.GONE);
			bottomDivider.setVisibility(View.GONE);
		}else {
			address_list_add_ly.setVisibility(View.VISIBLE);
			bottomDivider.setVisibility(View.VISIBLE);
		}
		if (list.size()==0) {
			llEmpty.setVisibility(View.VISIBLE);
			address_list_add_ly.setVisibility(View.GONE);
			bottomDivider.setVisibility(View.GONE);
		}else if (list.size()<size) {
			llEmpty.setVisibility(View.GONE);
			address_list_add_ly.setVisibility(View.VISIBLE);
			bottomDivider.setVisibility(View.VISIBLE);
		}
	}
	private void initListener() {
		reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A non-empty list reloads with isRefresh true, which appends; an empty one uses
				// false, which replaces.
				if (list != null && list.size() != 0) {
					getNetData(true);
				} else {
					getNetData(false);
				}

			}
		});

		ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				getNetData(false);
			}
		});
	}
	/**
	 * Binds the views, builds a footer whose progress, end and reload parts start hidden, and
	 * binds the adapter to the list created in onCreate. Load-more is disabled on the refresh
	 * layout. The add text and the add button both use the activity's onClick, and the three row
	 * listeners are handed to the adapter.
	 */
	private void initView() {
		ptrClassicFrameLayout=(PtrClassicFrameLayout)find(R.id.list_refersh_layout_ptrClassicFrameLayout);
		ptrClassicFrameLayout.disableWhenHorizontalMove(true);
		ptrClassicFrameLayout.setLoadMoreEnable(false);
		final Button btn=(Button)findViewById(R.id.btn_address_new);
		footerView=LayoutInflater.from(this).inflate(R.layout.item_load_footer, null);
		progressBar=(ProgressBar)footerView.findViewById(R.id.load_footer_progress);
		overView=(LinearLayout)footerView.findViewById(R.id.load_footer_over);
		reloadBtn=(Button)footerView.findViewById(R.id.load_footer_reload);
		progressBar.setVisibility(View.GONE);
		overView.setVisibility(View.GONE);
		reloadBtn.setVisibility(View.GONE);
		listView=(ListView)findViewById(R.id.lv_address);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		final TextView tv=(TextView)findViewById(R.id.tv_address_go);
		adapter=new ReferBottomAdapter.AddressAdapter();
		adapter.setAddresses(list);
		listView.setAdapter(adapter);
		llEmpty=(LinearLayout)findViewById(R.id.ll_address_empty);
		address_list_add_ly=(LinearLayout)findViewById(R.id.address_list_add_ly);
		bottomDivider=find(R.id.address_bottom_divider);
		tv.setOnClickListener(this);
		btn.setOnClickListener(this);
		adapter.setDefaultListener(onCheckistener);
		adapter.setDeleteListener(onDeleteListener);
		adapter.setEditListener(onEditListener);
	}
	/**
	 * Deletes one address on the server, sending its server-side addressId. On status 200 it
	 * broadcasts the local id, removes the row at position from the list and the local database,
	 * and notifies the adapter. The empty-state update and the message toast run for any success
	 * response, whatever its status.
	 */
	private void sendDeleteAddressRequest(final DBAddress address, final int position) {
		showProgressBar();
		final Map<String, String> map=new HashMap();
		map.put("token", dbUser.getToken());
		map.put("id", String.valueOf(address.getAddressId()));
		ApiClient.post2(this, "v1/address/del", false, "v1/address/del", map, new RequestCallback() {

			@Override
			public void requestError(final RequestError error) {
				showToast(error.toString());
				if (isProgressBarShown()) {
					hideProgressBar();
				}
			}

			@Override
			public void requestSuccess(final JSONObject response) {
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				final String msg=response.optString("msg");
				final int status=response.optInt("status");
				// The response is passed to AuthUtil.logoutIfExpired before its status is checked.
				AuthUtil.logoutIfExpired(ManagerAddressActivity.this, response);
				if (status==200) {
					final Intent intent=new Intent("cn.dorvevik.mind.broadcastreceiverregister.REFRESHSELADDRESS");
					intent.putExtra("addressId", "" + address.getId());
					sendBroadcast(intent);
					list.remove(position);
					databaseManager.deleteAddressById(address.getId());
					adapter.notifyDataSetChanged();
				}
				// Unlike initData, an empty list here also hides the whole refresh frame.
				if (list.size()==0) {
					llEmpty.setVisibility(View.VISIBLE);
					address_list_add_ly.setVisibility(View.GONE);
					bottomDivider.setVisibility(View.GONE);
					ptrClassicFrameLayout.setVisibility(View.GONE);
				}else {
					address_list_add_ly.setVisibility(View.VISIBLE);
					bottomDivider.setVisibility(View.VISIBLE);
				}
				AppUtils.showToast(msg);
			}

		});
	}
	/**
	 * Marks one address as default on the server. On status 200 every address in the list is set
	 * to 2 and saved, then the chosen one is set to 1, saved and moved to index 0. For example,
	 * choosing C in [A, B, C] leaves [C, A, B] with only C marked 1. An exception while updating
	 * shows a parse-error toast.
	 */
	private void sendSetDefaultAddressRequest(final DBAddress address) {
		showProgressBar();
		final Map<String, String> map=new HashMap();
		map.put("token", dbUser.getToken());
		map.put("id", String.valueOf(address.getAddressId()));
		ApiClient.post2(this, "v1/address/default", false, "v1/address/default", map, new RequestCallback() {

			@Override
			public void requestError(final RequestError error) {
				showToast(error.toString());
				if (isProgressBarShown()) {
					hideProgressBar();
				}
			}

			@Override
			public void requestSuccess(final JSONObject response) {
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				final String msg=response.optString("msg");
				final int status=response.optInt("status");
				AuthUtil.logoutIfExpired(ManagerAddressActivity.this, response);
				// The token in the response is saved before the status is checked.
				AuthUtil.saveTokenFromResponse(ManagerAddressActivity.this, response, getDbUser());
				if (status==200) {
					try {
						for (final DBAddress item:list) {
							item.setIsDefault(2);
							databaseManager.updateAddresss(item);
						}
						address.setIsDefault(1);
						// The address came from list.get, so remove finds that same object before
						// it is put back at the front.
						list.remove(address);
						list.add(0, address);
						databaseManager.updateAddresss(address);
						AppUtils.showToast(msg);
						adapter.notifyDataSetChanged();
					}catch (final Exception e) {
						e.printStackTrace();
						AppUtils.showToast("服务器解析错误");
					}

				}else {
					AppUtils.showToast(msg);
				}
			}

		});
	}
	// 删除按钮监听
	private OnItemChildClickListener	onDeleteListener	=new OnItemChildClickListener() {

																@Override
																public void onItemChildClick(final View v, final int position, final Object data) {
																	final DBAddress address=list.get(position);
																	showPop(address, position);
																}
															};
	private OnItemChildClickListener	onEditListener		=new OnItemChildClickListener() {
																@Override
																public void onItemChildClick(final View v, final int position, final Object data) {
																	// The editor gets the local id and the mode string
																	// "edit".
																	final DBAddress address=list.get(position);
																	final Intent intent=new Intent(ManagerAddressActivity.this, EditAddressActivity.class);
																	intent.putExtra("address_id", address.getId());
																	intent.putExtra("address", "edit");
																	startAnimatedActivityForResult(intent, EDIT_REQUEST);
																}
															};
	private OnItemChildClickListener	onCheckistener		=new OnItemChildClickListener() {
																@Override
																public void onItemChildClick(final View v, final int position, final Object data) {
																	// Setting a default needs no confirmation, unlike
																	// delete.
																	final DBAddress address=list.get(position);
																	sendSetDefaultAddressRequest(address);

																}
															};
	/**
	 * Builds a new confirmation popup on each delete tap and keeps it in pop so onDestroy can
	 * dismiss it. The primary button only closes it; the secondary one sends the delete for the
	 * captured address and position, then closes it.
	 */
	private void showPop(final DBAddress address, final int position) {
		pop=new SimplePopupWindow(this, "确定要删除此条地址？删除后不可恢复", null, null);
		// An empty background drawable is set, which PopupWindow needs on older platforms to close
		// on outside touches.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setPrimaryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				pop.setFocusable(false);
				pop.dismiss();
			}
		});

		pop.setSecondaryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				sendDeleteAddressRequest(address, position);
				pop.setFocusable(false);
				pop.dismiss();

			}
		});
		pop.showAtLocation(findViewById(R.id.rl_address), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * Read from the isInvoice extra in onCreate to pick which title string is shown.
	 */
	boolean isInvoice=false;
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the add or edit screen reloads, and the reload replaces the list.
		if (resultCode==Activity.RESULT_OK && requestCode==EDIT_REQUEST) {
			getNetData(false);
		}
	}
	@Override
	public void onClick(final View v) {
		// The limit is checked against the adapter count, which includes every row currently
		// bound.
		if (adapter.getCount()>=20) {
			showToast("最多只能添加20个地址");
		}else {
			final Intent intent=new Intent(ManagerAddressActivity.this, EditAddressActivity.class);
			intent.putExtra("address", "add");
			startAnimatedActivityForResult(intent, EDIT_REQUEST);
		}
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		AppUtils.applyTypeface(this, (ViewGroup)getWindow().getDecorView());
		String title="";
		final Intent intent=getIntent();
		if (intent!=null) {
			isInvoice=intent.getBooleanExtra("isInvoice", false);
			if (isInvoice) {
				title=getResources().getString(R.string.sel_address);
			}else {
				title=getResources().getString(R.string.har_address);
			}
		}else {
			title=getResources().getString(R.string.har_address);
		}
		setCustomTitle(title);
		find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		// A fresh list is created before initView so the adapter has a list to bind; onResume may
		// replace it.
		list=new ArrayList<DBAddress>();
		initView();
		initListener();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ((pop!=null) && pop.isShowing()) {
			pop.dismiss();
		}
	}
	@Override
	protected void onResume() {
		// Shows cached addresses from the user details before the network answers, then always
		// fetches. initData runs only when the cache is non-empty, so an empty cache does not
		// flash the empty view. Until initData or a success callback rebinds it, the adapter still
		// holds the previous list.
		super.onResume();
		if (dbUser!=null) {
			dbUserDetails=dbUser.getUserDetails();
		}
		if (dbUserDetails!=null) {
			list=dbUserDetails.getAddresses();
		}
		if ((list!=null) && (list.size()>0)) {
			initData();
		}
		getNetData(false);
	}

}
