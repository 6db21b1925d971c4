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

/**
 * Coupon list for one coupon type, loaded in pages of 20.
 */
@Instrumented
public class CouponFragment extends Fragment {
    private View rootView;
    ListView listView;
    private ImageView loadingImg;
    CouponAdapter adapter;
    TextView emptyView;

    String pageName = "coupon";
    int type, page;
    boolean loading = false;
    boolean hasMore = true;
    private final String couponsTag = "coupons";

    public CouponFragment() {
    }


    /**
     * type is read back in onActivityCreated. Creating the fragment without this factory leaves
     * the arguments null, and that step then throws.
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
        // The empty text is clickable so a tap on it reaches its listener.
        emptyView.setFocusable(true);
        emptyView.setClickable(true);
        emptyView.setOnClickListener(new CouponClickListener(this));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no referrer the page name is "coupons"; otherwise the tag is appended, giving
        // "coupon...coupons".
        if (com.dorvevik.mind.utils.StringUtils.isEmpty(CouponsActivity.referrer)) {
            pageName = "coupons";
        } else {
            pageName += "..." + couponsTag;
        }
        type = getArguments().getInt("type");
        adapter = new CouponAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new CouponScrollListener(this));
        // The first page starts at offset 0.
        loadCoupons(0);
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        MobclickAgent.onPageStart("couponFragment");
    }

    public void loadCoupons(int start) {
        // The page size is fixed at 20; start is the offset the caller passes.
        ApiClient.fetchCoupons(start, 20, type, pageName, new CouponLoadCallback(this));
    }

    public void startLoadingAnimation() {
        if (getActivity() == null || loadingImg == null) {
            return;
        }
        // Any running rotation is cleared first, so a restart begins fresh instead of layering on
        // the old animation.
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
        MobclickAgent.onPageEnd("couponFragment");
    }

    public void appendCoupons(int start, ArrayList coupons) {
        // Nothing happens until onActivityCreated has created the adapter.
        if (adapter != null) {
            adapter.addData(start, coupons);
            adapter.notifyDataSetChanged();
            // After appending, the list jumps to the last row, and the empty text is hidden once
            // data arrives.
            listView.setSelection(adapter.getCount());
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
}
