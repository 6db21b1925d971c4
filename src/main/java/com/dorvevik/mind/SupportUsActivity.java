package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.sdk.device.AppInfo;

import java.util.ArrayList;

/**
 * Support screen: shows the app version and routes each of the five buttons to its own listener.
 */
public class SupportUsActivity extends BaseActivity {

	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_us_activity);
		setTitle("支持暖心日历");
		versionText = (TextView) findViewById(R.id.version);
		// Version is shown with a "V" prefix.
		versionText.setText("V"
				+ AppInfo.i(this.getApplicationContext()));
		findViewById(R.id.rate_it).setOnClickListener(
				new SupportUsClickListener1(this));
		findViewById(R.id.recommend).setOnClickListener(
				new SupportUsClickListener2(this));
		findViewById(R.id.aboutus).setOnClickListener(
				new SupportUsClickListener3(this));
		findViewById(R.id.help).setOnClickListener(
				new SupportUsClickListener4(this));
		findViewById(R.id.updatev).setOnClickListener(
				new SupportUsClickListener5(this));
	}

	final void checkForUpdate() {
		// If the network check fails, the user gets a toast and no update request is sent.
		if (ApiClient.a(this.getApplicationContext()) == false) {
			showShortToast("网络设置有问题，请检查网络设置");
		} else {
			ApiClient.a(true,
					new UpdateCheckCallback(this));
		}
	}

	/**
	 * Opens the update screen. NO_HISTORY removes it once the user leaves it, and
	 * EXCLUDE_FROM_RECENTS keeps it out of recents. packages goes in through putStringArrayList,
	 * so its elements must be Strings.
	 */
	public void openUpdateActivity(String updateChanges, String updateUrl,
			ArrayList packages) {
		Intent intent = new Intent(this, AppUpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		Bundle extra = new Bundle();
		extra.putString("updateChanges", updateChanges);
		extra.putString("updateUrl", updateUrl);
		extra.putStringArrayList("updatePackages", packages);
		intent.putExtras(extra);
		startActivity(intent);
	}
}
