/*
 * Shows a pull-to-refresh list of custom items under a header banner. Both are filled by one GET
 * to v1/layout/<type>, where type comes from the launching intent. The response's layout array is
 * read by position: element 0 supplies the banner image, and the children of element 1 are parsed
 * into CustomGoodModel rows for the adapter. Refresh works only from the top and repeats the same
 * request. Without a type extra, no request is ever made.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Adapter.CustomGoodsAdapter;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.CustomGoodModel;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayout;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomGoods extends BaseFragmentActivity implements SwipyRefreshLayout.OnRefreshListener{
    /**
     * Holds the parsed rows. It is null until the first successful response and is replaced as a
     * whole on each refresh.
     */
    private List<CustomGoodModel> data;
    private SwipyRefreshLayout srp;
    private CustomGoodsAdapter customGoodsAdapter;
    private ImageView topic_imageview;
    /**
     * Holds the layout code from the intent. It stays null when the extra is absent, and onRefresh
     * checks for that.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_goods);
        PushAgent.getInstance(this).onAppStart();
        setCustomTitle("定制");
        // The left button goes to the main activity instead of simply closing this screen.
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.skipMainActivity(CustomGoods.this);
            }
        });

        srp = (SwipyRefreshLayout) findViewById(R.id.custom_goods_swipe_refresh);
        // The direction is fixed to TOP, and onRefresh also ignores any other direction.
        srp.setDirection(SwipyRefreshLayoutDirection.TOP);
        srp.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        srp.setOnRefreshListener(this);

        ListView listView = (ListView) findViewById(R.id.custom_goods_listview);
        View v = getLayoutInflater().inflate(R.layout.list_home_item_header,null);
        topic_imageview = (ImageView) v.findViewById(R.id.iv_fra_home_abroad);
        // Adding a header shifts list positions by one, and the click handler undoes that shift
        // with position - 1.
        listView.addHeaderView(v);
        customGoodsAdapter = new CustomGoodsAdapter(this);
        // data is still null at this point; the real rows arrive through setData in the response
        // handler.
        customGoodsAdapter.setData(data);
        listView.setAdapter(customGoodsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the header gives position 0, so get(-1) throws, and a tap before data
                // has loaded throws on null. In both cases the catch absorbs the error and nothing
                // opens.
                try {
                    CustomGoodModel customGoodModel = data.get(position - 1);
                    nativeActivity(CustomGoods.this,customGoodModel.getHref());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Intent intent = getIntent();
        // With no intent or an empty type extra, the screen stays empty and no progress bar is
        // shown.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("type"))) return;
        type = intent.getStringExtra("type");
        // The progress bar is hidden again in either callback, success or error.
        showProgressBar();
        requestData(type);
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

    private void requestData(String type) {
        // A type of "abc", for example, gives "v1/layout/abc". The same string is passed both as
        // the URL and as the following argument of RequestManager.get.
        String url = String.format("%s/%s","v1/layout" ,type);
        RequestManager.get(this, url, false, url, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                if (isProgressBarShown()) hideProgressBar();

                srp.setRefreshing(false);
                DBUtils.checkLoginStatus(CustomGoods.this,json);
                try {
                    if (json.getString("status").equals("200")) {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray customJsonArray = data.getJSONArray("layout");
                        // The layout is read by position: index 0 must be the banner and index 1
                        // the list. Fewer than two elements throws, which reaches the catch and
                        // shows the network error string.
                        JSONObject topicJsonObject = customJsonArray.getJSONObject(0);
                        JSONObject jsonObject1 = topicJsonObject.getJSONObject("attributes");
                        // An empty or missing src falls back to the bundled default background.
                        if (!TextUtils.isEmpty(jsonObject1.optString("src"))){
                            PicassoCache.displayViewsizePic(CustomGoods.this,topic_imageview,jsonObject1.optString("src"));
                        } else{
                            topic_imageview.setImageResource(R.drawable.ic_default_bg);
                        }
                        JSONObject customObject = customJsonArray.getJSONObject(1);
                        JSONArray jsonArray = customObject.getJSONArray("children");
                        // Storing the list in the field makes the click handler index the same
                        // list that the adapter shows.
                        CustomGoods.this.data = CustomGoodModel.parseCustomListFromJsonData(jsonArray);
                        customGoodsAdapter.setData(CustomGoods.this.data);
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
                srp.setRefreshing(false);
                if (isProgressBarShown())hideProgressBar();
                showToast(VolleyErrorHelper.getMessage(e,mContext));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only a top pull triggers a request. When no type was supplied, the spinner is cleared
     * straight away, because no callback would ever clear it.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP){
            if (TextUtils.isEmpty(type)) {
                srp.setRefreshing(false);
                return;
            }
            requestData(type);
        }
    }
}
