/*
 * Shows a pull-to-refresh list of articles fetched ten at a time and opens the matching screen
 * when a row is tapped. Pull-to-refresh and the automatic refresh posted in onViewCreated call
 * loadArticles(false), which empties the adapter and asks from id "0". The load-more listener
 * calls loadArticles(true), which asks for articles after the last row's id. Responses append to
 * the adapter, close the refresh spinner and tell the layout whether another page may exist.
 */
package com.dorvevik.mind.Ui.Fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Article.ArticleDetailActivity;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.adapter.ArticleAdapter;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.model.ArticleUtils;
import com.dorvevik.mind.model.NetListener;
import com.dorvevik.mind.net.RequestError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ArticleListFragment extends SupportBaseFragment {
    PtrClassicFrameLayout refreshLayout;
    ListView listView;
    ArticleAdapter adapter;


    /**
     * 加载文章列表，每页10条
     *
     * @param loadMore 为true时从最后一篇文章之后继续加载，否则清空后重新加载
     */
    private void loadArticles(final boolean loadMore) {
        // "0" is the starting cursor: a refresh always uses it, and a load-more on an empty list
        // falls back to it, so the first page is requested either way.
        String currentId = "0";
        if (loadMore) {
            if (adapter.getCount() > 0) {
                // The cursor is the last row's id as a string; e.g. if the last shown article has
                // id 532, the request continues after "532".
                currentId = adapter.getArticle(adapter.getCount() - 1).getId() + "";
            }
        } else {
            // A refresh drops every loaded row before asking, so the new page is appended to an
            // empty adapter rather than merged with old pages.
            adapter.clear();
        }
        // The answer belongs to the page that asked: a page rebuilt since (new tab titles) has
        // asked again itself.
        final ArticleAdapter asking = adapter;
        // The page size goes out as the string "10" and must match the 10 compared against below,
        // which decides whether paging stays open.
        ArticleUtils.getArticlesByCodeAndSort(getActivity(), "homeArtcle", getDbUser2(), currentId, "", "", String.valueOf(10), new NetListener() {
            @Override
            public void onSuccess(Object response) {
                if (asking != adapter) {
                    return;
                }
                // The spinner is closed before parsing, so it stops even when the body is
                // malformed and the catch path runs.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                try {
                    JSONObject json = (JSONObject) response;
                    JSONObject dataJson = ((JSONObject) response).optJSONObject("data");
                    String status = json.optString("status");
                    // A missing "data" object makes dataJson null and throws here; the catch below
                    // then closes load-more and shows the failure toast.
                    ArrayList<ArticleModel> array_articles = ArticleModel.parseJSONDataForList(dataJson.optJSONArray("list"));
                    if (array_articles != null && array_articles.size() != 0) {
                        // Only a refresh that returned rows re-enables load-more, so a list that
                        // earlier reached its end can page again after a refresh.
                        if (!loadMore) {
                            refreshLayout.setLoadMoreEnable(true);
                        }

                        adapter.appendArticles(array_articles);

                        // A short page marks the end: e.g. 7 articles returned is fewer than the
                        // 10 asked for, so loadMoreComplete(false) is passed; exactly 10 passes
                        // true.
                        if (array_articles.size() < 10) {
                            refreshLayout.loadMoreComplete(false);
                        } else {
                            refreshLayout.loadMoreComplete(true);
                        }
                    } else {
                        // An empty refresh leaves the load-more state as it was, while an empty
                        // load-more closes paging.
                        if (loadMore) {
                            refreshLayout.loadMoreComplete(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    if (loadMore) {
                        refreshLayout.loadMoreComplete(false);
                    }
                    // getActivity() is null once the fragment is detached, so the toast is skipped
                    // when the answer arrives after the user has left.
                    if (getActivity() != null) {
                        showToast("加载失败，请稍后重试");
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                // Spinner and load-more state are reset first, so they stop even if showing the
                // error throws.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }

                if (loadMore) {
                    refreshLayout.loadMoreComplete(false);
                }
                try {
                    if (getActivity() == null) {
                        return;
                    }
                    if (error != null) {
                        String error2String = error.toString();
                        if (!TextUtils.isEmpty(error2String)) {
                            showToast(error2String);
                        }
                    }
                } catch (Exception ex) {
                }
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_tab2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrClassicFrameLayout);
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new ArticleAdapter(getContext());
        listView.setAdapter(adapter);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadArticles(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadArticles(true);
            }
        });
        //主动触发刷新
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        });

        /**
         * 列表点击
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while handling a row ends the tap with nothing opened, for example
                // a missing package model or a host that is not a BaseFragmentActivity.
                try {
                    ArticleModel item = (ArticleModel) parent.getAdapter().getItem(position);
                    // Type 3 rows open their package href. Type 2 rows always open the article
                    // detail screen with the animated start. Any other type depends on whether it
                    // has a sub-cover image.
                    if (item.getType() == 3) {
                        //package
                        startNativeActivity(getActivity(), item.getArticlePackageModel().getAttributes().getHref());

                        Map<String, String> map = new HashMap<String, String>();
                        // Concatenating with "" turns a null href into the text "null" instead of
                        // putting a null value in the event map.
                        map.put("href", "" + item.getArticlePackageModel().getAttributes().getHref());
                        MobclickAgent.onEvent(getActivity(), "home_article_box_click", map);
                    } else if (item.getType() == 2) {
                        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                        intent.putExtra("article_id", item.getId());
                        ((BaseFragmentActivity) getActivity()).startAnimatedActivity(intent);

                        //文章点击量统计
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("article_id", item.getId() + "");
                        MobclickAgent.onEvent(getActivity(), "home_article_click", map);

                    } else {
                        if (!TextUtils.isEmpty(item.getSubCover())) {
                            Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                            intent.putExtra("article_id", item.getId());

                            ((BaseFragmentActivity) getActivity()).startAnimatedActivity(intent);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("article_id", item.getId() + "");
                            MobclickAgent.onEvent(getActivity(), "home_article_click", map);
                        } else {
                            // Without a sub-cover, the row's current image drawable is stored on
                            // the application object first. The detail screen then opens with a
                            // plain startActivity instead of the animated start.
                            ImageView listImage = (ImageView) view.findViewById(R.id.item_article_image);

                            MindApplication app = MindApplication.getInstance();
                            app.defaultAvatar = listImage.getDrawable();

                            Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                            intent.putExtra("article_id", item.getId());
                            getActivity().startActivity(intent);

                            //文章点击量统计
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("article_id", item.getId() + "");
                            MobclickAgent.onEvent(getActivity(), "home_article_click", map);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
    }
}
