/*
 * Shows a message handed over from WeChat. The "showmsg_message" extra is parsed by PayHelper into
 * a PayResponse, and a failed parse closes the screen at once. Otherwise a dialog asks the user to
 * agree, with its text depending on the message type. On agreement, handleMessageAction adds the
 * friend (type 1), sends a reply through WeChat (type 2) or opens the splash screen (any other
 * type), then finishes.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.PayResponse;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PayHelper;
import com.dorvevik.mind.utils.ThemeUtils;
import android.content.DialogInterface;

/**
 * 第三方显示消息结果
 */
public class ShowFromWXActivity extends Activity {
	
	/**
	 * The friend in the parsed message; only type 1 stores it.
	 */
	private Person friendInfo;
	private int messageType;
	
	/**
	 * Page name used to pair the analytics start and end events in onResume and onPause.
	 */
	String pageName = "ShowFromWXActivity";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the layout uses it.
		this.setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_show_from_wx);

		handleShowMessage();
	}

	/**
	 * 第3方消息的处理
	 */
	private void handleShowMessage() {

		getIntent().getStringExtra("showmsg_title");
		// 获取消息具体内容
		String strTitle = getIntent().getStringExtra("showmsg_message");

		// 处理解析过程
		PayResponse Resp = null;
		// Any parse exception is only logged; Resp stays null and the screen closes.
		try {
			PayHelper wxUtils = PayHelper.getInstance(this, true);
			Resp = wxUtils.parseMessage(strTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (Resp == null) {
			System.out.println("Resp is null//////////////");
			finish();
		} else {
			friendInfo = Resp.getFriend();
			messageType = Resp.getType();
			FriendDialogListener friendDialogListener = new FriendDialogListener(this);
			// Type 1 names the friend, type 2 asks to reply, and any other type shows the upgrade
			// text. Both buttons share one listener, which tells them apart by `which`.
			DialogUtils.showConfirmDialog(
					this,
					messageType == 1 ? "你的好友" + Resp.getFriend().getName()
							+ "已告诉Ta的生日，是否添加？"
							: (messageType == 2 ? "你的好友想加入你的生日，是否通过微信告诉Ta?"
									: "礼物小助手客户端版本过低，无法处理此消息，请升级到最新版"),
					"同意", friendDialogListener,"拒绝",friendDialogListener);
		}
	}

	/**
	 * 根据消息类型处理
	 */
	final void handleMessageAction() {
		// Type 1 adds the friend and shows a toast, type 2 sends to WeChat, and anything else
		// starts the splash screen in a new task.
		switch (messageType) {
		case 1:
			DaoManager.getInstance().addPerson(friendInfo);
			final Toast toast = Toast.makeText(getApplicationContext(), "添加成功",
					Toast.LENGTH_SHORT);
			if (toast instanceof Toast) {
				VdsAgent.showToast(toast);
			} else {
				toast.show();
			}
			break;
		case 2:
			WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
			PayHelper wxutil = PayHelper.getInstance(this, true);
			wxutil.sendToWx(1);
			break;
		default:
			Intent i = new Intent(this, SplashActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(i);
			break;
		}
		// The screen closes after any of the three actions.
		finish();
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    MobclickAgent.onPageStart(pageName);
	}
	@Override
	public void onPause()
	{
	    super.onPause();
	    MobclickAgent.onPageEnd(pageName);
	}

	/** Both buttons of the WeChat message dialog: "同意" acts on the message, "拒绝" just closes. */
	static class FriendDialogListener implements DialogInterface.OnClickListener {
		final ShowFromWXActivity a;

		FriendDialogListener(ShowFromWXActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button acts; any other button just closes the screen.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				a.handleMessageAction();
			} else {
				a.finish();
			}
		}
	}
}
