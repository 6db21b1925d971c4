/*
 * Runs the settings screen: each row either opens another screen or, for the cache row, measures
 * and empties the app's cache folders. onCreate shows the saved city, saving a default when none
 * is stored. It also starts a background size count whose result is formatted into the cache row.
 * Login and city choice are started for results, and onActivityResult matches their request codes
 * 1 and 2. Clearing the cache deletes folder contents on a worker thread and then counts again, so
 * the row shows a fresh measurement afterwards.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.utils.AsyncTaskRunner;
import com.dorvevik.mind.utils.PrefUtils;

import java.math.BigDecimal;
import android.os.AsyncTask;
import java.io.File;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView cityView;
	TextView cacheSizeView;
	/**
	 * Bytes found by the last size count; stays 0 until LoadCacheSizeTask finishes.
	 */
	double cacheSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(com.dorvevik.mind.utils.ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle("设置");

		findViewById(R.id.accountManager).setOnClickListener(this);
		findViewById(R.id.chooseCity).setOnClickListener(this);
		findViewById(R.id.deliveryAddress).setOnClickListener(this);
		findViewById(R.id.assessSoftWare).setOnClickListener(this);
		findViewById(R.id.cleanCache).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		cityView = (TextView) findViewById(R.id.cityName);

		City city = PrefUtils.getCity(getApplicationContext());
		// An id of 0 is taken as no city saved yet: the label, the stored city's id and its name
		// are set to the default and written back so later reads find them.
		if (city.getId() == 0) {
			cityView.setText("北京");
			city.setId(110100);
			city.setName("北京");
			PrefUtils.saveCity(getApplicationContext(), city);
		} else {
			cityView.setText(city.getName());
		}
		cacheSizeView = (TextView) findViewById(R.id.cacheSize);
		// Replaces the listener set on the same row above, so cache taps reach
		// ClearCacheClickListener and never this activity's onClick, which has no case for this
		// id.
		findViewById(R.id.cleanCache).setOnClickListener(new ClearCacheClickListener(this));
		loadCacheSize();
	}

	private void loadCacheSize() {
		new LoadCacheSizeTask(this).execute();
	}


	/**
	 * Turns a byte count into the row's label; only sizes strictly above 8 MB and below 1 GB give
	 * text, and every other size gives an empty string. Example: 20971520 bytes is 20480 KB, 20 MB
	 * and about 0.02 GB, and 20 is above 8, so the result is "20.0MB"; 5 MB or 400 B give "".
	 */
	final String formatCacheSize(double cacheSize) {
		double KB = cacheSize / 1024;
		// 如果小于1KB举例：400B
		if (KB < 1) {
			return "";
		}

		double MB = KB / 1024;
		// 如果小于1MB , 举例：400.00KB
		if (MB < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(KB));
			return "";
		}

		double GB = MB / 1024;
		// 如果小于1GB , 举例：400.00MB，只显示大于8MB的缓存
		if (GB < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(MB));
			// compareTo returning 1 means strictly greater, so exactly 8 MB still shows nothing;
			// setScale with mode 4 rounds half up to one decimal, e.g. 8.26 becomes 8.3.
			if(result2.compareTo(new BigDecimal(8.0))==1){
			return result2.setScale(1, 4).toPlainString() + "MB";}
			else {
				return "";
			}
		}

		return "";
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.accountManager:
			intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			// Logged-in users go straight to account management. Others log in first, and request
			// code 1 lets onActivityResult open account management once login reports RESULT_OK.
			if (isLoggedIn()) {
				intent.setClass(this, AccountManagerActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("forLog", true);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.chooseCity:
			intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(this, ChooseCityActivity.class);
			intent.putExtra("save", true);
			intent.putExtra("just", true);
			// Request code 2: onActivityResult reads the chosen City from the "city" extra and
			// updates the label; this screen does not save the city itself.
			startActivityForResult(intent, 2);
			break;
		case R.id.deliveryAddress:
			MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(),"tab_center_action","address");
			intent = new Intent(this, PickConsigneeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("pickConsignee", true);
			intent.putExtra("withoutFare", true);
			intent.putExtra("global", true);
			intent.putExtra("fromCenter", true);
			startActivity(intent);
			break;
		case R.id.assessSoftWare:
			try {
				MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(),"assess","yes");
				// The market: URI needs an app that handles it; startActivity throws
				// ActivityNotFoundException when none is installed, which the catch below turns
				// into a hint toast.
				Uri mUri = Uri.parse("market://details?id=" + getPackageName());
				Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(mIntent);
			} catch (Exception e) {
				Toast toast = Toast.makeText(
						getApplicationContext(),
						"给我们评分功能需要跳转到相关的电子市场，您的手机或许没有安装电子市场，请安装后再试^_^",
						Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
			}
			break;
		case R.id.about:
			intent = new Intent(this, WebBrowserActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("url", "https://wap.shop.example/about-us");
			startActivity(intent);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			Intent i = new Intent(this, AccountManagerActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(i);
		}
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			City city = (City) data.getSerializableExtra("city");
			cityView.setText(city.getName());
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		new AsyncTaskRunner(null).release();
	}

	/** The app's cache folders (internal and, when mounted, external). */
	final File[] cacheDirs() {
		// getExternalCacheDir returns null when external storage is unavailable, so the array can
		// hold a null entry; sizeOf and deleteContents both treat null as nothing.
		return new File[] { getCacheDir(), getExternalCacheDir() };
	}

	/**
	 * Sums file lengths recursively: a missing or null path counts 0, a file counts its length,
	 * and a folder counts the total of its children. listFiles returns null when a folder cannot
	 * be read, which also counts as 0.
	 */
	static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/**
	 * Deletes everything under dir but keeps dir itself; subfolders are emptied before their own
	 * delete call because File.delete does not remove a non-empty folder.
	 */
	static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteContents(child);
			}
			child.delete();
		}
	}

	/** Adds up the cache folders off the main thread and shows the size beside the row. */
	static class LoadCacheSizeTask extends AsyncTask<Void, Void, Long> {
		final SettingActivity a;

		LoadCacheSizeTask(SettingActivity a) {
			this.a = a;
		}

		@Override
		protected Long doInBackground(Void... params) {
			long size = 0;
			for (File dir : a.cacheDirs()) {
				size += sizeOf(dir);
			}
			return size;
		}

		@Override
		protected void onPostExecute(Long size) {
			a.cacheSize = size;
			if (!a.isFinishing()) {
				a.cacheSizeView.setText(a.formatCacheSize(a.cacheSize));
			}
		}
	}

	/** Empties the cache folders, then shows the size again. */
	static class ClearCacheClickListener implements View.OnClickListener {
		final SettingActivity a;

		ClearCacheClickListener(SettingActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The folders are walked off the main thread. onPostExecute then, unless the activity
			// is finishing, shows a toast and starts a new LoadCacheSizeTask so the row reflects
			// what remains.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					for (File dir : a.cacheDirs()) {
						deleteContents(dir);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (a.isFinishing()) {
						return;
					}
					Toast.makeText(a, "缓存已清除", Toast.LENGTH_SHORT).show();
					a.loadCacheSize();
				}
			}.execute();
		}
	}
}
