/*
 * Lists contacts handed in as a serialized list, sorted and grouped by the first pinyin letter of
 * each name, with a letter bar for jumping and a header "select all" box. onActivityCreated reads
 * the arguments, indexContacts sorts the list and fills letterPositions and sectionTitles, then
 * refreshState chooses between an empty-state panel and showContacts, which builds a new
 * ImportContactAdapter over the chosen contacts. The type argument picks the mode: 2 hides the
 * letter bar and bottom bar, while other values show the letter bar once there are at least ten
 * contacts, and for values other than 1 and 2, contacts that already have a birthday are left out
 * unless recommending is on in preferences. The adapter, the select-all box and selectionState all
 * work on the same Person objects, whose selected flags getBirthdayContacts reads.
 */
package com.dorvevik.mind.fragement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.adapter.ImportContactAdapter;
import com.dorvevik.mind.api.ContactKind;
import com.dorvevik.mind.entity.ChangeFlag;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.ContactComparator2;
import com.dorvevik.mind.utils.PinyinUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.MyCityLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import android.os.Looper;
import android.os.Message;
import android.widget.CompoundButton;
import com.dorvevik.mind.view.MyLetterListView;

public class ImportContactFragment extends BaseFragment {
	ListView listView;
	ImportContactAdapter adapter;
	TextView emptyText;
	MyCityLetterListView letterListView;
	/**
	 * ContactHandler is bound to the main looper, so the delayed hide of the letter overlay runs
	 * on the UI thread.
	 */
	Handler handler = new ContactHandler(this);
	/**
	 * Replaced by the "data" argument in onActivityCreated; this empty list only covers calls made
	 * before then.
	 */
	ArrayList contacts = new ArrayList();
	/**
	 * The list currently given to the adapter, which can be a subset of contacts; the letter bar
	 * searches it because indexes in contacts don't match rows when a subset is shown.
	 */
	ArrayList shownContacts = new ArrayList();
	/**
	 * Maps an upper-case first letter to the index in the sorted contacts where that letter's
	 * group starts.
	 */
	HashMap letterPositions = new HashMap();
	CheckBox checkBox;
	private LinearLayout headerView;
	private LinearLayout birthdayTipLayout;
	/**
	 * Shared with the adapter and the select-all listener: when set, the next checked change of
	 * the box is taken as made by code and skipped once.
	 */
	ChangeFlag selectionState = new ChangeFlag();
	int type;
	/**
	 * Same length as contacts; holds the letter at each index where a new letter group starts and
	 * null everywhere else.
	 */
	String[] sectionTitles;

	View rootView;
	private HashMap cache = new HashMap();
	private Bitmap bitmap;

	public static ImportContactFragment newInstance(ArrayList data, int type) {
		ImportContactFragment fragment = new ImportContactFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Must run before refreshState, since the adapter and the letter bar rely on the sorted order.
	 * Example: three sorted contacts whose pinyin starts with A, A and B give letterPositions
	 * {A=0, B=2} and sectionTitles ["A", null, "B"].
	 */
	public void indexContacts() {
		if (contacts != null && contacts.size() != 0) {
			for (Person p : (ArrayList<Person>) contacts) {
				// Every contact gets its letter hash before the sort with ContactComparator2 runs.
				int hashCode = PinyinUtils
						.getFirstLetter(PinyinUtils.toPinyin(p.getName())).toUpperCase()
						.toUpperCase().hashCode();
				p.setLetterHash(hashCode);
			}
			Collections.sort(contacts, new ContactComparator2());

			sectionTitles = new String[contacts.size()];

			for (int i = 0; i < contacts.size(); i++) {
				Person contact = (Person) contacts.get(i);
				if (contact != null) {
					String c = PinyinUtils
							.getFirstLetter(PinyinUtils.toPinyin(contact.getName())).toUpperCase();
					// With no previous contact, pre is a blank, so the first contact opens a group
					// for any non-blank letter.
					String pre = " ";
					if (i - 1 >= 0) {
						Person lastContact = (Person) contacts.get(i - 1);
						pre = PinyinUtils
								.getFirstLetter(PinyinUtils.toPinyin(lastContact.getName())).toUpperCase();
					}
					// A position is recorded only where the letter differs from the previous
					// contact's; if a letter appears again after another letter, the later index
					// overwrites the earlier one in letterPositions.
					if (!pre.equals(c)) {
						letterPositions.put(c, i);
						sectionTitles[i] = c;
					}
				}
			}
		}
	}

	/**
	 * Collects the contacts the user has selected, leaving out those of kind EXISTING; an empty
	 * list comes back when nothing qualifies.
	 */
	public ArrayList getBirthdayContacts() {
		ArrayList showContacts = new ArrayList();
		if (contacts != null && contacts.size() != 0) {
			for (Person p : (ArrayList<Person>) contacts) {
				if (p.isSelected() && p.getKind() != ContactKind.EXISTING) {
					showContacts.add(p);
				}
			}
		}
		return showContacts;
	}

	/**
	 * Codes for the type parameter of showEmptyState; they are instance fields and are compared
	 * with that parameter, not with the mode field type.
	 */
	public int emptyState = 0;
	public int noBirthdayState = 1;
	public int canEnableState = 2;
	public int noContactsState = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.contacts_layout, null);
		listView = (ListView) rootView.findViewById(R.id.contacts_list);
		emptyText = (TextView) rootView
				.findViewById(R.id.overlay_text);
		headerView = (LinearLayout) inflater.inflate(
				R.layout.import_contact_header, null);
		birthdayTipLayout = (LinearLayout) headerView
				.findViewById(R.id.ly_tip);
		checkBox = (CheckBox) headerView.findViewById(R.id.checkbox_all);
		// Added before any adapter is set, which ListView on older Android versions requires for
		// header views.
		listView.addHeaderView(headerView);
		// Starts with no pending code-made tick, so the user's first tap on the box is handled.
		selectionState.setChanged(false);

