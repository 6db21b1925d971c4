/*
 * Lets the user choose reminder periods from a list and save them to the server. onCreate builds
 * the title, the list and its PeriodChoiceAdapter, then initData asks the server for the period
 * list. Tapping a row toggles that period, and the title's confirm button posts the selected
 * periods and then closes the screen. Both requests are skipped when no dbUser is logged in.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.adapter.ReferBottomAdapter;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetNoticeTime extends BaseFragmentActivity {
	private ListView listView;
	private ReferBottomAdapter.PeriodChoiceAdapter adapter;
	/**
	 * Holds the "list" array from the last successful fetch; it is still null when initData first
	 * hands it to the adapter.
	 */
	private JSONArray arrayData;

	private void initData() {
		// Runs after initViews, which creates the adapter this line needs.
		adapter.setPeriods(arrayData);
		sendGetNoticeTimeRequest();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_notice_time);
		initTitle();
		initViews();
		initData();
		initListener();
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				((ReferBottomAdapter.PeriodChoiceAdapter) listView.getAdapter())
						.togglePeriod(position);
			}
		});

	}

	private void initTitle() {
		find(R.id.title_bar).setBackgroundColor(
				ContextCompat.getColor(this, R.color.white));
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		setCustomTitle("提醒时间");
		setRightButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter is read only when the button is clicked, so it does not matter that
				// initViews creates it after initTitle.
				sendModifyNoticeTimeRequest(adapter.getSelectedPeriods());
			}
		});
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.set_notice_time_listview);
		adapter = new ReferBottomAdapter.PeriodChoiceAdapter(this);
		listView.setAdapter(adapter);
	}

	private void sendGetNoticeTimeRequest() {
		if (dbUser != null) {
			showProgressBar();
			Map<String, String> params = new HashMap<>();
			params.put("token", dbUser.getToken());

			ApiClient.post2(this, "v1/user_relation/get_gift_remind",
					true, "v1/user_relation/get_gift_remind", params,
					new RequestCallback() {
						@Override
						public void requestError(RequestError error) {
							showToast(error.toString());
							if (isProgressBarShown()) {
								hideProgressBar();
							}
						}

						@Override
						public void requestSuccess(JSONObject result) {
							String msg = result.optString("msg");
							int code = result.optInt("status");

							AuthUtil.logoutIfExpired(SetNoticeTime.this, result);
							AuthUtil.saveTokenFromResponse(SetNoticeTime.this, result,
									getDbUser());
							if (code == 200) {
								JSONObject data = result.optJSONObject("data");
								// A 200 response without a data object leaves the adapter's
								// periods unchanged.
								if (data != null) {
									arrayData = data.optJSONArray("list");
									adapter.setPeriods(arrayData);
								}
							} else {
								AppUtils.showToast(msg);
							}
							if (isProgressBarShown()) {
								hideProgressBar();
							}

						}
					});
		}

	}

	private void sendModifyNoticeTimeRequest(List<Integer> list) {
		if (dbUser == null) {
			return;
		}
		showProgressBar();
		// Typed Object and sent through postParams because period is a list of integers, not a
		// string.
		Map<String, Object> params = new HashMap<>();
		params.put("token", dbUser.getToken());
        params.put("period", list);

		ApiClient.postParams(this, "v1/user_relation/set_gift_remind", false,
				"v1/user_relation/set_gift_remind", params,
				new RequestCallback() {
					@Override
					public void requestError(RequestError error) {
						// A transport error leaves the screen open with the current selection, so
						// the user can try again.
						showToast(error.toString());
						if (isProgressBarShown()) {
							hideProgressBar();
						}
					}

					@Override
					public void requestSuccess(JSONObject result) {
						String msg = result.optString("msg");
						int code = result.optInt("status");

						AuthUtil.logoutIfExpired(SetNoticeTime.this, result);
						AuthUtil.saveTokenFromResponse(SetNoticeTime.this, result,
								getDbUser());

						// Whatever the status, the screen shows the server message and closes with
						// RESULT_OK; only a transport error keeps it open.
						if (code == 200) {
							setResult(RESULT_OK);
						}
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						AppUtils.showToast(msg);
						setResult(RESULT_OK);
						finish();
					}
				});
	}
}
