package com.dorvevik.mind;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.AccountBinding;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.sns.ShareHelper;
import com.dorvevik.mind.sns.SnsFactory;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;

public class AccountManagerActivity extends BaseActivity {
	UserInfo user;
	LinearLayout passwordLayout, bindLayout;
	TextView weixinLabel, qqLabel;

	IWXAPI wxApi;

	Button logoutButton;
	Tencent tencent;
	private TextView passwordStatusText;
	TextView idText, phoneText, nameText, emailText, emailStatusText,
			weixinStatusText, qqStatusText;
	private final int defaultType = 1;

	boolean requesting = false;
	String pageName = "AccountManagerActivity";

	private final BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
	boolean passwordSet = false;
	ShareHelper snsHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated layout picks
		// it up.
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager_layout);
		setTitle("我的帐号");

		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

		snsHelper = SnsFactory.create(this, 0);

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// This registration is paired with unregisterReceiver in onDestroy. Removing either side
		// leaks the receiver or makes the unregister call throw.
		registerReceiver(logoutReceiver, new IntentFilter("com.octinn.weixin"));
		initViews();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	public void initViews() {
		passwordLayout = ((LinearLayout) findViewById(R.id.password_layout));
		passwordLayout.setOnClickListener(new PasswordClickListener(this));
				
		
		idText = ((TextView) findViewById(R.id.user_id));
		phoneText = ((TextView) findViewById(R.id.phone_num_text));
		nameText = ((TextView) findViewById(R.id.settings_user_name));

		emailText = ((TextView) findViewById(R.id.email_edit));
		emailStatusText = ((TextView) findViewById(R.id.email_status_text));
		weixinLabel = ((TextView) findViewById(R.id.weixin_label));
		weixinStatusText = ((TextView) findViewById(R.id.weixin_status));
		qqLabel = ((TextView) findViewById(R.id.qq_label));
		qqStatusText = ((TextView) findViewById(R.id.qq_status));
		bindLayout = ((LinearLayout) findViewById(R.id.bind_choose_layout));
		logoutButton = ((Button) findViewById(R.id.logout_button));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		// Cached account info is drawn first, so the screen is filled even when offline. Without a
		// network the bind and password sections are hidden.
		refreshAccountInfo();

		if (!ApiClient.isNetworkAvailable(getApplicationContext())) {
			hideBindViews();
		} else {
			loadUserInfo();
		}
	}

	private void hideBindViews() {
		bindLayout.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.GONE);
	}

	/**
	 * Nothing is fetched when logged out or while requesting is true.
	 */
	public void loadUserInfo() {
		if (!PrefUtils.isLoggedIn(getApplicationContext())) {
			return;
		}
		if (requesting) {
			return;
		}
		ApiClient.getUserInfo(PrefUtils.getToken(getApplicationContext()),
				new UserInfoCallback(this));
	}

	final void showChangePassword() {
		if (passwordStatusText != null) {
			passwordStatusText.setText("修改密码");
		}
		passwordSet = true;
		bindLayout.setVisibility(View.VISIBLE);
	}

	final void requestPasswordReset() {
		ApiClient.checkStatus("password", new PasswordResetCallback(this));
	}

	final boolean isSnsLogin() {
		return PrefUtils.isSnsLogin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/* 设置密码 */
	public void updatePasswordSection() {
		// passwordSet is cleared here and set only by showChangePassword. The bind section shows
		// only with a bound phone, or with an email whose status is 1.
		passwordSet = false;
		if (!user.isPhoneBound()
				&& (TextUtils.isEmpty(user.getEmail()) || user.getEmailStatus() != 1)) {
			bindLayout.setVisibility(View.GONE);
		} else {
			// passwordStatusText is looked up only here, which is why showChangePassword checks it
			// for null.
			passwordStatusText = (TextView) findViewById(R.id.password_status_text);
			bindLayout.setVisibility(View.VISIBLE);
			passwordStatusText
					.setText("设置密码");


		}
	}

	public void refreshAccountInfo() {
		// The cached user is used without a null check, so it must be present before onResume.
		user = MyApplication.getInstance().getUserInfo();
		idText.setText(user.getUid() + "");

		phoneText.setText(Html.fromHtml(user.isPhoneBound() ? user .getPhone() + "   修改绑定"
				: "绑定手机号"));
		phoneText.setOnClickListener(new PhoneClickListener2(this));

		if (TextUtils.isEmpty(user.getEmail())) {
			emailText.setText("去绑定邮箱");
			emailText.setOnClickListener(new EmailClickListener(this));
		} else {
			if (user.getEmailStatus() == 1) {
				emailText.setText(maskEmail(user.getEmail())
						+ "   更改绑定");
				emailText.setOnClickListener(new EmailChangeClickListener(this));
				
			} else {
				emailText.setText(maskEmail(user.getEmail()) + "   去验证");
				emailText.setOnClickListener(new EmailVerifyClickListener(this));
			}
		}
	
		// 判断是否绑定账号 bindings
		ArrayList<AccountBinding> list = user.getBindings();

		// 加载微信账号绑定状态
		AccountBinding ab = findBinding(AccountBinding.TYPE_WEIXIN, list);
		if (ab == null) {
			weixinStatusText.setText("绑定");
			weixinLabel.setText("微信");
			weixinStatusText
					.setTextColor(getResources().getColor(R.color.blue));
			weixinStatusText.setOnClickListener(new WeixinClickListener(this));
		} else {
			weixinStatusText.setTextColor(getResources().getColor(
					R.color.orange));
			weixinStatusText.setText("解除绑定");
			// One unbind listener serves both WeChat and QQ; the type is passed in.
			weixinStatusText
					.setOnClickListener(new QqClickListener2(this, AccountBinding.TYPE_WEIXIN, ab.getUid()));
			if (StringUtils.isEmpty(ab.getNickname())) {
				weixinLabel.setText("微信");
			} else {
				weixinLabel.setText("微信（" + ab.getNickname() + "）");
			}
		}

		// 加载QQ账号绑定状态
		AccountBinding qqAb = findBinding(AccountBinding.TYPE_QQ, list);
		if (qqAb == null) {
			qqLabel.setText("QQ");
			qqStatusText.setText("绑定");
			qqStatusText.setTextColor(getResources().getColor(R.color.blue));
			qqStatusText.setOnClickListener(new QqBindListener(this));
		} else {
			if (StringUtils.isEmpty(qqAb.getNickname())) {
				qqLabel.setText("QQ");
			} else {
				qqLabel.setText("QQ（" + qqAb.getNickname() + "）");
			}
			qqStatusText
					.setTextColor(getResources().getColor(R.color.orange));
			qqStatusText.setText("解除绑定");
			qqStatusText.setOnClickListener(new QqClickListener2(this, AccountBinding.TYPE_QQ, qqAb.getUid()));
		}
		bindLayout.setOnClickListener(new BindLayoutClickListener(this)); 
		logoutButton.setOnClickListener(new LogoutClickListener(this));
	}
	
	/**
	 * Returns the first binding of the given type. Returns null for a null list, an empty list or
	 * no match.
	 */
	public AccountBinding findBinding(int type, ArrayList<AccountBinding> list) {
		if (null == list || list.size() == 0) {
			return null;
		}
		for (AccountBinding ab : list) {
			if (ab.getType() == type) {
				return ab;
			}
		}
		return null;
	}

	
	public void bindEmail(String email) {
		ApiClient.bindEmail(email, new PhoneBindCallback(this));
	}

	public void bindAccount(int t, String uid, String expire, boolean isLogin) {
		ApiClient.bindAccount(t, uid, expire, isLogin, new AccountBindCallback(this, t,
				uid, expire));
	}

	private void bindPlatform(String platform, String uid) {
		ApiClient.bindPlatform(platform, uid, new PlatformUnbindCallback(
				this));
	}

	public void notifyLoginChanged() {
		Intent i = new Intent("com.octinn.login");
		sendBroadcast(i);
	}

	public void confirmUnbind(final int t, final String uid) {
		// An unknown type leaves the platform name out of the message.
		final StringBuilder sb = new StringBuilder();
		sb.append("是否解除绑定");
		if (t == AccountBinding.TYPE_QQ) {
			sb.append("QQ");
		} else if (t == AccountBinding.TYPE_RENREN) {
			sb.append("人人");
		} else if (t == AccountBinding.TYPE_WEIBO) {
			sb.append("新浪微博");
		} else if (t == AccountBinding.TYPE_WEIXIN) {
			sb.append("微信");
		}
		sb.append("帐号");
		DialogUtils.showDialog(AccountManagerActivity.this, "",
				sb.toString(), "解除绑定", new UnbindConfirmListener(this, t, uid),
				"取消", null);
	}

	/**
	 * A null user gives false. Otherwise it needs account type 1 or a bound phone, and it never
	 * allows an SNS login.
	 */
	final boolean canSetPassword() {
		if (user == null) {
			return false;
		} else {
			return (PrefUtils.getAccountType(getApplicationContext()) == 1 || user
					.isPhoneBound()) && !isSnsLogin();
		}
	}

	final void logout() {
		PrefUtils.setLogoutFlag(true);
		PrefUtils.setLoggedIn(this, false);
		PrefUtils.clearUserData(this);
		ApiClient.clearSession();
		// This backdates the sync time by 9 days: now minus 9 × 86,400,000 ms, which is
		// 777,600,000 ms.
		PrefUtils.setLastSyncTime(getApplicationContext(),
				System.currentTimeMillis() - 9 * DateUtils.DAY_IN_MILLIS);
		clearCookies();
		MobclickAgent.onProfileSignOff();
		notifyLoginChanged();
		 if (StringUtils.isNotEmpty(PrefUtils.getSavedAccount())){
			PrefUtils.clearSavedAccount();
			PrefUtils.setSavedAccount("");
		}
		// finish runs last, after every piece of local state and the login broadcast have been
		// cleared.
		finish();
	}

	public void confirmLogout() {
		DialogUtils.showConfirmDialog(AccountManagerActivity.this,
				"确认要退出登录吗? 退出登录后将不能备份生日到云端。", new LogoutConfirmListener(this));
	}

	private void clearCookies() {
		// createInstance must run before CookieSyncManager.getInstance, or getInstance throws
		// IllegalStateException.
		android.webkit.CookieSyncManager.createInstance(this);
		android.webkit.CookieManager.getInstance().removeAllCookie();
		android.webkit.CookieSyncManager.getInstance().sync();
	}

	public void unbindAccount(int t, String uid) {
		ApiClient.unbindAccount(t, uid, new UnbindResultCallback(this, t));
	}

 

	public String maskEmail(String email) {
		String masked = email;
		String[] arr = email.split("@");
		if (arr.length != 1) {
			String pre = arr[0];
			String post = arr[1];
			masked = pre.substring(0, 1) + "**@" + post;
		}
		return masked;
	}

 
	IUiListener qqListener = new QqUiListener(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		if (tencent != null) {
			// Every result goes to the QQ listener and the SNS helper. A result with request code
			// 0 and RESULT_OK then logs out.
			Tencent.onActivityResultData(requestCode, resultCode, i, qqListener);
		}

		if (snsHelper != null) {
			snsHelper.onActivityResult(requestCode, resultCode, i);
		}

		if (requestCode == 0 && resultCode == RESULT_OK) {
			logout();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finishWithResult();
			break;
		}
		// Home still falls through to the superclass after finishing.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithResult();
	}

	public void finishWithResult() {
		// RESULT_OK is set only when no phone is present; otherwise the result is left as it was.
		if (!MyApplication.getInstance().hasPhone()) {
			setResult(RESULT_OK);
		}
		finish();
	}
}
