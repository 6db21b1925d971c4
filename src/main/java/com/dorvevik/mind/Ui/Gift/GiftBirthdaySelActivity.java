/*
 * Lets the user pick a birth date on either a solar or a lunar wheel, converts a lunar choice to a
 * solar yyyy-MM-dd string, posts it to the server and, once it is accepted, saves it locally and
 * moves on to the next gift screen. The relation hint from the launching intent is passed to every
 * screen started here. Any RESULT_OK coming back from such a screen closes this one with RESULT_OK
 * too. A user whose details already hold a birth date is sent straight to the nickname screen.
 */
package com.dorvevik.mind.Ui.Gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.dorvevik.mind.util.LunarCalendar;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.WheelView.DateSelectorWheelView;
import com.dorvevik.mind.widget.WheelView.LunarDateSelectorWheelView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftBirthdaySelActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private RadioButton calendar;
	private RadioButton lunarCalendar;
	private TextView confirmBtn;
	private DateSelectorWheelView datePicker;
	private LunarDateSelectorWheelView lunarDatePicker;
	private TextView birthdayHint;
	private ImageView avatar;
	private TextView title;
	private ImageView backBtn;
	private UserRelationHint userRelationHint;
	private TextView skip;
	/**
	 * Local copy of the user's details, looked up by the logged-in user's details id; birth-date
	 * sends are dropped while it is null.
	 */
	private DBUserDetails user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		notNeedBar = true;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_birthday_sel);
		ViewGroup mViewGroup = (ViewGroup) this.getWindow().getDecorView();
		Tools.changeFont(this, mViewGroup);
		initView();
		initTitle();
		initHintData();
		setListener();

		// initHintData must run before this check because the hint it reads is forwarded here;
		// this early jump ignores the queue flag that skip and confirm use to choose the next
		// screen.
		if (getDbUser() != null
				&& getDbUser().getDetails() != null
				&& !TextUtils.isEmpty(getDbUser().getDetails().getBirthDate())) {
			Intent intent = new Intent(this, GiftNicknameWriteActivity.class);
			intent.putExtra("hint", userRelationHint);
			startAnimatedActivityForResult(intent, 2006);
		}
	}
	private void initView() {
		calendar = (RadioButton) findViewById(R.id.birthday_sel_calendar);
		lunarCalendar = (RadioButton) findViewById(R.id.birthday_sel_calendar_lunar);
		confirmBtn = (TextView) findViewById(R.id.birthday_sel_confirm);
		datePicker = (DateSelectorWheelView) findViewById(R.id.birthday_sel_date_date_picker);
		lunarDatePicker = (LunarDateSelectorWheelView) findViewById(R.id.birthday_sel_date_date_picker_lunar);
		birthdayHint = (TextView) findViewById(R.id.gift_birthday_sel_hint);
		avatar = (ImageView) findViewById(R.id.gift_birthday_sel_avatar);
		title = (TextView) findViewById(R.id.gift_birthday_sel_title);
		backBtn = (ImageView) findViewById(R.id.gift_birthday_sel_back);
		// Checked before the listener is attached, so this does not fire it and the starting
		// picker visibility comes from the layout.
		calendar.setChecked(true);
		skip = (TextView) findViewById(R.id.birthday_sel_skip);
		user = databaseManager
				.getDBUserDetailById(dbUser.getDetailsId());
	}

	private void initTitle() {
		title.setText("心意点点");
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initHintData() {
		Intent intent = getIntent();
		if (intent != null) {
			// May stay null; the hint text then keeps its layout value and a null hint is
			// forwarded to later screens.
			userRelationHint = intent.getParcelableExtra("hint");
		}
		if (userRelationHint != null
				&& !TextUtils.isEmpty(userRelationHint.getBirthday())) {
			birthdayHint.setText(userRelationHint.getBirthday());
		}
	}

	private void setListener() {
		skip.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		// Only the solar button is watched: choosing lunar unchecks it, which swaps which picker
		// is visible.
		calendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					lunarDatePicker.setVisibility(View.GONE);
					datePicker.setVisibility(View.VISIBLE);
				} else {
					lunarDatePicker.setVisibility(View.VISIBLE);
					datePicker.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.birthday_sel_confirm:
			String date;
			if (calendar.isChecked()) {
				date = datePicker.getSelectedDate();
			} else {
				date = lunarDatePicker.getSelectedDate();
				// Converts the lunar year, month, day and leap flag to solar parts res[0..2],
				// zero-padding month and day, e.g. {1990, 3, 7} gives "1990-03-07", the
				// 10-character form sendModifyBirth requires; on any exception the lunar picker's
				// own string is kept.
				try {
					int year = lunarDatePicker.getSelectedYear();
					int month = lunarDatePicker.getSelectedMonth();
					int day = lunarDatePicker.getSelectedDay();

					int[] res = LunarCalendar.lunarToSolar(year, month, day,
							lunarDatePicker.isSelectedLeapMonth());
					String months;
					if (res[1] < 10) {
						months = "0" + res[1];
					} else {
						months = "" + res[1];
					}
					String days;
					if (res[2] < 10) {
						days = "0" + res[2];
					} else {
						days = "" + res[2];
					}
					date = res[0] + "-" + months + "-" + days;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(date)) {
				// birthday_type follows which radio is checked, even though a lunar pick has
				// already been converted to a solar date.
				sendModifyBirth(date, lunarCalendar.isChecked());
			}
			break;
		case R.id.birthday_sel_skip:
			Intent intent = new Intent();
			// A queue value of 1 at index 2 picks the nickname screen, otherwise
			// GiftImportLinkManActivity; the same choice is made after a successful save.
			if (MainActivity.queue[2] == 1) {
				intent.setClass(GiftBirthdaySelActivity.this,
						GiftNicknameWriteActivity.class);
			} else {
				intent.setClass(GiftBirthdaySelActivity.this,
						GiftImportLinkManActivity.class);
			}
			intent.putExtra("hint", userRelationHint);
			startAnimatedActivityForResult(intent, 2006);
			break;
		}
	}
	/**
	 * Reports RESULT_OK only when launched with extra "type" equal to "1"; a result already set,
	 * e.g. by onActivityResult, is left as is.
	 */
	public void finish() {
		if (getIntent() != null
				&& !TextUtils.isEmpty(getIntent().getStringExtra("type"))
				&& getIntent().getStringExtra("type").equals("1")) {
			setResult(Activity.RESULT_OK);
		}
		super.finish();
	};

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if(arg1 == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
			finish();
		}
	};
	
	private void sendModifyBirth(final String birth, boolean isLunar) {
		String url = "v1/user/birthday";
		// Returns silently, before the progress bar is shown, when there are no user details or
		// the date is not the 10-character dashed form such as "1990-03-07".
		if (user == null || TextUtils.isEmpty(birth) || birth.length() != 10 || !birth.contains("-")) {
			return;
		}
		showProgressBar();
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("token", dbUser.getToken());
		// Server gets a midnight timestamp, e.g. "1990-03-07 00:00:00"; birthday_type is "2" for
		// lunar and "1" for solar.
		obj.put("birthday", birth + " 00:00:00");
		if (isLunar) {
			obj.put("birthday_type", "2");
		} else {
			obj.put("birthday_type", "1");
		}
		RequestManager.post(this, url, false, url, obj, new RequestListener() {

			@Override
			public void requestSuccess(JSONObject json) {
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				// Login status and token are refreshed from every reply before its status is
				// checked.
				DBUtils.checkLoginStatus(GiftBirthdaySelActivity.this, json);
				DBUtils.updateUserToken(GiftBirthdaySelActivity.this, json,
						getDbUser());
				String msg = json.optString("msg");
				// Only status 200 saves the date locally and advances; the server's msg is toasted
				// whatever the status.
				if (json.optInt("status") == 200) {
					user.setBirthDate(birth);
					user.setBirthday_type(1);
					databaseManager.updateUserDetails(user);
					Intent intent = new Intent();
					if (MainActivity.queue[2] == 1) {
						intent.setClass(GiftBirthdaySelActivity.this,
								GiftNicknameWriteActivity.class);
					} else {
						intent.setClass(GiftBirthdaySelActivity.this,
								GiftImportLinkManActivity.class);
					}
					Log.e("--------", String.valueOf(userRelationHint));
					intent.putExtra("hint", userRelationHint);
					startAnimatedActivityForResult(intent, 2006);
				}
				Tools.showToast(msg);

			}

			@Override
			public void requestError(VolleyError error) {
				// On a network failure the error is toasted and the screen stays open so the user
				// can try again.
				showToast(VolleyErrorHelper.getMessage(error, mContext));
				if (isProgressBarShown()) {
					hideProgressBar();
				}
			}
		});
	}
}
