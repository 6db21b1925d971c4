/*
 * Collects a nickname during the gift setup steps, checks it, saves it on the server and in the
 * local user-details record, then opens the contact-import screen. onCreate wires the views, shows
 * the hint passed in the "hint" extra, and skips ahead at once if a nickname is already stored. A
 * confirm click checks the text and posts it. On status 200 it updates the cached user and starts
 * GiftImportLinkManActivity with request code 2006, passing the same hint. Any RESULT_OK that
 * comes back is passed up and closes this screen, so the chain of screens unwinds together.
 */
package com.dorvevik.mind.Ui.Gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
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

public class GiftNicknameWriteActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Button confrimBtn;
	private EditText nickName;
	private TextView title;
	private ImageView backBtn;
	private TextView hintText;
	private UserRelationHint userRelationHint;
	private DBUserDetails user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		notNeedBar = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_nickname_write);
		ViewGroup mContent = (ViewGroup) this.getWindow().getDecorView();
		// Runs after setContentView on the whole decor view, so every inflated child view gets the
		// font; called earlier, it would find no layout.
		Tools.changeFont(this, mContent);
		initView();
		initTitle();
		setListenter();
		// Must run before the skip check below, because the skip forwards userRelationHint to the
		// next screen.
		initHintData();

		// A user who already has a non-empty nickname goes straight on. This screen stays
		// underneath and closes itself when that screen returns RESULT_OK.
		if (getDbUser() != null && getDbUser().getDetails() != null && !TextUtils.isEmpty(getDbUser().getDetails().getNick_name())) {
			startAnimatedActivityForResult(new Intent(this, GiftImportLinkManActivity.class).putExtra("hint", userRelationHint), 2006);
		}


	}

	private void setListenter() {
		confrimBtn.setOnClickListener(this);
	}

	private void initView() {

		confrimBtn = (Button) findViewById(R.id.gift_nickname_confirm);
		nickName = (EditText) findViewById(R.id.gift_nickname_name);
		title = (TextView) findViewById(R.id.gift_nickname_sel_title);
		backBtn = (ImageView) findViewById(R.id.gift_nickname_sel_back);
		hintText = (TextView) findViewById(R.id.gift_nickname_hint);
		// The local details row for the signed-in account; the success callback writes the new
		// nickname into it and saves it.
		user = databaseManager.getDBUserDetailById(dbUser.getDetailsId());

	}

	private void initTitle() {
		title.setText("心意点点");
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initHintData() {
		Intent intent = getIntent();
		if (intent != null) {
			userRelationHint = intent.getParcelableExtra("hint");
			// The label changes only when the extra holds a non-empty nickname hint; otherwise the
			// layout's own text stays.
			if (userRelationHint != null && !TextUtils.isEmpty(userRelationHint.getNickname())) {
				hintText.setText(userRelationHint.getNickname());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gift_nickname_confirm:
				String nameStr = nickName.getText().toString();
				if (nameStr != null) {
					nameStr = nameStr.trim();
				}
				// Checks run in this order: empty after trimming, then longer than 16, then
				// shorter than 4; input of 4 to 16 characters is sent as it is.
				if (TextUtils.isEmpty(nameStr)) {
					showToast("昵称不能未空");
				} else if (16 < nameStr.length()) {
					showToast("昵称不能大于16个字符");
				} else if (nameStr.length() < 4) {
					// Input shorter than 4 is accepted only if at least two characters pass
					// Tools.isChinese: "张三" counts 2 and is sent, while "a张" counts 1 and "ab"
					// counts 0, so both are rejected.
					char[] charSet = nameStr.toCharArray();
					int count = 0;
					for (int i = 0; i < charSet.length; i++) {
						if (Tools.isChinese(charSet[i])) {
							count = count + 1;
						}
					}
					if (count < 2) {
						showToast("昵称不能小于4个字符");
						// Leaves the switch at once, so no request is sent for a rejected name.
						break;
					}
					sendSetNickNameRequest(nameStr);
				} else {
					sendSetNickNameRequest(nameStr);
				}
				break;
			default:
				break;
		}
	}

	private void sendSetNickNameRequest(final String nickName) {
		// With no signed-in user or token, the click does nothing: no request, no progress bar, no
		// toast.
		if (dbUser == null || dbUser.getToken() == null) {
			return;
		}
		showProgressBar();
		Map<String, String> map = new HashMap<String, String>();
		map.put("nick_name", nickName);
		map.put("token", dbUser.getToken());
		RequestManager.post(this, "v1/user/nick_name",false,"v1/user/nick_name",map, new RequestListener() {

			@Override
			public void requestSuccess(JSONObject json) {
				if (isProgressBarShown())
					hideProgressBar();
				// Login status and token refresh are applied to every reply before the status is
				// read.
				DBUtils.checkLoginStatus(GiftNicknameWriteActivity.this, json);
				DBUtils.updateUserToken(GiftNicknameWriteActivity.this, json, getDbUser());
				String msg = json.optString("msg");
				int status = json.optInt("status");
				// Only status 200 saves the name locally and moves on; the server's msg is shown
				// as a toast in every case.
				if (status == 200) {
					user.setNick_name(nickName);
					databaseManager.updateUserDetails(user);
					Intent secondIntent = new Intent(GiftNicknameWriteActivity.this, GiftImportLinkManActivity.class);
					startAnimatedActivityForResult(secondIntent.putExtra("hint",userRelationHint), 2006);
				}
				showToast(msg);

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
	public void finish() {
		if (getIntent() != null){
			// RESULT_OK is set only when the caller passed type "1", so leaving by the title arrow
			// or the back key reports success to that caller.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))&& getIntent().getStringExtra("type").equals("1")) {
				setResult(Activity.RESULT_OK);
			}
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Goes through finish so that the type check also applies to the system back key.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is passed on and closes this screen, whatever the request code.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
