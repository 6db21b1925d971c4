/*
 * Lets the user pick a date on paired solar and lunar wheels, switched by a radio button, with a
 * checkbox that hides the year column on both wheels. Each radio switch shows one wheel, hides the
 * other and copies the current date across, converting lunar to solar when going to the calendar
 * wheel. A RESULT_OK arriving for request code 2008 is returned to the caller and closes this
 * screen, and the back button closes it with no result.
 */
package com.dorvevik.mind.Ui.NewUser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.widget.WheelView.DateSelectorWheelView;
import com.dorvevik.mind.widget.WheelView.LunarDateSelectorWheelView;

public class NewUserIportRelatives extends BaseFragmentActivity implements
		OnClickListener {
	private ImageButton backBtn;
	private View titleDivider;
	private ImageView headIV;
	private CheckBox hideYearCB;
	private DateSelectorWheelView calendarWheel;
	private LunarDateSelectorWheelView lunarWheel;
	private Button saveBtn;
	private RadioButton calendarRB, lunarRB;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newuser_import_relatives);

		initTitle();
		initViews();
		initData();
		initListener();
	};

	private void initData() {

	}

	private void initListener() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		calendarRB
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							lunarWheel.setVisibility(View.GONE);
							calendarWheel.setVisibility(View.VISIBLE);
							// The copy is skipped while either wheel is empty, so an early switch
							// changes only visibility.
							if (lunarWheel.isEmpty()
									|| calendarWheel.isEmpty())
								return;
							// The lunar pick is converted to a solar string so the calendar wheel
							// lands on the same day.
							String date = lunarWheel
									.getSelectedDateInSolar();
							calendarWheel.setDate(date);
						} else {
							lunarWheel.setVisibility(View.VISIBLE);
							calendarWheel.setVisibility(View.GONE);
							if (lunarWheel.isEmpty()
									|| calendarWheel.isEmpty())
								return;
							// The calendar wheel's date string is passed to the lunar wheel, which
							// positions itself on the matching day.
							String date = calendarWheel.getSelectedDate();
							lunarWheel.setDate(date);
						}
					}
				});
		
		// Checking the box disables the year column on both wheels and unchecking re-enables it,
		// so the two wheels always agree.
		hideYearCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					calendarWheel.setYearEnable(false);
					lunarWheel.setYearEnable(false);
				}else{
					calendarWheel.setYearEnable(true);
					lunarWheel.setYearEnable(true);
				}
			}
		});
	}

	private void initTitle() {
		backBtn = (ImageButton) find(R.id.title_left_1);
		backBtn.setImageResource(R.mipmap.icon_back);
		titleDivider = find(R.id.title_divider);
		titleDivider.setVisibility(View.GONE);
	}

	/**
	 * Unlike the birthday screen, no radio is checked and no wheel visibility is set here, so the
	 * layout decides which wheel shows first.
	 */
	private void initViews() {
		headIV = (ImageView) find(R.id.newuser_import_relatives_image);
		calendarRB = (RadioButton) find(R.id.newuser_import_relatives_calendar_radio);
		lunarRB = (RadioButton) find(R.id.newuser_import_relatives_lunar_radio);
		hideYearCB = (CheckBox) find(R.id.newuser_import_relatives_hide_year_check);
		calendarWheel = (DateSelectorWheelView) find(R.id.newuser_import_relatives_calendar_wheel);
		lunarWheel = (LunarDateSelectorWheelView) find(R.id.newuser_import_relatives_lunar_wheel);
		saveBtn = (Button) find(R.id.newuser_import_relatives_save_button);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 2008 with RESULT_OK is handled; any other result leaves the screen
		// open.
		switch (requestCode) {
		case 2008:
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
		}
	}
}
