/*
 * Lets the user pick the kind of an anniversary, or type a title of their own, and returns the
 * Person passed in as "data" with its type and title set. The list shows types 1, 2, 5, 6, 7 and 8
 * from buildAnniversaryTypes, labelled by index into NAMES, with the current type checked; tapping
 * a row returns that type at once. Touching the title field switches the current type to 0 and
 * refreshes the checks. The back button returns the typed title as type 0 when one is written. The
 * result paths and the menu's home item all leave through exitPage, which finishes with a
 * slide-out animation.
 */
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
	/**
	 * The Person handed in under "data". It may be null, in which case returnAnniversary creates
	 * one.
	 */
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
		// Only a custom anniversary (type 0) pre-fills the title field.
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
		// An enter animation of 0 means none; only the slide-out plays.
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
		// Loops over 1 to 8 but skips 3 and 4, giving six rows: 1, 2, 5, 6, 7, 8. Those two
		// skipped indexes hold empty names in NAMES.
		for (int i = 1; i < 9; i++) {
			if (i == 4 || i == 3) {
				continue;
			}
			types.add(new AnniversaryType(i));
		}
		return types;

	}

	/** Hands the anniversary back with its type (0 with a title of one's own) and closes. */
	final void returnAnniversary(int type, String title) {
		// When no Person was passed in, a new one is made so that a result can still be returned.
		if (anniversary == null) {
			anniversary = new Person();
		}
		anniversary.setType(type);
		anniversary.setTitle(title);
		// The result uses the same "data" key the Person arrived under.
		setResult(RESULT_OK, new android.content.Intent().putExtra("data", anniversary));
		exitPage();
	}

	/** The kinds of anniversary to pick from. */
	static class AnniversaryTypeAdapter extends android.widget.BaseAdapter {
		/**
		 * Indexed by type number. Index 0 is the custom kind, and 3 and 4 are empty because those
		 * types are never listed.
		 */
		static final String[] NAMES = {"自定义", "结婚纪念日", "恋爱纪念日", "", "", "宝宝出生", "入职纪念日", "毕业纪念日", "其他纪念日"};
		final ChooseAnniversaryTypeActivity a;
		final ArrayList types;

		AnniversaryTypeAdapter(ChooseAnniversaryTypeActivity a, ArrayList types) {
			this.a = a;
			this.types = types;
		}

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false);
			}
			final AnniversaryType type = (AnniversaryType) types.get(position);
			android.widget.CheckedTextView text = (android.widget.CheckedTextView) convertView;
			// For example, type 5 shows NAMES[5], and a tap returns type 5 with that name as the
			// title.
			text.setText(NAMES[type.getType()]);
			// A row is checked only when the current type equals its type; with no Person, no row
			// is checked.
			text.setChecked(a.anniversary != null && a.anniversary.getType() == type.getType());
			text.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					a.returnAnniversary(type.getType(), NAMES[type.getType()]);
				}
			});
			return convertView;
		}
	}

	/** Typing a title of one's own unchecks the listed kinds. */
	static class TitleTouchListener implements android.view.View.OnTouchListener {
		final ChooseAnniversaryTypeActivity a;

		TitleTouchListener(ChooseAnniversaryTypeActivity a) {
			this.a = a;
		}

		@Override
		public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
			// This acts only on the first touch-down while a listed kind is set. Returning false
			// lets the EditText still receive the touch and show the keyboard.
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN && a.anniversary != null
					&& a.anniversary.getType() != 0) {
				a.anniversary.setType(0);
				a.typeAdapter.notifyDataSetChanged();
			}
			return false;
		}
	}

	/** Back keeps a written title as the anniversary's own; without one it just closes. */
	static class TypeBackClickListener implements android.view.View.OnClickListener {
		final ChooseAnniversaryTypeActivity a;

		TypeBackClickListener(ChooseAnniversaryTypeActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			String title = a.titleInput.getText().toString().trim();
			// A blank or whitespace-only title counts as none.
			if (title.length() > 0) {
				a.returnAnniversary(0, title);
			} else {
				a.exitPage();
			}
		}
	}
}
