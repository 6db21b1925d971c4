/*
 * Shows a goods ranking list with three tabs that share one adapter and one scroll view. Each tab
 * has a type from 1 to 3, and its list is cached the first time it loads, so switching back to a
 * loaded tab reuses the cache unless the user pulls to refresh. Each tab also remembers its own
 * scroll offset. A scroll listener fades the title bar from transparent to white over the first
 * half of the scroll view's height.
 */
package com.dorvevik.mind.Ui.goods;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.Error;
import com.dorvevik.mind.Api.model.RankList;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.adapter.RankListAdapter;
import com.dorvevik.mind.widget.CustomeScrollView;
import com.dorvevik.mind.widget.ListViewForScrollViewAndFooter;

import java.util.List;

//排行榜
public class RankListActivity extends BaseFragmentActivity {
    RadioGroup rb_rankList_tab;
    RadioButton rb_rankList_tab1;
    RadioButton rb_rankList_tab2;
    RadioButton rb_rankList_tab3;
    ListViewForScrollViewAndFooter listView_tab;
    LinearLayout ll_rankList_bg;
    CustomeScrollView scrollView;
    RelativeLayout title_bar;
    PtrClassicFrameLayout ptrClassicFrameLayout;

    List<RankList.GoodsListBean> goodsListBeen1;
    List<RankList.GoodsListBean> goodsListBeen2;
    List<RankList.GoodsListBean> goodsListBeen3;

    ImageButton icon_back;
    TextView title;

    RankListAdapter rankListAdapter;

    /**
     * Starts at 2, so the second tab's data loads first; this assumes the layout checks
     * rb_rankList_tab2 by default.
     */
    int type = 2;
    /**
     * Holds one saved scroll offset per tab, indexed by type - 1.
     */
    int currentScroll[] = new int[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);
        initViews();
        initListener();
        initData();
    }

    private void initData() {
        getRankListData();
    }

    private void initListener() {
        // Pulling down reloads the current tab's list and overwrites its cache.
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getRankListData();
            }
        });
        rb_rankList_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves type unchanged, and switchListView then reshows the
                // current tab.
                switch (checkedId) {
                    case R.id.rb_rankList_tab1:
                        type = 1;
                        break;
                    case R.id.rb_rankList_tab2:
                        type = 2;
                        break;
                    case R.id.rb_rankList_tab3:
                        type = 3;
                        break;
                }
                switchListView(type);
            }
        });

        scrollView.setOnScrollViewListener(new CustomeScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The offset is saved under whichever tab is current when the scroll happens,
                // including scrolls caused by switchListView.
                currentScroll[type - 1] = t;
                // With a measured height of 1000 and t = 250, radio is 250 / 500 = 0.5, so alpha
                // is 127. From t = 500 onward, radio is clamped to 1 and the bar is opaque white.
                float radio = (float) t / (scrollView.getMeasuredHeight() / 2);
                if (radio > 1) radio = 1;
                int alpha = (int) (255 * radio);
                int color = Color.argb(alpha, 255, 255, 255);
                ColorDrawable colorDrawable = new ColorDrawable(color);
                title_bar.setBackgroundDrawable(colorDrawable);

                title.setAlpha(radio);
                // Past 70% opacity, the back icon switches to the version that stays visible on a
                // light bar.
                if (radio > 0.7) {
                    icon_back.setImageResource(R.mipmap.icon_back_with_background);
                } else {
                    icon_back.setImageResource(R.mipmap.icon_back_wite);
                }
            }
        });

        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        rb_rankList_tab = (RadioGroup) find(R.id.rb_rankList_tab);
        rb_rankList_tab1 = (RadioButton) find(R.id.rb_rankList_tab1);
        rb_rankList_tab2 = (RadioButton) find(R.id.rb_rankList_tab2);
        rb_rankList_tab3 = (RadioButton) find(R.id.rb_rankList_tab3);
        listView_tab = (ListViewForScrollViewAndFooter) find(R.id.listView_tab);
        ll_rankList_bg = (LinearLayout) find(R.id.ll_rankList_bg);
        scrollView = (CustomeScrollView) find(R.id.scrollView);
        title_bar = (RelativeLayout) find(R.id.title_bar);
        title = (TextView) findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) find(R.id.list_refersh_layout_ptrClassicFrameLayout);
        find(R.id.title_divider).setVisibility(View.GONE);
        icon_back = (ImageButton) findViewById(R.id.title_left_1);
        icon_back.setImageResource(R.mipmap.icon_back_wite);
        title.setText(R.string.rankList_title);
        // The title starts invisible and is faded in by the scroll listener.
        title.setAlpha(0);
        rankListAdapter = new RankListAdapter(this);
        listView_tab.setAdapter(rankListAdapter);
        scrollView.scrollTo(0, 0);
    }

    private void getRankListData() {

        // Posted so the refresh layout has been laid out before autoRefresh shows the spinner. The
        // isRefreshing check avoids restarting a refresh that pull-to-refresh already began.
        ptrClassicFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!ptrClassicFrameLayout.isRefreshing())
                    ptrClassicFrameLayout.autoRefresh(true);
            }
        });

        // The token is sent as user_id when logged in; a guest request passes null.
        String user_id = isLogin() ? getDbUser().getToken() : null;
        // Captures the tab at request time, so a late response is still cached under the tab that
        // asked for it.
        final int requestType = type;
        mindApplication.apiService.getRankList(this, user_id, requestType, new ApiCallbackListener<RankList>() {
            @Override
            public void onSuccess(RankList lists) {

                if (ptrClassicFrameLayout.isRefreshing())
                    ptrClassicFrameLayout.refreshComplete();

                // The adapter is updated only if that tab is still selected; otherwise the data
                // just waits in the cache. Any type other than 1 or 2 is stored as tab 3.
                if (requestType == 1) {
                    goodsListBeen1 = lists.getGoods_list();
                    if (requestType == type) rankListAdapter.setGoodsList(goodsListBeen1);
                } else if (requestType == 2) {
                    goodsListBeen2 = lists.getGoods_list();
                    if (requestType == type) rankListAdapter.setGoodsList(goodsListBeen2);
                } else {
                    goodsListBeen3 = lists.getGoods_list();
                    if (requestType == type) rankListAdapter.setGoodsList(goodsListBeen3);
                }
            }

            @Override
            public void onFalure(Error error) {
                if (ptrClassicFrameLayout.isRefreshing())
                    ptrClassicFrameLayout.refreshComplete();

                showToast(error.getMsg());
            }
        });

    }

    /**
     * The parameter shadows the field. A tab with no cached list triggers a load for the current
     * type, while a cached list is shown at once.
     */
    private void switchListView(int type) {
        if (type == 1) {
            if (goodsListBeen1 == null) {
                getRankListData();
            } else {
                rankListAdapter.setGoodsList(goodsListBeen1);
            }
        } else if (type == 2) {
            if (goodsListBeen2 == null) {
                getRankListData();
            } else {
                rankListAdapter.setGoodsList(goodsListBeen2);
            }
        } else {
            if (goodsListBeen3 == null) {
                getRankListData();
            } else {
                rankListAdapter.setGoodsList(goodsListBeen3);
            }
        }
        // Restores the tab's saved offset; a tab never scrolled returns to 0.
        scrollView.scrollTo(0, currentScroll[type - 1]);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
