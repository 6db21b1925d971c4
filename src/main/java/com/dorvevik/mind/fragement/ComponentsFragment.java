/*
 * Runs the app's home screen, a list whose content comes from the server and that supports both
 * pull-to-refresh and load-more. On activity creation it issues two requests, one for the home
 * layout and one for the boutique goods. The layout callback renders a fresh HomeLayoutAdapter,
 * starts the feed's first page, and places the floating ad and the top banner. The boutique
 * callback builds one extra component, and both callbacks pass through showBoutique, so whichever
 * arrives second appends the boutique. Later feed pages are appended by FetchCallback as the list
 * end is reached. onResume reloads the layout once enough time has passed and may show an ad popup
 * once.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.dorvevik.analytics.Analytics;
import com.dorvevik.analytics.device.StatDeviceInfo;
import com.dorvevik.analytics.event.AnalyticsEvent;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.SearchActivity;
import com.dorvevik.mind.StrategyFloatingActivity;
import com.dorvevik.mind.adapter.HomeLayoutAdapter;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.HomeDao;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.StrategyInfo;
import com.dorvevik.mind.model.HomeItem;
import com.dorvevik.mind.utils.AdPopupDialog;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.HomeItemFactory;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.FavouriteLoadFooterView;
import com.dorvevik.mind.view.FavouriteRefreshHeaderView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.net.Uri;
import com.dorvevik.mind.WebBrowserActivity;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.entity.BannerInfo;
import com.dorvevik.mind.entity.FloatingAdEntity;
import com.dorvevik.mind.view.LoadMoreStatus;
import com.google.gson.Gson;
import org.json.JSONException;

/**
 * APP首页
 */
public class ComponentsFragment extends BaseHomeFragment {

    public ComponentsFragment() {
    }

    /**
     * Replaced on each renderLayout and null until the first layout arrives; the load-more and
     * feed callbacks check it before touching it.
     */
    HomeLayoutAdapter homeLayoutAdapter;
    /**
     * Holds the feed's paging state; fetchFeed(true) resets it before the first page of a new
     * layout.
     */
    HomeDao homeDao = new HomeDao();
    /** The boutique's goods as a component, and the list it was added to. */
    HomeItem boutiqueItem;
    HomeLayoutAdapter boutiqueShownIn;

    @BindView(R.id.recycler_view)
    IRecyclerView recyclerView;
    @BindView(R.id.floating_img)
    ImageView floatingImg;

    /**
     * The list's shared view pool, kept so renderLayout can cap how many recycled views each
     * component type holds.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    private final int initialPage = 0;

    /**
     * The list's load-more footer; its status moves between LOADING, GONE, THE_END and ERROR as
     * feed pages are requested and answered.
     */
    FavouriteLoadFooterView footerView;

    /**
     * Both listeners hold this fragment and are attached to the list in onCreateView.
     */
    OnRefreshListener refreshListener = new ComponentsRefreshListener(this);

    OnLoadMoreListener loadMoreListener = new ComponentsLoadMoreListener(this);

    /**
     * The selected city. loadBoutique sends id 0 while it is null, and showCitySwitchDialog reads
     * its name, so it must be set before that dialog is shown.
     */
    City city;
    /**
     * Sent with the layout request and passed on to the search screen; set from the "trace"
     * argument in onActivityCreated.
     */
    private String trace;

