/*
 * Edits a mobile number, showing its digits in groups of 3, 4 and 4 separated by spaces, at most
 * 13 characters. The TextWatcher strips spaces and rebuilds the groups after mid-text edits, or
 * when a deletion at the end leaves a trailing space, then moves the cursor. getTextWithoutSpace
 * returns the bare digits. A right compound drawable, kept by the
 * setCompoundDrawablesWithIntrinsicBounds override, acts as a clear button in onTouchEvent.
 */
package com.dorvevik.mind.widget.EditText;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class PhoneInputEditText extends EditText {
	/**
	 * Only replaced when a non-null right drawable is set.
	 */
	private Drawable drawable;
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s == null) {
				return;
			}
			// An 11-character entry with no spaces, such as a paste of 13812345678, becomes 138
			// 1234 5678.
			if (s.length() == 11 && !s.toString().contains(" ")) {
				String str = s.subSequence(0, 3) + " "
						+ s.subSequence(3, 7) + " "
						+ s.subSequence(7, 11);
				setText(str);
				setSelection(str.length());
			}

			// isInsert is true when the changed range ends before the end of the text, i.e. a
			// mid-text edit; isDelete is true for an edit at the end that leaves the length at a
			// separator position.
			boolean isInsert = start + count < s.length();
			boolean isDelete = !isInsert
					&& isSeparatorPosition(s.length());

			// Ordinary typing at the end returns here without regrouping.
			if (!(isInsert || isDelete)) {
				return;
			}

			String noSpaceStr = s.toString().replace(" ", "");
			StringBuilder stringBuilder = new StringBuilder();

			// For example 1381234 gives 138, then a space and 1234; a last group shorter than 4 is
			// copied as it is.
			for (int i = 0; i < noSpaceStr.length();) {
				if (i == 0) {
					stringBuilder
							.append(noSpaceStr.length() > 3 ? noSpaceStr
									.substring(0, 3) : noSpaceStr);
					i += 3;
				} else if (i > 0) {
					stringBuilder.append(" ");
					if ((i + 4) <= noSpaceStr.length()) {
						stringBuilder
								.append(noSpaceStr.substring(i, i + 4));
						i += 4;
					} else {
						stringBuilder.append((noSpaceStr.substring(i,
								noSpaceStr.length())));
						i += 4;
					}
				}
			}
			// Without this, setText would call onTextChanged again and reformat in a loop.
			removeTextChangedListener(textWatcher); // 先移除监听器再修改内容
			setText(stringBuilder);

			// Edits at the end and pastes of several characters put the cursor at the end.
			if (!isInsert || count > 1) {
				setSelection(stringBuilder.length());
			} else {
				if (isInsert) {
					if (count == 0) {
						// A count of 0 is a deletion; if the cursor would land just after a space
						// it is placed before that space.
						if (isSeparatorPosition(start - before + 1)) {
							setSelection(start - before > 0 ? start
									- before : 0);
						} else {
							setSelection(start - before + 1 > stringBuilder
									.length() ? stringBuilder.length()
									: start - before + 1);
						}
					} else {
						// After typing one character right before a space, the cursor skips over
						// the space.
						if (isSeparatorPosition(start - before + count)) {
							setSelection((start + count - before + 1) < stringBuilder
									.length() ? start + count - before + 1
									: stringBuilder.length());
						} else {
							setSelection(start + count - before);
						}
					}
				}
			}
			addTextChangedListener(textWatcher);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * True for 4, 9, 14 and so on: text lengths that end just after a group separator, as in 138
	 * (length 4) and 138 1234 (length 9).
	 */
	private boolean isSeparatorPosition(int position) {
		return position < 4 ? false : (position == 4 || (position + 1) % 5 == 0) ? true
				: false;
	}

	public String getTextWithoutSpace() {
		return super.getText().toString().replace(" ", "");
	}

	public PhoneInputEditText(Context context) {
		this(context, null);
	}

	public PhoneInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(textWatcher);
		// 13 allows 11 digits plus 2 spaces; setFilters replaces any filters set from XML
		// attributes.
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
	}

	public PhoneInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		addTextChangedListener(textWatcher);
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawable != null) {
			boolean tappedX = true;
			// 响应删除事件
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Hits only the right compound area, between the inner padding edge and the view's
				// right edge.
				int x = (int) event.getX();
				if (x > this.getWidth() - this.getTotalPaddingRight()
						&& x < this.getWidth() - this.getPaddingRight()) {
					// 只响应右侧图标垂直范围内的点击
					int y = (int) event.getY();
					// Here left and right hold the top and bottom of a band as tall as the
					// drawable, centred vertically.
					int left = (this.getHeight() - drawable.getBounds().height()) / 2;
					int right = left + drawable.getBounds().height();
					tappedX = y > left && y < right;

					if (tappedX) {
						setText("");
					}
				}
			}
		}
		// The event is always passed on, so normal cursor handling still happens after clearing.
		return super.onTouchEvent(event);
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right,
			Drawable bottom) {

		if(right != null){
			drawable = right;
		}
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}
}