		letterListView = (MyCityLetterListView) rootView
				.findViewById(R.id.letter_list);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterChangeListener(this));
		checkBox.setOnCheckedChangeListener(new CheckChangeListener(this));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_back);
		contacts = (ArrayList) getArguments().getSerializable("data");
		type = getArguments().getInt("type");
		// The letter bar is shown only for ten or more contacts and never in mode 2.
		if (contacts == null || contacts.size() == 0 || contacts.size() < 10
				|| type == 2) {
			letterListView.setVisibility(View.GONE);
		} else {
			letterListView.setVisibility(View.VISIBLE);
		}
		// Sorts contacts in place before refreshState builds the adapter over them.
		indexContacts();
		rootView.findViewById(R.id.ly_btm).setVisibility(
				type == 2 ? View.GONE : View.VISIBLE);
		refreshState();
	}

	// 求出可使用生日功能的联系人数量
	public void refreshState() {
		// Hidden by default; only the branch below with both kinds of contacts shows it again.
		birthdayTipLayout.setVisibility(View.GONE);
		if (type == 2) {
			if (contacts == null || contacts.size() == 0) {
				showEmptyState(emptyState, 0);
			} else {
				showContacts(null);
			}
		} else if (type == 1) {
			if (contacts == null || contacts.size() == 0) {
				showEmptyState(noBirthdayState, 0);
			} else {
				showContacts(null);
			}
		} else {
			if (contacts == null || contacts.size() == 0) {
				showEmptyState(noContactsState, 0);
			} else {
				// With recommending on, every contact is listed; otherwise only contacts without a
				// birthday are listed and the others are counted. Example: 5 contacts, 2 with
				// birthdays give enableSize 3 and disableSize 2, so the tip offers 2 and the list
				// shows 3; if all 5 have birthdays, the canEnableState panel offers 5.
				if (PrefUtils.isContactRecommendEnabled(MyApplication
						.getInstance().getApplicationContext())) {
					showContacts(null);
				} else {
					ArrayList contactsEnable = new ArrayList();
					for (Person p : (ArrayList<Person>) contacts) {
						if (StringUtils.isEmpty(p.getContactBirthday())) {
							contactsEnable.add(p);
						}
					}
					int enableSize = contactsEnable.size();
					int disableSize = contacts.size() - enableSize;
					if (enableSize == 0) {
						if (disableSize == 0) {
							showEmptyState(noContactsState, disableSize);
						} else {
							showEmptyState(canEnableState, disableSize);
						}

					} else {
						if (disableSize != 0) {
							birthdayTipLayout.setVisibility(View.VISIBLE);
							TextView buttonText = (TextView) headerView
									.findViewById(R.id.button_title);
							buttonText
									.setText(String
											.format("发现%d条通讯录好友生日，开启\"给我推荐通讯录好友生日\",即可获得",
													disableSize));
							headerView.findViewById(R.id.to_enable)
									.setOnClickListener(
											new TipClickListener(this));
						}
						showContacts(contactsEnable);
					}

				}
			}
		}
	}

	/**
	 * Passing null lists all contacts. A new adapter is built on each call, so the selected flags
	 * live on the Person objects rather than in the adapter. The view with id progress also serves
	 * as the empty-state panel, so it is hidden whenever a list is shown.
	 */
	public void showContacts(ArrayList showContacts) {
		ArrayList imContacts = new ArrayList();
		if (showContacts == null) {
			showContacts = contacts;
		}
		shownContacts = showContacts;
		rootView.findViewById(R.id.progress)
				.setVisibility(View.GONE);
		adapter = new ImportContactAdapter(
				showContacts, getActivity(), checkBox, selectionState);
		listView.setAdapter(adapter);
	}

	/**
	 * The type parameter hides the field of the same name and must be one of the four state codes;
	 * any other value only shows the panel, leaving its earlier text.
	 */
	public void showEmptyState(int type, int number) {
		rootView.findViewById(R.id.progress)
				.setVisibility(View.VISIBLE);
		TextView textView = (TextView) rootView
				.findViewById(R.id.empty_text);
		Button toCard = (Button) rootView
				.findViewById(R.id.to_card);
		if (type == emptyState) {
			textView.setText("您还没有添加好友生日呢\n快快去添加吧");
			toCard.setVisibility(View.GONE);
		} else if (type == noBirthdayState) {
			textView.setText("没有发现无生日好友");
			toCard.setVisibility(View.GONE);
		} else if (type == canEnableState) {
			textView.setText(String.format(
					"发现%d条通讯录好友生日，开启\"给我推荐通讯录好友生日\",即可获得", number));
			toCard.setVisibility(View.VISIBLE);
			// The button lists every contact, birthdays included.
			toCard.setOnClickListener(new StateClickListener(this));
		} else if (type == noContactsState) {
			textView.setText("暂时无通讯录好友生日给您推荐呢\n导入联系人手动添加吧");
			toCard.setVisibility(View.GONE);
		}
	}

	/**
	 * The "select all" box: selects or unselects every contact that can be chosen. A tick made
	 * by the adapter (the selection became complete) is marked in selectionState and left alone.
	 */
	static class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		final ImportContactFragment fragment;

		CheckChangeListener(ImportContactFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Consumes the flag left by a code-made tick, so that tick changes no selection.
			if (fragment.selectionState.isChanged()) {
				fragment.selectionState.setChanged(false);
				return;
			}
			if (fragment.contacts == null) {
				return;
			}
			// Walks contacts rather than shownContacts, so contacts hidden by the birthday filter
			// are selected or cleared too.
			for (Person p : (ArrayList<Person>) fragment.contacts) {
				if (p.getKind() != ContactKind.EXISTING && p.getKind() != ContactKind.UNSELECTABLE) {
					p.setSelected(isChecked);
				}
			}
			if (fragment.adapter != null) {
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}

	/** Hides the letter shown over the list (what 0), a second after the finger left the bar. */
	static class ContactHandler extends Handler {
		final ImportContactFragment fragment;

		ContactHandler(ImportContactFragment fragment) {
			super(Looper.getMainLooper());
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && fragment.emptyText != null) {
				fragment.emptyText.setVisibility(View.GONE);
			}
		}
	}

	/** The letter bar: shows the letter and jumps to the first contact under it. */
	static class LetterChangeListener implements MyLetterListView.OnTouchingLetterChangedListener {
		final ImportContactFragment fragment;

		LetterChangeListener(ImportContactFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTouchingLetterChanged(String s) {
			// letterPositions refers to the full sorted list, so it only confirms the letter
			// exists; the row is searched again in shownContacts.
			Object position = fragment.letterPositions.get(s);
			if (position == null) {
				return;
			}
			int shownPosition = -1;
			for (int i = 0; i < fragment.shownContacts.size(); i++) {
				Person p = (Person) fragment.shownContacts.get(i);
				if (p != null && s.equals(PinyinUtils
						.getFirstLetter(PinyinUtils.toPinyin(p.getName())).toUpperCase())) {
					shownPosition = i;
					break;
				}
			}
			if (shownPosition < 0) {
				return;
			}
			fragment.emptyText.setText(s);
			fragment.emptyText.setVisibility(View.VISIBLE);
			// Header rows come first in the ListView, so their count is added; with one header,
			// contact index 4 is row 5.
			fragment.listView.setSelection(shownPosition + fragment.listView.getHeaderViewsCount());
			// Dropping any pending hide before posting a new one keeps the letter visible for a
			// full second after the latest touch.
			fragment.handler.removeMessages(0);
			fragment.handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/** "Recommend contacts' birthdays": the contacts with birthdays are listed too. */
	static class StateClickListener implements View.OnClickListener {
		final ImportContactFragment fragment;

		StateClickListener(ImportContactFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.birthdayTipLayout.setVisibility(View.GONE);
			fragment.showContacts(null);
		}
	}

	/** The header's tip does the same as the empty state's button. */
	static class TipClickListener implements View.OnClickListener {
		final ImportContactFragment fragment;

		TipClickListener(ImportContactFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.birthdayTipLayout.setVisibility(View.GONE);
			fragment.showContacts(null);
		}
	}
}
