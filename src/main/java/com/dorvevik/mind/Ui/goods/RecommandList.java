/*
 * Shows a paged list of recommended items in a swipe-to-refresh list and opens an item's Url when
 * it is tapped. onCreate shows a progress bar and requests the first page, and initView binds the
 * adapter to goodsJsonArray. The request callback hides the progress bar, stops the refresh
 * spinner, and then either replaces goodsJsonArray or appends to it. A pull from the top resets
 * lastId and reloads. A pull from the bottom asks for the items after lastId, which is the Id of
 * the last item in the latest non-empty page.
 */
package com.dorvevik.mind.Ui.goods;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.adapter.RecommendAdapter;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.ListViewScrollForbid;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommandList extends BaseFragmentActivity implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * This is the adapter's backing data. A fresh load replaces it and a load-more appends to it,
     * and the adapter is handed the current reference after each response.
     */
    private JSONArray goodsJsonArray = new JSONArray();      //商品列表

    private RecommendAdapter recommandAdapter;

    private SwipyRefreshLayout srp;                        //刷新控件

    /**
     * Sent as last_id on load-more. The value 0 tells the server to start from the first page.
     */
    private int lastId = 0;         //第一次加载

    private void initView() {
        srp = (SwipyRefreshLayout) findViewById(R.id.lv_recommand_swipe_refresh);
        srp.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
        // The activity handles both swipe directions itself in onRefresh.
        srp.setOnRefreshListener(this);

        ListViewScrollForbid listView2 = (ListViewScrollForbid) findViewById(R.id.listView2);
        recommandAdapter = new RecommendAdapter(this);            //设置数据
        // The adapter holds this exact array object. When a fresh load swaps in a new array,
        // requestSuccess passes the new one again.
        recommandAdapter.setData(goodsJsonArray);
        listView2.setAdapter(recommandAdapter);

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                try {
                    // The clicked position indexes goodsJsonArray directly, so each item needs a
                    // Url string. A missing key is only logged.
                    JSONObject jsonObject = goodsJsonArray.getJSONObject(postion);
                    RecommandList.this.nativeActivity(RecommandList.this, jsonObject.getString("Url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Posts a request for one page of 20 items. isLoadMore decides whether the server continues
     * from lastId or starts from 0.
     */
    private void sendGoodsListRequest(Boolean isLoadMore) {
        String URL = "v1/master/recommend_list";

        Map<String, String> params = new HashMap<>();

        // For example, after a page whose last item has Id 57, a bottom pull sends last_id=57,
        // while a top pull always sends 0.
        params.put("last_id", isLoadMore ? String.valueOf(lastId) : "0");
        params.put("size", String.valueOf(20));

        ApiClient.post2(this, URL, false, URL, params, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                showToast(error.toString());

                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                // The spinner is also stopped on failure, so a failed pull does not leave it
                // spinning.
                srp.setRefreshing(false);
            }

            @Override
            public void requestSuccess(JSONObject response) {
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                //停止刷新
                srp.setRefreshing(false);

                // Runs before the status test, so the expiry check sees every successful response
                // whatever its status.
                AuthUtil.logoutIfExpired(RecommandList.this, response);
                try {
                    // status is compared as text, so it must be the string 200.
                    if (response.getString("status").equals("200")) {
                        JSONArray resultArray = response.getJSONObject("data").getJSONArray("list");

                        if (isLoadMore) {      //  加载更多数据
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject jsonObject = resultArray.getJSONObject(i);
                                goodsJsonArray.put(jsonObject);
                            }
                        } else {
                            // A fresh load drops the old items by taking the response array as the
                            // new list.
                            goodsJsonArray = resultArray;
                        }
                        // Called in both branches so the adapter always points at the current
                        // array.
                        recommandAdapter.setData(goodsJsonArray);

                        //记录最后一个ID值
                        if (resultArray.length() > 0) {
                            // This line is reached only for a non-empty page, so an empty page
                            // leaves lastId unchanged and the next bottom pull asks from the same
                            // point.
                            JSONObject jsonObject = resultArray.getJSONObject(resultArray.length() - 1);
                            lastId = jsonObject.getInt("Id");
                        }

                    } else {
                        showToast(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If parsing failed, the msg field is still tried for the toast. A second
                    // failure is only logged.
                    try {
                        showToast(response.getString("msg"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recommand_list);

        setCustomTitle("达人推荐");

        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.returnToMainOrFinish(RecommandList.this);
            }
        });

        // The callback uses srp and recommandAdapter, and initView on the next line is what
        // assigns them.
        showProgressBar();
        sendGoodsListRequest(false);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * 实现下拉更新和上拉加载
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP is pull-to-refresh and resets the paging cursor. BOTTOM loads more, starting after
        // the current lastId.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            lastId = 0;
            sendGoodsListRequest(false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            sendGoodsListRequest(true);
        }
    }
}
