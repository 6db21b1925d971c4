/*
 * Lists question-and-answer notices for the logged-in user and marks them read. onCreate requests
 * the first page with type "1" and last_id "0", and separately posts updateNoticeStatus, whose
 * response is ignored. Tapping the list footer switches to type "2" and pages on from the last
 * loaded item. Each successful response appends to the shared list and rebuilds the adapter. The
 * loading flag blocks footer taps while a request is in flight.
 */
package com.dorvevik.mind.Ui.Community;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.adapter.CommunityAnswerAdapter;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.model.WeListenModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnswersDynamicActivity extends BaseFragmentActivity implements View.OnClickListener{

	private ListView listView;
	private CommunityAnswerAdapter communityAdapter;
	private TextView more;
	/**
	 * Accumulates items across pages; each new adapter is built over this same list.
	 */
	private List<WeListenModel> list=new ArrayList<WeListenModel>();

	/**
	 * "1" for the opening request and "2" once the footer has been tapped; the footer can only
	 * hide in type "2".
	 */
	private String type="1";
	private String lastId="0";
	private boolean loading=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answers_dynamic);
		initView();
		requestData();
		updateNoticeStatus();
	}

	private void initView() {
		find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		setCustomTitle("问答动态");
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView)find(R.id.list);
		View view = LayoutInflater.from(this).inflate(R.layout.community_foot, null);
		more=(TextView)view.findViewById(R.id.more);
		more.setOnClickListener(this);
		listView.addFooterView(view);

	}

	private void requestData(){
		// No request is made when the stored name, used as the token, is empty.
		if(!TextUtils.isEmpty(getDbUser().getName())){
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", getDbUser().getName());
			params.put("last_id", lastId);
			params.put("type", type);
			// Set before posting and cleared in both callbacks, so onClick ignores the footer
			// until this request answers.
			loading=true;
			ApiClient.postWithUrl(this, "", false, this, params,
					ApiConfig.buildUrl("v1/sns/noticelist"),
					new RequestCallback() {

						@Override
						public void requestError(RequestError error) {
							loading=false;
						}

						@Override
						public void requestSuccess(JSONObject json) {
							loading=false;
							if (json.optInt("status") == 200) {
								JSONObject data=json.optJSONObject("data");
								if(data!=null){
									List<WeListenModel> lists=WeListenModel.parceJson(data.optJSONArray("list"));
									if(lists!=null&&lists.size()!=0){
										list.addAll(lists);
									}
									// Example: in type "2" with pages of 10, 10 and 5 and a total
									// of 25, the list reaches 25 and the footer hides.
									if(data.optInt("total")==list.size()&&type.equals("2")){
										more.setVisibility(View.GONE);
									}
									// A fresh adapter is set after each success, so the view
									// always shows the whole accumulated list.
									communityAdapter=new CommunityAnswerAdapter();
									communityAdapter.setAnswers(list);
									listView.setAdapter(communityAdapter);
								}
							}
						}
					});
		}
	}
	private void updateNoticeStatus(){
		if(!TextUtils.isEmpty(getDbUser().getName())){
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", getDbUser().getName());
			ApiClient.postWithUrl(this, "", false, this, params,
					ApiConfig.buildUrl("v1/sns/updateNoticeStatus"),
					new RequestCallback() {

						@Override
						public void requestError(RequestError error) {

						}

						@Override
						public void requestSuccess(JSONObject json) {

						
						}
					});
		}
	}
	@Override
	public void onClick(View v) {
		if(more==v&&!loading){
			if(type.equals("1")){
				// The first tap discards the type "1" items. Since the list is then empty, lastId
				// keeps its previous value "0", and type "2" starts from the beginning.
				list.clear();
			}
			type="2";
			//获取页面下拉到最后一个item的id，进行请求
			if(list!=null&&list.size()>0){
				// Later taps page from the id of the last item held.
				lastId=list.get(list.size()-1).getId();
			}
			requestData();
		}
		
	}

}
