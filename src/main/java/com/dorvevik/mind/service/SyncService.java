package com.dorvevik.mind.service;

import android.app.Service;
import android.os.AsyncTask;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.PrefUtils;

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

	static final String ACTION_SYNC_OVER = "com.octinn.birthdayplus.action.sync_over";

	/**
	 * Reads the local records off the main thread. An empty book (or one holding only the sample
	 * record) is marked for a restore from the server at the next start of the main screen;
	 * otherwise the check time is noted. Either way sync_over is broadcast and the service stops.
	 */
	static class SyncTask extends AsyncTask<Void, Void, ArrayList<Person>> {
		private final SyncService service;
		private boolean failed;

		SyncTask(SyncService service) {
			this.service = service;
		}

		@Override
		protected ArrayList<Person> doInBackground(Void... params) {
			try {
				return DaoManager.getInstance().query(QueryType.OPER_ALL);
			} catch (Exception e) {
				Log.e(service.tag, "query failed", e);
				failed = true;
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Person> persons) {
			if (failed) {
				Log.e(service.tag, "local records unreadable, restore not scheduled");
			} else if (service.shouldSync(persons)) {
				if (MyApplication.getInstance() != null) {
					MyApplication.getInstance().setPendingSync(true);
				}
			} else {
				PrefUtils.setLastSyncTime(service.getApplicationContext(), System.currentTimeMillis());
			}
			service.sendBroadcast(new Intent(ACTION_SYNC_OVER).setPackage(service.getPackageName()));
			service.stopSelf();
		}
	}
}
