/*
 * Runs the gift-reminder list screen: a pull-to-refresh list of GiftNoticeModel entries loaded
 * from "v1/user_relation/list" with the user's token. A top pull reloads from the start. A bottom
 * pull pages on from the last entry's gift time. Results are merged into giftNoticeList, sorted,
 * pushed with any coupons into NoticeAdapter and broadcast to other screens. Tapping an entry
 * opens its detail screen, and the add button's popup offers a new reminder or a contact import.
 * Request code 2007 from either path triggers a full reload.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.Ui.Gift.GiftEditNoticeActivity;
import com.dorvevik.mind.Ui.Gift.GiftHolidayInfoActivity;
import com.dorvevik.mind.Ui.Gift.GiftImportLinkManActivity;
import com.dorvevik.mind.Ui.Gift.GiftRemindInfoActivity;
import com.dorvevik.mind.Ui.Gift.adapter.NoticeAdapter;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.CouPonModel;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayout;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment state: giftNoticeList stays null until the first successful load, and the popup is
 * created lazily and then reused.
 */
public class NewNoticeFra extends BaseFragment {
    private ListView noticeList;
    private NoticeAdapter adapter;
    private ArrayList<GiftNoticeModel> giftNoticeList;
    private SwipyRefreshLayout refreshLayout;
    private AddNoticePopupWindow mAddNoticePopupWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view=inflater.inflate(R.layout.fra_notice2,null);
        Tools.changeFont(getActivity(), (ViewGroup) view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because initData and initListener use refreshLayout,
        // noticeList and adapter, which it assigns.
        initTitle();
        initViews();
        initData();
        initListener();
    }

    private void initTitle() {

    }

