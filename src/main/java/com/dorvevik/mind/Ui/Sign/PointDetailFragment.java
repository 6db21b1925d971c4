/*
 * Shows one category of point records as a paged list, fetched through the host activity's api and
 * appended page by page. The `type` (from setType or restored state) is sent with each request;
 * the `lastId` cursor advances to the last record id of each new page. Three footer views control
 * paging: a progress bar while loading, a reload button after a failure, and an end-of-list
 * layout. Scrolling to the bottom asks for the next page only while none of those is blocking. The
 * fragment assumes its activity is a PointDetailedActivity, whose api it calls and which receives
 * each new page.
 */
package com.dorvevik.mind.Ui.Sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.model.PointDetailModel;

import java.util.List;

public class PointDetailFragment extends SupportBaseFragment {

    private ListView listView;
    private View footerView;
    private Button reloadButton;
    private ProgressBar progressBar;
    private LinearLayout overLayout;
    private PointDetailModel pointDetailModel = new PointDetailModel();
    private int type = 0;
    /**
     * Paging cursor: "0" requests the first page, then it holds the id of the last record
     * received.
     */
    private String lastId = "0";
    private PointAdapter adapter;
    /**
     * Set before every request and cleared in both callbacks, so the scroll listener cannot start
     * a second request while one is pending.
     */
    private boolean loading = false;

    /**
     * ListView.getCount includes the footer, so this checks that the footer row is the last
     * visible position and that its bottom edge fits in the list height. For example, with 20 rows
     * plus the footer, the count is 21 and position 20 must be visible. The child index is the
     * position minus the first visible position, because getChildAt counts only on-screen
     * children.
     */
    public boolean isAtBottom(ListView lv) {
        if (lv.getLastVisiblePosition() == (lv.getCount() - 1)) {
            View lastVisibleChild = lv.getChildAt(lv.getLastVisiblePosition() - lv.getFirstVisiblePosition());
            if (lv.getHeight() >= lastVisibleChild.getBottom()) {
                return true;
            }
        }
        return false;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the category after recreation, so the same list reloads instead of falling back
        // to the default 0.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("point_detail_type", type);
        }
        // Views must exist before the scroll listener touches them and before the first load's
        // callbacks update them.
        initViews();
        initScrollListener();
        loadPoints();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("point_detail_type", type);
    }

    private void initScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // No adapter exists until the first request returns, so scroll events before then
                // cannot start a duplicate of the initial load.
                if (adapter == null) {
                    return;
                }
                // Paging stops when the end layout or the reload button is shown; only the reload
                // click clears the reload state.
                if (isAtBottom(listView) && !loading && overLayout.getVisibility() != View.VISIBLE
                        && reloadButton.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadPoints();
                }
            }
        });
    }

    private void initViews() {
        listView = (ListView) findViewSafely(R.id.list);
        TextView emptyTextView = new TextView(getActivity());
        emptyTextView.setText("没有数据");
        listView.setEmptyView(emptyTextView);
        // The footer is added here, before any setAdapter call in the callbacks, which older
        // ListView versions require.
        footerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.item_load_footer, null);
        reloadButton = (Button) footerView
                .findViewById(R.id.load_footer_reload);
        progressBar = (ProgressBar) footerView
                .findViewById(R.id.load_footer_progress);
        overLayout = (LinearLayout) footerView.findViewById(R.id.load_footer_over);
        // Retries with the unchanged lastId, so the page that failed is requested again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadPoints();
            }
        });
        // All three footer states start hidden; each callback shows exactly the one that applies.
        reloadButton.setVisibility(View.GONE);
        overLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    private void loadPoints() {
        loading = true;
        ((PointDetailedActivity) getActivity()).mindApplication.api.pointDetail(getActivity(), getDbUser2().getToken(), type + "", lastId,
                new ApiCallbackListener<PointDetailModel>() {
                    @Override
                    public void onSuccess(PointDetailModel response) {
                        loading = false;


                        // An empty or null page marks the end of the list, and showing the end
                        // layout blocks further scroll loads.
                        if (response == null || response.getList().size() == 0) {
                            progressBar.setVisibility(View.GONE);
                            overLayout.setVisibility(View.VISIBLE);
                        } else if (!lastId.equals(response.getList().get(response.getList().size() - 1).getId() + "")) {
                            lastId = response.getList().get(response.getList().size() - 1).getId() + "";
                            // Appends into the accumulated model list, which PointAdapter reads,
                            // rather than replacing it with the new page.
                            List<PointDetailModel.ListBean> list = pointDetailModel.getList();
                            for (int i = 0; i < response.getList().size(); i++) {
                                list.add(response.getList().get(i));
                            }
                            pointDetailModel.setList(list);


                            ((PointDetailedActivity) getActivity()).setpointDetailModel(response);
                            // The adapter is set once and refreshed each page; it reads the
                            // accumulated pointDetailModel list.
                            if (adapter == null) {
                                adapter = new PointAdapter();
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            // Hides the progress bar after a successful page.
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }

                        } else {
                            progressBar.setVisibility(View.GONE);
                            overLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        // An adapter is created even on failure so the list and empty view appear;
                        // the reload button still blocks scroll paging.
                        if (adapter == null) {
                            adapter = new PointAdapter();
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.point_detaile_fragment, container, false);
        return view;
    }

    private class PointAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts only the accumulated records; the footer row is supplied by ListView itself.
            return pointDetailModel.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row and caches its three text views in a holder only when no recycled
            // view is offered; recycled rows reuse the holder from their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.point_detaile_fragment_item, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.contextView = (TextView) convertView.findViewById(R.id.context);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PointDetailModel.ListBean listBean = pointDetailModel.getList().get(position);
            viewHolder.nameView.setText(listBean.getType_name());
            // Type 1 records are shown as gains with "+"; every other type is shown with "-".
            if (type == 1) {
                viewHolder.contextView.setText("+" + listBean.getPoint());
            } else {
                viewHolder.contextView.setText("-" + listBean.getPoint());
            }
            viewHolder.timeView.setText(listBean.getAdd_time());

            return convertView;
        }

        private class ViewHolder {

            TextView nameView;
            TextView contextView;
            TextView timeView;

        }
    }
}
