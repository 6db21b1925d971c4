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

/**
 * Full-screen filter menu. It receives FilterData under "data" and the category under "cate",
 * edits that FilterData in place, and shows address and sub-filter choices in popups.
 */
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
    // The category is reused when filter items are reloaded for a chosen area.
    cate = getIntent().getStringExtra("cate");
    findViewById(R.id.back_btn).setOnClickListener(new BackClickListener(this));
    findViewById(R.id.cancel_btn).setOnClickListener(
        new ConfirmClickListener(this));
    findViewById(R.id.close_btn).setOnClickListener(new CloseClickListener(this));
    View filterMenuHeader = getLayoutInflater()
        .inflate(R.layout.containner_min_price_filter, null);
    View locationLayout = filterMenuHeader.findViewById(R.id.location_layout);
    tagView = (TagView) filterMenuHeader.findViewById(R.id.tag_container);
    locationLayout.setOnClickListener(new ToggleClickListener(this));
    titleText = (TextView) filterMenuHeader.findViewById(R.id.location_text);
    listView = (MyListView) findViewById(R.id.listView);
    filterData = (FilterData) getIntent().getSerializableExtra("data");
    // Without data, only a toast is shown and the list gets no header or adapter.
    if (filterData == null) {
      showShortToast("数据异常");
    } else {
      String title = filterData.getAddressText();
      // Empty address text is shown as "全部".
      if (StringUtils.isEmpty(title))
        title = "全部";
      titleText.setText(title);
      if (filterData.getTagInfo() == null
          || filterData.getTagInfo().getTags() == null
          || tagView == null
          || filterData.getTagInfo().getTags().size() == 0) {
        tagView.setVisibility(View.GONE);
        filterMenuHeader.findViewById(R.id.divider).setVisibility(View.GONE);
      } else {
        tagView.setTags(filterData.getTagInfo().getTitles(), filterData.getTagInfo().getValues(),
            filterData.getTagInfo().getSelected());
        tagView.setVisibility(View.VISIBLE);
        filterMenuHeader.findViewById(R.id.divider).setVisibility(View.VISIBLE);
      }
      // The header is added before the adapter is set, as older ListView versions require.
      listView.addHeaderView(filterMenuHeader);
      listView.setAdapter(new SubFilterAdapter(this, filterData.getGroups()));
    }
  }

  /**
   * Uses the saved address JSON when present. If it is empty or fails to parse, the bundled
   * "shopAddressCity.json" is used instead; if that fails too, the activity finishes. The popup is
   * tried either way, and its errors are swallowed.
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
   * Back and home first close an open popup. The activity finishes, with the close animation, only
   * when no popup is showing.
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
   * Scans every province for the current city. The last match wins, and nothing changes if the
   * city is not found.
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

  /**
   * Nothing is shown until addressData is loaded. The province is resolved first when only the
   * city is known.
   */
  final void showAddressPopup() {
    MobclickAgent.onEvent(getApplicationContext(), "filter_action", "address_change");
    if (addressData != null) {
      if (filterData.getCityId() != 0 && filterData.getProvinceId() == 0)
        selectCityAddress();
      // The selection is a working copy, so filterData changes only when a choice is applied.
      // changeFlag records whether the area differed.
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
      // Only the province list is visible at first; the item listener reveals the city and section
      // lists.
      listViewCity.setVisibility(View.GONE);
      listViewSection.setVisibility(View.GONE);
      final TextView confirmBtn = (TextView) popupView.findViewById(R.id.confirm_btn);
      confirmBtn.setOnClickListener(new AddressConfirmListener(this, selection, changeFlag));
      popupView.findViewById(R.id.back_btn).setOnClickListener(
          new AddressCloseListener(this));
      ArrayList<AddressProvince> provinces = addressData.getAddressList();
      AddressAdapter provinceAdapter = new AddressAdapter(provinces, this,
          filterData.getProvinceName(), new AddressItemListener(this, selection, changeFlag, confirmBtn,
              listViewSection, listViewCity));
      listView.setAdapter(provinceAdapter);
    }
  }

  /**
   * Applies an area choice. Filter items are reloaded with the area id only when the area actually
   * changed.
   */
  private void applyChoice(ChangeFlag changeFlag,
                           AddressChoice choice, FilterSelection selection) {
    if (selection.areaId != choice.getId())
      changeFlag.setChanged(true);
    selection.areaId = choice.getId();
    selection.areaName = choice.getName();
    applySelection(selection);
    // Runs after applySelection so the title shows the new area.
    titleText.setText(filterData.getAddressText());
    if (changeFlag.isChanged())
      loadFilterItems(choice.getId());
  }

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

  /**
   * Every item is reported as handled, not just home.
   */
  @Override
  @Instrumented
  public boolean onOptionsItemSelected(MenuItem item) {
    VdsAgent.onOptionsItemSelected(this, item);
    int id = item.getItemId();
    if (id == android.R.id.home)
      dismissOrFinish();
    VdsAgent.handleClickResult(new Boolean(true));
    return true;
  }

  private void loadFilterItems(int categoryId) {
    ApiClient.loadFilterData(cate, categoryId, new FilterItemsCallback(this));
  }

  final void loadAreaFilters() {
    ApiClient.loadAddressList(PrefUtils.getAddressVersion(getApplicationContext()),
        listener);
  }

  /**
   * Shows one group's options in a full-screen popup. Any other popup is closed first, because
   * only one popupWindow reference is kept.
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
    // Focus lets the popup view receive key presses through its key listener.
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

    // A price range adds a footer with min and max inputs. -1 means unset and leaves that input
    // empty; with both unset, the range is unchecked.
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
      listViewSection.addFooterView(popupViewFooter);
      final FilterOptionAdapter adapter2 = new FilterOptionAdapter(
          FilterMenuActivity.this, currentData, checkedIcon2);
      listViewSection.setAdapter(adapter2);

      popupViewFooter.setOnClickListener(new ClearPriceClickListener(this, checkedIcon2, adapter2,
          currentData.getPriceRange()));
      minPriceInput.setOnTouchListener(new PriceInputTouchListener(
          this, checkedIcon2, adapter2, currentData.getPriceRange()));
      maxPriceInput.setOnTouchListener(new PriceInputTouchListener(
          this, checkedIcon2, adapter2, currentData.getPriceRange()));
    } else {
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
   * Receives the address-list response requested in loadAreaFilters.
   */
  private ApiCallback listener = new AddressCallback(this);

  private void confirmPriceRange(SubFilterAdapter adapter,
                                 FilterGroup currentData, View popupViewFooter) {
    // Only a checked range is validated and stored. Empty or non-numeric input stays 0, and if min
    // parses but max fails, max stays 0. Both 0 keeps the popup open. Min 100 with max 50 is
    // rejected; min 0 with max 200 is accepted.
    if (currentData.getPriceRange() != null && currentData.getPriceRange().isChecked()) {
      EditText minPriceInput = (EditText) popupViewFooter
          .findViewById(R.id.min_price_input);
      EditText maxPriceInput = (EditText) popupViewFooter
          .findViewById(R.id.max_price_input);
      int minPrice = 0;
      int maxPrice = 0;
      try {
        minPrice = Integer.valueOf(minPriceInput.getText().toString());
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
    // Reached also for an unchecked range, which just refreshes and closes.
    adapter.notifyDataSetChanged();
    popupWindow.dismiss();
  }

}
