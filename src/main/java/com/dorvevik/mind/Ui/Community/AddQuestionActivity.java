/*
 * Screen where the user types a question and submits it. The title bar's right button runs
 * addQuestion, which rejects empty text with a toast and otherwise posts the token and content to
 * v1/sns/addQuestion. On status 200 it shows a toast, sets RESULT_OK and finishes, so the screen
 * that started it can react in onActivityResult. An error response or another status leaves the
 * screen open with no message.
 */
package com.dorvevik.mind.Ui.Community;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddQuestionActivity extends BaseFragmentActivity {

	EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_answers);
		editText=(EditText)find(R.id.edittext);
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setCustomTitle("提问");
		find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addQuestion();
			}
		});
		
		// Analytics event logged each time this screen is created.
		MobclickAgent.onEvent(this, "answers_addquestion_click");
	}

	private void addQuestion(){
		// Only an empty string is rejected; text of spaces alone passes and is sent.
		if(TextUtils.isEmpty(editText.getText().toString())){
			showToast("请填写问题在提交");
		}else{
			requestSubmitQuestion();
		}
	}
	private void requestSubmitQuestion(){
		Map<String, String> params = new HashMap<String, String>();
		// The token value is the stored user's name; a null getDbUser() would throw here before
		// any request is sent.
		params.put("token", getDbUser().getName());
		params.put("content", editText.getText().toString());
		ApiClient.postWithUrl(this, "", false, this, params,
				ApiConfig.buildUrl("v1/sns/addQuestion"),
				new RequestCallback() {

					@Override
					public void requestError(RequestError error) {

					}

					@Override
					public void requestSuccess(JSONObject json) {
						// Only status 200 closes the screen; any other status is ignored.
						if (json.optInt("status") == 200) {
							showToast("提问成功");
							setResult(RESULT_OK);
							finish();
						}
					}
				});
		
	}
}
