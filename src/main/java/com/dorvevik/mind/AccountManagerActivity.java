/*
 * Shows the signed-in user's account and lets them manage it: phone, email, password, WeChat and
 * QQ bindings, and logout. On resume the screen is drawn from the user cached in MyApplication,
 * then, when online and logged in, fetched again through ApiClient. The user-info and binding
 * callbacks redraw the same views. Clicks go to small static listener classes that hold the
 * activity and call back into its methods, so the activity's fields (user, requesting,
 * passwordSet, tencent, wxApi) are the state they share. Bind and unbind results end in
 * BindingsCallback, which stores the new binding list, redraws and broadcasts a login change.
 */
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
	/**
	 * Set only by refreshAccountInfo, so it stays null until the first onResume; canSetPassword
	 * checks for that case.
	 */
	UserInfo user;
	LinearLayout passwordLayout, bindLayout;
	TextView weixinLabel, qqLabel;

	IWXAPI wxApi;

	Button logoutButton;
	Tencent tencent;
	/**
	 * Looked up only in updatePasswordSection, so it is null until the server has answered once;
	 * showChangePassword checks for null before writing to it.
	 */
	private TextView passwordStatusText;
	TextView idText, phoneText, nameText, emailText, emailStatusText,
			weixinStatusText, qqStatusText;
	private final int defaultType = 1;

	/**
	 * Guards loadUserInfo against overlapping requests: it is true from the callback's onStart
	 * until success or failure. The WeChat receiver resets it so its reload is never skipped.
	 */
	boolean requesting = false;
	String pageName = "AccountManagerActivity";

	private final BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
	/**
	 * Tells ChangePasswordActivity whether to change an existing password (true) or set a new one.
	 * updatePasswordSection resets it on every server refresh, and only showChangePassword sets
	 * it.
	 */
	boolean passwordSet = false;
	ShareHelper snsHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager_layout);
		setTitle("我的帐号");

		// The QQ SDK instance serves both the bind sign-in and the sign-out after a QQ unbind.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

		snsHelper = SnsFactory.create(this, 0);

		// The app must be registered with WeChat before sendReq in WeixinClickListener can reach
		// the WeChat app.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// The WeChat answer arrives as this broadcast and makes LogoutReceiver reload the account.
		// The receiver is registered here and unregistered in onDestroy, so the two must stay
		// paired.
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
		// The cached user is drawn at once, so the screen has content offline and before the
		// server answers.
		refreshAccountInfo();

		// Offline, the bind and password rows are hidden, because every action in them needs the
		// server.
		if (!ApiClient.isNetworkAvailable(getApplicationContext())) {
			hideBindViews();
		} else {
			passwordLayout.setVisibility(View.VISIBLE);
			loadUserInfo();
		}
	}

	private void hideBindViews() {
		bindLayout.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when logged out or while a request is running. Otherwise UserInfoCallback
	 * redraws the screen when the answer comes.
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

	/**
	 * Called when the server reports a password exists: the row label becomes "change" and later
	 * clicks on the bind row open the change flow.
	 */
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
		passwordSet = false;
		// The bind section is hidden unless the phone is bound, or an email is present and
		// verified (status 1). For example, with no phone and an unverified email (status 0) it is
		// hidden; with a bound phone it is shown whatever the email state.
		if (!user.isPhoneBound()
				&& (TextUtils.isEmpty(user.getEmail()) || user.getEmailStatus() != 1)) {
			bindLayout.setVisibility(View.GONE);
		} else {
			passwordStatusText = (TextView) findViewById(R.id.password_status_text);
			bindLayout.setVisibility(View.VISIBLE);
			passwordStatusText
					.setText("设置密码");


		}
	}

	public void refreshAccountInfo() {
		user = MyApplication.getInstance().getUserInfo();
		// The concatenation turns the uid into text before it is set.
		idText.setText(user.getUid() + "");

		// Html.fromHtml renders the label, and the same row either binds a new number or changes
		// the bound one.
		phoneText.setText(Html.fromHtml(user.isPhoneBound() ? user .getPhone() + "   修改绑定"
				: "绑定手机号"));
		// The click listeners are replaced on every refresh so each row's action matches the state
		// just drawn.
		phoneText.setOnClickListener(new PhoneClickListener(this));

		// The email row has three states: no email opens binding (mode 0), a verified email
		// (status 1) opens changing (mode 1), and any other status resends the mail and opens
		// verification (mode 2).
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
		// With no WeChat binding the row offers binding in blue. With a binding it offers
		// unbinding in orange and adds the nickname to the label when one is stored.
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
			weixinStatusText
					.setOnClickListener(new UnbindClickListener(this, AccountBinding.TYPE_WEIXIN, ab.getUid()));
			if (StringUtils.isEmpty(ab.getNickname())) {
				weixinLabel.setText("微信");
			} else {
				weixinLabel.setText("微信（" + ab.getNickname() + "）");
			}
		}

		// 加载QQ账号绑定状态
		AccountBinding qqAb = findBinding(AccountBinding.TYPE_QQ, list);
		// The QQ row follows the same rules as the WeChat row above.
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
			qqStatusText.setOnClickListener(new UnbindClickListener(this, AccountBinding.TYPE_QQ, qqAb.getUid()));
		}
		bindLayout.setOnClickListener(new BindLayoutClickListener(this)); 
		logoutButton.setOnClickListener(new LogoutClickListener(this));
	}
	
	/**
	 * Returns the first binding whose type matches, or null for a null or empty list or when no
	 * entry matches. Duplicates of a type after the first are never seen.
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

	
	/**
	 * Also used to resend the verification mail for an email that is not yet verified; the
	 * callback only shows a toast.
	 */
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

	/**
	 * Tells other screens that the login or its bindings changed.
	 */
	public void notifyLoginChanged() {
		Intent i = new Intent("com.octinn.login");
		sendBroadcast(i);
	}

	/**
	 * The question names the platform for the QQ, Renren, Weibo and WeChat types; for any other
	 * type no name is added. Only the confirm button runs the unbind, and cancel has no listener.
	 */
	public void confirmUnbind(final int t, final String uid) {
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
	 * True only when the account type is 1 or the phone is bound, and the user did not sign in
	 * through a social platform; false before user is loaded.
	 */
	final boolean canSetPassword() {
		if (user == null) {
			return false;
		} else {
			return (PrefUtils.getAccountType(getApplicationContext()) == 1 || user
					.isPhoneBound()) && !isSnsLogin();
		}
	}

	/**
	 * Local login state, user data and the API session are cleared before the broadcast, so
	 * receivers of the login change already see the logged-out state.
	 */
	final void logout() {
		PrefUtils.setLogoutFlag(true);
		PrefUtils.setLoggedIn(this, false);
		PrefUtils.clearUserData(this);
		ApiClient.clearSession();
		PrefUtils.setLastSyncTime(getApplicationContext(),
				System.currentTimeMillis() - 9 * DateUtils.DAY_IN_MILLIS);
		clearCookies();
		MobclickAgent.onProfileSignOff();
		notifyLoginChanged();
		 // A remembered account name is cleared and then overwritten with an empty string.
		 if (StringUtils.isNotEmpty(PrefUtils.getSavedAccount())){
			PrefUtils.clearSavedAccount();
			PrefUtils.setSavedAccount("");
		}
		finish();
	}

	public void confirmLogout() {
		DialogUtils.showConfirmDialog(AccountManagerActivity.this,
				"确认要退出登录吗? 退出登录后将不能备份生日到云端。", new LogoutConfirmListener(this));
	}

	private void clearCookies() {
		// CookieSyncManager.createInstance must run before its getInstance, which otherwise
		// throws; sync then flushes the removal to storage.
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

 
	/**
	 * The same listener is given to tencent.login and to Tencent.onActivityResultData, so the
	 * sign-in result reaches it whichever path delivers it.
	 */
	IUiListener qqListener = new QqUiListener(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		if (tencent != null) {
			// The QQ sign-in returns through onActivityResult and must be handed to the SDK here,
			// or QqUiListener is never called.
			Tencent.onActivityResultData(requestCode, resultCode, i, qqListener);
		}

		if (snsHelper != null) {
			snsHelper.onActivityResult(requestCode, resultCode, i);
		}

		// Request code 0 with RESULT_OK logs the user out. The phone screen is started with code
		// 1, so its result does not trigger this.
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
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
		super.onBackPressed();
	}

	/**
	 * Reports RESULT_OK to the caller only when the app has no phone number, then closes the
	 * screen; both the home button and back go through here.
	 */
	public void finishWithResult() {
		if (!MyApplication.getInstance().hasPhone()) {
			setResult(RESULT_OK);
		}
		finish();
	}

	/** Base of the click listeners below: each holds the screen. */
	abstract static class ScreenClick implements View.OnClickListener {
		final AccountManagerActivity a;

		ScreenClick(AccountManagerActivity a) {
			this.a = a;
		}
	}

	/** WeChat answers with "com.octinn.weixin" once a bind or sign-in there is over: the account is read again. */
	static class LogoutReceiver extends BroadcastReceiver {
		final AccountManagerActivity a;

		LogoutReceiver(AccountManagerActivity a) {
			this.a = a;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// The flag is cleared first so loadUserInfo is not skipped by a request still marked
			// as running.
			a.requesting = false;
			a.loadUserInfo();
		}
	}

	/** Set or change the password: asks the server first whether one is set. */
	static class PasswordClickListener extends ScreenClick {
		PasswordClickListener(AccountManagerActivity a) {
			super(a);
		}

		@Override
		public void onClick(View v) {
			if (!a.canSetPassword()) {
				a.showShortToast("请先绑定手机号");
				return;
			}
			a.requestPasswordReset();
		}
	}

	/** The account from the server: the screen is drawn again from it. */
	static class UserInfoCallback extends com.dorvevik.mind.api.ApiCallback {
		final AccountManagerActivity a;

		UserInfoCallback(AccountManagerActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.requesting = true;
		}

		@Override
		public void success(Object obj) {
			a.requesting = false;
			// A finished screen or an empty answer leaves the views as they are; the flag is
			// cleared before this check so later loads are not blocked.
			if (a.isFinishing() || obj == null) {
				return;
			}
			a.refreshAccountInfo();
			a.updatePasswordSection();
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.requesting = false;
		}
	}

	/** Whether a password is set: changes it if so, else opens setting one. */
	static class PasswordResetCallback extends com.dorvevik.mind.api.ApiCallback {
		final AccountManagerActivity a;

		PasswordResetCallback(AccountManagerActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoading();
		}

		@Override
		public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
			a.dismissLoadingDialog();
			// A missing "password" key counts as no password. The change screen opens either way,
			// with this status telling it which flow to show.
			boolean hasPassword = data.optBoolean("password", false);
			if (hasPassword) {
				a.showChangePassword();
			}
			a.startActivity(new Intent(a, ChangePasswordActivity.class).putExtra("passwordStatus", hasPassword));
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			a.showShortToast(msg);
		}
	}

	/** Bind or change the phone number. */
	static class PhoneClickListener extends ScreenClick {
		PhoneClickListener(AccountManagerActivity a) {
			super(a);
		}

		@Override
		public void onClick(View v) {
			// The hint text tells the phone screen whether it binds a first number or changes the
			// bound one; request code 1 keeps its result away from the logout check.
			a.startActivityForResult(new Intent(a, RegisterByPhoneActivity.class)
					.putExtra("hintStr", a.user.isPhoneBound() ? "修改绑定手机号" : "绑定手机号"), 1);
		}
	}

	/** Opens the email screen in mode 0 (bind), 1 (change) or 2 (not yet verified). */
	static class EmailScreenClick extends ScreenClick {
		final int type;

		EmailScreenClick(AccountManagerActivity a, int type) {
			super(a);
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			a.startActivity(new Intent(a, VerifyEmailActivity.class).putExtra("type", type));
		}
	}

	static class EmailClickListener extends EmailScreenClick {
		EmailClickListener(AccountManagerActivity a) {
			super(a, 0);
		}
	}

	static class EmailChangeClickListener extends EmailScreenClick {
		EmailChangeClickListener(AccountManagerActivity a) {
			super(a, 1);
		}
	}

	/** An unverified email: the verification mail is sent again. */
	static class EmailVerifyClickListener extends EmailScreenClick {
		EmailVerifyClickListener(AccountManagerActivity a) {
			super(a, 2);
		}

		@Override
		public void onClick(View v) {
			// The verification mail is requested before the email screen opens; its result only
			// shows a toast.
			a.bindEmail(a.user.getEmail());
			super.onClick(v);
		}
	}

	/** Binds WeChat: sends the sign-in request to WeChat, which answers with a broadcast. */
	static class WeixinClickListener extends ScreenClick {
		WeixinClickListener(AccountManagerActivity a) {
			super(a);
		}

		@Override
		public void onClick(View v) {
			if (!a.wxApi.isWXAppInstalled()) {
				a.showShortToast("尚未安装微信");
				return;
			}
			com.tencent.mm.sdk.modelmsg.SendAuth.Req req = new com.tencent.mm.sdk.modelmsg.SendAuth.Req();
			// The state "bind" goes to WeChat with the request, and the user-info scope asks for
			// the profile.
			req.scope = "snsapi_userinfo";
			req.state = "bind";
			a.wxApi.sendReq(req);
		}
	}

	/** Unbinds the account of the given type after a confirmation. */
	static class UnbindClickListener extends ScreenClick {
		final int type;
		final String uid;

		UnbindClickListener(AccountManagerActivity a, int type, String uid) {
			super(a);
			this.type = type;
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			a.confirmUnbind(type, uid);
		}
	}

	/** Binds QQ: signs in there; the answer comes to the QQ listener. */
	static class QqBindListener extends ScreenClick {
		QqBindListener(AccountManagerActivity a) {
			super(a);
		}

		@Override
		public void onClick(View v) {
			// The result comes back through onActivityResult to qqListener, which binds the QQ
			// account.
			a.tencent.login(a, "all", a.qqListener);
		}
	}

	/** The set-password row of the bind section. */
	static class BindLayoutClickListener extends ScreenClick {
		BindLayoutClickListener(AccountManagerActivity a) {
			super(a);
		}

		@Override
		public void onClick(View v) {
			a.startActivity(new Intent(a, ChangePasswordActivity.class).putExtra("passwordStatus", a.passwordSet));
		}
	}

	static class LogoutClickListener extends ScreenClick {
		LogoutClickListener(AccountManagerActivity a) {
			super(a);
		}

		@Override
		public void onClick(View v) {
			a.confirmLogout();
		}
	}

	/** The email bind or verification was sent. */
	static class PhoneBindCallback extends com.dorvevik.mind.api.ApiCallback {
		final AccountManagerActivity a;

		PhoneBindCallback(AccountManagerActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
			a.showShortToast("验证邮件已发送，请查收");
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.showShortToast(msg);
		}
	}

	/** The new bindings of the account: kept and shown. */
	static class BindingsCallback extends com.dorvevik.mind.api.ApiCallback {
		final AccountManagerActivity a;

		BindingsCallback(AccountManagerActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoading();
		}

		@Override
		@SuppressWarnings("unchecked")
		public void success(Object obj) {
			a.dismissLoadingDialog();
			UserInfo info = PrefUtils.getUserInfo(a.getApplicationContext());
			// The binding list from the server replaces the stored one and is saved before the
			// redraw.
			info.setBindings((ArrayList<AccountBinding>) obj);
			PrefUtils.saveUserInfo(a.getApplicationContext(), info);
			a.refreshAccountInfo();
			a.notifyLoginChanged();
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			a.showShortToast(msg);
		}
	}

	static class AccountBindCallback extends BindingsCallback {
		final int type;
		final String uid, expire;

		AccountBindCallback(AccountManagerActivity a, int type, String uid, String expire) {
			super(a);
			this.type = type;
			this.uid = uid;
			this.expire = expire;
		}

		@Override
		public void success(Object obj) {
			super.success(obj);
			a.showShortToast("绑定成功");
		}
	}

	static class PlatformUnbindCallback extends BindingsCallback {
		PlatformUnbindCallback(AccountManagerActivity a) {
			super(a);
		}
	}

	static class UnbindResultCallback extends BindingsCallback {
		final int type;

		UnbindResultCallback(AccountManagerActivity a, int type) {
			super(a);
			this.type = type;
		}

		@Override
		public void success(Object obj) {
			super.success(obj);
			// After a QQ unbind the QQ SDK session is also signed out.
			if (type == AccountBinding.TYPE_QQ && a.tencent != null) {
				a.tencent.logout(a);
			}
			a.showShortToast("已解除绑定");
		}
	}

	static class UnbindConfirmListener implements android.content.DialogInterface.OnClickListener {
		final AccountManagerActivity a;
		final int type;
		final String uid;

		UnbindConfirmListener(AccountManagerActivity a, int type, String uid) {
			this.a = a;
			this.type = type;
			this.uid = uid;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			a.unbindAccount(type, uid);
		}
	}

	static class LogoutConfirmListener implements android.content.DialogInterface.OnClickListener {
		final AccountManagerActivity a;

		LogoutConfirmListener(AccountManagerActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			a.logout();
		}
	}

	/** The QQ sign-in: its open id and token expiry are bound to the account. */
	static class QqUiListener implements IUiListener {
		final AccountManagerActivity a;

		QqUiListener(AccountManagerActivity a) {
			this.a = a;
		}

		@Override
		public void onComplete(Object response) {
			// Binds with the QQ open id and the token lifetime as text; false is passed as the
			// login flag, since this binds to the current account.
			a.bindAccount(AccountBinding.TYPE_QQ, a.tencent.getOpenId(),
					String.valueOf(a.tencent.getExpiresIn()), false);
		}

		@Override
		public void onError(com.tencent.tauth.UiError error) {
			a.showShortToast("QQ授权失败");
		}

		@Override
		public void onCancel() {
		}
	}
}
