/*
 * Builds a lazily created goods page from two fragment arguments: a list of JSON layout strings
 * that fills a row of topic tiles and a middle banner image, and an href whose code query
 * parameter selects a paged goods list fetched from the server. requestGoodsData keeps the
 * accumulated goods in goodsJsonArray and the Gid of the last item fetched in lastId, which serves
 * as the paging cursor. initGoods then rebuilds the grid from the whole array. A pull at the top
 * restarts the list from cursor 0, and a pull at the bottom asks for the next 20 items after
 * lastId and appends them.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbroadAllFragment extends LazyFragment implements SwipyRefreshLayout.OnRefreshListener{
    /**
     * Holds the href from the arguments. Only its code query parameter is sent with each goods
     * request.
     */
    private String href;
    /**
     * Holds all goods loaded so far. It is null until the first successful response assigns it;
     * after that a fresh load replaces it and a load-more appends to it in place.
     */
    private JSONArray goodsJsonArray;
    private SwipyRefreshLayout srp;
    private ScrollView scrollView;
    private GridViewScrollForbid gridView;
    private GoodsItemAdapter simpleAdapter;
    /**
     * Holds the Gid of the last item in the most recent non-empty page, which is sent as last_id
     * on a load-more. An empty page leaves it unchanged, so repeated bottom pulls keep asking from
     * the same cursor.
     */
    private int lastId = 0;
    /**
     * Inflates the layout, builds the topic tiles and banner from the layout argument list, wires
     * the clicks, and then starts the first goods request.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.fragment_abroad_all);
        ViewGroup root = (ViewGroup) findViewById(R.id.fl_all_abroad_main);
        // The font is applied to the layout as inflated here; the topic tiles added further down
        // set their own typeface when they are created.
        Tools.changeFont(getActivity(), root);

        // The arguments bundle must be present, and the href must parse as a URI because
        // requestGoodsData reads its query from it.
        this.href = getArguments().getString("prefectureAllFragment_href");
        this.srp = (SwipyRefreshLayout)findViewById(R.id.prefectureAllFragment_swipe_refresh);
        this.scrollView = (ScrollView)findViewById(R.id.fragment_abroad_scrollview);

        srp.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        // This fragment handles both pull directions itself, through onRefresh.
        srp.setOnRefreshListener(this);

        // Each entry is a JSON object string whose attributes.class decides how it is rendered. A
        // missing list makes the loop below run zero times.
        ArrayList<String> prefecture_all_jsonArray = getArguments().getStringArrayList("prefectureAllFragment_json");
        LinearLayout llTopic = (LinearLayout) findViewById(R.id.ll_country);
        final ImageView middleImageView = (ImageView) findViewById(R.id.imageView27);
        //商品
        gridView = (GridViewScrollForbid) findViewById(R.id.gridView2);
        // Grid positions map straight to adapter items because the grid has no header. optInt
        // gives 0 when an item lacks Gid, and that 0 is passed on to the detail screen.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj = (JSONObject) simpleAdapter.getItem(position);
                Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
                intent.putExtra("goods_id",obj.optInt("Gid"));
                startAnimatedActivity(intent);
            }
        });
        for (int i = 0; i < (prefecture_all_jsonArray != null?prefecture_all_jsonArray.size():0); i++){
            String str = prefecture_all_jsonArray.get(i);
            // A malformed string, or a missing attributes or class, throws JSONException. That
            // skips only the current entry; the loop continues with the next one.
            try {
                JSONObject jsonObject = new JSONObject(str);
                JSONObject jsonObject1 = jsonObject.getJSONObject("attributes");

                // Each child of a topic entry becomes one tile. Every tile gets width 0 and weight
                // 1, so the children share the row equally; with four children, each takes a
                // quarter of the width.
                if (jsonObject1.getString("class").equals("topic")){
                    JSONArray headJsonArray = jsonObject.getJSONArray("children");
                    for (int j = 0; j < headJsonArray.length(); j++){
                        JSONObject object = headJsonArray.optJSONObject(j);
                        JSONObject obj = object.optJSONObject("attributes");
                        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_abroad_item, null);
                        TextView tv = (TextView) v.findViewById(R.id.tv_abroad_item);
                        tv.setTypeface(Tools.getTextFont(getActivity()));
                        ImageView iv = (ImageView) v.findViewById(R.id.iv_abroad_item);
                        tv.setText(obj.optString("title"));
                        PicassoCache.displayViewsizePic(getActivity(),iv, obj.optString("src"));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.weight = 1;
                        params.gravity = Gravity.CENTER;
                        v.setLayoutParams(params);
                        // The href is stored as the view tag so that the shared onItemListener can
                        // read it back when the tile is tapped.
                        v.setTag(obj.optString("href"));
                        v.setOnClickListener(onItemListener);
                        llTopic.addView(v);
                    }
                } else if (jsonObject1.getString("class").equals("newGoods")){
                    JSONObject newGoodsJsonObject = jsonObject.getJSONObject("children");
                    final JSONObject jsonObject2 = newGoodsJsonObject.getJSONObject("attributes");
                    PicassoCache.displayViewsizePic(getActivity(),middleImageView, jsonObject2.optString("src"));
                    middleImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nativeActivity(getActivity(),jsonObject2.optString("href"));
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The first load always starts from cursor 0.
        requestGoodsData(href,false);

    }

    /**
     * Posts code, last_id and a fixed size of 20 to v1/goods/list. When isMore is false, last_id
     * is "0" whatever lastId holds. When it is true, last_id is the current lastId; after a page
     * ending with Gid 812, for example, the next request sends last_id "812".
     */
    private void requestGoodsData(String href,Boolean isMore) {
        String code = Uri.parse(href).getQueryParameter("code");
        Map<String,String> obj = new HashMap<>();
        obj.put("code",code);
        obj.put("last_id",isMore?String.valueOf(lastId):"0");
        obj.put("size",String.valueOf(20));
        RequestManager.post(getActivity(), "v1/goods/list", false, "v1/goods/list", obj, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                // The spinner is stopped before parsing, so it stops whatever the outcome of the
                // status check.
                srp.setRefreshing(false);
                DBUtils.checkLoginStatus(getActivity(),json);
                try {
                    // The status is compared as the string "200". Any other value shows the
                    // server's msg instead.
                    if (json.getString("status").equals("200")) {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        if (isMore){
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                goodsJsonArray.put(jsonObject1);
                            }
                        }else{
                            goodsJsonArray = jsonArray;
                        }
                        // Only a non-empty page moves the cursor, and it takes the Gid of that
                        // page's last element.
                        if (jsonArray.length()>0){
                            JSONObject jsonObject2 = jsonArray.getJSONObject(jsonArray.length() - 1);
                            lastId = jsonObject2.getInt("Gid");
                        }
                        // The whole accumulated array is passed here, not just the new page.
                        initGoods(goodsJsonArray);
                        // After a load-more, the scroll view is nudged down 100 pixels in a posted
                        // runnable, which runs after the new adapter has been set, so the appended
                        // rows start coming into view.
                        if (isMore){
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.smoothScrollBy(0,100);
                                }
                            });
                        }
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        showToast(json.getString("msg"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // On a network error the spinner is stopped and a message built from the error is
                // shown. The list and the cursor stay as they were.
                srp.setRefreshing(false);
                showToast(VolleyErrorHelper.getMessage(e,getActivity()));
            }
        });
    }

    /**
     * Creates a new adapter on every call and sets it on the grid, rather than updating the
     * existing one, so the grid redraws from the full array each time.
     */
    private void initGoods(JSONArray jsonArray) {
        simpleAdapter = new GoodsItemAdapter(getActivity());
        simpleAdapter.setData(jsonArray);
        gridView.setAdapter(simpleAdapter);
    }

    /**
     * Shared by every topic tile. It reads the href that was stored as the tile's tag.
     */
    private View.OnClickListener onItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String href = (String) v.getTag();
            nativeActivity(getActivity(),href);
        }
    };

    @Override
    public void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    /**
     * A top pull resets lastId and reloads the first page; a bottom pull loads the page after
     * lastId; any other direction does nothing. Because of the reset, if the reload returns an
     * empty page, the next bottom pull still starts from cursor 0.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if(direction == SwipyRefreshLayoutDirection.TOP){
            lastId = 0;
            requestGoodsData(href,false);
        }else if (direction == SwipyRefreshLayoutDirection.BOTTOM){
            requestGoodsData(href,true);
        }
    }
}
