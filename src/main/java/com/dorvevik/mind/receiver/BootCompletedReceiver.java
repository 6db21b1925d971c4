/*
 * Starts CoreService when the device reports that boot has finished, so its time and reminder
 * receivers are registered without the user opening the app.
 */
package com.dorvevik.mind.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvevik.mind.service.CoreService;

/**
 * 监听开机启动，启动CoreService
 */
public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(getClass().getSimpleName(), "Boot completed. Now starting service");
		Intent in = new Intent(context, CoreService.class);
		context.startService(in);
	}
}
