/*
 * Shows the user's saved anniversaries and a list of festivals. onActivityCreated reads the
 * display settings and starts LoadFestivalsTask, which queries the stored anniversaries off the
 * main thread into dataList and then calls loadFestivals. loadFestivals either reuses the
 * festivals already in memory or reads festival.json from assets and hands it to FestivalRequest,
 * whose FestivalCallback fills festivals. Both paths rebuild itemList as two groups, anniversaries
 * first and festivals second, show the festivals in a header above the list through
 * FestivalListAdapter, and bind ExpandableAdapter. The task and callback reach the fragment only
 * through its fields, and each returns early once the fragment has lost its activity or view.
 */
package com.dorvevik.mind.fragement;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.model.FestivalRequest;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.AssetReader;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import com.dorvevik.mind.FestivalDetailActivity;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.entity.FestivalInfo;
import com.dorvevik.mind.entity.Person;

public class AnniversaryFragment extends BaseFragment {

    ExpandableListView listView;
    private ExpandableAdapter adapter;
    Typeface typeface;
    final private String category = "anni";
    private View headerView;
    /**
     * Festivals from the last successful read; while it is non-empty, loadFestivals skips reading
     * the asset again.
     */
    private ArrayList festivals = new ArrayList();
    boolean isLoggedIn;

