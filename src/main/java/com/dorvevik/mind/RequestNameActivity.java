/*
 * Asks the user to allow or reject a request about a birthday record, identified by the "id" extra
 * and described by the "msg" extra. Allow sends response 1 and reject sends 2 through
 * respondNameRequest. On success the screen closes, and after an allow it also opens the screen
 * for the REQUEST_NAME action.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.ThemeUtils;

import org.json.JSONObject;

public class RequestNameActivity extends BaseActivity {
	int id;
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_from_phone_contact_notice);
		setTitle("谁记了我的生日");
		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		msg = intent.getStringExtra("msg");
		// 0 is the default when "id" is missing, so the screen shows an error toast and closes
		// without wiring the buttons.
		if (id == 0) {
			showShortToast("出错了!");
			finish();
		} else {
			((TextView) findViewById(R.id.content)).setText(msg);
			findViewById(R.id.allow).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendResponse(1);

				}
			});
			findViewById(R.id.reject).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendResponse(2);

						}
					});
		}
	}

	final void sendResponse(final int resp) {
		ApiClient.respondNameRequest(id, resp, new JSONResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// Finishing first still lets the next activity start, and only an allow (1) opens
				// it.
				finish();
				if (resp == 1) {
					startActivity(new Intent("com.dorvevik.mind.REQUEST_NAME"));
				}
			}
		});
	}
}
