/*
 * Edits a FilterData received from FilterActivity and returns it as the activity result. The list
 * shows one row per filter group under a header holding the area row and tag chips; tapping a row
 * opens a popup with that group's choices, plus a custom price range when the group has one. The
 * area row opens a province, city and district picker, first loading the area list from the
 * server, the stored preference or a bundled asset. A confirmed area change refetches the filter
 * groups for the chosen city. Only one popup is held at a time in popupWindow, and back closes the
 * popup before the screen.
 */
package com.dorvevik.mind;

import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.adapter.AddressAdapter;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.model.AddressParser;
import com.dorvevik.mind.entity.AddressChoice;
import com.dorvevik.mind.entity.AddressCity;
import com.dorvevik.mind.entity.AddressData;
import com.dorvevik.mind.entity.AddressProvince;
import com.dorvevik.mind.entity.ChangeFlag;
import com.dorvevik.mind.entity.CouponTab;
import com.dorvevik.mind.entity.FilterData;
import com.dorvevik.mind.entity.FilterGroup;
import com.dorvevik.mind.utils.AssetReader;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.MyListView;
import com.dorvevik.mind.view.TagView;

import java.util.ArrayList;

import org.json.JSONException;

public class FilterMenuActivity extends BaseActivity {
  MyListView listView;
  FilterData filterData;
  TagView tagView;
  TextView titleText;
  AddressData addressData;
  PopupWindow popupWindow;

