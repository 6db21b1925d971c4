/*
 * Builds the home page from a server-sent layout: a list of named modules, each turned into a view
 * appended to one vertical container. onViewCreated first renders any layout saved in the disk
 * cache, then posts an automatic refresh that refetches the layout and the user-relation notice
 * list. Each renderLayout call rebuilds the container from scratch and resets the carousel field.
 * loadUserRelation uses that field to push notices into a carousel already on screen, while
 * addCarousel passes in whatever notices are held at build time, so either request may finish
 * first. A "tab" module adds no view but hands its titles to the registered TabsListener.
 */
package com.dorvevik.mind.Ui.Fragment.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.adapter.CountdownAdapter;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.DiskCache;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.Banner.AutoScrollViewPager.AutoScrollViewPager;
import com.dorvevik.mind.widget.Combinations.CarouselLayout;
import com.dorvevik.mind.widget.Combinations.HorizontalDividedADLayout;
import com.dorvevik.mind.widget.Combinations.MinuteCountsLayout;
import com.dorvevik.mind.widget.CustomeScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends SupportBaseFragment {
    PtrClassicFrameLayout refreshLayout;
    CustomeScrollView scrollView;
    /**
     * Set from outside through setTabsListener; while it is null, tab titles are parsed but not
     * delivered.
     */
    TabsListener tabsListener;

    LinearLayout container;
    /**
     * Holds the carousel from the current layout only when it is a notice carousel. Every render
     * resets it to null, so a notice answer never updates a removed view.
     */
    CarouselLayout carousel = null;
    /**
     * Starts empty, so a carousel built before the notice request returns gets an empty list; each
     * successful answer replaces it wholesale.
     */
    List<GiftNoticeModel> notices = new ArrayList<>();


    /**
     * 获取关注状态
     */
    private void loadUserRelation() {
        //先取消之前的网络请求
        ApiClient.cancelRequests("v1/user_relation/index");
        // Without a stored token the request goes to the v2 path with no parameters; with a token,
        // the token is added and the v1 path is used. The fourth argument to post2 is the same
        // string cancelled above.
        String api_url = "v2/user_relation/index";
        Map<String, String> params = new HashMap<>();
        if (getDbUser2() != null && !TextUtils.isEmpty(getDbUser2().getToken())) {
            params.put("token", getDbUser2().getToken());
            api_url = "v1/user_relation/index";
        }
        ApiClient.post2(getActivity(), api_url, false, "v1/user_relation/index", params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject json) {
                // Expiry handling and token saving run before the status check, so they apply to
                // every answer, not only status 200.
                AuthUtil.logoutIfExpired(getActivity(), json);
                AuthUtil.saveTokenFromResponse(getActivity(), json, getDbUser2());
                String msg = json.optString("msg");
                int status = json.optInt("status");
                if (status == 200) {
                    JSONObject dataJson = json.optJSONObject("data");
                    // The parsed list is kept even when no carousel exists yet, so the next
                    // carousel built by renderLayout starts with it.
                    notices = GiftNoticeModel.parseJsonDataList(dataJson.optJSONArray("list"));
                    if (carousel != null) {
                        carousel.setNoticeData(notices);
                    }
                }

            }

            @Override
            public void requestError(RequestError error) {
            }
        });


    }

    private void renderLayout(JSONObject layout) {
        try {
            String status = layout.optString("status");
            // Both the cached copy and the live answer pass this check, so a non-200 body renders
            // nothing and leaves the current views in place.
            if (!"200".equals(status)) {
                return;
            }



            JSONArray modules = layout.getJSONObject("data").getJSONArray("layout");

            //删除所有的子View
            container.removeAllViews();
            carousel = null;

            for (int i = 0; i < modules.length(); i++) {
                JSONObject module = modules.optJSONObject(i);

                String name = module.optString("name");
                Logger.log("zb","name-======---->"+name);
                // Modules render in the order the server lists them; a name this switch does not
                // list is skipped without a view.
                switch (name) {
                    case "carousel":
                        addCarousel(module);
                        break;

                    case "fourpic":
                        addFourPicLayout(module);
                        break;

                    case "ad":
                        addAdLayout(module);
                        break;

                    case "space":
                        addSpaceView(module);
                        break;

                    case "flash_sale":
                        addFlashSale(module);
                        break;

                    case "tab":
                        loadTabNames(module);
                        break;
                }
            }

            // A completed render ends scrolled to the top. An exception above, e.g. a missing
            // "data" or "layout" key, skips this and only logs, keeping the modules added so far.
            scrollView.scrollTo(0, 0);
        } catch (Exception e) {
            Log.e("mind", "error parse layout");
        }
    }

    private void loadLayout(final String cacheKey) {
        // Success and error both close the spinner first, so a pull-to-refresh ends whatever the
        // answer.
        ApiClient.get(getActivity(), cacheKey, true, "v1/layout", new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject json) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                AuthUtil.logoutIfExpired(getActivity(), json);
                try {
                    // A non-200 answer shows its "msg" as a toast. If "msg" is missing, getString
                    // throws and the generic network-error toast is shown instead.
                    if (json.optString("status").equals("200")) {
                        renderLayout(json);
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.network_error);
                }
            }

            @Override
            public void requestError(RequestError error) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                showToast(error.toString());
            }
        });
    }

    private void addCarousel(JSONObject module) {
        if (module != null) {
            try {
                final CarouselLayout carouselLayout = new CarouselLayout(getActivity());
                container.addView(carouselLayout);
                // The carousel gets the current notice list and login state. It is kept in the
                // carousel field only if it reports being a notice carousel, so other carousels
                // never receive notice updates.
                carouselLayout.setJsonAndListData(module, notices, isUserLoggedIn());
                if (carouselLayout.isNoticeCarousel()) {
                    carousel = carouselLayout;
                }
                carouselLayout.setOnPageClickListener(new AutoScrollViewPager.PageClickListener() {
                    @Override
                    public void onPageClick(AutoScrollViewPager autoScrollViewPager, int delegatePagerPosition) {

                        try {
                            String href="";
                            // The tapped position indexes the carousel's own data list; an
                            // out-of-range position or any later failure is swallowed and nothing
                            // opens.
                            GiftNoticeModel model = carouselLayout.getData().get(delegatePagerPosition);
                            // A uid of -1 marks a plain banner whose href opens a native screen.
                            // The analytics event depends on which marker the href contains,
                            // checked in the order article, goods, package. An href with none of
                            // them opens without an event.
                            if(-1 == model.getUid()){
                                href = model.getHref();
                                if(href.contains("article_item")){
                                    Map<String,String> map = new HashMap<String,String>();
                                    map.put("url",href);
                                    MobclickAgent.onEvent(getActivity(),"home_banner_article_click",map);
                                }else if(href.contains("goods_item")){
                                    Map<String,String> map = new HashMap<String,String>();
                                    map.put("url",href);
                                    MobclickAgent.onEvent(getActivity(),"home_banner_goods_click",map);
                                }else if(href.contains("package_item")){
                                    MobclickAgent.onEvent(getContext(),"home_banner_giftbox_click");
                                }
                                startNativeActivity(getActivity(), model.getHref());
                            }else {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("web_url", model.getUrl());
                                href = model.getUrl();
                                bundle.putInt("type", WebViewShow.TYPE_NOTICE);
                                if (model.getUid() != 0) {
                                    bundle.putBoolean("is_contact", true);
                                }

                                // A non-zero uid in scene 1 also gets a wiki address: the stored
                                // save type plus "?id=" and the item id, e.g. id 42 gives
                                // "<saveType>?id=42". When no save type is stored, a fixed
                                // fallback address takes the same suffix. A null database manager
                                // adds neither.
                                if (model.getUid() != 0 && 1 == model.getScene()) {
                                    IDatabaseManager dbManager = DatabaseManager.getInstance(getActivity());
                                    if (dbManager != null) {
                                        DBLinkManWithRemark saveInfo = dbManager.getSettingInfo();
                                        if (saveInfo != null && !TextUtils.isEmpty(saveInfo.getSaveType())) {
                                            href = saveInfo.getSaveType() + "?id=" + model.getId();
                                            bundle.putString("wiki_url", saveInfo.getSaveType() + "?id=" + model.getId());
                                        } else {
                                            href = "http://wechat.sample.example/app/birthdayWiki?id=" + model.getId();
                                            bundle.putString("wiki_url", "http://wechat.sample.example/app/birthdayWiki?id=" + model.getId());
                                        }
                                    }
                                }
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), WebViewShow.class);
                                startActivityForResultWithAnim(intent, 10010);
                            }

                            // The reminder event fires only for uid 0 and scene 0. Such an item
                            // went through the web branch, so the event reports its URL.
                            if (model.getUid() == 0 && model.getScene() == 0) {
                                Map<String,String> map = new HashMap<String,String>();
                                map.put("url",href);
                                MobclickAgent.onEvent(getActivity(),"home_banner_remind_click",map);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {
                Logger.log("zb", "解析轮播数据出现错误");
            }
        }
    }


    private void addAdLayout(JSONObject module) {
        if (module != null) {
            try {
                HorizontalDividedADLayout horizontalDividedADLayout = new HorizontalDividedADLayout(getActivity());
                // The view is added before its data is set, so if setData throws, an empty ad view
                // stays in the container without a click listener.
                container.addView(horizontalDividedADLayout);
                horizontalDividedADLayout.setData(module);
                horizontalDividedADLayout.setOnADLayoutClickListener(new HorizontalDividedADLayout.OnADLayoutClickListener() {
                    @Override
                    public void onClick(String url) {
                        // Empty URLs are ignored: nothing opens and no event is logged.
                        if (!TextUtils.isEmpty(url)) {
                            startNativeActivity(getActivity(), url);
                            Map<String,String> map = new HashMap<String,String>();
                            map.put("src",url);
                            MobclickAgent.onEvent(getActivity(), "home_ad_add_click",map);
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    private void addSpaceView(JSONObject module) {
        if (module != null) {
            try {
                JSONObject attributes = module.optJSONObject("attributes");
                if (attributes != null) {
                    int height = attributes.optInt("height");   // layout中已经定义好的高度
                    if (height > 0) {
                        // Heights are given against a 960-wide design and scaled to the screen
                        // width; e.g. height 20 on a 1080-pixel screen gives 20 × 1.125 = 22.5,
                        // truncated to 22.
                        double scale = AppUtils.getScreenWidth(getActivity()) * 1.0 / (double) 960;
                        int actualHeight = (int) (height * scale);

                        View spaceView = new View(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.height = actualHeight;
                        spaceView.setLayoutParams(params);

                        container.addView(spaceView);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void addFlashSale(JSONObject module) {
        if (module != null) {
            // This builder has no try block of its own, so an exception from setData reaches
            // renderLayout's catch and the remaining modules are not added.
            final MinuteCountsLayout minuteCountsLayout = new MinuteCountsLayout(getActivity());
            container.addView(minuteCountsLayout);
            minuteCountsLayout.setData(module);
            minuteCountsLayout.setRecyclerViewItemClick(new CountdownAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Map<String,String> map = new HashMap<String,String>();
                    // The item is looked up by position twice: once for the event and once to open
                    // its goods URL.
                    map.put("url",minuteCountsLayout.getRectclerViewItemObject(position).getGoods_url());
                    MobclickAgent.onEvent(getActivity(),"home_sales_click",map);
                    startNativeActivity(getContext(), minuteCountsLayout.getRectclerViewItemObject(position).getGoods_url());
                }
            });

            minuteCountsLayout.getTextViewMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "more" link opens the module's own href, and only when it is non-empty.
                    String href = minuteCountsLayout.getMinuteCounts().getAttributes().getHref();
                    if (!TextUtils.isEmpty(href)) {
                        startNativeActivity(getContext(), href);
                    }
                }
            });

        }
    }

    private void loadTabNames(JSONObject module) {
        try {
            // The two default titles stay when the server sends fewer tabs. At most two children
            // are read: three children fill both slots from the first two, and one child replaces
            // only the first title.
            String[] tabNames = {"精选", "推荐"};

            JSONArray tabs = module.getJSONArray("children");
            int len = tabs.length();
            if (len > tabNames.length) {
                len = tabNames.length;
            }
            boolean validated = false;
            for (int i = 0; i < len; i++) {
                JSONObject tab = tabs.getJSONObject(i);
                JSONObject attrs = tab.getJSONObject("attributes");
                tabNames[i] = attrs.getString("title");
                validated = true;
            }

            // Titles are delivered only if at least one child was read. With no children, or when
            // any child lacks attributes or title and throws, the listener is not called.
            if (validated && tabsListener != null) {
                tabsListener.onTabNamesReady(tabNames);
            }
        } catch (Exception e) {

        }
    }

    private void addFourPicLayout(JSONObject module) {
        // The block is inflated and added before parsing and is set to GONE if a JSON field is
        // missing, so a bad module takes no space.
        final View fourPicLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_fourpic, null);
        container.addView(fourPicLayout);

        final LinearLayout fourPicContainer = (LinearLayout) fourPicLayout.findViewById(R.id.ll_pics);
        final LinearLayout leftPics = (LinearLayout) fourPicLayout.findViewById(R.id.ll_left);
        final LinearLayout rightPics = (LinearLayout) fourPicLayout.findViewById(R.id.ll_right);

        try {
            JSONObject attributes = module.getJSONObject("attributes");

            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

            int moduleWidth = Integer.valueOf(attributes.optString("width"));
            int moduleHeight = Integer.valueOf(attributes.optString("height"));

            // One scale, screen width over the module's declared width, sizes both the block and
            // each picture; e.g. a 750-wide module on a 1080-pixel screen gives 1.44, so a
            // declared height of 400 becomes 576 pixels.
            float scale = (float) screenWidth / (float) moduleWidth;

            float actualHeight = scale * moduleHeight;
            ViewGroup.LayoutParams params = fourPicContainer.getLayoutParams();
            params.height = (int) actualHeight;

            JSONArray leftJsons = module.getJSONArray("left_children");
            for (int i = 0; i < leftJsons.length(); i++) {
                JSONObject child = leftJsons.getJSONObject(i);
                // Each child's height uses the same scale. src and href are required, so a child
                // lacking either throws and hides the whole block.
                int pictureHeight = (int) (scale * child.optInt("height"));
                String imageUrl = child.getString("src");
                String href = child.getString("href");
                leftPics.addView(createAdImage(fourPicLayout.getContext(), pictureHeight, imageUrl, href));
            }

            JSONArray rightJsons = module.getJSONArray("right_children");
            for (int i = 0; i < rightJsons.length(); i++) {
                JSONObject child = rightJsons.getJSONObject(i);
                int pictureHeight = (int) (scale * child.optInt("height"));
                String imageUrl = child.getString("src");
                String href = child.getString("href");
                rightPics.addView(createAdImage(fourPicLayout.getContext(), pictureHeight, imageUrl, href));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            fourPicLayout.setVisibility(View.GONE);
        }
    }

    private ImageView createAdImage(Context context, int height, String imageUrl, final String href) {
        ImageView view = new ImageView(context);
        // Pictures are stretched to the full width and the scaled height, ignoring the image's own
        // aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on pictures with an empty href do nothing. Others go through the host's
                // nativeActivity, and the cast requires the host to be a BaseFragmentActivity.
                if (!TextUtils.isEmpty(href)) {
                    ((BaseFragmentActivity) getActivity()).nativeActivity(getContext(), href);
                }
            }
        });
        ImageLoader.getInstance().load(imageUrl).into(view);
        return view;
    }

    public void setTabsListener(TabsListener tabsListener) {
        this.tabsListener = tabsListener;
    }

    public interface TabsListener {
        //listener to set tab names
        void onTabNamesReady(String[] tabNames);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_tab1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrClassicFrameLayout);
        scrollView = (CustomeScrollView) view.findViewById(R.id.scrollView);
        container = (LinearLayout) view.findViewById(R.id.ll_container);

        // The same key is passed to loadLayout; the disk cache holds its answer under the full URL.
        final String cacheKey = "v1/layout/index";

        // A cached layout is rendered before any network request so the page has content at once;
        // an unparsable cached body is logged and skipped.
        String layout = DiskCache.readCacheString(ApiClient.buildUrl(cacheKey), getContext());

        if (!TextUtils.isEmpty(layout)) {
            try {
                renderLayout(new JSONObject(layout));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        // Each refresh starts both requests, but only the layout answer closes the spinner.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadLayout(cacheKey);
                loadUserRelation();
            }
        });
        //主动触发刷新
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        });

    }
}
