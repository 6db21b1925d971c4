/*
 * Final onboarding screen, which reads the "contact_num" int extra (default 0) to choose its
 * title, hint and badge texts. A positive count selects the success texts and puts the number into
 * the hint; zero or a missing extra selects the other set. The next button returns RESULT_OK and
 * closes, so the import screen's 2008 handler passes that result on; the back button closes with
 * no result.
 */
package com.dorvevik.mind.Ui.NewUser;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;

public class NewUserComplete extends BaseFragmentActivity implements OnClickListener{
	
	private View titleDivider;
	private TextView titleTV, honorTV, scoreTV, hintTV;
	private ImageButton backBtn;
	private Button nextBtn;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newuser_complete);
		
		initTitle();
		initViews();
		initData();
		initListener();
	};

	private void initData() {
		// A negative count takes the same branch as zero.
		int contactNum = getIntent().getIntExtra("contact_num", 0);
		if(contactNum > 0){
			hintTV.setText("记录了" + contactNum + "个人的生日，超过85%的用户");
			honorTV.setText("心意\n达人");
		}else{
			hintTV.setText("你在心意点点还没有记录重要人物的生\n日，落后于85%的用户哦");
			honorTV.setText("心意\n菜鸟");
		}
	}

	private void initListener() {
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}

	private void initTitle() {
		backBtn = (ImageButton) find(R.id.title_left_1);
		backBtn.setImageResource(R.mipmap.icon_back);
		titleTV = (TextView) find(R.id.title_text);
		titleTV.setVisibility(View.VISIBLE);
		// This uses the same "> 0" test as initData, so the title and the hint always describe the
		// same case.
		if(getIntent() != null && getIntent().getIntExtra("contact_num", 0) > 0){
			titleTV.setText("导入成功");
		}else{
			titleTV.setText("取消导入");
		}
		
		titleDivider = find(R.id.title_divider);
		titleDivider.setVisibility(View.GONE);
	}

	private void initViews() {
		scoreTV = (TextView) find(R.id.newuser_complete_score);
		honorTV = (TextView) find(R.id.newuser_complete_honor);
		hintTV = (TextView) find(R.id.newuser_complete_hint);
		nextBtn = (Button) find(R.id.newuser_complete_button);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newuser_complete_button:
			setResult(RESULT_OK);
			// falls through: both buttons close the screen
		case R.id.title_left_1:
			finish();
			break;
		}
	}
}
