/*
 * Shows one type of coupon as a paged list, 20 per page. onActivityCreated sets the analytics page
 * name, builds the adapter and requests the first page. CouponLoadCallback appends each answer and
 * advances page, and CouponScrollListener asks for the next offset once the last row is in view.
 * The shared fields loading, hasMore and page gate these requests, and the empty text doubles as a
 * retry button after an empty or failed first load.
 */
package com.dorvevik.mind.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.CouponsActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.CustomInterpolator;

import java.util.ArrayList;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.model.CouponList;
import com.dorvevik.mind.entity.Coupon;
import java.text.DecimalFormat;

@Instrumented
public class CouponFragment extends Fragment {
    private View rootView;
    ListView listView;
    private ImageView loadingImg;
    CouponAdapter adapter;
    TextView emptyView;

    /**
     * Sent with every request; onActivityCreated replaces it before the first one.
     */
    String pageName = "coupon";
    /**
     * type comes from newInstance's argument; page is the next page to be filled.
     */
    int type, page;
    /**
     * True from a request's start until its answer, and blocks scroll and retry loads meanwhile.
     */
    boolean loading = false;
    /**
     * Becomes false once a page comes back with fewer than 20 coupons.
     */
    boolean hasMore = true;
    private final String couponsTag = "coupons";

    public CouponFragment() {
    }


