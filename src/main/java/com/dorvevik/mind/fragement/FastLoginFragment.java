/*
 * Runs a phone-and-code login screen: the user enters a phone number and asks for a code, by SMS
 * first, then by SMS or voice call after the resend countdown. The code is then submitted with the
 * server's ticket to log in, or in perfect-user mode to bind a WeChat account to that phone.
 * Requests go through ApiClient with small static callback and listener classes that hold the
 * fragment, and every ApiCallback subclass here returns early when getActivity() is null, so an
 * answer arriving after detach does nothing. Shared state is the ticket, the resend countdown and
 * the success dialog's remaining seconds. After a login, a short success countdown leads to
 * onLoginFinished, which picks the next screen from the fromStart, fastLogin, forLog and
 * perfectUser flags.
 */
package com.dorvevik.mind.fragement;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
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
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.BirthgroupWeixinActivity;
import com.dorvevik.mind.LoginActivity;
import com.dorvevik.mind.MainFrameActivity;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.NewRegistByEmailActivity;
import com.dorvevik.mind.PerfectUserActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.LoginType;
import com.dorvevik.mind.entity.AccountBinding;
import com.dorvevik.mind.request.JsonRequest;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ProgressHelper;
import com.dorvevik.mind.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import com.dorvevik.mind.WebBrowserActivity;

public class FastLoginFragment extends BaseFragment {

	private View rootView;
	EditText phoneEdit;
	private EditText codeEdit;
	TextView getCodeText;
	/**
	 * LoginClickListener refuses to log in while this box is unchecked, and AgreeCheckedListener
	 * ties the login button's enabled state to it.
	 */
	CheckBox agreeBox;
	/**
	 * Null until the first code is sent; it is cancelled on destroy, on login success and before a
	 * new countdown starts.
	 */
	SmsCountDown countDownTimer;
	/**
	 * Seconds left before a code may be requested again. startCountdown sets it to 30, each tick
	 * lowers it, and onFinish sets it to 0.
	 */
	int countdown = 30;
	private ImageView loadingImage;
	/**
	 * Built by the first showLoadingDialog call while WeChat auth is pending; onResume dismisses
	 * it and stops its image's animation.
	 */
	private Dialog loadingDialog;
	/**
	 * Created and registered in onActivityCreated, so sendWeixinAuth depends on that step having
	 * run first.
	 */
	IWXAPI wxApi;
	/**
	 * Read from the arguments. It selects the "forLog" auth state, is forwarded to email
	 * registration, and sends an incomplete profile to PerfectUserActivity after login.
	 */
	private boolean forLog = false;
	/**
	 * Non-null only while the success countdown runs; SuccessCountdownRunnable stops when it finds
	 * this null.
	 */
	Dialog successDialog;
	private TextView successTitleText;
	private TextView successHintText;
	TextView successCountText;
	/**
	 * Decides where onLoginFinished goes: true leads to enterMainFrame, false closes the login
	 * page.
	 */
	boolean fromStart = false;
	/**
	 * Perfect-user mode: login binds the WeChat account given by token and unionId instead of
	 * calling loginByCode.
	 */
	boolean perfectUser = false;
	/**
	 * token and unionId are only set by newInstanceWithToken; otherwise onCreateView reads them as
	 * "".
	 */
	String token;
	String unionId;
	/**
	 * Server ticket from the last SMS or voice code request. doLogin requires it, and any edit of
	 * the phone text clears it.
	 */
	String ticket;
	boolean fastLogin = false;

    /**
     * Shared by doLogin and PhoneCheckCallback, so both login paths end in the same success
     * dialog.
     */
    ApiCallback loginCallback = new LoginCallbackHolder(this);
	/**
	 * Seconds left on the success dialog. It is set to 3 before the dialog starts, lowered once
	 * per showSuccessDialog call, and reset to 3 when the dialog closes.
	 */
	int remainSeconds = 3;

	/**
	 * Without a cached WeChat key, the binding screen opens at once. Otherwise the server is asked
	 * whether that account is bound, and WeixinBindingCallback chooses between auth and binding.
	 */
	public void onWeixinLoginClick() {
		if (AppUtils.getCache(AccountBinding.weixinKey) == null) {
			startBirthgroupWeixin();
			return;
		}
		ApiClient.getWeixinBinding(new WeixinBindingCallback(this));
	}

