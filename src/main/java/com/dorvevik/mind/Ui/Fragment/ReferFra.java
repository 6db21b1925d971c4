/*
 * Builds a gift-picking screen from a layout JSON fetched from "v1/layout/gift". When the activity
 * is created it first draws the screen from any response the request queue cache holds for that
 * URL, then shows a progress bar and fetches fresh data through requestData, which draws the
 * screen again. In each layout entry, "attributes.class" picks the renderer: "topic" fills the two
 * fixed image slots through initTopic, while "occasion", "target", "style" and "genre" each append
 * a titled grid section to llSort through initSort. Taps on images and grid cells may log an
 * analytics event, then pass the entry's href to nativeActivity.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.Cache;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.GridViewForScrollView;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayout;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选礼
 */
public class ReferFra extends BaseFragment implements View.OnClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    /**
     * Relative path "v1/layout/gift", set in onActivityCreated; it is the cache key (after
     * getAbsoluteUrl) and is also passed twice to RequestManager.get.
     */
    private String url;

    /**
     * Public, non-final tag holding the simple class name, "ReferFra".
     */
    public static String FRAGMENT_TAG = ReferFra.class.getSimpleName();
    /**
     * Pull-to-refresh container; onRefresh reloads the layout, and both request callbacks stop its
     * spinner.
     */
    private SwipyRefreshLayout srp;

    /**
     * Image slots for the first two children of the "topic" entry; initTopic replaces their images
     * and click listeners on every parse.
     */
    private ImageView iv_choose_gift_1, iv_choose_gift_2;

    /**
     * Holds one inflated section per non-topic layout entry; it is emptied before each parse so
     * that cached and fresh sections don't pile up.
     */
    private LinearLayout llSort;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, the root's own layout_ attributes get no parent params;
        // Tools.changeFont is given the whole inflated tree.
        View v = inflater.inflate(R.layout.fra_refer, null);
        //改变字体
        Tools.changeFont(container.getContext(), (ViewGroup) v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Every lookup below goes through getView(), so this needs the view returned by
        // onCreateView.
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        srp = (SwipyRefreshLayout) getView().findViewById(R.id.refer_swipe_refresh);
        srp.setOnRefreshListener(this);
        // 设置srp样式
        srp.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);

        iv_choose_gift_1 = (ImageView) getView().findViewById(R.id.iv_choose_gift_1);
        iv_choose_gift_2 = (ImageView) getView().findViewById(R.id.iv_choose_gift_2);
        llSort = (LinearLayout) getView().findViewById(R.id.ll_refer_sort_main);
        // Joins to "v1/layout/gift".
        url = String.format("%s%s", "v1/layout", "/gift");

        JSONObject json = null;
        // A cached copy of the same endpoint is drawn right away, so the screen has content before
        // the network answers.
        Cache cache = RequestManager.mRequestQueue.getCache();
        Cache.Entry entry = cache.get(RequestManager.getAbsoluteUrl(url));
        if (entry != null) {
            try {
                // The cached body is raw bytes, decoded as UTF-8 before JSON parsing; unlike the
                // network path, its "status" field is not checked.
                String data = new String(entry.data, "UTF-8");
                json = new JSONObject(data);

                // 获得option 数据
                JSONArray jsonArray = json.getJSONObject("data")
                        .getJSONArray("layout");
                llSort.removeAllViews();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("attributes");

                        JSONArray jsonArray2 = jsonObject.optJSONArray("children");
                        // optString yields "" for a missing class, so unknown or missing classes
                        // match no branch and the entry is skipped. The four non-topic branches
                        // are identical: each passes the title array and the children to initSort.
                        if (jsonObject1.optString("class").equals("topic")) {
                            // 专题
                            initTopic(jsonArray2);
                        } else if (jsonObject1.optString("class").equals(
                                "occasion")) {
                            // 场合
                            JSONArray jsonArray3 = jsonObject1
                                    .optJSONArray("title");
                            initSort(jsonArray3, jsonArray2);

                        } else if (jsonObject1.optString("class").equals(
                                "target")) {
                            JSONArray jsonArray3 = jsonObject1
                                    .optJSONArray("title");
                            initSort(jsonArray3, jsonArray2);
                        } else if (jsonObject1.optString("class").equals("style")) {
                            // 风格
                            JSONArray jsonArray3 = jsonObject1
                                    .optJSONArray("title");
                            initSort(jsonArray3, jsonArray2);
                        } else if (jsonObject1.optString("class").equals("genre")) {
                            // 品类
                            JSONArray jsonArray3 = jsonObject1
                                    .optJSONArray("title");
                            initSort(jsonArray3, jsonArray2);
                        }

                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This runs whether or not the cache had data; the network result redraws llSort from
        // scratch.
        showProgressBar();
        requestData();
    }

    /**
     * Shows the title text and hides the side buttons and message badge; INVISIBLE keeps their
     * space in the bar.
     */
    private void initTitleBar() {
        TextView tv = (TextView) getView().findViewById(R.id.titleActionbar);
        tv.setVisibility(View.VISIBLE);
        tv.setText("选礼");
        getView().findViewById(R.id.actionbar_leftBtn).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.leftNavImageView).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.rightActionBtn).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.rightNavImageView).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.iv_message_num).setVisibility(View.INVISIBLE);
    }

    /**
     * Both callbacks first stop the progress bar and the refresh spinner, so neither is left
     * running after a success or a failure.
     */
    private void requestData() {
        RequestManager.get(getActivity(), url, true, url, new RequestListener() {

            @Override
            public void requestSuccess(JSONObject json) {
                if (isProgressBarShown())
                    hideProgressBar();
                if (srp.isRefreshing())
                    srp.setRefreshing(false);
                // Every response is passed to DBUtils.checkLoginStatus before its status is looked
                // at.
                DBUtils.checkLoginStatus(getActivity(), json);
                try {
                    // Status is compared as the string "200"; for any other value the server's
                    // "msg" is shown as a toast.
                    if (json.getString("status").equals("200")) {
                        // 获得option 数据
                        JSONArray jsonArray = json.getJSONObject("data")
                                .getJSONArray("layout");

                        // Same parse as the cache path in onActivityCreated; removing the views
                        // first stops sections from doubling on each refresh.
                        llSort.removeAllViews();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("attributes");

                                JSONArray jsonArray2 = jsonObject.optJSONArray("children");
                                if (jsonObject1.optString("class").equals("topic")) {
                                    // 专题
                                    initTopic(jsonArray2);
                                } else if (jsonObject1.optString("class").equals(
                                        "occasion")) {
                                    // 场合
                                    JSONArray jsonArray3 = jsonObject1
                                            .optJSONArray("title");
                                    initSort(jsonArray3, jsonArray2);

                                } else if (jsonObject1.optString("class").equals(
                                        "target")) {
                                    JSONArray jsonArray3 = jsonObject1
                                            .optJSONArray("title");
                                    initSort(jsonArray3, jsonArray2);
                                } else if (jsonObject1.optString("class").equals("style")) {
                                    // 风格
                                    JSONArray jsonArray3 = jsonObject1
                                            .optJSONArray("title");
                                    initSort(jsonArray3, jsonArray2);
                                } else if (jsonObject1.optString("class").equals("genre")) {
                                    // 品类
                                    JSONArray jsonArray3 = jsonObject1
                                            .optJSONArray("title");
                                    initSort(jsonArray3, jsonArray2);
                                }

                            }
                        }

                    } else {
                        showToast(json.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.network_error);
                }
            }

            @Override
            public void requestError(VolleyError e) {
                if (srp.isRefreshing())
                    srp.setRefreshing(false);
                if (isProgressBarShown())
                    hideProgressBar();

                // VolleyErrorHelper turns the error into a message for the user.
                showToast(VolleyErrorHelper.getMessage(e, getActivity()));
            }
        });

    }

    /**
     * 初始化分类
     */
    private void initSort(JSONArray jsonArray, JSONArray jsonArray2) {
        // Each call inflates a new section and appends it to llSort, so the sections appear in the
        // order of the layout array.
        LinearLayout vg = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.list_refer_item, null);
        //改变字体
        Tools.changeFont(getActivity(), vg);

        TextView titleTV = (TextView) vg.findViewById(R.id.tv_refer_sort_title);
        TextView engTitleTV = (TextView) vg
                .findViewById(R.id.tv_refer_sort_englih_title);
        GridViewForScrollView gridView = (GridViewForScrollView) vg
                .findViewById(R.id.gv_refer_sort);

        // The header's Chinese and English titles come from the first object of the title array,
        // read from "name" and "English_name".
        titleTV.setText(jsonArray.optJSONObject(0).optString("name"));
        engTitleTV
                .setText(jsonArray.optJSONObject(0).optString("English_name"));
        final ReferAdapter adapter = new ReferAdapter(getActivity(), jsonArray2);
        gridView.setAdapter(adapter);
        // The grid cells are the section's children; a tap reads the cell's "attributes.href".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                JSONObject jsonObject = (JSONObject) adapter.getItem(position);
                JSONObject href = jsonObject.optJSONObject("attributes");
                // 点击上报
                try {
                    // Only an href whose query holds a non-empty tag_id logs
                    // "goodsgroup_statistics", with that id as the value. The try makes a logging
                    // failure only write to the log.
                    String url = href.optString("href");
                    Uri uri = Uri.parse(url);
                    String tagId = uri.getQueryParameter("tag_id");
                    if (!TextUtils.isEmpty(tagId)) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("goodsgroup_statistics", tagId);
                        MobclickAgent.onEvent(getActivity(), "goodsgroup_statistics", map);
                    }
                } catch (Exception ignored) {
                    Log.e("mind", "add click count failed");
                }
                // Navigation runs after the logging attempt whether it succeeded or not.
                nativeActivity(getActivity(), href.optString("href"));
            }
        });

        // Sections take the full width and wrap their height, with a 5dp bottom margin converted
        // to pixels by Tools.DPtoPX.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = Tools.DPtoPX(5, getActivity());
        vg.setLayoutParams(layoutParams);
        llSort.addView(vg);
    }

    /**
     * 初始化二个专题
     *
     * @param jsonArray
     */
    private void initTopic(JSONArray jsonArray) {
        // Child 0 fills slot 1 and child 1 fills slot 2; each has its own try, so a missing or
        // malformed first child still lets the second load.
        try {
            // JSONArray.get throws JSONException for an index out of range. Because the listener
            // captures this object, a tap uses the data from the latest parse.
            final JSONObject jsonObject1 = ((JSONObject) jsonArray.get(0))
                    .getJSONObject("attributes");
            PicassoCache.displayViewsizePic(getActivity(), iv_choose_gift_1, jsonObject1.optString("src"));
            iv_choose_gift_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Only titles exactly equal to these two strings log an event; any other
                        // title just navigates.
                        if (jsonObject1.getString("title").equals("生日")) {
                            MobclickAgent.onEvent(getActivity(), "shengrizhuanqu_statistics");
                        } else if (jsonObject1.getString("title").equals("结婚纪念日")) {
                            MobclickAgent.onEvent(getActivity(), "jinhunjinianri_statistics");
                        }
                        nativeActivity(getActivity(), jsonObject1.getString("href"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The second slot logs no analytics event; it only navigates to its href.
            final JSONObject jsonObject1 = ((JSONObject) jsonArray.get(1))
                    .getJSONObject("attributes");
            PicassoCache.displayViewsizePic(getActivity(), iv_choose_gift_2, jsonObject1.optString("src"));
            iv_choose_gift_2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        nativeActivity(getActivity(), jsonObject1.getString("href"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The direction is ignored: pulling either way reloads the whole layout.
        requestData();
    }
}
