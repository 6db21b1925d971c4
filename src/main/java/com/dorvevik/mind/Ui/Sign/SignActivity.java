/*
 * Runs the daily check-in screen: a month calendar of check-in states, the user's point balance
 * and streak figures, a check-in button, and a grid of goods. initData fetches a SignModel on
 * create, on every resume and after a successful check-in, then refreshes the texts, the stored
 * user score and the calendar. The calendar grid is drawn by CalendarAdapter, which puts
 * oneDayPosition blank cells before day 1 so that dates line up under their weekdays. Check-in
 * calls the api and shows a popup with the points earned before reloading. Goods are requested
 * once in onCreate using a lastId cursor.
 */
package com.dorvevik.mind.Ui.Sign;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.ApiResponse;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.adapter.SignGoodsAdapter;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.model.ShoppingCityModel;
import com.dorvevik.mind.model.SignModel;
import com.dorvevik.mind.widget.CustomeScrollView;
import com.dorvevik.mind.widget.GridViewForScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseFragmentActivity {
    private CustomeScrollView scrollView;
    private TextView toDayTv;
    private TextView myIntegral;
    private GridViewForScrollView calendar;
    private TextView checkinBtn;
    /**
     * Latest sign data, replaced on each initData success; CalendarAdapter and the rule button
     * read it at use time.
     */
    private SignModel signModel;
    private TextView day1;
    private TextView day2;
    private TextView day3;
    private CalendarAdapter adapter;
    private LinearLayout isSign;
    private GridViewForScrollView goodsGrid;
    /**
     * Goods accumulated across pages; lastId is the id of the last goods item received.
     */
    private ShoppingCityModel scm = new ShoppingCityModel();
    private String lastId = "0";
    private SignGoodsAdapter goodsAdapter;
    private ProgressBar progressBar;
    private LinearLayout overView;
    /**
     * Number of empty leading calendar cells before day 1, from 0 to 6.
     */
    private int oneDayPosition;
    private TextView goShopping;

    @Override
    public void finish() {
        // Every exit, including the title bar's left button, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before listeners and network callbacks use them.
        setContentView(R.layout.activity_sign);
        initTitle();
        initView();
        initListener();
        initData();
        getGoodsData();
    }


    private void getGoodsData() {

        mindApplication.api.getSignGoodsData(SignActivity.this, lastId, "0",
                new ApiCallbackListener<ShoppingCityModel>() {
                    @Override
                    public void onSuccess(ShoppingCityModel response) {
                        // With no goods both the progress bar and the end view are hidden, unlike
                        // the fragment's list, which shows an end marker.
                        if (response == null || response.getList().size() == 0) {
                            progressBar.setVisibility(View.GONE);
                            overView.setVisibility(View.GONE);
                        } else if (!lastId.equals("" + response.getList().get(response.getList().size() - 1).getId())) {
                            lastId = response.getList().get(response.getList().size() - 1).getId() + "";
                            List<ShoppingCityModel.ListBean> list = scm.getList();
                            for (int i = 0; i < response.getList().size(); i++) {
                                list.add(response.getList().get(i));
                            }
                            scm.setList(list);

                            // A new adapter over the accumulated model is set for each page
                            // instead of notifying the existing one.
                            goodsAdapter = new SignGoodsAdapter(SignActivity.this, scm, false);
                            goodsGrid.setAdapter(goodsAdapter);
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            overView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFalure(com.dorvevik.mind.Api.model.Error error) {

                    }
                }

        );


    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();


    }

    private void initData() {
        // The token is null when no user is stored; the request is still sent.
        mindApplication.api.SignData(SignActivity.this, this.dbUser == null ? null : this.dbUser.getToken(), new ApiCallbackListener<SignModel>() {
            @Override
            public void onSuccess(SignModel response) {
                signModel = response;
                // Reset on every success; the click handler reads the rule URL from whatever
                // signModel holds when it is clicked.
                setRightButton("签到规则", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nativeActivity(SignActivity.this, signModel.getRule_url());
                    }
                });
                toDayTv.setText(signModel.getDay_tips());
                myIntegral.setText("我的积分：" + signModel.getUser_point() + "心意币");
                if (isLogin()) {
                    DBUserDetails details = getDbUser().getUserDetails();
                    // Copies the server balance into the local user record; user_point must be
                    // numeric text for Integer.valueOf.
                    details.setScore(Integer.valueOf(signModel.getUser_point()));
                    databaseManager.updateUserDetails(details);
                }

                if (!TextUtils.isEmpty(signModel.getDay_now())) {
                    // Takes the last two characters of day_now as the day of the month. For
                    // example, a value ending in "-09" gives 9.
                    int day_now = Integer.parseInt(signModel.getDay_now().substring(signModel.
                            getDay_now().length() - 2, signModel.getDay_now().length()));
                    for (SignModel.DateListBean dateListBean : signModel.getDate_list()) {
                        // Only today's entry with status 1 switches the button to the disabled,
                        // already-checked-in style; nothing here switches it back.
                        if (dateListBean.getDay() == day_now && dateListBean.getCheckin_status() == 1) {
                            checkinBtn.setBackgroundResource(R.drawable.radius_but_invalid);
                            checkinBtn.setTextColor(getResources().getColor(R.color.c1_pro));
                            checkinBtn.setText("已签到");
                            checkinBtn.setEnabled(false);
                            isSign.setVisibility(View.VISIBLE);

                        }
                    }
                }
                day1.setText("" + signModel.getCheckin_times());
                day2.setText(signModel.getNext_day() + "");
                day3.setText("" + signModel.getNext_point());
                // The calendar is built or refreshed only when the list starts at day 1; otherwise
                // the grid keeps its previous state.
                if (signModel.getDate_list().get(0).getDay() == 1) {
//                    星期号为7时放在第0列，其余放在相应星期号的列
                    if (signModel.getDate_list().get(0).getWeek() == 7) {
                        oneDayPosition = 0;
                    } else {
                        // For example, if day 1 has week 3, three blank cells come before it.
                        oneDayPosition = signModel.getDate_list().get(0).getWeek();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new CalendarAdapter();
                        calendar.setAdapter(adapter);
                    }
                }


            }

            @Override
            public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                showToast(error.toString());
            }
        });
    }


    private void initListener() {
        checkinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    LoginHelper.getInstance().showLoginDialog(getContext());
                    return;
                }
                // dbUser is used directly here, after isLogin has confirmed a user.
                mindApplication.api.Checkin(SignActivity.this, dbUser.getToken(), new ApiCallbackListener<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        // The response data is parsed as JSON; optInt returns 0 for any missing
                        // key.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.getData().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showPop(jsonObject.optInt("today_point"),
                                jsonObject.optInt("reward_point"), jsonObject.optInt("total_point"));
                        // Reloads the sign data so the button, calendar and balance show the new
                        // check-in.
                        initData();
                    }

                    @Override
                    public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                        showToast(error.toString());
                    }
                });
            }
        });

        scrollView.setOnScrollerStateChangeListener(new CustomeScrollView.ScrollStateListener() {


            @Override
            public void onScrollStateChange(int loacation) {
                if (scrollView.getScrollY() == 0 || scrollView.getChildAt(0) == null
                        || scrollView.getChildAt(0).getMeasuredHeight() > scrollView.getScrollY() + scrollView.getHeight()
                        || overView.getVisibility() != View.VISIBLE) {
                }
            }

        });
        goShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimatedActivity(new Intent(SignActivity.this, GoodsCityActivity.class));
            }
        });
        // Every goods cell opens the same goods screen; the position is ignored.
        goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startAnimatedActivity(new Intent(SignActivity.this, GoodsCityActivity.class));
            }
        });

    }

    private void initTitle() {
        find(R.id.title_bar).setBackgroundColor(
                ContextCompat.getColor(this, R.color.white));
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setCustomTitle("每日签到");
    }

    private void initView() {
        scrollView = (CustomeScrollView) find(R.id.scrollView);
        toDayTv = (TextView) find(R.id.today);
        myIntegral = (TextView) find(R.id.my_integral);
        calendar = (GridViewForScrollView) find(R.id.gv);
        checkinBtn = (TextView) find(R.id.checkin_btn);
        day1 = (TextView) find(R.id.day1);
        day2 = (TextView) find(R.id.day2);
        day3 = (TextView) find(R.id.day3);
        isSign = (LinearLayout) find(R.id.is_sign);
        goodsGrid = (GridViewForScrollView) find(R.id.grid);
        // The paging footer views come from the activity layout itself, not from an inflated
        // footer.
        progressBar = (ProgressBar) find(R.id.load_footer_progress);
        overView = (LinearLayout) find(R.id.load_footer_over);
        goShopping = (TextView) find(R.id.go_shopping);
        overView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);


    }

    private void showPop(int point1, int point2, int point3) {
        final View popWindowView = LayoutInflater.from(this).inflate(R.layout.pop_sign, null);
        TextView point_1 = (TextView) popWindowView.findViewById(R.id.get_gold1);
        TextView point_2 = (TextView) popWindowView.findViewById(R.id.get_gold2);
        TextView point_3 = (TextView) popWindowView.findViewById(R.id.get_gold3);
        LinearLayout layout_2 = (LinearLayout) popWindowView.findViewById(R.id.layout2);
        point_1.setText("" + point1);
        point_2.setText("" + point2);
        point_3.setText("" + point3);
        // The reward row is shown only for a nonzero reward; otherwise it keeps the visibility set
        // in the layout.
        if (point2 != 0) {
            layout_2.setVisibility(View.VISIBLE);
        }
        final Button ok = (Button) popWindowView.findViewById(R.id.ok);
        final Button shopping = (Button) popWindowView.findViewById(R.id.go_shopping);
        final PopupWindow popupWindow = new PopupWindow(popWindowView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // One listener serves both buttons by comparing the clicked view; both paths
                // dismiss the popup.
                if (v == ok) {
                    popupWindow.dismiss();
                }
                if (v == shopping) {
                    startAnimatedActivity(new Intent(SignActivity.this, GoodsCityActivity.class));
                    popupWindow.dismiss();
                }
            }
        };
        ok.setOnClickListener(onClickListener);
        shopping.setOnClickListener(onClickListener);
        // A background drawable is set so that outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // The calendar view provides the window for the full-screen popup, which is centered.
        popupWindow.showAtLocation(calendar, Gravity.CENTER, 0, 0);
    }

    private class CalendarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Blank leading cells plus one cell per date. For example, 3 blanks and 31 dates give
            // 34 cells.
            return oneDayPosition + signModel.getDate_list().size();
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
            SignModel.DateListBean dateListBean;
            // A fresh view is inflated for every cell. Styles are set only in some branches, so a
            // recycled view could otherwise keep another day's background.
            convertView = LayoutInflater.from(SignActivity.this).inflate(R.layout.sign_calendar_list_item, null);
            TextView timeView = (TextView) convertView.findViewById(R.id.time);
            if (position < oneDayPosition) {
                timeView.setText("");
            } else {

                dateListBean = signModel.getDate_list().get(position - oneDayPosition);
                timeView.setText("" + dateListBean.getDay());
                int toDay = 0;
                // Today's day of the month is parsed from day_now. If parsing fails, toDay stays
                // 0, so no day counts as past and none is marked as today.
                try {
                    toDay = Integer.parseInt(new SimpleDateFormat("dd").
                            format(new SimpleDateFormat("yyyy-MM-dd")
                                    .parse(signModel.getDay_now())));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Past days show a check mark if checked in, otherwise the muted color.
                if (dateListBean.getDay() < toDay) {
                    if (dateListBean.getCheckin_status() == 1) {
                        timeView.setTextColor(getResources().getColor(R.color.c1_pro));
                        timeView.setBackgroundResource(R.mipmap.sign_hook);

                    } else {
                        timeView.setTextColor(getResources().getColor(R.color.c8));
                    }
                } else if (dateListBean.getCheckin_status() == 1) {

                    timeView.setTextColor(getResources().getColor(R.color.c1_pro));
                    timeView.setBackgroundResource(R.mipmap.sign_hook);

                } else if (dateListBean.getGift_tip() != 0 && toDay == dateListBean.getDay()) {
                    timeView.setBackgroundResource(R.mipmap.sign_gift_and_spot);
                    timeView.setTextColor(getResources().getColor(R.color.c12));
                } else if (dateListBean.getGift_tip() != 0) {
                    timeView.setBackgroundResource(R.mipmap.sign_gift);
                    timeView.setTextColor(getResources().getColor(R.color.c12));
                } else if (toDay == dateListBean.getDay()) {
                    timeView.setBackgroundResource(R.mipmap.red_dot);
                    timeView.setTextColor(getResources().getColor(R.color.c2));
                } else {
                    timeView.setTextColor(getResources().getColor(R.color.c2));
                }
            }

            return convertView;
        }
    }


}
