/*
 * Builds the home screen: a top bar whose search and sign buttons log an analytics event and open
 * their screens, and a tab strip bound to a pager of two child fragments. The first child fragment
 * reports tab names through a listener, which replace the adapter's titles and trigger a deferred
 * rebuild of the pager. Tab selection and page swipes are kept in step: picking a tab moves the
 * pager, and a page change moves the indicator. All views, the adapter and the indicator pager are
 * set up in onViewCreated, and the views are assigned before the adapter is built, since the
 * adapter posts to viewPager.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.Ui.Fragment.home.ArticleListFragment;
import com.dorvevik.mind.Ui.Search.SearchActivity;
import com.dorvevik.mind.Ui.Sign.SignActivity;
import com.dorvevik.mind.Ui.goods.CustomViewPager;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorScrollBar;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorTransitionFactory;
import com.dorvevik.mind.widget.ViewPagerIndicator.IndicatorViewPager;
import com.dorvevik.mind.widget.ViewPagerIndicator.ScrollIndicatorListeners;
import com.dorvevik.mind.widget.ViewPagerIndicator.ScrollIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页页面
 */

public class HomeFragment extends SupportBaseFragment implements View.OnClickListener {

    /**
     * Assigned in onViewCreated; null until then.
     */
    ImageView searchButton;
    ImageView signButton;
    ScrollIndicatorView tabIndicator;
    CustomViewPager viewPager;

    /**
     * Both are created anew each time the view is created; the tab listener reads adapter.titles.
     */
    HomePagerAdapter adapter;
    IndicatorViewPager indicatorViewPager;

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the view id picks the action.
        switch (view.getId()) {
            case R.id.search:
                MobclickAgent.onEvent(getActivity(), "home_search_click");

                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.sign:
                MobclickAgent.onEvent(getContext(), "home_sign_click");
                // The sign screen opens through the base class helper startActivityWithAnim, while
                // search uses plain startActivity.
                startActivityWithAnim(new Intent(getActivity(), SignActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * Holds a fixed list of two fragments built once in the constructor, while the titles start as
     * two defaults and may be replaced when the first tab reports its names.
     */
    private class HomePagerAdapter extends IndicatorViewPager.IndicatorAdapter {

        /**
         * getCount uses this array, so the tab count follows the length of the titles rather than
         * the size of the fragments list.
         */
        String[] titles = new String[]{"精选", "推荐"};
        Context context;
        List<Fragment> fragments;

        public HomePagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            this.context = context;
            fragments = new ArrayList<>();
            // Fully qualified because that fragment has the same simple name as this class.
            com.dorvevik.mind.Ui.Fragment.home.HomeFragment homeTab = new com.dorvevik.mind.Ui.Fragment.home.HomeFragment();
            // The callback goes to setTitles on this adapter instance.
            homeTab.setTabsListener(new com.dorvevik.mind.Ui.Fragment.home.HomeFragment.TabsListener() {
                @Override
                public void onTabNamesReady(String[] tabNames) {
                    setTitles(tabNames);
                }
            });
            fragments.add(homeTab);

            fragments.add(new ArticleListFragment());
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            // A reused tab view is kept; otherwise one is inflated. The root of home_tab_top must
            // be a TextView, since it is cast to one below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.home_tab_top, container, false
                );
            }
            TextView textView = (TextView) convertView;
            textView.setText(titles[position]);
            // Padding is 20 raw pixels and is not scaled by screen density.
            textView.setPadding(20, 0, 20, 0);
            return convertView;
        }

        // Forces the pages to be rebuilt whenever the titles change
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // The same fragment instances are returned on every call; the adapter never creates
            // new ones.
            return fragments.get(position);
        }

        public void setTitles(String[] titles) {
            // Every layout load reports the titles again, and a rebuild reloads the layout: only
            // new titles rebuild, or the pages would reload each other without end.
            if (java.util.Arrays.equals(this.titles, titles)) {
                return;
            }
            this.titles = titles;

            // A cached layout reports its titles while the pager's own transaction is running, so
            // the rebuild waits until that transaction is done.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    getIndicatorViewPager().notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view group.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchButton = view.findViewById(R.id.search);
        signButton = view.findViewById(R.id.sign);
        tabIndicator = view.findViewById(R.id.tabIndicator);
        viewPager = view.findViewById(R.id.viewPager);

        searchButton.setOnClickListener(this);
        signButton.setOnClickListener(this);

        tabIndicator.setOnTransitionListener(
                new ColorTransitionFactory()
                        .create(getContext(), R.color.c1, R.color.c8)
        );

        Resources res = getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        final int selectColor = ContextCompat.getColor(getContext(), R.color.c1);
        // Sizes are converted from dp to pixels and truncated: at density 2.0 the 1.5 dp thickness
        // gives 3 px and the 35 dp height gives 70 px; at density 1.5 the thickness gives 2.25,
        // cut to 2.
        ColorScrollBar scrollBar = new ColorScrollBar(
                getContext(),
                selectColor,
                (int) (1.5 * dm.density)
        );
        scrollBar.setBarHeight((int) (35 * dm.density));
        tabIndicator.setScrollBar(scrollBar);

        // Built only after viewPager is assigned, because setTitles posts its rebuild to that
        // view.
        adapter = new HomePagerAdapter(getChildFragmentManager(), getContext());
        indicatorViewPager = new IndicatorViewPager(tabIndicator, viewPager);
        indicatorViewPager.setAdapter(adapter);

        tabIndicator.setOnItemSelectListener(new ScrollIndicatorListeners.OnItemSelectListener() {
            @Override
            public void onItemSelect(View selectItemView, int select, int preSelect) {
                // Selecting a tab scrolls the pager to the matching page with animation.
                indicatorViewPager.setCurrentItem(select, true);

                // Reads the adapter's current titles, which may be the names reported by the first
                // tab.
                String title = adapter.titles[select];
                if (!TextUtils.isEmpty(title)) {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("tab", title);
                    MobclickAgent.onEvent(getActivity(), "home_tab_click");
                }
            }
        });

        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChanged(int preItem, int currentItem) {
                // Moves the indicator when the page changes, so a swipe and the tab strip stay in
                // step.
                tabIndicator.setCurrentItem(currentItem);
            }
        });
    }
}
