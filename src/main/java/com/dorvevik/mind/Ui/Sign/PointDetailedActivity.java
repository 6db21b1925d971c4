/*
 * Shows the user's current points and two tabs of point records, each a PointDetailFragment given
 * type 1 or 2 from its tab position. initView joins a ScrollIndicatorView and a ViewPager through
 * IndicatorViewPager, with a colored scroll bar and a color transition on the tab text. When
 * setpointDetailModel is called, it fills the tips text and adds a title-bar button that opens the
 * model's rule URL. It depends on initView having already assigned timeEnd.
 */
package com.dorvevik.mind.Ui.Sign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.model.PointDetailModel;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorScrollBar;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorTransitionFactory;
import com.dorvevik.mind.widget.ViewPagerIndicator.IndicatorViewPager;
import com.dorvevik.mind.widget.ViewPagerIndicator.ScrollIndicatorView;

public class PointDetailedActivity extends BaseFragmentActivity {

    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    /**
     * Set by setpointDetailModel; the button's click handler reads the final parameter rather than
     * this field.
     */
    private PointDetailModel pointDetailModel;
    private TextView point,timeEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_detaile);

        initTitle();
        initView();
    }

    private void initTitle(){
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setCustomTitle("兑换记录");
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this,R.color.white));
    }

    private void initView(){
        point = (TextView) find(R.id.point);
        timeEnd = (TextView) find(R.id.time_end);
        // Expects dbUser and its user info to be non-null when this screen opens.
        point.setText(dbUser.getUserInfo().getPoint()+"");

        ViewPager viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
        indicator.setOnTransitionListener(new ColorTransitionFactory().createColorTransition(this,R.color.c1,R.color.tab_top_text_1));
        ColorScrollBar colorScrollBar = new ColorScrollBar(this, this.getResources().getColor(R.color.c1), AppUtils.dpToPx(1,this));
        colorScrollBar.setBarHeight(AppUtils.dpToPx(60,this));
        indicator.setScrollBar(colorScrollBar);

        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // Assigned before the adapter is set, because TabPagerAdapter.getView inflates tab views
        // through it.
        inflate = LayoutInflater.from(getApplicationContext());
        indicatorViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
    }

    public void setpointDetailModel(final PointDetailModel pointDetailModel){
        this.pointDetailModel = pointDetailModel;
        timeEnd.setText(pointDetailModel.getTips());
        setRightButton("心意币说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeActivity(PointDetailedActivity.this,pointDetailModel.getRule_url());
            }
        });
    }

    private class TabPagerAdapter extends IndicatorViewPager.IndicatorAdapter {

        String[] titles = {"收入","支出"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // Fixed at 2 to match the two titles and the two fragment types.
            return 2;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            TextView textView = (TextView) convertView;
            // A recycled tab view is reused and only a missing one is inflated. Typeface, text and
            // padding are applied again either way, so a reused view never keeps another tab's
            // title.
            if (convertView == null) {
                textView = (TextView) inflate.inflate(R.layout.tab_top, container, false);
            }
            textView.setTypeface(AppUtils.getTypeface(container.getContext()));
            textView.setText(titles[position]);
            textView.setPadding(20, 0, 20, 0);
            return textView;
        }
        @Override
        public Fragment getFragmentForPage(int position) {
            PointDetailFragment fragment = new PointDetailFragment();
            // Positions 0 and 1 map to types 1 and 2.
            fragment.setType(position+1);
            return fragment;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on each data-set change,
            // so pages are recreated rather than kept.
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }
}
