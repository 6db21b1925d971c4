/*
 * Starts CoreService whenever this receiver gets a broadcast; the intent's action and extras are
 * not looked at.
 */
package com.dorvevik.mind.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvevik.mind.service.CoreService;

public class ShareBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("test", "shareBroadcastReceiver receive...");

		Intent service = new Intent(context, CoreService.class);
		context.startService(service);
	}
}
