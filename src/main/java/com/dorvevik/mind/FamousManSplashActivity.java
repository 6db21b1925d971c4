package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.dorvevik.mind.utils.AppUtils;

/**
 * The opening page of the famous people's birthdays (the tool box's "名人生日"): shows its title
 * for a moment, then hands over to the list of famous people.
 */
public class FamousManSplashActivity extends BaseActivity {

	private final Handler handler = new Handler();
	private final Runnable openList = new Runnable() {
		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			Intent intent = new Intent(FamousManSplashActivity.this, AddFamousmanActivity.class);
			intent.putExtra("type", getIntent().getIntExtra("type", 0));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			overridePendingTransition(AppUtils.getEnterAnim(getApplicationContext()),
					AppUtils.getExitAnim(getApplicationContext()));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(22);
		title.setText("名人生日");
		setContentView(title);
		setTitle("名人生日");
		handler.postDelayed(openList, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(openList);
	}
}
