/*
 * Shows the logged-in user's important notices in a pull-to-refresh, paged list backed by
 * NoticeAdapter. loadNotices fetches pages through the application's api with lastTime as cursor;
 * here `true` restarts from the first page and `false` appends. Reloads come from first
 * visibility, a pending refresh request, a login change seen in onResume, any NOTICEDATA
 * broadcast, and adapter data changes, which also broadcast to other screens. Logged-out users get
 * a cleared list and a message without any request.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.NoticeData;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.EmptyView;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.adapter.NoticeAdapter;

import java.util.List;

public class ImportantNoticeFragment extends SupportBaseFragment {

    PtrClassicFrameLayout refreshLayout;
    ListView listView;
    NoticeAdapter adapter;
    EmptyView emptyView;
    /**
     * Login state at the last check; onResume reloads when it differs from the current state.
     */
    boolean loggedIn;
    /**
     * Makes the automatic refresh on first visibility happen only once.
     */
    boolean loaded = false;
    /**
     * Constant 0, passed as the page flag with every request.
     */
    final int pageFlag = 0;
    /**
     * Paging cursor taken from the last item's gift time; null asks for the first page.
     */
    String lastTime = null;
    /**
     * One-shot flag consumed by the next setUserVisibleHint, which then refreshes even while the
     * page is not visible.
     */
    boolean refreshRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.base_list_refersh_layout, container, false);
    }


    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so the receiver is live only while this
        // fragment's view exists.
        getActivity().unregisterReceiver(loginReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // A login or logout since the last check reloads the first page and switches the empty
        // text to match.
        if (isUserLoggedIn() != loggedIn) {
            loadNotices(true);
            if (!isUserLoggedIn()) {
                emptyView.emptyTextView.setText("很抱歉，未登录用户暂不支持记录提醒信息呢");
            } else {
                emptyView.emptyTextView.setText("很抱歉，你尚未添加任何提醒，添加试试吧");
            }
        }
        loggedIn = isUserLoggedIn();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = findViewSafely(R.id.base_list_refersh_layout_ptrClassicFrameLayout);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLoadMoreEnable(true);
        listView = findViewSafely(R.id.base_list_refersh_layout_listView);
        adapter = new NoticeAdapter(getActivity());
        listView.setAdapter(adapter);
        emptyView = new EmptyView(getActivity());
        emptyView.emptyImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.cry1));
        // The list shows the empty view's own pull layout when it has no rows, so pulling still
        // reloads with an empty list.
        listView.setEmptyView(emptyView.refreshLayout);
        ((RelativeLayout) findViewSafely(R.id.base_list_refersh_layout_relativeLayout)).addView(emptyView);
        loggedIn = isUserLoggedIn();
        if (!isUserLoggedIn()) {
            emptyView.emptyTextView.setText("很抱歉，未登录用户暂不支持记录提醒信息呢");
        }
        bindListeners();
        IntentFilter filter = new IntentFilter("cn.dorvevik.mind.broadcastreceiverregister.NOTICEDATA");
        getActivity().registerReceiver(loginReceiver, filter);
        // Replays the current visibility now that refreshLayout exists, because hints delivered
        // before view creation stopped at its null check.
        setUserVisibleHint(getUserVisibleHint());
    }

    private void autoRefresh() {
        // Posted so the refresh starts after layout; it runs the pull handler, which calls
        // loadNotices(true).
        refreshLayout.post(new Runnable() {

            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        });
    }

    public void setRefreshRequested(boolean refresh){
        refreshRequested = refresh;
    }

    public void loadNotices(final boolean refresh) {
        //判断当前用户类型，如果为游客，提示重新登入
        if (!isUserLoggedIn()) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
            if (emptyView.refreshLayout.isRefreshing()) {
                emptyView.refreshLayout.refreshComplete();
            }
            if (adapter.getCount() > 0) {
                adapter.getNotices().clear();
                adapter.notifyDataSetChanged();
            }
            emptyView.emptyTextView.setText("很抱歉，未登录用户暂不支持记录提醒信息呢");
            return;
        }
        if (refresh) {
            lastTime = null;
        }
        // No request is made when the application object is unavailable.
        if(getMindApplication3() != null) {
            getMindApplication3().api.getNoticeImportant(getContext(), getDbUser2().getToken(),
                    lastTime, pageFlag, new ApiCallbackListener() {

                        public void handleNotices(NoticeData notices) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.refreshComplete();
                            }
                            if (emptyView.refreshLayout.isRefreshing()) {
                                emptyView.refreshLayout.refreshComplete();
                            }
                            // On a reload the old items are removed only when the response
                            // arrives, so they stay visible while loading.
                            if (refresh && adapter.getCount() > 0) {
                                adapter.getNotices().clear();
                                adapter.notifyDataSetChanged();
                            }
                            // Missing data settles load-more with false only when appending; a
                            // reload just leaves the list cleared.
                            if (notices == null || notices.getList() == null) {
                                if (!refresh) {
                                    refreshLayout.loadMoreComplete(false);
                                }
                            } else {
                                List<NoticeData.NoticeItem> rawNotices = notices.getList();
                                if (refresh) {
                                    refreshLayout.setLoadMoreEnable(true);
                                }
                                if (rawNotices.size() > 0) {
                                    adapter.addNotices(rawNotices);
                                }
                                // A page of fewer than 5 items gets loadMoreComplete(false) and a fuller page
                                // gets loadMoreComplete(true). For example, 3 items gives loadMoreComplete(false).
                                if (rawNotices.size() < 5) {
                                    refreshLayout.loadMoreComplete(false);
                                } else {
                                    refreshLayout.loadMoreComplete(true);
                                }
                            }
                            if (adapter.getCount() == 0) {
                                emptyView.emptyTextView.setText("很抱歉，你尚未添加任何提醒，添加试试吧");
                            }
                        }

                        @Override
                        public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.refreshComplete();
                            }
                            if (emptyView.refreshLayout.isRefreshing()) {
                                emptyView.refreshLayout.refreshComplete();
                            }
                            // After a failure with no rows the add-a-reminder message is shown,
                            // then the error's message is toasted.
                            if (adapter.getCount() == 0) {
                                emptyView.emptyTextView.setText("很抱歉，你尚未添加任何提醒，添加试试吧");
                            }
                            showToast(error.getMsg());
                        }

                        @Override
                        public void onSuccess(Object object) {
                            handleNotices((NoticeData) object);
                        }
                    });
        }
    }

    private void bindListeners() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadNotices(true);
            }
        });
        emptyView.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadNotices(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The cursor is the last item's gift time, and a date-only value of under 11
                // characters gets a midnight suffix. For example, a 10-character date becomes that
                // date plus " 00:00:00".
                lastTime = adapter.getNotice(adapter.getCount() - 1).getGift_time();
                if (!TextUtils.isEmpty(lastTime) && lastTime.length() < 11)
                    lastTime += " 00:00:00";
                loadNotices(false);
            }
        });
        adapter.setListener(new NoticeAdapter.NoticeChangeListener() {
            @Override
            public void onDataChanged() {
                // Reloads this list, then broadcasts NOTICEDATA with no type. GiftNoticeFragment
                // instances reload on that, and this fragment's own receiver reloads again.
                autoRefresh();
                getActivity().sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister.NOTICEDATA"));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logged out and becoming visible: no refresh at all.
        if (!isUserLoggedIn() & isVisibleToUser) {
            return;
        }
        // Refresh when the view exists and either the page is visible for the first time or a
        // refresh was requested. A pending request fires even when the page is not visible and is
        // cleared after use.
        if (refreshLayout != null && ((isVisibleToUser && !loaded) || refreshRequested)) {
            autoRefresh();
            loaded = true;
            if(refreshRequested){
                refreshRequested = false;
            }
        }
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every NOTICEDATA broadcast reloads the first page, whatever its type extra.
            loadNotices(true);
        }

    };
}
