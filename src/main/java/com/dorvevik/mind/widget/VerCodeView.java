/*
 * Collects a code typed into a transparent EditText and mirrors it, character by character, into
 * six TextView boxes. On each text change the view either fills the boxes and passes the full text
 * to the registered listener, or clears the boxes when the field is empty. getVerCode reads the
 * hidden field, so that field holds the entered value.
 */
package com.dorvevik.mind.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;

/**
 *显示验证的控件
 */
public class VerCodeView extends RelativeLayout {

	TextView digitView1;
	TextView digitView2;
	TextView digitView3;
	TextView digitView4;
	TextView digitView5;
	TextView digitView6;
	EditText codeInput;
	OnVerCodeListener callback;

	public VerCodeView(Context context) {
		super(context);
		initViews();
	}

	public VerCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public VerCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public VerCodeView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_vercode, this);
		digitView1 = (TextView) findViewById(R.id.tv_code1);
		digitView2 = (TextView) findViewById(R.id.tv_code2);
		digitView3 = (TextView) findViewById(R.id.tv_code3);
		digitView4 = (TextView) findViewById(R.id.tv_code4);
		digitView5 = (TextView) findViewById(R.id.tv_code5);
		digitView6 = (TextView) findViewById(R.id.tv_code6);
		codeInput = (EditText) findViewById(R.id.et_code);
		// Alpha 0 hides the field while it can still take focus and input, so typing appears in
		// the boxes.
		codeInput.setAlpha(0);
		codeInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The listener is told only about non-empty text; deleting the last character
				// clears the boxes without a callback.
				if (!TextUtils.isEmpty(s)) {
					setTextAll(s.toString());
					if (null != callback) {
						callback.onCodeChanged(s.toString());
					}
				} else {
					clearDigits(digitView1, digitView2, digitView3, digitView4,
							digitView5, digitView6);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void clearDigits(TextView... views) {
		for (TextView view : views) {
			view.setText("");
		}
	}

	public String getVerCode() {
		return codeInput.getText().toString();
	}

	/**
	 * Boxes past the text's length stay empty: "123" fills boxes 1 to 3 and blanks 4 to 6. This
	 * updates only the boxes, not the hidden field that getVerCode reads.
	 */
	public void setTextAll(String text) {
		int len = text.length();
		String[] datas = new String[] { "", "", "", "", "", "" };

		for (int i = 0; i < len; i++) {
			datas[i] = String.valueOf(text.charAt(i));
		}
		digitView1.setText(datas[0]);
		digitView2.setText(datas[1]);
		digitView3.setText(datas[2]);
		digitView4.setText(datas[3]);
		digitView5.setText(datas[4]);
		digitView6.setText(datas[5]);
	}

	public void setVerCodeCallBack(OnVerCodeListener onVerCodeListener) {
		this.callback = onVerCodeListener;
	}

	public interface OnVerCodeListener {
		public void onCodeChanged(String str);
	}

}
