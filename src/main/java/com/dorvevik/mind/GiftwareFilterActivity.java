package com.dorvevik.mind;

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

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Gift filter screen. A search fragment shows the results, and two drop-down popups edit the
 * gender, occasion and tag filters and the sort order. Selections not marked confirmed are
 * discarded by cleanupFilters on leaving.
 */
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
	
	private Person memorial;
	private long localId;
	
	int sortType;
	String searchKeyword;
	String searchSort;
	TextView clearButton;
	
	private boolean needsRefresh = false;
	
	String categoryFilter;
	boolean filterShowing = false;
	boolean sortShowing = false;
	
	private View tagView;
	FilterOptions filterOptions;
	GiftTagGroup tagGroup;
	FilterOption genderOption;
	OccasionOption occasionOption;
	
	ArrayList genderList = new ArrayList();
	ArrayList filterTags = new ArrayList();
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
		// bindViews must run first, because initData and bindListeners dereference the bound
		// views.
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
		ApiClient.requestGiftFilterOptions(new GiftFilterOptionsHandler(this));
		
		// 0 means no person was passed; only a nonzero id loads the selected-person header.
		localId = getIntent().getLongExtra("localId", 0);
		if (localId != 0) {
			showSelectedGift();
		}
		
		//获取查询策略
		Uri data = getIntent().getData();
		if (data != null) {
			String intent = data.getQueryParameter("intent");
			source = data.getQueryParameter("r");
			try {
				// A missing or malformed "intent" parameter throws here and is caught, which
				// leaves cityId at 0.
				String jsonString = URLDecoder.decode(intent, "utf-8");
				JSONObject json = new JSONObject(jsonString);
				cityId = json.optInt("cityId");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// optInt yields 0 when "cityId" is absent, so 0 falls back to the saved current city.
			// Without a data URI, cityId stays 0.
			if (cityId == 0) {
				cityId = PrefUtils.getCurrentCity(getApplicationContext()).getCityId();
			}
		}
			
		// The URI "r" value wins, then the "src" extra, each suffixed with the default. For
		// example, r=home gives "home...giftfilter", and neither gives plain "giftfilter".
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
		// Keyword and sort start empty; filters are applied later through reloadSearch.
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
			
			Glide.with(this).load(memorial.getAvatar()).a(R.drawable.avatar).d().into(personAvatar);
							
			// 0, 1 and 2 days become today, tomorrow and the day after; above 2 becomes "N天后"; a
			// negative count leaves the prefix empty.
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
			
			String memorialMode = "anniversary";
			if ("anniversary".equals(memorialMode)) {
				personName.setVisibility(View.GONE);
				try {
					// The related id is stored as a string. If it isn't numeric, or no such person
					// exists, the date label is left unset.
					Person pair = DaoManager.getInstance().getPersonByLocalId(Long.valueOf(memorial.getRelatedId()));
					if (pair != null) {
						String memorialTitle;
						// Append the anniversary suffix only when the name doesn't already contain
						// it.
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
		// Back is always consumed here; handleBack decides between closing a popup and leaving.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void handleBack() {
		// An open popup closes first, the filter popup before the sort popup. Only when none is
		// open are unconfirmed filters dropped and the activity finished.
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
		View v = View.inflate(this, R.layout.popup_filter, null);
		
		// The popup window and its container views are created once and reused on later openings.
		if (filterPopup == null) {
			filterPopup = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			filterContainer = (LinearLayout) v.findViewById(R.id.layout_filter_container);
			popupHeaderIcon = (ImageView) v.findViewById(R.id.image_header_icon);
			popupHeaderIcon.setVisibility(View.VISIBLE);
		}
		filterPopup.setAnimationStyle(R.style.popwin_anim_style);
		// Anchor below whichever bar is visible: the selected-person bar when a person loaded,
		// otherwise the empty bar.
		if (localId != 0 && memorial != null) {
			VdsAgent.showAsDropDown(filterPopup, selectedGiftBar);
		} else {
			VdsAgent.showAsDropDown(filterPopup, emptyGiftBar);
		}
		filterShowing = true;
		trackEvent("filter");
		filterIcon.setImageResource(R.drawable.arrow_up_red);
		filterLabel.setTextColor(0xFFFF0000);
		
		// Sections are rebuilt on every opening; clearing first keeps them from stacking up.
		filterContainer.removeAllViews();
		
		View genderView = buildGenderView();
		filterContainer.addView(genderView);
		View tagView = buildTagView();
		filterContainer.addView(tagView);
		// The occasion-tag section comes third and appears only once gender, occasion and tag
		// group are all known.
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
	
	public void reloadSearch() {
		if (searchFragment != null) {
			// No request is sent while no gender, occasion or category is set.
			if (genderOption != null || occasionOption != null || categoryFilter != null) {
					searchFragment.applyFilters(source, "", "", categoryFilter, 0, sortType, searchKeyword, searchSort);
			} 

		}
	}
	
	public void cleanupFilters() {
		// Drop any selection not confirmed, so reopening shows only accepted filters.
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
			// Iterates backwards so removals don't shift items not yet visited.
			for (int i = giftTags.size() - 1; i >= 0; i--) {
				GiftTag giftTag = (GiftTag)giftTags.get(i);
				if (!giftTag.isConfirmed()) {
					giftTags.remove(giftTag);
				}
			}
		}
		
		if (tagAdapter != null) {
			tagAdapter.setConfirmed(true);
		}
	}
	
	private boolean genderFirstLoad = true;
	public View buildGenderView() {
		View v = View.inflate(this, R.layout.list_item_gift_filter, null);
		
		TextView text = (TextView) v.findViewById(R.id.text);
		MyGridView gridView = (MyGridView) v.findViewById(R.id.myGridView);
		
		gridView.setSelector(new ColorDrawable(0));
		text.setText("性别");
		
		// Rebuilt on every opening; clearing avoids duplicates. Index 0 is male (value 1) and
		// index 1 is female (value 0).
		genderList.clear();
		genderList.add(new FilterOption("男", 1));
		genderList.add(new FilterOption("女", 0));
		FilterGridAdapter adapter = new FilterGridAdapter(this, 0);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new GenderItemClickListener(this, adapter));

		// Preselect the person's gender only on the first build, so a later choice isn't
		// overwritten. Gender 1 maps to index 0; anything else maps to index 1.
		if (genderFirstLoad) {
			if (localId != 0 && memorial != null) {
				genderOption = (FilterOption)genderList.get(memorial.getGender() == 1 ? 0 : 1);
				adapter.notifyDataSetChanged();
			}
		}
		genderFirstLoad = false;
		
		return v;
	}
	
	private boolean tagFirstLoad = true;
	public View buildTagView() {
		View v = View.inflate(this, R.layout.list_item_gift_filter, null);
		TextView tagTitle = (TextView) v.findViewById(R.id.text);
		MyGridView gridView = (MyGridView) v.findViewById(R.id.myGridView);
		
		gridView.setSelector(new ColorDrawable(0));
		// Requires filterOptions from the options request; a null value throws here.
		tagTitle.setText(filterOptions.getTitle());
		
		final FilterGridAdapter tagAdapterLocal = new FilterGridAdapter(this, 1);
		gridView.setAdapter(tagAdapterLocal);
		
		gridView.setOnItemClickListener(new OccasionItemClickListener(this, tagAdapterLocal));
		
		// First build only: take the first option whose condition matches the person's relation
		// type. It is marked unconfirmed, so leaving without accepting discards it.
		if (tagFirstLoad) {
			if (localId != 0 && memorial != null) {
				int value = memorial.getRelationType();
				ArrayList<OccasionOption> options = filterOptions.getOptions();
				for (OccasionOption option : options) {
					if (option.getCondition().matches(value)) {
						occasionOption = option;
						break;
					}
				}
				
				if (occasionOption != null) {
					occasionOption.setConfirmed(false);
					tagAdapterLocal.notifyDataSetChanged();
				}
			}
		}
		tagFirstLoad = false;
		
		return v;
	}
	
	public void buildOccasionView() {
		// All three must be set, because tag filtering needs both the gender value and the
		// occasion key.
		if (tagGroup != null && genderOption != null && occasionOption != null) {
			filterTags = filterOccasions();
			// The same section view is reused, so the child-count check below keeps it from being
			// added twice.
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
			// Gender and tag sections are children 0 and 1; the occasion section is added as the
			// third only when missing.
			if (filterContainer.getChildCount() < 3) {
				filterContainer.addView(tagView);
			}
		}
	}
	
	public ArrayList filterOccasions() {
		ArrayList tempList = new ArrayList();
		ArrayList originList = tagGroup.getTags();
	    Iterator iterator = originList.iterator();
	      
	    while (iterator.hasNext()) {
	      GiftTag giftTag = (GiftTag)iterator.next();
	      // keep tags for the selected gender (2 matches any) that belong to the selected occasion
	      if ((giftTag.getGender() != 2) && (giftTag.getGender() != genderOption.getValue()) || !giftTag.getOccasions().contains(occasionOption.getCondition().getKey())) {
	        continue;
	      }
	      
	      tempList.add(giftTag);
	    }
		
		return tempList;
	}
	
	public void trackEvent(String event) {
		// All events share the "pickgift" id and are told apart by the label.
		MobclickAgent.onEvent(this, "pickgift", event);
	}
}
