/*
 * Handles an exit broadcast: without a login or without unsaved changes the process is killed at
 * once; otherwise SyncService is restarted carrying exit=true.
 */
package com.dorvevik.mind.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.service.SyncService;
import com.dorvevik.mind.utils.PrefUtils;

/**
 * 接收退出广播，需要同步时带上exit参数重新启动SyncService，否则直接结束进程
 */
public class ExitBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("exit receiver.....");
		if (!ApiClient.isLoggedIn(context) || !PrefUtils.hasDirtyData(context)) {
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		// Stopping first means the new start creates a fresh SyncService, whose onCreate runs the
		// sync task again.
		context.stopService(new Intent(context, SyncService.class));
		Intent itt = new Intent();
		itt.setClass(context, SyncService.class);
		itt.putExtra("exit", true);
		context.startService(itt);
	}
}
