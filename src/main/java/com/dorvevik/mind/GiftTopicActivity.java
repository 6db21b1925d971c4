/*
 * Hosts a GiftTopicFragment under an action bar that shows the topic's title. The city id, topic
 * id and referrer come from intent extras, or from a link's query parameters when the activity is
 * opened with data; the bar's home icon closes the screen with the app's transition animation, and
 * updateTitle sets the bar's title.
 */
package com.dorvevik.mind;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.fragement.GiftTopicFragment;
import com.dorvevik.mind.fragement.TitleListener;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;


import org.json.JSONObject;

public class GiftTopicActivity extends FragmentActivity implements TitleListener{
	private GiftTopicFragment topicFragment;
	private ActionBar actionBar;
    private String referrer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the views inflated afterward pick it up.
		setTheme(ThemeUtils.getTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_topic);
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(R.drawable.ic_arrow_back_white_24dp);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("专题");
		actionBar.setDisplayHomeAsUpEnabled(false);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		int cityId = PrefUtils.getInstance(getApplicationContext()).getCityId();
		String id = getIntent().getStringExtra("target");
		referrer = getIntent().getStringExtra("r");
		Uri uri = getIntent().getData();
		// With a URI, r replaces the referrer even when absent, and a parsable intent JSON
		// replaces cityId and id: intent={"cityId":5,"id":"12"} gives 5 and "12"; missing keys
		// give 0 and an empty string, and unparsable JSON keeps the earlier values.
		if (uri != null) {
			String json = uri.getQueryParameter("intent");
			referrer = uri.getQueryParameter("r");
			if (StringUtils.isNotEmpty(json)) {
				try {
					JSONObject data = new JSONObject(json);
					cityId = data.optInt("cityId");
					id = data.optString("id");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		topicFragment = GiftTopicFragment.newInstance(cityId, id, referrer, 10);
		ft.add(R.id.content_frame_for_topic, topicFragment);
		ft.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getLocalClassName());
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		switch (item.getItemId()) {
			case android.R.id.home:
				GiftTopicActivity.this.finish();
				overridePendingTransition(AppUtils.getEnterAnim(getApplicationContext()), AppUtils.getExitAnim(getApplicationContext()));
				break;
			default:
				break;
		}
		VdsAgent.handleClickResult(new Boolean(true));
		// Returns true for every item, so any menu event counts as handled, not only home.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.getInstance().setLoggedIn(false);
		MobclickAgent.onPageStart(getLocalClassName());
	}

	@Override
	public void updateTitle(String title) {
		// An empty title falls back to the default topic title.
		actionBar.setTitle(StringUtils.isNotEmpty(title)?title:"专题");
	}
}
