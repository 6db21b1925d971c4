/*
 * Feeds a ViewPager two login pages, the phone-number page at index 0 and the phone-password page
 * at index 1. Both are inflated once in the constructor and reused for the adapter's whole life.
 * getPages hands the owner those same view instances, so it can find fields on them.
 */
package com.dorvevik.mind.Ui.PassPort;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvevik.mind.R;

public class LoginPagerAdapter extends PagerAdapter {
    private View[] pages;

    public LoginPagerAdapter(Context context) {
        pages = new View[2];
        // The pages are inflated with a null parent, so whichever container instantiateItem gets
        // can add them.
        pages[0] = LayoutInflater.from(context).inflate(R.layout.fragment_login_phone_num, null);
        pages[1] = LayoutInflater.from(context).inflate(R.layout.fragment_login_phone_password, null);
    }

    public View[] getPages() {
        return pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is only detached, not discarded, so a later instantiateItem can attach the same
        // instance again.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so an identity check is
        // enough.
        return view == object;
    }

}
