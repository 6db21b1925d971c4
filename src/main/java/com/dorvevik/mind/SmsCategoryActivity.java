/*
 * Lists the SMS message categories as an expandable list. Online they come from ApiClient through
 * SmsCategoryResponseHandler; offline they come from the copy SmsDao keeps. Every group is
 * expanded, and group clicks are swallowed so groups stay open. Each group's children are drawn as
 * rows of 3 or 4 equal cells, with the count chosen by getLayoutStyle. A tapped cell opens
 * SmsDetailActivity for a result, passing on the "callback" extra. A RESULT_OK with data from it
 * is handed back to this screen's own caller, and this screen closes.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.SmsDao;
import com.dorvevik.mind.entity.SmsCategoryList;
import com.dorvevik.mind.entity.SmsItem;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.stats.Analytics;

import java.util.ArrayList;
import java.util.Iterator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dorvevik.mind.api.ApiCallback;

public class SmsCategoryActivity extends BaseActivity {
    ExpandableListView categoryList;
    SmsCategoryAdapter adapter;
    String pageName = "SmsCategoryActivity";
    // 是否有回调数据
    boolean callback = false;

    /**
     * The request code used by openCategory and checked in onActivityResult.
     */
    private final int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(ThemeUtils.getThemeId(getApplicationContext()));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_category_activity);

        // Switches off the analytics library's automatic activity tracking; this page is reported
        // by the onPageStart/onPageEnd calls in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);

        setTitle("祝福短信");

        callback = getIntent().getBooleanExtra("callback", false);

        categoryList = (ExpandableListView) findViewById(R.id.listView);

        // 判断网络来源
        if (this.hasNetwork()) {
            this.loadCategories();
        } else {

            SmsDao smsDao = new SmsDao();
            SmsCategoryList list = smsDao.getCategoryList(this.getApplicationContext());

            // A missing stored copy and an empty one show different toasts.
            if (list == null) {
                this.showShortToast("请检查您的网络");
                // The early return also skips the group click listener below, but then there is no
                // adapter to click.
                return;
            }

            final ArrayList categories = list.getCategories();

            if (categories == null || categories.size() == 0) {
                this.showShortToast("请连接网络");
                return;
            }

            adapter = new SmsCategoryAdapter(this, categories);
            categoryList.setAdapter(adapter);

            // 默认展开
            for (int i = 0; i < categories.size(); i++) {
                categoryList.expandGroup(i);
            }

        }

        // Registered for both sources; it consumes group clicks so groups cannot collapse.
        categoryList.setOnGroupClickListener(new SmsCategoryGroupClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The favorite item carries its own intent, which the framework starts when the selection
        // is not reported as handled.
        menu.add("favorite").setIcon(R.drawable.favorite).setIntent(new Intent(getApplicationContext(),
                FavoriteActivity
                        .class)).setShowAsAction
                (MenuItem.SHOW_AS_ACTION_ALWAYS);


        return super.onCreateOptionsMenu(menu);
    }



    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                VdsAgent.handleClickResult(new Boolean(true));
                return true;
            default:
                break;
        }
        // Items other than home, such as the favorite entry, go to super.
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    public void loadCategories() {
        ApiClient.getSmsCategories(new SmsCategoryResponseHandler(this));
    }

    /**
     * Returns 3 columns when any name is longer than 2 characters after trimming, otherwise 4. For
     * example, names of 2, 2 and 3 characters give 3. An empty list gives 4.
     */
    final int getLayoutStyle(ArrayList categories) {
        Iterator<SmsItem> iterator = categories.iterator();
        while (iterator.hasNext()) {
            SmsItem item = iterator.next();
            if (item.getName().trim().length() > 2) {
                return 3;
            }
        }

        return 4;

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(getApplicationContext());
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result from SmsDetailActivity with data is forwarded; a cancelled detail leaves
        // this screen open.
        if (resultCode == RESULT_OK && requestCode == this.requestCode && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Analytics.onPause(getApplicationContext());
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(pageName);
    }

    /** Shows the categories (from the server or the stored copy), all groups open. */
    final void showCategories(ArrayList categories) {
        adapter = new SmsCategoryAdapter(this, categories);
        categoryList.setAdapter(adapter);
        for (int i = 0; i < categories.size(); i++) {
            categoryList.expandGroup(i);
        }
    }

    /** Opens the messages of a category; a choice made there comes back through onActivityResult. */
    final void openCategory(SmsItem item) {
        Intent intent = new Intent(this, SmsDetailActivity.class);
        intent.putExtra("categoryId", item.getId());
        intent.putExtra("name", item.getName());
        intent.putExtra("callback", callback);
        startActivityForResult(intent, requestCode);
    }

    /** The groups of categories; each child row holds up to 3 or 4 categories (see getLayoutStyle). */
    static class SmsCategoryAdapter extends BaseExpandableListAdapter {
        final SmsCategoryActivity a;
        final ArrayList categories;

        SmsCategoryAdapter(SmsCategoryActivity a, ArrayList categories) {
            this.a = a;
            this.categories = categories;
        }

        ArrayList<SmsItem> childrenOf(int groupPosition) {
            ArrayList<SmsItem> children = ((SmsItem) categories.get(groupPosition)).getChildren();
            // A category with no children is treated as having none, so its group shows zero rows.
            return children != null ? children : new ArrayList<SmsItem>();
        }

        int columns(int groupPosition) {
            return a.getLayoutStyle(childrenOf(groupPosition));
        }

        @Override
        public int getGroupCount() {
            return categories.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int size = childrenOf(groupPosition).size();
            int columns = columns(groupPosition);
            // This is ceiling division of children into rows. For example, 10 children in 4
            // columns give (10 + 3) / 4 = 3 rows, and 0 children give 0. The column count is 3 or
            // 4, never 0.
            return (size + columns - 1) / columns;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categories.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the first category of the row; row 2 with 4 columns is child index 8.
            return childrenOf(groupPosition).get(childPosition * columns(groupPosition));
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are row positions, which is why hasStableIds reports false.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The group title uses the platform's one-line layout, reused through convertView.
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) convertView).setText(((SmsItem) categories.get(groupPosition)).getName());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // A fresh row is built on every call; convertView is not reused for child rows.
            LinearLayout row = new LinearLayout(a);
            row.setOrientation(LinearLayout.HORIZONTAL);
            ArrayList<SmsItem> children = childrenOf(groupPosition);
            int columns = columns(groupPosition);
            // Cells past the last child stay empty and unclickable, so the last row keeps equal
            // widths. For example, with 10 children and 4 columns, row 2 covers indices 8 to 11,
            // and cells 10 and 11 are blank.
            for (int i = childPosition * columns; i < (childPosition + 1) * columns; i++) {
                TextView cell = new TextView(a);
                cell.setGravity(Gravity.CENTER);
                // Padding is in raw pixels.
                cell.setPadding(0, 24, 0, 24);
                if (i < children.size()) {
                    final SmsItem item = children.get(i);
                    cell.setText(item.getName());
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            a.openCategory(item);
                        }
                    });
                }
                // Width 0 with weight 1 splits the row evenly among the cells.
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable; taps are handled by each cell's own listener.
            return false;
        }
    }

    /** The groups stay open: a tap on a group title does nothing. */
    static class SmsCategoryGroupClickListener implements ExpandableListView.OnGroupClickListener {
        final SmsCategoryActivity a;

        SmsCategoryGroupClickListener(SmsCategoryActivity a) {
            this.a = a;
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes the click, so the list never toggles the group.
            return true;
        }
    }

    /** Shows the server's categories. */
    static class SmsCategoryResponseHandler extends ApiCallback {
        final SmsCategoryActivity a;

        SmsCategoryResponseHandler(SmsCategoryActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            // A result of another type is ignored without a message.
            if (a.isFinishing() || !(obj instanceof SmsCategoryList)) {
                return;
            }
            ArrayList categories = ((SmsCategoryList) obj).getCategories();
            // An empty list from the server shows a toast and leaves the list blank.
            if (categories == null || categories.isEmpty()) {
                a.showShortToast("暂无祝福短信");
                return;
            }
            a.showCategories(categories);
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }
}
