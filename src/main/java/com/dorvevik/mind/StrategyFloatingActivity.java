/*
 * Full-screen overlay that shows one promoted strategy passed in the "mainTopAction" extra. The
 * card is filled and shown only when the StrategyInfo has a non-empty uri, logo, title and
 * description. A tap opens the uri in WebBrowserActivity and closes the overlay; otherwise the
 * overlay closes itself after five seconds. The back key is swallowed, so it cannot be dismissed
 * that way.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvevik.mind.entity.StrategyInfo;
import android.content.Intent;

public class StrategyFloatingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_floating_activity);
		showTopAction((StrategyInfo) getIntent().getSerializableExtra(
				"mainTopAction"));
	}

	public void showTopAction(final StrategyInfo strategyInfo) {
		// If any of the four fields is empty, neither the card nor the auto-close timer is set up.
		if (strategyInfo != null
				&& !TextUtils.isEmpty(strategyInfo.getUri())
				&& !TextUtils.isEmpty(strategyInfo.getLogo())
				&& !TextUtils.isEmpty(strategyInfo.getTitle())
				&& !TextUtils.isEmpty(strategyInfo.getDescription())) {
			((TextView) findViewById(R.id.content_title)).setText(strategyInfo
					.getTitle());
			((TextView) findViewById(R.id.content_subtitle))
					.setText(strategyInfo.getDescription());
			ImageView imageView = (ImageView) findViewById(R.id.content_image);
			// The placeholder drawable shows while Glide loads the logo from the strategy's
			// address.
			Glide.with(this).load(strategyInfo.getLogo())
					.placeholder(R.drawable.strategy_floating_deafult).into(imageView);
			findViewById(R.id.top_action_layout).setOnClickListener(
					new StrategyClickListener(this, strategyInfo));
			findViewById(R.id.top_action_layout).setVisibility(View.VISIBLE);
			// Created on the UI thread in onCreate, so the dismiss runs there after 5000 ms.
			final Handler handler = new Handler();
			handler.postDelayed(new DismissRunnable(this), 5000L);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the default finish never happens.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Opens the strategy's page and closes the overlay. */
	static class StrategyClickListener implements View.OnClickListener {
		final StrategyFloatingActivity a;
		final StrategyInfo strategyInfo;

		StrategyClickListener(StrategyFloatingActivity a, StrategyInfo strategyInfo) {
			this.a = a;
			this.strategyInfo = strategyInfo;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(a, WebBrowserActivity.class);
			intent.putExtra("url", strategyInfo.getUri());
			a.startActivity(intent);
			a.finish();
		}
	}

	/** Closes the overlay when its time is up. */
	static class DismissRunnable implements Runnable {
		final StrategyFloatingActivity a;

		DismissRunnable(StrategyFloatingActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			// Skips the close when a tap has already finished the overlay.
			if (!a.isFinishing()) {
				a.finish();
				// Passed after finish: no enter animation, and this screen fades out.
				a.overridePendingTransition(0, R.anim.fade_out);
			}
		}
	}
}