	final void startBirthgroupWeixin() {
		Intent intent = new Intent();
		// The class is set against the application context, but the launch goes through the
		// fragment's startActivity.
		intent.setClass(MyApplication.getInstance().getApplicationContext(),
				BirthgroupWeixinActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	/**
	 * The three flags go into arguments that onCreateView reads; perfectUser stays false and token
	 * and unionId come back as "".
	 */
	public static FastLoginFragment newInstance(boolean fromStart,
			boolean forLog, boolean fastLogin) {
		FastLoginFragment pane = new FastLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromStart", fromStart);
		bundle.putBoolean("forLog", forLog);
		bundle.putBoolean("fastLogin", fastLogin);
		pane.setArguments(bundle);
		return pane;
	}

	/**
	 * forLog and fastLogin are not put here, so onCreateView reads them as false.
	 */
	public static FastLoginFragment newInstanceWithToken(boolean fromStart,
			boolean perfectUser, String token, String unionId) {
		FastLoginFragment pane = new FastLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromStart", fromStart);
		bundle.putBoolean("perfectUser", perfectUser);
		bundle.putString("token", token);
		bundle.putString("unionId", unionId);
		pane.setArguments(bundle);
		return pane;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The same app id string is used to create the API object and to register it.
		wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * The target is chosen now from the config's completeness: MainFrameActivity when complete,
	 * else PerfectUserActivity. The launch waits for ProgressHelper to call EnterMainCallback.
	 */
	private void enterMainFrame() {
		ProgressHelper helper = new ProgressHelper(getActivity());
		PrefUtils.update(getActivity());
		Intent intent = new Intent(
				getActivity(),
				MyApplication.getInstance().getConfigInfo().isComplete() ? MainFrameActivity.class
						: PerfectUserActivity.class);
		intent.putExtra("fromStart", fromStart);
		intent.putExtra("hasPhone", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		helper.start(false, new EnterMainCallback(this, intent));
	}

	public void sendLoginBroadcast() {
		// Sent on every successful login or bind so other parts of the app can react; receivers
		// are registered outside this class.
		Intent intent = new Intent("com.octinn.login");
		getActivity().sendBroadcast(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments are read here, not in onCreate, so every flag below depends on this step
		// having run first.
		rootView = inflater.inflate(R.layout.fast_login, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			fromStart = bundle.getBoolean("fromStart");
			forLog = bundle.getBoolean("forLog");
			fastLogin = bundle.getBoolean("fastLogin");
			perfectUser = bundle.getBoolean("perfectUser");
			// The two-argument getString yields "" instead of null when newInstance left these
			// keys out.
			token = bundle.getString("token", "");
			unionId = bundle.getString("unionId", "");
		}

		if (perfectUser) {
			reportFinishPhone("view");
		}
		if (fastLogin) {
			AppUtils.onEvent(getActivity(), "code_login", "view");
		}

		// findViewById is generic here, so no casts are needed.
		phoneEdit = rootView.findViewById(R.id.phoneEdit);
		codeEdit = rootView.findViewById(R.id.codeEdit);
		codeEdit.setOnClickListener(new CodeEditClickListener(this));

		getCodeText = rootView.findViewById(R.id.getCodeText);

		agreeBox = rootView.findViewById(R.id.agreeCheck);
		Button loginButton = rootView.findViewById(R.id.loginBtn);
		// The button is handed to the listener so that checking the box can enable or disable it
		// directly.
		agreeBox.setOnCheckedChangeListener(new AgreeCheckedListener(this, loginButton));

		// Any edit drops the ticket, so a code sent to an earlier number cannot be used for a new
		// one.
		phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
		phoneEdit.setOnClickListener(new PhoneEditClickListener(this));

		TextView oicText = rootView.findViewById(R.id.oicText);
		TextView userProtocolText = rootView.findViewById(R.id.userProtocolText);
		// Html.fromHtml with <u> gives underlined link-style text.
		oicText.setText(Html.fromHtml("<u>同意示例应用</u>"));
		userProtocolText.setText(Html.fromHtml("<u>用户协议</u>"));
		userProtocolText.setOnClickListener(new ProtocolClickListener(this));
		// resend is false here, so the first press sends an SMS directly; SmsCountDown.onFinish
		// replaces this listener with a resend one.
		getCodeText.setOnClickListener(new GetCodeClickListener(this, false));

		loginButton.setOnClickListener(new LoginClickListener(this));
		if (fastLogin) {
			loginButton.setText("验证并登录");
		}
		// This runs after the fastLogin check, so in perfect-user mode the button text is always
		// this one.
		if (perfectUser) {
			loginButton.setText("下一步");
			// The action layout holds the WeChat button, which is hidden while an existing WeChat
			// account is being bound.
			rootView.findViewById(R.id.action_layout).setVisibility(View.GONE);
			TextView passTextView = rootView.findViewById(R.id.cancelBtn);
			passTextView.setVisibility(View.VISIBLE);
			passTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			passTextView.setOnClickListener(new SkipClickListener(this));
		} else {
			rootView.findViewById(R.id.action_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.weixin_btn).setOnClickListener(new WeixinClickListener(this));
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loadingDialog != null && loadingImage != null) {
			loadingDialog.dismiss();
			loadingImage.clearAnimation();
		}
	}

	/**
	 * Sends a WeChat auth request whose state names the flow: fromStart wins over forLog, and
	 * "login" is the default. For example, fromStart=false and forLog=true send "forLog".
	 */
	final void sendWeixinAuth() {
		if (!ApiClient.isNetworkConnected(getActivity())) {
			showToast("没有连接网络");
			return;
		}

		// Both a missing network and a failed isNetworkAvailable() check stop the request before
		// anything is logged or sent.
		if (!isNetworkAvailable()) {
			showToast("尚未安装微信");
			return;
		}
		MobclickAgent.onEvent(getActivity(), "weixin_auth");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		String state = "login";
		if (fromStart) {
			state = "start";
		} else if (forLog) {
			state = "forLog";
		}

		req.state = state;
		wxApi.sendReq(req);
		showLoadingDialog();
	}

	/**
	 * Only one loading dialog is built; while the field is set, later calls return here.
	 */
	public void showLoadingDialog() {
		if (loadingDialog != null) {
			return;
		}

		loadingDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.loading_dialog, null);
		loadingImage = view.findViewById(R.id.loadingImageView);
		Animation animation = AnimationUtils
				.loadAnimation(getActivity(), R.anim.loading_animation);
		loadingImage.startAnimation(animation);

		WindowManager.LayoutParams params = loadingDialog.getWindow()
				.getAttributes();
		// The translucent window fills the screen behind a 50% dim.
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
		// A tap outside cancels the dialog, so the user is never locked behind it.
		loadingDialog.setCanceledOnTouchOutside(true);

		// loadingDialog is a non-null Dialog at this point, so the VdsAgent.showDialog branch is
		// the one taken.
		if (!(loadingDialog instanceof Dialog))
			loadingDialog.show();
		else
			VdsAgent.showDialog(loadingDialog);
	}

	/**
	 * Carries fromStart and forLog so the email registration screen continues the same flow.
	 */
	public void gotoRegistByEmail() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), NewRegistByEmailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("fromStart", fromStart);
		intent.putExtra("forLog", forLog);
		startActivity(intent);
	}

	/**
	 * Shown on a resend press: one choice leads to the voice-call warning, the other sends another
	 * SMS.
	 */
	public void showVoiceCodeDialog() {
		DialogUtils.showAlert(getActivity(), "", "没收到验证码？",
				"免费语音验证码", new VoiceCodeOptionListener(this),
				"发送短信验证码", new SmsCodeOptionListener(this));
	}

	/**
	 * The first request passes empty image-code values. After a STATUS_NOT_MEET failure, the
	 * captcha dialog calls this again with the typed code and its captcha id.
	 */
	public void sendSmsCode(String imageCode, String captchaId) {
		ApiClient.requestSmsCode(phoneEdit.getText().toString()
				.trim(), 5, imageCode, captchaId, new SmsCodeCallback(this));
	}

	public void requestImageCode() {
		// A missing network shows the same toast as the get-code button.
		if (!checkNetwork()) {
			showToast("获取验证码失败，请检查网络链接");
			return;
		}
		ApiClient.requestCaptcha(new CaptchaCallback(this));
	}

	/**
	 * The captcha id goes with the confirm listener, so the typed code is sent with the image it
	 * was read from.
	 */
	public void showImageCodeDialog(final Bitmap bmp, final String captchaId) {
		View imageView = getActivity().getLayoutInflater().inflate(
				R.layout.image_code_layout, null);
		final EditText imageCodeEdit = (EditText) imageView
				.findViewById(R.id.imageCodeEdit);

		((ImageView) imageView.findViewById(R.id.imageCodeView))
				.setImageBitmap(bmp);
		DialogUtils.showViewDialog(getActivity(), "验证", imageView,
				"确定", new ImageCodeConfirmListener(this, imageCodeEdit, bmp, captchaId));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops ticks from changing getCodeText after the fragment is destroyed.
		if (countDownTimer != null)
			countDownTimer.cancel();
	}

	/**
	 * Uses the ticket passed in, not the field. An empty number returns without any request;
	 * otherwise PhoneCheckCallback logs in after the phone check.
	 */
	public void checkCodeAndLogin(final String number, final String ticket) {
		if (StringUtils.isEmpty(number)) {
			return;
		}
		ApiClient.checkPhone(number, new PhoneCheckCallback(this, number, ticket));

	}

	/**
	 * Accepts a data-URI style value by keeping only the text after the first comma, e.g.
	 * "prefix,payload" becomes "payload"; text without a comma is decoded whole. Bad base64 throws
	 * and is caught, and bytes that are not an image make decodeByteArray return null, so callers
	 * must handle null.
	 */
	public Bitmap decodeBase64Bitmap(String data) {
		String[] strings = data.split(",");
		String content = strings.length > 1 ? strings[1] : data;
		Bitmap bmp = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(content, Base64.DEFAULT);
			bmp = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}

	public void requestVoiceCode() {
		// Sends the trimmed phone with a fixed value of 8; VoiceCodeCallback stores the ticket.
		ApiClient.requestVoiceCode(phoneEdit.getText().toString().trim(),
				8, new VoiceCodeCallback(this));
	}

	public void showCallWarningDialog() {
		String alertText = "点击确认按钮之后，示例应用将通过电话告知您验证码，请注意接听来电";
		// Confirming requests the call; cancel is given no listener.
		DialogUtils.showConfirm(getActivity(), alertText, "确认",
				new CallConfirmListener(this), "取消", null);
	}

	/**
	 * Any running timer is cancelled first so only one drives getCodeText. 30 seconds become 30000
	 * ms with 1000 ms ticks.
	 */
	public void startCountdown() {
		countdown = 30;
		if (countDownTimer != null)
			countDownTimer.cancel();
		countDownTimer = new SmsCountDown(this, countdown * 1000, 1000);
		countDownTimer.start();
	}

	/**
	 * Builds the dialog once, then each call lowers remainSeconds and posts the next step one
	 * second later. Trace: login sets 3, and the first call shows "3" and lowers it to 2. The
	 * runnable shows 2 and calls again (to 1), then shows 1 and calls again (to 0), then sees 0
	 * and closes the dialog.
	 */
	public void showSuccessDialog(final boolean isRegister) {
		if (getActivity() == null) {
			return;
		}
		if (successDialog == null) {
			successDialog = new Dialog(getActivity(),
					android.R.style.Theme_Translucent_NoTitleBar);

			View view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_success, null);
			successTitleText = (TextView) view
					.findViewById(R.id.success_title);
			successHintText = (TextView) view
					.findViewById(R.id.success_hint);
			successCountText = (TextView) view
					.findViewById(R.id.success_count);
			// The title is fixed when the dialog is built; later calls only pass isRegister along
			// to the runnable.
			successTitleText.setText(isRegister ? "注册成功" : "登录成功");
			successHintText.setText("新密码在我的'帐号设置'中设置");
			successCountText.setText("3秒后自动继续");

			WindowManager.LayoutParams params = successDialog.getWindow()
					.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.x = 0;
			params.y = 0;
			params.gravity = Gravity.CENTER;
			params.dimAmount = 0.5f;// 黑暗度
			successDialog.getWindow().setAttributes(params);
			successDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			successDialog.setContentView(view);
			successDialog.setCanceledOnTouchOutside(true);

			if (!(successDialog instanceof Dialog))
				successDialog.show();
			else
				VdsAgent.showDialog(successDialog);
		}

		remainSeconds -= 1;
		// A Handler made with no argument uses the current thread's looper, which is the UI thread
		// for these callbacks.
		Handler handler = new Handler();
		handler.postDelayed(new SuccessCountdownRunnable(this, isRegister),
				1000);
	}

	public void closeLoginPage() {
		// LoginActivity gets its own finishAndRedirect; any other host activity is simply
		// finished.
		if (getActivity() instanceof LoginActivity) {
			((LoginActivity) getActivity()).finishAndRedirect();
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Perfect-user mode with an incomplete profile moves the PerfectUserActivity host to its next
	 * page. Otherwise, after a fast or forLog login with an incomplete profile,
	 * PerfectUserActivity is started first, and then fromStart decides between enterMainFrame and
	 * closing the login page.
	 */
	public void onLoginFinished() {

		if (getActivity() == null) {
			return;
		}

		// Only the plain login mode logs this analytics event here.
		if (!fastLogin && !perfectUser) {
			AppUtils.onEvent(getActivity(), "quick_login", "reg");
		}
		if (perfectUser && !MyApplication.getInstance().getConfigInfo().isComplete()) {
			((PerfectUserActivity) getActivity()).advancePage();
		} else {

			if ((fastLogin || forLog)
					&& !MyApplication.getInstance().getConfigInfo().isComplete()) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PerfectUserActivity.class);
				intent.putExtra("fromStart", fromStart);
				intent.putExtra("hasPhone", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
			}

			if (fromStart) {
				enterMainFrame();
			} else {
				closeLoginPage();
			}
		}
	}

	/**
	 * Analytics for the perfect-user phone step; the params used here are "view", "success",
	 * "fail" and "skip".
	 */
	public void reportFinishPhone(String param) {
		if (getActivity() == null) {
			return;
		}
		AppUtils.onEvent(getActivity(), "Finish_phone",
				param);
	}

	/**
	 * Checks run in order: the phone must not be empty, then the code, then a ticket must exist,
	 * then the phone must have a valid format. Each failure shows a toast and sends no request.
	 */
	final void doLogin() {
		String codeText = codeEdit.getText().toString().trim();
		String phoneText = phoneEdit.getText().toString().trim();
		if (StringUtils.isEmpty(phoneText)) {
			showToast("请输入手机号");
			return;
		}
		if (StringUtils.isEmpty(codeText)) {
			showToast("请输入验证码");
			return;
		}
		AppUtils.onEvent(getActivity(), "quick_login", "input_code");
		// An empty ticket means no code was requested for the current phone text, because
		// PhoneTextWatcher clears it on every edit.
		if (StringUtils.isEmpty(ticket)) {
			showToast("验证码不对");
			return;
		}
		AppUtils.onEvent(getActivity(), "quick_login", "input_code");
		boolean checkPhone = StringUtils.isPhoneNumber(phoneText);
		if (!checkPhone) {
			showToast("输入的手机号格式不对");
			return;
		}
		AppUtils.onEvent(getActivity(), "quick_login", "number");
		// Perfect-user mode always passes forceConnect=true to the bind.
		if (perfectUser) {
			bindSnsAccount(true);
		} else {
			ApiClient.loginByCode(phoneText, codeText, ticket, loginCallback);
		}
	}

	/**
	 * Sends the WeChat identity with the phone, code and ticket. force_connect becomes "1" or "0"
	 * as a string, and a JSONException returns before any request is sent.
	 */
	public void bindSnsAccount(boolean forceConnect) {
		final String phoneNumber = phoneEdit.getText().toString().trim();
		final String code = codeEdit.getText().toString().trim();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sns_type", String.valueOf(LoginType.weixin.getValue()));
			jsonObject.put("sns_id", unionId);
			jsonObject.put("access_token", token);
			jsonObject.put("login", phoneNumber);
			String connect = forceConnect ? "1" : "0";
			jsonObject.put("force_connect", connect);
			jsonObject.put("code", code);
			jsonObject.put("ticket", ticket);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		ApiClient.bindSns(new JsonRequest(jsonObject.toString()),
				new BindSnsCallback(this));
	}

	/** Logging in needs the user's agreement to the terms. */
	static class AgreeCheckedListener implements CompoundButton.OnCheckedChangeListener {
		final FastLoginFragment fragment;
		final Button loginButton;

		AgreeCheckedListener(FastLoginFragment fragment, Button loginButton) {
			this.fragment = fragment;
			this.loginButton = loginButton;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the enabled state changes here; LoginClickListener still checks the box itself.
			loginButton.setEnabled(isChecked);
		}
	}

	/** The WeChat account bound to the phone (perfect-user mode): the user has logged in. */
	static class BindSnsCallback extends ApiCallback {
		final FastLoginFragment fragment;

		BindSnsCallback(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onStart() {
			if (fragment.getActivity() != null) {
				fragment.showProgressDialog("正在提交...");
			}
		}

		@Override
		public void success(Object obj) {
			if (fragment.getActivity() == null) {
				return;
			}
			// The progress dialog closes first, then analytics and the broadcast run, and
			// navigation comes last.
			fragment.dismissProgressDialog();
			fragment.reportFinishPhone("success");
			fragment.sendLoginBroadcast();
			fragment.onLoginFinished();
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.dismissProgressDialog();
			// The bind error message is shown and the user stays on this page to try again.
			fragment.reportFinishPhone("fail");
			fragment.showToast(msg);
		}
	}

	/** The user agreed to be called: the voice code is requested. */
	static class CallConfirmListener implements DialogInterface.OnClickListener {
		final FastLoginFragment fragment;

		CallConfirmListener(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			fragment.requestVoiceCode();
		}
	}

	/** The image code the server asks for before it sends an SMS: "image" (base64) and "captcha_id". */
	static class CaptchaCallback extends ApiCallback {
		final FastLoginFragment fragment;

		CaptchaCallback(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (fragment.getActivity() == null) {
				return;
			}
			// optString gives "" when the key is missing, which decodes to null and leads to the
			// toast below.
			Bitmap bmp = fragment.decodeBase64Bitmap(data.optString("image"));
			if (bmp == null) {
				fragment.showToast("获取验证码失败");
				return;
			}
			fragment.showImageCodeDialog(bmp, data.optString("captcha_id"));
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	static class CodeEditClickListener implements View.OnClickListener {
		final FastLoginFragment fragment;

		CodeEditClickListener(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Analytics only; tapping the code field has no other effect.
			AppUtils.onEvent(fragment.getActivity(), "quick_login", "code");
		}
	}

	/** Once the records are synced, the next screen opens and the login page closes. */
	static class EnterMainCallback extends ApiCallback {
		final FastLoginFragment fragment;
		final Intent intent;

		EnterMainCallback(FastLoginFragment fragment, Intent intent) {
			this.fragment = fragment;
			this.intent = intent;
		}

		@Override
		public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
			enter();
		}

		@Override
		public void handleFailure(int status, String msg, boolean network) {
			enter();
		}

		void enter() {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.startActivity(intent);
			// Finishing after the launch takes this screen off the back stack.
			fragment.getActivity().finish();
		}
	}

	/**
	 * "Get code". The first time an SMS is sent; once a code was sent (resend), the user chooses
	 * between a voice call and another SMS.
	 */
	static class GetCodeClickListener implements View.OnClickListener {
		final FastLoginFragment fragment;
		final boolean resend;

		GetCodeClickListener(FastLoginFragment fragment, boolean resend) {
			this.fragment = fragment;
			this.resend = resend;
		}

		@Override
		public void onClick(View v) {
			// Validation mirrors doLogin: an empty phone, then an invalid format, then no network
			// each stop the request with a toast.
			String phone = fragment.phoneEdit.getText().toString().trim();
			if (StringUtils.isEmpty(phone)) {
				fragment.showToast("请输入手机号");
				return;
			}
			if (!StringUtils.isPhoneNumber(phone)) {
				fragment.showToast("输入的手机号格式不对");
				return;
			}
			if (!fragment.checkNetwork()) {
				fragment.showToast("获取验证码失败，请检查网络链接");
				return;
			}
			AppUtils.onEvent(fragment.getActivity(), "quick_login", "get_code");
			if (resend) {
				fragment.showVoiceCodeDialog();
			} else {
				fragment.sendSmsCode("", "");
			}
		}
	}

	/** The typed image code goes with the SMS request. */
	static class ImageCodeConfirmListener implements DialogInterface.OnClickListener {
		final FastLoginFragment fragment;
		final EditText imageCodeEdit;
		final Bitmap bitmap;
		final String captchaId;

		ImageCodeConfirmListener(FastLoginFragment fragment, EditText imageCodeEdit, Bitmap bitmap,
				String captchaId) {
			this.fragment = fragment;
			this.imageCodeEdit = imageCodeEdit;
			this.bitmap = bitmap;
			this.captchaId = captchaId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String code = imageCodeEdit.getText().toString().trim();
			// An empty code keeps no request from being sent; the user can open the captcha again
			// by asking for a code.
			if (StringUtils.isEmpty(code)) {
				fragment.showToast("请输入图片中的验证码");
				return;
			}
			fragment.sendSmsCode(code, captchaId);
		}
	}

	/**
	 * The code login's answer (the api layer keeps the session): the app is told and the success
	 * dialog counts down to the next screen; "register" says whether the account is new.
	 */
	static class LoginCallbackHolder extends ApiCallback {
		final FastLoginFragment fragment;

		LoginCallbackHolder(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onStart() {
			if (fragment.getActivity() != null) {
				fragment.showProgressDialog("正在登录...");
			}
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.dismissProgressDialog();
			if (fragment.countDownTimer != null) {
				fragment.countDownTimer.cancel();
			}
			AppUtils.onEvent(fragment.getActivity(), "quick_login", "success");
			fragment.sendLoginBroadcast();
			fragment.remainSeconds = 3;
			fragment.showSuccessDialog(data.optBoolean("register"));
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.dismissProgressDialog();
			fragment.showToast(msg);
		}
	}

	static class LoginClickListener implements View.OnClickListener {
		final FastLoginFragment fragment;

		LoginClickListener(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			if (!fragment.agreeBox.isChecked()) {
				fragment.showToast("请先同意用户协议");
				return;
			}
			fragment.doLogin();
		}
	}

	/** Whether the phone has an account: a registered one logs in with the code, a new one registers by it. */
	static class PhoneCheckCallback extends ApiCallback {
		final FastLoginFragment fragment;
		final String number;
		final String ticket;

		PhoneCheckCallback(FastLoginFragment fragment, String number, String ticket) {
			this.fragment = fragment;
			this.number = number;
			this.ticket = ticket;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (fragment.getActivity() == null) {
				return;
			}
			// The registered flag only picks the analytics label; both cases log in with the same
			// call.
			AppUtils.onEvent(fragment.getActivity(), "quick_login", data.optBoolean("registered") ? "login" : "reg");
			// The code is read from the field at answer time, so it must not be cleared while the
			// check is pending.
			ApiClient.loginByCode(number, fragment.codeEdit.getText().toString().trim(), ticket,
					fragment.loginCallback);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	static class PhoneEditClickListener implements View.OnClickListener {
		final FastLoginFragment fragment;

		PhoneEditClickListener(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			AppUtils.onEvent(fragment.getActivity(), "quick_login", "phone");
		}
	}

	/** A code's ticket belongs to the phone it was sent to: a changed phone drops it. */
	static class PhoneTextWatcher implements TextWatcher {
		final FastLoginFragment fragment;

		PhoneTextWatcher(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit, even retyping the same number, clears the ticket, so a new code must be
			// requested.
			fragment.ticket = null;
		}
	}

	/** The user agreement, kept in the app's assets. */
	static class ProtocolClickListener implements View.OnClickListener {
		final FastLoginFragment fragment;

		ProtocolClickListener(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(fragment.getActivity(), WebBrowserActivity.class);
			// Opened from the packaged assets, so it loads without a network request.
			intent.putExtra("url", "file:///android_asset/agreement.html");
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			fragment.startActivity(intent);
		}
	}

	/** Perfect-user mode: the phone is skipped. */
	static class SkipClickListener implements View.OnClickListener {
		final FastLoginFragment fragment;

		SkipClickListener(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// No bind request is sent; onLoginFinished then handles the perfect-user path as if
			// the step were done.
			fragment.reportFinishPhone("skip");
			fragment.onLoginFinished();
		}
	}

	/** The SMS code was sent: its ticket is kept and the resend countdown starts. */
	static class SmsCodeCallback extends ApiCallback {
		final FastLoginFragment fragment;

		SmsCodeCallback(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (fragment.getActivity() == null) {
				return;
			}
			// The fallback keeps the previous ticket when the answer has none.
			fragment.ticket = data.optString("ticket", fragment.ticket);
			fragment.showToast("验证码已发送");
			fragment.startCountdown();
			// Focus moves to the code field so the user can type the code right away.
			fragment.codeEdit.requestFocus();
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() == null) {
				return;
			}
			// STATUS_NOT_MEET starts the captcha loop: requestImageCode, then CaptchaCallback,
			// then showImageCodeDialog, then ImageCodeConfirmListener, which calls sendSmsCode
			// with the typed code and returns here.
			if (errorCode == ApiClient.STATUS_NOT_MEET) {
				fragment.requestImageCode();
			} else {
				fragment.showToast(msg);
			}
		}
	}

	/** "Send an SMS code" in the didn't-get-a-code dialog. */
	static class SmsCodeOptionListener implements DialogInterface.OnClickListener {
		final FastLoginFragment fragment;

		SmsCodeOptionListener(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Sends another SMS with empty image-code values, just like the first request.
			fragment.sendSmsCode("", "");
		}
	}

	/** "Free voice code" in the didn't-get-a-code dialog. */
	static class VoiceCodeOptionListener implements DialogInterface.OnClickListener {
		final FastLoginFragment fragment;

		VoiceCodeOptionListener(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A call is not requested directly; the warning dialog must be confirmed first.
			fragment.showCallWarningDialog();
		}
	}

	/** The resend countdown on the "get code" text; at the end the user may ask again. */
	static class SmsCountDown extends CountDownTimer {
		final FastLoginFragment fragment;

		SmsCountDown(FastLoginFragment fragment, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.fragment = fragment;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 29400 ms left shows as 29.
			fragment.countdown = (int) (millisUntilFinished / 1000);
			// Disabled on every tick so the text cannot be pressed during the countdown.
			fragment.getCodeText.setEnabled(false);
			fragment.getCodeText.setText(fragment.countdown + "秒后重新获取");
		}

		@Override
		public void onFinish() {
			fragment.countdown = 0;
			fragment.getCodeText.setEnabled(true);
			fragment.getCodeText.setText("重新获取");
			// From now on, presses use resend=true and show the SMS or voice choice instead of
			// sending an SMS directly.
			fragment.getCodeText.setOnClickListener(new GetCodeClickListener(fragment, true));
		}
	}

	/** One second of the success dialog; at 0 it closes and login finishes. */
	static class SuccessCountdownRunnable implements Runnable {
		final FastLoginFragment fragment;
		final boolean isRegister;

		SuccessCountdownRunnable(FastLoginFragment fragment, boolean isRegister) {
			this.fragment = fragment;
			this.isRegister = isRegister;
		}

		@Override
		public void run() {
			// This stops the chain if the fragment has detached or the dialog has already closed.
			if (fragment.getActivity() == null || fragment.successDialog == null) {
				return;
			}
			if (fragment.remainSeconds > 0) {
				// The text shows the current value, and the next showSuccessDialog call lowers it
				// and posts the next step.
				fragment.successCountText.setText(fragment.remainSeconds + "秒后自动继续");
				fragment.showSuccessDialog(isRegister);
				return;
			}
			fragment.successDialog.dismiss();
			fragment.successDialog = null;
			// Reset so a later login starts its countdown from 3 again.
			fragment.remainSeconds = 3;
			fragment.onLoginFinished();
		}
	}

	/** The voice code is on its way: its ticket is kept and the countdown starts. */
	static class VoiceCodeCallback extends ApiCallback {
		final FastLoginFragment fragment;

		VoiceCodeCallback(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (fragment.getActivity() == null) {
				return;
			}
			// As with SMS, a missing ticket in the answer keeps the old one.
			fragment.ticket = data.optString("ticket", fragment.ticket);
			fragment.showToast("请注意接听来电");
			// Calling and SMS share one countdown, so neither can be requested again until it
			// ends.
			fragment.startCountdown();
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	/** Whether the cached WeChat account is bound to a user: bound logs in, else binding opens. */
	static class WeixinBindingCallback extends ApiCallback {
		final FastLoginFragment fragment;

		WeixinBindingCallback(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (fragment.getActivity() == null) {
				return;
			}
			// "bind" is read first, with "bound" used only when "bind" is missing; when both are
			// missing the result is false and the binding screen opens.
			if (data.optBoolean("bind", data.optBoolean("bound"))) {
				fragment.sendWeixinAuth();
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

	static class WeixinClickListener implements View.OnClickListener {
		final FastLoginFragment fragment;

		WeixinClickListener(FastLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The analytics event is logged before the cache check, so it is counted even when the
			// binding screen opens.
			AppUtils.onEvent(fragment.getActivity(), "quick_login", "weixin");
			fragment.onWeixinLoginClick();
		}
	}
}
