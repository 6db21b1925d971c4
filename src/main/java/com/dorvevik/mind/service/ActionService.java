/*
 * Runs a PushAction delivered in the action extra. A null intent, missing extras, a missing
 * action, or an action the installed version does not support are dropped. Otherwise the action is
 * performed with a callback that stops the service once it reports done.
 */
package com.dorvevik.mind.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dorvevik.analytics.device.AppInfo;
import com.dorvevik.mind.push.PushAction;

/**
 * 执行推送下发的动作
 */
public class ActionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return Service.START_NOT_STICKY;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return Service.START_NOT_STICKY;
		}
		PushAction action = (PushAction) bundle.getSerializable("action");
		if (action == null) {
			return Service.START_NOT_STICKY;
		}
		if (!action.isSupported(AppInfo.getVersion(this))) {
			return Service.START_NOT_STICKY;
		}
		// The callback is set before perform so that an action completing synchronously still
		// reaches stopSelf.
		action.setCallback(new ActionCallback(this));
		action.perform(this);
		return Service.START_NOT_STICKY;
	}

	/** Stops the service once the push action has been carried out. */
	static class ActionCallback implements PushAction.Callback {
		private final ActionService service;

		ActionCallback(ActionService service) {
			this.service = service;
		}

		@Override
		public void onDone(PushAction action, boolean performed) {
			// The performed flag is ignored; the service stops either way.
			service.stopSelf();
		}
	}
}