    /**
     * Backing list of ExpandableAdapter: index 0 holds a copy of dataList and index 1 a copy of
     * festivals. It is cleared and refilled in place, so the adapter created once in bindAdapter
     * keeps seeing the current groups.
     */
    ArrayList itemList = new ArrayList();
    /**
     * Anniversaries from the last database query, refilled by LoadFestivalsTask.
     */
    ArrayList dataList = new ArrayList();
    /**
     * Group position to open state; bindAdapter resets both groups to closed, and
     * ExpandableAdapter records each expand and collapse.
     */
    HashMap expandedStates = new HashMap();
    /**
     * Read on each onActivityCreated; when true, lunar anniversaries get a lunar prefix in their
     * date text.
     */
    boolean isLunarMode;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the layout inflated by onCreateView, which has already run at this
        // point.
        listView = (ExpandableListView) getView().findViewById(R.id.list_view);
        isLoggedIn = PrefUtils.isVirtualAge(MyApplication.getInstance().getApplicationContext());
        typeface = MyApplication.getInstance().getTypeface();
        isLunarMode = PrefUtils.isLunarMode(MyApplication.getInstance().getApplicationContext());
        // The query result arrives in LoadFestivalsTask.onPostExecute, which continues with
        // loadFestivals.
        new LoadFestivalsTask(this).execute();

    }

    /**
     * While false, showFestivals always gives the header the computed fixed height.
     */
    static boolean isCompact = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_anniversary, null);
    }

    /**
     * Builds or reuses the header above the expandable list. A null or empty result shows the tip
     * and hides the festival view. Otherwise the festivals are sorted in natural order, so each
     * element must be Comparable or Collections.sort throws, and listed through a new
     * FestivalListAdapter.
     */
    public void showFestivals(ArrayList result) {
        // loadFestivals sets headerView to null before calling here, so a reload inflates a fresh
        // header.
        if (headerView == null) {
            headerView = View.inflate(getActivity(), R.layout.header_festivals, null);
        }
        if (result == null || result.size() == 0) {
            headerView.findViewById(R.id.tip).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.festivalView).setVisibility(View.GONE);
        } else {
            if (result != null) {
                Collections.sort(result);
                headerView.findViewById(R.id.tip).setVisibility(View.GONE);
                headerView.findViewById(R.id.festivalView).setVisibility(View.VISIBLE);
                View empty = headerView.findViewById(R.id.empty);
                // The filler view shows with 1 to 3 festivals and hides from 4 on.
                empty.setVisibility(result.size() < 4 ? View.VISIBLE : View.GONE);
                MyListView list = (MyListView) headerView.findViewById(R.id.list);
                FestivalListAdapter adpter = new FestivalListAdapter(this, result);
                list.setAdapter(adpter);
            }
        }

        // Header height is the fragment's measured height minus twice 33dp; for example, a 1200px
        // view where 33dp is 66px gives 1200 - 132 = 1068px.
        int height = getView().getMeasuredHeight() - AppUtils.dpToPx(getActivity(), 33.0F) * 2;
        // The header wraps its content only when isCompact is set and at least 6 festivals are
        // shown; otherwise it takes the computed height.
        if (isCompact && result.size() >= 6) {
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        } else {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            layoutParams.height = height;
            headerView.setLayoutParams(layoutParams);

        }


        // The header is added only while the list has none, so later calls change the layout
        // params but never attach a second header. On older platforms, addHeaderView can throw
        // once an adapter is set; that exception is ignored.
        if (listView != null && listView.getHeaderViewsCount() == 0) {
            try {
                listView.addHeaderView(headerView);

            } catch (Exception e) {
            }
        }
    }

    /**
     * 请求节日列表
     */
    public void loadFestivals() {
        ArrayList list = festivals;
        // With festivals already loaded, the two groups are rebuilt from copies and redrawn
        // without reading the asset. The copies keep later clears of dataList or festivals from
        // changing the adapter's groups.
        if (list.size() > 0) {
            itemList.clear();
            itemList.add(new ArrayList(dataList));
            itemList.add(new ArrayList(festivals));
            // Forces showFestivals to inflate a new header instead of updating the one held.
            headerView = null;
            showFestivals(new ArrayList(festivals));
            bindAdapter();
        } else {
            // First load: the festival data comes from the bundled festival.json, and
            // FestivalRequest reports back through FestivalCallback.
            String jsonContent = AssetReader.readAsset(getActivity(), "festival.json");
            new FestivalRequest(jsonContent, new FestivalCallback(this));
        }
    }


    /**
     * Marks both groups closed, creates the adapter over itemList on first use only, and sets it
     * on the list on every call so the list redraws from the refilled itemList.
     */
    public void bindAdapter() {
        expandedStates.put(0, false);
        expandedStates.put(1, false);
        if (adapter == null) {
            adapter = new ExpandableAdapter(this, itemList);
        }
        listView.setAdapter(adapter);

    }

    /** Reads the saved anniversaries off the main thread, then the festivals. */
    static class LoadFestivalsTask extends AsyncTask<Void, Void, ArrayList<Person>> {
        final AnniversaryFragment fragment;

        LoadFestivalsTask(AnniversaryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected ArrayList<Person> doInBackground(Void... params) {
            // Runs on a background thread and asks the DAO for anniversary records only.
            return DaoManager.getInstance().query(QueryType.OPER_ANNIVERSARY);
        }

        @Override
        protected void onPostExecute(ArrayList<Person> anniversaries) {
            // The fragment may have been detached while the query ran; its views would then be
            // gone, so the result is dropped.
            if (fragment.getActivity() == null || fragment.getView() == null) {
                return;
            }
            fragment.dataList.clear();
            // A null result counts as no anniversaries.
            if (anniversaries != null) {
                fragment.dataList.addAll(anniversaries);
            }
            fragment.loadFestivals();
        }
    }

    /** The festivals read: shown above the list, which holds the anniversaries and the festivals. */
    static class FestivalCallback extends ApiCallback {
        final AnniversaryFragment fragment;

        FestivalCallback(AnniversaryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void success(Object obj) {
            if (fragment.getActivity() == null || fragment.getView() == null) {
                return;
            }
            fragment.festivals.clear();
            // A payload that is not a list leaves festivals empty, so showFestivals shows the tip.
            if (obj instanceof ArrayList) {
                fragment.festivals.addAll((ArrayList) obj);
            }
            fragment.itemList.clear();
            fragment.itemList.add(new ArrayList(fragment.dataList));
            fragment.itemList.add(new ArrayList(fragment.festivals));
            fragment.showFestivals(new ArrayList(fragment.festivals));
            fragment.bindAdapter();
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (fragment.getActivity() == null || fragment.getView() == null) {
                return;
            }
            // On failure the anniversaries still appear, with an empty festival group and the tip
            // in the header. Because festivals stays empty, the next loadFestivals reads the asset
            // again.
            fragment.showToast(msg);
            fragment.itemList.clear();
            fragment.itemList.add(new ArrayList(fragment.dataList));
            fragment.itemList.add(new ArrayList());
            fragment.showFestivals(new ArrayList());
            fragment.bindAdapter();
        }
    }

    /**
     * A positive year gives the pattern year 年 month 月 day 日; a year of 0 or less drops the year
     * part. Festivals always pass 0.
     */
    static String dateText(int year, int month, int day) {
        return year > 0 ? String.format("%d年%d月%d日", year, month, day) : String.format("%d月%d日", month, day);
    }

    /** Opens a festival's page. */
    final void openFestival(FestivalInfo festival) {
        Intent intent = new Intent(getActivity(), FestivalDetailActivity.class);
        // The festival travels as an intent extra under the key festivalInfo.
        intent.putExtra("festivalInfo", festival);
        startActivity(intent);
    }

    /** The festivals above the list: name and date; a tap opens the festival. */
    static class FestivalListAdapter extends BaseAdapter {
        final AnniversaryFragment fragment;
        /**
         * The sorted copy built by showFestivals, used as given.
         */
        final ArrayList festivals;

        FestivalListAdapter(AnniversaryFragment fragment, ArrayList festivals) {
            this.fragment = fragment;
            this.festivals = festivals;
        }

        @Override
        public int getCount() {
            return festivals.size();
        }

        @Override
        public Object getItem(int position) {
            return festivals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the list offers one; otherwise inflates the platform
            // two-line row.
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            final FestivalInfo festival = (FestivalInfo) festivals.get(position);
            TextView name = (TextView) view.findViewById(android.R.id.text1);
            name.setText(festival.getName());
            if (fragment.typeface != null) {
                name.setTypeface(fragment.typeface);
            }
            ((TextView) view.findViewById(android.R.id.text2)).setText(festival.getDate() == null ? ""
                    : dateText(0, festival.getDate().getMonth(), festival.getDate().getDay()));
            // A new listener is set on every bind, so a recycled row opens the festival it now
            // shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.openFestival(festival);
                }
            });
            return view;
        }
    }

    /**
     * Two groups: the user's anniversaries (name and date) and the festivals (a tap opens the
     * festival). Whether each group is open is kept in expandedStates.
     */
    static class ExpandableAdapter extends BaseExpandableListAdapter {
        final AnniversaryFragment fragment;
        /**
         * The fragment's itemList itself, so clearing and refilling that list changes what the
         * adapter reports.
         */
        final ArrayList groups;
        final String[] titles = {"我的纪念日", "节日"};

        ExpandableAdapter(AnniversaryFragment fragment, ArrayList groups) {
            this.fragment = fragment;
            this.groups = groups;
        }

        /**
         * Casts the group entry to its child list; after a load, groupPosition is 0 or 1.
         */
        ArrayList children(int groupPosition) {
            return (ArrayList) groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return children(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return children(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups; hasStableIds returns false, so the list does not
            // rely on them.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            fragment.expandedStates.put(groupPosition, true);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
            fragment.expandedStates.put(groupPosition, false);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // convertView is reused only when it is a TextView, as the root of simple_list_item_1
            // is.
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // Positions past the two titles get an empty title. The child count follows in
            // full-width parentheses; a group with 3 items shows its title and （3）.
            String title = groupPosition < titles.length ? titles[groupPosition] : "";
            view.setText(title + "（" + getChildrenCount(groupPosition) + "）");
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            TextView name = (TextView) view.findViewById(android.R.id.text1);
            TextView date = (TextView) view.findViewById(android.R.id.text2);
            Object child = getChild(groupPosition, childPosition);
            // Person rows show the name and the full date, with the lunar label only when lunar
            // mode is on and the person is lunar. The click listener is cleared so a recycled
            // festival row stops opening a festival.
            if (child instanceof Person) {
                Person person = (Person) child;
                name.setText(person.getName());
                date.setText((fragment.isLunarMode && person.isLunar() ? "农历 " : "")
                        + dateText(person.getYear(), person.getMonth(), person.getDay()));
                view.setOnClickListener(null);
            } else {
                // Any child that is not a Person is cast to FestivalInfo; any other type would
                // throw here.
                final FestivalInfo festival = (FestivalInfo) child;
                name.setText(festival.getName());
                date.setText(festival.getDate() == null ? ""
                        : dateText(0, festival.getDate().getMonth(), festival.getDate().getDay()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.openFestival(festival);
                    }
                });
            }
            return view;
        }
    }
}
