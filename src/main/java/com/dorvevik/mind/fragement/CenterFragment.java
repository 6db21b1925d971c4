/*
 * Drives the user-centre tab: a login panel while signed out, the avatar and name, the message
 * icon and badge, and entry points for orders, coupons, points, the service line, the guarantee
 * page and settings. onActivityCreated binds clicks, registers CenterReceiver for four broadcast
 * actions, then loads notices and account data. onResume redraws from the cached user and asks the
 * server again for user info, the WeChat binding and the badge. Server answers come back through
 * static ApiCallback subclasses that hold the fragment. Most of them check getActivity or getView
 * first, since an answer can arrive after the fragment has left its activity. Shared state ties
 * them together: phone decides the badge, the two counters feed the application's Notice, and
 * loadingDialog spans WeChat login.
 */
package com.dorvevik.mind.fragement;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.AddbirthdayActivity;
import com.dorvevik.mind.LoginActivity;
import com.dorvevik.mind.MessageCenterActivity;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.OrderListActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.SettingActivity;
import com.dorvevik.mind.WebBrowserActivity;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.AccountBinding;
import com.dorvevik.mind.entity.CareUser;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Set;
import android.content.Context;
import android.os.AsyncTask;
import android.view.MotionEvent;
import com.dorvevik.mind.AccountManagerActivity;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.entity.Notice;
import com.dorvevik.mind.entity.UserInfo;
import java.util.HashSet;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class CenterFragment extends BaseHomeFragment implements View.OnClickListener {

    private final int tabCenter = 1;
    private final int tabOrder = 3;
    private final int tabCoupon = 5;
    private final int tabAction = 6;
    private final int tabIntegral = 7;
    private final int tabSettings = 8;
    boolean pending;
    private TextView nameText;
    private Dialog loadingDialog;
    private ImageView loadingImage;
    /**
     * Built with the fragment; it is registered in onActivityCreated and unregistered in
     * onDestroy.
     */
    BroadcastReceiver loginReceiver = new CenterReceiver(this);
    /**
     * The last known phone of the user. An empty string means none is known, and
     * updateMessageBadge then asks the server instead of showing the badge.
     */
    String phone = "";
    private LinearLayout bottomBar;
    /**
     * Reset by LoadNoticesTask and never raised in this class, so the Notice it builds always
     * carries the reset value here.
     */
    private int orderCount = 0;
    private boolean hasLoaded = false;
    /**
     * Summed from the message list by LoadNoticesTask.count after resetCounters zeroes it.
     */
    private int unreadCount = 0;
    private ImageView messageIcon;
    private boolean wxBound = false;

    public void checkPhone(String phone) {
        // The result reaches CheckPhoneCallback, which either toasts that the number is taken or
        // adopts it as phone.
        ApiClient.checkPhone(phone, new CheckPhoneCallback(this));
    }

    public void updateBirthdayRemind(int isRemind, final String notifyHd, final String notifyHdAdvance, boolean upload) {
        // isRemind is also handed to the callback, because the server answer does not say which
        // toast to show.
        ApiClient.updateBirthdayRemind(isRemind, notifyHd, notifyHdAdvance, upload, new UpdateRemindCallback(this, isRemind, notifyHd, notifyHdAdvance));
    }

    final void openWechatTips() {
        // Logs the analytics event before leaving for the in-app web page.
        MobclickAgent.onEvent(getActivity(), "click_birthdaylist_wxtips");
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebBrowserActivity.class);
        String url = "http://m.app.example/a/wechat?src=birthlist";
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; onActivityCreated then reads the views through getView.
        return inflater.inflate(R.layout.fragment_center_new, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come first: it stores messageIcon, which refreshUserInfo reads when a broadcast or
        // a notice load redraws the screen.
        bindClickListeners();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.octinn.login");
        intentFilter.addAction("com.octinn.birth.ready");
        intentFilter.addAction("com.octinn.notice.changed");
        intentFilter.addAction("com.octinn.weixin");
        // Registered before the loads below, so a login or notice broadcast sent while they run
        // still reaches this fragment.
        getActivity().registerReceiver(loginReceiver, intentFilter);
        loadNotices();
        fetchAccountData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, for
        // example when onActivityCreated did not run; the try swallows that.
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(loginReceiver);
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        //订单栏
        getView().findViewById(R.id.orders_0).setOnClickListener(this);
        // This fragment is the one click listener for every entry; onClick tells them apart by
        // view id.
        getView().findViewById(R.id.orders_1).setOnClickListener(this);
        getView().findViewById(R.id.orders_2).setOnClickListener(this);
        getView().findViewById(R.id.orders_3).setOnClickListener(this);
        getView().findViewById(R.id.orders_all).setOnClickListener(this);

        getView().findViewById(R.id.integral_post_ll).setOnClickListener(this);
        getView().findViewById(R.id.coupon_post_ll).setOnClickListener(this);
        getView().findViewById(R.id.phone_service_ll).setOnClickListener(this);
        getView().findViewById(R.id.guarantee_ll).setOnClickListener(this);
        getView().findViewById(R.id.settings_ll).setOnClickListener(this);

        //信息栏
        getView().findViewById(R.id.user_name).setOnClickListener(this);
        // Kept in a field because refreshUserInfo swaps its drawable between the empty and unread
        // states.
        messageIcon = (ImageView) getView().findViewById(R.id.iv_msg_center);
        messageIcon.setOnClickListener(this);
        getView().findViewById(R.id.user_icon).setOnClickListener(this);

        nameText = (TextView) getView().findViewById(R.id.center_name);

        bottomBar = (LinearLayout) getView().findViewById(R.id.center_bottom_bar);
    }

    private void loadUserInfo() {
        // Server answers can outlive the screen, so no request is made while there is no view or
        // the activity is going away.
        if (getView() == null || getActivity() == null || getActivity().isFinishing())
            return;

        if (!isLoggedIn()) {
            return;
        }

        // UserInfoCallback redraws and re-checks the badge once the answer arrives.
        ApiClient.getUserInfo(new UserInfoCallback(this));
    }

    /**
     * Without a local WeChat binding no request is made and the tip is logged as the bind case;
     * otherwise the server's answer in WechatBindCallback decides the public or bind case.
     */
    public void checkWechatBind() {
        if (findEntityById(AccountBinding.WEIXIN) == null) {
            showWxBindTip(false);
        } else {
            ApiClient.getWechatBind(new WechatBindCallback(this));
        }
    }

    private void updateMessageBadge() {
        if (getActivity() == null)
            return;
        ImageView messageCountTv = (ImageView) getView().findViewById(R.id.iv_nv_badge);
        int total = com.dorvevik.mind.MyApplication.getInstance().getUserInfo().getBindStatus();
        // Hidden first, so it shows only if a branch below or BadgeCallback shows it. A non-zero
        // bind status leaves it hidden.
        messageCountTv.setVisibility(View.GONE);
        if (total == 0) {
            // With bind status 0 and phone empty, the server decides through BadgeCallback. With a
            // known phone the badge shows at once without a request.
            if (StringUtils.isEmpty(phone)) {
                ApiClient.checkBadge("", new BadgeCallback(this, messageCountTv));
            } else {
                messageCountTv.setVisibility(View.VISIBLE);
            }
        }
        // The listener is set again on each call; BadgeClickListener keeps only the fragment.
        messageCountTv.setOnClickListener(new BadgeClickListener(this));
    }

    private void showWxBindTip(boolean isPublic) {
        // The analytics label is public or bind, after the flag from the caller.
        MobclickAgent.onEvent(getActivity(), "wxg_mycenter", isPublic ? "public" : "bind");
        onBindFinished();
    }

    public void onBindFinished() {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Forwarded first so the analytics agent records every click, whichever branch runs.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.iv_msg_center) {
            openMessageCenter();
        } else if (v.getId() == R.id.orders_0) {
            // The four order shortcuts pass positions 0 to 3, and the all-orders row passes 5;
            // OrderListActivity receives the value as its position extra.
            openOrderList(0);

        } else if (v.getId() == R.id.orders_1) {
            openOrderList(1);
        } else if (v.getId() == R.id.orders_2) {
            openOrderList(2);
        } else if (v.getId() == R.id.orders_3) {
            openOrderList(3);
        } else if (v.getId() == R.id.orders_all) {
            openOrderList(5);
        } else if (v.getId() == R.id.integral_post_ll) {
            openIntegral();
        } else if (v.getId() == R.id.coupon_post_ll) {
            openCoupons();
        } else if (v.getId() == R.id.phone_service_ll) {
            callService();
        } else if (v.getId() == R.id.guarantee_ll) {
            openGuaranteePage();
        } else if (v.getId() == R.id.settings_ll) {
            openSettings();
        } else if (v.getId() == R.id.user_icon || v.getId() == R.id.user_name) {
            addBirthday();
        } else if (v.getId() == R.id.login_wechat_bt) {
            MobclickAgent.onEvent(getActivity(), "tab_center_weixin");
            // Each login button records which one was pressed before starting its login flow.
            showNoLoginTip("weixin");
            loginWechat();
        } else if (v.getId() == R.id.login_phone_bt) {
            MobclickAgent.onEvent(getActivity(), "tab_center_phone");
            showNoLoginTip("phone");
            loginByPhone();
        }
    }

    public void loginWechat() {
        // Each failed check returns early with a toast, before any request or dialog.
        if (!ApiClient.isNetworkConnected(getActivity())) {
            showToast("没有连接网络");
            return;
        } else if (!isNetworkAvailable()) {
            showToast("尚未安装微信");
            return;
        }
        // The snsapi_userinfo scope and the login state go to WeChat with the auth request. The
        // answer is handled elsewhere; CenterReceiver closes the loading dialog on the weixin
        // broadcast and checks the binding again.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";

        IWXAPI api2 = WXAPIFactory.createWXAPI(getActivity(), "WECHAT_APP_ID");
        api2.registerApp("WECHAT_APP_ID");
        api2.sendReq(req);
        // The dialog is shown after the request is sent; onResume also dismisses it when the user
        // comes back from WeChat.
        showWechatDialog();
    }

    public void loginByPhone() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // forLog is the same extra every login entry in this class sets before starting
        // LoginActivity.
        intent.putExtra("forLog", true);
        startActivity(intent);
        // Must follow startActivity directly to replace the default transition with the app's
        // animations.
        getActivity().overridePendingTransition(AppUtils.getEnterAnim(getActivity()), AppUtils.getExitAnim(getActivity()));
    }

    //刷新用户信息
    public void refreshUserInfo() {
        if (this.getView() == null) {
            return;
        }
        // Signed out, the login panel is shown with its own listeners. Signed in, it is hidden and
        // the rest of the screen takes input.
        if (!isLoggedIn()) {
            getView().findViewById(R.id.ll_login).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.ll_login).setOnTouchListener(new LoginTouchListener(this));
            ImageView bg = (ImageView) getView().findViewById(R.id.login_bg);
            // The button background is the normal bitmap tinted with the light green colour
            // through ThemeUtils.
            bg.setImageBitmap(ThemeUtils.tintBitmap(getActivity(), R.drawable.bg_login_button_normal, getResources().getColor(R.color.light_green)));
            bg.setOnClickListener(this);
            getView().findViewById(R.id.login_wechat_bt).setOnClickListener(this);
            getView().findViewById(R.id.login_phone_bt).setOnClickListener(this);
        } else {
            getView().findViewById(R.id.ll_login).setVisibility(View.GONE);
        }

        Person person = com.dorvevik.mind.MyApplication.getInstance().getUserInfo();

        //用户头像
        CircleImageView headIcon = (CircleImageView) getView().findViewById(R.id.user_icon);
        // dontAnimate skips Glide's crossfade, so the placeholder is replaced directly in the
        // circular image view.
        Glide.with(this).load(person.getAvatar())
                .placeholder(R.drawable.default_user_correct_round).dontAnimate().into(headIcon);

        //用户名称
        TextView userName = ((TextView) getView().findViewById(R.id.user_name));
        // The stored name is shown only when the user also has a birthday; otherwise the label
        // asks the user to complete the profile.
        if (person.hasBirthday() && StringUtils.isNotEmpty(person.getName())) {
            userName.setText(person.getName());
        } else
            userName.setText("完善个人资料");

        //消息中心图标
        if (com.dorvevik.mind.MyApplication.getInstance().getNoticeCount(1) == 0) {
            messageIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_msg_center_empty, null));
        } else {
            messageIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_msg_center_msg, null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Draws from the cached user at once, then loadUserInfo refreshes from the server and
        // redraws when the answer comes.
        refreshUserInfo();
        loadUserInfo();
        checkWechatBind();
        // Both fields are set only after showWechatDialog has run. Returning from WeChat closes
        // the dialog and stops its spinner, and showWechatDialog restarts it on reuse.
        if (loadingDialog != null && loadingImage != null) {
            loadingDialog.dismiss();
            loadingImage.clearAnimation();
        }
        updateMessageBadge();
    }

    final void resetCounters() {
        // Called from LoadNoticesTask.doInBackground, off the main thread.
        unreadCount = 0;
        orderCount = 0;
    }

    public void loadNotices() {
        // PrefUtils decides whether a load is due; when it is not, the counters and the Notice
        // stay as they were.
        if (PrefUtils.needLoadNotices(getActivity())) {
            new LoadNoticesTask(this).execute();
        }
    }

    public void fetchAccountData() {
        Person person = com.dorvevik.mind.MyApplication.getInstance().getUserInfo();
        // Only signed-in users with bind status 0 are queried, the same status that lets
        // updateMessageBadge show the badge.
        if (isLoggedIn() && person.getBindStatus() == 0)
            ApiClient.getAccountInfo(person.getUid(), new AccountInfoCallback(this));
    }

    /**
     * 打开消息中心
     */
    private void openMessageCenter() {
        // Cleared before opening, so the next refreshUserInfo draws the empty message icon.
        com.dorvevik.mind.MyApplication.getInstance().clearNotice(1);
        MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(), "tab_center_action", "msgMain");
        Intent intent = new Intent();
        intent.setClass(getActivity(), MessageCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("from", "centerFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
        getActivity().overridePendingTransition(AppUtils.getEnterAnim(getActivity()), AppUtils.getExitAnim(getActivity()));
    }

    private void openOrderList(int position) {
        MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(), "tab_center_action", "orderList");
        Intent intent = new Intent();
        // Without a phone the user is sent to login instead, but the position extra is still
        // attached. Both targets start with request code 4.
        if (com.dorvevik.mind.MyApplication.getInstance().hasPhone()) {
            intent.setClass(getActivity(), OrderListActivity.class);
        } else {
            showToast("请先登录");
            intent.setClass(getActivity(), LoginActivity.class);
            intent.putExtra("forLog", true);
        }
        intent.putExtra("position", position);
        startActivityForResult(intent, 4);
    }

    private void callService() {
        // ACTION_CALL dials at once rather than opening the dialer, so it needs the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0000"));
        startActivity(intent);
    }

    private void openGuaranteePage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebBrowserActivity.class);
        String url = "https://m.app.example/goods/guanjiapromise?r=center";
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
        getActivity().overridePendingTransition(AppUtils.getEnterAnim(getActivity()), AppUtils.getExitAnim(getActivity()));
    }

    private void openSettings() {
        MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(), "tab_center_action", "find_settings");
        Intent intent = new Intent();
        intent.setClass(getActivity(), SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
        getActivity().overridePendingTransition(AppUtils.getEnterAnim(getActivity()), AppUtils.getExitAnim(getActivity()));
    }

    public void addBirthday() {
        // Only users with a birthday can open the screen, with type 4 and request code 1; others
        // get a toast.
        if (com.dorvevik.mind.MyApplication.getInstance().getUserInfo().hasBirthday()) {
            Intent intent = new Intent(getActivity(), AddbirthdayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 4);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, 1);
            getActivity().overridePendingTransition(AppUtils.getEnterAnim(getActivity()), AppUtils.getExitAnim(getActivity()));
        } else {
            showToast("请完善生日信息");
        }
    }

    private void openIntegral() {
        MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(), "tab_center_action", "integralCenter");
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebBrowserActivity.class);
        String url = "https://wap.shop.example/collection-list?r=center";
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openCoupons() {
        MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(), "tab_center_action", "coupon");
        Intent intent = new Intent();
        // The flags are set before the branch, so both the web page and the login screen get them.
        // The transition below also runs in both cases.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        if (com.dorvevik.mind.MyApplication.getInstance().hasPhone()) {
            intent.setClass(getActivity(), WebBrowserActivity.class);
            String url = "https://wap.shop.example/coupon-list?r=center";
            intent.putExtra("url", url);
            startActivity(intent);
        } else {
            intent.setClass(getActivity(), LoginActivity.class);
            intent.putExtra("forLog", true);
            // Request code 5 is used only for this login; onActivityResult here acts only on code
            // 8.
            startActivityForResult(intent, 5);
        }
        getActivity().overridePendingTransition(AppUtils.getEnterAnim(getActivity()), AppUtils.getExitAnim(getActivity()));
    }

    public void showNoLoginTip(String btn) {
        // Does nothing once the fragment has left its activity, since the event needs a context.
        if (this.getActivity() != null) {
            AppUtils.onEvent(this.getActivity(), "tab_center_nologin", btn);
        }
    }

    public void showWechatDialog() {
        // The dialog is built once, while loadingDialog is null, and shown on every call.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null);
            loadingImage = (ImageView) view.findViewById(R.id.loading);

            Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_round);
            loadingImage.startAnimation(operatingAnim);
            WindowManager.LayoutParams localLayoutParams = loadingDialog.getWindow().getAttributes();
            localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            localLayoutParams.x = 0;
            localLayoutParams.y = 0;
            localLayoutParams.gravity = Gravity.CENTER;
            localLayoutParams.dimAmount = 0.5f;
            loadingDialog.getWindow().setAttributes(localLayoutParams);
            loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            loadingDialog.setContentView(view);
            // Touching outside closes the dialog, so the user is never stuck if WeChat gives no
            // answer.
            loadingDialog.setCanceledOnTouchOutside(true);
            VdsAgent.showDialog(loadingDialog);
        } else {
            // The spinner is restarted on reuse because onResume clears its animation when it
            // dismisses the dialog.
            loadingImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progress_round));
            VdsAgent.showDialog(loadingDialog);
        }
    }

    public void syncContacts() {
        // Runs on the birth.ready broadcast. It makes no request when signed out or when no
        // numbers were saved locally.
        if (isLoggedIn()) {
            final Set<String> localNumbers = PrefUtils.getContactNumbers(getActivity());
            if (localNumbers != null) {
                ApiClient.getContacts(new SyncContactsCallback(this, localNumbers));
            }
        }
    }

    /**
     * Returns false for a null or empty list. Otherwise it matches by uid with equals and skips
     * entries without a user.
     */
    public boolean containsUser(ArrayList<CareUser> serverContacts, Person user) {
        if (serverContacts == null || serverContacts.size() == 0) {
            return false;
        }
        for (CareUser birthday : serverContacts) {
            if (birthday.getUser() != null && birthday.getUser().getUid().equals(user.getUid())) {
                return true;
            }
        }
        return false;
    }

    public void uploadContacts(ArrayList contacts) {
        // The list goes to the server with the fixed flag "1"; UploadContactsCallback handles the
        // answer.
        ApiClient.uploadContacts(contacts, "1", new UploadContactsCallback(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 8 comes from BadgeClickListener. After the account or login screen closes, the
        // account data is fetched again, whatever the result code, which updates phone and the
        // badge.
        if (requestCode == 8) {
            fetchAccountData();
        }
    }

    /** Account data of the signed-in user: the bound phone decides the badge. */
    static class AccountInfoCallback extends ApiCallback {
        final CenterFragment fragment;

        AccountInfoCallback(CenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void success(Object obj) {
            // The answer is used only while the screen exists and only when it is a UserInfo.
            if (fragment.getActivity() == null || fragment.getView() == null || !(obj instanceof UserInfo)) {
                return;
            }
            UserInfo info = (UserInfo) obj;
            // The bound phone wins over the plain phone, and a null result becomes "". For
            // example, an empty bound phone with a plain phone P gives P.
            fragment.phone = StringUtils.isNotEmpty(info.getBoundPhone()) ? info.getBoundPhone() : info.getPhone();
            if (fragment.phone == null) {
                fragment.phone = "";
            }
            fragment.updateMessageBadge();
        }
    }

    /** Shows the badge when the server says there is something to see. */
    static class BadgeCallback extends ApiCallback {
        final CenterFragment fragment;
        final ImageView badge;

        BadgeCallback(CenterFragment fragment, ImageView badge) {
            this.fragment = fragment;
            this.badge = badge;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (fragment.getActivity() == null) {
                return;
            }
            // optInt gives 0 for missing keys. So 0 messages and 2 orders shows the badge, while
            // an answer with neither key hides it.
            boolean show = data.optInt("messages") > 0 || data.optInt("orders") > 0;
            badge.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The badge asks for a bound phone: it opens the account screen. */
    static class BadgeClickListener implements View.OnClickListener {
        final CenterFragment fragment;

        BadgeClickListener(CenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (fragment.getActivity() == null) {
                return;
            }
            Intent intent = new Intent();
            // Signed-in users go to account management and others go to login. Both use code 8, so
            // onActivityResult fetches the account again.
            if (fragment.isLoggedIn()) {
                intent.setClass(fragment.getActivity(), AccountManagerActivity.class);
            } else {
                intent.setClass(fragment.getActivity(), LoginActivity.class);
                intent.putExtra("forLog", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            fragment.startActivityForResult(intent, 8);
        }
    }

    /** Login, birthdays ready, notices changed and WeChat answers redraw the centre. */
    static class CenterReceiver extends BroadcastReceiver {
        final CenterFragment fragment;

        CenterReceiver(CenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The actions compared here must match those registered in onActivityCreated; an
            // unmatched or null action is ignored.
            if (fragment.getActivity() == null || fragment.getView() == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("com.octinn.login")) {
                // A login redraws at once, then asks the server for user and account data and
                // re-checks the badge.
                fragment.refreshUserInfo();
                fragment.loadUserInfo();
                fragment.fetchAccountData();
                fragment.updateMessageBadge();
            } else if (action.equals("com.octinn.birth.ready")) {
                fragment.syncContacts();
            } else if (action.equals("com.octinn.notice.changed")) {
                fragment.refreshUserInfo();
            } else if (action.equals("com.octinn.weixin")) {
                // A WeChat answer closes the login spinner if it is still up, then checks the
                // binding again.
                if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
                    fragment.loadingDialog.dismiss();
                }
                fragment.checkWechatBind();
            }
        }
    }

    /** Whether the phone is taken: a free one becomes the phone the badge waits for. */
    static class CheckPhoneCallback extends ApiCallback {
        final CenterFragment fragment;

        CheckPhoneCallback(CenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (fragment.getActivity() == null || fragment.getView() == null) {
                return;
            }
            if (data.optBoolean("registered")) {
                fragment.showToast("该手机号已被注册");
            } else {
                // The second argument keeps the current phone when the answer has no phone field.
                fragment.phone = data.optString("phone", fragment.phone);
                fragment.updateMessageBadge();
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (fragment.getActivity() != null) {
                fragment.showToast(msg);
            }
        }
    }

    /** Reads the unread messages into the application's notice, then redraws the message icon. */
    static class LoadNoticesTask extends AsyncTask<Void, Void, Void> {
        final CenterFragment fragment;

        LoadNoticesTask(CenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the counter reset runs off the main thread. The request itself starts in
            // onPostExecute, on the main thread.
            fragment.resetCounters();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Two success overloads are overridden because the answer may be a bare array or an
            // object with an items array; an object without items changes nothing.
            ApiClient.getMessages(0, 0, 20, 0, new ApiCallback() {
                @Override
                public void success(int code, JSONArray data, JSONObject rawJson) {
                    count(data);
                }

                @Override
                public void success(int code, JSONObject data, JSONObject rawJson) {
                    JSONArray items = data.optJSONArray("items");
                    if (items != null) {
                        count(items);
                    }
                }
            });
        }

        void count(JSONArray items) {
            // Missing or non-object entries are skipped, and a missing unreadCount adds 0. For
            // example, counts 2 and 3 give 5 after the reset.
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    fragment.unreadCount += item.optInt("unreadCount");
                }
            }
            Notice notice = new Notice();
            notice.setMessageCount(fragment.unreadCount);
            notice.setOrderCount(fragment.orderCount);
            // The application's notice is replaced before the redraw, so refreshUserInfo reads the
            // new counts.
            MyApplication.getInstance().setNotice(notice);
            if (fragment.getActivity() != null && fragment.getView() != null) {
                fragment.refreshUserInfo();
            }
        }
    }

    /** The login panel takes every touch, so the centre behind it cannot be used signed out. */
    static class LoginTouchListener implements View.OnTouchListener {
        final CenterFragment fragment;

        LoginTouchListener(CenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    /** Uploads the uploaded-before numbers that the server's contact list lacks. */
    static class SyncContactsCallback extends ApiCallback {
        final CenterFragment fragment;
        final Set<String> localNumbers;

        SyncContactsCallback(CenterFragment fragment, Set<String> localNumbers) {
            this.fragment = fragment;
            this.localNumbers = localNumbers;
        }

        @Override
        public void success(Object obj) {
            // A detached fragment or an answer that is not a List skips the sync.
            if (fragment.getActivity() == null || !(obj instanceof List)) {
                return;
            }
            Set<String> serverNumbers = new HashSet<String>();
            for (Object o : (List<?>) obj) {
                // Only Person entries with a non-empty phone count as present on the server.
                if (o instanceof Person && StringUtils.isNotEmpty(((Person) o).getPhone())) {
                    serverNumbers.add(((Person) o).getPhone());
                }
            }
            ArrayList<Person> missing = new ArrayList<Person>();
            // For example, local {A, B} against server {A} uploads a single Person carrying only
            // B's phone; nothing is sent when every number is present.
            for (String number : localNumbers) {
                if (!serverNumbers.contains(number)) {
                    Person person = new Person();
                    person.setPhone(number);
                    missing.add(person);
                }
            }
            if (missing.size() > 0) {
                fragment.uploadContacts(missing);
            }
        }
    }

    /** The remind settings the server took. */
    static class UpdateRemindCallback extends ApiCallback {
        final CenterFragment fragment;
        final int remind;
        final String notifyHd;
        final String notifyHdAdvance;

        UpdateRemindCallback(CenterFragment fragment, int remind, String notifyHd, String notifyHdAdvance) {
            this.fragment = fragment;
            this.remind = remind;
            this.notifyHd = notifyHd;
            this.notifyHdAdvance = notifyHdAdvance;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (fragment.getActivity() != null) {
                // A remind value of 1 gives the switched-on message; any other value gives the
                // switched-off one.
                fragment.showToast(remind == 1 ? "已开启生日提醒" : "已关闭生日提醒");
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (fragment.getActivity() != null) {
                fragment.showToast(msg);
            }
        }
    }

    /** Once the contacts are up, the centre counts as loaded. */
    static class UploadContactsCallback extends ApiCallback {
        final CenterFragment fragment;

        UploadContactsCallback(CenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void success(Object obj) {
            // Set only on success; a failed upload leaves the flag unchanged.
            fragment.hasLoaded = true;
        }
    }

    /** The fresh user (kept as the session by the api layer) is drawn. */
    static class UserInfoCallback extends ApiCallback {
        final CenterFragment fragment;

        UserInfoCallback(CenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void success(Object obj) {
            if (fragment.getActivity() == null || fragment.getView() == null) {
                return;
            }
            // A null phone keeps the previous one instead of clearing it, and the screen is
            // redrawn either way.
            if (obj instanceof UserInfo && ((UserInfo) obj).getPhone() != null) {
                fragment.phone = ((UserInfo) obj).getPhone();
            }
            fragment.refreshUserInfo();
            fragment.updateMessageBadge();
        }
    }

    /** Whether WeChat is bound and the public account followed. */
    static class WechatBindCallback extends ApiCallback {
        final CenterFragment fragment;

        WechatBindCallback(CenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (fragment.getActivity() == null) {
                return;
            }
            // The value of the bind key is used, with the bound key as its fallback when bind is
            // absent; the subscribe flag then picks the analytics label.
            fragment.wxBound = data.optBoolean("bind", data.optBoolean("bound"));
            fragment.showWxBindTip(data.optBoolean("subscribe"));
        }
    }
}
