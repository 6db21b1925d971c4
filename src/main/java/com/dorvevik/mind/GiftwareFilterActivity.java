/*
 * Hosts a gift search screen: a SearchStrategyFragment shows the results, and a bar above it opens
 * a filter popup (gender, occasion, then tags for that pair) and a sort popup. The filter choices
 * arrive asynchronously from ApiClient, and the filter bar refuses to open until they do. When
 * started with a record's localId, the header shows that person's upcoming date, and the first
 * build of the gender and occasion rows preselects from the record. Selections made in the popup
 * stay provisional until OK confirms them; backing out with cleanupFilters drops anything
 * unconfirmed. OK, Clear and a sort pick all rerun the search through applySearch.
 */
package com.dorvevik.mind;
import android.view.Gravity;


import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.FilterOption;
import com.dorvevik.mind.entity.FilterOptions;
import com.dorvevik.mind.entity.GiftTag;
import com.dorvevik.mind.entity.GiftTagGroup;
import com.dorvevik.mind.entity.OccasionOption;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.fragement.SearchStrategyFragment;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.MyGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class GiftwareFilterActivity extends BaseFragmentActivity{

	private LinearLayout genderFilterLayout;
	private LinearLayout tagFilterLayout;
	private LinearLayout sortLayout;
	TextView filterLabel;
	TextView sortLabel;
	ImageView filterIcon;
	ImageView sortIcon;
	
	PopupWindow filterPopup;
	PopupWindow sortPopup;
	
	private FragmentManager fragmentManager;
	private SearchStrategyFragment searchFragment;
	
	private LinearLayout emptyGiftBar;
	RelativeLayout filterPanel;
	
	private LinearLayout filterContainer;
	private ImageView popupHeaderIcon;
	FilterGridAdapter tagAdapter;
	
	private TextView titleText;
	private RelativeLayout headerLayout;
	private LinearLayout selectedGiftBar;
	private FrameLayout fragmentContainer;
	
	/**
	 * The record loaded from localId; it stays null when no localId was passed or the lookup found
	 * nothing.
	 */
	private Person memorial;
	/**
	 * Zero means the screen was opened without a record, which skips the header and all
	 * preselection.
	 */
	private long localId;
	
	/**
	 * Index into SORT_NAMES and SORT_KEYS, set by SortItemClickListener; it starts at 0, the first
	 * sort choice.
	 */
	int sortType;
	String searchKeyword;
	String searchSort;
	TextView clearButton;
	
	private boolean needsRefresh = false;
	
	/**
	 * Comma-joined names of the confirmed tags, or null when none are chosen; set only by OK and
	 * Clear.
	 */
	String categoryFilter;
	boolean filterShowing = false;
	boolean sortShowing = false;
	
	private View tagView;
	FilterOptions filterOptions;
	GiftTagGroup tagGroup;
	FilterOption genderOption;
	OccasionOption occasionOption;
	
	/**
	 * Rebuilt by each buildGenderView call, so the FilterOption objects are new each time the
	 * popup opens.
	 */
	ArrayList genderList = new ArrayList();
	/**
	 * The tags shown in the third row, narrowed by filterOccasions to the chosen gender and
	 * occasion; TagItemClickListener indexes it by grid position.
	 */
	ArrayList filterTags = new ArrayList();
	/**
	 * The chosen GiftTag objects; they are shared with the tag row's adapter and may hold
	 * unconfirmed picks while the popup is open.
	 */
	ArrayList giftTags = new ArrayList();
	ArrayList cachedGifts = new ArrayList();
	
	HashMap giftCache = new HashMap();
	private int cityId;
	
	private final String defaultSource = "giftfilter";
	private String source;
	
	public GiftwareFilterActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftware_filter);
		bindViews();
		initData();
		bindListeners();
	}
	
	public void bindViews() {
		headerLayout = (RelativeLayout) findViewById(R.id.layout_header);
		titleText = (TextView) findViewById(R.id.text_title);
		genderFilterLayout = (LinearLayout) findViewById(R.id.layout_filter_gender);
		emptyGiftBar = (LinearLayout) findViewById(R.id.layout_empty_gift_bar);
		tagFilterLayout = (LinearLayout) findViewById(R.id.layout_filter_tag);
		filterLabel = (TextView) findViewById(R.id.text_filter_label);
		filterIcon = (ImageView) findViewById(R.id.image_filter_icon);
		sortLayout = (LinearLayout) findViewById(R.id.layout_sort);
		sortLabel = (TextView) findViewById(R.id.text_sort_label);
		sortIcon = (ImageView) findViewById(R.id.image_sort_icon);
		filterPanel = (RelativeLayout) findViewById(R.id.layout_filter_panel);
		fragmentContainer = (FrameLayout) findViewById(R.id.frame_container);
		selectedGiftBar = (LinearLayout) findViewById(R.id.layout_selected_gift_bar);
		clearButton = (TextView) findViewById(R.id.btn_clear);
	}
	
	public void initData() {
		titleText.setText("送礼物");
		// The reply lands in filterOptions and tagGroup later; until then the filter rows show a
		// loading toast instead of opening.
		ApiClient.requestGiftFilterOptions(new GiftFilterOptionsHandler(this));
		
		localId = getIntent().getLongExtra("localId", 0);
		if (localId != 0) {
			showSelectedGift();
		}
		
		//获取查询策略
		Uri data = getIntent().getData();
		// Only a launch through a URI can carry a city; a parse failure is printed and leaves
		// cityId at 0, which then falls back to the saved current city. Without a URI, cityId
		// stays 0.
		if (data != null) {
			String intent = data.getQueryParameter("intent");
			source = data.getQueryParameter("r");
			try {
				String jsonString = intent;
				JSONObject json = new JSONObject(jsonString);
				cityId = json.optInt("cityId");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cityId == 0) {
				cityId = PrefUtils.getCurrentCity(getApplicationContext()).getCityId();
			}
		}
			
		// Builds the source tag: the URI's "r" parameter, else the "src" extra, with
		// "...giftfilter" appended; with neither it is just "giftfilter". For example, src "home"
		// gives "home...giftfilter".
		if (StringUtils.isEmpty(source)) {
			source = getIntent().getStringExtra("src");
			if (StringUtils.isEmpty(source)) {
				source = defaultSource;
			} else {
				source += "..." + defaultSource;
			}
		} else {
			source += "..." + defaultSource;
		}
		
		fragmentManager = getSupportFragmentManager();
		searchFragment = SearchStrategyFragment.newInstance(source, "", "", cityId);
		fragmentManager.beginTransaction().add(R.id.frame_container, searchFragment)
		.commit();
	}
	
	public void bindListeners() {
		genderFilterLayout.setOnClickListener(new GenderFilterClickListener(this));
		tagFilterLayout.setOnClickListener(new TagFilterClickListener(this));
		sortLayout.setOnClickListener(new SortClickListener(this));
		filterPanel.setOnClickListener(new FilterPanelClickListener(this));
		clearButton.setOnClickListener(new ClearClickListener(this));
	}
	
	public void showSelectedGift() {
		memorial = DaoManager.getInstance().getPersonByLocalId(localId);
		
		if (memorial != null) {
			 titleText.setVisibility(View.GONE);
			 headerLayout.setBackgroundResource(R.drawable.gradient_selected_gift);
			 findViewById(R.id.layout_selected_gift_info).setVisibility(View.VISIBLE);
			 
			CircleImageView personAvatar = (CircleImageView) findViewById(R.id.image_person_avatar);
			TextView personName = (TextView) findViewById(R.id.text_person_name);
			TextView dateLabel = (TextView) findViewById(R.id.text_date_label);
			
			Glide.with(this).load(memorial.getAvatar()).placeholder(R.drawable.avatar).dontAnimate().into(personAvatar);
							
			// Negative day counts match no branch and leave the prefix empty; 0, 1 and 2 give
			// today, tomorrow and the day after, and 5 gives "5天后".
			int days = memorial.getDaysLeft();
			StringBuilder dateText = new StringBuilder();
			if (days == 0) {
				dateText.append("今天");
			} else if (days == 1) {
				dateText.append("明天");
			} else if (days == 2) {
				dateText.append("后天");
			} else if (days > 2) {
				dateText.append(days + "天后");
			}
			
			// Fixed-date records are treated as anniversaries and hide the name line; the label
			// then names the linked person found through getRelatedId.
			String memorialMode = memorial.isFixedDate() ? "anniversary" : "birthday";
			if ("anniversary".equals(memorialMode)) {
				personName.setVisibility(View.GONE);
				try {
					// A related id that is not a number throws NumberFormatException, which is
					// swallowed, so the date label keeps its layout text.
					Person pair = DaoManager.getInstance().getPersonByLocalId(Long.valueOf(memorial.getRelatedId()));
					if (pair != null) {
						String memorialTitle;
						// Appends the anniversary suffix only when the name lacks it, so a name
						// already ending in it is not doubled.
						if (memorial.getName().contains("纪念日")) {
							memorialTitle = memorial.getName();
						} else {
							memorialTitle = memorial.getName().concat("纪念日");
						}
						dateLabel.setText(dateText.toString() + "是您与" + pair.getName() + "的" + memorialTitle);
					}
				} 
				catch(NumberFormatException e) {
							
				}
			} else {
				personName.setText(memorial.getName());
				dateLabel.setText(dateText.toString() + memorial.getAge() + "岁生日");
			}
			
			emptyGiftBar.setVisibility(View.GONE);
			selectedGiftBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here so that an open popup closes first instead of the screen.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void handleBack() {
		// Each back press closes one popup at most; only with both closed are the provisional
		// selections dropped and the screen finished.
		if (filterShowing) {
			trackEvent("FALSE");
			filterPopup.dismiss();
		} else if (sortShowing) {
			sortPopup.dismiss();
		} else {
			cleanupFilters();
			finish();
			trackEvent("back");
		}
	}
	
	public void showFilterPopup() {
		// A fresh content view is inflated on every call, but the PopupWindow and the container
		// and header-icon fields are taken from the view only when the popup is first created.
		View v = View.inflate(this, R.layout.popup_filter, null);
		
		if (filterPopup == null) {
			filterPopup = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			filterContainer = (LinearLayout) v.findViewById(R.id.layout_filter_container);
			popupHeaderIcon = (ImageView) v.findViewById(R.id.image_header_icon);
			popupHeaderIcon.setVisibility(View.VISIBLE);
		}
		filterPopup.setAnimationStyle(R.style.popwin_anim_style);
		// The popup drops down under whichever bar is visible: the selected-gift bar when a record
		// was found, otherwise the empty one.
		if (localId != 0 && memorial != null) {
			VdsAgent.showAsDropDown(filterPopup, selectedGiftBar);
		} else {
			VdsAgent.showAsDropDown(filterPopup, emptyGiftBar);
		}
		filterShowing = true;
		trackEvent("filter");
		filterIcon.setImageResource(R.drawable.arrow_up_red);
		filterLabel.setTextColor(0xFFFF0000);
		
		// The rows are rebuilt each time the popup opens, so they always reflect the current
		// selections; the tag row is added only when gender and occasion are both set.
		filterContainer.removeAllViews();
		
		View genderView = buildGenderView();
		filterContainer.addView(genderView);
		View tagView = buildTagView();
		filterContainer.addView(tagView);
		buildOccasionView();
		
		Button okButton = (Button) v.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new FilterOkClickListener(this));
		
		filterPopup.setOnDismissListener(new FilterDismissListener(this));
		
		clearButton.setVisibility(View.GONE);
		filterPanel.setVisibility(View.VISIBLE);
	}
	
	public void showSortPopup() {
		View v = View.inflate(this, R.layout.popup_sort, null);
		
		if (sortPopup == null) {
			sortPopup = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		sortPopup.setAnimationStyle(R.style.popwin_anim_style);
		VdsAgent.showAsDropDown(sortPopup, emptyGiftBar);
		sortShowing = true;
		
		trackEvent("sorting");
		sortIcon.setImageResource(R.drawable.arrow_up_red);
		sortLabel.setTextColor(0xFFFF0000);
		
		ListView sortListView = (ListView) v.findViewById(R.id.list_sort);
		sortAdapter = new SortAdapter(this);
		sortListView.setAdapter(sortAdapter);
		sortListView.setOnItemClickListener(new SortItemClickListener(this));
		
		sortPopup.setOnDismissListener(new SortDismissListener(this));
		
		filterPanel.setVisibility(View.VISIBLE);
	}
	
	SortAdapter sortAdapter;
	
	/**
	 * Runs the search only when at least one of gender, occasion or tags is set.
	 */
	public void reloadSearch() {
		if (searchFragment != null) {
			if (genderOption != null || occasionOption != null || categoryFilter != null) {
					searchFragment.applyFilters(source, "", "", categoryFilter, 0, sortType, searchKeyword, searchSort);
			} 

		}
	}
	
	public void cleanupFilters() {
		// Gender and occasion picked but never confirmed with OK are dropped.
		if (genderOption != null) {
			if (!genderOption.isConfirmed()) {
				genderOption = null;
			}
		}

		if (occasionOption != null) {
			if (!occasionOption.isConfirmed()) {
				occasionOption = null;
			}
		}
		
		if (giftTags != null && giftTags.size() > 0) {
			// Walks backwards so removing an element does not shift the ones still to be visited.
			for (int i = giftTags.size() - 1; i >= 0; i--) {
				GiftTag giftTag = (GiftTag)giftTags.get(i);
				if (!giftTag.isConfirmed()) {
					giftTags.remove(giftTag);
				}
			}
		}
		
		// Whatever tags survived are now marked confirmed.
		if (tagAdapter != null) {
			tagAdapter.setConfirmed(true);
		}
	}
	
	/**
	 * Preselection from the record happens on the first popup only; after that the user's choices
	 * are kept.
	 */
	private boolean genderFirstLoad = true;
	public View buildGenderView() {
		View v = View.inflate(this, R.layout.list_item_gift_filter, null);
		
		TextView text = (TextView) v.findViewById(R.id.text);
		MyGridView gridView = (MyGridView) v.findViewById(R.id.myGridView);
		
		gridView.setSelector(new ColorDrawable(0));
		text.setText("性别");
		
		genderList.clear();
		genderList.add(new FilterOption("男", 1));
		genderList.add(new FilterOption("女", 0));
		FilterGridAdapter adapter = new FilterGridAdapter(this, 0);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new GenderItemClickListener(this, adapter));

		if (genderFirstLoad) {
			if (localId != 0 && memorial != null) {
				// Record gender 1 selects list index 0 (male, id 1); any other value selects index
				// 1 (female, id 0).
				genderOption = (FilterOption)genderList.get(memorial.getGender() == 1 ? 0 : 1);
				adapter.notifyDataSetChanged();
			}
		}
		genderFirstLoad = false;
		
		return v;
	}
	
	/**
	 * Like genderFirstLoad, this limits occasion preselection to the first popup.
	 */
	private boolean tagFirstLoad = true;
	public View buildTagView() {
		View v = View.inflate(this, R.layout.list_item_gift_filter, null);
		TextView tagTitle = (TextView) v.findViewById(R.id.text);
		MyGridView gridView = (MyGridView) v.findViewById(R.id.myGridView);
		
		gridView.setSelector(new ColorDrawable(0));
		// Needs filterOptions already loaded; the click listeners guarantee that before opening
		// the popup.
		tagTitle.setText(filterOptions.getTitle());
		
		final FilterGridAdapter tagAdapterLocal = new FilterGridAdapter(this, 1);
		gridView.setAdapter(tagAdapterLocal);
		
		gridView.setOnItemClickListener(new OccasionItemClickListener(this, tagAdapterLocal));
		
		if (tagFirstLoad) {
			if (localId != 0 && memorial != null) {
				int value = memorial.getRelationType();
				ArrayList<OccasionOption> options = filterOptions.getOptions();
				// Takes the first occasion whose condition matches the record's relation type; if
				// none matches, occasionOption is unchanged.
				for (OccasionOption option : options) {
					if (option.getCondition().matches(value)) {
						occasionOption = option;
						break;
					}
				}
				
				if (occasionOption != null) {
					// Left unconfirmed, so backing out without OK clears the preselection in
					// cleanupFilters.
					occasionOption.setConfirmed(false);
					tagAdapterLocal.notifyDataSetChanged();
				}
			}
		}
		tagFirstLoad = false;
		
		return v;
	}
	
	public void buildOccasionView() {
		// The tag row depends on all three; without tag_group in the reply, or with gender or
		// occasion unset, nothing is shown.
		if (tagGroup != null && genderOption != null && occasionOption != null) {
			filterTags = filterOccasions();
			// The row view is reused across calls, and only its adapter and contents are
			// refreshed.
			if (tagView == null) {
				tagView = View.inflate(this, R.layout.list_item_gift_filter, null);
			}
			TextView tagTitle = (TextView) tagView.findViewById(R.id.text);
			MyGridView gridView = (MyGridView) tagView.findViewById(R.id.myGridView);
			
			gridView.setSelector(new ColorDrawable(0));
			tagTitle.setText(tagGroup.getTitle());
			
			tagAdapter = new FilterGridAdapter(this, 2);
			gridView.setAdapter(tagAdapter);
			gridView.setOnItemClickListener(new TagItemClickListener(this));
			
			popupHeaderIcon.setVisibility(View.GONE);
			
			tagAdapter.notifyDataSetChanged();
			// Gender and occasion rows make two children, so the tag row is added only if it is
			// not already there; a gender change after choosing an occasion therefore refreshes in
			// place.
			if (filterContainer.getChildCount() < 3) {
				filterContainer.addView(tagView);
			}
		}
	}
	
	/**
	 * Narrows tagGroup's tags to those for the chosen gender and occasion. For example, with
	 * gender 1 chosen, a tag of gender 0 is dropped; a tag of gender 2 is kept if its occasion
	 * list holds the chosen occasion's key. Callers must have set genderOption and occasionOption,
	 * as buildOccasionView checks.
	 */
	public ArrayList filterOccasions() {
		ArrayList tempList = new ArrayList();
		ArrayList originList = tagGroup.getTags();
	    Iterator iterator = originList.iterator();
	      
	    while (iterator.hasNext()) {
	      GiftTag giftTag = (GiftTag)iterator.next();
	      // keep tags for the selected gender (2 matches any) that belong to the selected occasion
	      if ((giftTag.getGender() != 2) && (giftTag.getGender() != genderOption.getId()) || !giftTag.getOccasions().contains(occasionOption.getCondition().getKey())) {
	        continue;
	      }
	      
	      tempList.add(giftTag);
	    }
		
		return tempList;
	}
	
	public void trackEvent(String event) {
		// Logged to the analytics SDK under the single event id "pickgift", with the label telling
		// the actions apart.
		MobclickAgent.onEvent(this, "pickgift", event);
	}

	/** The sort choices, in the order of sortType. */
	static final String[] SORT_NAMES = {"综合排序", "销量最高", "价格从低到高", "价格从高到低"};
	/**
	 * Parallel to SORT_NAMES; the two price orders share the key "price", so only sortType, also
	 * passed, tells them apart.
	 */
	static final String[] SORT_KEYS = {"", "sales", "price", "price"};

	/** Runs the search with the filters and the sort as they stand. */
	final void applySearch() {
		if (searchFragment != null) {
			// No gender is sent as -1 and no occasion as an empty key.
			int gender = genderOption == null ? -1 : genderOption.getId();
			searchFragment.applyFilters(source, searchKeyword, "", searchSort, sortType, gender,
					occasionOption == null ? "" : occasionOption.getCondition().getKey(), categoryFilter);
		}
	}

	/** The filter choices of the gift search: occasions and, where given, the tags under them. */
	static class GiftFilterOptionsHandler extends com.dorvevik.mind.api.ApiCallback {
		final GiftwareFilterActivity a;

		GiftFilterOptionsHandler(GiftwareFilterActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			a.filterOptions = gson.fromJson(data.toString(), FilterOptions.class);
			JSONObject tags = data.optJSONObject("tag_group");
			if (tags != null) {
				a.tagGroup = gson.fromJson(tags.toString(), GiftTagGroup.class);
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			// On failure filterOptions stays null, so the filter rows keep showing the loading
			// toast.
			a.showToast(msg);
		}
	}

	/** The gender and occasion rows open the filter panel once its choices are in. */
	static class GenderFilterClickListener implements View.OnClickListener {
		final GiftwareFilterActivity a;

		GenderFilterClickListener(GiftwareFilterActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			if (a.filterOptions == null) {
				a.showToast("正在加载筛选条件");
				return;
			}
			// Tapping the row again while the popup is open closes it.
			if (a.filterShowing) {
				a.filterPopup.dismiss();
			} else {
				a.showFilterPopup();
			}
		}
	}

	/**
	 * Both filter rows open the same popup, so the tag row shares the gender row's behaviour.
	 */
	static class TagFilterClickListener extends GenderFilterClickListener {
		TagFilterClickListener(GiftwareFilterActivity a) {
			super(a);
		}
	}

	static class SortClickListener implements View.OnClickListener {
		final GiftwareFilterActivity a;

		SortClickListener(GiftwareFilterActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The same tap toggles the sort popup open and closed.
			if (a.sortShowing) {
				a.sortPopup.dismiss();
			} else {
				a.showSortPopup();
			}
		}
	}

	/** The dimmed area under a popup closes it. */
	static class FilterPanelClickListener implements View.OnClickListener {
		final GiftwareFilterActivity a;

		FilterPanelClickListener(GiftwareFilterActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Both popups are checked, since this panel sits under either one.
			if (a.filterShowing) {
				a.filterPopup.dismiss();
			}
			if (a.sortShowing) {
				a.sortPopup.dismiss();
			}
		}
	}

	/** Clears every filter and searches again. */
	static class ClearClickListener implements View.OnClickListener {
		final GiftwareFilterActivity a;

		ClearClickListener(GiftwareFilterActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.trackEvent("clear");
			// Confirmation flags are not reset here; the selections are simply nulled and the tag
			// list emptied before the search reruns.
			a.genderOption = null;
			a.occasionOption = null;
			a.giftTags.clear();
			a.categoryFilter = null;
			a.filterLabel.setText("筛选");
			a.clearButton.setVisibility(View.GONE);
			a.applySearch();
		}
	}

	/** One row of the filter panel: mode 0 gender, 1 occasion, 2 tags; the chosen ones marked. */
	static class FilterGridAdapter extends android.widget.BaseAdapter {
		/**
		 * Mode 0 reads genderList, 1 the occasion options, 2 filterTags; items() is consulted on
		 * every call, so the grid reflects list changes after notifyDataSetChanged.
		 */
		final GiftwareFilterActivity a;
		final int mode;
		boolean confirmed;

		FilterGridAdapter(GiftwareFilterActivity a, int mode) {
			this.a = a;
			this.mode = mode;
		}

		/** Confirming the panel confirms the tags chosen in it, so leaving keeps them. */
		public void setConfirmed(boolean confirmed) {
			this.confirmed = confirmed;
			for (Object tag : a.giftTags) {
				((GiftTag) tag).setConfirmed(confirmed);
			}
		}

		final ArrayList items() {
			if (mode == 0) {
				return a.genderList;
			}
			if (mode == 1) {
				return a.filterOptions == null ? new ArrayList() : a.filterOptions.getOptions();
			}
			return a.filterTags;
		}

		final boolean isChosen(Object item) {
			// Gender compares by id because genderList is rebuilt with new objects on every popup;
			// occasion compares by identity with the loaded options; tags use list membership.
			return mode == 0 ? a.genderOption != null && ((FilterOption) item).getId() == a.genderOption.getId() : mode == 1 ? item == a.occasionOption : a.giftTags.contains(item);
		}

		final String label(Object item, int position) {
			if (mode == 0) {
				return ((FilterOption) item).getName();
			}
			if (mode == 1) {
				OccasionOption option = (OccasionOption) item;
				// Falls back to the condition key when an option has no name.
				return option.getName() != null ? option.getName() : option.getCondition().getKey();
			}
			return ((GiftTag) item).getName();
		}

		@Override
		public int getCount() {
			return items().size();
		}

		@Override
		public Object getItem(int position) {
			return items().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(a);
				cell.setGravity(Gravity.CENTER);
				// Eight density-independent pixels; on a screen of density 2 that is 16 px on each
				// side.
				int pad = (int) (8 * a.getResources().getDisplayMetrics().density);
				cell.setPadding(pad, pad, pad, pad);
			}
			Object item = items().get(position);
			cell.setText(label(item, position));
			boolean chosen = isChosen(item);
			// Chosen cells are red and selected; others grey.
			cell.setTextColor(chosen ? 0xFFFF0000 : 0xFF666666);
			cell.setSelected(chosen);
			return cell;
		}
	}

	static class GenderItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		final GiftwareFilterActivity a;
		final FilterGridAdapter adapter;

		GenderItemClickListener(GiftwareFilterActivity a, FilterGridAdapter adapter) {
			this.a = a;
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			a.genderOption = (FilterOption) a.genderList.get(position);
			adapter.notifyDataSetChanged();
			// Changing gender can make the tag row appear or refresh its tags.
			a.buildOccasionView();
		}
	}

	static class OccasionItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		final GiftwareFilterActivity a;
		final FilterGridAdapter adapter;

		OccasionItemClickListener(GiftwareFilterActivity a, FilterGridAdapter adapter) {
			this.a = a;
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// The click position indexes the options straight, matching mode 1's items().
			a.occasionOption = a.filterOptions.getOptions().get(position);
			a.occasionOption.setConfirmed(false);
			// Tags belong to an occasion, so any picks under the old one are cleared.
			a.giftTags.clear();
			adapter.notifyDataSetChanged();
			a.buildOccasionView();
		}
	}

	/** A tag is added to the chosen ones, or taken out. */
	static class TagItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		final GiftwareFilterActivity a;

		TagItemClickListener(GiftwareFilterActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			Object tag = a.filterTags.get(position);
			// Toggles: remove returns false when the tag was not chosen, and only then is it
			// added.
			if (!a.giftTags.remove(tag)) {
				a.giftTags.add(tag);
			}
			a.tagAdapter.notifyDataSetChanged();
		}
	}

	/** OK: the chosen filters are kept and the search runs with them. */
	static class FilterOkClickListener implements View.OnClickListener {
		final GiftwareFilterActivity a;

		FilterOkClickListener(GiftwareFilterActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.trackEvent("TRUE");
			// Confirmation protects these choices from cleanupFilters when the user later backs
			// out.
			if (a.genderOption != null) {
				a.genderOption.setConfirmed(true);
			}
			if (a.occasionOption != null) {
				a.occasionOption.setConfirmed(true);
			}
			if (a.tagAdapter != null) {
				a.tagAdapter.setConfirmed(true);
			}
			StringBuilder tags = new StringBuilder();
			for (int i = 0; i < a.giftTags.size(); i++) {
				tags.append(i == 0 ? "" : ",").append(((GiftTag) a.giftTags.get(i)).getName());
			}
			// Tag names joined in pick order: picks A then B give "A,B"; no picks give null.
			a.categoryFilter = tags.length() == 0 ? null : tags.toString();
			// The label shows the filtered state only for gender or occasion; tags alone leave it
			// at the default.
			a.filterLabel.setText(a.genderOption == null && a.occasionOption == null ? "筛选" : "已筛选");
			a.clearButton.setVisibility(View.VISIBLE);
			// The search runs before dismissing; the dismiss listener then resets the bar's icon
			// and colour.
			a.applySearch();
			a.filterPopup.dismiss();
		}
	}

	/** The filter panel went away: the bar shows it closed. */
	static class FilterDismissListener implements PopupWindow.OnDismissListener {
		final GiftwareFilterActivity a;

		FilterDismissListener(GiftwareFilterActivity a) {
			this.a = a;
		}

		@Override
		public void onDismiss() {
			// Cleared on every dismissal, whether by OK, the dimmed panel, back or the row itself.
			a.filterShowing = false;
			a.filterIcon.setImageResource(R.drawable.arrow_down_indicator);
			a.filterLabel.setTextColor(0xFF666666);
			a.filterPanel.setVisibility(View.GONE);
		}
	}

	/** The sort choices, the current one marked. */
	static class SortAdapter extends android.widget.BaseAdapter {
		final GiftwareFilterActivity a;

		SortAdapter(GiftwareFilterActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return SORT_NAMES.length;
		}

		@Override
		public Object getItem(int position) {
			return SORT_NAMES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			TextView text = (TextView) convertView;
			text.setText(SORT_NAMES[position]);
			// The current sortType is drawn red, the others dark grey.
			text.setTextColor(position == a.sortType ? 0xFFFF0000 : 0xFF333333);
			return convertView;
		}
	}

	/** A sort picked: the search runs with it. */
	static class SortItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		final GiftwareFilterActivity a;

		SortItemClickListener(GiftwareFilterActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// The position indexes both parallel arrays, which have one entry per row.
			a.sortType = position;
			a.searchSort = SORT_KEYS[position];
			a.sortLabel.setText(SORT_NAMES[position]);
			a.sortAdapter.notifyDataSetChanged();
			a.trackEvent("sort_" + position);
			a.applySearch();
			a.sortPopup.dismiss();
		}
	}

	static class SortDismissListener implements PopupWindow.OnDismissListener {
		final GiftwareFilterActivity a;

		SortDismissListener(GiftwareFilterActivity a) {
			this.a = a;
		}

		@Override
		public void onDismiss() {
			// Mirrors FilterDismissListener for the sort controls.
			a.sortShowing = false;
			a.sortIcon.setImageResource(R.drawable.arrow_down_indicator);
			a.sortLabel.setTextColor(0xFF666666);
			a.filterPanel.setVisibility(View.GONE);
		}
	}
}
