package com.dorvevik.mind;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.entity.AnniversaryType;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.view.MyListView;

import java.util.ArrayList;

/**
 * 选择纪念日类型页面
 * 
 * 
 */
public class ChooseAnniversaryTypeActivity extends BaseActivity {
	private final String pageTag = "chooseAnni";
	EditText titleInput;
	Person anniversary;
	AnniversaryTypeAdapter typeAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_anniversary_type);
		/* 从上一页面获取纪念日数据 */
		anniversary = (Person) getIntent().getSerializableExtra("data");
		MyListView anniversaryTypeList = (MyListView) findViewById(R.id.person_common_list);
		titleInput = (EditText) findViewById(R.id.item_title);
		if (anniversary != null && anniversary.getType() == 0) {
			titleInput.setText(anniversary.getTitle());
		}
		titleInput.setOnTouchListener(new TitleTouchListener(this));
		findViewById(R.id.type_back).setOnClickListener(new TypeBackClickListener(this));
		typeAdapter = new AnniversaryTypeAdapter(this, buildAnniversaryTypes());
		anniversaryTypeList.setAdapter(typeAdapter);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitPage();
	}

	private void exitPage() {
		/* 关闭页面并播放退出动画 */
		finish();
		overridePendingTransition(0, R.anim.push_from_left_out);
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(final MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		switch (item.getItemId()) {
		case android.R.id.home: {
			exitPage();
			break;
		}
		}
		VdsAgent.handleClickResult(new Boolean(true));
		return true;
	}

	private ArrayList buildAnniversaryTypes() {
		ArrayList<AnniversaryType> types = new ArrayList<AnniversaryType>();
		for (int i = 1; i < 9; i++) {
			if (i == 4 || i == 3) {
				continue;
			}
			types.add(new AnniversaryType(i));
		}
		return types;

	}
}