    /**
     * Use this factory: onActivityCreated reads "type" from the arguments and throws a
     * NullPointerException when there are none.
     */
    public static CouponFragment newInstance(int type) {
        CouponFragment fragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon, null);
        listView = (ListView) rootView.findViewById(R.id.listview);
        loadingImg = (ImageView) rootView.findViewById(R.id.loadingImg);
        emptyView = (TextView) rootView.findViewById(R.id.empty_text);
        emptyView.setFocusable(true);
        emptyView.setClickable(true);
        // Tapping the empty text retries the first page.
        emptyView.setOnClickListener(new CouponClickListener(this));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no referrer the name is "coupons"; otherwise "..." plus couponsTag is appended to
        // the default name.
        if (com.dorvevik.mind.utils.StringUtils.isEmpty(CouponsActivity.referrer)) {
            pageName = "coupons";
        } else {
            pageName += "..." + couponsTag;
        }
        type = getArguments().getInt("type");
        adapter = new CouponAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new CouponScrollListener(this));
        loadCoupons(0);
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        MobclickAgent.onPageStart("couponFragment");
    }

    public void loadCoupons(int start) {
        // The page size is fixed at 20; start is the offset the caller passes, and the page the
        // answer fills (offset 0 replaces the rows shown).
        page = start / 20;
        // For example, loadCoupons(40) sets page 2; a full answer is then appended at offset 40
        // and page becomes 3.
        ApiClient.fetchCoupons(start, 20, type, pageName, new CouponLoadCallback(this));
    }

    public void startLoadingAnimation() {
        if (getActivity() == null || loadingImg == null) {
            return;
        }
        // Any running spin is stopped first, so animations never stack.
        stopLoadingAnimation();
        Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
        CustomInterpolator interpolator = new CustomInterpolator(1);
        rotateAnim.setInterpolator(interpolator);
        loadingImg.startAnimation(rotateAnim);
    }

    protected void stopLoadingAnimation() {
        if (loadingImg != null) {
            loadingImg.clearAnimation();
        }
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        // Page start and end are reported under the same name in onResume and onPause.
        MobclickAgent.onPageEnd("couponFragment");
    }

    public void appendCoupons(int start, ArrayList coupons) {
        if (adapter != null) {
            adapter.addData(start, coupons);
            adapter.notifyDataSetChanged();
            // After appending, the list shows the first row of the new page, and the empty text is
            // hidden once data arrives.
            listView.setSelection(start);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /** The coupons of this type, page after page (coupon_list_item rows). */
    static class CouponAdapter extends BaseAdapter {
        final CouponFragment fragment;
        /**
         * The adapter owns this list, and addData is its only writer.
         */
        final ArrayList<Coupon> coupons = new ArrayList<Coupon>();

        CouponAdapter(CouponFragment fragment) {
            this.fragment = fragment;
        }

        /** The page that starts at offset start; offset 0 replaces the list. */
        void addData(int start, ArrayList list) {
            if (start == 0) {
                coupons.clear();
            }
            for (Object o : list) {
                // Entries that are not Coupon objects are skipped.
                if (o instanceof Coupon) {
                    coupons.add((Coupon) o);
                }
            }
        }

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Coupon getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row offered by the list is reused, and every field is set again, so old values
            // never show.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_list_item, parent, false);
            Coupon coupon = coupons.get(position);
            ((TextView) view.findViewById(R.id.tv_money)).setText(String.valueOf(coupon.getAmount()));
            ((TextView) view.findViewById(R.id.tv_name)).setText(coupon.getName());
            TextView limit = (TextView) view.findViewById(R.id.tv_money_limit);
            // A minimum of 100.5 reads 满100.5元可用 and 100.0 reads 满100元可用; zero or less reads
            // 无金额门槛.
            limit.setText(coupon.getMinPrice() > 0
                    ? "满" + new DecimalFormat("0.##").format(coupon.getMinPrice()) + "元可用" : "无金额门槛");
            TextView time = (TextView) view.findViewById(R.id.tv_time);
            // Expired coupons show 已过期 in place of their code.
            time.setText(coupon.isExpired() ? "已过期" : coupon.getCode());
            return view;
        }
    }

    /** The empty text: loads the first page again. */
    static class CouponClickListener implements View.OnClickListener {
        final CouponFragment fragment;

        CouponClickListener(CouponFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Ignored while a load is running; otherwise paging restarts from offset 0.
            if (fragment.loading) {
                return;
            }
            fragment.page = 0;
            fragment.hasMore = true;
            fragment.loadCoupons(0);
        }
    }

    /** A page of 20 coupons: appended, fewer than 20 ends the list; none at all shows the empty text. */
    static class CouponLoadCallback extends ApiCallback {
        final CouponFragment fragment;

        CouponLoadCallback(CouponFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStart() {
            fragment.loading = true;
            fragment.startLoadingAnimation();
        }

        @Override
        public void success(Object obj) {
            // loading is cleared before the detach check, so it is reset even when the fragment is
            // gone.
            fragment.loading = false;
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.stopLoadingAnimation();
            // A missing or other-typed answer counts as an empty page.
            ArrayList<Coupon> coupons = obj instanceof CouponList && ((CouponList) obj).getCoupons() != null
                    ? ((CouponList) obj).getCoupons() : new ArrayList<Coupon>();
            // Exactly 20 still counts as more, so the next scroll asks again, and an empty page
            // that follows just ends the list.
            fragment.hasMore = coupons.size() >= 20;
            if (coupons.size() > 0) {
                // Appended at page*20, the offset this page was requested at; page then moves on
                // to the next one.
                fragment.appendCoupons(fragment.page * 20, coupons);
                fragment.page++;
            } else if (fragment.page == 0) {
                fragment.emptyView.setText("暂无优惠券");
                fragment.emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            fragment.loading = false;
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.stopLoadingAnimation();
            // Only a failed first page shows the retry text. A failed later page leaves the rows,
            // page and hasMore as they are, so scrolling can try again.
            if (fragment.page == 0) {
                fragment.emptyView.setText("加载失败，点击重试");
                fragment.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Reaching the list's end loads the next page. */
    static class CouponScrollListener implements AbsListView.OnScrollListener {
        final CouponFragment fragment;

        CouponScrollListener(CouponFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires while the last row is visible, which onScroll reports repeatedly; loading and
            // hasMore hold it to one request at a time. An empty list never triggers, so the first
            // page comes only from onActivityCreated or the retry text.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                    && !fragment.loading && fragment.hasMore) {
                fragment.loadCoupons(fragment.page * 20);
            }
        }
    }
}
