/*
 * Shows a user header (avatar, name, points) above a grid of goods that grows page by page as the
 * user scrolls. Each request sends the id of the last item seen and a page size of 10.
 * handleGoodsData appends each page to the shared scm model and rebuilds the grid adapter over the
 * full list. The loading flag and the end-of-list footer stop further requests while one is
 * pending or after no new items arrive.
 */
package com.dorvevik.mind.Ui.Sign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.adapter.SignGoodsAdapter;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.model.ShoppingCityModel;
import com.dorvevik.mind.widget.CustomeScrollView;
import com.dorvevik.mind.widget.GridViewForScrollView;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;

import java.util.List;

public class GoodsCityActivity extends BaseFragmentActivity {

    private CustomeScrollView scrollView;
    private SignGoodsAdapter goodsAdapter;
    private CircleImageView userCenterHead;
    private TextView name;
    public TextView point;
    private LinearLayout pointDetaile,overView;

    /**
     * Accumulates every page received; each new adapter is given this whole model, not just the
     * latest page.
     */
    private ShoppingCityModel scm = new ShoppingCityModel();
    /**
     * Cursor sent with each request. It starts at "0" for the first page, then holds the id of the
     * last item of the most recent page; for example, a page ending with id 41 makes the next
     * request ask from "41".
     */
    private String lastId = "0";
    /**
     * Copied from the inherited databaseManager in onCreate.
     */
    public IDatabaseManager dataManager;
    private GridViewForScrollView goodsGrid;
    private ProgressBar progressBar;
    /**
     * True while a request is outstanding, so reaching the bottom several times fires only one
     * request.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_city);
        dataManager = databaseManager;
        initTitle();
        initView();
        initListener();
        // Runs last because its callbacks touch progressBar and the grid, which initView assigns.
        getGoodsData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header on each return, so changes made on other screens show up. A null
        // point is never written, so the text keeps its previous value.
        if (dbUser != null && dbUser.getUserInfo() != null) {
            if (!TextUtils.isEmpty(dbUser.getUserInfo().getAvatar())) {
                ImageLoader.displayThumbnail(dbUser.getUserInfo().getAvatar(), userCenterHead, R.mipmap.ic_defalut_header, R.mipmap.ic_defalut_header);
            } else {
                userCenterHead.setImageResource(R.mipmap.ic_defalut_header);
            }
            name.setText(dbUser.getUserInfo().getName());
            if (dbUser.getUserInfo().getPoint() != null) {
                point.setText(dbUser.getUserInfo().getPoint() + "");
            }
        }
    }

    private void getGoodsData() {
        loading = true;
        // Both callbacks clear loading. On failure only the spinner is hidden and the end footer
        // stays hidden, so the next scroll to the bottom retries with the same lastId.
        mindApplication.api.getSignGoodsData(this, lastId, "10", new ApiCallbackListener() {
            @Override
            public void onSuccess(Object result) {
                loading = false;
                handleGoodsData((ShoppingCityModel) result);
            }

            @Override
            public void onFalure(com.dorvevik.mind.Api.model.Error e) {
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void initListener() {
        scrollView.setOnScrollerStateChangeListener(new CustomeScrollView.ScrollStateListener() {
            @Override
            public void onScrollStateChanged(int lastY) {
                // load the next page once the content is scrolled to its end
                if (scrollView.getScrollY() != 0 && scrollView.getChildAt(0) != null) {
                    // The bottom is reached when the content height fits within scroll offset plus
                    // viewport: content 2000px, scrollY 1200 and view height 800 give 2000 <=
                    // 2000. The scrollY check above means a list resting at the top never triggers
                    // a load.
                    if (scrollView.getChildAt(0).getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {
                        // A visible end footer means no more pages exist, and loading means a
                        // request is already in flight; either one blocks a new request.
                        if (overView.getVisibility() != View.VISIBLE && !loading) {
                            progressBar.setVisibility(View.VISIBLE);
                            getGoodsData();
                        }
                    }
                }
            }
        });
        pointDetaile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Point details need a signed-in user; otherwise the login dialog is shown instead
                // of navigating.
                if (isLogin()){
                    startAnimatedActivity(new Intent(GoodsCityActivity.this,PointDetailedActivity.class));
                }else {
                    LoginHelper.getInstance().showLoginDialog(getContext());
                }
            }
        });
    }

    /**
     * Appends one page of goods and redisplays the grid. A page whose last id equals lastId counts
     * as empty, so a server that repeats its final page ends paging instead of duplicating items.
     */
    private void handleGoodsData(ShoppingCityModel result) {
        // nothing new arrived: show the end-of-list footer
        if (result == null || result.getList().size() == 0 ||
                lastId.equals("" + result.getList().get(result.getList().size() - 1).getId())) {
            progressBar.setVisibility(View.GONE);
            overView.setVisibility(View.VISIBLE);
            return;
        }

        lastId = "" + result.getList().get(result.getList().size() - 1).getId();
        List<ShoppingCityModel.ListBean> list = scm.getList();
        for (int i = 0; i < result.getList().size(); i++) {
            list.add(result.getList().get(i));
        }

        scm.setList(list);
        // A fresh adapter over the whole accumulated list replaces the old one on every page, so
        // the grid redraws all items received so far.
        goodsAdapter = new SignGoodsAdapter(this, scm, true);
        goodsGrid.setAdapter(goodsAdapter);
        if (progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Gives the title bar a white background, a back button that closes the screen, and a fixed
     * title.
     */
    private void initTitle() {
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setCustomTitle("心意商城");
    }


    private void initView() {
        scrollView = (CustomeScrollView) find(R.id.scrollView);
        userCenterHead = (CircleImageView) find(R.id.usercenter_head);
        name = (TextView) find(R.id.name);
        point = (TextView) find(R.id.point);
        pointDetaile = (LinearLayout) find(R.id.point_detaile);
        goodsGrid = (GridViewForScrollView) find(R.id.grid);
        progressBar = (ProgressBar) find(R.id.load_footer_progress);
        overView = (LinearLayout) find(R.id.load_footer_over);
        // Both footers start hidden. The spinner appears only for a scroll-triggered load, and the
        // end footer only when handleGoodsData finds no new items.
        overView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (dbUser != null && dbUser.getUserInfo() != null) {
            if (!TextUtils.isEmpty(dbUser.getUserInfo().getAvatar())) {
                ImageLoader.displayThumbnail(dbUser.getUserInfo().getAvatar(), userCenterHead, R.mipmap.ic_defalut_header, R.mipmap.ic_defalut_header);
            } else {
                userCenterHead.setImageResource(R.mipmap.ic_defalut_header);
            }
            name.setText(dbUser.getUserInfo().getName());
            // Unlike onResume, a zero point value is skipped here. onResume runs after onCreate
            // and writes zero too, so the difference lasts only until then.
            if (dbUser.getUserInfo().getPoint() != null && dbUser.getUserInfo().getPoint() != 0) {
                point.setText(dbUser.getUserInfo().getPoint() + "");
            }
        }
    }
}
