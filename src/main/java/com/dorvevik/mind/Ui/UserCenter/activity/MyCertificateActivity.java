/*
 * Shows the signed-in user's coupon list under three filter tabs, which send status "1", "2" or
 * "3", and loads it page by page through a swipe layout. Tapping a tab or pulling down resets
 * paging and fetches the first page. Pulling up sets isMore and requests the page after last_id,
 * the Id of the last item received. Each response is written into the shared arrList, which
 * CouponAdapter reads directly, and initData switches between the list and the empty views.
 * Tapping a row opens MyCouponInfoActivity with that row's Id.
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.network.NetworkRequest;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.ResponseHelper;
import com.dorvevik.mind.util.StatusBarUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCertificateActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    private ListView lv;
    private TextView tvAll;
    private TextView tvOver;
    private TextView tvNoUse;
    /**
     * Filter value sent as "status". The all tab uses "1", the over tab "2" and the nouse tab "3".
     * getView also reads it to choose the row colours.
     */
    private String status = "1";
    /**
     * Paging cursor. "0" asks for the first page, and after each non-empty page it holds the last
     * item's Id.
     */
    private String last_id = "0";
    /**
     * Created lazily by initData on the first response, so it stays null until then.
     */
    CouponAdapter adapter;
    /**
     * Chooses between appending and replacing in the response handler. A bottom pull sets it, and
     * it stays true until a tab click or a top pull clears it.
     */
    private boolean isMore = false;
    private SwipyRefreshLayout srp;
    /**
     * Backing data for CouponAdapter. A first page replaces it and a follow-up page appends to it.
     */
    private JSONArray arrList = new JSONArray();
    /**
     * End-of-list footer. It is attached only after a follow-up load that returns no list, and it
     * is detached again on most other paths.
     */
    private View loadOverView;
    private LinearLayout llEmpty;
    private View emptyView;

    /**
     * Must run after initView, because the views it wires are only assigned there.
     */
    private void addListener() {
        tvAll.setOnClickListener(this);
        tvOver.setOnClickListener(this);
        tvNoUse.setOnClickListener(this);
        lv.setOnItemClickListener(this);
        srp.setOnRefreshListener(this);
    }

    /**
     * Binds the views and highlights the all tab to match the initial status "1". It then sends
     * the first request, whose callback arrives asynchronously after addListener has run.
     */
    private void initView() {
        setCustomTitle("我的红包");
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        srp = (SwipyRefreshLayout) findViewById(R.id.lv_certifivate_swipe_refresh);
        srp.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        lv = (ListView) findViewById(R.id.lv_certifivate);
        // The footer is added here before any adapter is set. initData removes it once the adapter
        // is first created.
        loadOverView = LayoutInflater.from(this).inflate(R.layout.load_over_footer, null);
        lv.addFooterView(loadOverView);
        llEmpty = (LinearLayout) findViewById(R.id.ll_certifivate_empty);
        emptyView = findViewById(R.id.v_certifivate_empty);
        tvAll = (TextView) findViewById(R.id.tv_certificate_all);
        tvAll.setBackgroundResource(R.drawable.user_center_title_left_seleted);
        tvAll.setTextColor(getResources().getColor(R.color.white));
        tvOver = (TextView) findViewById(R.id.tv_certificate_over);
        tvOver.setTextColor(getResources().getColor(R.color.segment_selected));
        tvNoUse = (TextView) findViewById(R.id.tv_certificate_nouse);
        tvNoUse.setTextColor(getResources().getColor(R.color.segment_selected));
        getCouponInfoRequest();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Any tab switch starts a fresh first page, so both pull directions come back and the
        // end-of-list footer is dropped.
        srp.setDirection(SwipyRefreshLayoutDirection.BOTH);
        lv.removeFooterView(loadOverView);
        switch (v.getId()) {
            case R.id.tv_certificate_all: // 全部
                tvAll.setBackgroundResource(R.drawable.user_center_title_left_seleted);
                tvAll.setTextColor(getResources().getColor(R.color.white));
                tvOver.setTextColor(getResources().getColor(R.color.segment_selected));
                // setBackground exists only from API 16, so older devices fall back to the
                // deprecated setBackgroundDrawable, which is why the method suppresses deprecation
                // warnings.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    tvOver.setBackground(null);
                    tvNoUse.setBackground(null);
                } else {
                    tvOver.setBackgroundDrawable(null);
                    tvNoUse.setBackgroundDrawable(null);
                }

                tvNoUse.setTextColor(getResources().getColor(R.color.segment_selected));
                // Resets the cursor and the append flag so the response replaces arrList instead
                // of adding to the previous filter's items.
                status = "1";
                last_id = "0";
                isMore = false;
                getCouponInfoRequest();
                break;
            case R.id.tv_certificate_over:
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    tvAll.setBackground(null);
                    tvNoUse.setBackground(null);
                } else {
                    tvAll.setBackgroundDrawable(null);
                    tvNoUse.setBackgroundDrawable(null);
                }

                tvAll.setTextColor(getResources().getColor(R.color.segment_selected));
                tvNoUse.setTextColor(getResources().getColor(R.color.segment_selected));
                // The middle tab is highlighted with a plain colour resource, while the outer tabs
                // use left and right drawables.
                tvOver.setBackgroundResource(R.color.segment_selected);
                tvOver.setTextColor(getResources().getColor(R.color.white));
                status = "2";
                last_id = "0";
                isMore = false;
                getCouponInfoRequest();
                break;
            case R.id.tv_certificate_nouse:
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    tvAll.setBackground(null);
                    tvOver.setBackground(null);
                } else {
                    tvAll.setBackgroundDrawable(null);
                    tvOver.setBackgroundDrawable(null);
                }
                tvAll.setTextColor(getResources().getColor(R.color.segment_selected));
                tvNoUse.setBackgroundResource(R.drawable.user_center_title_right_seleted);
                tvNoUse.setTextColor(getResources().getColor(R.color.white));
                tvOver.setTextColor(getResources().getColor(R.color.segment_selected));
                status = "3";
                last_id = "0";
                isMore = false;
                getCouponInfoRequest();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_certificate);
        StatusBarUtil.apply(this, (ViewGroup) getWindow().getDecorView());
        initView();
        addListener();
    }

    /**
     * Returns without any request when dbUser is null. Otherwise it posts token, status and
     * last_id. The callback hides the progress bar and stops the swipe spinner on both success and
     * error.
     */
    private void getCouponInfoRequest() {
        if (dbUser == null) {
            return;
        } else {
            Map<String, String> mapBody = new HashMap<String, String>();
            mapBody.put("token", dbUser.getToken());
            mapBody.put("status", status);
            mapBody.put("last_id", last_id);
            showProgressBar();
            NetworkRequest.request(this, "v2/coupon/user_coupon_list", false,
                    "v2/coupon/user_coupon_list", mapBody, new RequestCallback() {

                        @Override
                        public void requestError(RequestError error) {
                            hideProgressBar();
                            showToast(error.toString());
                            if (srp.isRefreshing()) {
                                srp.setRefreshing(false);
                            }
                        }

                        @Override
                        public void requestSuccess(JSONObject object) {
                            hideProgressBar();
                            if (srp.isRefreshing()) {
                                srp.setRefreshing(false);
                            }
                            // Both helpers see the raw response before this method checks its
                            // "status" field.
                            ResponseHelper.handleResponse(MyCertificateActivity.this, object);

                            ResponseHelper
                                    .handleUserResponse(MyCertificateActivity.this, object, getDbUser());

                            JSONArray list = null;
                            try {
                                // The status is compared as the string "200". A missing "status"
                                // or "data" key throws JSONException, which is caught below,
                                // leaving the list unchanged.
                                if (object.getString("status").equals("200")) {
                                    JSONObject data = object.getJSONObject("data");
                                    list = data.optJSONArray("list");
                                    // A response with no "list" key clears the list only on a
                                    // first-page load. On a follow-up load the items already shown
                                    // are kept.
                                    if (list == null) {
                                        if (!isMore) {
                                            arrList = new JSONArray();
                                            lv.setAdapter(adapter);
                                            lv.removeFooterView(loadOverView);
                                        }
                                    } else {
                                        // Example: 10 items are shown and a bottom pull returns 10
                                        // more, so arrList grows to 20. A top pull or tab click
                                        // instead replaces it with the new page.
                                        if (isMore) {
                                            for (int i = 0; i < list.length(); i++) {
                                                arrList.put(list.optJSONObject(i));
                                            }
                                        } else {
                                            arrList = list;
                                        }
                                        // Example: if the last item of this page has Id "57", the
                                        // next bottom pull sends last_id "57". An empty array
                                        // leaves the cursor unchanged.
                                        if (list.length() > 0) {
                                            last_id = list.optJSONObject(list.length() - 1).optString(
                                                    "Id");
                                        }
                                    }
                                    initData();
                                    // The end of data is detected only when a follow-up load gets
                                    // no "list" key; an empty but present array does not count.
                                    // Setting the direction to TOP blocks further bottom pulls
                                    // until a tab click or top pull restores BOTH.
                                    if (isMore && list == null) {
                                        srp.setDirection(SwipyRefreshLayoutDirection.TOP);
                                        showToast("到底啦，没有更多内容");
                                        lv.addFooterView(loadOverView);
                                    } else {
                                        lv.removeFooterView(loadOverView);
                                    }
                                } else {
                                    // Any status other than "200" empties the list, so initData
                                    // shows the empty view.
                                    arrList = new JSONArray();
                                    lv.setAdapter(adapter);
                                    lv.removeFooterView(loadOverView);
                                    initData();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }

    }

    /**
     * Reads arrList on every call, so after arrList is replaced or extended the list refreshes
     * only through notifyDataSetChanged in initData.
     */
    class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() { // listView的数量
            return arrList.length();
        }

        /**
         * Returns the position rather than the JSON item. Callers read arrList themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its child views in a ViewHolder tag only when there is no
            // recycled view to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.coupon_list_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.goodsTypeView = (TextView) convertView.findViewById(R.id.goods_type);
                holder.moneyView = (TextView) convertView.findViewById(R.id.money);
                holder.bottomView = (TextView) convertView.findViewById(R.id.bottom);
                holder.backgroundLayout = (LinearLayout) convertView
                        .findViewById(R.id.layout_background);
                holder.expireView = (TextView) convertView.findViewById(R.id.expire);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject obj = arrList.optJSONObject(position);

            holder.titleView.setText(obj.optString("Name"));
            holder.timeView.setText(obj.optString("Time_title"));
            holder.contentView.setText(obj.optString("Min_title"));
            holder.goodsTypeView.setText(obj.optString("Scope_name"));
            holder.moneyView.setText(obj.optString("Par_value") + "");

            // Show the expiry hint when the end date is within 7 days
            try {
                // Example: an End_time 3 days ahead gives a difference of about -3.4 days. Integer
                // division truncates it to -3, and abs gives 3, so the hint shows. Dates up to 7
                // days in the past also pass, because of abs.
                if ("1".equals(obj.optString("Status"))) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    long endTime = sdf.parse(obj.optString("End_time")).getTime();
                    long today = System.currentTimeMillis();
                    long days = Math.abs((today - endTime) / (24 * 60 * 60 * 1000));

                    if (days <= 7) {
                        holder.expireView.setVisibility(View.VISIBLE);
                    } else {
                        holder.expireView.setVisibility(View.GONE);
                    }
                } else {
                    holder.expireView.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // 颜色
            if (status.equals("1")) {
                holder.titleView.setTextColor(0xFF4E4E4E);
                holder.timeView.setTextColor(0xFFA8A8A8);
                holder.contentView.setTextColor(0xFF656565);
                holder.backgroundLayout.setBackgroundResource(R.mipmap.rectangle_119);
            } else {
                holder.titleView.setTextColor(0xFFBFBFBF);
                holder.timeView.setTextColor(0xFFBFBFBF);
                holder.contentView.setTextColor(0xFFBFBFBF);
                holder.backgroundLayout.setBackgroundResource(R.mipmap.rectangle_grey);

            }
            // Only the last row shows bottomView. Recycled views need the explicit GONE, or a
            // reused former last row would keep showing it.
            if (arrList.length() - 1 == position) {
                holder.bottomView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {

            TextView titleView;

            TextView timeView;

            TextView contentView;

            TextView goodsTypeView;

            TextView moneyView;

            TextView bottomView;

            TextView expireView;

            LinearLayout backgroundLayout;
        }

    }

    /**
     * The first call creates and attaches the adapter, and later calls only notify it. With zero
     * items the swipe layout is hidden entirely, so pulling cannot refresh until a tab click loads
     * items again.
     */
    private void initData() { 
        if (adapter == null) {
            adapter = new CouponAdapter();
            lv.setAdapter(adapter);
            lv.removeFooterView(loadOverView);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (adapter.getCount() == 0) {
            srp.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            srp.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 处理列表的点击事件
        JSONObject item = arrList.optJSONObject(position);
        // A tap on the footer gives position equal to arrList.length(). optJSONObject returns null
        // there, so the tap is ignored.
        if (item == null) {
            return;
        }
        Intent intent = new Intent(this, MyCouponInfoActivity.class);
        try {
            // A missing "Id" throws and is only logged, so the detail screen still opens, just
            // without the "id" extra.
            intent.putExtra("id", item.getString("Id").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startAnimatedActivity(intent);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // 处理刷新控件的操作
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            // A pull from the top reloads the first page of the current filter and re-enables
            // bottom pulls.
            srp.setDirection(SwipyRefreshLayoutDirection.BOTH);
            isMore = false;
            last_id = "0";
            getCouponInfoRequest();
        } else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
            // A pull from the bottom keeps last_id, so the server returns the items after the last
            // one shown, and the handler appends them.
            isMore = true;
            getCouponInfoRequest();
        }
    }

}
