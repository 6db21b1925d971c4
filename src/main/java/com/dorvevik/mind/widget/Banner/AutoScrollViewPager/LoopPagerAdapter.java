/*
 * Wraps another PagerAdapter and, when it has more than one page, adds a copy of its last page in
 * front and a copy of its first page behind. Outer positions 0..n+1 then map onto inner pages n-1,
 * 0..n-1, 0. instantiateItem and destroyItem apply the same mapping, and view matching is passed
 * to the inner adapter unchanged.
 */
package com.dorvevik.mind.widget.Banner.AutoScrollViewPager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class LoopPagerAdapter extends PagerAdapter {

    private PagerAdapter innerAdapter;

    public LoopPagerAdapter(PagerAdapter adapter) {
        this.innerAdapter = adapter;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Same mapping as instantiateItem; e.g. with 3 inner pages, outer 0 maps to 2, outer 4
        // maps to 0 and outer 2 maps to 1.
        int innerPosition = position == 0 ? innerAdapter.getCount() - 1
                : position == innerAdapter.getCount() + 1 ? 0 : position - 1;
        innerAdapter.destroyItem(container, innerPosition, object);
    }

    @Override
    public int getCount() {
        // With 3 inner pages this reports 5. With 0 or 1 page no copies are added, and a null
        // inner adapter gives 0.
        return innerAdapter == null ? 0 : innerAdapter.getCount() > 1 ? innerAdapter.getCount() + 2 : innerAdapter.getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // Always POSITION_NONE, so on notifyDataSetChanged the pager drops and rebuilds every page
        // instead of keeping existing ones.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position == 0) {//在0号位置设置最后一张View
            return innerAdapter.instantiateItem(container, innerAdapter.getCount() - 1);
        } else if (position == innerAdapter.getCount() + 1) {//在最后一个位置添加本来的0号View
            return innerAdapter.instantiateItem(container, 0);
        } else {//其他位置对应原位置减一的View
            return innerAdapter.instantiateItem(container, position - 1);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return innerAdapter.isViewFromObject(view, object);
    }
}
