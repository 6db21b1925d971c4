/*
 * Settings screen with rows for account management, addresses, store rating, feedback, cache
 * clearing and an about page. onClick picks the action by comparing the clicked view with the row
 * fields. The account and address rows need a login and otherwise show the login dialog. The cache
 * label comes from getImageCacheSize, which combines recursive getDirSize totals with the image
 * cache folder and formats them through formatFileSize.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.UserCenter.activity.FeekAdjuestActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.ManagerAddressActivity;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;

public class OptionActivity extends BaseFragmentActivity implements
		android.view.View.OnClickListener {
	private RelativeLayout accountLayout;
	private RelativeLayout evaluateLayout;
	private RelativeLayout commentLayout;
	private RelativeLayout cacheLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout rl_manageadress;
	private TextView clearNum;

	private void initData() {
		find(R.id.title_bar).setBackgroundColor(
				ContextCompat.getColor(this, R.color.white));
		setCustomTitle("设置");
		setLeftButton(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Any exception while measuring folders leaves the label empty rather than stopping the
		// screen.
		try {

			clearNum.setText(getImageCacheSize());
		} catch (Exception e) {
			clearNum.setText("");
		}

	}

	private void initListener() {
		accountLayout.setOnClickListener(this);
		evaluateLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		cacheLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		rl_manageadress.setOnClickListener(this);
	}

	private void initView() {
		accountLayout = (RelativeLayout) find(R.id.account_layout);
		evaluateLayout = (RelativeLayout) find(R.id.evaluate_layout);
		commentLayout = (RelativeLayout) find(R.id.comment_layout);
		cacheLayout = (RelativeLayout) find(R.id.cache_layout);
		aboutLayout = (RelativeLayout) find(R.id.about_layout);
		rl_manageadress = (RelativeLayout) find(R.id.rl_manageadress);
		clearNum = (TextView) find(R.id.clear_num);
	}

	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		if (accountLayout == v) {
			if (isLogin()) {
				MobclickAgent.onEvent(getContext(), "my_settings_id_click");
				startAnimatedActivity(new Intent(this, AccountManager.class));
			} else {
				LoginHelper.getInstance().showLoginDialog(getContext());
			}

		} else if (rl_manageadress == v) {
			if (isLogin()) {
				MobclickAgent.onEvent(getContext(), "my_settings_address_click");
				startAnimatedActivity(new Intent(this,
						ManagerAddressActivity.class));
			} else {
				LoginHelper.getInstance().showLoginDialog(getContext());
			}
		} else if (evaluateLayout == v) {
			try {
				MobclickAgent.onEvent(this, "my_settings_comment_click");
				// Opens the app's store page through the market scheme; if launching it throws,
				// the exception is swallowed and nothing happens.
				Uri uri = Uri.parse("market://details?id=com.dorvevik.mind");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
			}
		} else if (commentLayout == v) {
			MobclickAgent.onEvent(this, "my_settings_suggest_click");
			startAnimatedActivity(new Intent(this, FeekAdjuestActivity.class));
		} else if (cacheLayout == v) {
			// Deletion failures are ignored, and the label is then set to a fixed zero without
			// measuring again.
			try {
				AppUtils.deleteRecursively(new File(getCacheDir()
						.getAbsolutePath() + "/picasso-cache"));
			} catch (Exception e) {
			}
			ImageLoader.clearCache();
			clearNum.setText("0.0B");
			showToast("清除缓存成功!");
		} else if (aboutLayout == v) {
			MobclickAgent.onEvent(this, "my_settings_about_click");
			startAnimatedActivity(new Intent(this, About.class), 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option);
		initView();
		initListener();
		initData();
	}

	/**
	 * Adds up the files directory and, on API 8 and later, the external cache directory; a
	 * non-empty image cache then replaces that figure. Example: a files directory of 2048 bytes
	 * with an empty image cache gives "2.00KB", and if all are empty the result stays "0KB".
	 */
	private String getImageCacheSize() {
		long size = 0;
		size += getDirSize(getFilesDir());
		if (isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
			size += getDirSize(getExternalCacheDir(this));
		}
		String totleSize = "0KB";
		// Guarded because formatFileSize(0) would give ".00B", since the pattern prints no integer
		// digit for zero.
		if (size > 0) {
			totleSize = formatFileSize(size);
		}
		// the image cache size takes precedence when present
		size = AppUtils
				.getFolderSize(new File(getCacheDir().getAbsolutePath()
						+ "/picasso-cache"));
		if (size > 0) {
			totleSize = formatFileSize(size);
		}
		return totleSize;
	}

	/**
	 * Recurses into subdirectories, adding each directory entry's own length as well as its
	 * contents; a null or non-directory argument gives 0.
	 */
	public static long getDirSize(File dir) {
		long size = 0;
		if (dir != null && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isFile()) {
					size += file.length();
				} else if (file.isDirectory()) {
					size += file.length();
					size += getDirSize(file);
				}
			}
		}
		return size;
	}

	public static boolean isMethodsCompat(int versionCode) {
		int currentVersion = Build.VERSION.SDK_INT;
		return currentVersion >= versionCode;
	}

	@TargetApi(8)
	public static File getExternalCacheDir(Context context) {
		// Can return null when external storage is unavailable, which getDirSize counts as 0.
		return context.getExternalCacheDir();
	}

	public static String formatFileSize(long fileS) {
		// The pattern always prints two decimals and drops a zero integer part: 1536 gives
		// "1.50KB" and 500 gives "500.00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// The thresholds are 1024, 1024² and 1024³; anything at or above 1073741824 bytes is shown
		// in G.
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

}
