/*
 * Shows a pickup store passed in the "entity" extra: its name and address fill text views, and a
 * WebView loads the order's page at that store, built from the "orderId" extra and the user's
 * token. Two radio buttons switch between a status view and the WebView. Calling the store goes
 * through a confirmation dialog, reached from the call text view or from a menu item added only
 * when a phone number exists, and the dialog's confirm button opens the dialler. Page start and
 * end are reported to Umeng on resume and pause.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.entity.PickupInfo;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.ThemeUtils;

/**
 * 合作门店详情显示页面
 */
public class CoopStoreDetailActivity extends BaseActivity {

	private TextView callView;
	private TextView addressView;
	private TextView nameView;
	TextView statusView;

	PickupInfo store;

	WebView webView;

	RadioButton firstRadio;
	RadioButton secondRadio;

	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coop_store_detail);
		Intent intent = getIntent();
		bindViews();
		store = (PickupInfo) intent.getSerializableExtra("entity");
		orderId = intent.getStringExtra("orderId");
		// Without the extra, store is null, and the activity closes before fillStoreInfo or the
		// URL build can use it.
		if (store == null) {
			showShortToast("参数错误");
			finish();
			return;
		}
		fillStoreInfo();

		UserInfo user = MyApplication.getInstance().getUserInfo();
		// Both values are URI-encoded so characters such as & or = inside them cannot split the
		// query string.
		webView.loadUrl(String
				.format("https://api.shop.example/shipping/viewOrderStore?orderId=%s&token=%s",
						Uri.encode(orderId), Uri.encode(user.getToken())));
	}


	private void fillStoreInfo() {
		setTitle("门店详情");
		nameView.setText(store.getName());
		addressView.setText(store.getAddress());
		// The page opens on the first tab; RadioClickListener keeps the two buttons exclusive by
		// setting both by hand on each click.
		firstRadio.setChecked(true);
		secondRadio.setChecked(false);
	}



	private void bindViews() {
		callView = (TextView) findViewById(R.id.order_customer_call);
		addressView = (TextView) findViewById(R.id.order_address);
		nameView = (TextView) findViewById(R.id.order_address_contact_name);
		statusView = (TextView) findViewById(R.id.coop_order_status);
		webView = (WebView) findViewById(R.id.order_wv);
		firstRadio = (RadioButton) findViewById(R.id.order_first_rb);
		secondRadio = (RadioButton) findViewById(R.id.order_second_rb);

		callView.setOnClickListener(new PhoneClickListener(this));
		firstRadio.setOnClickListener(radioListener);
		secondRadio.setOnClickListener(radioListener);
	}

	/**
	 * An instance initializer runs at construction, so this listener already exists when onCreate
	 * calls bindViews, which attaches it.
	 */
	private View.OnClickListener radioListener = new RadioClickListener(this);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (store != null && !TextUtils.isEmpty(store.getPhone())) {
			// Item id 0 is the id onOptionsItemSelected matches; since the item only exists when a
			// phone number is present, that path never sees an empty number.
			MenuItem callItem = menu.add(0, 0, 0, "联系门店");
			callItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		// The GrowingIO agent is told of the selection before handling and of the result
		// afterwards.
		VdsAgent.onOptionsItemSelected(this, item);
		if (item.getItemId() == 0) {
			DialogUtils.showConfirmDialog(this,
					String.format("是否拨打门店电话: %s", store.getPhone()),
					"确定", new CallConfirmListener(this));
		}
		// super still runs for id 0, so its result is what gets returned in every case.
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

    /**
     * The same name is passed to onPageStart and onPageEnd so Umeng can pair the two calls.
     */
    String pageName = "CoopStoreDetailActivity";
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

	/** The two tabs: the store's details, or the order's page at the store. */
	static class RadioClickListener implements View.OnClickListener {
		final CoopStoreDetailActivity a;

		RadioClickListener(CoopStoreDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Identity test: any view other than firstRadio counts as the second tab. The first
			// tab shows statusView and hides the WebView; the second tab does the reverse.
			boolean first = v == a.firstRadio;
			a.firstRadio.setChecked(first);
			a.secondRadio.setChecked(!first);
			a.statusView.setVisibility(first ? View.VISIBLE : View.GONE);
			a.webView.setVisibility(first ? View.GONE : View.VISIBLE);
		}
	}

	/** Asks before calling the store. */
	static class PhoneClickListener implements View.OnClickListener {
		final CoopStoreDetailActivity a;

		PhoneClickListener(CoopStoreDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Unlike the menu item, this view is clickable even without a number, so an empty
			// phone is caught here with a toast.
			if (TextUtils.isEmpty(a.store.getPhone())) {
				a.showShortToast("门店暂无电话");
				return;
			}
			DialogUtils.showConfirmDialog(a, String.format("是否拨打门店电话: %s", a.store.getPhone()), "确定",
					new CallConfirmListener(a));
		}
	}

	/** Opens the dialler with the store's number. */
	static class CallConfirmListener implements android.content.DialogInterface.OnClickListener {
		final CoopStoreDetailActivity a;

		CallConfirmListener(CoopStoreDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// ACTION_DIAL only fills in the dialler; the user still has to place the call.
			Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + a.store.getPhone()));
			call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			a.startActivity(call);
		}
	}
}
