/*
 * Handles a web-triggered action. An optional event extra holds a JSON object with name, category
 * and params, which is sent to analytics with the current time. Then the url extra is opened, or
 * the main screen if there is no url. The service stops after one start.
 */
package com.dorvevik.mind.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.dorvevik.analytics.Analytics;
import com.dorvevik.analytics.device.StatDeviceInfo;
import com.dorvevik.analytics.event.AnalyticsEvent;
import com.dorvevik.mind.MainFrameActivity;
import com.dorvevik.mind.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String event = intent.getStringExtra("event");
		if (StringUtils.isNotEmpty(event)) {
			try {
				JSONObject e = new JSONObject(event);
				AnalyticsEvent s = new AnalyticsEvent();
				s.name = e.optString("name");
				s.category = e.optString("category");
				s.time = StatDeviceInfo.currentTime();
				JSONObject p = e.optJSONObject("params");
				if (p != null) {
					Iterator<String> itr = p.keys();
					Map<String, String> params = new HashMap<String, String>();
					while (itr.hasNext()) {
						String key = itr.next();
						// Each param is copied into a String map under its own key.
						params.put(key, p.getString(key));
					}
					s.params = params;
				}
				Analytics.getInstance().trackEvent(getApplicationContext(), s);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		String do_act = intent.getStringExtra("url");
		if (StringUtils.isNotEmpty(do_act)) {
			Intent i = new Intent();
			// The intent carries only the parsed URI and no explicit class, so the system resolves
			// which activity opens it.
			i.setData(Uri.parse(do_act));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} else {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClass(getApplicationContext(), MainFrameActivity.class);
			startActivity(i);
		}
		stopSelf();
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
