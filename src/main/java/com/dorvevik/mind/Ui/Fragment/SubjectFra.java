/*
 * Paged article list. sendArticleListRequest POSTs to "v1/article/list" with last_id as a cursor
 * and a page size of 20. A fresh load replaces the list and a load-more appends to it, and in both
 * cases lastId moves to the "Id" of the page's last article. Pull-down resets the cursor and
 * pull-up continues from it. A tapped row opens ArticleDetailActivity for a result, and the share
 * and collect counts it returns update that same row, found through the saved position. On
 * creation, any cached response for the list URL is also parsed into the list.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.adapter.ArticleAdapter;
import com.dorvevik.mind.Ui.Article.ArticleDetailActivity;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.Cache;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayout;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略
 */
public class SubjectFra extends BaseFragment implements AdapterView.OnItemClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    public static String FRAGMENT_TAG = SubjectFra.class.getSimpleName();
    private ListView listView;
    private SwipyRefreshLayout srp;

    /**
     * Adapter is created once; each new or grown list is handed to it through setData.
     */
    private ArticleAdapter adapter;

    /**
     * Replaced on fresh loads and cache reads, extended on load-more; onItemClick and
     * onActivityResult index into it.
     */
    private ArrayList<ArticleModel> list;
    /**
     * Cursor: the Id of the last article received, with 0 meaning first page. For example, a page
     * ending in Id 57 makes the next load-more send last_id=57.
     */
    private int lastId = 0;
    /**
     * Row last tapped, so that onActivityResult knows which model to update.
     */
    private int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fra_subject, null);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is not checked; any OK result with a "data" bundle updates the saved
        // row, and getInt gives 0 for a missing count.
        if (resultCode == getActivity().RESULT_OK) {
            Bundle bundle = data.getBundleExtra("data");
            if (bundle != null) {
                list.get(position).setShareNum(bundle.getInt("ShareNum"));
                list.get(position).setCollectNum(bundle.getInt("CollectNum"));
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        srp = (SwipyRefreshLayout) getView().findViewById(R.id.srp_subject_swipe_refresh);
        srp.setOnRefreshListener(this);
        // 设置srp样式
        srp.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);

        listView = (ListView) getView().findViewById(R.id.lv_subject);
        adapter = new ArticleAdapter(getActivity());
        adapter.setData(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        // The request is queued before the cache is read, so the cached list fills the adapter
        // first and the response later replaces or extends it.
        showProgressBar();
        sendArticleListRequest(false);

        Cache cache = RequestManager.mRequestQueue.getCache();
        Cache.Entry entry = cache.get(RequestManager.getAbsoluteUrl("v1/article/list"));
        if (entry != null) {
            try {
                String data_string = new String(entry.data, "UTF-8");
                // Cached body layout: {"data":{"list":[...]}}, decoded as UTF-8.
                JSONArray array = new JSONObject(data_string).optJSONObject("data").optJSONArray("list");
                list = ArticleModel.parseJSONDataForList(array);
                adapter.setData(list);
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initTitleBar() {
        TextView tv = (TextView) getView().findViewById(R.id.titleActionbar);
        tv.setVisibility(View.VISIBLE);
        tv.setText("攻略");
        getView().findViewById(R.id.actionbar_leftBtn).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.leftNavImageView).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.rightActionBtn).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.rightNavImageView).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.iv_message_num).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Saved before launching the detail screen so the result can find its row.
        this.position = position;
        ArticleModel item = list.get(position);
        Intent data = new Intent(getActivity(), ArticleDetailActivity.class);
        data.putExtra("article_id", item.getId());
        startActivityForResult(data, 200);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        // Pulling down resets the cursor and replaces the list. Pulling up appends the page that
        // follows lastId, or replaces the list with the first page while lastId is 0.
        if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
            lastId = 0;
            sendArticleListRequest(false);
        } else if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
            sendArticleListRequest(lastId != 0);
        }
    }

    private void sendArticleListRequest(final Boolean isLoadMore) {
        Map<String, String> param = new HashMap<>();
        // A token is sent only when a user is stored locally.
        if (getDBUser() != null) {
            param.put("token", getDBUser().getToken());
        }
        param.put("code", "allcolumn");
        param.put("last_id", String.valueOf(lastId));
        param.put("size", String.valueOf(20));

        // lastId==0 is passed as the third argument, so first-page requests differ from later
        // pages in that flag.
        RequestManager.post(getActivity(), "v1/article/list", lastId==0, "v1/article/list", param, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                if (isProgressBarShown())
                    hideProgressBar();
                if (srp.isRefreshing())
                    srp.setRefreshing(false);

                int status = json.optInt("status");
                DBUtils.checkLoginStatus(getActivity(), json);
                if (status == 200) {
                    JSONObject data = json.optJSONObject("data");
                    try {
                        if (data != null) {
                            JSONArray array = data.optJSONArray("list");
                            // Fresh load: replace. Load-more: append after the rows already shown.
                            if (!isLoadMore) {
                                list = ArticleModel.parseJSONDataForList(array);
                            } else {
                                list.addAll(ArticleModel.parseJSONDataForList(array));
                            }
                            if (array != null) {
                                // An empty page gives index -1, which throws JSONException; the
                                // catch shows "msg", and setData is not called.
                                JSONObject jsonObject = array.getJSONObject(array.length() - 1);
                                lastId = jsonObject.getInt("Id");
                            } else {
                                Tools.showToast(json.optString("msg"));
                            }
                            adapter.setData(list);
                            // After an append, the list scrolls 100 pixels over 100 ms to show
                            // that more rows arrived.
                            if (isLoadMore)
                                listView.smoothScrollBy(100, 100);
                        }
                    } catch (JSONException e) {
                        showToast(json.optString("msg"));
                    }
                } else {
                    showToast(json.optString("msg"));
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // Errors show a message, then stop the progress bar and spinner, but lastId and
                // the list stay as they were.
                showToast(VolleyErrorHelper.getMessage(e, getActivity()));
                if (isProgressBarShown())
                    hideProgressBar();
                if (srp.isRefreshing())
                    srp.setRefreshing(false);
            }
        });
    }

}
