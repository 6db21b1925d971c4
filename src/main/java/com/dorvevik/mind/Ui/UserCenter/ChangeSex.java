/*
 * Lets the user pick a gender value of 1 or 2, and stores it either in local preferences or on the
 * server. initViews loads the DBUserDetails record for the logged-in dbUser. initGender then shows
 * that record's getHeight() value on the two radio buttons, or the "gender" int in the
 * "usersetting" preferences when there is no record. When there is no record, a click commits the
 * choice to preferences and closes the screen. Otherwise the click disables both rows and
 * sendSetGenderRequest posts the choice, writing it back through setHeight() only on status 200.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeSex extends BaseFragmentActivity implements
		android.view.View.OnClickListener {

	private RadioButton man;
	private RadioButton woman;
	private LinearLayout manLayout;
	private LinearLayout womanLayout;
	private SharedPreferences userSetting;
	private SharedPreferences.Editor editor;
	/**
	 * 0 means no choice yet; onClick sets 1 for the man row and 2 for the woman row.
	 */
	private int gender = 0;
	/**
	 * Non-null only when dbUser was present in initViews, so every path that uses it can also read
	 * dbUser's token.
	 */
	private DBUserDetails user;

	/**
	 * A record value other than 1 or 2 leaves the radios as they are, while the preference path
	 * clears both. Re-enabling the rows here hands control back to the user after onClick disabled
	 * them and the request failed.
	 */
	private void initGender() {
		 if (user != null) {
			 if (user.getHeight() == 1) {
				 man.setChecked(true);
				 woman.setChecked(false);
			 } else if (2 == user.getHeight()) {
				 man.setChecked(false);
				 woman.setChecked(true);
			 }
		 } else {
		 if (userSetting.getInt("gender",0) == 1) {
		 man.setChecked(true);
		 woman.setChecked(false);
		 } else if (userSetting.getInt("gender",0) == 2) {
			man.setChecked(false);
			woman.setChecked(true);
		} else {
			man.setChecked(false);
			woman.setChecked(false);
		}
		 }
		manLayout.setEnabled(true);
		womanLayout.setEnabled(true);
	}
	private void initViews() {

		if (dbUser != null) {
			 user = databaseManager
					.getDBUserDetailById(dbUser.getUserId());
		}

		man = (RadioButton) find(R.id.change_sex_man_radio);
		woman = (RadioButton) find(R.id.change_sex_woman_radio);
		manLayout = (LinearLayout) find(R.id.change_sex_man_layout);
		womanLayout = (LinearLayout) find(R.id.change_sex_woman_layout);
		manLayout.setOnClickListener(this);
		womanLayout.setOnClickListener(this);
		initGender();

	}

	private void sendSetGenderRequest(final int sex) {
		showProgressBar();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", dbUser.getToken());
		params.put("gender", String.valueOf(sex));

		ApiClient.post2(this, "v1/user/gender", false, "v1/user/gender",
				params, new RequestCallback() {
					@Override
					public void requestError(RequestError error) {
						showToast(error.toString());
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						// Restores the radios to the stored value and re-enables the rows, since
						// the failed choice was never saved.
						initGender();
					}

					@Override
					public void requestSuccess(JSONObject result) {
						String msg = result.optString("msg");
						int code = result.optInt("status");

						// Both auth helpers run before the status check, so expiry and token
						// refresh are handled even when the change is rejected.
						AuthUtil.logoutIfExpired(ChangeSex.this, result);
						AuthUtil.saveTokenFromResponse(ChangeSex.this, result,
								getDbUser());

						if (code == 200) {
							user.setHeight(sex);
							databaseManager.updateUserDetails(user);
						}
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						AppUtils.showToast(msg);
						// The screen closes with RESULT_OK whatever the status; only a 200 updates
						// the local record.
						setResult(RESULT_OK);
						finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_sex_man_layout:
			man.setChecked(true);
			woman.setChecked(false);
			gender = 1;
			break;
		case R.id.change_sex_woman_layout:
			man.setChecked(false);
			woman.setChecked(true);
			gender = 2;
			break;

		default:
			break;
		}
		if (user == null) {
			editor.putInt("gender", gender);
			editor.commit();
			this.finish();
		} else {
			// Disabled so a second tap cannot start another request while one is pending.
			manLayout.setEnabled(false);
			womanLayout.setEnabled(false);
			sendSetGenderRequest(gender);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_sex);
		setCustomTitle("修改性别");
		find(R.id.title_bar).setBackgroundColor(
				ContextCompat.getColor(this, R.color.white));
		// Must be set before initViews, because initGender reads these preferences when no user
		// record is found.
		userSetting = getSharedPreferences("usersetting", MODE_PRIVATE);
		editor = userSetting.edit();
		setLeftButton(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		initViews();
	}

}
