/*
 * Collects a new user's birthday with a radio button that switches between a solar date wheel and
 * a lunar date wheel, carrying the current pick across on each switch so both wheels show the same
 * day. Saving stores the visible wheel's date in the "usersetting" preferences, with the lunar
 * pick converted to solar, together with a type flag, and then opens the tag screen for a result
 * with request code 2003. When that screen returns RESULT_OK, or the header's right text is
 * tapped, this activity returns RESULT_OK and closes; the back button closes it with no result.
 * onCreate must find the views before listeners are attached, because the listeners read those
 * fields.
 */
package com.dorvevik.mind.Ui.NewUser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.WheelView.DateSelectorWheelView;
import com.dorvevik.mind.widget.WheelView.LunarDateSelectorWheelView;

public class NewUserBirthday extends BaseFragmentActivity implements
		OnClickListener {
	private TextView rightTV, hideYearTV;
	private ImageButton backBtn;
	private View titleDivider;
	private ImageView titlaBackIV;
	private DateSelectorWheelView calendarWheel;
	private LunarDateSelectorWheelView lunarWheel;

	private Button saveBtn;
	private RadioButton calendarRB, lunarRB;

	/**
	 * One Editor is obtained in onCreate and reused for every save; commit writes synchronously.
	 */
	private SharedPreferences userSetting;
	private Editor editor;

	private boolean checked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newuser_birthday);

		userSetting = getSharedPreferences("usersetting", MODE_PRIVATE);
		editor = userSetting.edit();
		initTitle();
		initViews();
		initData();
		initListener();
	}

	private void initData() {

	}

	private void initListener() {
		saveBtn.setOnClickListener(this);
		calendarRB
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						checked = isChecked;
						if (isChecked) {
							lunarWheel.setVisibility(View.GONE);
							calendarWheel.setVisibility(View.VISIBLE);
							// The conversion is skipped while either wheel has no data, so
							// switching during loading only swaps which wheel is visible.
							if (lunarWheel.isEmpty()
									|| calendarWheel.isEmpty())
								return;
							// The lunar pick is turned into a solar date string so the calendar
							// wheel opens on the same day.
							String date = lunarWheel
									.getSelectedDateInSolar();
							calendarWheel.setDate(date);
						} else {
							lunarWheel.setVisibility(View.VISIBLE);
							calendarWheel.setVisibility(View.GONE);
							if (lunarWheel.isEmpty()
									|| calendarWheel.isEmpty())
								return;
							// This is the reverse direction: the lunar wheel receives the calendar
							// wheel's date string and positions itself on it.
							String date = calendarWheel.getSelectedDate();
							lunarWheel.setDate(date);
						}
					}
				});

		hideYearTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label's own text holds the toggle state. Each tap flips it between the two
				// strings and disables or re-enables the year column on both wheels; any other
				// text leaves everything unchanged.
				String text = hideYearTV.getText().toString();
				if ("隐藏年份".equals(text)) {
					hideYearTV.setText("显示年份");
					lunarWheel.setYearEnable(false);
					calendarWheel.setYearEnable(false);
				} else if ("显示年份".equals(text)) {
					hideYearTV.setText("隐藏年份");
					lunarWheel.setYearEnable(true);
					calendarWheel.setYearEnable(true);
				}
			}
		});
	}

	private void initTitle() {
		backBtn = (ImageButton) find(R.id.title_left_1);
		titleDivider = find(R.id.title_divider);
		rightTV = (TextView) find(R.id.title_right_text_1);

		find(R.id.title_divider).setVisibility(View.GONE);
		titlaBackIV = (ImageView) find(R.id.newuser_birth_title_back);
		rightTV.setText("直接进入首页");
		rightTV.setTextColor(getResources().getColor(R.color.c6));
		rightTV.setTextSize(15);
		rightTV.setVisibility(View.VISIBLE);
		titleDivider.setVisibility(View.GONE);

		backBtn.setOnClickListener(this);
		rightTV.setOnClickListener(this);
		// Resizing only happens for a positive width. For example, a width of 1080 gives
		// (int)(1080 / 828.0 * 180.0) = (int)234.78 = 234 px.
		int screenWidth = AppUtils.getScreenWidth(this);
		if (screenWidth > 0) {
			// keep the header image at a 828:180 width-to-height ratio
			RelativeLayout.LayoutParams params = (LayoutParams) titlaBackIV.getLayoutParams();
			params.height = (int) (screenWidth / 828.00 * 180.00);
			titlaBackIV.setLayoutParams(params);
		}
	}

	private void initViews() {
		calendarRB = (RadioButton) find(R.id.newuser_birth_calendar_radio);
		lunarRB = (RadioButton) find(R.id.newuser_birth_lunar_radio);
		hideYearTV = (TextView) find(R.id.newuser_birth_hide_year);
		calendarWheel = (DateSelectorWheelView) find(R.id.newuser_birth_calendar_wheel);
		lunarWheel = (LunarDateSelectorWheelView) find(R.id.newuser_birth_lunar_wheel);
		saveBtn = (Button) find(R.id.newuser_birth_save);
		// This runs before initListener attaches the radio listener, so no visibility switch fires
		// here; the two lines below set the starting wheels by hand.
		calendarRB.setChecked(true);
		calendarWheel.setVisibility(View.VISIBLE);
		lunarWheel.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2003 matches the request code used when opening the tag screen; any other request code
		// is ignored.
		switch (requestCode) {
		case 2003:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_1:
			finish();
			break;
		case R.id.title_right_text_1:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.newuser_birth_save:
			// A null or empty date skips saving, but the tag screen still opens. getSelectedDate
			// is called again for the stored value, which reads the wheels a second time.
			if (!TextUtils.isEmpty(getSelectedDate())) {
				editor.putString("birthday", getSelectedDate());
				// The type comes from the radio state, which matches the visible wheel because the
				// radio listener switches the wheels together.
				editor.putInt("birthday_type", getSelectedDateType());
				editor.commit();
			}
			startAnimatedActivityForResult(new Intent(this, NewUserTags.class),
					2003);
			break;
		}
	}
	
	
	private String getSelectedDate() {
		// The lunar wheel is checked first. If neither wheel is visible, null is returned and the
		// save step treats that as empty.
		if (lunarWheel.getVisibility() == View.VISIBLE) {
			return lunarWheel.getSelectedDateInSolar();
		} else if (calendarWheel.getVisibility() == View.VISIBLE) {
			return calendarWheel.getSelectedDate();
		} else {
			return null;
		}
	}
	
	// 1 = solar calendar, 2 = lunar calendar
	private int getSelectedDateType() {
		return calendarRB.isChecked() ? 1 : 2;
	}
}
