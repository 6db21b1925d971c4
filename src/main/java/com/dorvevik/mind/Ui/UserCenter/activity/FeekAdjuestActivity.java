/*
 * Collects free-text feedback, shows a live character-count hint while typing, and posts the text
 * to the feedback endpoint when the title bar's right button is tapped. The TextWatcher set up in
 * initView compares the text length against minNum and maxNum to pick the hint, and trims input
 * that goes past maxNum. The submit handler onClick repeats the length checks, builds a parameter
 * map from the text, the login token and an optional phone contact, and sends it with
 * ApiClient.post2. Pressing back hides the keyboard and, when text is present, opens a
 * confirmation popup instead of leaving at once.
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.SimplePopupWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeekAdjuestActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private EditText etContext;
	private TextView numText;
	/**
	 * Length bounds in characters, shared by the hint and the submit check; for example,
	 * submitting 3 characters only shows a toast and sends nothing.
	 */
	private int maxNum = 100, minNum = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feek_adjust);
		setCustomTitle("直接向CEO吐槽");
		find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The activity is passed as the right button's listener, so onClick below is the submit
		// handler.
		setRightButton("提交", this);

		initView();

	}

	private void initView() {

		etContext = (EditText) findViewById(R.id.et_feek_adjust_context);
		numText = (TextView) findViewById(R.id.textView29);

		etContext.addTextChangedListener(new TextWatcher() {

			// onTextChanged runs before afterTextChanged for the same edit, so lastText always
			// holds the current text when it is read below.
			private CharSequence lastText;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				this.lastText = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Worked example: with 30 characters, num = 100 - 30 = 70 remaining; with 2
				// characters, lastNum = 4 - 2 = 2 still needed.
				int num = maxNum - s.length();
				int lastNum = minNum - s.length();
				selectionStart = etContext.getSelectionStart();
				selectionEnd = etContext.getSelectionEnd();
				if (lastText.length() <= minNum) {
					numText.setText("最少输入" + lastNum + "个字");
				} else if (lastText.length() < maxNum
						&& lastText.length() > minNum) {
					numText.setText("还可输入" + num + "个字");
				} else if (lastText.length() > maxNum) {
					// Removes the character just before the cursor, writes the shortened text
					// back, and restores the cursor to the saved selection end.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					etContext.setText(s);
					etContext.setSelection(tempSelection);
					numText.setText("还可输入" + 0);
				}
			}

		});

	}

	/**
	 * The primary button only dismisses the popup, while the secondary button also finishes the
	 * activity; any dismissal also clears focusability. A background drawable plus focusable lets
	 * touches outside the popup dismiss it.
	 */
	private void showPop(String s, String primaryString, String secondaryString) {
		final SimplePopupWindow popupWindow = new SimplePopupWindow(this, s,
				primaryString, secondaryString);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setPrimaryClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.setFocusable(false);
				popupWindow.dismiss();
			}
		});
		popupWindow.setSecondaryClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(etContext, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onBackPressed() {

		// Each null check skips hiding the keyboard when no view has focus or the focused view has
		// no window token.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// Any non-empty text routes through the popup; only its secondary button actually leaves
		// the screen.
		if (!TextUtils.isEmpty(etContext.getText().toString())) {
			showPop("确定放弃吐槽吗？", "放弃", "说两句");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {

		// length() counts the characters of the current text, so these checks mirror the watcher's
		// bounds.
		if (etContext.length() < minNum) {
			Toast.makeText(this, "您的意见输入不满4个字符", Toast.LENGTH_SHORT).show();
			return;
		}
		if (etContext.length() > maxNum) {
			Toast.makeText(this, "您的意见输入不能超过200个字符", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Both callbacks hide this progress bar again before doing anything else.
		showProgressBar();
		Map<String, String> map = new HashMap<String, String>();
		// The token is added only for a logged-in user, and the contact only when the stored phone
		// is non-empty and passes AppUtils.isValidPhone.
		if (isLogin()) {
			map.put("token", dbUser.getToken());
		}
		map.put("content", etContext.getText().toString());
		if (dbUser != null) {
			if (dbUser.getUserDetails() != null) {
				if (!TextUtils.isEmpty(dbUser.getUserDetails().getPhone())
						&& AppUtils.isValidPhone(dbUser.getUserDetails().getPhone())) {
					map.put("contact", dbUser.getUserDetails().getPhone());
				}
			}
		}
		ApiClient.post2(this, "v1/setting/feedback", false, this, map,
				new RequestCallback() {
					@Override
					public void requestError(RequestError error) {
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						showToast(error.toString());
					}

					@Override
					public void requestSuccess(JSONObject response) {
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						// These auth helpers run on every success reply, before the status is
						// examined.
						AuthUtil.logoutIfExpired(FeekAdjuestActivity.this,
								response);
						AuthUtil.saveTokenFromResponse(
								FeekAdjuestActivity.this, response,
								getDbUser());
						try {
							// Status "200" closes the screen, and the "msg" toast is shown for any
							// status; a missing key drops into the catch, which shows the network
							// error toast instead.
							if ((response.getString("status")).equals("200")) {
								finish();
								etContext.setText("");
							}
							showToast(response.getString("msg"));
						} catch (Exception e) {
							e.printStackTrace();
							showToast(R.string.network_error);
						}
					}
				});

	}

}