    /**
     * 上次检测刷新的时间
     */
    private long lastCheckTime = 0;
    /**
     * Set once the ad popup starts, so onResume and showPopup show it at most once per fragment
     * instance.
     */
    private boolean dialogShown = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_components, null);
        ButterKnife.bind(this, view);

        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Detached children go back to the shared pool, where renderLayout has capped each view
        // type.
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        FavouriteRefreshHeaderView favouriteRefreshHeaderView = new FavouriteRefreshHeaderView(getActivity());
        // The refresh header is 80 dp tall, converted to pixels for this device.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(), 80.0F));
        favouriteRefreshHeaderView.setLayoutParams(layoutParams);
        recyclerView.setRefreshHeaderView(favouriteRefreshHeaderView);

        recycledViewPool = recyclerView.getRecycledViewPool();

        // The cast assumes the list's load-more footer is a FavouriteLoadFooterView; any other
        // footer class throws ClassCastException here.
        footerView = (FavouriteLoadFooterView) recyclerView.getLoadMoreFooterView();

        recyclerView.setOnLoadMoreListener(loadMoreListener);
        recyclerView.setOnRefreshListener(refreshListener);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // With arguments but no "trace" key, trace becomes "newHome"; with no arguments at all
            // it stays null.
            trace = getArguments().getString("trace", "newHome");
        }

        // Layout and boutique are requested back to back, and their callbacks may return in either
        // order, which showBoutique handles.
        loadData();
        loadBoutique();
    }


    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the check time starts now, so shouldRefresh sees the same hour and
        // skips a reload right after onActivityCreated's own.
        if (this.lastCheckTime == 0) {
            this.lastCheckTime = System.currentTimeMillis();
        }
        boolean refresh = shouldRefresh();
        if (refresh) {
            loadData();
        }
        onHomeShown();

        if (!dialogShown) {
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // 获取最近启动任务的信息
            List<RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(Integer.MAX_VALUE);
            String topActivity = runningTaskInfoList.get(0).topActivity.getClassName();
            if ("com.dorvevik.mind.MainFrameActivity".equals(topActivity)) {
                showPopup();
            }
        }
    }


    /**
     * Returns true unless the last check falls on the same day of the month and less than six
     * hours away by hour-of-day; a true result also moves the check time to now. For example, a
     * check at 09:40 and a resume at 14:59 the same day give |9-14| = 5, so there is no reload,
     * while 15:00 gives 6 and reloads. A check time of 0 yields true without being updated.
     */
    private boolean shouldRefresh() {
        boolean refresh = true;
        if (this.lastCheckTime != 0) {
            Calendar calendar = Calendar.getInstance();
            int h1 = calendar.get(Calendar.HOUR_OF_DAY);
            int day1 = calendar.get(Calendar.DAY_OF_MONTH);

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(lastCheckTime);
            int day2 = calendar1.get(Calendar.DAY_OF_MONTH);

            int h2 = calendar1.get(Calendar.HOUR_OF_DAY);
            if (day1 == day2
                    && Math.abs(h2 - h1) < 6) {
                refresh = false;
            }
            if (refresh) {
                this.lastCheckTime = System.currentTimeMillis();
            }
        }
        return refresh;
    }


    private void showPopup() {
        // A new dialog is built on every call, but start() only runs while dialogShown is false;
        // its listener handles clicks and closing.
        final AdPopupDialog adPopupDialog = new AdPopupDialog(getActivity());
        adPopupDialog.setListener(new AdPopupCallback(this));
        if (!dialogShown) {
            adPopupDialog.start();
            dialogShown = true;
        }
    }

    /**
     * 提示是否切换到自动定位的城市
     *
     * @param city 自动定位到的城市
     */
    public void showCitySwitchDialog(City city) {
        // Reads this.city's name, so the fragment must already have a city; the parameter is the
        // located city offered in its place.
        String msg = "当前选择城市是：" + this.city.getName()
                + "，是否切换到自动定位到的城市："
                + city.getName();

        // "Switch" stores the located city and reloads, while "Ignore" only dismisses.
        CityLetterListener linster = new CityLetterListener(this, city);
        GroupRightLetterListener cancelLinster = new GroupRightLetterListener(this, city);

        DialogUtils.showConfirmDialog(getActivity(), msg, "切换", linster, "忽略", cancelLinster);
    }

    public void loadData() {
        // Reloads only the layout; the boutique is requested separately through loadBoutique.
        loadHomeLayout();
    }

    public void onHomeShown() {

    }

    @OnClick(R.id.edit_text)
    public void enterSearch() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchActivity.class);
        // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from being called on the activity
        // being left; the trace value travels under the extra "r".
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("r", trace);
        startActivity(intent);
    }

    final void loadBoutique() {
        // City id 0 is sent while no city is set.
        int cityId = 0;
        if (city != null) {
            cityId = city.getId();
        }

        ApiClient.fetchBoutique(cityId, new LetterListener(this), "home", "boutique");
    }

    private void showFloatingAd(com.dorvevik.mind.entity.FloatingAdEntity floatingAdEntity) {
        if (getActivity() == null || floatingAdEntity == null || getView() == null) {
            return;
        }

        // Top margins are a percentage of the screen height minus the status bar and 50 dp. For
        // example, a 1920 px screen with a 60 px status bar and 50 dp = 150 px at density 3 gives
        // 1710, so a topPercent of 20 puts the image 342 px down.
        long cutHeight = getScreenHeight() - getStatusBarHeight() - AppUtils.dpToPx(getActivity(), 50.0F);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingImg.getLayoutParams();
        // A value of -1 leaves that margin as laid out.
        if (floatingAdEntity.getTopPercent() != -1.0) {
            params.topMargin = (int) (cutHeight * floatingAdEntity.getTopPercent() / 100.0);
        }

        if (floatingAdEntity.getRightPercent() != -1.0) {
            // The right margin is a percentage of the full screen width, so 10 on a 1080 px screen
            // is 108 px.
            params.rightMargin = (int) (floatingAdEntity.getRightPercent() * getScreenWidth() / 100.0);
        }

        floatingImg.setLayoutParams(params);

        floatingImg.setVisibility(View.GONE);
        Glide.with(this).load(floatingAdEntity.getImageUrl()).into(floatingImg);

        // Start and end times are compared in seconds, with both bounds exclusive. Outside that
        // window the image stays hidden, though its click handler is still set.
        long nowTime = System.currentTimeMillis() / 1000;
        boolean show = nowTime < floatingAdEntity.getEndTime() && nowTime > floatingAdEntity.getStartTime();
        floatingImg.setVisibility(show ? View.VISIBLE : View.GONE);


        if (show) {
            AppUtils.trackEvent(getActivity(), "Floating_window", "view");
        }
        floatingImg.setOnClickListener(new LinearLayoutHandler(this, floatingAdEntity));
    }

    private void showTopBanner(com.dorvevik.mind.entity.FloatingAdEntity floatingAdEntity) {
        if (floatingAdEntity == null || getActivity() == null) {
            return;
        }
        // The banner image lives in the activity's layout, not this fragment's; if the activity
        // has no such view, nothing changes.
        ImageView img = (ImageView) getActivity().findViewById(R.id.main_top_img);
        int id = PrefUtils.getTopBannerId();

        long nowTime = System.currentTimeMillis() / 1000;
        boolean show = nowTime < floatingAdEntity.getEndTime() && nowTime > floatingAdEntity.getStartTime();

        if (img != null) {
            // A banner whose id equals the one stored in PrefUtils stays hidden even inside its
            // time window. Only a banner that is actually shown is stored in entity.
            boolean isNew = id != floatingAdEntity.getId();
            img.setVisibility(show && isNew ? View.VISIBLE : View.GONE);
            if (show && isNew) {
                this.entity = floatingAdEntity;
            }
        }
    }

    /**
     * 状态栏高度
     */
    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and returns it in pixels.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    final void loadHomeLayout() {
        // The answer goes to OnScrollChangeListener, which renders it and starts the feed.
        ApiClient.fetchHomeLayout(trace, new OnScrollChangeListener(this));
    }

    public void renderLayout(String jsonStr, boolean fetchFeed) {
        // The spinner stops first, so it ends even when parsing fails.
        recyclerView.setRefreshing(false);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // The action is handled before the items are read, so a malformed layout still lets it
            // show.
            JSONObject action = jsonObject.optJSONObject("action");
            handleAction(action);

            JSONObject layoutJsonObj = jsonObject.optJSONObject("layout");
            // A missing layout or items object throws a NullPointerException here, which the catch
            // below swallows; the previous adapter then stays on screen.
            JSONArray items = layoutJsonObj.optJSONArray("items");

            ArrayList<HomeItem> homeItems = new ArrayList<>();

            for (int i = 0; i < items.length(); i++) {
                JSONObject jsonObj = items.optJSONObject(i);
                // Each item gets the response's top-level sysTime, or 0 when that is absent,
                // before the factory sees it.
                jsonObj.put("sysTime", jsonObject.optLong("sysTime", 0));
                // The index passed is the item's place in the server array. Items the factory
                // cannot build come back null and are dropped but keep that numbering, so if item
                // 1 fails, the rest are created with 0, 2, 3.
                HomeItem item = HomeItemFactory.create(jsonObj, getActivity(), i);
                if (item != null) {
                    int key = item.getViewType();
                    // Each component type keeps at most one recycled view in the shared pool.
                    recycledViewPool.setMaxRecycledViews(key, 1);
                    homeItems.add(item);
                }
            }
            // The same cap applies to the view type keyed by this string's hash code.
            recycledViewPool.setMaxRecycledViews("strategystrategy".hashCode(), 1);

            // A new adapter on every render drops any feed pages and boutique appended to the old
            // one; showBoutique adds the boutique again afterwards.
            homeLayoutAdapter = new HomeLayoutAdapter(homeItems, getActivity());
            recyclerView.removeAllViews();
            recyclerView.setIAdapter(homeLayoutAdapter);

            if (fetchFeed) {
                // fetchFeed(true) resets the feed's paging before asking for its first page.
                fetchFeed(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据action显示首页浮层并上报事件
     */
    private void handleAction(JSONObject jsonObject) {
        // A null action does nothing.
        if (jsonObject == null) {
            return;
        }

        // An action whose id matches the stored one is skipped, so an id opens at most once until
        // another id replaces it.
        int id = PrefUtils.getMainTopActionId(MyApplication.getInstance().getApplicationContext());
        int pushId = jsonObject.optInt("id");
        if (pushId == id) {
            return;
        }

        // Skipped unless MyApplication.noticeTypeNone equals noticeTypeAll.
        if (MyApplication.noticeTypeNone != MyApplication.noticeTypeAll) {
            return;
        }

        // The id is stored before the activity starts, so a failing start does not bring the same
        // action back.
        PrefUtils.setMainTopActionId(MyApplication.getInstance().getApplicationContext(), pushId);
        try {
            StrategyInfo entity = new StrategyInfo();
            entity.setUri(jsonObject.optString("uri"));
            entity.setLogo(jsonObject.optString("logo"));
            entity.setTitle(jsonObject.optString("title"));
            entity.setDescription(jsonObject.optString("description"));

            Intent intent = new Intent(getActivity(), StrategyFloatingActivity.class);
            intent.putExtra("mainTopAction", entity);
            startActivity(intent);

            // An event is tracked only if the action carries an "event" object; an empty category
            // falls back to "push".
            JSONObject analyticsObj = jsonObject.optJSONObject("event");
            if (analyticsObj != null) {
                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                analyticsEvent.name = analyticsObj.optString("name");
                analyticsEvent.deviceInfo = StatDeviceInfo.get();
                analyticsEvent.category = analyticsObj.optString("category", "push");
                if (StringUtils.isEmpty(analyticsEvent.category)) {
                    analyticsEvent.category = "push";
                }
                JSONObject params = analyticsObj.optJSONObject("params");
                if (params != null) {
                    HashMap<String, String> map = new HashMap<>();
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each param value is cast to String. A non-string value throws, and the
                        // catch then drops the event after the floating activity has already been
                        // started.
                        map.put(key, (String) params.get(key));
                    }
                    analyticsEvent.params = map;
                }
                Analytics.getInstance().track(MyApplication.getInstance().getApplicationContext(), analyticsEvent);
            }
        } catch (Exception e) {
            // 浮层展示或事件上报失败时忽略
        }
    }


    public void fetchFeed(boolean clear) {
        if (clear) {
            // Without clear, homeDao keeps whatever state it holds from the previous load.
            homeDao.reset();
        }
        homeDao.load(getActivity(), new FetchCallback(this));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 returning OK reloads both the boutique and the layout.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    loadBoutique();
                    loadData();
                    break;
            }
        }
    }

    /** The home's ad popup: a tap opens the ad's page. */
    static class AdPopupCallback implements AdPopupDialog.Listener {
        final ComponentsFragment fragment;

        AdPopupCallback(ComponentsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAdClick(BannerInfo advert) {
            // With a null advert or an empty URL, nothing is tracked or opened.
            if (fragment.getActivity() == null || advert == null || StringUtils.isEmpty(advert.getUrl())) {
                return;
            }
            AppUtils.trackEvent(fragment.getActivity(), "home_popup", "click");
            Intent intent;
            // http and https URLs open in the in-app browser under the "url" extra. Any other
            // scheme goes to the system as ACTION_VIEW, and a missing handler is caught below.
            if (advert.getUrl().startsWith("http://") || advert.getUrl().startsWith("https://")) {
                intent = new Intent(fragment.getActivity(), WebBrowserActivity.class);
                intent.putExtra("url", advert.getUrl());
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advert.getUrl()));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            try {
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose() {
            if (fragment.getActivity() != null) {
                AppUtils.trackEvent(fragment.getActivity(), "home_popup", "close");
            }
        }
    }

    /** "Switch": the located city becomes the shop's city and the home is loaded for it. */
    static class CityLetterListener implements DialogInterface.OnClickListener {
        final ComponentsFragment fragment;
        final City city;

        CityLetterListener(ComponentsFragment fragment, City city) {
            this.fragment = fragment;
            this.city = city;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (fragment.getActivity() == null) {
                return;
            }
            // The city is set before loadBoutique, which reads its id for the request; it is also
            // saved to preferences.
            fragment.city = city;
            PrefUtils.saveCity(fragment.getActivity(), city);
            fragment.loadBoutique();
            fragment.loadData();
        }
    }

    /** "Ignore": the current city stays. */
    static class GroupRightLetterListener implements DialogInterface.OnClickListener {
        final ComponentsFragment fragment;
        final City city;

        GroupRightLetterListener(ComponentsFragment fragment, City city) {
            this.fragment = fragment;
            this.city = city;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only dismisses; neither the fragment's city nor the preferences change.
            dialog.dismiss();
        }
    }

    /** The end of the list asks for the next page of the feed. */
    static class ComponentsLoadMoreListener implements OnLoadMoreListener {
        final ComponentsFragment fragment;

        ComponentsLoadMoreListener(ComponentsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLoadMore() {
            // No request is made while the footer refuses more, or before any layout has created
            // the adapter the page would go into.
            if (fragment.footerView == null || !fragment.footerView.canLoadMore()
                    || fragment.homeLayoutAdapter == null) {
                return;
            }
            // Shows LOADING until FetchCallback sets GONE, THE_END or ERROR.
            fragment.footerView.setStatus(LoadMoreStatus.LOADING);
            fragment.fetchFeed(false);
        }
    }

    /** Pulling down loads the layout and the boutique again. */
    static class ComponentsRefreshListener implements OnRefreshListener {
        final ComponentsFragment fragment;

        ComponentsRefreshListener(ComponentsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            // Hides any previous THE_END or ERROR footer during the reload.
            if (fragment.footerView != null) {
                fragment.footerView.setStatus(LoadMoreStatus.GONE);
            }
            fragment.loadData();
            fragment.loadBoutique();
        }
    }

    /** A page of the feed: its components go below the list's; none left ends the list. */
    static class FetchCallback extends ApiCallback {
        final ComponentsFragment fragment;

        FetchCallback(ComponentsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // Dropped if the fragment is detached or no layout has been rendered yet.
            if (fragment.getActivity() == null || fragment.homeLayoutAdapter == null) {
                return;
            }
            JSONObject layout = data.optJSONObject("layout");
            // Items are read from data.layout.items, or from data.items when there is no layout
            // object; neither present means an empty page.
            JSONArray items = layout != null ? layout.optJSONArray("items") : data.optJSONArray("items");
            ArrayList<HomeItem> homeItems = new ArrayList<>();
            // Indices continue after the current rows: with 12 rows, a page of 3 is built as 12,
            // 13 and 14. Dropped items keep their index, as in renderLayout.
            int offset = fragment.homeLayoutAdapter.getItemCount();
            for (int i = 0; items != null && i < items.length(); i++) {
                HomeItem item = HomeItemFactory.create(items.optJSONObject(i), fragment.getActivity(), offset + i);
                if (item != null) {
                    homeItems.add(item);
                }
            }
            fragment.homeLayoutAdapter.addItems(homeItems);
            if (fragment.footerView != null) {
                // A page with no buildable items ends the list; otherwise the footer hides until
                // the next load.
                fragment.footerView.setStatus(homeItems.size() == 0 ? LoadMoreStatus.THE_END : LoadMoreStatus.GONE);
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (fragment.getActivity() != null && fragment.footerView != null) {
                // Sets the footer to ERROR; the rows already shown stay.
                fragment.footerView.setStatus(LoadMoreStatus.ERROR);
            }
        }
    }

    /** The boutique's goods: one more component of the home, below its layout. */
    static class LetterListener extends ApiCallback {
        final ComponentsFragment fragment;

        LetterListener(ComponentsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void success(int code, JSONArray data, JSONObject rawJson) {
            // Two answer shapes are accepted: a bare array, or an object whose "items" array holds
            // the goods.
            boutique(data);
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            boutique(data.optJSONArray("items"));
        }

        void boutique(JSONArray goods) {
            // Empty or missing goods leave boutiqueItem as it was.
            if (fragment.getActivity() == null || goods == null || goods.length() == 0) {
                return;
            }
            // The goods are wrapped as one component of type goods and style boutique, so
            // HomeItemFactory builds it like a server component.
            JSONObject component = new JSONObject();
            try {
                component.put("type", "goods");
                component.put("style", "boutique");
                component.put("title", "精品推荐");
                component.put("items", goods);
            } catch (JSONException e) {
                return;
            }
            // Index 0 is passed whatever the boutique's final position in the list.
            fragment.boutiqueItem = HomeItemFactory.create(component, fragment.getActivity(), 0);
            fragment.showBoutique();
        }
    }

    /** Adds the boutique's component to the list drawn last (once per list). */
    final void showBoutique() {
        // The adapter that last received the boutique is compared by identity. A new adapter from
        // renderLayout gets it again, and a newer boutique arriving while the same adapter is
        // current is not added a second time. Whichever of the layout or boutique callbacks
        // arrives second does the adding.
        if (homeLayoutAdapter != null && boutiqueItem != null && boutiqueShownIn != homeLayoutAdapter) {
            boutiqueShownIn = homeLayoutAdapter;
            ArrayList<HomeItem> items = new ArrayList<>();
            items.add(boutiqueItem);
            homeLayoutAdapter.addItems(items);
        }
    }

    /** The floating ad sets its reminder. */
    static class LinearLayoutHandler implements View.OnClickListener {
        final ComponentsFragment fragment;
        final FloatingAdEntity floatingAdEntity;

        LinearLayoutHandler(ComponentsFragment fragment, FloatingAdEntity floatingAdEntity) {
            this.fragment = fragment;
            this.floatingAdEntity = floatingAdEntity;
        }

        @Override
        public void onClick(View v) {
            if (fragment.getActivity() == null) {
                return;
            }
            // Each click tracks the event, stores this ad as entity, schedules the alarm and hides
            // the image until showFloatingAd shows it again.
            AppUtils.trackEvent(fragment.getActivity(), "Floating_window", "click");
            fragment.entity = floatingAdEntity;
            fragment.scheduleAlarm();
            fragment.showToast("已设置提醒");
            v.setVisibility(View.GONE);
        }
    }

    /** The home's layout: drawn, then the feed's first page. */
    static class OnScrollChangeListener extends ApiCallback {
        final ComponentsFragment fragment;

        OnScrollChangeListener(ComponentsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // Skipped once the fragment is detached or its views are unbound.
            if (fragment.getActivity() == null || fragment.recyclerView == null) {
                return;
            }
            // The whole data object is passed back as text and parsed again in renderLayout; true
            // also starts the feed's first page.
            fragment.renderLayout(data.toString(), true);
            // Runs after renderLayout so the boutique lands in the new adapter.
            fragment.showBoutique();
            // The floating ad and the top banner share the FloatingAdEntity shape and are both
            // read with Gson from the same answer.
            Gson gson = new Gson();
            JSONObject floating = data.optJSONObject("floating");
            if (floating != null) {
                fragment.showFloatingAd(gson.fromJson(floating.toString(), FloatingAdEntity.class));
            }
            JSONObject top = data.optJSONObject("top");
            if (top != null) {
                fragment.showTopBanner(gson.fromJson(top.toString(), FloatingAdEntity.class));
            }
            fragment.onDataLoaded();
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (fragment.getActivity() == null || fragment.recyclerView == null) {
                return;
            }
            // Stops the spinner and shows the server's message; the list keeps its previous
            // content.
            fragment.recyclerView.setRefreshing(false);
            fragment.showToast(msg);
        }
    }
}
