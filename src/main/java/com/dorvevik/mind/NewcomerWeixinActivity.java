/*
 * Runs the newcomer guide step that links a WeChat account to the user and then leads them to
 * follow a public account. refreshBindState picks the button's action: follow when a WeChat
 * binding exists, otherwise an auth request to WeChat. The reply arrives as a broadcast to
 * WeixinAuthReceiver, and its code passes through bindWeixin and then saveWeixinInfo, each server
 * callback starting the next step. showBound then switches to follow mode and checks the
 * subscription. Following copies the account name and shows a three-second guide before WeChat
 * opens; onResume checks again, and once the user is subscribed finishWithResult hands both flags
 * back.
 */
package com.dorvevik.mind;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.AccountBinding;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PayHelper;

import java.util.ArrayList;
import android.content.Context;
import android.text.TextUtils;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;

/**
 * 关注微信公众号，绑定微信
 */
public class NewcomerWeixinActivity extends BaseActivity {
	/**
	 * Created and registered in onCreate; sendLoginAuth and sendBindAuth send their requests
	 * through it.
	 */
	IWXAPI wxApi;

	private TextView bindTipView;
	private Button actionButton;
	Dialog guideDialog;
	TextView guideTitleView;
	private TextView guideContentView;
	private TextView guideHintView;
	private Dialog bindDialog;
	private ImageView loadingImage;
	/**
	 * Seconds left on the guide dialog; the follow button sets it to 3 and each showGuideDialog
	 * call takes one off.
	 */
	int guideCountdown = 3;

