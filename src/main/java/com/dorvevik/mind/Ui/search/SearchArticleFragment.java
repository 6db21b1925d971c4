/*
 * Shows article search results in a list and loads later result pages when the user pulls up from
 * the bottom. The host passes in the first page through setListData, which resets page to 1,
 * stores the keyword and totalPage, and shows or hides the no-result hint. After that, each bottom
 * pull increments page and either stops at totalPage or posts a search request with the stored
 * keyword, page and current time. A successful response appends the parsed articles to listData
 * and refreshes the adapter, while a failure or non-200 status undoes the page increment.
 * setListData depends on the adapter and views that onCreateView builds, so it must run after
 * them.
 */
package com.dorvevik.mind.Ui.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.adapter.ArticleAdapter;
import com.dorvevik.mind.Ui.Article.ArticleDetailActivity;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.model.SearchModel;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayout;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchArticleFragment extends BaseFragment {

    private SwipyRefreshLayout refreshLayout;
    private TextView hint;
    private ListView listView;
    private View noresultLayout;
    private ScrollView scrollView;
    private ArticleAdapter adapter;

    private ArrayList<ArticleModel> listData;
    /**
     * page is the last page number requested; it is raised before each load-more and lowered again
     * when that load fails. type is set once in the constructor and sent as the "type" parameter.
     */
    private int page, type;
    private String keyWord;

    private String hintTxt1 = "抱歉，没有找到“";
    private String hintTxt2 = "”的搜索结果";
    /**
     * A totalPage of 0 means there are no results: setListData then shows the hint, and any pull
     * raises page to 2, which exceeds 0 and so only shows the toast.
     */
    private int totalPage = 0;
    private SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public SearchArticleFragment() {
        type = 2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters, because setListener registers on refreshLayout and listView, which
        // initViews assigns.
        View root = inflater.inflate(R.layout.fragment_search_article, container, false);
        initViews(root);
        initData();
        setListener();
        return root;
    }

    private void initViews(View root) {
        hint = (TextView) root.findViewById(R.id.search_article_hint);

        refreshLayout = (SwipyRefreshLayout) root.findViewById(R.id.search_article_refresh);
        // With BOTTOM only, the refresh gesture works as a "load more" pull at the end of the
        // list, not as a reload from the top.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        listView = (ListView) root.findViewById(R.id.search_article_list);
        noresultLayout = root.findViewById(R.id.search_article_none_result);
        scrollView = (ScrollView) root.findViewById(R.id.search_article_scroll);

        adapter = new ArticleAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void initData() {
    }

    /**
     * Example: with totalPage 3, later pulls request pages 2 and 3. The fourth pull makes page 4,
     * which is over 3, so it shows the toast and leaves page past the limit; every later pull
     * takes that same branch.
     */
    public void setListData(ArrayList<ArticleModel> data, String keyWord, int totalPage) {
        this.listData = data;
        this.page = 1;
        this.keyWord = keyWord;
        this.totalPage = totalPage;
        adapter.setData(listData);
        // New results start at the top, not at the previous search's scroll position.
        scrollView.scrollTo(0, 0);
        if (totalPage == 0) {
            setHint(keyWord);
        } else {
            setHint(null);
        }
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {

                // page is raised before the check, so the comparison tests the page that is about
                // to be fetched.
                page++;
                if (page > totalPage) {
                    Tools.showToast("没有更多搜索结果了!");
                    refreshLayout.setRefreshing(false);
                } else {
                    sendSearchMoreRequest();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listData directly, so the adapter's rows must stay in listData
                // order.
                ArticleModel article = listData.get(position);
                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                intent.putExtra("article_id", article.getId());
                startAnimatedActivity(intent);
            }
        });
    }

    /**
     * A null keyword hides the no-result layout. A non-empty keyword shows it. An empty string
     * changes nothing.
     */
    private void setHint(String keyWord) {
        if (keyWord == null) {
            noresultLayout.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(keyWord)) {
            noresultLayout.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(hintTxt1 + keyWord + hintTxt2);
            // The red span starts right after hintTxt1 and covers keyWord.length() characters. For
            // keyword "tea" it runs from hintTxt1.length() to hintTxt1.length()+3.
            ss.setSpan(new ForegroundColorSpan(Color.RED), hintTxt1.length(), keyWord.length() + hintTxt1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hint.setText(ss);
        }
    }

    /**
     *  与该网络请求的交互返回如下：
     *  返回类型
     *      JsonObject
     *  返回参数说明
     *      搜索结果
     */
    private void sendSearchMoreRequest() {
        // A blank keyword sends no request at all.
        if (!TextUtils.isEmpty(keyWord)) {

            RequestManager.cancelAll("v1/search");
            Map<String, String> obj = new HashMap<String, String>();
            // The token is added only when a user record is stored.
            if (getDBUser() != null) {
                obj.put("token", getDBUser().getToken());
            }
            obj.put("type", "" + type);
            obj.put("page", "" + page);
            obj.put("words", keyWord);
            obj.put("time", sdf.format(new Date()));

            RequestManager.post(getActivity(), "v1/search", false, "v1/search", obj, new RequestListener() {
                @Override
                public void requestSuccess(JSONObject json) {

                    // Clears the spinner for every server response, whatever its status.
                    refreshLayout.setRefreshing(false);

                    int status = json.optInt("status");

                    // Both DBUtils calls run before the status check, so they also handle non-200
                    // responses.
                    DBUtils.checkLoginStatus(getActivity(), json);

                    DBUtils.updateUserToken(getActivity(), json, getDBUser());

                    if (status == 200) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            JSONObject search = data.optJSONObject("search");
                            SearchModel sm = SearchModel.parseJSONData(search);
                            if (sm != null) {
                                // listData is still null here if setListData was never called.
                                if (listData == null)
                                    listData = new ArrayList<ArticleModel>();
                                listData.addAll(sm.getArticleList());
                                adapter.notifyDataSetChanged();
                                // Posting defers the 100-pixel scroll until after the list has
                                // taken in the new rows, which brings some of them into view.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.smoothScrollBy(0, 100);
                                    }
                                });
                            }
                        }
                    } else {
                        // Undoes the increment, so the next pull asks for the same page again.
                        page--;
                    }
                }

                @Override
                public void requestError(VolleyError e) {
                    refreshLayout.setRefreshing(false);
                    page--;
                    showToast(VolleyErrorHelper.getMessage(e, getActivity()));
                }
            });
        }
    }
}
