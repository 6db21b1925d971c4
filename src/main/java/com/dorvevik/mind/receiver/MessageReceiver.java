/*
 * Receives MiPush callbacks. A payload message is parsed into a PushAction and marked with whether
 * it arrived as a notification. It is then handed to ActionService as a serializable extra.
 * CoreService is started for any non-empty message. A successful register command stores the token
 * with a xiaomi: prefix, both in analytics and as a small JSON record in preferences.
 */
package com.dorvevik.mind.receiver;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.dorvevik.analytics.Analytics;
import com.dorvevik.analytics.device.StatDeviceInfo;
import com.dorvevik.mind.push.PushAction;
import com.dorvevik.mind.push.PushMessageParser;
import com.dorvevik.mind.service.ActionService;
import com.dorvevik.mind.service.CoreService;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 小米推送消息接收器，收到消息后，解析消息，然后交给ActionService去处理
 */
public class MessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		if (message != null && !StringUtils.isEmpty(message.getContent())) {
			String msg = message.getContent();
			Intent service = new Intent();
			service.setClass(context, ActionService.class);
			PushAction action = PushMessageParser.parse(msg);
			// A payload the parser cannot read gives null. No action service is started then, but
			// CoreService below still is.
			if (action != null) {
				action.setNotified(message.isNotified());
				service.putExtra("action", action);
				service.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(service);
			}
			// A failure to start CoreService is swallowed so it cannot break handling of the push.
			try {
				Intent s = new Intent(context, CoreService.class);
				context.startService(s);
			} catch (Exception e) {
			}
		} else {
			System.out.println("错误的推送内容");
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		super.onNotificationMessageClicked(context, message);
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		super.onNotificationMessageArrived(context, message);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A missing or short argument list gives null here instead of throwing.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);

		if ("register".equals(command)) {
			// Only a result code of 0 with a non-empty first argument is stored. For example,
			// argument abc becomes xiaomi:abc.
			if (message.getResultCode() == 0L
					&& StringUtils.isNotEmpty(cmdArg1)) {
				Analytics.setPushToken(context, "xiaomi:" + cmdArg1);
				try {
					JSONObject json = new JSONObject();
					json.put("time", StatDeviceInfo.currentTime());
					json.put("type", "小米推送");
					json.put("token", "xiaomi:" + cmdArg1);
					// The record holds time, type and token. A JSONException while building it
					// leaves only the analytics token set.
					PrefUtils.setPushTokenInfo(context, json.toString());
				} catch (Exception e) {
				}
			}
		}
	}
}
