package com.dorvevik.mind.widget.WheelView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A bottom sheet dialog to pick a date, solar or lunar: a 公历/农历 switch above a
 * DateSelectorWheelView and a LunarDateSelectorWheelView, with 取消 and 保存. On save the
 * listener gets the date as "yyyy-MM-dd" — the solar date, or for 农历 the lunar year, month and
 * day with the leap-month flag — and the dialog closes when the listener returns true.
 */
public class DateTimeSelectorDialogBuilder2 {

	public interface OnSaveListener {
		/** Returns true to close the dialog. */
		boolean onSaveSelectedDate(String selectedDate, boolean isLunar, boolean isLeapMonth);
	}

	/** Ids of the two radio buttons; they only need to differ inside the dialog. */
	private static final int ID_SOLAR = 1;
	private static final int ID_LUNAR = 2;

	private final Dialog dialog;
	private final DateSelectorWheelView solarWheel;
	private final LunarDateSelectorWheelView lunarWheel;
	private final RadioButton lunarRadio;
	private OnSaveListener onSaveListener;

	/**
	 * @param date the solar "yyyy-MM-dd" date to start from; empty or unreadable starts at today
	 */
	public static DateTimeSelectorDialogBuilder2 getInstance(Context context, String date) {
		return new DateTimeSelectorDialogBuilder2(context, date);
	}

	private DateTimeSelectorDialogBuilder2(Context context, String date) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button cancel = flatButton(context, "取消");
		Button save = flatButton(context, "保存");
		RadioGroup types = new RadioGroup(context);
		types.setOrientation(RadioGroup.HORIZONTAL);
		types.setGravity(Gravity.CENTER);
		RadioButton solarRadio = new RadioButton(context);
		solarRadio.setText("公历");
		solarRadio.setId(ID_SOLAR);
		lunarRadio = new RadioButton(context);
		lunarRadio.setText("农历");
		lunarRadio.setId(ID_LUNAR);
		types.addView(solarRadio);
		types.addView(lunarRadio);
		bar.addView(cancel);
		bar.addView(types, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(save);
		root.addView(bar);

		solarWheel = new DateSelectorWheelView(context);
		lunarWheel = new LunarDateSelectorWheelView(context);
		root.addView(solarWheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(lunarWheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		if (TextUtils.isEmpty(date) || DateSelectorWheelView.parse(date) == null) {
			date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		}
		solarWheel.setDate(date);
		lunarWheel.setDate(date);
		solarRadio.setChecked(true);
		lunarWheel.setVisibility(View.GONE);

		types.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The other wheel takes over the day shown, so switching keeps the date.
				if (checkedId == lunarRadio.getId()) {
					lunarWheel.setDate(solarWheel.getSelectedDate());
					lunarWheel.setVisibility(View.VISIBLE);
					solarWheel.setVisibility(View.GONE);
				} else {
					String solar = lunarWheel.getSelectedDateInSolar();
					if (!TextUtils.isEmpty(solar)) {
						solarWheel.setDate(solar);
					}
					solarWheel.setVisibility(View.VISIBLE);
					lunarWheel.setVisibility(View.GONE);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean lunar = lunarRadio.isChecked();
				String selected = lunar ? lunarWheel.getSelectedDate() : solarWheel.getSelectedDate();
				boolean leap = lunar && lunarWheel.isSelectedLeapMonth();
				if (onSaveListener == null || onSaveListener.onSaveSelectedDate(selected, lunar, leap)) {
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	private static Button flatButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return button;
	}

	public void setOnSaveListener(OnSaveListener listener) {
		this.onSaveListener = listener;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
