/*
 * Shown to users who are not signed in. Its button starts LoginActivity for a result with
 * defaultCode, and only RESULT_OK for that code opens CouponsActivity and closes this screen; any
 * other result leaves the user here. Screen time is reported to Umeng under pageName.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.utils.ThemeUtils;

public class CouponNoLogActivity extends BaseActivity {


	private final int defaultCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_no_log);
		setTitle("优惠券");

		((Button) findViewById(R.id.coupon_no_login_btn))
				.setOnClickListener(new CouponNoLogClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == defaultCode) {
				Intent intent = new Intent();
				intent.setClass(this, CouponsActivity.class);
				// SINGLE_TOP reuses a CouponsActivity already on top instead of stacking a second
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				finish();
			}
		}
	}
	
	String pageName = "CouponNoLogActivity";
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

	/** Sign in first; the coupons open when the login comes back OK. */
	static class CouponNoLogClickListener implements android.view.View.OnClickListener {
		final CouponNoLogActivity a;

		CouponNoLogClickListener(CouponNoLogActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			a.startActivityForResult(new Intent(a, LoginActivity.class), a.defaultCode);
		}
	}
}
