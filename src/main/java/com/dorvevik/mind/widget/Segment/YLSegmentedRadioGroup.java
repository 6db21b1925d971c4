package com.dorvevik.mind.widget.Segment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A horizontal RadioGroup drawn as a segmented control: its RadioButtons lose their round button,
 * share the width equally and are painted in the active colour when checked and the inactive one
 * otherwise (text in the opposite colour), inside a border of the active colour. With setIsRound
 * the outer corners are rounded. The first button is checked when none is.
 */
public class YLSegmentedRadioGroup extends RadioGroup {

	private int activeColor = 0xFFE8505B;
	private int inactiveColor = Color.WHITE;
	private boolean isRound = false;

	public YLSegmentedRadioGroup(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public YLSegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	public void setActiveColor(int color) {
		activeColor = color;
		updateBackground();
	}

	public void setInactiveColor(int color) {
		inactiveColor = color;
		updateBackground();
	}

	public void setIsRound(boolean round) {
		isRound = round;
		updateBackground();
	}

	/** Restyles every RadioButton child; call after adding buttons in code. */
	public void updateBackground() {
		int count = getChildCount();
		int firstChecked = -1;
		int buttons = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (!(child instanceof RadioButton)) {
				continue;
			}
			RadioButton button = (RadioButton) child;
			if (button.isChecked() && firstChecked < 0) {
				firstChecked = i;
			}
			buttons++;
			boolean first = i == 0;
			boolean last = i == count - 1;
			style(button, first, last);
		}
		if (buttons > 0 && firstChecked < 0 && getCheckedRadioButtonId() == View.NO_ID) {
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child instanceof RadioButton && child.getId() != View.NO_ID) {
					check(child.getId());
					break;
				}
			}
		}
	}

	private void style(RadioButton button, boolean first, boolean last) {
		float r = isRound ? dp(4) : 0;
		// Corners: top-left, top-right, bottom-right, bottom-left (x and y each).
		float[] radii = new float[] { first ? r : 0, first ? r : 0, last ? r : 0, last ? r : 0,
				last ? r : 0, last ? r : 0, first ? r : 0, first ? r : 0 };
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_checked }, segment(activeColor, radii));
		states.addState(new int[] {}, segment(inactiveColor, radii));
		button.setBackgroundDrawable(states);
		button.setButtonDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
		button.setGravity(Gravity.CENTER);
		button.setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_checked }, new int[] {} },
				new int[] { inactiveColor, activeColor }));
		LayoutParams lp = (LayoutParams) button.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		} else {
			lp.width = 0;
			lp.weight = 1f;
		}
		button.setLayoutParams(lp);
		int padding = (int) dp(6);
		button.setPadding(padding, padding, padding, padding);
	}

	private Drawable segment(int fill, float[] radii) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(fill);
		d.setStroke(Math.max(1, (int) dp(1)), activeColor);
		d.setCornerRadii(radii);
		return d;
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
