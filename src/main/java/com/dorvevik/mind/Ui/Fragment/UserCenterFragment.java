package com.dorvevik.mind.Ui.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.BasketNum;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.HomeMessage;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.UserCenter.AccountManager;
import com.dorvevik.mind.Ui.UserCenter.CustomerServiceActivity;
import com.dorvevik.mind.Ui.UserCenter.OptionActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.MyFavourite.MyFavouriteActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.coupon.MyCouponActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.order.MyOrderActivity;
import com.dorvevik.mind.Ui.goods.ShoppingCartActivity;
import com.dorvevik.mind.Ui.popup.ShareDialog;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserCoupon;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.model.Share;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.GuideStore;
import com.dorvevik.mind.widget.BadgeView;
import com.dorvevik.mind.widget.SimplePopupWindow;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterFragment extends SupportBaseFragment implements View.OnClickListener {

    private TextView nickName;
    private TextView unloginTips;
    private ImageView cartIcon;
    private ImageView messageImage;
    private ImageView userIcon;
    private RelativeLayout titleBar;
    private LinearLayout headLayout;
    private CircleImageView headImage;
    private LinearLayout usernameLayout;
    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;
    private LinearLayout tab3Layout;
    private RelativeLayout settingsLayout,shareLayout;
    private BadgeView cartBadge;

    private ImageView orderIcon;
    private ImageView couponIcon;
    private TextView exchangeText;
    private TextView switchUrlText;
    private TextView versionText;

    private RelativeLayout birthdayWikiLayout;
    private RelativeLayout customerLayout;

    private int couponCount = 0;
    private int orderCount = 0;
    private RelativeLayout switchUrlLayout;
    GuideStore serverConfig;
    private Share share;
    private ShareDialog shareHelper;
    protected IDatabaseManager database;


    private boolean paused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_new_user_center, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        database = DatabaseManager.getInstance(getActivity());
        initViews();
        bindClickListeners();
        refreshUserHeader();
        if (this.getDbUser2() != null) {
            this.loadUserProfile();
            this.loadUnreadCount();
        }
    }

    private void refreshUserHeader() {
        versionText.setText("心意点点" + "v" + AppUtils.getVersionName(this.getContext()));
        // Logged out means no user row or an empty token in the name column.
        if (this.getDbUser2() == null || TextUtils.isEmpty(this.getDbUser2().getName())) {
            unloginTips.setVisibility(View.VISIBLE);
            exchangeText.setVisibility(View.GONE);
            headLayout.setBackgroundResource(R.color.c12);
        } else {
            headLayout.setBackgroundResource(R.mipmap.usercenter_bg);
            unloginTips.setVisibility(View.GONE);
            exchangeText.setVisibility(View.VISIBLE);
            // currentUser is assigned only here, and only when a user with a token exists. The
            // birthday wiki click relies on it.
            currentUser = this.getDbUser2().getDetails();
            ImageLoader.displayThumbnail(currentUser.getPhone(), headImage, R.mipmap.ic_defalut_header, R.mipmap.ic_defalut_header);
            String avatar = currentUser.getAvatar();
            // Shows nick_name, falling back to user_name when the nickname is empty.
            if (TextUtils.isEmpty(avatar)) {
                nickName.setText(currentUser.getNickname());
            } else {
                nickName.setText(avatar);
            }
        }
    }

    private void bindClickListeners() {
        cartIcon.setOnClickListener(this);
        messageImage.setOnClickListener(this);
        usernameLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        headImage.setOnClickListener(this);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        switchUrlLayout.setOnClickListener(this);
        birthdayWikiLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
    }

    private void initViews() {
        headLayout = findViewSafely(R.id.head_layout);
        titleBar = findViewSafely(R.id.rl_titlebar);
        cartIcon = findViewSafely(R.id.iv_ucart);
        messageImage = findViewSafely(R.id.message_img);
        usernameLayout = findViewSafely(R.id.ll_username);
        userIcon = findViewSafely(R.id.iv_user);
        tab1Layout = findViewSafely(R.id.ll_tab1);
        tab2Layout = findViewSafely(R.id.ll_tab2);
        tab3Layout = findViewSafely(R.id.ll_tab3);
        settingsLayout = findViewSafely(R.id.rl_settings);
        shareLayout = findViewSafely(R.id.rl_share);
        orderIcon = findViewSafely(R.id.iv_tab1);
        couponIcon = findViewSafely(R.id.iv_tab3);
        unloginTips = findViewSafely(R.id.tv_unloginTips);
        exchangeText = findViewSafely(R.id.tv_exchange);
        switchUrlLayout = findViewSafely(R.id.usercenter_switchUrl);
        switchUrlText = findViewSafely(R.id.usercenter_text_switch);
        versionText = findViewSafely(R.id.tv_version);
        birthdayWikiLayout = findViewSafely(R.id.birthday_wiki);
        customerLayout = findViewSafely(R.id.customer_layout);
        headImage = findViewSafely(R.id.head_img);
        nickName = findViewSafely(R.id.nick_name);
        cartBadge = new BadgeView(this.getContext(), cartIcon);
        cartBadge.setBadgePosition(2);
        cartBadge.setTextSize(getResources().getDimension(R.dimen.badgetext_size));
        cartBadge.setBadgeMargin(20, 7);
    }

    private void showLoginPage() {
        LoginHelper.getInstance().showLoginDialog(this.getContext());
    }

    private void loadUnreadCount() {
        Map<String, String> params = new HashMap<>();
        if (this.getDbUser2() != null)
            params.put("token", this.getDbUser2().getName());
        ApiClient.post2(getActivity(), "v1/message/unread_num", false, this, params, new RequestCallback() {

            @Override
            public void requestSuccess(JSONObject result) {
                // The expiry check runs before the token from this response is saved.
                AuthUtil.logoutIfExpired(getActivity(), result);
                AuthUtil.saveTokenFromResponse(getActivity(), result, getDbUser2());
                int status = result.optInt("status");
                JSONObject data = result.optJSONObject("data");
                if (status == 200 && data != null) {
                    int count = data.optInt("num");
                    // Any positive unread count switches to the highlighted icon and shows the
                    // marker on MainActivity. Zero restores the plain icon.
                    if (count > 0) {
                        messageImage.setImageResource(R.mipmap.usercenter_message2);
                        ((MainActivity) UserCenterFragment.this.getActivity()).setMessageShow();
                    } else {
                        messageImage.setImageResource(R.mipmap.usercenter_message1);
                    }
                }
            }

            // Failures leave the icon as it was.
            @Override
            public void requestError(RequestError error) {

            }
        });
    }

    private void loadUserProfile() {
        Map<String, String> params = new HashMap<>();
        if (this.getDbUser2() != null)
            params.put("token", this.getDbUser2().getName());
        ApiClient.post2(this.getActivity(), "v2/user", false, this, params, new RequestCallback() {

            @Override
            public void requestError(RequestError rootError) {
                // The toast is skipped once the fragment is detached.
                if (UserCenterFragment.this.getActivity() != null) {
                    showToast(rootError.toString());
                }
            }

            @Override
            public void requestSuccess(JSONObject response) {
                int status = response.optInt("status");
                String message = response.optString("msg");
                AuthUtil.logoutIfExpired(UserCenterFragment.this.getActivity(), response);
                try {
                    if (status == 200) {//已经登陆
                        JSONObject data = response.optJSONObject("data");
                        DBUser user = new DBUser();
                        // The user's name column holds the token. Every request sends getName() as
                        // "token", and the header treats an empty name as logged out.
                        user.setName(data.getString("token"));
                        user.setId(data.optLong("uid"));
                        // id and detailsId are both the server uid, which links the user row to
                        // the details row saved below under the same id.
                        user.setDetailsId(data.optLong("uid"));
                        database.updateUser(user);

                        JSONObject userData = data.optJSONObject("user");
                        JSONArray userOpen = userData.optJSONArray("user_open");
                        if (userOpen != null) {
                            for (int i = 0; i < userOpen.length(); i++) {
                                // Each user_open entry is stored as a DBUserCoupon: Id becomes the
                                // id and Type becomes the amount.
                                JSONObject bindStatus = userOpen.getJSONObject(i);
                                DBUserCoupon userCoupon = new DBUserCoupon();
                                userCoupon.setUserId(data.optLong("uid"));
                                userCoupon.setId(bindStatus.optLong("Id"));
                                userCoupon.setAmount(bindStatus.optInt("Type"));
                                database.insertOrUpdateBindStatus(userCoupon);
                            }
                        }

                        // Missing counts fall back to 0, which selects the plain icons.
                        couponCount = userData.optInt("coupon_num", 0);
                        orderCount = userData.optInt("order_num", 0);
                        if (orderCount > 0) {
                            ((MainActivity) UserCenterFragment.this.getActivity()).setMessageShow();
                            orderIcon.setImageResource(R.mipmap.usercent_order2);
                        } else {
                            orderIcon.setImageResource(R.mipmap.usercent_order1);
                        }
                        if (couponCount > 0) {
                            ((MainActivity) UserCenterFragment.this.getActivity()).setMessageShow();
                            couponIcon.setImageResource(R.mipmap.usercenter_coupon2);
                        } else {
                            couponIcon.setImageResource(R.mipmap.usercenter_coupon1);
                        }

                        if (data != null) {
                            DBUserDetails userBasicInfo = new DBUserDetails();
                            // Stored fields do not match their names. phone holds the avatar URL,
                            // email holds the birthday, age holds birthday_type, height holds
                            // gender, vip holds has_password, avatar holds nick_name, nickname
                            // holds user_name and remark holds the birthday_wiki link.
                            // refreshUserHeader and the birthday wiki click read them back in this
                            // same mapping. These get* keys are required: a missing one throws
                            // into the catch below. By then the user row, the bind entries and the
                            // counts have already been saved.
                            userBasicInfo.setPhone(userData.getString("avatar"));
                            userBasicInfo.setEmail(userData.getString("birthday"));
                            userBasicInfo.setAge(userData.getInt("birthday_type"));
                            userBasicInfo.setHeight(userData.getInt("gender"));
                            userBasicInfo.setVip(userData.getBoolean("has_password"));
                            userBasicInfo.setAvatar(userData.getString("nick_name"));
                            userBasicInfo.setNickname(userData.getString("user_name"));
                            userBasicInfo.setRemark(userData.optString("birthday_wiki"));
                            userBasicInfo.setUserId(user.getId());
                            userBasicInfo.setScore(userData.optInt("point"));
                            userBasicInfo.setId(user.getId());
                            database.insertOrUpdateUserDetails(userBasicInfo);
                            refreshUserHeader();
                        } else {
                            AppUtils.showToast("获取用户信息失败");
                        }
                    } else {
                        AppUtils.showToast(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast("服务器解析错误");
                }
            }
        });
    }

    private void loadCartCount() {

        // Drops pending requests under the basket-count tag before a new load, because this runs
        // on every resume.
        ApiClient.cancelRequests((Object) "v1/gift_basket/num");

        if (!isUserLoggedIn()) {
            // Logged out, the badge shows the size of the locally stored cart.
            setCartBadgeCount(database.getCartList().size());
            return;
        }

        getMindApplication().apiService.getBasketNum(getContext(), getDbUser2().getName(), new ApiCallbackListener() {

            @Override
            public void onSuccess(Object result) {
                handleBasketNum((BasketNum) result);
            }

            @Override
            public void onFalure(com.dorvevik.mind.Api.model.Error error) {

            }
        });

    }

    protected void handleBasketNum(BasketNum basketNum) {
        // The refreshed token is saved before the badge is updated.
        AuthUtil.saveToken(UserCenterFragment.this.getContext(), basketNum.getToken(), getDbUser2());
        setCartBadgeCount(basketNum.getNum());
    }

    public void setCartBadgeCount(int cartBadgeCount) {
        // Zero hides the badge. Any other value, negative included, is shown as text.
        if (cartBadgeCount == 0) {
            cartBadge.hide();
        } else {
            cartBadge.setText(cartBadgeCount + "");
            // show() is only called when the badge is hidden, so repeated counts just update the
            // text.
            if (!cartBadge.isShown()) {
                cartBadge.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads, whatever the request code (3000, 100). Without a user, the header
        // is reset to its logged-out look.
        if (resultCode == Activity.RESULT_OK) {
            if (this.getDbUser2() != null) {
                this.loadUserProfile();
                this.loadUnreadCount();
            } else {
                this.refreshUserHeader();
                headImage.setImageResource(R.mipmap.usercenter_defaultheader);
                nickName.setText("请点击登录");
                unloginTips.setVisibility(View.VISIBLE);
                messageImage.setImageResource(R.mipmap.usercenter_message1);
            }
        }
    }

    private DBUserDetails currentUser;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ucart:
                Intent cartIntent = new Intent(getActivity(), ShoppingCartActivity.class);
                startActivityWithAnim(cartIntent);
                break;
            case R.id.message_img:
            {
                MobclickAgent.onEvent(getActivity(), "my_messagedetails_click");
                if (!isUserLoggedIn()) {
                    showLoginPage();
                    return;
                }
                Intent messageIntent = new Intent(getActivity(), HomeMessage.class);
                startActivityWithAnim(messageIntent);
                // Opening messages resets the icon to the no-unread state without waiting for the
                // server.
                messageImage.setImageResource(R.mipmap.usercenter_message1);
            }
                break;
            case R.id.head_img:
            case R.id.ll_username:
            case R.id.iv_user:
                if (!isUserLoggedIn()) {
                    MobclickAgent.onEvent(this.getContext(), "my_sign_click");
                    showLoginPage();
                    return;
                }
                Intent useSettingsIntent = new Intent(getActivity(), AccountManager.class);
                startActivityForResultWithAnim(useSettingsIntent, 3000);
                break;
            case R.id.ll_tab1:
                // 我的订单
            {
                MobclickAgent.onEvent(getActivity(), "my_order_click");
                if (!isUserLoggedIn()) {
                    showLoginPage();
                    return;
                }
                Intent myOrderIntent = new Intent(getActivity(), MyOrderActivity.class);
                myOrderIntent.putExtra("index", 0);
                startActivityWithAnim(myOrderIntent);
            }
                break;
            case R.id.ll_tab2:
                // 我喜欢的
            {
                MobclickAgent.onEvent(getActivity(), "my_like_click");
                if (!isUserLoggedIn()) {
                    showLoginPage();
                    return;
                }
                Intent favoriteIntent = new Intent(getActivity(), MyFavouriteActivity.class);
                startActivityForResultWithAnim(favoriteIntent, 100);
            }
                break;
            case R.id.ll_tab3:
            {
                MobclickAgent.onEvent(getActivity(), "my_coupon_click");
                if (!isUserLoggedIn()) {
                    showLoginPage();
                    return;
                }
                Intent couponIntent = new Intent(getActivity(), MyCouponActivity.class);
                startActivityWithAnim(couponIntent);
            }
                break;
            case R.id.birthday_wiki:

                if (!isUserLoggedIn()) {
                    showLoginPage();
                    return;
                }

                // remark holds the birthday_wiki link and email holds the birthday, as saved by
                // loadUserProfile. Without a birthday a prompt is shown instead of the link.
                String url = currentUser.getRemark();
                if (TextUtils.isEmpty(currentUser.getEmail())) {
                    final SimplePopupWindow popup = new SimplePopupWindow(getActivity(), "需要设置您的生日，才能查看生日百科哦", "去设置", "暂不设置");
                    popup.setBackgroundDrawable(new BitmapDrawable());
                    popup.setFocusable(true);
                    popup.setPrimaryClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                        }
                    });
                    popup.setSecondaryClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityWithAnim(new Intent(getActivity(), AccountManager.class));
                            popup.dismiss();
                        }
                    });
                    // A secondary click opens account settings without requesting a result, so
                    // returning does not trigger onActivityResult.
                    popup.showAtLocation(birthdayWikiLayout, Gravity.CENTER, -1, -1);
                } else if (!TextUtils.isEmpty(url)) {
                    startNativeActivity(getActivity(), currentUser.getRemark());
                }
                // Logged for every logged-in click, whether the prompt or the page was shown.
                MobclickAgent.onEvent(getActivity(), "my_birthwiki_click");
                break;
            case R.id.rl_settings:
                MobclickAgent.onEvent(this.getContext(), "my_settings_click");
                Intent optionIntent = new Intent(getActivity(), OptionActivity.class);
                startActivityForResultWithAnim(optionIntent, 3000);
                break;
            case R.id.customer_layout:
                startActivityWithAnim(new Intent(getActivity(), CustomerServiceActivity.class));
                break;
            case R.id.rl_share:
                share = new Share();
                share.setTitle("介绍小蜜给朋友");
                share.setDesc("人见人爱的心意小蜜， " +
                        "为你送礼日程，" +
                        "提供送礼建议，" +
                        "活络社交人脉，" +
                        "爱上了绝对离不开。");
                share.setType("common");
                share.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.dorvevik.mind");

                shareHelper = new ShareDialog(getActivity(), database, share);
                shareHelper.showAtCenter(getView());
                MobclickAgent.onEvent(getContext(), "my_shareapp_click");
                break;
            case R.id.usercenter_switchUrl:
                // Toggles the "formal" server flag and quits so it takes effect on the next start
                final String formal = serverConfig.get("formal");
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("是否要切换服务器？点击确定时应用退出！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!TextUtils.isEmpty(formal)) {
                                    serverConfig.remove("formal");
                                } else {
                                    serverConfig.set("formal", "1");
                                }
                                System.exit(0);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
                ).create().show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs on both hiding and showing, so profile and unread count reload in both directions.
        if (this.isUserLoggedIn()) {
            this.loadUserProfile();
            this.loadUnreadCount();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks a real pause so onResume reloads only after one. The first resume skips it because
        // onActivityCreated has already loaded.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart count reloads on every resume, logged in or not.
        this.loadCartCount();
        if (paused && this.getDbUser2() != null) {
            paused = false;
            loadUserProfile();
            loadUnreadCount();
        }
    }
}
