/*
 * Shows the user's orders as five pager tabs with a tab strip, but only once the app has a phone
 * number on record; otherwise it opens LoginActivity and builds the tabs when that returns
 * RESULT_OK. onCreate takes the start tab from the "position" extra or from a deep-link URI.
 * setupTabs fills the fragments and tabTitles lists that OrderPagerAdapter reads, and
 * bindClickListeners wires the bar and the filter row. The all/unfinished filter lives in
 * showAllOrders, which FilterClickListener flips before reloading the attached lists. Back closes
 * an open filter panel first and only then leaves, going to MainFrameActivity when started with
 * "fromOrder".
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.fragement.OrderListFragment;
import com.dorvevik.mind.fragement.OrderListListener;
import com.dorvevik.mind.view.MyTabPageIndicator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class OrderListActivity extends BaseFragmentActivity implements OrderListListener {
    /**
     * Tab to open first; setupTabs uses it and then resets it to 0.
     */
    private int currentTab;
    private ViewPager viewPager;
    private MyTabPageIndicator tabIndicator;
    private OrderPagerAdapter pagerAdapter;
    private final int defaultTab = 0;
    /**
     * Static, so the "r" value of the latest deep link is shared by every instance until another
     * link replaces it.
     */
    public static String routeParam = "";
    public static String sourceTag = "";
    TextView titleView;
    LinearLayout filterPanel;
    String pageName = "OrderListActivity";
    String[] tabTitles = new String[]{};
    /**
     * Parallel to tabTitles: entry i is the fragment for the tab titled tabTitles[i], and the
     * adapter indexes both by the same position, so they must keep the same length.
     */
    ArrayList fragments = new ArrayList();
    /**
     * True shows every order, false only unfinished ones; the two check boxes are always set from
     * it.
     */
    boolean showAllOrders = true;
    private boolean fromOrderPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because a window feature cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_order_list);
        titleView = (TextView) findViewById(R.id.bar_title);
        viewPager = (ViewPager) findViewById(R.id.pager);
        filterPanel = (LinearLayout) findViewById(R.id.layout_filter);
        tabIndicator = (MyTabPageIndicator) findViewById(R.id.order_indicator);
        MobclickAgent.openActivityDurationTrack(false);
        MyApplication.getInstance().clearDot(3);
        // Defaults to tab 0; a deep link's "intent" JSON below overrides it.
        currentTab = getIntent().getIntExtra("position", defaultTab);
        fromOrderPage = getIntent().getBooleanExtra("fromOrder", false);
        Uri uri = getIntent().getData();
        if (uri != null) {
            // Null when the link has no "r" parameter.
            routeParam = uri.getQueryParameter("r");
            String intentParam = uri.getQueryParameter("intent");
            if (intentParam != null) {
                try {
                    // optInt yields 0 when the JSON has no "position", so intent={"x":1} opens the
                    // first tab; malformed JSON is caught and the extra's value stays.
                    currentTab = new JSONObject(intentParam).optInt("position");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Without a phone no tabs or listeners are set up here; onActivityResult does that after a
        // successful login.
        boolean hasPhone = MyApplication.getInstance().hasPhone();
        if (hasPhone) {
            setupTabs();
            bindClickListeners();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_LONG);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
            Intent i = new Intent();
            i.setClass(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // Request code 0 is the one onActivityResult matches; any other outcome leaves the
            // pager without an adapter.
            startActivityForResult(i, 0);
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.bar_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.bar_right).setOnClickListener(new HomeClickListener(this));
        CheckBox allBox = (CheckBox) findViewById(R.id.checkbox_all);
        CheckBox undoneBox = (CheckBox) findViewById(R.id.checkbox_undone);
        // Boxes follow showAllOrders, so a rebuild after login shows the current filter.
        allBox.setChecked(showAllOrders);
        undoneBox.setChecked(!showAllOrders);
        findViewById(R.id.layout_checkbox_all).setOnClickListener(new FilterClickListener(this, allBox, undoneBox));
    }

    /**
     * Runs from onCreate and again after login, so it clears fragments first rather than appending
     * five more.
     */
    final void setupTabs() {
        titleView.setText("全部订单");
        tabTitles = new String[]{"全部", "待付款", "待发货", "待收货", "待评价"};
        fragments.clear();
        fragments.add(OrderListFragment.newInstance(0));
        fragments.add(OrderListFragment.newInstance(1));
        fragments.add(OrderListFragment.newInstance(2));
        fragments.add(OrderListFragment.newInstance(3));
        // The fifth tab passes 5, not 4, so tab index and fragment argument differ here.
        fragments.add(OrderListFragment.newInstance(5));
        pagerAdapter = new OrderPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.initTabs();
        // Both the strip and the pager are moved, so the highlighted tab matches the page shown.
        tabIndicator.setCurrentItem(currentTab);
        viewPager.setCurrentItem(currentTab);
        // Reset so that a later rebuild opens the first tab rather than the deep-linked one.
        currentTab = 0;
        findViewById(R.id.bar_right).setVisibility(View.INVISIBLE);
    }

    /**
     * Empty; the filter reaches the lists only through FilterClickListener's reload of each
     * fragment.
     */
    @Override
    public void onFilterChanged(String filter) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login (RESULT_OK on request 0) builds the tabs.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setupTabs();
            bindClickListeners();
        }
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onBackPressed() {
        // An open filter panel takes the first back press; a second press leaves the screen.
        if (findViewById(R.id.layout_filter).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_filter).setVisibility(View.GONE);
        } else {
            exitToMain();
        }
    }

    final void exitToMain() {
        // Only when opened with "fromOrder"; CLEAR_TOP with SINGLE_TOP reuses an existing
        // MainFrameActivity and drops activities above it.
        if (fromOrderPage) {
            Intent i = new Intent(getApplicationContext(), MainFrameActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
        finish();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(pageName);
    }

    /** The five order lists, titled by tabTitles. */
    static class OrderPagerAdapter extends FragmentPagerAdapter {
        final OrderListActivity a;

        OrderPagerAdapter(OrderListActivity a, FragmentManager fm) {
            super(fm);
            this.a = a;
        }

        @Override
        public Fragment getItem(int position) {
            // The cast holds because setupTabs puts only OrderListFragment instances into
            // fragments.
            return (Fragment) a.fragments.get(position);
        }

        @Override
        public int getCount() {
            return a.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position stays below tabTitles.length because setupTabs keeps it equal to
            // fragments.size().
            return a.tabTitles[position];
        }
    }

    /** The bar's back arrow acts as the back key. */
    static class BackClickListener implements View.OnClickListener {
        final OrderListActivity a;

        BackClickListener(OrderListActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.onBackPressed();
        }
    }

    /** The bar's right button goes to the main screen. */
    static class HomeClickListener implements View.OnClickListener {
        final OrderListActivity a;

        HomeClickListener(OrderListActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(a.getApplicationContext(), MainFrameActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            a.startActivity(i);
            a.finish();
        }
    }

    /**
     * The filter row switches between all orders and the unfinished ones: the boxes and the title
     * follow, the panel closes and the lists load again.
     */
    static class FilterClickListener implements View.OnClickListener {
        final OrderListActivity a;
        final CheckBox allBox;
        final CheckBox undoneBox;

        FilterClickListener(OrderListActivity a, CheckBox allBox, CheckBox undoneBox) {
            this.a = a;
            this.allBox = allBox;
            this.undoneBox = undoneBox;
        }

        @Override
        public void onClick(View v) {
            // Flip first, since the boxes, title and filter tag below all read the new value; from
            // true it becomes false, checks only the undone box and sets the title "未完成订单".
            a.showAllOrders = !a.showAllOrders;
            allBox.setChecked(a.showAllOrders);
            undoneBox.setChecked(!a.showAllOrders);
            a.titleView.setText(a.showAllOrders ? "全部订单" : "未完成订单");
            a.filterPanel.setVisibility(View.GONE);
            a.onFilterChanged(a.showAllOrders ? "all" : "undone");
            for (Object fragment : a.fragments) {
                // Only fragments already attached reload; pages the pager has not added yet are
                // skipped.
                if (((OrderListFragment) fragment).isAdded()) {
                    ((OrderListFragment) fragment).reload();
                }
            }
        }
    }
}
