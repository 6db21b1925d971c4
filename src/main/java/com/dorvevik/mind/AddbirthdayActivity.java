package com.dorvevik.mind;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.BirthDatePicker;

/**
 * 添加生日
 * A name and a date (solar or lunar, the year may be left out) make one new record of the
 * reminder book. The "type" extra names where the screen was opened from (4: the account tab).
 * RESULT_OK once the record is kept.
 */
public class AddbirthdayActivity extends BaseActivity {
	String pageName = "AddbirthdayActivity";
	int type;
	EditText nameInput;
	TextView dateView;
	Birthday birthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setTitle("添加生日");
		type = getIntent().getIntExtra("type", 0);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		nameInput = new EditText(this);
		nameInput.setHint("请输入姓名");
		nameInput.setSingleLine(true);
		nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
		root.addView(nameInput);
		dateView = new TextView(this);
		dateView.setHint("请选择生日");
		dateView.setPadding(8, 32, 8, 32);
		dateView.setOnClickListener(new DateClickListener(this));
		root.addView(dateView);
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new SaveClickListener(this));
		root.addView(save);
		setContentView(root);
	}

	/** Opens the date wheels on the date chosen so far. */
	void chooseDate() {
		BirthDatePicker picker = new BirthDatePicker(this, birthday);
		picker.show(true, new DateChooseListener(this));
	}

	void onDateChosen(Birthday chosen) {
		birthday = chosen;
		dateView.setText(chosen.isLunar() ? chosen.getLunarText() : chosen.getSolarText());
	}

	/** Keeps the record (the DaoManager announces the change) and closes. */
	void save() {
		String name = nameInput.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			showShortToast("请输入姓名");
			return;
		}
		if (birthday == null) {
			showShortToast("请选择生日");
			return;
		}
		Person person = new Person();
		person.setName(name);
		person.setBirthday(birthday);
		person.setCreateTime(System.currentTimeMillis());
		DaoManager.getInstance().save(person, true);
		MobclickAgent.onEvent(this, "add_birthday", String.valueOf(type));
		showShortToast("添加成功");
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	static class DateClickListener implements View.OnClickListener {
		final AddbirthdayActivity a;

		DateClickListener(AddbirthdayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.chooseDate();
		}
	}

	static class DateChooseListener implements BirthDatePicker.IBirthDateChooseListener {
		final AddbirthdayActivity a;

		DateChooseListener(AddbirthdayActivity a) {
			this.a = a;
		}

		@Override
		public void onBirthDateChoose(Birthday birthday) {
			if (birthday != null) {
				a.onDateChosen(birthday);
			}
		}
	}

	static class SaveClickListener implements View.OnClickListener {
		final AddbirthdayActivity a;

		SaveClickListener(AddbirthdayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.save();
		}
	}
}