    private void initViews() {
        View root=this.getView();
        refreshLayout = (SwipyRefreshLayout) root.findViewById(R.id.fra_notice_refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        noticeList = (ListView) root.findViewById(R.id.fra_notice_list);

        TextView rb=(TextView)getView().findViewById(R.id.titleActionbar);
        rb.setVisibility(View.VISIBLE);
        // The action bar is reused: the title is shown with fixed text, the left controls are
        // hidden and the right image becomes an add button.
        rb.setText("送礼提醒");

        getView().findViewById(R.id.actionbar_leftBtn).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.leftNavImageView).setVisibility(View.INVISIBLE);

        View rightBtn = getView().findViewById(R.id.rightActionBtn);
        rightBtn.setVisibility(View.VISIBLE);
        ImageView rightImageView =(ImageView)getView().findViewById(R.id.rightNavImageView);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.mipmap.icon_add);
        // A fully transparent background, so only the add icon shows.
        rightImageView.setBackgroundColor(0x00000000);
        rightImageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The popup is built on the first tap and kept for later taps.
                if(mAddNoticePopupWindow==null){
                    mAddNoticePopupWindow=new AddNoticePopupWindow(getActivity());
                }
                // Guards against showing the same popup twice while it is already open.
                if(!mAddNoticePopupWindow.isShowing()){
                    mAddNoticePopupWindow.showAtLocation((View) getView().findViewById(R.id.rightNavImageView), Gravity.CENTER, 0, 0);
                }
            }

        });

        // The adapter receives the fragment itself; its background work is stopped in onDestroy.
        adapter = new NoticeAdapter(this);
        noticeList.setAdapter(adapter);
    }

    private void initData() {
        // A null lastDate means load from the start.
        sendNoticeListRequest(null);

    }

    private void initListener() {
        refreshLayout.setOnRefreshListener(
                new SwipyRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(SwipyRefreshLayoutDirection direction) {
                        // Pulling from the top reloads everything; pulling from the bottom loads
                        // the page after the current last entry.
                        if (SwipyRefreshLayoutDirection.TOP == direction) {
                            sendNoticeListRequest(null);
                        } else {
                            // Paging needs a non-empty list whose last entry is not null;
                            // otherwise the spinner is just stopped.
                            if (giftNoticeList != null && giftNoticeList.size() > 0 && giftNoticeList.get(giftNoticeList.size() - 1) != null) {
                                // Because the list is kept sorted, its last entry's gift time is
                                // where the next page starts.
                                sendNoticeListRequest(giftNoticeList.get(giftNoticeList.size() - 1).getGift_time());
                            }else {
                                refreshLayout.setRefreshing(false);
                            }
                        }

                    }
                }
        );

        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception here, including a null list before the first successful load, is
                // ignored and nothing opens.
                try {
                    if (giftNoticeList.get(position) != null) {
                        Intent i = new Intent(getActivity(), GiftRemindInfoActivity.class);
                        GiftNoticeModel giftNoticeModel = giftNoticeList.get(position);
                        // A uid of 0 routes to the holiday detail screen instead of the reminder
                        // detail screen.
                        if (giftNoticeModel.getUid() == 0) {
                            i.setClass(getActivity(), GiftHolidayInfoActivity.class);
                        }
                        // The id is sent as a string, and the whole model travels as a Parcelable
                        // extra.
                        i.putExtra("id", giftNoticeModel.getId() + "");
                        i.putExtra("model", (Parcelable) giftNoticeList.get(position));
                        i.getParcelableExtra("model");
                        // Request code 2007 is the one onActivityResult reacts to with a reload.
                        startAnimatedActivityForResult(i, 2007);
                    }
                }catch (Exception e){

                }

            }
        });

    }

    private void sendNoticeListRequest(final String lastDate) {
        // Without a logged-in user token, nothing is sent, the progress bar is not touched and
        // the refresh spinner is stopped.
        if (getDBUser() == null || getDBUser().getToken() == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // From here every path of the callback stops the refresh spinner and hides the progress
        // bar.
        showProgressBar();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", getDBUser().getToken());
        if (!TextUtils.isEmpty(lastDate)) {
            // The date is extended to midnight of that day before it is sent as "last_time".
            map.put("last_time", lastDate + " 00:00:00");
        }
        RequestManager.post(getActivity(), "v1/user_relation/list", Boolean.FALSE,
                "v1/user_relation/list", map,
                new RequestListener() {
                    @Override
                    public void requestSuccess(final JSONObject json) {
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        refreshLayout.setRefreshing(false);
                        // The response may carry login-state changes or a renewed token, so both
                        // are applied before the payload is read.
                        DBUtils.checkLoginStatus(getActivity(), json);
                        DBUtils.updateUserToken(getActivity(), json, getDBUser());
                        String msg = json.optString("msg");
                        // optInt gives 0 when "status" is missing, which falls to the toast
                        // branch.
                        int status = json.optInt("status");
                        if (status == 200) {
                            JSONObject data = json.optJSONObject("data");
                            // A 200 response without "data" changes nothing and shows no message.
                            if (data != null) {
                                List<GiftNoticeModel> temList = GiftNoticeModel.parseJsonDataList(data.optJSONArray("list"));
                                if(giftNoticeList==null){
                                    giftNoticeList = new ArrayList<GiftNoticeModel>();
                                }
                                // Without lastDate this is a reload, so old entries are dropped;
                                // with it, the new page is appended.
                                if (TextUtils.isEmpty(lastDate)) {
                                    giftNoticeList.clear();
                                }
                                if (temList != null) {
                                    giftNoticeList.addAll(temList);
                                }
                                // A GiftNoticeModel instance serves as the comparator, and the
                                // whole merged list is re-sorted after each load.
                                Collections.sort(giftNoticeList, new GiftNoticeModel());

                                adapter.setNoticeData(giftNoticeList);

                                ArrayList<CouPonModel> couponList = CouPonModel.parseJsonArray(data.optJSONArray("coupon_list"));
                                // Coupons are only pushed when the response holds at least one, so
                                // an empty coupon list leaves the adapter's earlier coupons in
                                // place.
                                if(couponList!=null&&couponList.size()!=0){
                                    adapter.setCouponData(couponList);
                                }
                                Intent intent = new Intent("com.dorvevik.mind.intent.home.refresh_notice");
                                // Other screens listening for this action receive the full current
                                // list, not just the new page.
                                intent.putParcelableArrayListExtra("data", giftNoticeList);
                                getActivity().sendBroadcast(intent);
                            }
                        } else {
                            showToast(msg);
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        refreshLayout.setRefreshing(false);
                        showToast(VolleyErrorHelper.getMessage(e, getActivity()));
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return with code 2007 reloads; other results leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2007:
                    sendNoticeListRequest(null);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Lets the adapter stop its worker thread when the fragment goes away.
            adapter.quitThread();
        }
    }
    /**
     * A full-screen popup menu that reuses a sort-menu layout: two buttons are relabelled as add
     * actions and the third is hidden. It closes on back, on a tap outside the menu panel, or
     * after any button tap.
     */
    class AddNoticePopupWindow extends PopupWindow implements View.OnClickListener {
        private Context context;
        private LayoutInflater inflater;
        private View root,sortLinear;
        private Button sortByHot,sortByNewly,sortByDefault;

        public AddNoticePopupWindow(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            root = inflater.inflate(R.layout.popwindow_goods_sort, null);
            Tools.changeFont(context,(ViewGroup)root);
            setContentView(root);

            // Filling the screen lets root receive every touch, so taps beside the panel can be
            // detected and close the popup.
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focus is needed for the popup's root to get the back key in the listener below.
            this.setFocusable(true);
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            new ShapeDrawable();
            this.setOutsideTouchable(true);
            root.setFocusableInTouchMode(true);
            root.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (mAddNoticePopupWindow != null && mAddNoticePopupWindow.isShowing()
                            && KeyEvent.KEYCODE_BACK == keyCode) {
                        mAddNoticePopupWindow.dismiss();
                    }
                    // Returning false lets the key event continue after the dismiss.
                    return false;
                }
            });



            sortLinear = root.findViewById(R.id.popup_sort_lin);
            sortByHot = (Button)root.findViewById(R.id.popup_sortby_hot);
            sortByNewly = (Button)root.findViewById(R.id.popup_sortby_newly);
            sortByDefault = (Button)root.findViewById(R.id.popup_sortby_default);
            sortByHot.setText("添加送礼提醒");
            sortByNewly.setText("从通讯录导入生日");

            sortByHot.setOnClickListener(this);
            sortByNewly.setOnClickListener(this);
            sortByDefault.setVisibility(View.GONE);
            root.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int width = sortLinear.getWidth();
                    int height = sortLinear.getHeight();
                    int top = sortLinear.getTop();
                    int left = sortLinear.getLeft();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // dismiss when the touch is released outside the menu
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // For a panel with left 100 and width 300, an x of 50 or 450 dismisses,
                        // while 200 does not; values on the exact edge count as inside.
                        if (x < left || x > left + width || y < top || y > top + height) {
                            dismiss();
                        }
                    }
                    // Every touch on root is consumed, so nothing behind the popup reacts.
                    return true;
                }
            });
        }
        @Override
        public void onClick(View v) {
            // All three buttons are reset to the same grey before the clicked action runs.
            sortByHot.setTextColor(0xff656565);
            sortByNewly.setTextColor(0xff656565);
            sortByDefault.setTextColor(0xff656565);
            switch (v.getId()) {
                case R.id.popup_sortby_hot:
                    Intent i = new Intent(getActivity(), GiftEditNoticeActivity.class);
                    // Started for a result with 2007, so saving a new reminder reloads the list on
                    // return.
                    startAnimatedActivityForResult(i, 2007);
                    break;
                case R.id.popup_sortby_newly:
                    Intent intent = new Intent(getActivity(),GiftImportLinkManActivity.class);
                    intent.putExtra("type", "1");
                    // The import screen is not started for a result, so returning from it does not
                    // reload the list.
                    startAnimatedActivity(intent);
                    break;
                default:
                    break;
            }
            // The popup closes after any click, whichever button was pressed.
            dismiss();

        }

        private void closeCursor(Cursor c) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);
            // The panel plays a zoom-in animation each time the popup is shown.
            sortLinear.startAnimation(AnimationUtils.loadAnimation(context,R.anim.zoom_bigger));
        }

    }
}
