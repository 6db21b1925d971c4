/*
 * Opens the system's app-details settings page for this app's package and closes itself at once.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class RequestPermissionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri packageURI = Uri.parse("package:com.dorvevik.mind");
		Intent intent = new Intent(
				android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				packageURI);
		startActivity(intent);
		// Finishing right away leaves none of this activity's own screen behind the settings page.
		this.finish();
	}
}
