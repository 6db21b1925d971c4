/*
 * Shows the details of one user coupon fetched from the server. onCreate sets the layout and calls
 * initView, which binds the views, hides the usage-hint block and sends the request with the "id"
 * extra as coupon_id. On a 200 status whose data has no "list" array, the "coupon" object fills
 * the views: Status "1" gets a highlighted button that opens the coupon's Url, and any other value
 * gets a gray button with no click action. No request is sent while dbUser is null.
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代金券详情
 */
public class MyCouponInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    TextView explain;
    TextView coupon_price;
    TextView title_name;
    TextView use_price;
    TextView time;
    TextView range;
    TextView go_use;
    View view;
    /**
     * Shown only when the coupon's Content text is non-empty.
     */
    private LinearLayout usageHintLayout;

    /**
     * Posts the token and coupon id and fills the views from the reply. Success and error both
     * hide the progress bar before doing anything else.
     */
    private void getCouponInfoRequest() {
        if (dbUser != null) {
            showProgressBar();
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", dbUser.getToken());
            params.put("coupon_id", getIntent().getStringExtra("id"));

            ApiClient.post2(this, "v1/coupon/one_user_coupon", false, "v1/coupon/one_user_coupon", params, new RequestCallback() {
                @Override
                public void requestError(RequestError error) {
                    hideProgressBar();
                    showToast(error.toString());
                }

                @Override
                public void requestSuccess(JSONObject response) {
                    hideProgressBar();
                    AuthUtil.logoutIfExpired(MyCouponInfoActivity.this, response);
                    // The response is checked for an expired login and its token saved before the
                    // status is read.
                    AuthUtil.saveTokenFromResponse(MyCouponInfoActivity.this, response, getDbUser());
                    try {
                        // getString throws JSONException when status is missing; the catch below
                        // only prints it, and the views stay as they were.
                        if (response.getString("status").equals("200")) {
                            JSONObject data = response.getJSONObject("data");
                            // When data carries a list array instead of a single coupon, the raw
                            // response is shown as a toast and no view is filled.
                            if (data.optJSONArray("list") == null) {
                                JSONObject coupon = data.optJSONObject("coupon");
                                // Both amounts get the 元 suffix appended to the raw string from
                                // the server.
                                coupon_price.setText(coupon.optString("Par_value") + "元");
                                title_name.setText(coupon.optString("Name"));
                                range.setText(coupon.optString("Scope_name"));
                                time.setText(coupon.optString("Time_title"));
                                use_price.setText(coupon.optString("Min_value") + "元");
                                String content = coupon.optString("Content");
                                // An empty Content hides the whole hint block and clears any
                                // earlier text.
                                if (!TextUtils.isEmpty(content)) {
                                    usageHintLayout.setVisibility(View.VISIBLE);
                                    explain.setText(content);
                                } else {
                                    usageHintLayout.setVisibility(View.GONE);
                                    explain.setText("");
                                }
                                // The status is compared as a string; optString returns an empty
                                // string for a missing key, so a missing status also gets the gray
                                // style.
                                if (!"1".equals(coupon.optString("Status"))) {
                                    go_use.setTextColor(getResources().getColor(R.color.white));
                                    go_use.setBackgroundResource(R.drawable.btn_my_coupon_info_gray);
                                    go_use.setText(coupon.optString("Status_name"));
                                } else if ("1".equals(coupon.optString("Status"))) {
                                    // The text color is given as an ARGB literal rather than a
                                    // color resource.
                                    go_use.setTextColor(0xFFE13636);
                                    go_use.setBackgroundResource(R.drawable.btn_my_coupon_info_yellow);
                                    go_use.setText(coupon.optString("Status_name"));
                                    go_use.setText(coupon.optString("Status_name"));
                                    // The listener captures the coupon object and opens its Url
                                    // through nativeActivity when tapped.
                                    go_use.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            nativeActivity(MyCouponInfoActivity.this,
                                                    coupon.optString("Url"));
                                        }
                                    });
                                }
                            } else {
                                showToast(response.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

	/**
	 * Sets the title and a back button that calls AppUtils.returnToMainOrFinish, then binds every
	 * view. The request is sent last, so all fields are set before its callback can run.
	 */
	private void initView() {
        setCustomTitle("我的红包");
        find(R.id.title_bar).setBackgroundColor(
                ContextCompat.getColor(this, R.color.white));
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.returnToMainOrFinish(MyCouponInfoActivity.this);
            }
        });
		view=findViewById(R.id.view);
		coupon_price=(TextView)findViewById(R.id.coupon_price);
		title_name=(TextView)findViewById(R.id.title_name);
		use_price=(TextView)findViewById(R.id.use_price);
		explain=(TextView)findViewById(R.id.explain);
		time=(TextView)findViewById(R.id.time);
		range=(TextView)findViewById(R.id.range);
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		go_use=(TextView)findViewById(R.id.go_use);
        usageHintLayout = (LinearLayout) find(R.id.coupon_info_usage_layout);
        usageHintLayout.setVisibility(View.GONE);
        getCouponInfoRequest();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon_info);
		AppUtils.applyTypeface(this, (ViewGroup) getWindow().getDecorView());
		initView();

	}
}
