/*
 * Lists articles for a type given by the "type" intent extra, showing a banner from
 * "v1/layout/<type>" as the list header and articles from "v1/article/list" beneath it. Article
 * pages use the same cursor scheme as the goods grid: Id of the last item, 20 per page, top pull
 * restarts and bottom pull appends. Nothing loads if the extra is missing or empty. Tapping a row
 * opens the article detail for that entry's "Id".
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Adapter.StarGoodsAdapter;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Article.ArticleDetailActivity;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.ListViewScrollForbid;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayout;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarGoods extends BaseFragmentActivity implements SwipyRefreshLayout.OnRefreshListener
{
    /**
     * Lives in the list header and is filled by requestTopic.
     */
    private ImageView topic_imageview;
    private SwipyRefreshLayout srp;
    private StarGoodsAdapter starGoodsAdapter;
    /**
     * A list position minus one (for the header) indexes this array.
     */
    private JSONArray goodsJsonArray = new JSONArray();
    /**
     * Id of the last item in the most recent non-empty page. It is sent as last_id on bottom
     * pulls.
     */
    private int lastId = 0;
    private ScrollView scrollView;
    /**
     * Stays null when the "type" extra is absent, and refreshes still send it as "code".
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_goods);
        PushAgent.getInstance(this).onAppStart();
        setCustomTitle("星品");
        setLeftButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tools.skipMainActivity(StarGoods.this);
            }
        });



        scrollView = (ScrollView)findViewById(R.id.scrollView8);

        srp = (SwipyRefreshLayout) findViewById(R.id.start_goods_swipe_refresh);
        srp.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
        srp.setOnRefreshListener(this);
        ListViewScrollForbid listView = (ListViewScrollForbid)findViewById(R.id.start_goods_listview);
        // The header is added before setAdapter, as older ListView versions require.
        View view = getLayoutInflater().inflate(R.layout.list_home_item_header, null);
        topic_imageview = (ImageView)view.findViewById(R.id.iv_fra_home_abroad);
        listView.addHeaderView(view);
        starGoodsAdapter = new StarGoodsAdapter(this);
        // Starts with an empty array so the list can render before the first response arrives.
        starGoodsAdapter.setData(goodsJsonArray);
        listView.setAdapter(starGoodsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                JSONObject jsonObject;
                try {
                    // position 0 is the header view
                    jsonObject = goodsJsonArray.getJSONObject(position-1);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("article_id", jsonObject.getInt("Id"));
                    intent.putExtras(bundle);
                    intent.setClass(StarGoods.this, ArticleDetailActivity.class);
                    startAnimatedActivity(intent, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        Intent intent = getIntent();
        // Both requests start together. The progress bar is hidden by the article list callbacks,
        // or by a banner request error.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("type")))
        {
            type = intent.getStringExtra("type");
            showProgressBar();
            requestTopic(type);
            requestArticleList(type,false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can track time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void requestArticleList(String type,final Boolean isLoadMore) {

        Map<String, String> obj = new HashMap<String, String>();
        // Adds the token only for a logged-in user. Other parameters are sent either way.
        if(isLogin())
        {
            obj.put("token", getDbUser().getToken());
        }
        obj.put("code", type);
        // For example, after a page whose last Id is 312, a bottom pull sends last_id "312"; a top
        // pull sends "0".
        obj.put("last_id", isLoadMore ? String.valueOf(lastId) : "0");
        obj.put("size", String.valueOf(20));
        RequestManager.post(this, "v1/article/list", false,
                "v1/article/list", obj, new RequestListener() {
                    @Override
                    public void requestSuccess(JSONObject json) {
                        // The article success path hides the progress bar and spinner, while
                        // banner success leaves them alone.
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        srp.setRefreshing(false);
                        DBUtils.checkLoginStatus(StarGoods.this, json);
                        try {
                            if (json.getString("status").equals(
                                    "200")) {
                                JSONObject jsonObject = null;
                                JSONArray jsonArray = json.getJSONObject("data")
                                        .getJSONArray("list");

                                if (isLoadMore) {
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        jsonObject = jsonArray.getJSONObject(i);
                                        goodsJsonArray.put(jsonObject);
                                    }
                                } else {
                                    // The response array itself becomes the list, and later pages
                                    // are appended to it.
                                    goodsJsonArray = jsonArray;
                                }
                                starGoodsAdapter.setData(goodsJsonArray);

                                // The cursor comes from this page only, so an empty page leaves
                                // lastId unchanged.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    jsonObject = jsonArray
                                            .getJSONObject(jsonArray
                                                    .length() - 1);
                                    lastId = jsonObject.getInt("Id");
                                }
                                if(isLoadMore)
                                {
                                    // Posted so the scroll runs after the list has re-laid out
                                    // with the new rows, nudging 100 pixels down.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.smoothScrollBy(0, 100);
                                        }
                                    });

                                }


                            } else {
                                showToast(json.getString("msg"));
                            }
                        } catch (Exception ex) {
                            // Any parse failure falls back to showing the server's "msg". If that
                            // key is also missing, the failure is only logged.
                            ex.printStackTrace();
                            try {
                                showToast(json.getString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        showToast(VolleyErrorHelper
                                .getMessage(e, mContext));
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        srp.setRefreshing(false);
                    }
                });
    }

    private void requestTopic(String type)
    {
        // For example, type "hot" gives the path "v1/layout/hot".
        String url = String.format("%s/%s", "v1/layout", type);
        RequestManager.get(StarGoods.this, url, false, url, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                DBUtils.checkLoginStatus(StarGoods.this, json);
                try {
                    if (json.getString("status").equals(
                            "200")) {
                        // Only the first layout entry is used, and its "attributes.src" is loaded
                        // into the header image.
                        JSONObject jsonObject = json.getJSONObject("data").getJSONArray("layout")
                                .getJSONObject(0);
                        JSONObject jsonObject2 = jsonObject.getJSONObject("attributes");

                        PicassoCache.displayViewsizePic(StarGoods.this, topic_imageview, jsonObject2.optString("src") );
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any parse failure shows the generic network error string instead of the
                    // server message.
                    showToast(R.string.network_error);
                }

            }

            @Override
            public void requestError(VolleyError e) {
                // The banner error path also hides the progress bar, so a failed banner can clear
                // it before the list arrives.
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                showToast(VolleyErrorHelper
                        .getMessage(e, mContext));
            }
        });
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        finish();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP resets the cursor and reloads from the start; BOTTOM appends the page after lastId;
        // other directions are ignored.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            lastId = 0;
            requestArticleList(type,false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            requestArticleList(type, true);
        }
    }
}
