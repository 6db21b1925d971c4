/*
 * Offers ways to ask friends for their birthday by sharing a fixed message through WeChat friends,
 * WeChat moments, QQ or the system share sheet. onCreate shows only usable rows: share rows depend
 * on SnsUtils.isShareAvailable, WeChat rows on whether the WeChat package is installed. Each
 * listener builds the message with askContent, sends it through ShareHelper and calls onAsked,
 * which sets hasAddedBirthday and reports the channel. Leaving by back or the home button goes
 * through closePage, which reports an "addPath" event only when nothing was shared.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.sns.SnsUtils;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.stats.Analytics;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.utils.ShareHelper;

public class OtherAddHelperActivity extends BaseActivity {

	/**
	 * One instance serves the share row and both WeChat friend rows; it tells them apart by view
	 * id.
	 */
	private View.OnClickListener shareClickListener = new ShareClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.old_add_other);
		setTitle("添加生日");
		// Created before the check below but registered only when WeChat is installed.
		IWXAPI wxApi = WXAPIFactory.createWXAPI(OtherAddHelperActivity.this,
				"YOUR_WECHAT_APP_ID", false);
		if (SnsUtils.isShareAvailable(getApplicationContext())) {
			findViewById(R.id.layout_share).setVisibility(View.VISIBLE);
			findViewById(R.id.line_qq).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_share).setVisibility(View.GONE);
			findViewById(R.id.line_qq).setVisibility(View.GONE);
		}
		findViewById(R.id.tv_qzone).setOnClickListener(
				new WeChatClickListener(this));
		findViewById(R.id.tv_qq).setOnClickListener(new QqClickListener(this));
        findViewById(R.id.layout_share).setOnClickListener(shareClickListener);
		// Counts the hidden parts of the share section: one for the WeChat block, one for the
		// share title.
		int hideShareTitle = 0;
        if (AppUtils.getInstalledVersion(OtherAddHelperActivity.this,
				"com.tencent.mm") > 0) {
			findViewById(R.id.layout_firends).setVisibility(View.VISIBLE);
			findViewById(R.id.line_wechat).setVisibility(View.VISIBLE);
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
		} else {
			findViewById(R.id.layout_firends).setVisibility(View.GONE);
			findViewById(R.id.line_wechat).setVisibility(View.GONE);
			findViewById(R.id.tv_wechat_title).setVisibility(View.GONE);
			findViewById(R.id.line_qq).setVisibility(View.GONE);
			hideShareTitle += 1;
		}
        findViewById(R.id.layout_firends).setOnClickListener(shareClickListener);
        findViewById(R.id.line_wechat).setOnClickListener(shareClickListener);
        // True only when both channels are out; that implies the WeChat branch above already
        // counted, so hideShareTitle reaches 2 only in this case.
        if (!SnsUtils.isShareAvailable(getApplicationContext()) && AppUtils.getInstalledVersion(OtherAddHelperActivity.this,
                "com.tencent.mm") <= 0) {
            findViewById(R.id.tv_share_title).setVisibility(View.GONE);
            hideShareTitle += 1;
        }
        // With no WeChat but sharing available the count is 1 and the line stays; with neither it
        // is 2 and the line is hidden.
        findViewById(R.id.bottom_line).setVisibility(hideShareTitle == 2 ? View.GONE : View.VISIBLE);
    }

    public void onBackPressed() {
		closePage();
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			closePage();
			break;
		}
		// The home item still goes to super after closing the page, and super's answer is
		// returned.
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	private void closePage() {
		// "addPath" with "0" is sent only if no share row was tapped on this screen.
		if (!hasAddedBirthday) {
			Analytics.trackEvent(getApplicationContext(), "addPath", "0");
		}
		finish();
		// Must follow finish() to replace the default closing animation.
		overridePendingTransition(
				AppUtils.getCloseEnterAnim(getApplicationContext()),
				AppUtils.getCloseExitAnim(getApplicationContext()));
	}

	/**
	 * Set by onAsked; false until any share row is tapped.
	 */
	boolean hasAddedBirthday;

	public void reportBirthAdd(String value){
		MobclickAgent.onEvent(getApplicationContext(),"birth_add",value);
	}

	/** The message that asks friends for their birthday. */
	final ShareContent askContent() {
		ShareContent content = new ShareContent();
		content.setTitle("告诉我你的生日吧");
		content.setContent("我在用" + getString(R.string.app_name) + "记录亲友的生日，告诉我你的生日吧，到时给你送上祝福！");
		return content;
	}

	/** A shared ask counts as a way of adding birthdays. */
	final void onAsked(String value) {
		hasAddedBirthday = true;
		reportBirthAdd(value);
	}

	/** The share rows: WeChat friends on the WeChat rows, the system share sheet otherwise. */
	static class ShareClickListener implements View.OnClickListener {
		final OtherAddHelperActivity a;

		ShareClickListener(OtherAddHelperActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Both WeChat friend rows share to WeChat with the flag true; the layout_share row
			// goes to the system sheet.
			if (v.getId() == R.id.layout_firends || v.getId() == R.id.line_wechat) {
				new ShareHelper().shareToWeixin(a.askContent(), a, true);
				a.onAsked("wechat");
			} else {
				new ShareHelper().shareToOther(a.askContent(), a);
				a.onAsked("share");
			}
		}
	}

	/** Asks through WeChat moments. */
	static class WeChatClickListener implements View.OnClickListener {
		final OtherAddHelperActivity a;

		WeChatClickListener(OtherAddHelperActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Same ShareHelper call as the friend rows but with the flag false, reported as
			// "timeline".
			new ShareHelper().shareToWeixin(a.askContent(), a, false);
			a.onAsked("timeline");
		}
	}

	/** Asks through QQ. */
	static class QqClickListener implements View.OnClickListener {
		final OtherAddHelperActivity a;

		QqClickListener(OtherAddHelperActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			new ShareHelper().shareToQQ(a.askContent(), a);
			a.onAsked("qq");
		}
	}
}
