/*
 * About-style screen that shows the app version as "V" plus the version name and wires five rows:
 * rating in the market, sharing, the about page, help and feedback, and an update check. The
 * update check asks ApiClient only when the network is available. UpdateCheckCallback then either
 * opens AppUpdateActivity with the change notes, download URL and package list, or reports that
 * this version is current. Each listener holds the activity and calls into it.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.sdk.device.AppInfo;

import java.util.ArrayList;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.UpdateInfo;

public class SupportUsActivity extends BaseActivity {

	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_us_activity);
		setTitle("支持暖心日历");
		versionText = (TextView) findViewById(R.id.version);
		versionText.setText("V"
				+ AppInfo.getVersionName(this.getApplicationContext()));
		findViewById(R.id.rate_it).setOnClickListener(
				new RateAppClickListener(this));
		findViewById(R.id.recommend).setOnClickListener(
				new RecommendClickListener(this));
		findViewById(R.id.aboutus).setOnClickListener(
				new AboutUsClickListener(this));
		findViewById(R.id.help).setOnClickListener(
				new HelpClickListener(this));
		findViewById(R.id.updatev).setOnClickListener(
				new CheckUpdateClickListener(this));
	}

	final void checkForUpdate() {
		// Without a network no request is sent, and the user is told to check the network settings
		// instead.
		if (ApiClient.isNetworkAvailable(this.getApplicationContext()) == false) {
			showShortToast("网络设置有问题，请检查网络设置");
		} else {
			ApiClient.checkUpdate(true,
					new UpdateCheckCallback(this));
		}
	}

	public void openUpdateActivity(String updateChanges, String updateUrl,
			ArrayList packages) {
		Intent intent = new Intent(this, AppUpdateActivity.class);
		// NO_HISTORY drops the update screen from the back stack once the user leaves it, and
		// EXCLUDE_FROM_RECENTS keeps it out of the recents list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		Bundle extra = new Bundle();
		extra.putString("updateChanges", updateChanges);
		extra.putString("updateUrl", updateUrl);
		// Stored as a string list, so the elements of packages must be Strings for the update
		// screen to read them back.
		extra.putStringArrayList("updatePackages", packages);
		intent.putExtras(extra);
		startActivity(intent);
	}

	/** 给我们评分: the app's page in the market. */
	static class RateAppClickListener implements View.OnClickListener {
		final SupportUsActivity a;

		RateAppClickListener(SupportUsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			try {
				// The market: scheme needs an installed store app; without one, startActivity
				// throws ActivityNotFoundException, which is caught below.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				a.startActivity(intent);
			} catch (Exception e) {
				a.showShortToast("您的手机没有安装电子市场");
			}
		}
	}

	/** 推荐给朋友: the share sheet. */
	static class RecommendClickListener implements View.OnClickListener {
		final SupportUsActivity a;

		RecommendClickListener(SupportUsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, "推荐一个记生日的好应用：" + a.getString(R.string.app_name));
			// The chooser lets the user pick the app to share with each time, even when one is set
			// as the default.
			a.startActivity(Intent.createChooser(intent, "推荐给朋友"));
		}
	}

	/** 关于我们 */
	static class AboutUsClickListener implements View.OnClickListener {
		final SupportUsActivity a;

		AboutUsClickListener(SupportUsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.startActivity(new Intent(a, MoreActivity.class));
		}
	}

	/** 帮助与反馈 */
	static class HelpClickListener implements View.OnClickListener {
		final SupportUsActivity a;

		HelpClickListener(SupportUsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.startActivity(new Intent(a, FeedbackActivity.class));
		}
	}

	/** 检查更新 */
	static class CheckUpdateClickListener implements View.OnClickListener {
		final SupportUsActivity a;

		CheckUpdateClickListener(SupportUsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.checkForUpdate();
		}
	}

	/** A newer version opens the update screen; otherwise this one is the newest. */
	static class UpdateCheckCallback extends ApiCallback {
		final SupportUsActivity a;

		UpdateCheckCallback(SupportUsActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			if (a.isFinishing()) {
				return;
			}
			// A result of any other type is handled like one with no URL.
			UpdateInfo info = obj instanceof UpdateInfo ? (UpdateInfo) obj : null;
			// Only a non-empty URL counts as an update; null info or an empty URL ends in the
			// 已是最新版本 toast.
			if (info != null && !TextUtils.isEmpty(info.getUrl())) {
				a.openUpdateActivity(info.getChanges(), info.getUrl(), info.getPackages());
			} else {
				a.showShortToast("已是最新版本");
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			// Errors show the server's message unless the screen is closing.
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}
}
