/*
 * Shows a paged grid of goods for one category, with sort tabs along the top and a separate filter
 * screen. onCreate reads the launch link's "intent" JSON (category, title, city, preset filters,
 * wanted tab), builds the trace string and the adapter, then either asks for a city or starts
 * loading. Loading is a chain: CategoryFilterCallback picks a tab and calls loadGoodsPage, each
 * GoodsPageCallback appends a page and advances offset, and GridScrollListener asks for the next
 * page near the end. resetPaging bumps pageGeneration so that callbacks from an earlier tab or
 * filter set are dropped. The filter data is fetched on first use, marked from filterAddition, and
 * round-trips through FilterMenuActivity under request code FILTER.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.adapter.FilterGoodsAdapter;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.CityDao;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.CouponTab;
import com.dorvevik.mind.entity.FilterData;
import com.dorvevik.mind.entity.FilterGroup;
import com.dorvevik.mind.utils.ArrowAnimator;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.FilterIndicator;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterActivity extends BaseActivity {
  String category;
  String title;
  /**
   * Filters from the link, keyed by filter group key, each value a string or an array of strings;
   * sent with every page until the user applies the filter menu.
   */
  JSONObject filterAddition;
  String tabValue;
  /**
   * Index of the tab to open, or -1 when the link names none.
   */
  int tabOrder;
  CouponTab selectedItem;
  private int cityId;
  /**
   * Count of goods already loaded, sent as the server offset; 0 means the first page is next.
   */
  int offset = 0;
  private final int startPage = 0;
  private final int pageSize = 20;
  /**
   * Set false by a page shorter than pageSize, which stops scroll-driven loading.
   */
  boolean hasMore = true;
  /**
   * True while a page request is in flight, so scrolling cannot start a second one.
   */
  boolean loading = false;
  /**
   * Captured by each GoodsPageCallback; a mismatch on return marks the response as stale.
   */
  int pageGeneration = 0;
  private GridView gridView;
  FilterGoodsAdapter adapter;
  FilterIndicator indicator;
  FilterData filterData;
  private ImageView arrowImage;

  /**
   * Replaced by the link's "r" parameter when there is a link, then suffixed in onCreate.
   */
  private String trace = "filter";
  private final String defaultTrace = "goodslistfilter";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content is set, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_filter);
    MobclickAgent.onEvent(getApplicationContext(), "cake_list");
    gridView = (GridView) findViewById(R.id.gridView);
    ImageView logo = (ImageView) findViewById(R.id.logo);
    // The logo's drawable is started only if it is present.
    AnimationDrawable ad = (AnimationDrawable) logo.getDrawable();
    if (ad != null)
      ad.start();
    findViewById(R.id.search_btn).setOnClickListener(
        new SearchClickListener(this));
    findViewById(R.id.filter_layout).setOnClickListener(
        new FilterMenuClickListener(this));
    arrowImage = (ImageView) findViewById(R.id.arrow);
    findViewById(R.id.cake_btn).setOnClickListener(
        new SortClickListener(this));
    indicator = (FilterIndicator) findViewById(R.id.indicator);
    indicator.setOnItemClickLitener(new IndicatorItemListener(this));
    gridView.setOnScrollListener(new GridScrollListener(this));
    Intent intent = getIntent();
    Uri uri = intent.getData();
    // Without a data URI every link field keeps its default: category ends up "cake", cityId 0 and
    // tabOrder 0.
    if (uri != null) {
      String getIntent = uri.getQueryParameter("intent");
      String router = uri.getQueryParameter("r");
      trace = router;
      // A parameter that does not parse ends in the empty catch; fields assigned before the
      // failure keep their values.
      try {
        JSONObject jObj = new JSONObject(getIntent);
        String localCate = jObj.optString("cate");
        category = localCate;
        title = jObj.optString("title");
        int localCityId = jObj.optInt("cityId");
        cityId = localCityId;
        filterAddition = jObj.optJSONObject("filterAddition");
        tabValue = jObj.optString("tabValue");
        // Defaults to -1 so that no tab index matches when the link gives no order.
        tabOrder = jObj.optInt("tabOrder", -1);
      } catch (Exception e) {
      }
    }
    // Example: a link with r=home gives "home...goodslistfilter"; with no link trace is still
    // "filter", giving "filter...goodslistfilter"; only a link with an empty or missing "r" gives
    // plain "goodslistfilter".
    if (StringUtils.isEmpty(trace))
      trace = defaultTrace;
    else
      trace += "..." + defaultTrace;
    if (StringUtils.isEmpty(category))
      category = "cake";
    // The adapter gets the link's cityId, which may still be 0 here; the last flag is true for any
    // category other than "cake".
    adapter = new FilterGoodsAdapter(0, this, cityId, false, trace,
        !category.equals("cake"));
    gridView.setAdapter(adapter);

    // A missing city falls back to the stored location city; if that is also 0 the user must pick
    // one, and the CITY result then starts the tab fetch.
    if (cityId == 0) {
      cityId = PrefUtils.getLocationCity(getApplicationContext()).getId();
    }
    if (cityId == 0) {
      Intent intent2 = new Intent();
      intent2.setClass(FilterActivity.this, ChooseCityActivity.class);
      intent2.putExtra("just", true);
      intent2.putExtra("trace", trace);
      intent2.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
      // Request code 1 is CITY in onActivityResult.
      startActivityForResult(intent2, 1);
    } else
      startLoading();
  }

  final void openSearch() {
    MobclickAgent.onEvent(getApplicationContext(), "cake_list_action", "search");
    Intent intent = new Intent();
    intent.setClass(getApplicationContext(), SearchActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    intent.putExtra("r", trace);
    intent.putExtra("cate", category);
    intent.putExtra("cityId", cityId);
    startActivity(intent);
  }

  final void startLoading() {
    fetchCategoryFilters();
  }

  /**
   * Requests pageSize goods starting at offset for the selected tab's key, value and type, plus
   * filterAddition and filterData (null until the menu is first loaded). With no tab selected, as
   * when the server sent no tabs, the empty-state view is hidden and nothing is requested.
   */
  final void loadGoodsPage() {
    if (selectedItem == null) {
      findViewById(R.id.nothing_layout).setVisibility(View.GONE);
    } else {
      loading = true;
      ApiClient.loadFilterGoods("", trace, filterAddition, selectedItem.getKey(),
          selectedItem.getValue() + "", selectedItem.getType(), category, cityId,
          offset, pageSize, filterData, new GoodsPageCallback(this));
    }
  }

  /**
   * First step of loading: the tabs for category and cityId, handled by CategoryFilterCallback.
   */
  private void fetchCategoryFilters() {
    ApiClient.loadCategoryTabs(category, cityId, "", new CategoryFilterCallback(this));
  }

  /**
   * Marks filterData with the link's preset filters. Each filterAddition key contributes its
   * values, from an array or a single non-empty string, and every group with that key ticks the
   * items whose value is listed. Any group that received a tick has its all-selected state
   * cleared. Errors are swallowed, leaving whatever marking was done.
   */
  final void applyFilterAddition() {
    try {
      if (filterData != null && filterAddition != null
          && filterData.getGroups() != null) {
        Iterator<String> addIt = filterAddition.keys();
        while (addIt.hasNext()) {
          String addKey = addIt.next();
          String singleFilterValue = filterAddition.optString(addKey);
          ArrayList<String> filterValues = new ArrayList<String>();
          JSONArray arrFilterValues = filterAddition.optJSONArray(addKey);
          if (arrFilterValues != null)
            for (int i = 0; i < arrFilterValues.length(); i++) {
              filterValues.add(arrFilterValues.optString(i));
            }
          else if (StringUtils.isNotEmpty(singleFilterValue))
            filterValues.add(singleFilterValue);
          // hasFilterValue starts false for each group, so only groups matching addKey can be
          // changed.
          for (FilterGroup filterGroup : filterData.getGroups()) {
            boolean hasFilterValue = false;
            boolean multiSelect = filterGroup.isMultiSelect();
            if (filterGroup.getKey().equals(addKey)) {
              for (CouponTab couponTab : filterGroup.getItems()) {
                if (filterValues.contains(couponTab.getValue())) {
                  couponTab.setSelected(true);
                  hasFilterValue = true;
                }
                // unless isMultiSelect() is set, only the first matching option is checked
                if (!multiSelect && hasFilterValue)
                  break;
              }
            }
            if (hasFilterValue)
              filterGroup.setAllSelected(false);
          }
        }
      }
      // City id and name come from the local city table, and only when cityId is found there.
      if (filterData != null && cityId != 0) {
        City city = CityDao.getInstance(getApplicationContext()).findCity(cityId);
        if (city != null) {
          filterData.setCityId(city.getId());
          filterData.setCityName(city.getName());
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * On success FilterMenuCallback stores the data and calls openFilterMenu again.
   */
  private void loadFilterMenu() {
    ApiClient.loadFilterData(category, cityId, new FilterMenuCallback(this));
  }

  /**
   * The first call only fetches; the callback re-enters this method, which then opens the menu. If
   * the fetch returns null, nothing opens.
   */
  final void openFilterMenu() {
    if (filterData == null)
      loadFilterMenu();
    else {
      Intent intent = new Intent();
      intent.setClass(FilterActivity.this, FilterMenuActivity.class);
      intent.putExtra("data", filterData);
      intent.putExtra("cate", category);
      // Request code 0 is FILTER in onActivityResult.
      startActivityForResult(intent, 0);
      overridePendingTransition(R.anim.menu_open, 0);
      ArrowAnimator.rotateOpen(arrowImage, null);
    }
  }

  /**
   * Must precede loadGoodsPage whenever the tab or filters change: it invalidates in-flight
   * callbacks, returns to the first page, re-enables loading and empties the grid.
   */
  final void resetPaging() {
    pageGeneration++;
    offset = startPage;
    loading = false;
    hasMore = true;
    adapter.clearData();
  }

  private final static int FILTER = 0;
  private final static int CITY = 1;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == FILTER) {
      // The arrow closes whether the menu was confirmed or cancelled.
      ArrowAnimator.rotateClose(arrowImage, null);
      if (resultCode == Activity.RESULT_OK && data != null) {
        filterData = (FilterData) data.getSerializableExtra("data");
        if (filterData == null)
          return;
        if (adapter != null) {
          // A district id wins over the city id, e.g. areaId 0 and cityId 12 gives 12.
          int saleCityId = filterData.getAreaId() != 0 ? filterData.getAreaId() : filterData
              .getCityId();
          adapter.setSaleCityId(saleCityId);
        }
        resetPaging();
        // Once the user has set filters themselves, the link's presets are no longer sent.
        filterAddition = null;
        loadGoodsPage();
      }
      // Also runs on cancel, using the kept filterData; lit only when at least one filter is
      // selected.
      indicator.setIndicatorSelected(!(filterData == null
          || filterData.getSelectedFilters() == null
          || filterData.getSelectedFilters().size() == 0));
    }
    // cityId changes only on an OK result, yet the tabs are fetched either way, so a cancelled
    // picker loads with the previous cityId.
    if (requestCode == CITY) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        City city = (City) data.getSerializableExtra("city");
        cityId = city.getId();
      }
      fetchCategoryFilters();
    }
  }

  /** The sort tabs of the category, as the server gives them. */
  ArrayList<CouponTab> tabs = new ArrayList<CouponTab>();

  static class SearchClickListener implements View.OnClickListener {
    final FilterActivity a;

    SearchClickListener(FilterActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(View v) {
      a.openSearch();
    }
  }

  static class FilterMenuClickListener implements View.OnClickListener {
    final FilterActivity a;

    FilterMenuClickListener(FilterActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(View v) {
      MobclickAgent.onEvent(a.getApplicationContext(), "cake_list_action", "filter");
      a.openFilterMenu();
    }
  }

  /** Back to the top of the goods. */
  static class SortClickListener implements View.OnClickListener {
    final FilterActivity a;

    SortClickListener(FilterActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(View v) {
      a.gridView.smoothScrollToPosition(0);
    }
  }

  /** A sort tab loads its goods from the first page; the last item opens the filters. */
  static class IndicatorItemListener implements FilterIndicator.OnItemClickLitener {
    final FilterActivity a;

    IndicatorItemListener(FilterActivity a) {
      this.a = a;
    }

    @Override
    public void onItemClick(int position) {
      // The filter slot is checked before tabs, so it never selects a tab.
      if (position == FilterIndicator.FILTER_POSITION) {
        a.openFilterMenu();
        return;
      }
      // Positions past the loaded tabs are ignored.
      if (position < a.tabs.size()) {
        a.selectedItem = a.tabs.get(position);
        a.resetPaging();
        a.loadGoodsPage();
      }
    }
  }

  /** Nearing the end of the grid loads the next page. */
  static class GridScrollListener implements android.widget.AbsListView.OnScrollListener {
    final FilterActivity a;

    GridScrollListener(FilterActivity a) {
      this.a = a;
    }

    @Override
    public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
      // Loads when the last visible cell is within two of the end, e.g. total 20, first 12,
      // visible 6 gives 18 >= 18. total > 0 keeps an empty grid from firing before its first page
      // arrives.
      if (a.hasMore && !a.loading && total > 0 && first + visible >= total - 2) {
        a.loadGoodsPage();
      }
    }
  }

  /** A page of goods: added to the grid; an empty first page shows the empty state. */
  static class GoodsPageCallback extends com.dorvevik.mind.api.ApiCallback {
    final FilterActivity a;
    final int generation;

    GoodsPageCallback(FilterActivity a) {
      this.a = a;
      // Generation at request time, compared on return.
      this.generation = a.pageGeneration;
    }

    @Override
    public void success(Object obj) {
      if (generation != a.pageGeneration)
        return;
      a.loading = false;
      // A null response counts as an empty page.
      ArrayList items = obj == null ? new ArrayList() : ((com.dorvevik.mind.entity.ApiResult3) obj).getItems();
      if (items == null) {
        items = new ArrayList();
      }
      // offset is read before it is advanced, so the empty state shows only for an empty first
      // page.
      a.findViewById(R.id.nothing_layout).setVisibility(a.offset == 0 && items.isEmpty() ? View.VISIBLE : View.GONE);
      a.adapter.addData(items);
      a.offset += items.size();
      // Example: 7 of 20 ends paging; exactly 20 allows another request, which may come back
      // empty.
      a.hasMore = items.size() >= a.pageSize;
    }

    @Override
    public void failure(int errorCode, String msg) {
      if (generation != a.pageGeneration)
        return;
      // Clearing loading lets the next scroll retry the same offset.
      a.loading = false;
      a.showShortToast(msg);
    }
  }

  /** The category's sort tabs: the one asked for (tabValue or tabOrder), else the first, is loaded. */
  static class CategoryFilterCallback extends com.dorvevik.mind.api.ApiCallback {
    final FilterActivity a;

    CategoryFilterCallback(FilterActivity a) {
      this.a = a;
    }

    @Override
    public void success(Object obj) {
      com.dorvevik.mind.entity.CouponTagResult result = (com.dorvevik.mind.entity.CouponTagResult) obj;
      a.tabs = result == null || result.getTabs() == null ? new ArrayList<CouponTab>() : result.getTabs();
      a.selectedItem = null;
      for (int i = 0; i < a.tabs.size(); i++) {
        CouponTab tab = a.tabs.get(i);
        // The loop does not break, so the last tab matching tabValue or tabOrder wins.
        if ((StringUtils.isNotEmpty(a.tabValue) && a.tabValue.equals(tab.getValue())) || i == a.tabOrder) {
          a.selectedItem = tab;
        }
      }
      // With no match the first tab is used; an empty list leaves selectedItem null.
      if (a.selectedItem == null && !a.tabs.isEmpty()) {
        a.selectedItem = a.tabs.get(0);
      }
      a.resetPaging();
      a.loadGoodsPage();
    }

    @Override
    public void failure(int errorCode, String msg) {
      // On failure the tabs, selection and grid stay as they were.
      a.showShortToast(msg);
    }
  }

  /** The filters of the category: marked from the link's filterAddition, then shown. */
  static class FilterMenuCallback extends com.dorvevik.mind.api.ApiCallback {
    final FilterActivity a;

    FilterMenuCallback(FilterActivity a) {
      this.a = a;
    }

    @Override
    public void success(Object obj) {
      // A null result leaves filterData null, so the next tap fetches again.
      if (obj == null) {
        return;
      }
      a.filterData = (FilterData) obj;
      a.applyFilterAddition();
      a.openFilterMenu();
    }

    @Override
    public void failure(int errorCode, String msg) {
      a.showShortToast(msg);
    }
  }
}
