/*
 * Shows paged article search results for a keyword taken from the hosting activity's "title"
 * extra, in a pull-to-refresh list with load-more. A refresh from either the list's layout or the
 * empty view's layout calls loadData(false), which restarts at page 1, and load-more calls
 * loadData(true), which asks for the next page. The response callback merges each page into the
 * shared articles list, stops whichever spinner is running, and tells the layout whether another
 * page may exist, judged by whether a full page of 10 came back. onCreateViewLazy must set the
 * layout, then build views, then attach listeners, and pending requests are cancelled when the
 * view is destroyed.
 */
package com.dorvevik.mind.Ui.ArticleAndGoods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Article.ArticleDetailActivity;
import com.dorvevik.mind.Ui.BaseUi.EmptyView;
import com.dorvevik.mind.adapter.ArticleAdapter;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.widget.ViewPagerIndicator.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchArticleFragment extends BaseFragment {
    private ListView listView;
    private ArticleAdapter adapter;
    private ArrayList<ArticleModel> articles = new ArrayList<ArticleModel>();
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Last requested page, kept as a string because it is sent as a request parameter;
     * loadData(true) increments it and loadData(false) resets it.
     */
    private String pageNumber = "1";
    /**
     * Stays empty until the delayed runnable in initViews reads the intent; if the extra is empty
     * no automatic search is started.
     */
    private String keyword = "";
    private EmptyView emptyView;
    private RelativeLayout container;

    private void loadData(final boolean loadMore){
        // Asks ApiClient to cancel earlier requests tagged with this fragment, so a slow older
        // page cannot land after a newer one.
        ApiClient.cancelRequests(SearchArticleFragment.this);
        if (!loadMore) {
            pageNumber = "1";
        } else {
            // Load-more on an empty list starts over at page 1 instead of advancing; otherwise
            // page "3" becomes "4".
            if (articles != null && articles.size() != 0) {
                pageNumber = "" + (Integer.parseInt(pageNumber) + 1);
            } else {
                pageNumber = "1";
            }
        }
        Map<String,String> params = new HashMap<>();
        // The token is only sent when a user is present; anonymous searches omit it.
        if (getCurrentUser() != null){
            params.put("token",getCurrentUser().getToken());
        }
        params.put("words",keyword);
        params.put("type", "r");
        params.put("page",pageNumber);
        // Page size 10 is the same number the success callback uses to decide whether more pages
        // may exist.
        params.put("size",String.valueOf(10));
        ApiClient.postWithUrl(getActivity(), "", true, SearchArticleFragment.this, params,
                ApiConfig.buildUrl("v1/search/article"), new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        // Both spinners are checked because either refresh layout can have started
                        // this request.
                        if (emptyView.refreshLayout.isRefreshing()) {
                            emptyView.refreshLayout.refreshComplete();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.refreshComplete();
                        }
                        // Passing false ends the load-more footer without offering a further page.
                        if(loadMore){
                            refreshLayout.loadMoreComplete(false);
                        }
                        // Spinners are stopped even when detached; only the toast needs an
                        // attached activity.
                        if (getActivity() == null || error == null) return;
                        String toast = error.toString();
                        if(!TextUtils.isEmpty(toast)) {
                            showToast(toast);
                        }
                    }

                    @Override
                    public void requestSuccess(JSONObject jsonObject) {
                        // Token expiry and renewal are handled before the list is touched.
                        AuthUtil.logoutIfExpired(getActivity(), jsonObject);
                        AuthUtil.saveTokenFromResponse(getActivity(),jsonObject, getCurrentUser());
                        if (emptyView.refreshLayout.isRefreshing()) {
                            emptyView.refreshLayout.refreshComplete();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.refreshComplete();
                        }
                        try{
                            String status = jsonObject.optString("status");
                            if("200".equals(status)){
                                JSONObject data = jsonObject.optJSONObject("data");
                                JSONArray list = data.optJSONArray("list");
                                ArrayList<ArticleModel> tempArticles = ArticleModel.parseSearchJson(list);
                                // A refresh replaces the list with the new page, while load-more
                                // appends to it.
                                if (tempArticles != null && tempArticles.size() > 0) {
                                    if(!loadMore){
                                        articles.clear();
                                        articles.addAll(tempArticles);
                                        refreshLayout.setLoadMoreEnable(true);
                                    }else{
                                        articles.addAll(tempArticles);
                                    }
                                    // A short page marks the end: 7 items gives
                                    // loadMoreComplete(false); exactly 10 gives true, and if
                                    // nothing follows, the next load-more returns empty and closes
                                    // it.
                                    if (tempArticles.size() < 10) {
                                        refreshLayout.loadMoreComplete(false);
                                    }else {
                                        refreshLayout.loadMoreComplete(true);
                                    }
                                }else{
                                    // An empty page on refresh leaves the previous results on
                                    // screen.
                                    if(loadMore){
                                        refreshLayout.loadMoreComplete(false);
                                    }
                                }
                                // The adapter always receives the same list instance, so this call
                                // pushes the updated contents.
                                adapter.setArticles(articles);
                            }else{
                                if(loadMore){
                                    refreshLayout.loadMoreComplete(false);
                                }
                            }
                        }catch(Exception e){
                            if(loadMore){
                                refreshLayout.loadMoreComplete(false);
                            }
                        }
                    }
                });
    }

    private void initViews(){
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.base_list_refersh_layout_ptrClassicFrameLayout);
        // Keeps horizontal swipes, such as paging between tabs, from being taken as a pull-down.
        refreshLayout.disableWhenHorizontalMove(true);
        listView = (ListView) findViewById(R.id.base_list_refersh_layout_listView);
        adapter = new ArticleAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        adapter.setArticles(articles);
        // The empty view carries its own refresh layout and is set as the list's empty view, so a
        // user can still pull to search again when there are no results.
        emptyView = new EmptyView(getActivity());
        emptyView.emptyTextView.setText("\u62a5\u544a\u5927\u738b\uff0c\u653b\u7565\u88ab\u5996\u7cbe\u6293\u8d70\u4e86!");
        emptyView.emptyImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.cry1));
        listView.setEmptyView(emptyView.refreshLayout);
        container = (RelativeLayout) findViewById(R.id.base_list_refersh_layout_relativeLayout);
        container.addView(emptyView);

        // Start the search once the layout is ready, using the keyword passed to the activity
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Intent intent = getActivity().getIntent();
                if (intent == null) {
                    return;
                }
                String str = intent.getStringExtra("title");
                if(!TextUtils.isEmpty(str)){
                    keyword = str;
                    // autoRefresh triggers the PtrHandler set in initListeners, which calls
                    // loadData(false) with this keyword.
                    refreshLayout.autoRefresh(true);
                }

            }
        }, 150L);
    }

    private void initListeners(){
        emptyView.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadData(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the list, such as footer rows, are ignored by the size check
                // below.
                if(getActivity() == null || position < 0)return;
                try {
                    if (position < articles.size()) {
                        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                        ArticleModel article = articles.get(position);
                        // Type 2 articles, and articles with a sub cover, open with an animation;
                        // others hand the item's image through the application object and pass the
                        // row's top offset to the detail screen.
                        if (article.getType() == 2){
                            intent.putExtra("article_id", article.getId());
                            startActivityWithAnim(intent);
                        } else if (TextUtils.isEmpty(article.getSubCover())){
                            ImageView imageView = (ImageView)view.findViewById(R.id.item_article_image);
                            MindApplication.getInstance().defaultAvatar = imageView.getDrawable();
                            intent.putExtra("imgY",view.getTop());
                            intent.putExtra("article_id", article.getId());
                            startActivity(intent);
                        } else {
                            intent.putExtra("article_id", article.getId());
                            startActivityWithAnim(intent);
                        }
                        // Records an analytics event carrying the clicked article id.
                        Map<String,String> params = new HashMap<String, String>();
                        params.put("article_id", "" +article.getId());
                        MobclickAgent.onEvent(getActivity(),"selectgift_articlelist_click",params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadData(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadData(true);
            }
        });
    }

    @Override
    protected void onDestroyViewLazy() {
        // Cancels before super so no callback reaches views that are being torn down.
        ApiClient.cancelRequests(this);
        super.onDestroyViewLazy();
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // initListeners uses emptyView and refreshLayout, so it must run after initViews.
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.base_list_refersh_layout);
        initViews();
        initListeners();
    }
}
