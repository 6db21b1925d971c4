package com.dorvevik.mind.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvevik.mind.Api.model.ChooseGiftItems;
import com.dorvevik.mind.widget.Flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down panel of the gift result screen: a dimmed overlay with a white block of tags (identity,
 * personality or occasion). Tapping a tag marks it, closes the panel and reports its name and
 * value; tapping the dimmed part just closes it. Closing by either way reports onDismiss().
 */
public class ChooseGiftResultLayout extends FrameLayout {

	public interface OnChooseGiftItemSelectListener {
		void onSelect(String name, String value);

		void onDismiss();
	}

	private static final int COLOR_DIM = 0x88000000;
	private static final int COLOR_TEXT = 0xFF666666;
	private static final int COLOR_BORDER = 0xFFDDDDDD;
	private static final int COLOR_SELECTED = 0xFFE8505B;

	private final List<String[]> items = new ArrayList<String[]>();
	private FlowLayout tagLayout;
	private String selectedName;
	private OnChooseGiftItemSelectListener listener;

	public ChooseGiftResultLayout(Context context) {
		super(context);
		init();
	}

	public ChooseGiftResultLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChooseGiftResultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
		tagLayout = new FlowLayout(getContext());
		tagLayout.setBackgroundColor(Color.WHITE);
		tagLayout.setClickable(true);
		int padding = dp(10);
		tagLayout.setPadding(padding, padding, padding, padding * 2);
		addView(tagLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		setVisibility(View.GONE);
	}

	public void setOnItemClickLinstener(OnChooseGiftItemSelectListener listener) {
		this.listener = listener;
	}

	/** Identities; the value of each tag is its name. */
	public void setShenFenData(List<ChooseGiftItems.ShenFen> data) {
		items.clear();
		if (data != null) {
			for (ChooseGiftItems.ShenFen shenFen : data) {
				items.add(new String[] { shenFen.getName(), shenFen.getName() });
			}
		}
		rebuild();
	}

	/** Personalities of one identity; the value of each tag is its name. */
	public void setGeXinData(List<ChooseGiftItems.GeXin> data) {
		items.clear();
		if (data != null) {
			for (ChooseGiftItems.GeXin geXin : data) {
				items.add(new String[] { geXin.getName(), geXin.getName() });
			}
		}
		rebuild();
	}

	/** Occasions (chang_he) of the extra block, each with its own value. */
	public void setChangHeData(ChooseGiftItems.BuChong buChong) {
		items.clear();
		if (buChong != null && buChong.getChang_he() != null) {
			for (ChooseGiftItems.Items item : buChong.getChang_he()) {
				items.add(new String[] { item.getName(), String.valueOf(item.getValue()) });
			}
		}
		rebuild();
	}

	/** Marks the tag with this name; no tag is marked when none matches. */
	public void setSelectedName(String name) {
		this.selectedName = name;
		for (int i = 0; i < tagLayout.getChildCount(); i++) {
			View child = tagLayout.getChildAt(i);
			if (child instanceof TextView) {
				styleTag((TextView) child, TextUtils.equals(((TextView) child).getText(), name));
			}
		}
	}

	public String getSelectedName() {
		return selectedName;
	}

	/** Hides the panel and reports onDismiss(). */
	public void dismiss() {
		setVisibility(View.GONE);
		if (listener != null) {
			listener.onDismiss();
		}
	}

	private void rebuild() {
		tagLayout.removeAllViews();
		for (final String[] item : items) {
			TextView tag = new TextView(getContext());
			tag.setText(item[0]);
			tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tag.setGravity(Gravity.CENTER);
			tag.setSingleLine(true);
			tag.setPadding(dp(14), dp(6), dp(14), dp(6));
			FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(dp(6), dp(8), dp(6), 0);
			tag.setLayoutParams(lp);
			styleTag(tag, TextUtils.equals(item[0], selectedName));
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedName(item[0]);
					setVisibility(View.GONE);
					if (listener != null) {
						listener.onSelect(item[0], item[1]);
						listener.onDismiss();
					}
				}
			});
			tagLayout.addView(tag);
		}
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