	/**
	 * Set once a WeChat binding is known; onResume then rechecks the subscription, and
	 * finishWithResult returns the flag.
	 */
	private boolean hasBoundWeixin;
	boolean hasSubscribeWeixin;
	/**
	 * Set when an auth request is sent and cleared by the next broadcast, so broadcasts with no
	 * request pending are ignored.
	 */
	boolean weixinAuthPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newcomer_weixin_layout);
		setTitle("关注微信公众号");
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		// Registered here and unregistered in onDestroy, so auth replies are heard only while this
		// screen exists.
		registerReceiver(this.weixinReceiver, new IntentFilter(
				"com.octinn.weixin"));

		bindTipView = (TextView) findViewById(R.id.weixin_tip);
		actionButton = (Button) findViewById(R.id.weixin_action);
		refreshBindState();
	}

	/**
	 * Logged in with a WeChat binding means follow mode. Otherwise the tip shows, and the button
	 * sends an auth request tagged start when logged in or bond when not.
	 */
	public void refreshBindState() {
		if (isLogin()
				&& findContactById(AccountBinding.TYPE_WEIXIN) != null) {
			hasBoundWeixin = true;
			// 已绑定微信
			AppUtils.logEvent(this, "beginners_guide_2_weixin2", "view");
			bindTipView.setVisibility(View.GONE);
			actionButton.setText("现在去关注");
			actionButton.setOnClickListener(followListener);
		} else {
			AppUtils.logEvent(this, "beginners_guide_2_weixin1", "view");
			bindTipView.setVisibility(View.VISIBLE);
			actionButton.setText("现在去绑定");
			actionButton.setOnClickListener(isLogin() ? loginWeixinListener
					: bindListener);
		}
	}

	public void checkSubscription() {
		ApiClient.checkWeixinSubscribe(new WeixinSubscribeHandler(this));
	}

	public boolean isLogin() {
		// Here, being logged in means the app has a phone number for the user.
		return MyApplication.getInstance().hasPhone();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		if (item.getItemId() == android.R.id.home) {
			finishWithResult();
			VdsAgent.handleClickResult(new Boolean(true));
			return true;
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	/**
	 * Same as in the care step: the main screen opens at position 1 and this screen closes.
	 */
	public void gotoMainFrame() {
		Intent intent = new Intent();
		intent.setClass(this, MainFrameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("position", 1);
		startActivity(intent);
		this.finish();
	}

	/**
	 * From contacts the guide ends on the main screen; otherwise result code 1 carries
	 * hasBoundWeixin and hasSubscribeWeixin back to the caller.
	 */
	public void finishWithResult() {
		if (getIntent().getBooleanExtra("fromContact", false)) {
			gotoMainFrame();
		} else {
			Intent intent = new Intent();
			intent.putExtra("hasBoundWeixin", hasBoundWeixin);
			intent.putExtra("hasSubscribeWeixin", hasSubscribeWeixin);
			setResult(1, intent);
			finish();
		}
	}

	/**
	 * These listeners are field initializers, so they exist before onCreate calls
	 * refreshBindState.
	 */
	private View.OnClickListener loginWeixinListener = new WeixinLoginClickListener(this);

	private View.OnClickListener followListener = new WeixinFollowClickListener(this);

	private View.OnClickListener bindListener = new WeixinBindClickListener(this);

	/**
	 * Checks the network and then the WeChat install, each failing with a toast and no request.
	 * Only after both pass is the pending flag set, the request sent with state start and the
	 * loading dialog shown.
	 */
	final void sendLoginAuth() {
		if (!ApiClient.isNetworkAvailable(this)) {
			showShortToast("没有连接网络");
			return;
		}
		if (!isWeixinInstalled()) {
			showShortToast("尚未安装微信");
			return;
		}
		MobclickAgent.onEvent(this, "weixin_auth");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "start";
		weixinAuthPending = true;
		wxApi.sendReq(req);
		showLoadingDialog();
		MobclickAgent.onEvent(this, "weixin_login");
	}

	/**
	 * Same checks and steps as sendLoginAuth, but the state is bond and no analytics event is
	 * logged.
	 */
	final void sendBindAuth() {
		if (!ApiClient.isNetworkAvailable(this)) {
			showShortToast("没有连接网络");
			return;
		}
		if (!isWeixinInstalled()) {
			showShortToast("尚未安装微信");
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "bond";
		weixinAuthPending = true;
		wxApi.sendReq(req);
		showLoadingDialog();
	}

	/**
	 * Builds the dialog once, with its title on 3 and fixed steps; each call counts one second and
	 * schedules WeixinGuideRunnable, which updates the title and calls back here.
	 */
	public void showGuideDialog() {
		if (guideDialog == null) {
			guideDialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);
			LayoutInflater factory = this.getLayoutInflater();// 获取LayoutInflater对象
			View view = factory.inflate(
					R.layout.gxf_doubt_status_dialog, null);
			guideTitleView = (TextView) view.findViewById(R.id.desc);
			guideContentView = (TextView) view.findViewById(R.id.dialog_text);
			guideHintView = (TextView) view.findViewById(R.id.dialog_hint);
			guideHintView.setVisibility(View.GONE);
			guideTitleView.setText("3秒后跳转到微信");
			guideContentView
					.setText(Html
							.fromHtml("1.上滑到顶部搜索栏<br/>"
									+ "2.粘贴或输入'示例助手'<br/>"
									+ "3.搜索公众号即可关注<br/>"));
			WindowManager.LayoutParams lp = guideDialog.getWindow()
					.getAttributes();
			lp.width = WindowManager.LayoutParams.FILL_PARENT;// 设置宽度
			lp.height = WindowManager.LayoutParams.FILL_PARENT;// 设置高度
			lp.x = 0;// 新位置X坐标
			lp.y = 0; // 新位置Y坐标
			lp.gravity = Gravity.CENTER;
			lp.dimAmount = 0.5f;
			guideDialog.getWindow().setAttributes(lp);
			guideDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			guideDialog.setContentView(view);
			guideDialog.setCanceledOnTouchOutside(true);
			if (!(guideDialog instanceof Dialog)) {
				guideDialog.show();
			} else {
				VdsAgent.showDialog(guideDialog);
			}
		}
		// From 3, this call makes 2, the next two ticks bring it to 1 and then 0, and the tick
		// after that opens WeChat, about three seconds after the tap.
		guideCountdown--;
		new Handler().postDelayed(new WeixinGuideRunnable(this), 1000L);
	}

	/**
	 * Built only once but, unlike the guide dialog, shown on every call; onResume hides it again.
	 */
	public void showLoadingDialog() {
		if (bindDialog == null) {
			bindDialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);
			LayoutInflater factory = this.getLayoutInflater();// 获取LayoutInflater对象
			View view = factory.inflate(R.layout.gxf_loading_dialog,
					null);
			loadingImage = (ImageView) view.findViewById(R.id.loading);
			Animation operatingAnim = AnimationUtils.loadAnimation(
					this, R.anim.loading_rotate);
			loadingImage.startAnimation(operatingAnim);
			WindowManager.LayoutParams lp = bindDialog.getWindow()
					.getAttributes();
			lp.width = WindowManager.LayoutParams.FILL_PARENT;// 设置宽度
			lp.height = WindowManager.LayoutParams.FILL_PARENT;// 设置高度
			lp.x = 0;// 新位置X坐标
			lp.y = 0; // 新位置Y坐标
			lp.gravity = Gravity.CENTER;
			lp.dimAmount = 0.5f;
			bindDialog.getWindow().setAttributes(lp);
			bindDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			bindDialog.setContentView(view);
			bindDialog.setCanceledOnTouchOutside(true);
		}
		if (!(bindDialog instanceof Dialog)) {
			bindDialog.show();
		} else {
			VdsAgent.showDialog(bindDialog);
		}
	}

	private final BroadcastReceiver weixinReceiver = new WeixinAuthReceiver(this);

	/**
	 * The server exchanges the auth code; WeixinBindHandler then saves the returned codes.
	 */
	public void bindWeixin(String code) {
		ApiClient.bindWeixin(code, new WeixinBindHandler(this));
	}

	public void saveWeixinInfo(int userId, String fCode, String dCode,
			boolean saveEvent) {
		ApiClient.saveAccountBinding(userId, fCode, dCode, saveEvent,
				new WeixinSaveHandler(this, userId, fCode, dCode));
	}

	/**
	 * Returns the first binding whose type matches, or null when there is no user info, no
	 * bindings or no match.
	 */
	public AccountBinding findContactById(int socialAccountId) {
		UserInfo userInfo = MyApplication.getInstance().getUserInfo();
		if (userInfo == null) {
			return null;
		}
		ArrayList<AccountBinding> contacts = userInfo.getBindings();
		if (contacts == null || contacts.size() == 0) {
			return null;
		}
		for (AccountBinding contact : contacts) {
			if (contact.getType() == socialAccountId) {
				return contact;
			}
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from WeChat closes the loading dialog left by an auth request and stops its
		// spinning image.
		if (bindDialog != null && loadingImage != null) {
			bindDialog.dismiss();
			loadingImage.clearAnimation();
		}
		// A bound user may have just followed the account in WeChat, so the subscription is
		// checked again on each resume.
		if (hasBoundWeixin) {
			checkSubscription();
		}
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(this.weixinReceiver);
		super.onDestroy();
	}

	/**
	 * 判断微信客户端是否已安装
	 */
	private boolean isWeixinInstalled() {
		return PayHelper.getInstance(this).isWeixinInstalled();
	}

	/** Bound: the button now leads to following the public account, whose state is checked. */
	final void showBound() {
		hasBoundWeixin = true;
		AppUtils.logEvent(this, "beginners_guide_2_weixin2", "view");
		bindTipView.setVisibility(View.GONE);
		actionButton.setText("现在去关注");
		actionButton.setOnClickListener(followListener);
		// Asks at once whether the account is already followed.
		checkSubscription();
	}

	static class WeixinLoginClickListener implements View.OnClickListener {
		final NewcomerWeixinActivity a;

		WeixinLoginClickListener(NewcomerWeixinActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.sendLoginAuth();
		}
	}

	static class WeixinBindClickListener implements View.OnClickListener {
		final NewcomerWeixinActivity a;

		WeixinBindClickListener(NewcomerWeixinActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.sendBindAuth();
		}
	}

	/** Copies the account's name (to paste into WeChat's search) and shows the guide before WeChat opens. */
	static class WeixinFollowClickListener implements View.OnClickListener {
		final NewcomerWeixinActivity a;

		WeixinFollowClickListener(NewcomerWeixinActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			AppUtils.logEvent(a, "beginners_guide_2_weixin2", "follow");
			// The copied name is the one the guide steps tell the user to paste into the search
			// bar.
			a.clip("示例助手");
			// Resets the countdown so each tap starts a fresh three-second guide.
			a.guideCountdown = 3;
			a.showGuideDialog();
		}
	}

	/** One second of the guide's countdown; at zero WeChat opens. */
	static class WeixinGuideRunnable implements Runnable {
		final NewcomerWeixinActivity a;

		WeixinGuideRunnable(NewcomerWeixinActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			if (a.isFinishing()) {
				return;
			}
			if (a.guideCountdown > 0) {
				// The title is set before showGuideDialog takes the second off, so it reads 2 and
				// then 1.
				a.guideTitleView.setText(a.guideCountdown + "秒后跳转到微信");
				a.showGuideDialog();
				return;
			}
			if (a.guideDialog != null && a.guideDialog.isShowing()) {
				a.guideDialog.dismiss();
			}
			// A null launch intent means WeChat is not installed, which is reported with a toast
			// instead.
			Intent intent = a.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
			if (intent == null) {
				a.showShortToast("尚未安装微信");
				return;
			}
			a.startActivity(intent);
		}
	}

	/** WeChat's answer to the auth request: its code is bound to the account. */
	static class WeixinAuthReceiver extends BroadcastReceiver {
		final NewcomerWeixinActivity a;

		WeixinAuthReceiver(NewcomerWeixinActivity a) {
			this.a = a;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("code");
			// A broadcast with no request pending is dropped. A pending one is used up even when
			// its code is empty, which is reported as a failed auth.
			if (!a.weixinAuthPending) {
				return;
			}
			a.weixinAuthPending = false;
			if (TextUtils.isEmpty(code)) {
				a.showShortToast("微信授权失败");
				return;
			}
			a.bindWeixin(code);
		}
	}

	/** The WeChat account was found: its codes are kept with the user's account. */
	static class WeixinBindHandler extends ApiCallback {
		final NewcomerWeixinActivity a;

		WeixinBindHandler(NewcomerWeixinActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (!a.isFinishing()) {
				// Missing fields fall back to 0 from optInt and an empty string from optString;
				// saveEvent is passed as true.
				a.saveWeixinInfo(data.optInt("userId"), data.optString("friendCode"),
						data.optString("dayCode"), true);
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/**
	 * Saves the WeChat codes with the user's account and, on success, switches the screen to
	 * follow mode.
	 */
	static class WeixinSaveHandler extends ApiCallback {
		final NewcomerWeixinActivity a;
		final int userId;
		final String fCode;
		final String dCode;

		WeixinSaveHandler(NewcomerWeixinActivity a, int userId, String fCode, String dCode) {
			this.a = a;
			this.userId = userId;
			this.fCode = fCode;
			this.dCode = dCode;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (a.isFinishing()) {
				return;
			}
			a.showShortToast("绑定成功");
			a.showBound();
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** Whether the user follows the public account; once followed, the guide is done. */
	static class WeixinSubscribeHandler extends ApiCallback {
		final NewcomerWeixinActivity a;

		WeixinSubscribeHandler(NewcomerWeixinActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (a.isFinishing()) {
				return;
			}
			// A missing subscribed field reads as false and leaves the screen open; only true
			// finishes the guide.
			a.hasSubscribeWeixin = data.optBoolean("subscribed");
			if (a.hasSubscribeWeixin) {
				AppUtils.logEvent(a, "beginners_guide_2_weixin2", "subscribed");
				a.showShortToast("已关注公众号");
				a.finishWithResult();
			}
		}
	}
}
