package com.dorvevik.mind.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.widget.Flowlayout.FlowLayout;

/**
 * Drop-down budget panel of the gift result screen: preset price ranges plus a custom
 * "min - max" entry. A choice closes the panel and reports the range as two strings (the screen
 * sends a range only with both ends, so the open-ended preset and an entry without a maximum end
 * past any price); tapping the dimmed part just closes it. Closing reports onDismiss().
 */
public class ChooseGiftResultBudgetLayout extends FrameLayout {

	public interface OnBudgetRangeSelectListener {
		void onRangeSelect(String priceStart, String priceEnd);

		void onDismiss();
	}

	/** Preset ranges: label, start, end. */
	private static final String[][] RANGES = {
			{ "0-100元", "0", "100" },
			{ "100-300元", "100", "300" },
			{ "300-500元", "300", "500" },
			{ "500-1000元", "500", "1000" },
			{ "1000元以上", "1000", "999999" } };

	private static final int COLOR_DIM = 0x88000000;
	private static final int COLOR_TEXT = 0xFF666666;
	private static final int COLOR_BORDER = 0xFFDDDDDD;
	private static final int COLOR_SELECTED = 0xFFE8505B;

	private OnBudgetRangeSelectListener callBack;
	private FlowLayout rangeLayout;
	private EditText startEdit;
	private EditText endEdit;
	private int selectedIndex = -1;

	public ChooseGiftResultBudgetLayout(Context context) {
		super(context);
		init();
	}

	public ChooseGiftResultBudgetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChooseGiftResultBudgetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setBackgroundColor(COLOR_DIM);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		content.setClickable(true);
		content.setPadding(dp(10), dp(10), dp(10), dp(14));

		rangeLayout = new FlowLayout(getContext());
		content.addView(rangeLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		for (int i = 0; i < RANGES.length; i++) {
			rangeLayout.addView(createRangeTag(i));
		}

		LinearLayout custom = new LinearLayout(getContext());
		custom.setOrientation(LinearLayout.HORIZONTAL);
		custom.setGravity(Gravity.CENTER_VERTICAL);
		custom.setPadding(dp(6), dp(12), dp(6), 0);
		startEdit = createPriceEdit("最低价");
		endEdit = createPriceEdit("最高价");
		TextView dash = new TextView(getContext());
		dash.setText(" - ");
		dash.setTextColor(COLOR_TEXT);
		Button confirm = new Button(getContext());
		confirm.setText("确定");
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String start = startEdit.getText().toString().trim();
				String end = endEdit.getText().toString().trim();
				if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
					return;
				}
				if (TextUtils.isEmpty(start)) {
					start = "0";
				}
				// A reversed range is put in order, so 500 - 100 becomes 100 - 500.
				try {
					if (!TextUtils.isEmpty(end) && Long.parseLong(end) < Long.parseLong(start)) {
						String t = start;
						start = end;
						end = t;
					}
				} catch (NumberFormatException e) {
					// Too many digits for a long: the range is passed on as typed.
				}
				if (TextUtils.isEmpty(end)) {
					end = "999999";
				}
				selectedIndex = -1;
				refreshTags();
				choose(start, end);
			}
		});
		custom.addView(startEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		custom.addView(dash);
		custom.addView(endEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		custom.addView(confirm);
		content.addView(custom);

		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		setVisibility(View.GONE);
	}

	public void setCallBack(OnBudgetRangeSelectListener callBack) {
		this.callBack = callBack;
	}

	/** Hides the panel and reports onDismiss(). */
	public void dismiss() {
		setVisibility(View.GONE);
		if (callBack != null) {
			callBack.onDismiss();
		}
	}

	private void choose(String start, String end) {
		setVisibility(View.GONE);
		if (callBack != null) {
			callBack.onRangeSelect(start, end);
			callBack.onDismiss();
		}
	}

	private TextView createRangeTag(final int index) {
		TextView tag = new TextView(getContext());
		tag.setText(RANGES[index][0]);
		tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tag.setGravity(Gravity.CENTER);
		tag.setPadding(dp(14), dp(6), dp(14), dp(6));
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp(6), dp(8), dp(6), 0);
		tag.setLayoutParams(lp);
		styleTag(tag, false);
		tag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = index;
				refreshTags();
				startEdit.setText("");
				endEdit.setText("");
				choose(RANGES[index][1], RANGES[index][2]);
			}
		});
		return tag;
	}

	private void refreshTags() {
		for (int i = 0; i < rangeLayout.getChildCount(); i++) {
			styleTag((TextView) rangeLayout.getChildAt(i), i == selectedIndex);
		}
	}

	private EditText createPriceEdit(String hint) {
		EditText edit = new EditText(getContext());
		edit.setHint(hint);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		edit.setSingleLine(true);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setGravity(Gravity.CENTER);
		return edit;
	}

	private void styleTag(TextView tag, boolean selected) {
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(14));
		bg.setColor(Color.WHITE);
		bg.setStroke(Math.max(1, dp(1) / 2), selected ? COLOR_SELECTED : COLOR_BORDER);
		tag.setBackgroundDrawable(bg);
		tag.setTextColor(selected ? COLOR_SELECTED : COLOR_TEXT);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
