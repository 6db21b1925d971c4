/*
 * Shows a pushed message as a dialog-styled screen with a title, an HTML body and up to two
 * buttons, all filled from the DialogInfo passed in the launching intent under "dialogInfo".
 * onCreate reads that object, bindDialogInfo copies its texts into fields and builds the message
 * view, and only then does setupViews place the widgets, so the fields must be bound before
 * setupViews runs. The confirm button either just closes the screen or opens MainFrameActivity
 * with the dialog's URL. The cancel button and the back key both close it. Resume and pause are
 * reported to two analytics agents.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.analytics.Analytics;
import com.dorvevik.mind.model.DialogInfo;
import com.dorvevik.mind.utils.ThemeUtils;

public class PushDialogActivity extends Activity {
	/**
	 * Set once in onCreate; the confirm listener reads its action and URL when tapped.
	 */
	DialogInfo dialogInfo;
	private String title = null;
	private View messageView;
	/**
	 * Null means no confirm button; it is copied from the DialogInfo as given.
	 */
	private String confirmText = null;
	/**
	 * Stays null unless the DialogInfo has non-empty cancel text, and that decides whether a
	 * cancel button appears.
	 */
	private String cancelText = null;
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An action of exactly "back" only closes the dialog; any other action opens the
			// dialog's URL in the main screen.
			if (dialogInfo.getAction().equals("back")) {
				PushDialogActivity.this.finish();
			} else {
				Intent in = new Intent();
				// With SINGLE_TOP and CLEAR_TOP together, an existing MainFrameActivity in the
				// task is brought forward with the activities above it cleared. It then receives
				// the URL as a new intent instead of being created again.
				in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.setClass(getApplicationContext(), MainFrameActivity.class);
				// The URL becomes the intent's data, and Uri.parse is given whatever string the
				// DialogInfo carries.
				in.setData(Uri.parse(dialogInfo.getUrl()));
				startActivity(in);
				PushDialogActivity.this.finish();
			}
		}
	};
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PushDialogActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window and its views are built with
		// it.
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_dialog_layout);
		// Missing extras, a wrong type under "dialogInfo" or a failure while binding all reach the
		// catch. It closes the screen and returns, so setupViews never runs with unbound fields.
		try {
			dialogInfo = (DialogInfo) getIntent().getExtras().getSerializable(
					"dialogInfo");
			bindDialogInfo(dialogInfo);
		} catch (Exception e) {
			finish();
			return;
		}
		setupViews();
	}

	/**
	 * Copies the title and button texts into fields and builds the message view; a null title or
	 * confirm text is kept as null.
	 */
	private void bindDialogInfo(DialogInfo info) {
		this.title = info.getTitle();
		setMessage(info.getMessage());
		this.confirmText = info.getConfirmText();
		// Empty cancel text counts as none, so no cancel button is shown. Confirm text gets no
		// such check, so an empty string still produces a confirm button.
		if (!TextUtils.isEmpty(info.getCancelText())) {
			this.cancelText = info.getCancelText();
		}
	}

	/**
	 * Renders msg as HTML into a fresh TextView kept in messageView. setupViews adds it to the
	 * content layout later, so a call made after setupViews changes nothing on screen.
	 */
	public void setMessage(String msg) {
		TextView contentTxv = new TextView(this);
		CharSequence text = Html.fromHtml(msg);
		contentTxv.setText(text);
		contentTxv.setTextColor(getResources().getColor(R.color.word_color_33));
		// Adds no extra spacing and multiplies line height by 1.2; for example, a 20-pixel line
		// becomes 24 pixels.
		contentTxv.setLineSpacing(1.0f, 1.2f);
		contentTxv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		this.messageView = contentTxv;
	}

	/**
	 * Builds one styled button. isPrimary chooses the confirm listener with the theme's button
	 * background, otherwise the cancel listener with a gray background. The id is stored as the
	 * view's tag, not as its view id.
	 */
	public Button createButton(String text, int id, int textColorId,
			boolean isPrimary) {
		Button btn = new Button(this);
		btn.setText(text);
		btn.setTag(id);
		btn.setTextColor(getResources().getColor(textColorId));
		// The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.mm_stroke_text_size));
		btn.setGravity(Gravity.CENTER);
		if (isPrimary) {
			btn.setOnClickListener(confirmListener);
			btn.setBackgroundDrawable(ThemeUtils.getButtonBackground(this));
		} else {
			btn.setOnClickListener(cancelListener);
			btn.setBackgroundResource(R.drawable.btn_gray_normal_bg);
		}
		return btn;
	}

	public Button createConfirmButton() {
		// Tag -1 marks confirm and -2 marks cancel; both buttons in the two-button layout come
		// from these helpers.
		return createButton(confirmText, -1, R.color.white, true);
	}

	public Button createCancelButton() {
		return createButton(cancelText, -2, R.color.word_color_33, false);
	}

	/**
	 * Must run after bindDialogInfo, since it only reads the fields that method filled.
	 */
	public void setupViews() {
		TextView titleTxv = (TextView) findViewById(R.id.title_txv);
		titleTxv.setText(title);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		// messageView is null only if setMessage never ran; on the normal path it has already been
		// built.
		if (messageView != null) {
			contentLayout.addView(messageView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

		}

		RelativeLayout buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);

		int height = getResources().getDimensionPixelSize(
				R.dimen.common_dialog_button_height);
		int width = getResources().getDimensionPixelSize(
				R.dimen.common_dialog_button_width);

		// Chooses the button row from which texts exist. With both, cancel goes on the left and
		// confirm on the right, each at the common dialog size; with one, a single centered button
		// is shown; with none, the row is hidden. For example, confirm text "OK" with empty cancel
		// text takes the confirm-only branch.
		if (confirmText != null && cancelText != null) {
			Button neg = createCancelButton();
			neg.setHeight(height);
			neg.setWidth(width);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			buttonLayout.addView(neg, lp);

			Button pos = createConfirmButton();

			pos.setHeight(height);
			pos.setWidth(width);
			pos.setLineSpacing(1f, 1f);
			lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			buttonLayout.addView(pos, lp);
		} else if (confirmText != null) {
			Button pos = new Button(this);
			pos.setText(confirmText);
			pos.setTag(-1);
			pos.setTextColor(getResources().getColor(R.color.word_color_33));
			pos.setBackgroundDrawable(ThemeUtils.getButtonBackground(getApplicationContext()));
			pos.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.mm_stroke_text_size));
			pos.setOnClickListener(confirmListener);
			pos.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			buttonLayout.addView(pos, lp);

		} else if (cancelText != null) {
			Button neg = new Button(this);
			neg.setText(cancelText);
			neg.setTag(-2);
			neg.setTextColor(getResources().getColor(R.color.word_color_33));
			neg.setBackgroundResource(R.drawable.btn_gray_normal_bg);
			neg.setOnClickListener(cancelListener);
			neg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.mm_stroke_text_size));
			neg.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			buttonLayout.addView(neg, lp);
		} else {
			buttonLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dialog and consumes the key; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics agents are told of resume here and of pause in onPause, so each gets a
		// matched pair.
		Analytics.onResume(getApplicationContext());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(getApplicationContext());
		MobclickAgent.onPause(this);
	}

}
