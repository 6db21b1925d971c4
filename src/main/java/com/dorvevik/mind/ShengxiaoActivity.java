package com.dorvevik.mind;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.PushExtras;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.utils.ShareHelper;

import java.util.ArrayList;

/**
 * Zodiac pairing screen. Two people each pick a zodiac sign and a sex, and the server returns
 * match scores.
 */
public class ShengxiaoActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(com.dorvevik.mind.utils.ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shengxiao);
		setTitle("生肖配对");
		initViews();
	}

	PushExtras zodiacAdapter;
	Person firstPerson;
	Person secondPerson;
	PopupWindow zodiacPopup;
	ShareHelper shareHelper;
	String pageName = "ShengxiaoActivity";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/**
	 * Parallel to zodiacIcons. A person's bornTag is the index into both arrays, from 0 to 11.
	 */
	String[] zodiacNames = new String[] { "鼠", "牛", "虎", "兔", "龙", "蛇", "马",
			"羊", "猴", "鸡", "狗", "猪" };
	private int[] zodiacIcons = new int[] { R.drawable.ic_zodiac_shu,
			R.drawable.ic_zodiac_niu, R.drawable.ic_zodiac_hu,
			R.drawable.ic_zodiac_tu, R.drawable.ic_zodiac_long,
			R.drawable.ic_zodiac_she, R.drawable.ic_zodiac_ma,
			R.drawable.ic_zodiac_yang, R.drawable.ic_zodiac_hou,
			R.drawable.ic_zodiac_ji, R.drawable.ic_zodiac_gou,
			R.drawable.ic_zodiac_zhu };

	ArrayList<ZodiacItem> zodiacItems = new ArrayList<ZodiacItem>();

	public void initViews() {
		// 12 must equal the length of both arrays.
		for (int i = 0; i < 12; i++) {
			ZodiacItem item = new ZodiacItem(this);
			item.iconRes = zodiacIcons[i];
			item.index = i;
			item.name = zodiacNames[i];
			zodiacItems.add(item);
		}
		firstPerson = new Person();
		secondPerson = new Person();
		// -1 marks "not chosen yet" for both sign and sex.
		firstPerson.setBornTag(-1);
		secondPerson.setBornTag(-1);
		firstPerson.setSex(-1);
		secondPerson.setSex(-1);
		View contentLayout = findViewById(R.id.contentLayout);

		TextView firstZodiacTitle = (TextView) findViewById(R.id.firstZodiacTitle);
		TextView firstZodiac = (TextView) findViewById(R.id.firstZodiac);
		TextView firstSexTitle = (TextView) findViewById(R.id.firstSexTitle);
		TextView firstSex = (TextView) findViewById(R.id.firstSex);

		TextView secondZodiacTitle = (TextView) findViewById(R.id.secondZodiacTitle);
		TextView secondZodiac = (TextView) findViewById(R.id.secondZodiac);
		TextView secondSexTitle = (TextView) findViewById(R.id.secondSexTitle);
		TextView secondSex = (TextView) findViewById(R.id.secondSex);

		firstZodiacTitle.setText("生肖");
		firstSexTitle.setText("性别");
		secondZodiacTitle.setText("生肖");
		secondSexTitle.setText("性别");
		firstZodiac.setText("选择生肖");
		firstSex.setText("选择性别");
		secondZodiac.setText("选择生肖");
		secondSex.setText("选择性别");

		firstSex.setOnClickListener(new SexPickerClickListener(this, firstSex));
		secondSex.setOnClickListener(new ZodiacPickerClickListener(this, secondSex));
		firstZodiac.setOnClickListener(new ZodiacPickerClickListener2(this, firstZodiac));
		secondZodiac.setOnClickListener(new SexPickerClickListener2(this,
				secondZodiac));

		Button btnShare = (Button) findViewById(R.id.submit);
		btnShare.setBackgroundResource(R.drawable.shape_rect_green_active);
		btnShare.setOnClickListener(new SharePopupClickListener(this, contentLayout));
	}

	public void loadMatch() {
		TextView matchTitle = (TextView) findViewById(R.id.title);
		TextView score1 = (TextView) findViewById(R.id.score1);
		TextView score2 = (TextView) findViewById(R.id.score2);

		// zodiacNames is indexed by bornTag, so this must run only after both signs are chosen. A
		// bornTag of -1 throws.
		matchTitle.setText(new StringBuilder()
				.append("属" + zodiacNames[firstPerson.getBornTag()]).append(" ")
				.append(firstPerson.getSex() == 1 ? "男生" : "女生").append("  VS  ")
				.append("属" + zodiacNames[secondPerson.getBornTag()]).append(" ")
				.append(secondPerson.getSex() == 1 ? "男生" : "女生").toString());
		ApiClient.getZodiacMatch(firstPerson, secondPerson, new ZodiacMatchCallback(this,
				score1, score2));
	}


	public void showZodiacPicker(ZodiacSelectListener l) {
		View zodiacListView = getLayoutInflater().inflate(
				R.layout.layout_zodiac_picker, null);
		// The popup is focusable and has a background drawable, so it can be dismissed with back
		// or an outside tap. A new popup is built on every call.
		zodiacPopup = new PopupWindow(zodiacListView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		zodiacPopup.setBackgroundDrawable(new BitmapDrawable());
		zodiacPopup.setAnimationStyle(R.style.popwin_anim_style);
		GridView gv = (GridView) zodiacListView.findViewById(R.id.providerlist);
		gv.setAdapter(new ZodiacGridAdapter(this));
		TextView title = (TextView) zodiacListView.findViewById(R.id.title);
		title.setText("选择生肖");
		gv.setOnItemClickListener(new ZodiacItemClickListener(this, l));
		if (zodiacPopup.isShowing()) {
			zodiacPopup.dismiss();
		}
		VdsAgent.showAtLocation(zodiacPopup, findViewById(R.id.zodiacLayout),
				Gravity.CENTER, 0, 0);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "分享").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		// Item id 0 is the share item added in onCreateOptionsMenu.
		if (item.getItemId() == 0) {
			share();
		}
		if (item.getItemId() == android.R.id.home) {
			goBack();
		}
		VdsAgent.handleClickResult(new Boolean(false));
		return false;
	}

	public void share() {
		// Nothing happens while zodiacAdapter is null.
		if (zodiacAdapter != null) {
			shareHelper = new ShareHelper();
			ShareContent shareInfo = new ShareContent();
			shareInfo.setTag("shengxiaoTest");
			shareHelper.showShareDialog(this, shareInfo, new int[] {},
					new ShareCallback(this));
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (shareHelper != null) {
			// Results are forwarded so the share SDK callbacks reach ShareHelper.
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	public String getSexLabel(Person p) {
		return p.getSex() == 1 ? "男生" : "女生";
	}

	/**
	 * Example: signs 0 and 4 with sexes 1 and 0 give "...borntag1=0&borntag2=4&sex1=1&sex2=0".
	 * Unchosen values appear as -1.
	 */
	public String buildMatchUrl() {
		return String.format(
				"https://m.tools.example/tool/cnsZodiac?borntag1=%d&borntag2=%d&sex1=%d&sex2=%d",
				firstPerson.getBornTag(), secondPerson.getBornTag(), firstPerson.getSex(),
				secondPerson.getSex());
	}

	public void goBack() {
		finish();
	}
}
