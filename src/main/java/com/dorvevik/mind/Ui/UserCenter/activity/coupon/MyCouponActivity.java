/*
 * Hosts three coupon tabs (unused, used and expired) in a ViewPager with a scrolling tab
 * indicator. Each tab is a CouponListFragment whose "position" argument gives the list API code 1,
 * 3 or 2. The pager adapter records each fragment it creates in fragments, and after recreation
 * restoreFragments refills that list in tab order from the FragmentManager. onResume asks every
 * recorded fragment to reload. The public refresh and exchange methods pick the fragment whose
 * index in fragments equals the current pager item.
 */
package com.dorvevik.mind.Ui.UserCenter.activity.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorScrollBar;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorTransitionFactory;
import com.dorvevik.mind.widget.ViewPagerIndicator.IndicatorViewPager;
import com.dorvevik.mind.widget.ViewPagerIndicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends BaseFragmentActivity {

    private ViewPager viewPager;

    CouponPagerAdapter myCouponAdapter;

    ScrollIndicatorView tabIndicator;
    IndicatorViewPager indicatorViewPager;

    private void initListener() {

        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
            }
        });

    }

    private void initTitle() {
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setCustomTitle("我的红包");
        setLeftButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.coupon_view_pager);
        // A limit of 3 with three tabs keeps every created tab fragment alive while swiping.
        viewPager.setOffscreenPageLimit(3);

        myCouponAdapter = new CouponPagerAdapter(getSupportFragmentManager());
        tabIndicator = (ScrollIndicatorView) findViewById(R.id.tabIndicator);

        indicatorViewPager = new IndicatorViewPager(tabIndicator, viewPager);
        indicatorViewPager.setAdapter(myCouponAdapter);

        // Tab titles shift between colors c1 and c8 as the pager scrolls.
        tabIndicator.setOnTransitionListener(new ColorTransitionFactory().setColorId(getContext(), R.color.c1, R.color.c8));

        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        // The bar is sized in dp through density, for example density 2 gives 3 px high and 86 px
        // wide.
        ColorScrollBar colorBar = new ColorScrollBar(getContext(), ContextCompat.getColor(getContext(), R.color.c1), (int) (dm.density * 1.5));
        colorBar.setWidth((int) (dm.density * 43));
        tabIndicator.setScrollBar(colorBar);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        initTitle();
        initViews();
        // The adapter's list starts empty on every onCreate, so after recreation it is refilled
        // from the fragments the FragmentManager kept.
        if (savedInstanceState != null) {
            restoreFragments();
        }
        initListener();
    }

    private void restoreFragments() {
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        if (restored == null) {
            return;
        }
        // same tab order as getItem: unused, used, expired
        int[] positions = new int[]{1, 3, 2};
        // The outer loop runs over codes in tab order, so fragments ends up indexed like the
        // pager: code 1 first, then 3, then 2.
        for (int position : positions) {
            for (Fragment f : restored) {
                if (f instanceof CouponListFragment && f.getArguments() != null
                        && f.getArguments().getInt("position") == position) {
                    myCouponAdapter.fragments.add((CouponListFragment) f);
                }
            }
        }
    }

    private class CouponPagerAdapter extends IndicatorViewPager.IndicatorAdapter {

        /**
         * Filled by getItem and restoreFragments and indexed by pager position in the activity's
         * methods.
         */
        public List<CouponListFragment> fragments = null;
        String[] titles = new String[]{"未使用", "已使用", "已过期"};

        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        @Override
        public int getCount() {

            return titles.length;
        }

        @Override
        public Fragment getItem(int i) {

            // tab order is unused, used, expired; the list API expects 1, 3, 2
            Bundle bundle = new Bundle();
            if (i == 0) {
                bundle.putInt("position", i + 1);

            } else if (i == 1) {
                bundle.putInt("position", 3);

            } else {
                bundle.putInt("position", 2);
            }


            CouponListFragment fragment = new CouponListFragment();
            fragment.setArguments(bundle);

            // Each created fragment is recorded so onResume and the refresh methods can reach it.
            fragments.add(fragment);

            return fragment;
        }

        @Override
        public View getTabView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                // Reuses convertView when given one; the inflated layout's root must be a TextView
                // for the cast below.
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_tab_top, viewGroup, false);
            }
            TextView tv = (TextView) convertView;
            tv.setText(titles[i]);
            tv.setPadding(20, 0, 20, 0);
            return convertView;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // refreshOnResume does nothing in any fragment that has not lazily loaded yet.
        if (myCouponAdapter.fragments.size() > 0) {
            for (CouponListFragment fragment : myCouponAdapter.fragments) {
                fragment.refreshOnResume();
            }
        }
    }

    public void onRefreshFragment() {
        // Pager item 0, the unused tab, gives 1.
        int currentPosition = viewPager.getCurrentItem() + 1;

        if (currentPosition != 1) {
            // Switches to the unused tab with animation, so the refresh below runs on that tab.
            viewPager.setCurrentItem(0, true);
        }

        // The current item read here reflects any switch just made above.
        myCouponAdapter.fragments.get(viewPager.getCurrentItem()).autoRefresh();
    }

    /**
     * Starts the spinner on the current tab during an exchange; couponsExchangeEnd stops it on
     * whatever tab is current then.
     */
    public void couponsExchanging() {
        myCouponAdapter.fragments.get(viewPager.getCurrentItem()).refreshCoupons();
    }

    public void couponsExchangeEnd() {
        myCouponAdapter.fragments.get(viewPager.getCurrentItem()).stopRefreshing();
    }
}
