/*
 * Shows one pager page made of a header with two "topic" banners and a "newGoods" banner, followed
 * by a grid of goods loaded in pages from "v1/goods/list". The banners are built from layout
 * blocks that the parent activity passes in as JSON strings, and each banner opens its own href
 * through nativeActivity. The goods request sends the last path segment of the page href as its
 * code, with last_id and size for paging. Pulling down reloads from the start, and pulling up
 * appends the next 20 items after lastId. Tapping a grid item opens GoodsDetailActivity with that
 * item's Gid.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Adapter.GoodsItemAdapter;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.GridViewScrollForbid;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayout;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.dorvevik.mind.widget.ViewPagerIndicator.LazyFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefectureAllFragment extends LazyFragment implements
        View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
    private String href;
    private SwipyRefreshLayout srp;
    private GridViewScrollForbid gridView;
    /**
     * Children of the "topic" block; elements 0 and 1 feed the left and right header images.
     */
    private JSONArray headJsonArray;
    ImageView headLeftImageView;
    private ScrollView scrollView;
    /**
     * The "children" object of the "newGoods" block. Its "attributes" give the image source, while
     * onClick reads "href" directly from this object.
     */
    private JSONObject newGoodsJsonObject;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_prefecture_all);
        ViewGroup layout = (ViewGroup) getContentView();
        Tools.changeFont(getActivity(), layout);
        // This href is parsed again for every goods request, both refreshes and load-more.
        href = getArguments().getString("prefectureAllFragment_href");

        srp = (SwipyRefreshLayout) findViewById(R.id.prefectureAllFragment_swipe_refresh);
        srp.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        srp.setOnRefreshListener(this);
        scrollView = (ScrollView) findViewById(R.id.prefectureAllFragment_scrollView);

        ArrayList<String> prefecture_all_jsonArray = getArguments().getStringArrayList("prefectureAllFragment_json");
        headLeftImageView = (ImageView) findViewById(R.id.imageView25);
        // The fragment itself handles header taps until a matching block is parsed. After that,
        // the anonymous listeners set in the loop below replace it, and before any data arrives
        // onClick's null checks make taps do nothing.
        headLeftImageView.setOnClickListener(this);
        final ImageView headLRightImageView = (ImageView) findViewById(R.id.imageView26);
        headLRightImageView.setOnClickListener(this);
        final ImageView middleImageView = (ImageView) findViewById(R.id.imageView27);
        middleImageView.setOnClickListener(this);
        gridView = (GridViewScrollForbid) findViewById(R.id.gridView2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes goodsJsonArray, the same array that initGoods last gave
                    // to the grid adapter.
                    JSONObject jsonObject = goodsJsonArray.getJSONObject(position);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The "Gid" value must read as an int. Otherwise the exception is logged and
                    // no screen opens.
                    bundle.putInt("goods_id",jsonObject.getInt("Gid"));
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    startAnimatedActivity(intent, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // A null list from the arguments gives zero iterations, which leaves the header images
        // unset.
        for (int i = 0; i < (prefecture_all_jsonArray != null ? prefecture_all_jsonArray.size() : 0); i++) {
            String json = prefecture_all_jsonArray.get(i);
            try {

                JSONObject jsonObject = new JSONObject(json);
                JSONObject attributes = jsonObject
                        .getJSONObject("attributes");
                if (attributes.getString("class").equals("topic")) {
                    headJsonArray = jsonObject.getJSONArray("children");
                    // The header needs at least two topic children. If the first read fails,
                    // neither image is set; if only the second fails, the left image is set and
                    // the right one is left as it was.
                    final JSONObject jsonObject3 = headJsonArray.getJSONObject(0).getJSONObject(
                            "attributes");

                    PicassoCache.displayViewsizePic(getActivity(),
                            headLeftImageView, jsonObject3.optString("src"));
                    headLeftImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nativeActivity(getActivity(), jsonObject3.optString("href"));
                        }
                    });

                    final JSONObject jsonObject5 = headJsonArray.getJSONObject(1)
                            .getJSONObject("attributes");
                    PicassoCache.displayViewsizePic(getActivity(),
                            headLRightImageView, jsonObject5.optString("src"));
                    headLRightImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nativeActivity(getActivity(), jsonObject5.optString("href"));
                        }
                    });
                } else if (attributes.getString("class").equals("newGoods")) {
                    // Here "children" is read as a single object rather than as an array, unlike
                    // the topic block.
                    newGoodsJsonObject = jsonObject.getJSONObject("children");
                    final JSONObject jsonObject2 = newGoodsJsonObject.getJSONObject("attributes");
                    PicassoCache.displayViewsizePic(getActivity(), middleImageView, jsonObject2.optString("src"));
                    middleImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nativeActivity(getActivity(), jsonObject2.optString("href"));
                        }
                    });

                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        showProgressBar();
        // The first load sends last_id "0", replacing the empty initial list.
        requestGoodsData(href, false);
    }

    /**
     * Gid of the last item in the most recent non-empty response, sent as last_id on load-more and
     * reset to 0 by a top refresh. For example, a page ending with Gid 812 makes the next bottom
     * pull send last_id "812".
     */
    private int lastId = 0;

    private void requestGoodsData(String href, final Boolean isMore) {
        final Uri myUri = Uri.parse(href);
        // The list code is the last path segment of the href, so ".../goods/abc" sends code "abc".
        String code = myUri.getLastPathSegment();
        HashMap<String, String> obj = new HashMap<String, String>();
        // The token is only sent when a user is logged in.
        if (isLogIn()) {
            obj.put("token", getDBUser().getToken());
        }
        obj.put("code", code);
        // A fresh load always asks from id "0", whatever lastId holds.
        obj.put("last_id", isMore?String.valueOf(lastId):"0");
        int size = 20;
        obj.put("size", String.valueOf(size));

        RequestManager.post(getActivity(), "v1/goods/list", false, "v1/goods/list", obj,
                new RequestListener() {
                    @Override
                    public void requestSuccess(JSONObject json) {
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        DBUtils.checkLoginStatus(getActivity(), json);
                        // The refresh spinner is stopped on every successful response, before the
                        // status is checked.
                        srp.setRefreshing(false);
                        try {
                            if (json.getString("status").equals("200")) {
                                JSONObject data = json.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("list");
                                //往后走为上拉加载
                                if (isMore) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject objec = jsonArray
                                                .getJSONObject(i);
                                        goodsJsonArray.put(objec);
                                    }
                                } else {
                                    goodsJsonArray = jsonArray;
                                }


                                // 设置上拉加载起始的ID
                                if (jsonArray.length() > 0) {
                                    JSONObject objec2 = jsonArray
                                            .getJSONObject(jsonArray
                                                    .length() - 1);
                                    lastId = objec2.getInt("Gid");
                                }

                                // The grid is rebuilt from the whole accumulated array, not only
                                // the newly received items.
                                initGoods(goodsJsonArray);

                                if(isMore){
                                    // Posting the scroll lets it run after the grid has laid out
                                    // the added rows, moving the view 100 pixels toward the new
                                    // items.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.smoothScrollBy(0, 100);
                                        }
                                    });
                                }
                            } else {
                                String msg = json.getString("msg");
                                showToast(msg);
                            }
                        } catch (Exception e) {
                            // Any parsing failure falls back to showing the server's "msg" text;
                            // if that field is missing too, the error is only logged.
                            try {
                                String msg = json.getString("msg");
                                showToast(msg);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        // On a transport error the spinner and progress bar are stopped so another
                        // pull can start.
                        srp.setRefreshing(false);
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        showToast(VolleyErrorHelper.getMessage(e,
                                getActivity()));
                    }
                });
    }

    /**
     * The accumulated goods list: replaced by a fresh load, appended to by load-more, and shared
     * by the grid adapter and the item click handler.
     */
    private JSONArray goodsJsonArray = new JSONArray();
    private void initGoods(JSONArray jsonArray) {
        // A new adapter is built and attached on every load instead of updating the old one, so
        // the grid is redrawn from the given array.
        GoodsItemAdapter simpleAdapter = new GoodsItemAdapter(getActivity());
        simpleAdapter.setData(jsonArray);
        gridView.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    /**
     * 更多活动的头部监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Here "href" is read with getString, so a missing href throws, is logged, and no screen
        // opens, whereas the banner listeners use optString and pass "" instead.
        try {
            switch (v.getId()) {
                case R.id.imageView25:
                    if (headJsonArray == null) {
                        break;
                    }
                    JSONObject jsonObject1 = headJsonArray.getJSONObject(0).getJSONObject("attributes");
                    nativeActivity(getActivity(), jsonObject1.getString("href"));

                    break;
                case R.id.imageView26:
                    if (headJsonArray == null) {
                        break;
                    }
                    JSONObject jsonObject3 = headJsonArray.getJSONObject(1).getJSONObject(
                            "attributes");
                    nativeActivity(getActivity(), jsonObject3.getString("href"));

                    break;
                case R.id.imageView27:
                    if (newGoodsJsonObject == null) {
                        break;
                    }
                    // The href is taken directly from the newGoods children object, not from the
                    // "attributes" that the banner listener reads.
                    nativeActivity(getActivity(), newGoodsJsonObject.getString("href"));

                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } 
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull resets lastId and reloads the first page, a bottom pull loads the next page
        // after lastId, and any other direction is ignored.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            lastId = 0;
            requestGoodsData(href,false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            requestGoodsData(href,true);
        }

    }
}
