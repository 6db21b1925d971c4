/*
 * Builds the sign-in screen: an account and password form, WeChat sign-in, QQ and Weibo sign-in
 * for old accounts, and help dialogs that copy a QQ group number and then open QQ. The form goes
 * through doLogin to ApiClient.login, and the answer arrives at LoginResultCallback. QQ and Weibo
 * tokens go to ShareHelper2.login, and the WeChat request is sent through wxApi. The Tencent and
 * WeChat handles are created in onActivityCreated, so the sign-in methods that use them need that
 * step to have run first. Every listener is a static nested class that holds the fragment and
 * reads or changes its fields directly, such as the retry count, the countdown and the dialogs.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.BirthgroupWeixinActivity;
import com.dorvevik.mind.FindbackUserActivity;
import com.dorvevik.mind.LoginActivity;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.LoginType;
import com.dorvevik.mind.entity.AccountBinding;
import com.dorvevik.mind.sns.ShareHelper;
import com.dorvevik.mind.sns.SnsFactory;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.ShareHelper2;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import com.dorvevik.mind.FindPasswordActivity;
import com.dorvevik.mind.FindPasswordByEmailActivity;
import com.tencent.tauth.UiError;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

	private View rootView;
	/**
	 * Package-private so that ShowPasswordListener can switch its transformation method.
	 */
	EditText passwordInput;
	/**
	 * Null until onActivityCreated; onActivityResult forwards results to the QQ SDK only once it
	 * is set.
	 */
	Tencent tencent;
	/**
	 * Permission scope that qqLogin asks of QQ.
	 */
	private static final String SCOPE = "get_user_info";
	private EditText accountInput;

	/**
	 * Full-screen spinner shown after a WeChat request. onResume closes it and sets it and
	 * loadingImage back to null, so that showLoadingDialog, which only builds a dialog while this
	 * is null, can show one again.
	 */
	private Dialog loadingDialog;
	private ImageView loadingImage;
	/**
	 * Non-null while the copied-group dialog is up. CopyDelayRunnable stops its chain when it
	 * finds this null, and sets it to null itself after the last tick.
	 */
	Dialog copyDialog;
	private TextView copyTitle;
	private TextView copyMessage;
	TextView copyCountdown;
	/**
	 * Counts refused account logins, other than network errors, since the last success; from the
	 * second one on, the password help dialog replaces the toast.
	 */
	private int retryCount = 0;

	IWXAPI wxApi;
	private final int loginType = 0;
	/**
	 * Set by weiboLogin. shareSina does nothing while this is null, and onActivityResult forwards
	 * to it only when it is set.
	 */
	private ShareHelper sinaHelper = null;
	/**
	 * Both flags are read back from the arguments in onActivityCreated. Together they pick the
	 * WeChat request's state, and fromStart is also passed to the QQ and Weibo server logins.
	 */
	boolean fromStart = false;
	boolean forLog = false;
	/**
	 * Seconds left before QQ opens. copyGroupAndCountDown sets it to 3, each showCopiedDialog call
	 * takes one off, and CopyDelayRunnable puts it back to 3 when it finishes.
	 */
	int countdown = 3; // 默认值是3
	/**
	 * HTML text used as the message of showCopyGroupDialog.
	 */
	private String copyTip = "如果以上登录方式仍未解决您遇到的<br/>问题,请加QQ群:<caption align=center><u>123456789</u></caption><br/>"
			+ "联系管理员,我们会为您处理的";
	private String loginNotice = "微博、QQ登录即将在<font color='red'>7月28日</font>后升级为更方便的微信登录,不再提供微博和QQ登录功能." +
			"<br/><br/>登录后请尽快到个人中心绑定微信哦!";

	/**
	 * Package launched when the countdown ends; qqGroup is the text that goes on the clipboard.
	 */
	String qqPackage = "com.tencent.mobileqq";
	String qqGroup = "123456789";

	/**
	 * The flags travel as arguments so that they are kept when the fragment is recreated.
	 * onActivityCreated reads them back, and it fails if the fragment was made without this
	 * method, because getArguments is then null.
	 */
	public static LoginFragment newInstance(boolean fromStart, boolean forLog) {
		LoginFragment f = new LoginFragment();
		Bundle args = new Bundle();

		args.putBoolean("fromStart", fromStart);
		args.putBoolean("forLog", forLog);

		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup,
			Bundle bundle) {
		MobclickAgent.onEvent(getActivity(), "login", "view");
		rootView = layoutinflater.inflate(R.layout.fragment_login, null);

		accountInput = (EditText) rootView.findViewById(R.id.login_account);
		accountInput.setOnClickListener(new AccountClickListener(this));
		passwordInput = (EditText) rootView.findViewById(R.id.login_password);
		passwordInput.setOnClickListener(new PasswordClickListener(this));
		// The view with id login_find_password is the login button: its listener runs doLogin.
		Button loginButton = (Button) rootView
				.findViewById(R.id.login_find_password);
		TextView findPasswordButton = (TextView) rootView
				.findViewById(R.id.login_forget_password);
		findPasswordButton.setText(Html.fromHtml("忘记密码？"));

		loginButton.setOnClickListener(new FindPasswordClickListener(this));
		// Done, go or enter on the password field also submits, without the button.
		passwordInput
				.setOnEditorActionListener(new PasswordEditorActionListener(
						this));
		findPasswordButton.setOnClickListener(new ForgetPasswordListener(this));

		this.rootView.findViewById(R.id.back_btn).setOnClickListener(
				new BackClickListener(this));
		// The help links and the show-password box are wired separately in bindViews.
		bindViews(this.rootView);
		return rootView;
	}

	private final String findPwdLabel = "手机号/邮箱号找回密码";
	private final String qqLoginLabel = "QQ/微博登录 (只针对老用户)";
	private final String changePhoneLabel = "换手机号了并且忘记密码";
	private final String otherProblemLabel = "其他问题";

	/**
	 * The find_pwd link opens the password error dialog and another_problem opens the QQ group
	 * dialog; if the user copies the number from either, both lead to the same countdown.
	 */
	public void bindViews(View paramView) {
		CheckBox checkToPass = (CheckBox) paramView
				.findViewById(R.id.show_password_checkbox);
		TextView findPwd = (TextView) paramView.findViewById(R.id.find_pwd);
		TextView changePhone = (TextView) paramView
				.findViewById(R.id.change_phone);

		recordOldLogin("show_password");
		checkToPass
				.setOnCheckedChangeListener(new ShowPasswordListener(this));

		// Draws the two help links underlined.
		findPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		changePhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		findPwd.setOnClickListener(new CopyGroupClickListener(this));

		paramView.findViewById(R.id.another_problem).setOnClickListener(
				new QqGroupClickListener(this));
	}

	/**
	 * When the user comes back to this screen, for example from WeChat after weixinLogin, the
	 * spinner closes here. Its animation is cleared before the references are dropped.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (loadingDialog != null && loadingImage != null) {
			loadingDialog.dismiss();
			loadingImage.clearAnimation();
			loadingDialog = null;
			loadingImage = null;
		}
	}

	/**
	 * Item 0 is QQ and item 1 is Weibo; LoginChooserListener relies on that order.
	 */
	final void showLoginChooser() {
		String[] items = { "QQ登录", "微博登录" };
		DialogUtils.showListDialog(getActivity(), "", items, new LoginChooserListener(this));
	}

	/**
	 * Item 0 is phone and item 1 is e-mail; FindPwdChooserListener relies on that order.
	 */
	public void showFindPwdChooser() {
		String[] items = { "手机号找回密码", "邮箱号找回密码" };
		DialogUtils.showListDialog(getActivity(), "选择", items, new FindPwdChooserListener(
				this));
	}

	/**
	 * 显示找密码窗口
	 * */
	public void openFindBack() {
		startActivity(new Intent(getActivity(), FindbackUserActivity.class));
	}

	/**
	 * The checks run in order (account, password, network), and the first failure stops with a
	 * toast. Each field check that passes is logged as an old_login event.
	 */
	final void doLogin() {
		MobclickAgent.onEvent(getActivity(), "login", "login");
		AppUtils.recordEvent(getActivity(), "register_action",
				"login");
		if (TextUtils.isEmpty(accountInput.getText().toString().trim())) {
			showToast("请输入手机号码/注册邮箱或者用户名");
			return;
		} else {
			recordOldLogin("user");
		}
		if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
			showToast("请输入密码");
			passwordInput.requestFocus();
			return;
		} else {
			recordOldLogin("password");
		}

		if (!this.checkNetwork()) {
			showToast("请检查您的网络连接!");
			return;
		}

		// The account is sent trimmed and the password exactly as typed, so a password of only
		// spaces was already refused above. The progress dialog and the answer are handled by
		// loginCallback.
		ApiClient.login(accountInput.getText().toString().trim(),
				passwordInput.getText().toString(), loginCallback);
	}

	/**
	 * Hands Weibo's token and uid to the server login under the sina login type's ordinal.
	 * SinaAuthListener calls this once authorization completes.
	 */
	public void shareSina() {
		if (this.sinaHelper != null) {
			String token = this.sinaHelper.getToken();
			String uid = this.sinaHelper.getUid();
			ShareHelper2 shareHelper = new ShareHelper2(getActivity());
			shareHelper.login(LoginType.sina.ordinal(), token, uid, fromStart);
		}
	}

	/**
	 * One callback object serves every account login made by doLogin.
	 */
	ApiCallback loginCallback = new LoginResultCallback(this);

	final void weixinLogin() {
		MobclickAgent.onEvent(getActivity(), "login", "weixin");
		AppUtils.recordEvent(getActivity(), "register_action",
				"weixin");
		if (!ApiClient.isNetworkConnected(getActivity())) {
			showToast("没有连接网络");
		} else {
			if (!isNetworkAvailable()) {
				showToast("尚未安装微信");
			} else {
				MobclickAgent.onEvent(getActivity(), "weixin_auth");
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// WeChat returns the state with its reply. fromStart wins over forLog: fromStart
				// false and forLog true sends forLog, and both false sends login.
				req.state = fromStart ? "start" : forLog ? "forLog" : "login";
				wxApi.sendReq(req);
				// The spinner stays up until onResume closes it.
				showLoadingDialog();
			}
		}
	}

	/**
	 * Does nothing while a spinner already exists, so repeated taps build only one dialog. The
	 * dialog fills the screen and dims what is behind it by half.
	 */
	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(getActivity(),
					android.R.style.Theme_Translucent_NoTitleBar);
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.login_loading_dialog_layout, null);
			loadingImage = (ImageView) view
					.findViewById(R.id.login_loading_image);
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.rotate_loading);
			loadingImage.startAnimation(anim);

			WindowManager.LayoutParams params = loadingDialog.getWindow()
					.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.x = 0;
			params.y = 0;
			params.gravity = Gravity.CENTER;
			params.dimAmount = 0.5f;
			loadingDialog.getWindow().setAttributes(params);
			loadingDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			loadingDialog.setContentView(view);
			loadingDialog.setCanceledOnTouchOutside(true);
			VdsAgent.showDialog(loadingDialog);
		}
	}

	/**
	 * 显示群号复制成功弹窗,倒计时后打开QQ
	 * */
	public void showCopiedDialog() {
		// The first call builds and shows the dialog with the 3-second text; later calls, made by
		// CopyDelayRunnable, skip to the countdown step below.
		if (copyDialog == null) {
			copyDialog = new Dialog(getActivity(),
					android.R.style.Theme_Translucent_NoTitleBar);
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.login_copied_dialog_layout, null);
			copyTitle = (TextView) view
					.findViewById(R.id.tv_first_popup_dialog_title);
			copyMessage = (TextView) view
					.findViewById(R.id.tv_first_popup_dialog_message);
			copyCountdown = (TextView) view
					.findViewById(R.id.tv_first_popup_dialog_countdown);
			copyTitle.setVisibility(View.GONE);
			copyMessage.setText("QQ群号已经成功复制");
			copyCountdown.setText("3秒后打开QQ");

			WindowManager.LayoutParams params = copyDialog.getWindow()
					.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.x = 0;
			params.y = 0;
			params.gravity = Gravity.CENTER;
			params.dimAmount = 0.5f;
			copyDialog.getWindow().setAttributes(params);
			copyDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			copyDialog.setContentView(view);
			copyDialog.setCanceledOnTouchOutside(true);
			VdsAgent.showDialog(copyDialog);
		}

		// Trace from copyGroupAndCountDown: 3 becomes 2 here. The next two ticks show 2 and 1
		// while the count drops to 1 and then 0. The tick that finds 0 closes the dialog and opens
		// QQ, about three seconds after the copy.
		countdown--;
		// Each Handler runs its one-second tick on the thread that made it, which here is the main
		// thread.
		Handler handler = new Handler();
		handler.postDelayed(new CopyDelayRunnable(this), 1000);
	}

	/**
	 * The SDK's answer reaches qqListener, and onActivityResult forwards the activity result to
	 * the SDK while tencent is set.
	 */
	final void qqLogin() {
		AppUtils.recordEvent(getActivity(), "register_action",
				"qq");
		if (!checkNetwork()) {
			showToast("没有连接网络");
			return;
		}
		tencent.login(getActivity(), SCOPE, qqListener);
	}

	/**
	 * 调用微博登录
	 */
	final void weiboLogin() {
		AppUtils.recordEvent(getActivity(), "register_action",
				"weibo");
		if (!checkNetwork()) {
			showToast("没有连接网络");
			return;
		}
		// A new helper replaces any earlier one on each call, so onActivityResult and shareSina
		// always use the latest.
		this.sinaHelper = SnsFactory.create(getActivity(), 0);
		this.sinaHelper.authorize(getActivity(), new SinaAuthListener(this));
	}

	public void showCopyGroupDialog() {
		// One button copies the group number and starts the countdown.
		DialogUtils.showMessageDialog(getActivity(), copyTip, "复制群号并打开QQ",
				new CopyDialogListener(this));
	}

	/**
	 * Two buttons: copy the group number and count down to QQ, or open FindbackUserActivity to
	 * recover the account without help.
	 */
	public void showPasswordErrorDialog() {
		DialogUtils
				.showConfirmDialog(getActivity(),
						"密码输入错误",
						"建议使用手机免密码登录或者加入QQ群123456789"
								+ "，联系管理员帮您找回密码",
						"复制群号", new CopyGroupDialogListener(this),
						"自己找回", new SelfFindListener(this));
	}

	/**
	 * With no current account binding, the WeChat binding screen opens at once; otherwise the
	 * checkBirthgroup answer decides between finishing and binding.
	 */
	public void onNextClicked() {
		if (AppUtils.getBinding(AccountBinding.current) == null) {
			startBirthgroupWeixin();
		} else {
			ApiClient.checkBirthgroup(new BirthgroupCheckListener(this));
		}
	}

	/***
	 * 打开绑定微信activity
	 **/
	final void startBirthgroupWeixin() {
		// The application context only supplies the package for the component; the activity itself
		// is started from this fragment.
		Intent intent = new Intent();
		intent.setClass(MyApplication.getInstance().getApplicationContext(),
				BirthgroupWeixinActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	/***
	 * 发送登录完成广播，通知Receiver登录完成
	 **/
	public void sendLoginBroadcast() {
		// Any receiver registered for this action hears of the login; the intent carries no
		// extras.
		Intent intent = new Intent("com.octinn.login");
		getActivity().sendBroadcast(intent);
	}

	/**
	 * LoginActivity gets its own finishAndRedirect; any other host activity simply finishes.
	 */
	public void finishLogin() {
		if (getActivity() instanceof LoginActivity) {
			((LoginActivity)getActivity()).finishAndRedirect();
		}
		else {
			getActivity().finish();
		}
	}

	public void recordOldLogin(String what) {
		// Skipped when the fragment is detached, because the event needs a context.
		if (getActivity() != null) {
			AppUtils.recordEvent(
					getActivity(), "old_login", what);
		}
	}

	/**
	 * The same listener object serves both tencent.login and the result forwarding in
	 * onActivityResult.
	 */
	IUiListener qqListener = new QqLoginListener(this);

	/**
	 * Every result is offered to the QQ SDK and the Weibo helper when they exist. An OK result is
	 * passed on to the host, and an OK result for request code 0 also ends the login.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && getActivity() != null) {
			getActivity().setResult(Activity.RESULT_OK);
		}

		if (this.tencent != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					this.qqListener);
		}

		if (this.sinaHelper != null) {
			this.sinaHelper.onActivityResult(requestCode, resultCode, data);
		}
		if (getActivity() != null && resultCode == Activity.RESULT_OK
				&& requestCode == 0) {
			getActivity().setResult(Activity.RESULT_OK);
			finishLogin();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The QQ and WeChat handles are made here, before any sign-in method can use them.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
		wxApi = WXAPIFactory.createWXAPI(getActivity(),
				"YOUR_WEIXIN_APP_ID");
		// Registers the app id with WeChat before weixinLogin can call sendReq.
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");

		Bundle b = getArguments();
		fromStart = b.getBoolean("fromStart");
		forLog = b.getBoolean("forLog");
	}

	/** Taps on the account field are counted. */
	static class AccountClickListener implements View.OnClickListener {
		final LoginFragment fragment;

		AccountClickListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(fragment.getActivity(), "login", "account");
		}
	}

	/** Taps on the password field are counted. */
	static class PasswordClickListener implements View.OnClickListener {
		final LoginFragment fragment;

		PasswordClickListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(fragment.getActivity(), "login", "password");
		}
	}

	/** The login button. */
	static class FindPasswordClickListener implements View.OnClickListener {
		final LoginFragment fragment;

		FindPasswordClickListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.doLogin();
		}
	}

	/** The keyboard's done/go key on the password logs in. */
	static class PasswordEditorActionListener implements TextView.OnEditorActionListener {
		final LoginFragment fragment;

		PasswordEditorActionListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Soft keyboards report done or go as actionId. A hardware enter arrives as a
			// KeyEvent, which may be null for keyboard actions, and only its down press counts, so
			// one press logs in once.
			if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN)) {
				fragment.doLogin();
				return true;
			}
			return false;
		}
	}

	/** "Forgot password": by phone or by e-mail. */
	static class ForgetPasswordListener implements View.OnClickListener {
		final LoginFragment fragment;

		ForgetPasswordListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.showFindPwdChooser();
		}
	}

	/** The chosen way to find the password back. */
	static class FindPwdChooserListener implements DialogInterface.OnClickListener {
		final LoginFragment fragment;

		FindPwdChooserListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A tap that comes after the fragment is detached would have no context for the
			// Intent.
			if (fragment.getActivity() == null) {
				return;
			}
			Intent intent = new Intent(fragment.getActivity(),
					which == 0 ? FindPasswordActivity.class : FindPasswordByEmailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			fragment.startActivity(intent);
		}
	}

	/** The chosen old-account login: QQ or Weibo. */
	static class LoginChooserListener implements DialogInterface.OnClickListener {
		final LoginFragment fragment;

		LoginChooserListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 0 means QQ and anything else means Weibo, matching showLoginChooser.
			if (which == 0) {
				fragment.qqLogin();
			} else {
				fragment.weiboLogin();
			}
		}
	}

	/**
	 * Acts like the system back key on the host activity, and does nothing once the fragment is
	 * detached.
	 */
	static class BackClickListener implements View.OnClickListener {
		final LoginFragment fragment;

		BackClickListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			if (fragment.getActivity() != null) {
				fragment.getActivity().onBackPressed();
			}
		}
	}

	/** Shows or hides the password's characters, keeping the cursor at the end. */
	static class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
		final LoginFragment fragment;

		ShowPasswordListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked shows the characters through HideReturnsTransformationMethod; unchecked
			// masks them again.
			fragment.passwordInput.setTransformationMethod(isChecked
					? HideReturnsTransformationMethod.getInstance()
					: PasswordTransformationMethod.getInstance());
			fragment.passwordInput.setSelection(fragment.passwordInput.getText().length());
		}
	}

	/** "Forgot password" help: the dialog that offers the QQ group or finding it oneself. */
	static class CopyGroupClickListener implements View.OnClickListener {
		final LoginFragment fragment;

		CopyGroupClickListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.showPasswordErrorDialog();
		}
	}

	/** "Other problems": the QQ group's dialog. */
	static class QqGroupClickListener implements View.OnClickListener {
		final LoginFragment fragment;

		QqGroupClickListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.showCopyGroupDialog();
		}
	}

	/** Copies the QQ group's number, then counts down to opening QQ. */
	static class CopyDialogListener implements DialogInterface.OnClickListener {
		final LoginFragment fragment;

		CopyDialogListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both copy buttons share copyGroupAndCountDown.
			copyGroupAndCountDown(fragment);
		}
	}

	/**
	 * Puts qqGroup on the clipboard and shows the copied dialog; it does nothing once the fragment
	 * is detached.
	 */
	static void copyGroupAndCountDown(LoginFragment fragment) {
		if (fragment.getActivity() == null) {
			return;
		}
		ClipboardManager clipboard = (ClipboardManager) fragment.getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("qq", fragment.qqGroup));
		// Reset first, because showCopiedDialog takes one off straight away, so every copy starts
		// from a full count.
		fragment.countdown = 3;
		fragment.showCopiedDialog();
	}

	/** The password error dialog's "copy the group's number". */
	static class CopyGroupDialogListener implements DialogInterface.OnClickListener {
		final LoginFragment fragment;

		CopyGroupDialogListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			copyGroupAndCountDown(fragment);
		}
	}

	/** The password error dialog's "find it myself". */
	static class SelfFindListener implements DialogInterface.OnClickListener {
		final LoginFragment fragment;

		SelfFindListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			fragment.openFindBack();
		}
	}

	/** One second of the copied-group countdown; at 0 the dialog closes and QQ opens. */
	static class CopyDelayRunnable implements Runnable {
		final LoginFragment fragment;

		CopyDelayRunnable(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// A null copyDialog ends the chain: no new tick is posted and QQ does not open.
			if (fragment.getActivity() == null || fragment.copyDialog == null) {
				return;
			}
			// Each tick above zero updates the text and, through showCopiedDialog, lowers the
			// count and posts the next tick.
			if (fragment.countdown > 0) {
				fragment.copyCountdown.setText(fragment.countdown + "秒后打开QQ");
				fragment.showCopiedDialog();
				return;
			}
			// Cleared and reset so that a later copy builds a fresh dialog and counts from 3.
			fragment.copyDialog.dismiss();
			fragment.copyDialog = null;
			fragment.countdown = 3;
			// getLaunchIntentForPackage returns null when QQ isn't installed, hence the toast.
			Intent intent = fragment.getActivity().getPackageManager()
					.getLaunchIntentForPackage(fragment.qqPackage);
			if (intent == null) {
				fragment.showToast("尚未安装QQ");
				return;
			}
			fragment.startActivity(intent);
		}
	}

	/**
	 * The account login's answer: the api layer keeps the session; the app is told and the
	 * screen closes. A second refusal offers help with the password.
	 */
	static class LoginResultCallback extends ApiCallback {
		final LoginFragment fragment;

		LoginResultCallback(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onStart() {
			if (fragment.getActivity() != null) {
				fragment.showProgressDialog("正在登录...");
			}
		}

		@Override
		public void success(Object obj) {
			// Answers that arrive after the screen has closed are dropped.
			if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
				return;
			}
			fragment.dismissProgressDialog();
			// A success clears the refusal count, so later refusals start from one again.
			fragment.retryCount = 0;
			MobclickAgent.onEvent(fragment.getActivity(), "login", "success");
			fragment.sendLoginBroadcast();
			fragment.getActivity().setResult(Activity.RESULT_OK);
			fragment.finishLogin();
		}

		@Override
		public void error(int code, String rawMessage) {
			if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
				return;
			}
			fragment.dismissProgressDialog();
			// Network errors show their message but don't count toward the password help dialog.
			if (code == NETWORK_ERROR) {
				fragment.showToast(rawMessage);
				return;
			}
			fragment.retryCount++;
			// The first refusal shows a toast; the second, and every later one until a success,
			// shows the help dialog. For example, two wrong passwords in a row bring up the dialog
			// on the second.
			if (fragment.retryCount >= 2) {
				fragment.showPasswordErrorDialog();
			} else {
				fragment.showToast(rawMessage);
			}
		}
	}

	/** Whether the user is in a birthday group yet: if not, WeChat binding is offered. */
	static class BirthgroupCheckListener extends ApiCallback {
		final LoginFragment fragment;

		BirthgroupCheckListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (fragment.getActivity() == null) {
				return;
			}
			// optBoolean gives false when has_group is missing, so a missing field also leads to
			// binding.
			if (data.optBoolean("has_group")) {
				fragment.finishLogin();
			} else {
				fragment.startBirthgroupWeixin();
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	/** QQ's sign-in: its token and openid log in through the server. */
	static class QqLoginListener implements IUiListener {
		final LoginFragment fragment;

		QqLoginListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onComplete(Object response) {
			// Only a JSONObject response is used; anything else is ignored without a toast.
			if (fragment.getActivity() == null || !(response instanceof JSONObject)) {
				return;
			}
			JSONObject json = (JSONObject) response;
			String token = json.optString("access_token");
			String openId = json.optString("openid");
			// optString yields an empty string for a missing key, so either value being missing
			// counts as a failure.
			if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
				fragment.showToast("QQ登录失败");
				return;
			}
			// QQ's openid takes the place that Weibo's uid has in shareSina.
			new ShareHelper2(fragment.getActivity()).login(LoginType.qq.ordinal(), token, openId, fragment.fromStart);
		}

		@Override
		public void onError(UiError e) {
			if (fragment.getActivity() != null) {
				fragment.showToast("QQ登录失败");
			}
		}

		/**
		 * Cancelling stays silent, with no toast.
		 */
		@Override
		public void onCancel() {
		}
	}

	/** Weibo's sign-in: the helper's token logs in through the server. */
	static class SinaAuthListener implements ShareHelper.AuthListener {
		final LoginFragment fragment;

		SinaAuthListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onComplete(ShareHelper helper) {
			if (fragment.getActivity() != null) {
				fragment.shareSina();
			}
		}

		@Override
		public void onError(String message) {
			if (fragment.getActivity() != null) {
				// TextUtils.isEmpty also covers null, so a missing message falls back to the
				// generic one.
				fragment.showToast(TextUtils.isEmpty(message) ? "微博登录失败" : message);
			}
		}

		@Override
		public void onCancel() {
		}
	}
}
