/*
 * Only inflates the send-error layout on top of the base activity.
 */
package com.dorvevik.mind;

import android.os.Bundle;

public class SendErrorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_error);
	}
}
