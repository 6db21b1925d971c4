/*
 * First of the gift setup steps: it switches on a guide-mode preference, lets the user choose a
 * gender, saves the choice on the server and locally, then opens the next screen. onCreate shows
 * the hint from the "hint" extra and also asks the server for fresh hint data, which replaces the
 * extra's copy once it parses. After a successful save, flags in MainActivity.queue choose the
 * birthday, nickname or contact-import screen, and the hint is passed along as an extra. RESULT_OK
 * from the next screen, or leaving by back, closes this screen with RESULT_OK.
 */
package com.dorvevik.mind.Ui.Gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftSexSelActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Each image is both a picker and the marker of the current choice; the two images are swapped
	 * between their selected and plain forms.
	 */
	ImageView man_sel, woman_sel;
	private ImageView backBtn;
	private TextView title;
	private TextView genderHint;
	private ImageView avatar;
	private UserRelationHint userRelationHint;
	private DBUserDetails user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		notNeedBar = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_sex_sel);
		ViewGroup mContent = (ViewGroup) this.getWindow().getDecorView();
		Tools.changeFont(this, mContent);
		initShareLog();
		initView();
		initTitle();
		setListener();
		initHintData();
		sendHintDataRequest();
	}

	private void initHintData() {
		Intent intent = getIntent();
		// The extra is read only while no hint is held, so when the server reply calls this again,
		// it only refreshes the label.
		if (intent != null && userRelationHint == null) {
			userRelationHint = intent.getParcelableExtra("hint");
		}
		if (userRelationHint != null && !TextUtils.isEmpty(userRelationHint.getGender())) {
			genderHint.setText(userRelationHint.getGender());
		}
	}

	private void initShareLog() {
		SharedPreferences sp = getSharedPreferences("user_guide", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("in_guide_mode", true);
		// commit writes synchronously, so the flag is stored before the rest of onCreate runs.
		editor.commit();
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		man_sel.setOnClickListener(this);
		woman_sel.setOnClickListener(this);
	}

	private void initView() {
		man_sel = (ImageView) findViewById(R.id.man_sel);
		woman_sel = (ImageView) findViewById(R.id.woman_sel);
		title = (TextView) findViewById(R.id.gift_sex_sel_title);
		backBtn = (ImageView) findViewById(R.id.gift_sex_sel_back);
		genderHint = (TextView) findViewById(R.id.gift_sex_sel_hint);
		avatar = (ImageView) findViewById(R.id.gift_sex_sel_avatar);
		user = databaseManager.getDBUserDetailById(dbUser.getDetailsId());
		// A stored gender above zero means the user has already chosen. A value of 1 highlights
		// the man image, any other positive value highlights the woman image, and the flow jumps
		// straight to the birthday screen.
		if (user != null && user.getGender() != null && user.getGender() > 0){
			if (1 == user.getGender()) {
				man_sel.setImageResource(R.mipmap.man_sel);
				woman_sel.setImageResource(R.mipmap.woman);
			} else {
				man_sel.setImageResource(R.mipmap.man);
				woman_sel.setImageResource(R.mipmap.woman_sel);
			}
			startAnimatedActivityForResult(new Intent(this, GiftBirthdaySelActivity.class), 2006);
		}
	}

	private void initTitle() {
		title.setText("心意点点");
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title arrow reports RESULT_OK to the caller, not a cancel.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.man_sel:
				man_sel.setImageResource(R.mipmap.man_sel);
				woman_sel.setImageResource(R.mipmap.woman);
				// The codes sent are 1 for man and 2 for woman. The image changes before the
				// request, so the highlight shows even if the request fails.
				sendSetGenderRequest(1);
				break;
			case R.id.woman_sel:
				man_sel.setImageResource(R.mipmap.man);
				woman_sel.setImageResource(R.mipmap.woman_sel);
				sendSetGenderRequest(2);

				break;
		}
	}

	private void sendSetGenderRequest(final int gender) {

		showProgressBar();
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("token", dbUser.getToken());
		obj.put("gender", String.valueOf(gender));
		RequestManager.post(this, "v1/user/gender",false,"v1/user/gender", obj,
				new RequestListener() {

					@Override
					public void requestSuccess(JSONObject json) {
						String msg = json.optString("msg");
						int status = json.optInt("status");
						DBUtils.checkLoginStatus(GiftSexSelActivity.this, json);
						DBUtils.updateUserToken(GiftSexSelActivity.this, json, getDbUser());
						// On 200 the local record takes the new code before the next screen is
						// chosen.
						if (status == 200){
							user.setGender(gender);
							databaseManager.updateUserDetails(user);
							Intent i = new Intent();
							// Checked in order: queue[1] == 1 opens the birthday screen, otherwise
							// queue[2] == 1 opens the nickname screen, otherwise contact import
							// opens. For example, queue[1]=0 and queue[2]=1 gives the nickname
							// screen.
							if (MainActivity.queue[1] == 1){
								i.setClass(GiftSexSelActivity.this,GiftBirthdaySelActivity.class);
							}else if (MainActivity.queue[2] == 1){
								if (userRelationHint != null) {
									// Before the nickname screen opens, the hint's nickname text
									// is swapped for nickname_skip, which is the text
									// GiftNicknameWriteActivity shows in its hint label.
									userRelationHint.setNickname(userRelationHint.getNickname_skip());
								}
								i.setClass(GiftSexSelActivity.this,GiftNicknameWriteActivity.class);
							}else{
								i.setClass(GiftSexSelActivity.this,GiftImportLinkManActivity.class);
							}
							i.putExtra("hint",userRelationHint);
							Log.e("--------",String.valueOf(userRelationHint));
							startAnimatedActivityForResult(i, 2006);
						}
						// The progress bar is hidden and msg is shown as a toast whatever the
						// status.
						if (isProgressBarShown())
							hideProgressBar();
						Tools.showToast(msg);
					}

					@Override
					public void requestError(VolleyError e) {
						showToast(VolleyErrorHelper.getMessage(e, mContext));
						if (isProgressBarShown())
							hideProgressBar();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}


	/**
	 * Called once from onCreate, after initHintData has shown any hint from the extra. If this
	 * fails, that hint stays: the error callback is empty, and a null parse or an exception leaves
	 * the current value.
	 */
	private void sendHintDataRequest() {
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("token", dbUser.getToken());
		RequestManager.post(this, "v1/user_relation/info",false,"v1/user_relation/info", obj, new RequestListener() {

			@Override
			public void requestSuccess(JSONObject json) {
				int status = json.optInt("status");
				DBUtils.checkLoginStatus(GiftSexSelActivity.this, json);
				DBUtils.updateUserToken(GiftSexSelActivity.this, json, getDbUser());
				try {
					if (status == 200) {
						UserRelationHint parsed = new UserRelationHint();
						JSONObject data = json.optJSONObject("data");
						parsed = UserRelationHint.parseJsonData(data);
						Log.e("zb", "UserRelationHint->" + (parsed == null ? "null" : parsed.toString()));
						if (parsed != null) {
							userRelationHint = parsed;
							// Running initHintData again puts the server's gender text on the
							// label; it no longer reads the extra, because userRelationHint is now
							// set.
							initHintData();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError volleyError) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Like the title arrow, the back key reports RESULT_OK before closing.
		setResult(Activity.RESULT_OK);
		finish();
	}
}
