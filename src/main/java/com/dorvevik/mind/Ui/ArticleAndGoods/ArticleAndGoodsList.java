/*
 * Shows two pager tabs, goods search at position 0 and article search at position 1, with a
 * title-bar "筛选" filter button that is visible only while the goods tab is active. The adapter
 * stores each fragment it creates in weakFras. The filter popup reads the goods fragment from
 * there, writes gender and price bounds into its fields and asks it to reload. The popup is built
 * on the first filter tap and reused after that. onCreate must call initView before initTitle and
 * initListener, because the page listener uses both indicatorViewPager and rightIB.
 */
package com.dorvevik.mind.Ui.ArticleAndGoods;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.goods.CustomViewPager;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;
import com.dorvevik.mind.widget.OverrideiRangeSeekbar.RangeSeekbar;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorScrollBar;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorTransitionFactory;
import com.dorvevik.mind.widget.ViewPagerIndicator.IndicatorViewPager;
import com.dorvevik.mind.widget.ViewPagerIndicator.ScrollIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ArticleAndGoodsList extends BaseFragmentActivity {
    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    private TextView rightIB;
    PopupWindow window;
    /**
     * Price steps indexed by the seekbar cursors, 0 to 5. For example, left cursor 1 and right
     * cursor 3 give minPrice "200" and maxPrice "1000". The reset button uses index 0 and index 5
     * as the full range.
     */
    public String[] price = {"0", "200", "500", "1000", "2000", "999999999"};
    /**
     * Keys match pager positions, 0 for goods and 1 for articles. Weak references keep this map
     * from holding fragments alive, so a missing entry and a cleared entry both mean no goods
     * fragment is available.
     */
    private Map<Integer, WeakReference<Fragment>> weakFras = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set first, because initView and initTitle look up views in it.
        setContentView(R.layout.activity_articleand_goods_list);
        initView();
        initTitle();
        initListener();

    }

    private void initListener() {
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // Position 1 is the article tab, and the filter only targets the goods fragment,
                // so the button is hidden there. Each tab logs its own event id with the intent
                // title plus a tab suffix.
                if (currentItem == 1) {
                    rightIB.setVisibility(View.GONE);
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("title", getIntent().getStringExtra("title") + "_攻略");
                    MobclickAgent.onEvent(ArticleAndGoodsList.this, "demo_test", hashMap);
                } else {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("title", getIntent().getStringExtra("title") + "_礼物");
                    MobclickAgent.onEvent(ArticleAndGoodsList.this, "selectgift_grouptab1_click", hashMap);
                    rightIB.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initView() {
        CustomViewPager viewPager = (CustomViewPager) find(R.id.moretab_viewPager);
        ScrollIndicatorView indicator = (ScrollIndicatorView) find(R.id.moretab_indicator);
        //tab文字渐变色conlour
        indicator.setOnTransitionListener(new ColorTransitionFactory().create(this, R.color.tab_top_text_2, R.color.tab_top_text_1));
        int bottomIndicateColor = getResources().getColor(R.color.ScrollIndicatorView_selected);
        //indicator滚动条style
        ColorScrollBar colorBar = new ColorScrollBar(this, bottomIndicateColor, AppUtils.dpToPx(1, this));
        colorBar.setWidth(AppUtils.dpToPx(60, this));

        indicator.setScrollBar(colorBar);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        inflate = LayoutInflater.from(this);
        // The adapter is attached after indicatorViewPager exists. Pages are created through
        // getItem, which fills weakFras.
        indicatorViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
    }

    private void initTitle() {
        if (getIntent() != null) {
            find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            setCustomTitle(getIntent().getStringExtra("title"));
            setLeftButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.returnToMainOrFinish(ArticleAndGoodsList.this);
                }
            });
            // rightIB is assigned only inside this intent check, and initListener relies on it
            // being set.
            rightIB = (TextView) find(R.id.title_right_text_1);
            rightIB.setVisibility(View.VISIBLE);
            rightIB.setText("筛选");

            rightIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPop(v);
                }
            });
        }
    }

    /**
     * Only valid after showPop has built window, since the field stays null until then.
     */
    public void dismiss() {
        window.dismiss();
    }

    public void initPopWindo(final Context context) {

        // If the goods page has not been created yet or its fragment was collected, no popup is
        // built. showPop then shows nothing, and the next tap tries again.
        if (weakFras.get(0) == null || weakFras.get(0).get() == null) {
            return;
        }
        final SearchGoodsFragment fragment = (SearchGoodsFragment) weakFras.get(0).get();

        View view = LayoutInflater.from(context).inflate(R.layout.goods_filter, null);
        LinearLayout genderlayout = (LinearLayout) view.findViewById(R.id.genderlayout);

        final CircleImageView all = (CircleImageView) view.findViewById(R.id.all);
        final CircleImageView man = (CircleImageView) view.findViewById(R.id.man);
        final CircleImageView woman = (CircleImageView) view.findViewById(R.id.woman);

        ImageButton lefttv = (ImageButton) view.findViewById(R.id.title_right_1);
        lefttv.setVisibility(View.GONE);
        final TextView righttv = (TextView) view.findViewById(R.id.title_right_text_1);
        righttv.setVisibility(View.VISIBLE);
        righttv.setText("取消");
        final ImageButton imageBack = (ImageButton) view.findViewById(R.id.title_left_1);
        final RangeSeekbar seekbar = (RangeSeekbar) view.findViewById(R.id.seekbar);
        final Button left = (Button) view.findViewById(R.id.left_button);
        final Button right = (Button) view.findViewById(R.id.right_button);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        title.setText((getIntent().getStringExtra("title")));
        title.setVisibility(View.VISIBLE);
        Logger.log(getIntent().getStringExtra("title") + "===========================");
        // The gender row is hidden when the title is either of the two pronoun titles, since that
        // title already fixes the gender.
        if (getIntent() == null || getIntent().getStringExtra("title").equals("他") || getIntent().getStringExtra("title").equals("她")) {
            genderlayout.setVisibility(View.GONE);
        }

        // One listener serves every control in the popup and picks the action by comparing the
        // clicked view's identity against each captured view.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (all == v) {
                    all.setImageResource(R.mipmap.text_border_all_sel);
                    man.setImageResource(R.mipmap.text_border_man);
                    woman.setImageResource(R.mipmap.text_border_woman);
                    // Gender choices only set fields, "0" all, "1" man, "2" woman. Nothing reloads
                    // until the confirm button is pressed.
                    fragment.gender = "0";
                }
                if (man == v) {
                    all.setImageResource(R.mipmap.text_border_all);
                    man.setImageResource(R.mipmap.text_border_man_sel);
                    woman.setImageResource(R.mipmap.text_border_woman);
                    fragment.gender = "1";
                }
                if (woman == v) {
                    all.setImageResource(R.mipmap.text_border_all);
                    man.setImageResource(R.mipmap.text_border_man);
                    woman.setImageResource(R.mipmap.text_border_woman_sel);
                    fragment.gender = "2";
                }
                if (righttv == v) {
                    window.dismiss();
                }
                // The back arrow closes the popup and also finishes the activity passed as
                // context.
                if (imageBack == v) {
                    window.dismiss();
                    ((Activity) context).finish();
                }
                // Reset restores the "all" image, moves the cursors to the full range 0 and 5, and
                // writes matching values into the fragment without reloading.
                if (left == v) {
                    all.setImageResource(R.mipmap.text_border_all_sel);
                    man.setImageResource(R.mipmap.text_border_man);
                    woman.setImageResource(R.mipmap.text_border_woman);
                    seekbar.setLeftSelection(0);
                    seekbar.setRightSelection(5);
                    fragment.gender = "0";
                    fragment.minPrice = price[0];
                    fragment.maxPrice = price[5];
                }
                // Confirm turns the cursor indices into bounds. For example, indices 2 and 4 give
                // "500" to "2000", logged as range "500-2000". pageNumber goes back to "1" so
                // results start from the first page.
                if (right == v) {
                    fragment.minPrice = price[seekbar.getLeftCursorIndex()];
                    fragment.maxPrice = price[seekbar.getRightCursorIndex()];
                    fragment.pageNumber = "1";
                    fragment.loadData(false);
                    window.dismiss();

                    Map<String, String> map = new HashMap<>();
                    map.put("gender", fragment.gender);
                    map.put("range", price[seekbar.getLeftCursorIndex()] + "-" + price[seekbar.getRightCursorIndex()]);
                    MobclickAgent.onEvent(ArticleAndGoodsList.this, "selectgift_choice_click", map);
                }
            }
        };

        all.setOnClickListener(listener);
        man.setOnClickListener(listener);
        woman.setOnClickListener(listener);
        imageBack.setOnClickListener(listener);
        righttv.setOnClickListener(listener);
        left.setOnClickListener(listener);
        right.setOnClickListener(listener);

        // The popup fills the whole screen, and the filter layout draws its own title bar with
        // back and cancel controls.
        window = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The background drawable goes with focusable and outside-touchable so that outside
        // touches and the back key can dismiss the popup.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setOutsideTouchable(true);

    }

    /**
     * Builds the popup on first use. If the goods fragment is unavailable, window stays null and
     * the call does nothing.
     */
    public void showPop(View view) {
        if (window == null) {
            initPopWindo(this);
        }

        // Shows the popup only if it is not already showing and the anchor view is attached to a
        // window, since showAtLocation needs a window token.
        if (window != null &&
                !window.isShowing() && view != null && view.getWindowToken() != null) {
            window.showAtLocation(view, Gravity.CENTER, 0,
                    0);
        }
    }

    private class TabPagerAdapter extends IndicatorViewPager.IndicatorAdapter {

        private String[] titles = {"礼物", "攻略"};

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the titles array and the two branches in getItem.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the data set is
            // refreshed. Pages are then rebuilt through getItem, which replaces the weakFras
            // entries.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Reuses the tab view when one is passed in. The cast below expects the root of
                // tab_top to be a TextView.
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setTypeface(AppUtils.getTypeface(container.getContext()));
            textView.setText(titles[position]);
            // The padding values are raw pixels, not dp.
            textView.setPadding(20, 0, 20, 0);
            return convertView;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 0 is stored under key 0, the entry initPopWindo casts to
            // SearchGoodsFragment. Any other position is stored under key 1.
            if (position == 0) {
                fragment = new SearchGoodsFragment();
                weakFras.put(0, new WeakReference<Fragment>(fragment));
            } else {
                fragment = new SearchArticleFragment();
                weakFras.put(1, new WeakReference<Fragment>(fragment));
            }
            return fragment;
        }
    }

}