  private String cate;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_filter_menu);
    // Category passed on when filter groups are refetched for a new area.
    cate = getIntent().getStringExtra("cate");
    findViewById(R.id.back_btn).setOnClickListener(new BackClickListener(this));
    findViewById(R.id.cancel_btn).setOnClickListener(
        new ConfirmClickListener(this));
    findViewById(R.id.close_btn).setOnClickListener(new CloseClickListener(this));
    // The header is inflated on its own and added to the list only when filterData is present.
    View filterMenuHeader = getLayoutInflater()
        .inflate(R.layout.containner_min_price_filter, null);
    View locationLayout = filterMenuHeader.findViewById(R.id.location_layout);
    tagView = (TagView) filterMenuHeader.findViewById(R.id.tag_container);
    locationLayout.setOnClickListener(new ToggleClickListener(this));
    titleText = (TextView) filterMenuHeader.findViewById(R.id.location_text);
    listView = (MyListView) findViewById(R.id.listView);
    filterData = (FilterData) getIntent().getSerializableExtra("data");
    // With no data the list stays empty; ConfirmClickListener then just finishes.
    if (filterData == null) {
      showShortToast("数据异常");
    } else {
      String title = filterData.getAddressText();
      // "全部" stands in when no area has been chosen.
      if (StringUtils.isEmpty(title))
        title = "全部";
      titleText.setText(title);
      // The tag strip and its divider are hidden when there are no tags.
      if (filterData.getTagInfo() == null
          || filterData.getTagInfo().getTags() == null
          || tagView == null
          || filterData.getTagInfo().getTags().size() == 0) {
        tagView.setVisibility(View.GONE);
        filterMenuHeader.findViewById(R.id.divider).setVisibility(View.GONE);
      } else {
        // Tags are built from parallel title and value lists with the current selection.
        tagView.setTags(filterData.getTagInfo().getTitles(), filterData.getTagInfo().getValues(),
            filterData.getTagInfo().getSelected());
        tagView.setVisibility(View.VISIBLE);
        filterMenuHeader.findViewById(R.id.divider).setVisibility(View.VISIBLE);
      }
      // The header is added before setAdapter, as ListView expects.
      listView.addHeaderView(filterMenuHeader);
      listView.setAdapter(new SubFilterAdapter(this, filterData.getGroups()));
    }
  }

  /**
   * Parses the address list from the stored preference JSON; if that is empty or fails to parse,
   * from the bundled "shopAddressCity.json". If the asset fails as well, the user sees an error
   * and the screen finishes. The picker is then shown, and any exception it throws is swallowed.
   */
  protected void loadAddressData() {
    if (StringUtils.isNotEmpty(PrefUtils.getAddressJson(getApplicationContext())))
      try {
        addressData = new AddressParser().parse(PrefUtils.getAddressJson(getApplicationContext()));
      } catch (JSONException e1) {
        try {
          addressData = new AddressParser()
              .parse(AssetReader.readText(MyApplication.getInstance().getApplicationContext(),
                  "shopAddressCity.json"));
        } catch (JSONException e) {
          showShortToast("未知错误");
          finish();
        }
      }
    else
      try {
        addressData = new AddressParser()
            .parse(AssetReader.readText(MyApplication.getInstance().getApplicationContext(),
                "shopAddressCity.json"));
      } catch (JSONException e) {
        showShortToast("未知错误");
        finish();
      }
    try {
      showAddressPopup();
    } catch (Exception e) {
    }
  }

  /**
   * One step of back: a showing popup is dismissed and forgotten, so the next press finishes the
   * screen with the closing animation.
   */
  final void dismissOrFinish() {
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
      popupWindow = null;
    } else {
      finish();
      overridePendingTransition(0, R.anim.menu_close);
    }
  }

  /**
   * Fills in the province of filterData's city by scanning every province's cities; no match
   * leaves the province unset.
   */
  private void selectCityAddress() {
    for (AddressProvince addressProvince : addressData.getProvinces()) {
      ArrayList<AddressCity> addressCities = addressProvince.getCities();
      for (AddressCity addressCity : addressCities) {
        if (addressCity.getId() == filterData.getCityId()) {
          filterData.setProvinceId(addressProvince.getId());
          filterData.setProvinceName(addressProvince.getName());
        }
      }
    }
  }

  final void showAddressPopup() {
    MobclickAgent.onEvent(getApplicationContext(), "filter_action", "address_change");
    if (addressData != null) {
      // The province is looked up only when a city is known without one.
      if (filterData.getCityId() != 0 && filterData.getProvinceId() == 0)
        selectCityAddress();
      // changeFlag and selection are shared by the item and confirm listeners of this one popup;
      // selection starts as a copy of filterData, which is untouched until confirm.
      final ChangeFlag changeFlag = new ChangeFlag();
      final FilterSelection selection = new FilterSelection(
          this);
      selection.provinceName = filterData.getProvinceName();
      selection.provinceId = filterData.getProvinceId();
      selection.cityId = filterData.getCityId();
      selection.cityName = filterData.getCityName();
      selection.areaName = filterData.getAreaName();
      selection.areaId = filterData.getAreaId();
      View popupView = getLayoutInflater().inflate(
          R.layout.containner_address_filter, null);
      popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
      VdsAgent.showAtLocation(popupWindow, findViewById(R.id.content), Gravity.CENTER, 0, 0);
      popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      final ListView listView = (ListView) popupView
          .findViewById(R.id.province_listview);
      final ListView listViewCity = (ListView) popupView
          .findViewById(R.id.city_listview);
      final ListView listViewSection = (ListView) popupView
          .findViewById(R.id.section_listview);
      // Only the province list is visible at first; the city and district lists appear as levels
      // are picked.
      listViewCity.setVisibility(View.GONE);
      listViewSection.setVisibility(View.GONE);
      final TextView confirmBtn = (TextView) popupView.findViewById(R.id.confirm_btn);
      confirmBtn.setOnClickListener(new AddressConfirmListener(this, selection, changeFlag));
      popupView.findViewById(R.id.back_btn).setOnClickListener(
          new AddressCloseListener(this));
      ArrayList<AddressProvince> provinces = addressData.getAddressList();
      // The province list highlights the current province by name.
      AddressAdapter provinceAdapter = new AddressAdapter(provinces, this,
          filterData.getProvinceName(), new AddressItemListener(this, selection, changeFlag, confirmBtn,
              listViewSection, listViewCity));
      listView.setAdapter(provinceAdapter);
    }
  }

  private void applyChoice(ChangeFlag changeFlag,
                           AddressChoice choice, FilterSelection selection) {
    if (selection.areaId != choice.getId())
      changeFlag.setChanged(true);
    selection.areaId = choice.getId();
    selection.areaName = choice.getName();
    applySelection(selection);
    titleText.setText(filterData.getAddressText());
    if (changeFlag.isChanged())
      loadFilterItems(choice.getId());
  }

  /**
   * Copies all six area fields from the picker into filterData.
   */
  private void applySelection(FilterSelection selection) {
    filterData.setProvinceId(selection.provinceId);
    filterData.setProvinceName(selection.provinceName);
    filterData.setCityId(selection.cityId);
    filterData.setCityName(selection.cityName);
    filterData.setAreaId(selection.areaId);
    filterData.setAreaName(selection.areaName);
  }

  @Override
  public void onBackPressed() {
    dismissOrFinish();
  }

  @Override
  @Instrumented
  public boolean onOptionsItemSelected(MenuItem item) {
    // The analytics hooks wrap the handler; the item is always consumed, and only home steps back.
    VdsAgent.onOptionsItemSelected(this, item);
    int id = item.getItemId();
    if (id == android.R.id.home)
      dismissOrFinish();
    VdsAgent.handleClickResult(new Boolean(true));
    return true;
  }

  /**
   * Filter groups for cate and the given id, handled by FilterItemsCallback;
   * AddressConfirmListener passes the chosen city id.
   */
  private void loadFilterItems(int categoryId) {
    ApiClient.loadFilterData(cate, categoryId, new FilterItemsCallback(this));
  }

  /**
   * The stored address version goes with the request; AddressCallback stores any new list and then
   * shows the picker.
   */
  final void loadAreaFilters() {
    ApiClient.loadAddressList(PrefUtils.getAddressVersion(getApplicationContext()),
        listener);
  }

  /**
   * Opens the choices of one group, dismissing any popup already showing. The price footer is set
   * up only when the group has a price range, and then its inputs and icon reflect the stored
   * range.
   */
  private void showSubFilterPopup(final FilterGroup currentData,
                                  final SubFilterAdapter adapter) {
    if (popupWindow != null && popupWindow.isShowing())
      popupWindow.dismiss();
    final FilterGroup parentData = currentData.getParent();
    View popupView = getLayoutInflater().inflate(
        R.layout.containner_price_arrow, null);
    TextView titleText = (TextView) popupView.findViewById(R.id.title);
    titleText.setText(currentData.getName());
    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
    // A focusable popup with a background, over a view focusable in touch mode, lets the back key
    // reach PopupKeyListener.
    popupWindow.setFocusable(true);
    VdsAgent.showAtLocation(popupWindow, findViewById(R.id.content), Gravity.CENTER, 0, 0);
    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    popupWindow.setBackgroundDrawable(new PaintDrawable());
    popupView.setFocusableInTouchMode(true);
    final View popupViewFooter = getLayoutInflater().inflate(
        R.layout.containner_price_range_filter, null);
    popupView.setOnKeyListener(new PopupKeyListener(
        this, adapter, currentData, popupViewFooter));
    popupView.findViewById(R.id.back_btn).setOnClickListener(new ResetFilterClickListener(this, parentData, adapter));
    final ListView listViewSection = (ListView) popupView
        .findViewById(R.id.listView);
    // The footer shows the custom price entry, not the divider.
    popupViewFooter.findViewById(R.id.split).setVisibility(View.GONE);
    popupViewFooter.findViewById(R.id.custom).setVisibility(View.VISIBLE);
    final EditText minPriceInput = (EditText) popupViewFooter
        .findViewById(R.id.min_price_input);
    final EditText maxPriceInput = (EditText) popupViewFooter
        .findViewById(R.id.max_price_input);
    final ImageView checkedIcon2 = (ImageView) popupViewFooter
        .findViewById(R.id.checked_icon);
    popupView.findViewById(R.id.price_confirm_btn).setOnClickListener(
        new ConfirmPriceClickListener(this, adapter, currentData, popupViewFooter));

    // -1 marks an unset bound: min 100, max -1 fills only the min box; both -1 unchecks the range.
    if (currentData.getPriceRange() != null) {
      if (currentData.getPriceRange().getMinPrice() != -1)
        minPriceInput.setText(currentData.getPriceRange().getMinPrice() + "");
      if (currentData.getPriceRange().getMaxPrice() != -1)
        maxPriceInput.setText(currentData.getPriceRange().getMaxPrice() + "");
      if (currentData.getPriceRange().getMinPrice() == -1
          && currentData.getPriceRange().getMaxPrice() == -1)
        currentData.getPriceRange().setChecked(false);
      checkedIcon2.setVisibility(currentData.getPriceRange().isChecked() ? View.VISIBLE
          : View.GONE);
      // The footer must be added before the adapter is set.
      listViewSection.addFooterView(popupViewFooter);
      final FilterOptionAdapter adapter2 = new FilterOptionAdapter(
          FilterMenuActivity.this, currentData, checkedIcon2);
      listViewSection.setAdapter(adapter2);

      // Tapping the footer row, or touching either price box, picks the custom price in place of
      // the listed choices.
      popupViewFooter.setOnClickListener(new ClearPriceClickListener(this, checkedIcon2, adapter2,
          currentData.getPriceRange()));
      minPriceInput.setOnTouchListener(new PriceInputTouchListener(
          this, checkedIcon2, adapter2, currentData.getPriceRange()));
      maxPriceInput.setOnTouchListener(new PriceInputTouchListener(
          this, checkedIcon2, adapter2, currentData.getPriceRange()));
    } else {
      // Without a price range the adapter has no icon to hide.
      listViewSection.setAdapter(new FilterOptionAdapter(FilterMenuActivity.this,
          currentData, null));
    }
  }

  private void showCheckedItem(ImageView checkedIcon2,
                               FilterOptionAdapter adapter2, CouponTab couponTab) {
    try {
      adapter2.clearSelection();
      checkedIcon2.setVisibility(View.VISIBLE);
      couponTab.setSelected(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Single callback instance used by loadAreaFilters.
   */
  private ApiCallback listener = new AddressCallback(this);

  /**
   * Saves the typed range only when the custom price is chosen; blank or non-numeric boxes count
   * as 0. Example: min 0, max 300 is saved as 0-300; min 100 with max blank gives max 0 < 100 and
   * is refused; both blank is refused. A refusal keeps the popup open, while an unchosen range
   * simply refreshes the rows and closes.
   */
  private void confirmPriceRange(SubFilterAdapter adapter,
                                 FilterGroup currentData, View popupViewFooter) {
    if (currentData.getPriceRange() != null && currentData.getPriceRange().isChecked()) {
      EditText minPriceInput = (EditText) popupViewFooter
          .findViewById(R.id.min_price_input);
      EditText maxPriceInput = (EditText) popupViewFooter
          .findViewById(R.id.max_price_input);
      int minPrice = 0;
      int maxPrice = 0;
      try {
        minPrice = Integer.valueOf(minPriceInput.getText().toString());
      } catch (Exception e) {
      }
      try {
        maxPrice = Integer.valueOf(maxPriceInput.getText().toString());
      } catch (Exception e) {
      }
      if (minPrice == 0 && maxPrice == 0) {
        showShortToast("您还未输入价格区间哦~");
        return;
      }
      if (maxPrice < minPrice) {
        showShortToast("最大值比最小值小");
        return;
      }
      currentData.getPriceRange().setMinPrice(minPrice);
      currentData.getPriceRange().setMaxPrice(maxPrice);
    }
    adapter.notifyDataSetChanged();
    popupWindow.dismiss();
  }

  /** The area being picked in the popup: province, city and district. */
  static class FilterSelection {
    final FilterMenuActivity a;
    /**
     * Ids of 0 mean the level is not chosen yet.
     */
    String provinceName, cityName, areaName;
    int provinceId, cityId, areaId;

    FilterSelection(FilterMenuActivity a) {
      this.a = a;
    }
  }

  static class BackClickListener implements View.OnClickListener {
    final FilterMenuActivity a;

    BackClickListener(FilterMenuActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(View v) {
      a.dismissOrFinish();
    }
  }

  static class CloseClickListener implements View.OnClickListener {
    final FilterMenuActivity a;

    CloseClickListener(FilterMenuActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(View v) {
      a.dismissOrFinish();
    }
  }

  /** Done: the filters (and the tags ticked in the header) go back to the goods list. */
  static class ConfirmClickListener implements View.OnClickListener {
    final FilterMenuActivity a;

    ConfirmClickListener(FilterMenuActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(View v) {
      if (a.filterData == null) {
        a.finish();
        return;
      }
      // Tags are taken only when the tag strip is shown; the selected list is replaced in place.
      if (a.filterData.getTagInfo() != null && a.filterData.getTagInfo().getSelected() != null
          && a.tagView.getVisibility() == View.VISIBLE) {
        a.filterData.getTagInfo().getSelected().clear();
        a.filterData.getTagInfo().getSelected().addAll(a.tagView.getSelectedValues());
      }
      MobclickAgent.onEvent(a.getApplicationContext(), "filter_action", "confirm");
      // Returned to FilterActivity under request code FILTER.
      a.setResult(RESULT_OK, new android.content.Intent().putExtra("data", a.filterData));
      a.finish();
      a.overridePendingTransition(0, R.anim.menu_close);
    }
  }

  /** The area row: the area picker (the areas are read first if need be). */
  static class ToggleClickListener implements View.OnClickListener {
    final FilterMenuActivity a;

    ToggleClickListener(FilterMenuActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(View v) {
      // The first tap fetches the list; later taps reuse the parsed addressData.
      if (a.addressData == null) {
        a.loadAreaFilters();
      } else {
        a.showAddressPopup();
      }
    }
  }

  /** The areas from the server (data: the provinces): kept, then the picker shows; else the kept ones. */
  static class AddressCallback extends ApiCallback {
    final FilterMenuActivity a;

    AddressCallback(FilterMenuActivity a) {
      this.a = a;
    }

    @Override
    public void success(int code, org.json.JSONArray data, org.json.JSONObject rawJson) {
      // The response is stored with its version only when it holds provinces; either way
      // loadAddressData then shows the picker from whatever is stored or bundled.
      if (data.length() > 0) {
        PrefUtils.saveAddressJson(a.getApplicationContext(), rawJson.toString(), rawJson.optInt("version"));
      }
      a.loadAddressData();
    }

    @Override
    public void failure(int errorCode, String msg) {
      a.loadAddressData();
    }
  }

  /**
   * A level of the picker was tapped: a province shows its cities, a city its districts, a
   * district completes the choice.
   */
  static class AddressItemListener implements View.OnClickListener {
    final FilterMenuActivity a;
    final FilterSelection selection;
    final ChangeFlag changeFlag;
    final TextView confirmBtn;
    final ListView sectionList, cityList;

    AddressItemListener(FilterMenuActivity a, FilterSelection selection, ChangeFlag changeFlag, TextView confirmBtn,
        ListView sectionList, ListView cityList) {
      this.a = a;
      this.selection = selection;
      this.changeFlag = changeFlag;
      this.confirmBtn = confirmBtn;
      this.sectionList = sectionList;
      this.cityList = cityList;
    }

    @Override
    public void onClick(View v) {
      // The tapped row's tag tells the level: province, city, or a district name.
      Object item = v.getTag();
      if (item instanceof AddressProvince) {
        AddressProvince province = (AddressProvince) item;
        boolean newProvince = province.getId() != selection.provinceId;
        changeFlag.setChanged(changeFlag.isChanged() || newProvince);
        // A different province clears the chosen city and district.
        if (newProvince) {
          selection.cityId = 0;
          selection.cityName = "";
          selection.areaId = 0;
          selection.areaName = "";
        }
        selection.provinceId = province.getId();
        selection.provinceName = province.getName();
        cityList.setAdapter(new AddressAdapter(province.getCities(), a, selection.cityName, this));
        cityList.setVisibility(View.VISIBLE);
        sectionList.setVisibility(View.GONE);
      } else if (item instanceof AddressCity) {
        AddressCity city = (AddressCity) item;
        // Picking a city always clears the district.
        changeFlag.setChanged(changeFlag.isChanged() || city.getId() != selection.cityId);
        selection.cityId = city.getId();
        selection.cityName = city.getName();
        selection.areaId = 0;
        selection.areaName = "";
        String[] districts = city.getDistrictNames();
        // The district list appears only when the city has districts; otherwise the city alone can
        // be confirmed.
        if (districts != null && districts.length > 0) {
          sectionList.setAdapter(new AddressAdapter(java.util.Arrays.asList(districts), a, selection.areaName, this));
          sectionList.setVisibility(View.VISIBLE);
        }
      } else if (item != null) {
        // A district is compared and stored by name.
        changeFlag.setChanged(changeFlag.isChanged() || !String.valueOf(item).equals(selection.areaName));
        selection.areaName = String.valueOf(item);
        ((AddressAdapter) sectionList.getAdapter()).setSelectedName(selection.areaName);
      }
      // Confirm works only once a city is chosen.
      confirmBtn.setEnabled(selection.cityId != 0);
    }
  }

  /** The area picked is taken: shown, and the filters of its city read again when it changed. */
  static class AddressConfirmListener implements View.OnClickListener {
    final FilterMenuActivity a;
    final FilterSelection selection;
    final ChangeFlag changeFlag;

    AddressConfirmListener(FilterMenuActivity a, FilterSelection selection, ChangeFlag changeFlag) {
      this.a = a;
      this.selection = selection;
      this.changeFlag = changeFlag;
    }

    @Override
    public void onClick(View v) {
      a.applySelection(selection);
      // The title falls back to the city name when filterData gives no address text.
      a.titleText.setText(StringUtils.isEmpty(a.filterData.getAddressText()) ? selection.cityName
          : a.filterData.getAddressText());
      // Filters are refetched only if some level changed; the popup then closes while the request
      // runs.
      if (changeFlag.isChanged()) {
        a.loadFilterItems(selection.cityId);
      }
      a.dismissOrFinish();
    }
  }

  static class AddressCloseListener implements View.OnClickListener {
    final FilterMenuActivity a;

    AddressCloseListener(FilterMenuActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(View v) {
      a.dismissOrFinish();
    }
  }

  /** The filter groups of the area's goods: the groups are replaced, the area kept. */
  static class FilterItemsCallback extends ApiCallback {
    final FilterMenuActivity a;

    FilterItemsCallback(FilterMenuActivity a) {
      this.a = a;
    }

    @Override
    public void success(Object obj) {
      if (obj == null) {
        return;
      }
      // The fresh groups replace the old ones, but the area fields are copied over so the area
      // just picked survives.
      FilterData fresh = (FilterData) obj;
      fresh.setProvinceId(a.filterData.getProvinceId());
      fresh.setProvinceName(a.filterData.getProvinceName());
      fresh.setCityId(a.filterData.getCityId());
      fresh.setCityName(a.filterData.getCityName());
      fresh.setAreaId(a.filterData.getAreaId());
      fresh.setAreaName(a.filterData.getAreaName());
      a.filterData = fresh;
      // A new adapter is needed because the groups list itself was replaced.
      a.listView.setAdapter(new SubFilterAdapter(a, fresh.getGroups()));
    }

    @Override
    public void failure(int errorCode, String msg) {
      a.showShortToast(msg);
    }
  }

  /** The filter groups, each with what is ticked in it; a group opens its choices. */
  static class SubFilterAdapter extends android.widget.BaseAdapter {
    final FilterMenuActivity a;
    final ArrayList<FilterGroup> groups;

    SubFilterAdapter(FilterMenuActivity a, ArrayList<FilterGroup> groups) {
      this.a = a;
      // Null groups become an empty list, so getCount is 0.
      this.groups = groups == null ? new ArrayList<FilterGroup>() : groups;
    }

    @Override
    public int getCount() {
      return groups.size();
    }

    @Override
    public Object getItem(int position) {
      return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
      }
      // Rows are recycled, so text and listener are set on every bind.
      final FilterGroup group = groups.get(position);
      ((TextView) convertView.findViewById(android.R.id.text1)).setText(group.getName());
      StringBuilder ticked = new StringBuilder();
      for (CouponTab tab : group.getItems() == null ? new ArrayList<CouponTab>() : group.getItems()) {
        if (tab.isSelected()) {
          // Example: ticked values "6" and "8" with a checked range 100-300 show "6、8、100-300";
          // nothing ticked shows "全部".
          ticked.append(ticked.length() == 0 ? "" : "、").append(tab.getValue());
        }
      }
      FilterGroup.PriceRange range = group.getPriceRange();
      if (range != null && range.isChecked()) {
        ticked.append(ticked.length() == 0 ? "" : "、").append(range.getMinPrice()).append('-').append(range.getMaxPrice());
      }
      ((TextView) convertView.findViewById(android.R.id.text2)).setText(ticked.length() == 0 ? "全部" : ticked);
      // A new listener per bind keeps the row tied to the group it now shows.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          a.showSubFilterPopup(group, SubFilterAdapter.this);
        }
      });
      return convertView;
    }
  }

  /** A group's choices; ticking one clears the custom price (and the others, for a single choice). */
  static class FilterOptionAdapter extends android.widget.BaseAdapter {
    final FilterMenuActivity a;
    final FilterGroup group;
    final ImageView priceIcon;

    FilterOptionAdapter(FilterMenuActivity a, FilterGroup group, ImageView priceIcon) {
      this.a = a;
      this.group = group;
      this.priceIcon = priceIcon;
    }

    /**
     * Null-safe view of the group's choices.
     */
    final ArrayList<CouponTab> items() {
      return group.getItems() == null ? new ArrayList<CouponTab>() : group.getItems();
    }

    /** Unticks every choice (the custom price was chosen instead). */
    public void clearSelection() {
      for (CouponTab tab : items()) {
        tab.setSelected(false);
      }
      group.setAllSelected(false);
      notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
      }
      final CouponTab tab = items().get(position);
      final android.widget.CheckedTextView text = (android.widget.CheckedTextView) convertView;
      text.setText(tab.getValue());
      text.setChecked(tab.isSelected());
      text.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The new state is read before others are cleared, so tapping the ticked item of a
          // single-choice group leaves none ticked.
          boolean tick = !tab.isSelected();
          if (!group.isMultiSelect()) {
            for (CouponTab other : items()) {
              other.setSelected(false);
            }
          }
          tab.setSelected(tick);
          // Any listed choice clears the all-selected state and the custom price.
          group.setAllSelected(false);
          if (group.getPriceRange() != null) {
            group.getPriceRange().setChecked(false);
          }
          if (priceIcon != null) {
            priceIcon.setVisibility(View.GONE);
          }
          notifyDataSetChanged();
        }
      });
      return convertView;
    }
  }

  /** Back in a group's popup takes its price range (if one is typed) and closes it. */
  static class PopupKeyListener implements View.OnKeyListener {
    final FilterMenuActivity a;
    final SubFilterAdapter adapter;
    final FilterGroup group;
    final View footer;

    PopupKeyListener(FilterMenuActivity a, SubFilterAdapter adapter, FilterGroup group, View footer) {
      this.a = a;
      this.adapter = adapter;
      this.group = group;
      this.footer = footer;
    }

    @Override
    public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
      // Acting only on key up runs the confirm once per press; returning true stops the default
      // dismiss, so an invalid range keeps the popup open.
      if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
        a.confirmPriceRange(adapter, group, footer);
        return true;
      }
      return false;
    }
  }

  /** The popup's back: closes it, the groups showing what was ticked. */
  static class ResetFilterClickListener implements View.OnClickListener {
    final FilterMenuActivity a;
    final FilterGroup parent;
    final SubFilterAdapter adapter;

    ResetFilterClickListener(FilterMenuActivity a, FilterGroup parent, SubFilterAdapter adapter) {
      this.a = a;
      this.parent = parent;
      this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
      // Refreshes the group rows and closes the popup without checking the typed prices.
      adapter.notifyDataSetChanged();
      if (a.popupWindow != null) {
        a.popupWindow.dismiss();
        a.popupWindow = null;
      }
    }
  }

  static class ConfirmPriceClickListener implements View.OnClickListener {
    final FilterMenuActivity a;
    final SubFilterAdapter adapter;
    final FilterGroup group;
    final View footer;

    ConfirmPriceClickListener(FilterMenuActivity a, SubFilterAdapter adapter, FilterGroup group, View footer) {
      this.a = a;
      this.adapter = adapter;
      this.group = group;
      this.footer = footer;
    }

    @Override
    public void onClick(View v) {
      a.confirmPriceRange(adapter, group, footer);
    }
  }

  /** The custom price row: chosen in place of the listed choices. */
  static class ClearPriceClickListener implements View.OnClickListener {
    final FilterMenuActivity a;
    final ImageView icon;
    final FilterOptionAdapter adapter;
    final FilterGroup.PriceRange range;

    ClearPriceClickListener(FilterMenuActivity a, ImageView icon, FilterOptionAdapter adapter, FilterGroup.PriceRange range) {
      this.a = a;
      this.icon = icon;
      this.adapter = adapter;
      this.range = range;
    }

    @Override
    public void onClick(View v) {
      adapter.clearSelection();
      range.setChecked(true);
      icon.setVisibility(View.VISIBLE);
    }
  }

  /** Typing a price chooses the custom price. */
  static class PriceInputTouchListener implements View.OnTouchListener {
    final FilterMenuActivity a;
    final ImageView icon;
    final FilterOptionAdapter adapter;
    final FilterGroup.PriceRange range;

    PriceInputTouchListener(FilterMenuActivity a, ImageView icon, FilterOptionAdapter adapter, FilterGroup.PriceRange range) {
      this.a = a;
      this.icon = icon;
      this.adapter = adapter;
      this.range = range;
    }

    @Override
    public boolean onTouch(View v, android.view.MotionEvent event) {
      // Only the first touch while the custom price is unchosen switches to it; returning false
      // lets the box still take focus.
      if (event.getAction() == android.view.MotionEvent.ACTION_DOWN && !range.isChecked()) {
        adapter.clearSelection();
        range.setChecked(true);
        icon.setVisibility(View.VISIBLE);
      }
      return false;
    }
  }
}
