/*
 * Shows a screen that either asks the user to bind WeChat or, once a WeChat account binding
 * exists, guides them to follow the public account; refreshBindState switches between the two.
 * Binding runs in steps. A tap on the bind layout sends a WeChat sign-in request and shows a
 * loading dialog. A broadcast brings back a code, the code goes to the server, and on success the
 * user info is fetched again and the screen redrawn. The wxAuthPending flag ties each broadcast to
 * a request started here. The guide dialog runs a one-second countdown through CountdownRunnable
 * on the shared countdown field before opening WeChat.
 */
package com.dorvevik.mind;
import android.content.Intent;


import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.AccountBinding;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PayHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class BirthgroupWeixinActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Created and registered in onCreate; sendReq in startWxAuth depends on that.
	 */
	private IWXAPI wxApi;

	private TextView tipText;
	private TextView guideButton;
	private LinearLayout bindLayout;
	private LinearLayout followLayout;
	private Button createButton;

	private TextView guideTitleText;
	private TextView guideTipText;
	/**
	 * Shared with CountdownRunnable, which rewrites its text on each tick.
	 */
	TextView guideCountdownText;
	Dialog guideDialog;
	private Dialog loadingDialog;
	private ImageView loadingImage;
	/**
	 * Seconds left on the guide countdown, shared between showGuideDialog and CountdownRunnable;
	 * both reset it to 3.
	 */
	int countdown = 3;
	/**
	 * Set just before a sign-in request is sent and cleared by the first broadcast that carries a
	 * code. A code therefore reaches the server at most once per request, and broadcasts with no
	 * request in flight are ignored.
	 */
	boolean wxAuthPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin);
		setTitle("开启生日群黑科技");

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// Results of the WeChat sign-in arrive as a broadcast with this action; the matching
		// unregister is in onDestroy, so the two must stay paired.
		this.registerReceiver(wxReceiver, new IntentFilter(
				"com.octinn.weixin"));

		tipText = (TextView) findViewById(R.id.text_tip);
		guideButton = (TextView) findViewById(R.id.text_guide);
		bindLayout = (LinearLayout) findViewById(R.id.layout_bind);
		followLayout = (LinearLayout) findViewById(R.id.layout_follow);
		createButton = (Button) findViewById(R.id.button_create);
		guideButton.setOnClickListener(this);
		bindLayout.setOnClickListener(this);
		createButton.setOnClickListener(this);
		// Picks the first layout from the user info the application already holds, before any
		// server call.
		refreshBindState();
	}

	/**
	 * A WeChat binding in the cached user info shows the follow layout and the guide button;
	 * otherwise only the bind layout shows. Each branch logs a view under its own event name.
	 */
	public void refreshBindState() {
		if (findBirthdayById(AccountBinding.TYPE_WEIXIN) != null) {
			AppUtils.logEvent(this, "birthgroup_guan",
					"view");
			tipText.setText(Html.fromHtml("关注微信公众号<br/>好友生日快来时会收到微信提醒"));
			guideButton.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.GONE);
			followLayout.setVisibility(View.VISIBLE);
		} else {
			AppUtils.logEvent(this, "birthgroup_bang", "view");
			tipText.setText(Html.fromHtml("绑定微信<br/>即可创建生日群<br/>获取微信群好友生日"));
			guideButton.setVisibility(View.GONE);
			bindLayout.setVisibility(View.VISIBLE);
			followLayout.setVisibility(View.GONE);
		}
	}

	public void refreshData() {
		// The answer arrives in RefreshCallback, which calls refreshBindState, so the layout
		// follows the server's latest bindings.
		ApiClient.fetchUserInfo(new RefreshCallback(this));
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		// Reports the click to the analytics agent before it is handled.
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
		case R.id.text_guide:
			showGuideDialog();
			break;
		case R.id.layout_bind:
			startWxAuth();
			break;
		case R.id.button_create:
			AppUtils.logEvent(this, "birthgroup_guan",
					"creat");
			// Creating a group here only logs the event and closes the screen.
			finish();
			break;
		default:
			break;
		}
	}

	private void startWxAuth() {
		AppUtils.logEvent(this, "birthgroup_bang", "click");
		// Both checks return before the flag is set or the loading dialog is shown, so a failed
		// check leaves no pending request.
		if (!ApiClient.isNetworkAvailable(this)) {
			showShortToast("没有连接网络");
			return;
		}
		if (!isWxInstalled()) {
			showShortToast("尚未安装微信");
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "bond";
		// Set before sendReq so that a broadcast arriving straight after the request is still
		// accepted.
		wxAuthPending = true;
		wxApi.sendReq(req);
		// The loading dialog stays up until onResume dismisses it when the user comes back to this
		// screen.
		showLoadingDialog();
	}

	public void showGuideDialog() {
		AppUtils.logEvent(this, "birthgroup_guan",
				"click");

		// The dialog is built only on the first call; every call shows it again and restarts the
		// countdown.
		if (guideDialog == null) {
			guideDialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);
			View view = getLayoutInflater().inflate(R.layout.dialog_guide, null);
			guideCountdownText = (TextView) view
					.findViewById(R.id.guide_countdown_text);
			guideTipText = (TextView) view.findViewById(R.id.guide_tip_text);
			guideTitleText = (TextView) view.findViewById(R.id.guide_title_text);
			guideTitleText.setVisibility(View.GONE);
			guideCountdownText.setText("3秒后跳转到微信");
			guideTipText.setText(Html
					.fromHtml("1.上滑到顶部搜索栏<br/>2.粘贴或输入'心意点点'<br/>3.搜索公众号即可关注<br/>"));
			LayoutParams localLayoutParams = guideDialog.getWindow()
					.getAttributes();
			localLayoutParams.width = LayoutParams.MATCH_PARENT;
			localLayoutParams.height = LayoutParams.MATCH_PARENT;
			localLayoutParams.x = 0;
			localLayoutParams.y = 0;
			localLayoutParams.gravity = Gravity.CENTER;
			// Dims what lies behind at half strength; the FLAG_DIM_BEHIND added below is what
			// makes the dim amount take effect.
			localLayoutParams.dimAmount = 0.5F;
			guideDialog.getWindow().setAttributes(localLayoutParams);
			guideDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			guideDialog.setContentView(view);
			guideDialog.setCanceledOnTouchOutside(true);
		}
		// Reset on every show, since the last countdown left the text at its last value.
		guideCountdownText.setText("3秒后跳转到微信");
		// guideDialog is never null here, so the instanceof test always holds and the dialog is
		// shown through VdsAgent.showDialog.
		if (!(guideDialog instanceof Dialog)) {
			guideDialog.show();
		} else {
			VdsAgent.showDialog(guideDialog);
		}
		// The countdown restarts at 3 on every call, so each call leaves 2 and posts a tick one
		// second later.
		countdown = 3;
		countdown--;
		// The ticks run as follows: run 1 shows 2 and leaves 1, run 2 shows 1 and leaves 0, and
		// run 3 dismisses the dialog and opens WeChat, about three seconds after the show.
		new Handler().postDelayed(new CountdownRunnable(this), 1000);
	}

	public void showLoadingDialog() {
		// Built once and reused; loadingImage is set up only here, and onResume relies on that
		// when it checks both fields.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);
			View view = getLayoutInflater().inflate(R.layout.dialog_loading,
					null);
			loadingImage = (ImageView) view.findViewById(R.id.loading_imageview);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.align_anim);
			loadingImage.startAnimation(animation);
			LayoutParams localLayoutParams = loadingDialog.getWindow()
					.getAttributes();
			localLayoutParams.width = LayoutParams.MATCH_PARENT;
			localLayoutParams.height = LayoutParams.MATCH_PARENT;
			localLayoutParams.x = 0;
			localLayoutParams.y = 0;
			localLayoutParams.gravity = Gravity.CENTER;
			localLayoutParams.dimAmount = 0.5F;
			loadingDialog.getWindow().setAttributes(localLayoutParams);
			loadingDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			loadingDialog.setContentView(view);
			loadingDialog.setCanceledOnTouchOutside(true);
		}
		// As with the guide dialog, the test always holds, so VdsAgent.showDialog shows it.
		if (!(loadingDialog instanceof Dialog)) {
			loadingDialog.show();
		} else {
			VdsAgent.showDialog(loadingDialog);
		}
	}

	/**
	 * The code comes from WxBindReceiver; BindCallback handles the server's answer.
	 */
	public void sendGroupRequest(String code) {
		ApiClient.bindWeixin(code, new BindCallback(this));
	}

	/**
	 * On success CreateCallback toasts the name, returns RESULT_OK to the caller and closes this
	 * screen.
	 */
	public void createBirthday(int type, String name, String date, boolean all) {
		ApiClient.createBirthGroup(type, name, date, all, new CreateCallback(this,
				type, name, date));
	}

	/**
	 * Scans the cached user info's account bindings and returns the first one whose type matches.
	 * Returns null when there is no user info, no binding or no match.
	 */
	public AccountBinding findBirthdayById(int birthgroupType) {
		AccountBinding birthday = null;
		UserInfo userInfo = MyApplication.getInstance().getUserInfo();
		if (userInfo != null) {
			ArrayList accountBindings = userInfo.getAccountBindings();
			if (accountBindings != null && accountBindings.size() != 0) {
				Iterator iterator = accountBindings.iterator();
				while (iterator.hasNext()) {
					birthday = (AccountBinding) iterator.next();
					if (birthday.getType() == birthgroupType) {
						break;
					}
					// Reset after each miss so that running off the end returns null instead of
					// the last binding seen.
					birthday = null;
				}
			}
		}
		return birthday;
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			exitPage();
			VdsAgent.handleClickResult(new Boolean(true));
			return true;
		}
		boolean result = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(result));
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here as well as through the home button, so both paths log through
		// exitPage before finishing.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exitPage() {
		// The event name records which of the two layouts the user left from.
		if (findBirthdayById(AccountBinding.TYPE_WEIXIN) == null) {
			AppUtils.logEvent(this, "birthgroup_bang", "back");
		} else {
			AppUtils.logEvent(this, "birthgroup_guan", "back");
		}
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both fields are set together in showLoadingDialog, so non-null means the dialog was
		// built. It is dismissed whenever the screen resumes, such as on return from WeChat.
		if ((loadingDialog != null) && (loadingImage != null)) {
			loadingDialog.dismiss();
			loadingImage.clearAnimation();
		}
		// Resuming rereads the user info from the server only once the guide dialog has been
		// built.
		if (guideDialog != null) {
			refreshData();
		}
	}

	private boolean isWxInstalled() {
		return PayHelper.getInstance(this).isWeixinInstalled();
	}

	/**
	 * Field initialisers run before onCreate, so the receiver exists when onCreate registers it.
	 */
	private final BroadcastReceiver wxReceiver = new WxBindReceiver(this);

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(this.wxReceiver);
		super.onDestroy();
	}

	/** WeChat's answer to the sign-in started here: its code binds the account. */
	static class WxBindReceiver extends BroadcastReceiver {
		final BirthgroupWeixinActivity a;

		WxBindReceiver(BirthgroupWeixinActivity a) {
			this.a = a;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// Ignored unless a request from startWxAuth is pending and the code is non-empty. The
			// flag is cleared before the server call, so a repeated broadcast cannot bind twice.
			String code = intent.getStringExtra("code");
			if (a.wxAuthPending && code != null && code.length() > 0) {
				a.wxAuthPending = false;
				a.sendGroupRequest(code);
			}
		}
	}

	/** WeChat is bound: the account is read again, which switches the screen to following. */
	static class BindCallback extends com.dorvevik.mind.api.ApiCallback {
		final BirthgroupWeixinActivity a;

		BindCallback(BirthgroupWeixinActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
			AppUtils.logEvent(a, "birthgroup_bang", "success");
			a.showShortToast("绑定成功");
			a.refreshData();
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.showShortToast(msg);
		}
	}

	static class RefreshCallback extends com.dorvevik.mind.api.ApiCallback {
		final BirthgroupWeixinActivity a;

		RefreshCallback(BirthgroupWeixinActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			// A reply that arrives after the screen began finishing does not touch its views.
			if (!a.isFinishing()) {
				a.refreshBindState();
			}
		}
	}

	static class CreateCallback extends com.dorvevik.mind.api.ApiCallback {
		final BirthgroupWeixinActivity a;
		final int type;
		final String name, date;

		CreateCallback(BirthgroupWeixinActivity a, int type, String name, String date) {
			this.a = a;
			this.type = type;
			this.name = name;
			this.date = date;
		}

		@Override
		public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
			a.showShortToast("生日群“" + name + "”已创建");
			// The result is set before finish so that the calling screen receives it.
			a.setResult(RESULT_OK);
			a.finish();
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.showShortToast(msg);
		}
	}

	/** Counts the guide down a second at a time; at zero the account name is copied and WeChat opens. */
	static class CountdownRunnable implements Runnable {
		final BirthgroupWeixinActivity a;

		CountdownRunnable(BirthgroupWeixinActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			// Stops the chain when the screen is closing or the dialog is no longer showing, for
			// example after a touch outside. WeChat opens only if the dialog is still up at zero.
			if (a.isFinishing() || a.guideDialog == null || !a.guideDialog.isShowing()) {
				return;
			}
			if (a.countdown > 0) {
				a.guideCountdownText.setText(a.countdown + "秒后跳转到微信");
				a.countdown--;
				// The same runnable reposts itself once a second.
				new Handler().postDelayed(this, 1000);
				return;
			}
			a.guideDialog.dismiss();
			a.countdown = 3;
			a.clip("心意点点");
			// getLaunchIntentForPackage returns null when the package is not installed, and then
			// nothing opens.
			Intent wx = a.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
			if (wx != null) {
				a.startActivity(wx);
			}
		}
	}
}
