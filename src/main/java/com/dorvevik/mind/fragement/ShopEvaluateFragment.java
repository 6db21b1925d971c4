/*
 * Lists the comments on one item in one city, optionally only those with pictures, loading 20 per
 * page as the user scrolls to the end. Scrolling starts the next page once the footer is the last
 * visible row, or, for a short list, once the last row is shown. Each response updates the paging
 * flags and tells the host activity how many comments came in, if the host implements
 * CommentCountListener. The lifecycle and visibility callbacks are forwarded to VdsAgent.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.R;
import com.dorvevik.mind.adapter.CommentAdapter;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.ApiResult3;
import com.dorvevik.mind.entity.Comment;

import java.util.ArrayList;

@Instrumented
public class ShopEvaluateFragment extends Fragment {
    /**
     * onlyPic equal to 1 means picture comments only. It sets the empty text and how the counts
     * are reported.
     */
    int itemId, cityId, onlyPic;
    ListView listView;
    View footerView, rootView;
    public CommentAdapter adapter;
    LinearLayout emptyLayout;
    private TextView emptyText;
    private final int pageSize = 20;
    int page = 0;
    /**
     * loading blocks overlapping requests. Once hasMore is false, scrolling never requests again.
     */
    boolean loading = false, hasMore = true;
    /**
     * The host activity when it implements CommentCountListener, otherwise null.
     */
    CommentCountListener listener;
    /**
     * Both outcomes of this callback are ignored.
     */
    ApiCallback actionCallback = new ApiCallback() {
        @Override
        public void success(Object obj) {
        }

        @Override
        public void failure(int errorCode, String msg) {
        }
    };

    public static ShopEvaluateFragment newInstance(int onlyPic, int itemId, int
            cityId) {
        ShopEvaluateFragment fragment = new ShopEvaluateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("isOnlyPic", onlyPic);
        bundle.putInt("itemId", itemId);
        bundle.putInt("cityId", cityId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.product_evaluate_fragment, null);
        listView = (ListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        emptyLayout = (LinearLayout) rootView
                .findViewById(R.id.fragment_shop_body_empty_layout);
        emptyText = (TextView) rootView.findViewById(R.id.empty_hint);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // 判断是否滚动到底部
                boolean scrollEnd = false;
                // The end counts as reached when the footer is the last visible row. If that
                // lookup throws, the list is treated as small, and the load fires once the last
                // row is visible in a non-empty list.
                boolean isSmallList = false;
                try {
                    if (view.getPositionForView(footerView) == view
                            .getLastVisiblePosition()) {
                        scrollEnd = true;
                    }
                } catch (Exception e) {
                    isSmallList = true;
                }

                if (scrollEnd
                        || (isSmallList
                        && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0)) {
                    // loading is set before page grows, so further scroll events during the
                    // request do nothing.
                    if (hasMore && !loading) {
                        loading = true;
                        page++;
                        loadComments();
                    }

                }
            }
        });

        // 添加头部和Footer视图
        View list_header_layout = inflater.inflate(R.layout
                .shop_comment_list_header, null);// 列表头部的layout
        footerView = inflater.inflate(R.layout.comment_list_footer, null);
        listView.addHeaderView(list_header_layout);
        listView.addFooterView(footerView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        itemId = arguments.getInt("itemId");
        cityId = arguments.getInt("cityId");
        onlyPic = arguments.getInt("isOnlyPic");
        emptyText
                .setText(onlyPic == 1 ? "还没有发布带图评论" : "还没有人发布评论");
        // Set before the first load so scroll events fired while page 0 loads do not request page
        // 1.
        loading = true;
        loadComments();
    }

    public void loadComments() {
        ApiClient.getComments(itemId, cityId, page, pageSize, onlyPic,
                new ApiCallback() {

                    @Override
                    public void failure(int errorCode, String msg) {
                        // Results that arrive after the fragment is detached are dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        showToast(msg);
                        // Any failure stops paging. Only page 0 also hides the list, shows the
                        // empty layout and gets an empty adapter; a later page keeps the comments
                        // already shown.
                        loading = false;
                        hasMore = false;
                        listView.removeFooterView(footerView);
                        if (page == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            adapter = new CommentAdapter(new ArrayList<Comment>
                                    (), getActivity(),
                                    ShopEvaluateFragment.this);
                            listView.setAdapter(adapter);
                        }

                    }

                    @Override
                    public void success(Object obj) {
                        if (getActivity() == null) {
                            return;
                        }
                        ApiResult3 res = (ApiResult3) obj;
                        loading = false;
                        // The counts cover this page's items only: picture mode reports (n, 0),
                        // otherwise (n, n).
                        if (listener != null && res != null && res.getItems() != null) {
                            if (onlyPic == 1) {
                                listener.onCommentCountLoaded(res.getItems().size(), 0);
                            } else {
                                listener.onCommentCountLoaded(res.getItems().size(), res
                                        .getItems().size());
                            }
                        }
                        // A short later page ends paging but still falls through and is appended.
                        // An empty first page shows the empty layout and returns. A first page of
                        // 1 to 19 items matches neither branch, so hasMore stays true and the
                        // footer stays until a later page comes back short.
                        if ((res == null || res.getItems() == null || res.getItems()
                                .size() < 20) && page != 0) {
                            hasMore = false;
                            listView.removeFooterView(footerView);
                        } else if ((res == null || res.getItems() == null || res
                                .getItems().size() == 0) && page == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            hasMore = false;
                            listView.removeFooterView(footerView);
                            if (page == 0) {
                                adapter = new CommentAdapter(new ArrayList<Comment>(),
                                        getActivity(),
                                        ShopEvaluateFragment.this);
                                listView.setAdapter(adapter);
                            }
                            return;
                        }

                        // The first page gets a new adapter, and later pages append to it.
                        if (page == 0) {
                            adapter = new CommentAdapter(res.getItems(),
                                    getActivity(),
                                    ShopEvaluateFragment.this);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.addItems(res.getItems());
                        }
                    }
                });
    }

    public void showToast(String msg) {
        // Shows nothing once detached, and the toast is shown through VdsAgent.showToast.
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a CommentCountListener fails the cast. The error is logged and
        // listener stays null, so no counts are reported.
        try {
            listener = (CommentCountListener) activity;
        } catch (Exception e) {
            Log.e("error", "no instance of onCommentsNumChangeListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each lifecycle and visibility change is passed to VdsAgent after the superclass handles
        // it.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
