/*
 * Shows one coupon category as a paged pull-to-refresh list, and puts a placeholder view in place
 * of the list when it is empty. For category 1 it adds a header where a coupon code can be
 * redeemed. Both the list's refresh layout and the placeholder's refresh layout call loadCoupons.
 * loadCoupons requests 10 items through CouponUtils and clears or appends into the single coupons
 * list that the adapter shows. pageIndex and emptyViewShown are state shared between those
 * callbacks and updateEmptyView. onLazyLoad must run first, because refreshOnResume does nothing
 * until loaded is set.
 */
package com.dorvevik.mind.Ui.UserCenter.activity.coupon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.ApiResponse;
import com.dorvevik.mind.Api.model.BaseData;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.CouponEmptyView;
import com.dorvevik.mind.adapter.CouponAdapter;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.model.CouPonModel;
import com.dorvevik.mind.model.CouponUtils;
import com.dorvevik.mind.model.NetListener;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.CustomEditText;
import com.dorvevik.mind.widget.ViewPagerIndicator.BaseFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class CouponListFragment extends BaseFragment {
    private PtrClassicFrameLayout refreshLayout;

    private ListView listView;

    private CouponAdapter adapter;
    /**
     * This one list instance is handed to the adapter; every load clears or appends into it
     * instead of replacing it.
     */
    private ArrayList<CouPonModel> coupons = new ArrayList<>();
    /**
     * The category code sent to the list API and used to pick the empty text and the header; it is
     * read from the "position" argument.
     */
    private int category = 0;

    private CouponEmptyView emptyView;

    /**
     * The page requested next. A refresh resets it to 0, and each page answered with status "200"
     * advances it, so a refresh followed by two load-mores requests pages 0, 1 and 2.
     */
    private int pageIndex = 0;


    /**
     * Set only at the end of onLazyLoad, so refreshOnResume cannot load before the views and
     * listeners exist.
     */
    private boolean loaded = false;


    private RelativeLayout container;

    private View headerView;
    RelativeLayout exchangeLayout;
    RadioButton exchangeButton;
    CustomEditText couponCodeEdit;
    Drawable clearIcon;

    InputMethodManager inputMethodManager;


    @Override
    protected void onLazyLoad(Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);

        setContentView(R.layout.base_list_refersh_layout);

        if (getArguments() != null) {
            category = getArguments().getInt("position", 0);
        }
        // initListeners attaches handlers to the emptyView created here, so initViews must run
        // first. The auto refresh that initViews schedules fires 150 ms later, after both handlers
        // are set.
        initViews();
        initListeners();

        loaded = true;
    }

    /**
     * Starts true because initViews adds the empty view to the container right away.
     * updateEmptyView reads it so the view is never added or removed twice.
     */
    boolean emptyViewShown = true;


    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.base_list_refersh_layout_ptrClassicFrameLayout);
        refreshLayout.disableWhenHorizontalMove(true);

        listView = (ListView) findViewById(R.id.base_list_refersh_layout_listView);
        adapter = new CouponAdapter();
        listView.setAdapter(adapter);
        adapter.setCoupons(coupons);
        // The adapter receives the category as a string, for example "1".
        adapter.setType("" + category);


        emptyView = new CouponEmptyView(getActivity());


        // only the unused tab offers the coupon code exchange header
        if (category == 1) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_coupon, null);
            exchangeLayout = (RelativeLayout) headerView.findViewById(R.id.rl_exchange);
            initExchange();
            listView.addHeaderView(headerView);
            emptyView.emptyTextView.setText("你还没有未使用的红包");
        } else if (category == 2) {
            emptyView.emptyTextView.setText("你还没有已过期的红包");
        } else {
            emptyView.emptyTextView.setText("你还没有已使用的红包");
        }

        // The same image is used for all three categories; only the text differs.
        emptyView.emptyImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.cry1));

        container = (RelativeLayout) findViewById(R.id.relativeLayout);
        container.addView(emptyView);

        // Starts the first load by pulling the list's layout after 150 ms; its handler then calls
        // loadCoupons(false).
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 150);
    }


    /**
     * Shows the placeholder only while coupons is empty. The flag keeps container add and remove
     * calls balanced, so repeated calls with the same state do nothing.
     */
    private void updateEmptyView() {
        if (coupons.size() > 0) {
            if (emptyViewShown) {
                container.removeView(emptyView);

                emptyViewShown = false;
            }

        } else {
            if (!emptyViewShown) {
                container.addView(emptyView);
                emptyViewShown = true;
            }
        }
    }

    /**
     * Called only for category 1, after headerView is inflated, because every lookup here goes
     * through headerView.
     */
    private void initExchange() {
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        clearIcon = getResources().getDrawable(R.mipmap.coupon_del);
        exchangeButton = (RadioButton) headerView.findViewById(R.id.tv_exchange);
        couponCodeEdit = (CustomEditText) headerView.findViewById(R.id.et_couponcode);

        // The button and the clear icon follow the text. Empty text unchecks and disables the
        // button and drops the right drawable; any text checks and enables it and shows clearIcon
        // on the right.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    exchangeButton.setChecked(false);
                    exchangeButton.setEnabled(false);
                    couponCodeEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    exchangeButton.setChecked(true);
                    exchangeButton.setEnabled(true);
                    couponCodeEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        };
        couponCodeEdit.addTextChangedListener(textWatcher);

        // Starts disabled because the field begins empty and the watcher only reacts to later
        // changes.
        exchangeButton.setEnabled(false);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String input = couponCodeEdit.getText().toString();
                if (!TextUtils.isEmpty(input) && getApp() != null) {
                    couponCodeEdit.clearFocus();

                    // Hides the keyboard using the fragment view's window token before the request
                    // starts.
                    inputMethodManager.hideSoftInputFromWindow(
                            getView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS
                    );

                    // Shows the refresh spinner while redeeming; both callbacks end it through
                    // stopRefreshing.
                    refreshCoupons();
                    // On a response it shows the server's message and auto-refreshes so a redeemed
                    // coupon appears. On failure it shows a fixed invalid-code message.
                    getApp().api.exchangeCoupon(getContext(), getSession().getToken(), input, new ApiCallbackListener() {
                        public void handleResponse(ApiResponse<BaseData> response) {
                            stopRefreshing();
                            AppUtils.showToast(response.getMsg());
                            autoRefresh();
                        }

                        @Override
                        public void onFalure(com.dorvevik.mind.Api.model.Error e) {
                            stopRefreshing();
                            AppUtils.showToast("兑换码无效，请检查后重试");
                        }

                        @Override
                        public void onSuccess(Object data) {
                            // Casts the raw result to ApiResponse and handles it like a typed
                            // response.
                            handleResponse((ApiResponse) data);
                        }
                    });


                }
            }
        };
        exchangeButton.setOnClickListener(listener);
    }


    /**
     * Pulling either layout reloads from page 0. Only the list's layout has load-more, which
     * appends the next page.
     */
    private void initListeners() {
        emptyView.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCoupons(false);
            }
        });


        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCoupons(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadCoupons(true);
            }
        });
    }

    /**
     * Pulls whichever layout is on screen: the list's while coupons has items, otherwise the
     * placeholder's. The same 150 ms delay is used as in initViews.
     */
    public void autoRefresh() {
        if (coupons.size() > 0) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh(true);
                }
            }, 150);
        } else {
            emptyView.refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emptyView.refreshLayout.autoRefresh(true);
                }
            }, 150);
        }
    }

    /**
     * Reloads page 0 directly, without pulling a layout, and only after the lazy load has run.
     */
    public void refreshOnResume() {
        if (loaded)
            loadCoupons(false);
    }

    public void refreshCoupons() {
        autoRefresh();
    }

    /**
     * Ends the spinner on both layouts; the isRefreshing checks leave an idle layout untouched.
     */
    public void stopRefreshing() {
        if (refreshLayout.isRefreshing())
            refreshLayout.refreshComplete();

        if (emptyView.refreshLayout.isRefreshing())
            emptyView.refreshLayout.refreshComplete();
    }

    private void loadCoupons(boolean loadMore) {
        // A refresh restarts at page 0; load-more keeps the pageIndex left by the last successful
        // page.
        if (!loadMore)
            pageIndex = 0;

        // The page size of 10 must match the 10 in onSuccess that detects a short, final page.
        CouponUtils.getCouponList(getActivity(), this, getSession(), "" + category, "" + pageIndex, String.valueOf(10), new NetListener() {

            @Override
            public void onError(RequestError s) {
                // An error keeps the coupons already shown and only syncs the placeholder with
                // them.
                updateEmptyView();

                if (emptyView.refreshLayout.isRefreshing()) {
                    emptyView.refreshLayout.refreshComplete();
                }

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }

                // Ends load-more with false, the same value this code passes when a page comes
                // back short.
                if (loadMore) {
                    refreshLayout.loadMoreComplete(false);
                }

                // The message is shown only while the fragment is attached to an activity and the
                // error text is non-empty.
                if (getActivity() != null && s != null) {
                    String errorMsg = s.toString();
                    if (!TextUtils.isEmpty(errorMsg))
                        showMessage(errorMsg);
                }
            }

            @Override
            public void onSuccess(Object o) {
                if (emptyView.refreshLayout.isRefreshing()) {
                    emptyView.refreshLayout.refreshComplete();
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }

                try {
                    JSONObject jsonObject = (JSONObject) o;
                    // The status is compared as the string "200". Any other status leaves coupons
                    // unchanged.
                    if ("200".equals(jsonObject.optString("status"))) {


                        // Advanced before parsing, so the page counts as consumed even if the list
                        // parses to null.
                        pageIndex++;

                        // optJSONObject returns null when "data" is absent. The resulting
                        // exception lands in the catch below, which treats it like a failed load.
                        ArrayList<CouPonModel> couponArr = CouPonModel.parseJsonArray(jsonObject.optJSONObject("data").optJSONArray("list"));
                        if (couponArr != null) {
                            if (!loadMore) {

                                coupons.clear();
                                coupons.addAll(couponArr);


                                // Re-enables load-more after a refresh, since an earlier short
                                // page may have switched it off.
                                refreshLayout.setLoadMoreEnable(true);
                            } else {
                                coupons.addAll(couponArr);
                            }
                            // a short page means there is nothing more to load
                            if (couponArr.size() < 10) {
                                // For example, 7 items end paging. A full page of 10 passes true
                                // instead, so the next load-more requests the page after this one,
                                // because pageIndex was already advanced.
                                refreshLayout.loadMoreComplete(false);
                            } else {
                                refreshLayout.loadMoreComplete(true);
                            }
                        } else {
                            // A null list on load-more also ends paging; on refresh the old items
                            // are kept.
                            if (loadMore)
                                refreshLayout.loadMoreComplete(false);
                        }

                        // Hands the same list back to the adapter so it shows the merged contents.
                        adapter.setCoupons(coupons);

                        updateEmptyView();
                    } else {

                        updateEmptyView();


                        if (loadMore)
                            refreshLayout.loadMoreComplete(false);
                    }

                } catch (Exception e) {
                    // Any parse or cast failure is handled like a non-200 status.
                    updateEmptyView();


                    if (loadMore)
                        refreshLayout.loadMoreComplete(false);
                }

            }
        });
    }


}
