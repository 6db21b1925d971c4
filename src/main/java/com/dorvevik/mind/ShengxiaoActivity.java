/*
 * Lets the user pick a Chinese zodiac sign and a sex for two people, asks the server how well they
 * match, and can share the result. Both Person objects start with born tag and sex at -1, meaning
 * not picked. The four picker rows all route through the static pick method, which writes a sign
 * index from 0 to 11 or a sex of 0 or 1 into the person the tapped view belongs to. The submit
 * button refuses to proceed until all four are set; loadMatch then writes a title and requests the
 * match, and its callback fills the scores and stores the response in zodiacAdapter. The share
 * menu item does nothing until that response has arrived.
 */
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
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.utils.DialogUtils;

public class ShengxiaoActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(com.dorvevik.mind.utils.ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shengxiao);
		setTitle("生肖配对");
		initViews();
	}

	/**
	 * Holds the last match response; share() treats null as no result yet.
	 */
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
	 * zodiacNames and zodiacIcons are parallel: index i in both is the same sign, and that index
	 * is what a pick stores as the born tag.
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

	/**
	 * Filled once in initViews in index order, so a grid position equals the sign index.
	 */
	ArrayList<ZodiacItem> zodiacItems = new ArrayList<ZodiacItem>();

	public void initViews() {
		// Loops 12 times, the length of both arrays above; changing the sign list means changing
		// this count too.
		for (int i = 0; i < 12; i++) {
			ZodiacItem item = new ZodiacItem(this);
			item.iconRes = zodiacIcons[i];
			item.index = i;
			item.name = zodiacNames[i];
			zodiacItems.add(item);
		}
		firstPerson = new Person();
		secondPerson = new Person();
		// -1 marks not chosen; SharePopupClickListener checks for negatives before loadMatch
		// indexes zodiacNames with these values.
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

		// Each row gets its own listener class, but all four call pick with their own TextView,
		// and pick tells the rows apart by that view's id.
		firstSex.setOnClickListener(new FirstSexClickListener(this, firstSex));
		secondSex.setOnClickListener(new SecondSexClickListener(this, secondSex));
		firstZodiac.setOnClickListener(new FirstZodiacClickListener(this, firstZodiac));
		secondZodiac.setOnClickListener(new SecondZodiacClickListener(this,
				secondZodiac));

		Button btnShare = (Button) findViewById(R.id.submit);
		btnShare.setBackgroundResource(R.drawable.shape_rect_green_active);
		// This listener validates the four picks, then shows and fills the result area; it does
		// not share.
		btnShare.setOnClickListener(new SharePopupClickListener(this, contentLayout));
	}

	/**
	 * Called only after both signs and sexes are set. Example: a first person with sign 0 and sex
	 * 1 and a second person with sign 4 and sex 0 give the title "属鼠 男生  VS  属龙 女生"; sex 1 reads
	 * as 男生 and any other value as 女生.
	 */
	public void loadMatch() {
		TextView matchTitle = (TextView) findViewById(R.id.title);
		TextView score1 = (TextView) findViewById(R.id.score1);
		TextView score2 = (TextView) findViewById(R.id.score2);

		matchTitle.setText(new StringBuilder()
				.append("属" + zodiacNames[firstPerson.getBornTag()]).append(" ")
				.append(firstPerson.getSex() == 1 ? "男生" : "女生").append("  VS  ")
				.append("属" + zodiacNames[secondPerson.getBornTag()]).append(" ")
				.append(secondPerson.getSex() == 1 ? "男生" : "女生").toString());
		ApiClient.getZodiacMatch(firstPerson, secondPerson, new ZodiacMatchCallback(this,
				score1, score2));
	}


	/**
	 * Builds a new full-screen, focusable PopupWindow on each call and keeps it in zodiacPopup so
	 * the item listener can close it; l receives the chosen item.
	 */
	public void showZodiacPicker(ZodiacSelectListener l) {
		View zodiacListView = getLayoutInflater().inflate(
				R.layout.layout_zodiac_picker, null);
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
		// Id 0 is the "分享" item added in onCreateOptionsMenu; false is returned for every item.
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
		// Without a match response nothing happens. The helper is kept in a field so
		// onActivityResult can forward results to it, and the share content carries only the
		// "shengxiaoTest" tag.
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
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	public String getSexLabel(Person p) {
		return p.getSex() == 1 ? "男生" : "女生";
	}

	public String buildMatchUrl() {
		// Example: signs 0 and 4 with sexes 1 and 0 give
		// "...cnsZodiac?borntag1=0&borntag2=4&sex1=1&sex2=0", with the two signs first and the two
		// sexes after.
		return String.format(
				"https://m.tools.example/tool/cnsZodiac?borntag1=%d&borntag2=%d&sex1=%d&sex2=%d",
				firstPerson.getBornTag(), secondPerson.getBornTag(), firstPerson.getSex(),
				secondPerson.getSex());
	}

	public void goBack() {
		finish();
	}

	/** A sign of the picker. */
	static class ZodiacItem {
		final ShengxiaoActivity a;
		int iconRes;
		int index;
		String name;

		ZodiacItem(ShengxiaoActivity a) {
			this.a = a;
		}
	}

	/** Told which sign was picked. */
	interface ZodiacSelectListener {
		void onSelect(ZodiacItem item);
	}

	/** The twelve signs, icon over name. */
	static class ZodiacGridAdapter extends BaseAdapter {
		final ShengxiaoActivity a;

		ZodiacGridAdapter(ShengxiaoActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.zodiacItems.size();
		}

		@Override
		public Object getItem(int position) {
			return a.zodiacItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused only when it is a TextView; the icon is drawn above the
			// name through the top compound drawable slot.
			TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(a);
			ZodiacItem item = a.zodiacItems.get(position);
			cell.setGravity(Gravity.CENTER);
			cell.setText(item.name);
			cell.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
			return cell;
		}
	}

	static class ZodiacItemClickListener implements AdapterView.OnItemClickListener {
		final ShengxiaoActivity a;
		final ZodiacSelectListener listener;

		ZodiacItemClickListener(ShengxiaoActivity a, ZodiacSelectListener listener) {
			this.a = a;
			this.listener = listener;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup is closed before the listener runs, and position maps straight into
			// zodiacItems because the adapter serves that same list.
			if (a.zodiacPopup != null && a.zodiacPopup.isShowing()) {
				a.zodiacPopup.dismiss();
			}
			listener.onSelect(a.zodiacItems.get(position));
		}
	}

	/**
	 * Picks for the person of the row tapped: its sex on a sex line, its sign on a sign line (the
	 * view tells which).
	 */
	static void pick(final ShengxiaoActivity a, final TextView view) {
		// The person is chosen by the view's id: the two "first" rows write to firstPerson, and
		// any other view writes to secondPerson. Sex rows open a list dialog, and all other rows
		// open the zodiac grid.
		final Person person = view.getId() == R.id.firstSex || view.getId() == R.id.firstZodiac
				? a.firstPerson : a.secondPerson;
		if (view.getId() == R.id.firstSex || view.getId() == R.id.secondSex) {
			// Order matters: the dialog's which is stored as the sex, so 女 is 0 and 男 is 1,
			// matching the sex == 1 test for 男生 elsewhere.
			final String[] sexes = { "女", "男" };
			DialogUtils.showListDialog(a, "选择性别", sexes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					person.setSex(which);
					view.setText(sexes[which]);
				}
			});
		} else {
			a.showZodiacPicker(new ZodiacSelectListener() {
				@Override
				public void onSelect(ZodiacItem item) {
					// The sign's index, not its name, becomes the born tag used by loadMatch and
					// buildMatchUrl.
					person.setBornTag(item.index);
					view.setText(item.name);
				}
			});
		}
	}

	static class FirstSexClickListener implements View.OnClickListener {
		final ShengxiaoActivity a;
		final TextView view;

		FirstSexClickListener(ShengxiaoActivity a, TextView view) {
			this.a = a;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			pick(a, view);
		}
	}

	static class SecondZodiacClickListener implements View.OnClickListener {
		final ShengxiaoActivity a;
		final TextView view;

		SecondZodiacClickListener(ShengxiaoActivity a, TextView view) {
			this.a = a;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			pick(a, view);
		}
	}

	static class SecondSexClickListener implements View.OnClickListener {
		final ShengxiaoActivity a;
		final TextView view;

		SecondSexClickListener(ShengxiaoActivity a, TextView view) {
			this.a = a;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			pick(a, view);
		}
	}

	static class FirstZodiacClickListener implements View.OnClickListener {
		final ShengxiaoActivity a;
		final TextView view;

		FirstZodiacClickListener(ShengxiaoActivity a, TextView view) {
			this.a = a;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			pick(a, view);
		}
	}

	/** "开始配对": needs both signs and sexes, then asks the server for the match. */
	static class SharePopupClickListener implements View.OnClickListener {
		final ShengxiaoActivity a;
		final View contentLayout;

		SharePopupClickListener(ShengxiaoActivity a, View contentLayout) {
			this.a = a;
			this.contentLayout = contentLayout;
		}

		@Override
		public void onClick(View v) {
			// Signs are checked before sexes, so with nothing chosen the toast asks for the sign
			// first.
			if (a.firstPerson.getBornTag() < 0 || a.secondPerson.getBornTag() < 0) {
				a.showShortToast("请选择生肖");
				return;
			}
			if (a.firstPerson.getSex() < 0 || a.secondPerson.getSex() < 0) {
				a.showShortToast("请选择性别");
				return;
			}
			// The result area becomes visible before the request, so it shows the new title while
			// the score lines still hold their earlier text.
			contentLayout.setVisibility(View.VISIBLE);
			a.loadMatch();
		}
	}

	/** The match: its score and what it says. */
	static class ZodiacMatchCallback extends ApiCallback {
		final ShengxiaoActivity a;
		final TextView score1;
		final TextView score2;

		ZodiacMatchCallback(ShengxiaoActivity a, TextView score1, TextView score2) {
			this.a = a;
			this.score1 = score1;
			this.score2 = score2;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			// The response is dropped once the activity is finishing; otherwise "score" and "desc"
			// fill the two lines, and the stored response enables share().
			if (a.isFinishing()) {
				return;
			}
			score1.setText(data.optString("score"));
			score2.setText(data.optString("desc"));
			a.zodiacAdapter = new PushExtras(data);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** Tells the server where the match was shared. */
	static class ShareCallback implements ShareHelper.OnShareListener {
		final ShengxiaoActivity a;

		ShareCallback(ShengxiaoActivity a) {
			this.a = a;
		}

		@Override
		public void onShare(int platform) {
			// Reports the chosen platform with the same tag as the share content and the URL of
			// the current picks; the empty ApiCallback ignores the outcome.
			ApiClient.shareNotify(platform, "shengxiaoTest", a.buildMatchUrl(), true, new ApiCallback() {
			});
		}
	}
}
