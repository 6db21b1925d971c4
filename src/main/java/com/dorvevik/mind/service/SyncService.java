package com.dorvevik.mind.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvevik.mind.entity.Person;

import java.util.ArrayList;

/**
 * 同步服务，启动时执行同步任务；收到带exit参数的Intent时记录退出请求
 */
public class SyncService extends Service {

	private final String tag = "SyncService";
	boolean exitRequested;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(tag, "onCreate: ");
		new SyncTask(this).execute();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(tag, "onStartCommand: ");
		if (intent != null) {
			exitRequested = intent.getBooleanExtra("exit", false);
		}
		return Service.START_NOT_STICKY;
	}

	final boolean shouldSync(ArrayList<Person> per) {

		if (per == null || per.size() == 0) {
			return true;
		} else if (per.size() == 1) {
			Person p = per.get(0);
			return p.isDefault();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
