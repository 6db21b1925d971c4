/*
 * Shows a paged list of designer articles below a banner header, for a layout code passed as the
 * type extra. On start, two independent requests run: requestTopic GETs v1/layout/<type> for the
 * banner image, and requestDesignerList POSTs to v1/article/list for the first page of 20, adding
 * the user's token when logged in. The articles live in designerJsonArray, which the adapter
 * receives after every page. lastId holds the Id of the last article fetched, so a bottom pull
 * asks for the next page while a top pull restarts from 0.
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
import com.dorvevik.mind.Ui.Adapter.DesignerGoodsAdapter;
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

public class DesignerGoods extends BaseFragmentActivity implements SwipyRefreshLayout.OnRefreshListener{
    /**
     * Starts as an empty array so the adapter has data before any response arrives. A fresh load
     * replaces it, and a load-more appends to it in place.
     */
    private JSONArray designerJsonArray = new JSONArray();
    private SwipyRefreshLayout srp;
    private ScrollView scrollView;
    private DesignerGoodsAdapter designerGoodsAdapter;
    private ImageView topic_imageview;
    /**
     * Holds the Id of the last article in the most recent non-empty page, which is sent as last_id
     * on a load-more. An empty page leaves it unchanged.
     */
    private int lastId = 0;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_goods);
        PushAgent.getInstance(this).onAppStart();
        setCustomTitle("设计师");
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.skipMainActivity(DesignerGoods.this);
            }
        });
        srp = (SwipyRefreshLayout) findViewById(R.id.designer_goods_swipe_refresh);
        scrollView = (ScrollView) findViewById(R.id.scrollView9);

        srp.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        srp.setOnRefreshListener(this);

        ListViewScrollForbid listView = (ListViewScrollForbid) findViewById(R.id.designer_goods_listview);
        View v = getLayoutInflater().inflate(R.layout.list_home_item_header,null);
        topic_imageview = (ImageView) v.findViewById(R.id.iv_fra_home_abroad);
        // The header shifts list positions by one, and the click handler compensates with position
        // - 1.
        listView.addHeaderView(v);
        designerGoodsAdapter = new DesignerGoodsAdapter(this);
        designerGoodsAdapter.setData(designerJsonArray);
        listView.setAdapter(designerGoodsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A tap on the header gives index -1, which makes getJSONObject throw
                    // JSONException; the catch absorbs it, so nothing opens.
                    JSONObject jsonObject1 = designerJsonArray.getJSONObject(position - 1);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The article's Id is passed as article_id, and the activity is started with
                    // request code 1.
                    bundle.putInt("article_id", jsonObject1.getInt("Id"));
                    intent.putExtras(bundle);
                    intent.setClass(DesignerGoods.this, ArticleDetailActivity.class);
                    startAnimatedActivity(intent,1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        Intent intent = getIntent();
        // Without a type, neither request is made and the progress bar is never shown.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("type"))) return;

        type = intent.getStringExtra("type");
        // This progress bar is hidden by a successful list response or by either request's error
        // callback; a successful banner response leaves it alone.
        showProgressBar();
        requestTopic(type);
        requestDesignerList(type,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void requestDesignerList(String type,Boolean isLoadMore) {
        Map<String,String> obj = new HashMap<>();
        // The token is added only for a logged-in user, so anonymous requests carry just code,
        // last_id and size.
        if(isLogin()){
            obj.put("token", getDbUser().getToken());
        }
        obj.put("code",type);
        // A fresh load always sends "0". A load-more sends the current cursor; after a page ending
        // with Id 57, for example, it sends "57".
        obj.put("last_id", isLoadMore ? String.valueOf(lastId) : "0");
        obj.put("size", String.valueOf(20));

        RequestManager.post(this, "v1/article/list", false, "v1/article/list", obj, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                if (isProgressBarShown()) hideProgressBar();

                // The spinner is stopped before parsing, so it stops whatever the status turns out
                // to be.
                srp.setRefreshing(false);
                DBUtils.checkLoginStatus(DesignerGoods.this,json);
                try {
                    if (json.getString("status").equals("200")) {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray articleJsonArray = data.getJSONArray("list");
                        // A load-more appends into the existing array object; a fresh load swaps
                        // in the response's array instead.
                        if (isLoadMore){
                            for (int i = 0; i < articleJsonArray.length(); i++){
                                JSONObject jsonObject1 = articleJsonArray.getJSONObject(i);
                                designerJsonArray.put(jsonObject1);
                            }
                        }else{
                            designerJsonArray = articleJsonArray;
                        }
                        // setData receives the current field value either way: the same grown
                        // array after a load-more, or the new array after a fresh load.
                        designerGoodsAdapter.setData(designerJsonArray);
                        // Only a non-empty page moves the cursor, and it takes the Id of that
                        // page's last element.
                        if (articleJsonArray.length()>0){
                            JSONObject jsonObject2 = articleJsonArray.getJSONObject(articleJsonArray.length() - 1);
                            lastId = jsonObject2.getInt("Id");
                        }

                        // After a load-more, the scroll view is nudged down 100 pixels in a posted
                        // runnable, so the appended rows start coming into view.
                        if (isLoadMore){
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
                showToast(VolleyErrorHelper.getMessage(e,mContext));
                if (isProgressBarShown()) hideProgressBar();
                srp.setRefreshing(false);
            }
        });
    }

    /**
     * Fetches only the banner image from element 0 of the layout array. It never touches the list,
     * lastId or the refresh spinner.
     */
    private void requestTopic(String type){
        String url = String.format("%s/%s","v1/layout" ,type);
        RequestManager.get(this, url, false, url, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                DBUtils.checkLoginStatus(DesignerGoods.this,json);
                try {
                    if (json.getString("status").equals("200")) {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray customJsonArray = data.getJSONArray("layout");
                        JSONObject topicJsonObject = customJsonArray.getJSONObject(0);
                        JSONObject jsonObject1 = topicJsonObject.getJSONObject("attributes");
                        PicassoCache.displayViewsizePic(DesignerGoods.this,topic_imageview,jsonObject1.optString("src"));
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
                if (isProgressBarShown()) hideProgressBar();
                showToast(VolleyErrorHelper.getMessage(e,mContext));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * A top pull resets lastId and reloads the first page; a bottom pull loads the page after
     * lastId; other directions do nothing. The type used here is the one read from the intent in
     * onCreate.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if(direction == SwipyRefreshLayoutDirection.TOP){
            lastId = 0;
            requestDesignerList(type,false);
        }else if (direction == SwipyRefreshLayoutDirection.BOTTOM){
            requestDesignerList(type,true);
        }
    }
}
