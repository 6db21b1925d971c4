/*
 * Hosts two favourite lists in a ViewPager: page 0 shows articles and page 1 shows goods, each a
 * FavouriteListFragment. The two radio buttons and the pager are kept in step both ways: a click
 * moves the pager, and a page change checks the matching button and hides that page's badge. Back
 * always returns RESULT_OK to the caller.
 */
package com.dorvevik.mind.Ui.UserCenter.activity.MyFavourite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;

/**
 * This is MyFavourite Activity
 */

public class MyFavouriteActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RadioGroup segment;
    private RadioButton seg1;
    private RadioButton seg2;
    private TextView badge1;
    private TextView badge2;
    private ViewPager viewPager;
    private FavouritePagerAdapter adapter;

    private void initData() {
    }

    private void initListener() {
        seg1.setOnClickListener(this);
        seg2.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                switch (i) {
                    case 0:
                        // Selecting a page hides its badge; nothing here shows a badge again.
                        seg1.setChecked(true);
                        badge1.setVisibility(View.GONE);
                        break;
                    case 1:
                        seg2.setChecked(true);
                        badge2.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initTitle() {
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setCustomTitle("我喜欢的");
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFavouriteActivity.this.onBackPressed();
            }
        });
    }

    private void initViews() {
        segment = (RadioGroup) findViewById(R.id.favourite_segment);
        seg1 = (RadioButton) findViewById(R.id.favourite_seg_1);
        seg2 = (RadioButton) findViewById(R.id.favourite_seg_2);
        badge1 = (TextView) findViewById(R.id.favourite_badge1);
        badge2 = (TextView) findViewById(R.id.favourite_badge2);
        seg1.setChecked(true);
        viewPager = (ViewPager) findViewById(R.id.favourite_view_pager);
        // With only two pages, a limit of 3 keeps both fragments attached, so switching tabs does
        // not rebuild a fragment and reload its list.
        viewPager.setOffscreenPageLimit(3);
        adapter = new FavouritePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.favourite_seg_1:
                    viewPager.setCurrentItem(0, true);
                    break;
                case R.id.favourite_seg_2:
                    viewPager.setCurrentItem(1, true);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favourite);
        initTitle();
        initViews();
        initData();
        initListener();
    }

    private class FavouritePagerAdapter extends FragmentPagerAdapter {

        public FavouritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages; onClick and onPageSelected handle exactly indexes 0 and 1.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle data = new Bundle();
            FavouriteListFragment fragment = new FavouriteListFragment();
            if (position == 0) {
                //好文
                data.putInt("position", 2);
            } else if (position == 1) {
                //好货，商品
                data.putInt("position", 1);
            }
            fragment.setArguments(data);
            return fragment;
        }
    }
}
