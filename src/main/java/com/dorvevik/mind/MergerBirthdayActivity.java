/*
 * Lets the user merge several person records into one. The records arrive as a serialized list in
 * the "data" extra, and the first one becomes mergeTarget, the record that survives. For each
 * field (name, avatar, gender, birthday, phone, relation and remark) a section lists the distinct
 * values found, with one checkbox per value. A default box is checked and its value written into
 * mergeTarget. Each click listener unchecks the other boxes in its section and writes the clicked
 * value in. The accept menu item runs MergeTask, which, off the main thread, deletes the other
 * records, points their linked persons at mergeTarget and saves it.
 */
package com.dorvevik.mind;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.dao.AlertTextFormatter;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.image.ImageLoader2;
import com.dorvevik.mind.utils.BirthdayComparator;
import com.dorvevik.mind.utils.ImageUtils2;
import com.dorvevik.mind.utils.NameComparator;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;

/**
 * 合并生日
 * 
 */
public class MergerBirthdayActivity extends BaseActivity {
	/**
	 * The record kept after the merge: the first entry of the list, edited in place by every
	 * section and listener. It stays null when no data arrived, and that keeps the merge menu item
	 * from doing anything.
	 */
	Person mergeTarget;
	/**
	 * Parent view that receives each shown section, in the order addSections builds them.
	 */
	private LinearLayout sectionContainer;
	/**
	 * The records to merge, each cast to Person wherever it is read.
	 */
	private ArrayList birthdayEntries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the layout inflated below.
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_cand_detail);
		sectionContainer = (LinearLayout) findViewById(R.id.container);
		birthdayEntries = (ArrayList) getIntent().getSerializableExtra("data");
		// With no data the activity stays open but empty: a toast is shown, no section is built
		// and mergeTarget stays null.
		if (birthdayEntries == null || birthdayEntries.size() == 0) {
			showShortToast("没有可以用来合并的数据。请反馈");
			return;
		}
		// The first record is the one kept; mergeRecords deletes the others once their values have
		// been chosen.
		mergeTarget = (Person) birthdayEntries.get(0);
		setTitle("合并生日");
		addSections();
	}

	/**
	 * Builds the sections top to bottom. Each section also writes its default value into
	 * mergeTarget, so after this runs mergeTarget already holds a complete merged choice, even if
	 * the user clicks nothing.
	 */
	public void addSections() {
		addNameSection();
		addAvatarSection();
		addGenderSection();
		addBirthdaySection();
		addPhoneSection();
		addRelationSection();
		addRemarkSection();
	}

	public void addNameSection() {
		View nameSectin = getLayoutInflater().inflate(R.layout.section_detail,
				null);
		TextView sectionTitle = (TextView) nameSectin
				.findViewById(R.id.sectionTitle);
		LinearLayout detailPanel = (LinearLayout) nameSectin
				.findViewById(R.id.detailContainer);
		sectionTitle.setText("姓名");
		// Distinctness follows NameComparator: a record that the comparator rates equal to one
		// already in the set is skipped. The set's order also decides which name is checked by
		// default.
		TreeSet nameSet = new TreeSet(new NameComparator());
		HashMap nameCheckItems = new HashMap();
		for (Object birthdayObject : birthdayEntries) {
			Person birthdayEntity = (Person) birthdayObject;
			String name = birthdayEntity.getName();
			if (nameSet.contains(birthdayEntity)) {
				continue;
			}
			nameSet.add(birthdayEntity);
			View detailItem = getLayoutInflater().inflate(
					R.layout.item_person_detail, null);
			ImageView detailIcon = (ImageView) detailItem
					.findViewById(R.id.detailIcon);
			detailIcon.setVisibility(View.GONE);
			TextView detailContent = (TextView) detailItem
					.findViewById(R.id.detailContent);
			detailContent.setText(name);
			CheckBox checkBox = (CheckBox) detailItem.findViewById(R.id.check);
			checkBox.setVisibility(View.VISIBLE);
			// The tag carries the name, so NameCheckListener can write it back without a lookup.
			checkBox.setTag(name);
			checkBox.setOnClickListener(new NameCheckListener(this,
					nameCheckItems, checkBox));
			// Boxes are keyed by name, so the default step below can find the box of the set's
			// first record.
			nameCheckItems.put(name, checkBox);
			detailPanel.addView(detailItem);
		}
		// Only the first element in comparator order is used, because the loop breaks after one
		// pass. That element's box is checked and its name is set on mergeTarget.
		for (Object nameObj : nameSet) {
			Person birthdayEntity = (Person) nameObj;
			if (nameCheckItems.size() > 0) {
				((CheckBox) nameCheckItems.get(birthdayEntity.getName()))
						.setChecked(true);
				mergeTarget.setName(birthdayEntity.getName());
			}
			break;
		}
		// The section is shown only when at least one name was listed.
		if (nameSet.size() > 0) {
			sectionContainer.addView(nameSectin);
		}
	}

	public void addAvatarSection() {
		View avatarSectin = getLayoutInflater().inflate(R.layout.section_detail,
				null);
		TextView sectionTitle = (TextView) avatarSectin
				.findViewById(R.id.sectionTitle);
		LinearLayout detailPanel = (LinearLayout) avatarSectin
				.findViewById(R.id.detailContainer);
		sectionTitle.setText("头像");
		HashMap avatarMap = new HashMap();
		ArrayList avatarChecks = new ArrayList();
		for (Object birthdayObject : birthdayEntries) {
			Person birthdayEntity = (Person) birthdayObject;
			String avatarStr = birthdayEntity.getAvatar();
			// Avatars are told apart by the string's hashCode. The same hashCode becomes the box
			// id, which lets the listener map a box back to its avatar string through avatarMap.
			if (avatarMap.containsKey(avatarStr.hashCode())) {
				continue;
			}
			avatarMap.put(avatarStr.hashCode(), birthdayEntity.getAvatar());
			View detailItem = getLayoutInflater().inflate(
					R.layout.item_person_detail, null);
			ImageView detailIcon = (ImageView) detailItem
					.findViewById(R.id.detailIcon);
			TextView detailContent = (TextView) detailItem
					.findViewById(R.id.detailContent);
			detailContent.setVisibility(View.GONE);
			CheckBox checkBox = (CheckBox) detailItem.findViewById(R.id.check);
			// The image loads asynchronously. AvatarLoadCallback puts a rounded bitmap, or the
			// default avatar, into this row's icon.
			ImageLoader2.getInstance().loadImage(birthdayEntity.getAvatar(),
					new AvatarLoadCallback(this, detailIcon));
			checkBox.setId(birthdayEntity.getAvatar().hashCode());
			checkBox.setOnClickListener(new AvatarCheckListener(this,
					avatarChecks, checkBox, avatarMap));
			avatarChecks.add(checkBox);
			detailPanel.addView(detailItem);
		}
		// The first distinct avatar in list order is the default.
		if (avatarChecks.size() > 0) {
			((CheckBox) avatarChecks.get(0)).setChecked(true);
			mergeTarget.setAvatar((String) avatarMap.get(((CheckBox) avatarChecks.get(0))
					.getId()));
		}
		if (avatarMap.size() > 0) {
			sectionContainer.addView(avatarSectin);
		}
	}

	/**
	 * 加载默认头像
	 */
	final Bitmap loadDefaultAvatar() {
		// The bitmap is decoded and rounded again on every call, using the application's resources
		// rather than the activity's.
		Bitmap defaultAvatar = BitmapFactory.decodeResource(MyApplication
				.getInstance().getResources(), R.drawable.default_extra_avatar);
		defaultAvatar = ImageUtils2.toRoundBitmap(defaultAvatar);
		return defaultAvatar;
	}

	public void addGenderSection() {
		View genderSectin = getLayoutInflater().inflate(R.layout.section_detail,
				null);
		TextView sectionTitle = (TextView) genderSectin
				.findViewById(R.id.sectionTitle);
		LinearLayout detailPanel = (LinearLayout) genderSectin
				.findViewById(R.id.detailContainer);
		sectionTitle.setText("性别");
		// Holds the genders already listed, boxed as Integer, so contains compares values.
		ArrayList nameList = new ArrayList();
		ArrayList nameCheckItems = new ArrayList();
		for (Object birthdayObject : birthdayEntries) {
			Person birthdayEntity = (Person) birthdayObject;
			int gender = birthdayEntity.getGender();
			if (nameList.contains(birthdayEntity.getGender())) {
				continue;
			}
			nameList.add(gender);
			View detailItem = getLayoutInflater().inflate(
					R.layout.item_person_detail, null);
			ImageView detailIcon = (ImageView) detailItem
					.findViewById(R.id.detailIcon);
			TextView detailContent = (TextView) detailItem
					.findViewById(R.id.detailContent);
			CheckBox checkBox = (CheckBox) detailItem.findViewById(R.id.check);
			detailIcon.setVisibility(View.GONE);
			// Gender 0 is shown as female, and any other value as male.
			detailContent.setText(gender == 0 ? "女" : "男");
			// The box id is the gender value itself, which GenderCheckListener writes straight
			// into mergeTarget.
			checkBox.setId(birthdayEntity.getGender());
			checkBox.setOnClickListener(new GenderCheckListener(this,
					nameCheckItems, checkBox));
			nameCheckItems.add(checkBox);
			detailPanel.addView(detailItem);
		}
		// A female value wins as the default. Example: genders 1, 0, 1 give two boxes, with ids 1
		// and 0; the box with id 0 is checked and mergeTarget gets 0. When no 0 is present, the
		// first box is checked instead.
		boolean hasFemale = false;
		for (int i = 0; i < nameCheckItems.size(); i++) {
			if (((CheckBox) nameCheckItems.get(i)).getId() == 0) {
				((CheckBox) nameCheckItems.get(i)).setChecked(true);
				mergeTarget
						.setGender(((CheckBox) nameCheckItems.get(i)).getId());
				hasFemale = true;
				break;
			}
		}
		if (nameCheckItems.size() > 0 && !hasFemale) {
			((CheckBox) nameCheckItems.get(0)).setChecked(true);
			mergeTarget
					.setGender(((CheckBox) nameCheckItems.get(0)).getId());
		}
		// This section is added without a size check, unlike the others. Since onCreate returns
		// early on an empty list, there is at least one record here and so at least one box.
		sectionContainer.addView(genderSectin);
	}

	public void addBirthdaySection() {
		View birthdaySectin = getLayoutInflater().inflate(
				R.layout.section_detail, null);
		TextView sectionTitle = (TextView) birthdaySectin
				.findViewById(R.id.sectionTitle);
		LinearLayout detailPanel = (LinearLayout) birthdaySectin
				.findViewById(R.id.detailContainer);
		sectionTitle.setText("生日");
		// Only records that have a birthday enter the set, and BirthdayComparator's order picks
		// the default.
		TreeSet nameSet = new TreeSet(new BirthdayComparator());
		HashMap birthdayCheckItems = new HashMap();
		for (Object birthdayObject : birthdayEntries) {
			Person birthdayEntity = (Person) birthdayObject;
			Birthday birthday = birthdayEntity.getBirthday();
			// hasBirthday is tested first, so getDateKey is only reached for records that have a
			// birthday. A date key that is already listed counts as a duplicate and is skipped.
			if (!birthdayEntity.hasBirthday()
					|| birthdayCheckItems.containsKey(birthday.getDateKey())) {
				continue;
			}
			nameSet.add(birthdayEntity);
			View detailItem = getLayoutInflater().inflate(
					R.layout.item_person_detail, null);
			ImageView detailIcon = (ImageView) detailItem
					.findViewById(R.id.detailIcon);
			detailIcon.setVisibility(View.GONE);
			TextView detailContent = (TextView) detailItem
					.findViewById(R.id.detailContent);
			// Lunar birthdays show their lunar text, and the others show their solar text.
			detailContent
					.setText(birthdayEntity.isLunar() ? birthdayEntity.getLunarDateText()
							: birthdayEntity.getSolarDateText());
			CheckBox checkBox = (CheckBox) detailItem.findViewById(R.id.check);
			checkBox.setVisibility(View.VISIBLE);
			// The Birthday object rides on the tag, so the listener can set it on mergeTarget
			// directly.
			checkBox.setTag(birthday);
			checkBox.setOnClickListener(new BirthdayCheckListener(this,
					birthdayCheckItems, checkBox));
			birthdayCheckItems.put(birthday.getDateKey(), checkBox);
			detailPanel.addView(detailItem);
		}
		// As with names, only the set's first record is used, and its date key finds its box in
		// the map.
		for (Object nameObj : nameSet) {
			Person birthdayEntity = (Person) nameObj;
			if (birthdayCheckItems.size() > 0) {
				((CheckBox) birthdayCheckItems.get(birthdayEntity.getBirthday()
						.getDateKey())).setChecked(true);
				mergeTarget.setBirthday(birthdayEntity.getBirthday());
			}
			break;
		}
		if (nameSet.size() > 0) {
			sectionContainer.addView(birthdaySectin);
		}
	}

	public void addPhoneSection() {
		View phoneSectin = getLayoutInflater().inflate(R.layout.section_detail,
				null);
		TextView sectionTitle = (TextView) phoneSectin
				.findViewById(R.id.sectionTitle);
		LinearLayout detailPanel = (LinearLayout) phoneSectin
				.findViewById(R.id.detailContainer);
		sectionTitle.setText("手机号");
		HashMap phoneMap = new HashMap();
		ArrayList phoneChecks = new ArrayList();
		for (Object birthdayObject : birthdayEntries) {
			Person birthdayEntity = (Person) birthdayObject;
			// The phone is trimmed before it is checked and deduplicated, so values that differ
			// only by surrounding spaces count as one.
			String phoneStr = birthdayEntity.getPhone().trim();
			// Only strings that StringUtils accepts as phone numbers are listed, so a record
			// without a valid phone adds no row.
			if (StringUtils.isPhoneNumber(phoneStr)
					&& !phoneMap.containsKey(phoneStr.hashCode())) {
				phoneMap.put(phoneStr.hashCode(), phoneStr);
				View detailItem = getLayoutInflater().inflate(
						R.layout.item_person_detail, null);
				ImageView detailIcon = (ImageView) detailItem
						.findViewById(R.id.detailIcon);
				detailIcon.setVisibility(View.GONE);
				TextView detailContent = (TextView) detailItem
						.findViewById(R.id.detailContent);
				detailContent.setText(phoneStr);
				CheckBox checkBox = (CheckBox) detailItem
						.findViewById(R.id.check);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setId(phoneStr.hashCode());
				checkBox.setOnClickListener(new PhoneCheckListener(this,
						phoneChecks, checkBox, phoneMap));
				phoneChecks.add(checkBox);
				detailPanel.addView(detailItem);
			}
		}
		// The first valid phone in list order is the default. When none is valid, the section is
		// left out and mergeTarget keeps its own phone.
		if (phoneChecks.size() > 0) {
			((CheckBox) phoneChecks.get(0)).setChecked(true);
			mergeTarget.setPhone((String) phoneMap.get(((CheckBox) phoneChecks
					.get(0)).getId()));
		}
		if (phoneMap.size() > 0) {
			sectionContainer.addView(phoneSectin);
		}
	}

	public void addRelationSection() {
		View relationSectin = getLayoutInflater().inflate(
				R.layout.section_detail, null);
		TextView sectionTitle = (TextView) relationSectin
				.findViewById(R.id.sectionTitle);
		LinearLayout detailPanel = (LinearLayout) relationSectin
				.findViewById(R.id.detailContainer);
		sectionTitle.setText("关系");
		ArrayList relationList = new ArrayList();
		ArrayList relationCheckItems = new ArrayList();
		AlertTextFormatter formatter = new AlertTextFormatter();
		for (Object birthdayObject : birthdayEntries) {
			Person birthdayEntity = (Person) birthdayObject;
			int relation = birthdayEntity.getRelation();
			// Relations the formatter doesn't know are left out. Known ones are listed in list
			// order, one row per record.
			if (!formatter.isKnownRelation(relation)) {
				continue;
			}
			relationList.add(relation);
			View detailItem = getLayoutInflater().inflate(
					R.layout.item_person_detail, null);
			ImageView detailIcon = (ImageView) detailItem
					.findViewById(R.id.detailIcon);
			detailIcon.setVisibility(View.GONE);
			TextView detailContent = (TextView) detailItem
					.findViewById(R.id.detailContent);
			// The label comes from the formatter, which is also given the record.
			detailContent.setText(formatter.getRelationText(relation, birthdayEntity));
			CheckBox checkBox = (CheckBox) detailItem.findViewById(R.id.check);
			checkBox.setVisibility(View.VISIBLE);
			// The box id is the relation code, which is written straight into mergeTarget on a
			// click.
			checkBox.setId(relation);
			checkBox.setOnClickListener(new RelationCheckListener(this,
					relationCheckItems, checkBox));
			relationCheckItems.add(checkBox);
			detailPanel.addView(detailItem);
		}
		// The first listed relation is the default.
		if (relationCheckItems.size() > 0) {
			((CheckBox) relationCheckItems.get(0)).setChecked(true);
			mergeTarget.setRelation(((CheckBox) relationCheckItems.get(0))
					.getId());
		}
		if (relationList.size() > 0) {
			sectionContainer.addView(relationSectin);
		}
	}

	public void addRemarkSection() {
		View remarkSectin = getLayoutInflater().inflate(R.layout.section_detail,
				null);
		TextView sectionTitle = (TextView) remarkSectin
				.findViewById(R.id.sectionTitle);
		LinearLayout detailPanel = (LinearLayout) remarkSectin
				.findViewById(R.id.detailContainer);
		sectionTitle.setText("备注");
		HashMap remarkMap = new HashMap();
		ArrayList remarkChecks = new ArrayList();
		int maxLength = 0;
		for (Object birthdayObject : birthdayEntries) {
			Person birthdayEntity = (Person) birthdayObject;
			String remarkStr = birthdayEntity.getRemark();
			// Records with an empty remark add no row.
			if (StringUtils.isEmpty(remarkStr)) {
				continue;
			}
			if (remarkStr.length() > maxLength) {
				maxLength = remarkStr.length();
				remarkChecks.size();
			}
			remarkMap.put(remarkStr.hashCode(), remarkStr);
			View detailItem = getLayoutInflater().inflate(
					R.layout.item_person_detail, null);
			ImageView detailIcon = (ImageView) detailItem
					.findViewById(R.id.detailIcon);
			detailIcon.setVisibility(View.GONE);
			TextView detailContent = (TextView) detailItem
					.findViewById(R.id.detailContent);
			detailContent.setText(remarkStr);
			CheckBox checkBox = (CheckBox) detailItem.findViewById(R.id.check);
			// The remark's hashCode is both the map key and the box id, and RemarkCheckListener
			// uses it to look the remark up.
			checkBox.setId(remarkStr.hashCode());
			checkBox.setOnClickListener(new RemarkCheckListener(this,
					remarkChecks, checkBox, remarkMap));
			if (remarkChecks.size() > 0) {
				((CheckBox) remarkChecks.get(0)).setChecked(true);
			}
			remarkChecks.add(checkBox);
			detailPanel.addView(detailItem);
		}
		// The first non-empty remark in list order is checked and copied into mergeTarget.
		if (remarkChecks.size() > 0) {
			((CheckBox) remarkChecks.get(0)).setChecked(true);
			mergeTarget.setRemark((String) remarkMap.get(((CheckBox) remarkChecks
					.get(0)).getId()));
		}
		if (remarkMap.size() > 0) {
			sectionContainer.addView(remarkSectin);
		}
	}

	/**
	 * Runs on MergeTask's background thread. Each record whose id differs from mergeTarget's has
	 * its linked persons collected and is then deleted. Afterwards each collected person gets
	 * mergeTarget's id as its linkedId and is saved, and mergeTarget, holding the chosen values,
	 * is saved last. Example: records 3, 7 and 9 with target 3; records 7 and 9 are deleted, and
	 * anyone linked to them is relinked to "3".
	 */
	public void mergeRecords() {
		ArrayList recordList = new ArrayList();
		for (Object birthdayObject : birthdayEntries) {
			Person birthdayEntity = (Person) birthdayObject;
			if (birthdayEntity.getId() == mergeTarget.getId()) {
				continue;
			}
			// Linked persons are read before the record is deleted, and the id is passed as a
			// string.
			ArrayList recordListByBirthday = DaoManager.getInstance()
					.getLinkedPersons(birthdayEntity.getId() + "");
			if (recordListByBirthday != null && recordListByBirthday.size() > 0) {
				recordList.addAll(recordListByBirthday);
			}
			DaoManager.getInstance().deletePerson(birthdayEntity, true);
		}
		for (Object recordObject : recordList) {
			Person record = (Person) recordObject;
			record.setLinkedId(mergeTarget.getId() + "");
			DaoManager.getInstance().updatePerson(record);
		}
		DaoManager.getInstance().updatePerson(mergeTarget);
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		// Item 0 is the merge action added in onCreateOptionsMenu. A null mergeTarget means no
		// data arrived, so nothing runs. Each tap starts the task on a new cached thread pool.
		if (item.getItemId() == 0 && mergeTarget != null) {
			new MergeTask(MergerBirthdayActivity.this).executeOnExecutor(Executors
					.newCachedThreadPool());
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 0 here is the id that onOptionsItemSelected checks for.
		menu.add(Menu.NONE, 0, Menu.NONE, "合并")
				.setIcon(R.drawable.ic_action_accept)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	/** Checks only the given box of a section: the sections offer one choice each. */
	static void checkOnly(Iterable boxes, CheckBox chosen) {
		for (Object box : boxes) {
			((CheckBox) box).setChecked(box == chosen);
		}
	}

	/**
	 * Name boxes are held in a map, so the map's values view is what gets unchecked. The clicked
	 * box's tag is the name written into mergeTarget.
	 */
	static class NameCheckListener implements View.OnClickListener {
		final MergerBirthdayActivity a;
		final HashMap boxes;
		final CheckBox box;

		NameCheckListener(MergerBirthdayActivity a, HashMap boxes, CheckBox box) {
			this.a = a;
			this.boxes = boxes;
			this.box = box;
		}

		@Override
		public void onClick(View v) {
			checkOnly(boxes.values(), box);
			a.mergeTarget.setName((String) box.getTag());
		}
	}

	/**
	 * Maps the clicked box's id, which is an avatar string's hashCode, back to the avatar through
	 * the section's map.
	 */
	static class AvatarCheckListener implements View.OnClickListener {
		final MergerBirthdayActivity a;
		final ArrayList boxes;
		final CheckBox box;
		final HashMap avatars;

		AvatarCheckListener(MergerBirthdayActivity a, ArrayList boxes, CheckBox box, HashMap avatars) {
			this.a = a;
			this.boxes = boxes;
			this.box = box;
			this.avatars = avatars;
		}

		@Override
		public void onClick(View v) {
			checkOnly(boxes, box);
			a.mergeTarget.setAvatar((String) avatars.get(box.getId()));
		}
	}

	/**
	 * The box id is the gender value itself.
	 */
	static class GenderCheckListener implements View.OnClickListener {
		final MergerBirthdayActivity a;
		final ArrayList boxes;
		final CheckBox box;

		GenderCheckListener(MergerBirthdayActivity a, ArrayList boxes, CheckBox box) {
			this.a = a;
			this.boxes = boxes;
			this.box = box;
		}

		@Override
		public void onClick(View v) {
			checkOnly(boxes, box);
			a.mergeTarget.setGender(box.getId());
		}
	}

	/**
	 * Reads the Birthday from the clicked box's tag.
	 */
	static class BirthdayCheckListener implements View.OnClickListener {
		final MergerBirthdayActivity a;
		final HashMap boxes;
		final CheckBox box;

		BirthdayCheckListener(MergerBirthdayActivity a, HashMap boxes, CheckBox box) {
			this.a = a;
			this.boxes = boxes;
			this.box = box;
		}

		@Override
		public void onClick(View v) {
			checkOnly(boxes.values(), box);
			a.mergeTarget.setBirthday((Birthday) box.getTag());
		}
	}

	/**
	 * Looks the phone up by the box id, which is the trimmed phone's hashCode.
	 */
	static class PhoneCheckListener implements View.OnClickListener {
		final MergerBirthdayActivity a;
		final ArrayList boxes;
		final CheckBox box;
		final HashMap phones;

		PhoneCheckListener(MergerBirthdayActivity a, ArrayList boxes, CheckBox box, HashMap phones) {
			this.a = a;
			this.boxes = boxes;
			this.box = box;
			this.phones = phones;
		}

		@Override
		public void onClick(View v) {
			checkOnly(boxes, box);
			a.mergeTarget.setPhone((String) phones.get(box.getId()));
		}
	}

	/**
	 * The box id is the relation code.
	 */
	static class RelationCheckListener implements View.OnClickListener {
		final MergerBirthdayActivity a;
		final ArrayList boxes;
		final CheckBox box;

		RelationCheckListener(MergerBirthdayActivity a, ArrayList boxes, CheckBox box) {
			this.a = a;
			this.boxes = boxes;
			this.box = box;
		}

		@Override
		public void onClick(View v) {
			checkOnly(boxes, box);
			a.mergeTarget.setRelation(box.getId());
		}
	}

	/**
	 * Looks the remark up by the box id, which is the remark's hashCode.
	 */
	static class RemarkCheckListener implements View.OnClickListener {
		final MergerBirthdayActivity a;
		final ArrayList boxes;
		final CheckBox box;
		final HashMap remarks;

		RemarkCheckListener(MergerBirthdayActivity a, ArrayList boxes, CheckBox box, HashMap remarks) {
			this.a = a;
			this.boxes = boxes;
			this.box = box;
			this.remarks = remarks;
		}

		@Override
		public void onClick(View v) {
			checkOnly(boxes, box);
			a.mergeTarget.setRemark((String) remarks.get(box.getId()));
		}
	}

	/** The avatar, round; the default one where it can't be loaded. */
	static class AvatarLoadCallback extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
		final MergerBirthdayActivity a;
		final ImageView image;

		AvatarLoadCallback(MergerBirthdayActivity a, ImageView image) {
			this.a = a;
			this.image = image;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap on success also falls back to the default avatar, and a loaded bitmap
			// is made round first.
			image.setImageBitmap(loadedImage == null ? a.loadDefaultAvatar() : ImageUtils2.toRoundBitmap(loadedImage));
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			image.setImageBitmap(a.loadDefaultAvatar());
		}
	}

	/** Merges off the main thread, then closes with the merged record's list told to reload. */
	static class MergeTask extends android.os.AsyncTask<Void, Void, Void> {
		final MergerBirthdayActivity a;

		MergeTask(MergerBirthdayActivity a) {
			this.a = a;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background work starts.
			a.showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			a.mergeRecords();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			a.dismissLoadingDialog();
			a.showShortToast("合并成功");
			a.sendBroadcast(new android.content.Intent(DaoManager.ACTION_PERSON_UPDATE));
			// RESULT_OK tells the screen that started this one that the merge finished.
			a.setResult(RESULT_OK);
			a.finish();
		}
	}
}
