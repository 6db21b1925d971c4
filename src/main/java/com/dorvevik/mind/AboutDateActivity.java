/*
 * A menu screen of three rows, each opening another screen: the days-between calculator, the date
 * conversion and the feedback page. onResume and onPause bracket the visit as one Umeng page view
 * under pageName. Each row's listener is a static nested class holding the activity, which it uses
 * as the context to start the next screen.
 */
package com.dorvevik.mind;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.utils.ThemeUtils;

/**
 * 【日期计算】
 */
public class AboutDateActivity extends BaseActivity {

	/**
	 * The page name sent to Umeng; the start in onResume and the end in onPause must use the same
	 * value to pair up.
	 */
	String pageName = "AboutDateActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, or the layout is
		// inflated with the default theme.
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_date_layout);
		setTitle("日期计算");
		findViewById(R.id.about_date_item_one_layout ).setOnClickListener(new AboutDateCalcListener(this));
		findViewById(R.id.about_date_item_two_layout).setOnClickListener(new AboutDateTermsListener(this));
		findViewById(R.id.about_date_item_three_layout).setOnClickListener(new AboutDateFeedbackListener(this));
	}
	
	 
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/** Opens the days-between calculator. */
	static class AboutDateCalcListener implements android.view.View.OnClickListener {
		/**
		 * The activity that starts the next screen; it is kept for as long as the listener lives.
		 */
		final AboutDateActivity a;

		AboutDateCalcListener(AboutDateActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			a.startActivity(new android.content.Intent(a, DaysBetweenActivity.class));
		}
	}

	/** Opens the solar/lunar date conversion. */
	static class AboutDateTermsListener implements android.view.View.OnClickListener {
		final AboutDateActivity a;

		AboutDateTermsListener(AboutDateActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			a.startActivity(new android.content.Intent(a, ChangeDataActivity.class));
		}
	}

	/** Opens the feedback screen. */
	static class AboutDateFeedbackListener implements android.view.View.OnClickListener {
		final AboutDateActivity a;

		AboutDateFeedbackListener(AboutDateActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			a.startActivity(new android.content.Intent(a, FeedbackActivity.class));
		}
	}
}
