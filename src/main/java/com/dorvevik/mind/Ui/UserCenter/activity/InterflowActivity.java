/*
 * Shows shipment tracking for one parcel. onCreate builds a header view and a list, then posts the
 * "com" and "no" intent extras to a tracking service. On a successful response, resultcode 200
 * parses the result into an ExpressModel and fills the header and list through initData, 204 shows
 * a no-progress toast, and any other code shows the reason. The progress bar shown before the
 * request is hidden on both success and error.
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UserCenter.adapter.InterflowAdapter;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.ExpressItemModel;
import com.dorvevik.mind.model.ExpressModel;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InterflowActivity extends BaseFragmentActivity{
	private ExpressModel express;
	private TextView tvTitle;
	private TextView tvNum;
	private ListView lv;
	private InterflowAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interflow);
		PushAgent.getInstance(this).onAppStart();
		setCustomTitle("物流信息");
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The header is inflated without a parent and added before setAdapter, which older
		// ListView versions require.
		View v =getLayoutInflater().inflate(R.layout.list_interflow_header, null);
		Tools.changeFont(this, (ViewGroup) v);
		tvTitle = (TextView) v.findViewById(R.id.tv_interflow_name);
		tvNum =(TextView) v.findViewById(R.id.tv_interflow_num);
		lv = (ListView) findViewById(R.id.lv_interflow_content);
		lv.addHeaderView(v);
		adapter = new InterflowAdapter();
		Intent intent=getIntent();
		// Without an intent no request is sent and the screen stays empty; missing extras are put
		// into the request as null.
		if(intent!=null){
			String company=intent.getStringExtra("com");
			String no=intent.getStringExtra("no");
			sendExpressRequest(company, no);
		}
		
	}
	
	/**
	 * @Title: initData
	 * @Description: init the data
	 */
	private void initData() {
		tvTitle.setText(express.getCompany());
		tvNum.setText(express.getNumber());
		ArrayList<ExpressItemModel> data = express.getList();
		Collections.reverse(data);
		if(data.size()==0)
			return ;
		adapter.setData(data);
		lv.setAdapter(adapter);
	}
	
	private void sendExpressRequest(String com,String no){
		showProgressBar();
		Map<String , String>map=new HashMap<String,String>();
		map.put("com",com);
		map.put("no", no);
		map.put("key","YOUR_JUHE_API_KEY");
		String url="http://v.juhe.cn/exp/index";
		RequestManager.postAbsoluteUrl(this, url, false, url, map, new RequestListener(){

			@Override
			public void requestSuccess(JSONObject json) {
				// optInt yields 0 when resultcode is missing, which falls to the last branch and
				// shows reason.
				int resultcode=json.optInt("resultcode");
				String reason =json.optString("reason");
				if(isProgressBarShown())
					hideProgressBar();
				// Runs on every successful response, before resultcode is checked.
				DBUtils.checkLoginStatus(InterflowActivity.this, json);
				if(resultcode==200){
					JSONObject data=json.optJSONObject("result");
					if(data!=null){
						try {
							// Parse or display failures are only printed, and the screen keeps
							// whatever was set before the error.
							express = ExpressModel.parseJSONData(data);
							initData();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else if(resultcode==204){
					Tools.showToast("该单号暂无物流进展，请稍后再试!");
				}else{
					Tools.showToast(reason);
				}
			}
			@Override
			public void requestError(VolleyError e) {
				// Network errors show a message built by VolleyErrorHelper; the progress bar is
				// hidden only if it is still shown.
				showToast(VolleyErrorHelper.getMessage(e, mContext));
				if(isProgressBarShown()){
					hideProgressBar();
				}
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The paired analytics calls in onResume and onPause let the agent count the time spent on
		// this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
