/*
 * Base activity that subclasses extend for shared plumbing. It loads the first stored user from
 * the local database, answers whether that user is logged in, and keeps the Unicorn,
 * MobclickAgent, TrackAgent and StatManager calls in step with the lifecycle. Launches go through
 * startAnimatedActivityForResult, which writes slide-animation ids into the intent so that finish
 * can play the reverse transition when the launched screen closes. nativeActivity turns a link
 * string into a screen: either a web view or a native page chosen by the link's last path segment.
 * MWMLink and onActivityResult feed it links kept in the "mwroate" preferences, and a
 * reference-counted progress dialog and title-bar helpers complete the class.
 */
package com.dorvevik.mind.Ui.BaseUi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Article.ArticleDetailActivity;
import com.dorvevik.mind.Ui.Article.ArticleListActivity;
import com.dorvevik.mind.Ui.ArticleAndGoods.ArticleAndGoodsList;
import com.dorvevik.mind.Ui.Community.CommunityActivity;
import com.dorvevik.mind.Ui.Gift.GiftEditNoticeActivity3;
import com.dorvevik.mind.Ui.Gift.GiftHolidayMindBlessingActivity;
import com.dorvevik.mind.Ui.Gift.GiftLinkManMindBlessingActivity;
import com.dorvevik.mind.Ui.HomeMessage;
import com.dorvevik.mind.Ui.Launch;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.Ui.NewUser.NewUserBirthday;
import com.dorvevik.mind.Ui.NewUser.NewUserSetGender;
import com.dorvevik.mind.Ui.NewUser.NewUserTags;
import com.dorvevik.mind.Ui.PassPort.LoginActivity;
import com.dorvevik.mind.Ui.PassPort.LoginActivity1;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.Sign.GoodsCityActivity;
import com.dorvevik.mind.Ui.Sign.PointDetailedActivity;
import com.dorvevik.mind.Ui.Sign.SignActivity;
import com.dorvevik.mind.Ui.SplashActivity;
import com.dorvevik.mind.Ui.UserCenter.AccountManager;
import com.dorvevik.mind.Ui.UserCenter.activity.MyCouponInfoActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.OrderDetailActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.coupon.MyCouponActivity;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.Ui.goods.ChargeCenterActivity;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.Ui.goods.GoodsListActivity;
import com.dorvevik.mind.Ui.goods.RankListActivity;
import com.dorvevik.mind.Ui.goods.RecommandList;
import com.dorvevik.mind.Ui.goods.SpecialService.RecorderActivity;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.session.StatManager;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;
import com.zxinsight.TrackAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses that override onCreate, onResume, onStart or finish without calling super skip the
 * user reload, the agent calls and the reverse transitions done here.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Weak reference to this activity, set in onCreate; holding it does not keep the activity
     * alive after it is destroyed.
     */
    protected WeakReference<Activity> weakContext;
    /**
     * Animation styles accepted by setAnims and the startAnimated helpers; any other value leaves
     * the intent without animation extras, so both transitions become 0, which means no animation.
     */
    public static final int SLIDE_FROM_LEFT = 0;
    public static final int SLIDE_FROM_RIGHT = 1;
    public static final int SLIDE_FROM_TOP = 2;
    public static final int SLIDE_FROM_BOTTOM = 4;
    public static final int SLIDE_FROM_BOTTOM_IOS_STYLE = 8;
    /**
     * Intent extra keys under which setAnims stores the enter and exit animation ids; finish reads
     * the same keys back from getIntent to build the reverse transition.
     */
    private final String ENTER_ANIM_KEY = "ENTER_ANIM_KEY";
    private final String EXIT_ANIM_KEY = "EXIT_ANIM_KEY";
    /**
     * Filled lazily by getDatabaseManager, which getDbUser calls on first use.
     */
    protected IDatabaseManager databaseManager;
    /**
     * Cached current user, refreshed in onCreate, onResume and statAgent; null when the database
     * holds no user. getDbUser queries afresh on each call, while this field may lag behind a
     * login or logout made since the last refresh.
     */
    public DBUser dbUser = null;
    /**
     * mDialog and mDialogCnt form one shared progress dialog plus a count of outstanding show
     * calls; the dialog is built when the count rises from 0 and dismissed when hideProgressBar
     * brings it back to 0.
     */
    private Dialog mDialog = null;
    private int mDialogCnt = 0;

    /**
     * Percentage label inside the progress dialog; it is assigned only when showProgressBar or
     * showProgressBar_style builds a dialog, so progressNum works only after one of them.
     */
    public TextView progress_num;
    private final String TAG = BaseFragmentActivity.class.getSimpleName();


    /**
     * When set through setChangeStartActivity, launches and their transitions are issued from this
     * other activity instead of this one.
     */
    public Activity startActivity = null;
    public MindApplication mindApplication;
    /** This activity as a Context, for the anonymous callbacks of subclasses. Set in onCreate. */
    protected Context mContext;
    /**
     * Set by screens that draw their own header before calling super.onCreate: the support
     * action bar is then hidden.
     */
    protected boolean notNeedBar = false;

    /**
     * Last user list read from the database by getDbUser or onActivityResult.
     */
    private List<DBUser> userList;



    /**
     * Configures StatManager with the logged-in user's birth date, age and gender, then sets its
     * interval from the user id; called from onStart. Splash, launch and one login screen are
     * skipped, as is any logged-out state, and a user without details or birthday leaves
     * StatManager untouched. Date.getYear counts from 1900, hence the +1900 on the year. A parse
     * failure is printed, and the interval is still set.
     */
    private void statAgent() {
        if (this instanceof LoginActivity1) {
            return;
        }
        if (this instanceof SplashActivity) {
            return;
        }
        if (this instanceof Launch) {
            return;
        }
        if (!isLogin()) {
            return;
        }
        // The cached field may still be null here even though isLogin found a user, so it is
        // filled before use.
        if (dbUser == null)
            dbUser = getDbUser();
        DBUserDetails details = dbUser.getDetails();

        if (details == null)
            return;

        try {
            String birthday = details.getBirthday();

            if(TextUtils.isEmpty(birthday)){
                return;
            }

            int age = details.getAge();
            int gender = details.getGender();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date date = format.parse(birthday);
            StatManager.configure(BaseFragmentActivity.this.getApplicationContext(), date.getYear() + 1900, date.getMonth(), date.getDate(), age, gender);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String uid = String.valueOf(details.getUid());
        StatManager.setInterval(BaseFragmentActivity.this.getApplicationContext(), TextUtils.isEmpty(uid) ? -1 : Integer.valueOf(uid));
    }

    /**
     * Maps each slide animation to its opposite, an "in" to the matching "out" and back, and keeps
     * "none" as it is. Any other id, including 0 for a missing extra, gives 0, which
     * overridePendingTransition treats as no animation.
     */
    private int getReverseAnim(int animResId) {
        int resId = 0;
        if (animResId == R.animator.animated_activity_slide_top_in) {
            resId = R.animator.animated_activity_slide_top_out;
        } else if (animResId == R.animator.animated_activity_slide_bottom_in) {
            resId = R.animator.animated_activity_slide_bottom_out;
        } else if (animResId == R.animator.animated_activity_slide_right_in) {
            resId = R.animator.animated_activity_slide_right_out;
        } else if (animResId == R.animator.animated_activity_slide_left_in) {
            resId = R.animator.animated_activity_slide_left_out;
        } else if (animResId == R.animator.animated_activity_slide_top_out) {
            resId = R.animator.animated_activity_slide_top_in;
        } else if (animResId == R.animator.animated_activity_slide_right_out) {
            resId = R.animator.animated_activity_slide_right_in;
        } else if (animResId == R.animator.animated_activity_slide_bottom_out) {
            resId = R.animator.animated_activity_slide_bottom_in;
        } else if (animResId == R.animator.animated_activity_slide_left_out) {
            resId = R.animator.animated_activity_slide_left_in;
        } else if (animResId == R.animator.animated_activity_slide_none) {
            resId = R.animator.animated_activity_slide_none;
        }
        return resId;
    }

    /**
     * Stores the enter and exit animation pair for a style in the intent. The exit is the opposite
     * side of the enter, so the old screen moves away in the same direction as the new one comes
     * in; the iOS-style variant keeps the old screen still. Example: SLIDE_FROM_RIGHT stores
     * right_in as enter and left_out as exit.
     */
    private void setAnims(Intent intent, int animateType) {
        switch (animateType) {
            case SLIDE_FROM_LEFT:
                intent.putExtra(ENTER_ANIM_KEY, R.animator.animated_activity_slide_left_in);
                intent.putExtra(EXIT_ANIM_KEY, R.animator.animated_activity_slide_right_out);
                break;
            case SLIDE_FROM_RIGHT:
                intent.putExtra(ENTER_ANIM_KEY, R.animator.animated_activity_slide_right_in);
                intent.putExtra(EXIT_ANIM_KEY, R.animator.animated_activity_slide_left_out);
                break;
            case SLIDE_FROM_TOP:
                intent.putExtra(ENTER_ANIM_KEY, R.animator.animated_activity_slide_top_in);
                intent.putExtra(EXIT_ANIM_KEY, R.animator.animated_activity_slide_bottom_out);
                break;
            case SLIDE_FROM_BOTTOM:
                intent.putExtra(ENTER_ANIM_KEY, R.animator.animated_activity_slide_bottom_in);
                intent.putExtra(EXIT_ANIM_KEY, R.animator.animated_activity_slide_top_out);
                break;
            case SLIDE_FROM_BOTTOM_IOS_STYLE:
                intent.putExtra(ENTER_ANIM_KEY, R.animator.animated_activity_slide_bottom_in);
                intent.putExtra(EXIT_ANIM_KEY, R.animator.animated_activity_slide_none);
                break;
            default:
                break;
        }
    }

    /**
     * Unchecked cast to whatever view type the caller assigns the result to; a wrong type fails
     * with ClassCastException at the call site, and an id absent from the layout gives null.
     */
    protected <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    /**
     * Closes the screen with the mirror of the transition it opened with, after cancelling this
     * activity's pending ApiClient requests. Example: opened with SLIDE_FROM_RIGHT (enter
     * right_in, exit left_out), it passes left_in and right_out, so the previous screen returns
     * from the left while this one leaves to the right. overridePendingTransition is called right
     * after super.finish so that it applies to this close.
     */
    @Override
    public void finish() {
        Logger.info("zb", "finish->" + getLocalClassName());
        ApiClient.cancelRequests(BaseFragmentActivity.this);
        Intent intent = getIntent();
        // Without a launch intent there are no animation extras, so only the plain finish runs.
        if (intent != null) {
            int enter_anim = intent.getIntExtra(ENTER_ANIM_KEY, 0);
            int reverse_exit_anim = getReverseAnim(intent.getIntExtra(EXIT_ANIM_KEY, 0));
            int reverse_enter_anim = getReverseAnim(enter_anim);
            super.finish();
            this.overridePendingTransition(reverse_exit_anim, reverse_enter_anim);
        } else {
            super.finish();
        }
    }

    public Context getContext() {
        return this;
    }

    /**
     * Fetches the DatabaseManager singleton for this context once and caches it.
     */
    public IDatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            databaseManager = DatabaseManager.getInstance(this);
        }

        return databaseManager;
    }

    /**
     * Returns the first user stored in the database, or null when there is none. Each call queries
     * the database again and replaces userList, so callers that need the user several times keep
     * the result.
     */
    public DBUser getDbUser() {
        if (databaseManager == null)
            databaseManager = getDatabaseManager();
        userList = new ArrayList<DBUser>();
        userList = databaseManager.listUsers();
        if (userList == null || userList.size() == 0)
            return null;
        return userList.get(0);
    }

    /**
     * Returns the application object, cast to MindApplication and cached on the first call.
     */
    public MindApplication getMindApplication() {
        if (mindApplication == null) {
            mindApplication = (MindApplication) getApplication();
        }
        return mindApplication;
    }

    /**
     * Runtime permission checks exist only from API 23; older versions grant permissions at
     * install time, so true is returned there.
     */
    public boolean hasContactsPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * This and the other title helpers look up the shared title-bar views by id, so they depend on
     * the current layout containing those views.
     */
    public void hideCustomTitle() {
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setVisibility(View.GONE);
    }

    ;

    public void hideLeftButton() {
        find(R.id.title_left_1).setVisibility(View.GONE);
    }

    /**
     * Balances one show call. It lowers the count, never below 0, and dismisses the dialog only
     * when the count reaches 0. Example: two shows and then one hide leave the count at 1 and the
     * dialog visible; a second hide dismisses it. Dismiss errors are printed and swallowed.
     */
    public void hideProgressBar() {
        try {
            if (mDialogCnt > 0) {
                mDialogCnt--;
            }

            if (mDialog != null && mDialogCnt == 0) {
                try {
                    mDialog.dismiss();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    public void hideRightButton() {
        find(R.id.title_right_text_1).setVisibility(View.GONE);
        find(R.id.title_right_1).setVisibility(View.GONE);
    }

    /**
     * Acts on the support action bar, not on the custom title-bar views used by the other title
     * helpers.
     */
    public void hideTitleBar() {
        this.getSupportActionBar().hide();
    }

    public void hideTitleDivider() {
        find(R.id.title_divider).setVisibility(View.GONE);
    }

    /**
     * Logged in means a stored user exists and has a non-empty token. Each getDbUser call queries
     * the database, so this reads it up to twice.
     */
    public Boolean isLogin() {
        if (getDbUser() == null || TextUtils.isEmpty(getDbUser().getToken())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True while at least one show call is outstanding and a dialog has been built.
     */
    public boolean isProgressBarShown() {
        return mDialogCnt > 0 && mDialog != null;
    }

    /**
     * Routes a link to a screen; an empty string or a link without a host does nothing. Unless the
     * host is one of the two shop hosts and the "app" query parameter is "1", the whole link opens
     * in WebViewShow. Otherwise the last path segment picks a native screen, and unknown segments
     * also fall back to WebViewShow. Options such as need_uid, need_token, title and id come from
     * the query string.
     */
    public void nativeActivity(Context context, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            Uri data = Uri.parse(uri);
            String host = data.getHost();
            String act = data.getLastPathSegment();
            String appFlag = data.getQueryParameter("app");

            if (host != null) {
                boolean shopHost = isShopHost(host);
                // Example: a shop-host link with app=2 or with no app parameter takes this web
                // branch; the same link with app=1 takes the native switch below.
                if (!(shopHost && appFlag != null && appFlag.equals("1"))) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // With need_uid=1 and a known non-zero uid, "&uid=" is appended. The token is
                    // appended only for shop hosts with need_token=1 while logged in. Both are
                    // joined to the existing link with "&".
                    if ("1".equals(data.getQueryParameter("need_uid")) && getDbUser() != null
                            && getDbUser().getDetails() != null && 0 != getDbUser().getDetails().getUid()) {
                        uri = uri + "&uid=" + getDbUser().getDetails().getUid();
                    }
                    bundle.putString("web_url", shopHost && "1".equals(data.getQueryParameter("need_token")) && isLogin()
                            ? uri + "&token=" + getDbUser().getToken() : uri);
                    String title = data.getQueryParameter("title");
                    if (!TextUtils.isEmpty(title)) {
                        bundle.putString("web_title", title);
                    }
                    //优惠券处理用到
                    if (data.toString().contains("coupon?")) {
                        // Set whenever "coupon?" appears anywhere in the link text, whatever host
                        // or path comes before it.
                        bundle.putInt("flag", 1);
                    }

                    intent.putExtras(bundle);
                    // CLEAR_TOP removes any activities above an existing WebViewShow in the task
                    // before the link is delivered.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(context, WebViewShow.class);
                    startAnimatedActivity(intent, SLIDE_FROM_RIGHT);
                } else {
                    String id;
                    Intent intent2;
                    Bundle bundle;

                    // A link without path segments gives a null segment, which is mapped to "" so
                    // the switch takes the default web branch.
                    switch (act == null ? "" : act) {
                        // Opens the login screen only while logged out; with the iOS style it
                        // rises from the bottom while the current screen stays still.
                        case "login":
                            if (!isLogin()) {
                                Intent intent = new Intent();
                                intent.setClass(context, LoginActivity.class);
                                startAnimatedActivity(intent, SLIDE_FROM_BOTTOM_IOS_STYLE);
                            }
                            break;
                        // index, best, gift and me all open MainActivity and differ only in the
                        // "from" extra passed to it.
                        case "index":
                            Intent indexIntent = new Intent();
                            indexIntent.putExtra("from", "homefra");
                            indexIntent.setClass(context, MainActivity.class);
                            startAnimatedActivity(indexIntent, SLIDE_FROM_RIGHT);
                            break;
                        case "best":
                            indexIntent = new Intent();
                            indexIntent.putExtra("from", "explosion");
                            indexIntent.setClass(context, MainActivity.class);
                            startAnimatedActivity(indexIntent, SLIDE_FROM_RIGHT);
                            break;
                        case "gift":
                            indexIntent = new Intent();
                            indexIntent.putExtra("from", "referfra");
                            indexIntent.setClass(context, MainActivity.class);
                            startAnimatedActivity(indexIntent, SLIDE_FROM_RIGHT);
                            break;
                        // Like setting, gift_remind_list, coupon_item and order_item, this case
                        // does nothing while logged out; only user_point shows a login dialog
                        // instead.
                        case "coupon":
                            if (isLogin()) {
                                indexIntent = new Intent();
                                indexIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                indexIntent.setClass(context, MyCouponActivity.class);
                                startAnimatedActivity(indexIntent, SLIDE_FROM_RIGHT);
                            }
                            break;
                        // service_ids is a comma list. Its third entry, when present, is sent as
                        // "id", and the whole list is sent as "ids". Example: "4,7,9" gives id "9"
                        // and ids "4,7,9", while "4,7" gives only ids. The recorder starts for a
                        // result with request code 2014, and a usage event is logged.
                        case "service_audio":
                            Intent intent5 = new Intent(context, RecorderActivity.class);
                            String ids = data.getQueryParameter("service_ids");
                            if (!TextUtils.isEmpty(ids)) {
                                String[] strings = ids.split(",");
                                if (strings != null && strings.length >= 3) {
                                    intent5.putExtra("id", strings[2]);
                                }
                                intent5.putExtra("ids", ids);
                            }
                            startAnimatedActivityForResult(intent5, 2014);
                            MobclickAgent.onEvent(context, "xycd_yuyinzhufu_statistics");
                            break;
                        case "setting":
                            if (isLogin()) {
                                indexIntent = new Intent();
                                indexIntent.setClass(context, AccountManager.class);
                                startAnimatedActivity(indexIntent, SLIDE_FROM_RIGHT);
                            }
                            break;
                        case "me":
                            indexIntent = new Intent();
                            indexIntent.putExtra("from", "usercenter");
                            indexIntent.setClass(context, MainActivity.class);
                            startAnimatedActivity(indexIntent, SLIDE_FROM_RIGHT);
                            break;
                        // A user with unset gender (0), an empty real name or an empty birthday is
                        // sent to MainActivity's "explosion" tab instead of the notice editor,
                        // which starts for a result with code 2007. Nothing happens when there is
                        // no stored user or no details.
                        case "relation_add":
                            DBUser dbUser = getDbUser();
                            if (dbUser != null && dbUser.getDetails() != null) {
                                DBUserDetails de = dbUser.getDetails();
                                if (de.getGender() == 0 || TextUtils.isEmpty(de.getRealName()) || TextUtils.isEmpty(de.getBirthday())) {
                                    indexIntent = new Intent();
                                    indexIntent.setClass(context, MainActivity.class);
                                    indexIntent.putExtra("from", "explosion");
                                    startAnimatedActivity(indexIntent, SLIDE_FROM_RIGHT);
                                } else {
                                    Intent intent = new Intent(context, GiftEditNoticeActivity3.class);
                                    startAnimatedActivityForResult(intent, 2007, SLIDE_FROM_RIGHT);
                                }
                            }
                            break;
                        case "gift_remind_list":
                            if (isLogin()) {
                                indexIntent = new Intent();
                                indexIntent.putExtra("from", "explosion");
                                indexIntent.setClass(context, MainActivity.class);
                                startAnimatedActivity(indexIntent, SLIDE_FROM_RIGHT);
                            }
                            break;
                        case "coupon_item":
                            if (isLogin()) {
                                Intent intent3 = new Intent();
                                intent3.setClass(context, MyCouponInfoActivity.class);
                                if (!TextUtils.isEmpty(data.getQueryParameter("id"))) {
                                    intent3.putExtra("id", data.getQueryParameter("id"));
                                    startAnimatedActivity(intent3, SLIDE_FROM_RIGHT);
                                }
                            }
                            break;
                        case "goods_list":
                            String code_str = data.getQueryParameter("code");
                            Intent intent1 = new Intent();
                            bundle = new Bundle();
                            bundle.putString("goods_code", code_str);
                            intent1.putExtras(bundle);
                            intent1.setClass(context, GoodsListActivity.class);
                            startAnimatedActivity(intent1, SLIDE_FROM_RIGHT);
                            break;
                        case "goods_list_by_tag":
                            String tag_id = data.getQueryParameter("tag_id");
                            intent2 = new Intent();
                            bundle = new Bundle();
                            bundle.putString("tag_id", tag_id);
                            intent2.putExtras(bundle);
                            intent2.setClass(context, GoodsListActivity.class);
                            startAnimatedActivity(intent2, SLIDE_FROM_RIGHT);
                            break;
                        case "goods_item":
                            String goods_id = data.getQueryParameter("id");
                            // Empty ids and the literal "undefined" are skipped without opening
                            // anything.
                            if (goods_id != null && goods_id.length() != 0 && !goods_id.equals("undefined")) {
                                Intent intent4 = new Intent();
                                intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Bundle bundle1 = new Bundle();
                                bundle1.putInt("goods_id", Integer.valueOf(goods_id));
                                intent4.putExtras(bundle1);
                                intent4.setClass(context, GoodsDetailActivity.class);
                                startAnimatedActivity(intent4, SLIDE_FROM_RIGHT);
                                break;
                            }
                            break;
                        case "relation_wish":
                            intent2 = new Intent();
                            intent2.setClass(context, GiftLinkManMindBlessingActivity.class);
                            // relation_wish, holiday_wish, search_list and coupon_item start their
                            // screen only when the needed query parameter is non-empty.
                            if (!TextUtils.isEmpty(data.getQueryParameter("id"))) {
                                intent2.putExtra("id", data.getQueryParameter("id"));
                                startAnimatedActivity(intent2, SLIDE_FROM_RIGHT);
                            }
                            break;
                        case "holiday_wish":
                            intent2 = new Intent();
                            intent2.setClass(context, GiftHolidayMindBlessingActivity.class);
                            if (!TextUtils.isEmpty(data.getQueryParameter("id"))) {
                                intent2.putExtra("id", data.getQueryParameter("id"));
                                startAnimatedActivity(intent2, SLIDE_FROM_RIGHT);
                            }
                            break;
                        case "search_list":
                            intent2 = new Intent();
                            intent2.setClass(context, ArticleAndGoodsList.class);
                            if (!TextUtils.isEmpty(data.getQueryParameter("words"))) {
                                intent2.putExtra("title", data.getQueryParameter("words"));
                                startAnimatedActivity(intent2, SLIDE_FROM_RIGHT);
                            }
                            break;
                        case "article_list":
                            code_str = data.getQueryParameter("code");
                            intent2 = new Intent();
                            bundle = new Bundle();
                            bundle.putString("article_code", code_str);
                            intent2.putExtras(bundle);
                            intent2.setClass(context, ArticleListActivity.class);
                            startAnimatedActivity(intent2, SLIDE_FROM_RIGHT);
                            break;
                        case "article_item":
                            String article_id = data.getQueryParameter("id");
                            int articleId;
                            try {
                                // A missing or non-numeric id makes parseInt throw, and the catch
                                // breaks out of the switch without opening anything. Example:
                                // id=abc opens nothing, while id=42 opens article 42.
                                articleId = Integer.parseInt(article_id);
                            } catch (NumberFormatException e) {
                                break;
                            }
                            Intent intent6 = new Intent();
                            intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle2 = new Bundle();
                            bundle2.putInt("article_id", articleId);
                            intent6.putExtras(bundle2);
                            intent6.setClass(context, ArticleDetailActivity.class);
                            startAnimatedActivity(intent6, SLIDE_FROM_RIGHT);
                            break;
                        case "order_item":
                            if (isLogin()) {
                                id = data.getQueryParameter("id");
                                long orderId;
                                try {
                                    // Same guard as article_item, but for a long order id; a bad
                                    // id drops the link.
                                    orderId = Long.parseLong(id);
                                } catch (NumberFormatException e) {
                                    break;
                                }
                                Intent intent8 = new Intent();
                                Bundle bundle3 = new Bundle();
                                bundle3.putLong("order_id", orderId);
                                intent8.putExtras(bundle3);
                                intent8.setClass(context, OrderDetailActivity.class);
                                startAnimatedActivity(intent8, SLIDE_FROM_RIGHT);
                            }
                            break;
                        case "package_item":
                            id = data.getQueryParameter("id");
                            Intent intent7 = new Intent();
                            intent7.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle11 = new Bundle();
                            // Opens a package inside WebViewShow by passing a numeric package id
                            // and WebViewShow.TYPE_PACKAGE instead of a url.
                            bundle11.putInt("package_id", Integer.valueOf(id));
                            bundle11.putInt("type", WebViewShow.TYPE_PACKAGE);
                            intent7.putExtras(bundle11);
                            intent7.setClass(context, WebViewShow.class);
                            startAnimatedActivity(intent7, SLIDE_FROM_RIGHT);
                            break;
                        case "fees":
                            Intent intent = new Intent();
                            intent.setClass(context, ChargeCenterActivity.class);
                            startAnimatedActivity(intent, SLIDE_FROM_RIGHT);
                            break;
                        case "master_recommend_list":
                            intent = new Intent();
                            intent.setClass(context, RecommandList.class);
                            startAnimatedActivity(intent, SLIDE_FROM_RIGHT);
                            break;
                        case "top":
                            intent = new Intent(context, RankListActivity.class);
                            // The one-argument overload also slides in from the right.
                            startAnimatedActivity(intent);
                            break;
                        case "point_goods":
                            intent = new Intent(context, GoodsCityActivity.class);
                            startAnimatedActivity(intent);
                            break;
                        case "user_point":
                            // While logged out, the login dialog is shown instead of the points
                            // detail.
                            if (isLogin()) {
                                intent = new Intent(context, PointDetailedActivity.class);
                                startAnimatedActivity(intent);
                            } else {
                                LoginHelper.getInstance().showLoginDialog(getContext());
                            }
                            break;
                        case "checkin":
                            intent = new Intent(context, SignActivity.class);
                            startAnimatedActivity(intent);
                            break;
                        case "sns":
                            intent = new Intent(context, CommunityActivity.class);
                            startAnimatedActivity(intent);
                            break;
                        case "snspush":
                            intent = new Intent(context, CommunityActivity.class);
                            // Same community screen as sns, opened with "sel" set to "2".
                            intent.putExtra("sel", "2");
                            startAnimatedActivity(intent);
                            break;
                        default:
                            // Unknown segments on a shop host with app=1 still open in
                            // WebViewShow, after the same uid and token appends and with the app=1
                            // marker removed.
                            Intent intent10 = new Intent();
                            Bundle bundle10 = new Bundle();
                            if ("1".equals(data.getQueryParameter("need_uid")) && getDbUser() != null
                                    && getDbUser().getDetails() != null && 0 != getDbUser().getDetails().getUid()) {
                                uri += "&uid=" + getDbUser().getDetails().getUid();
                            }
                            // Unlike the web branch above, the token here needs only need_token=1
                            // and a login, since this branch is already limited to the shop hosts.
                            if ("1".equals(data.getQueryParameter("need_token")) && isLogin()) {
                                uri += "&token=" + getDbUser().getToken();
                            }
                            // strip the app=1 marker before handing the url to the web view
                            String finalUrl = "";
                            // Removes the marker by splitting on it and joining the pieces.
                            // Example: "p?app=1&a=2" splits on "app=1&" into "p?" and "a=2",
                            // giving "p?a=2"; "p?a=2&app=1" splits on "&app=1" into "p?a=2".
                            if (uri.indexOf("?app=1") > 0) {
                                String str[] = uri.split("app=1&");
                                for (int i = 0; i < str.length; i++) {
                                    finalUrl += str[i];
                                }
                            } else if (uri.indexOf("&app=1") > 0) {
                                String str[] = uri.split("&app=1");
                                for (int i = 0; i < str.length; i++) {
                                    finalUrl += str[i];
                                }
                            } else {
                                finalUrl = uri;
                            }
                            bundle10.putString("web_url", finalUrl);
                            String title10 = data.getQueryParameter("title");
                            if (!TextUtils.isEmpty(title10)) {
                                bundle10.putString("web_title", title10);
                            }
                            //优惠券处理用到
                            if (data.toString().contains("coupon?")) {
                                bundle10.putInt("flag", 1);
                            }
                            intent10.putExtras(bundle10);
                            intent10.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent10.setClass(context, WebViewShow.class);
                            startAnimatedActivity(intent10, SLIDE_FROM_RIGHT);
                            break;
                    }
                }

            }

        }

    }

    /**
     * Exact, case-sensitive match against the two shop host names; subdomains and other hosts do
     * not count.
     */
    private static boolean isShopHost(String host) {
        return host.equals("wechat.shop.example") || host.equals("test.wechat.shop.example");
    }

    /**
     * Acts only on RESULT_OK. For 2018 it reads the pending link from the "mwroate" preferences
     * and removes it before routing, because MWMLink runs again in the onResume that follows and
     * would otherwise open the same link a second time. For 10000 it reloads the user list from
     * the database.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2018:
                    SharedPreferences sp = getSharedPreferences("mwroate", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    String uri = sp.getString("uri", "");
                    if (!TextUtils.isEmpty(uri)) {
                        editor.remove("uri");
                        editor.commit();

                        nativeActivity(this, uri);
                    }
                    break;
                case 10000:
                    userList = DatabaseManager.getInstance(this).listUsers();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Back is handed to AppUtils.returnToMainOrFinish instead of the default handling, for every
     * subclass that does not override it.
     */
    @Override
    public void onBackPressed() {
        AppUtils.returnToMainOrFinish(BaseFragmentActivity.this);
    }

    /**
     * Registers the application instance, locks the screen to portrait and loads the cached user
     * before subclasses build their views.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        mindApplication = (MindApplication) getApplication();
        MindApplication.setInstance(mindApplication);
        mContext = this;
        if (notNeedBar && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        weakContext = new WeakReference<Activity>(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dbUser = getDbUser();
        Logger.info("zb", "this is ->" + getLocalClassName());
    }

    /**
     * Releases one progress count, not all of them, cancels this activity's ApiClient requests and
     * turns Unicorn notifications back on, which onResume turns off while a screen is in front.
     */
    @Override
    protected void onDestroy() {
        try {
            hideProgressBar();
        } catch (Exception e) {
        }
        ApiClient.cancelRequests(BaseFragmentActivity.this);
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
        Unicorn.toggleNotification(true);
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.debug(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * StatManager.reset here pairs with flush in onResume, and Unicorn notifications are enabled
     * again once the screen leaves the front.
     */
    @Override
    protected void onPause() {
        StatManager.reset(this);
        Logger.debug(TAG, "onPause");
        MobclickAgent.onPause(this);
        TrackAgent.currentEvent().onPause(this);
        super.onPause();
        Unicorn.toggleNotification(true);
    }

    /**
     * The user is reloaded and the current activity registered before MWMLink routes a pending
     * link and setQiYuUserInfo reads dbUser, and both of those run after super.onResume.
     */
    @Override
    protected void onResume() {
        StatManager.flush(this);
        Unicorn.toggleNotification(false);
        MobclickAgent.onResume(this);
        dbUser = getDbUser();
        Logger.debug(TAG, "onResume");
        TrackAgent.currentEvent().onResume(this);
        MindApplication.getInstance().setCurrentActivity(this);
        super.onResume();
        MWMLink();
        setQiYuUserInfo();
    }

    /**
     * Routes a link left in the "mwroate" preferences under "uri", except on the splash, launch,
     * login and new-user setup screens. The link is removed before routing so that the next
     * onResume does not open it again. A link containing "coupon" waits for a login: while logged
     * out it stays stored and the login dialog is shown, so a later resume of an eligible screen
     * routes it.
     */
    public void MWMLink() {
        if (this instanceof SplashActivity || this instanceof LoginActivity || this instanceof Launch || this instanceof NewUserSetGender ||
                this instanceof NewUserBirthday || this instanceof NewUserTags) {

        } else {
            SharedPreferences sp = getSharedPreferences("mwroate", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String uri = sp.getString("uri", "");

            if (!TextUtils.isEmpty(uri)) {
                if (uri.contains("coupon")) {
                    if (isLogin()) {
                        editor.remove("uri");
                        editor.commit();

                        nativeActivity(this, uri);
                    } else {
                        LoginHelper.getInstance().showLoginDialog(getContext());
                    }
                } else {
                    editor.remove("uri");
                    editor.commit();

                    nativeActivity(this, uri);
                }
            }

        }
    }


    @Override
    protected void onStart() {
        Logger.debug(TAG, "onStart");
        super.onStart();
        // Runs after super.onStart on every start, so StatManager is set up again each time the
        // screen becomes visible.
        statAgent();
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "onStop");
        super.onStop();
    }

    /**
     * Closes without the reverse transition of finish and without cancelling ApiClient requests.
     */
    public void overrideFinish() {
        super.finish();
        ;
        Logger.info("zb", "finish->" + getLocalClassName());
    }

    public void progressNum(int num) {
        // Shows the value as a percentage, for example 42 as "42%".
        progress_num.setText(num + "%");
    }

    /**
     * Below API 23 nothing is requested, matching hasContactsPermission returning true there; the
     * answer arrives in onRequestPermissionsResult with the given code.
     */
    public void requestContanctsPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, requestCode);
        }
    }

    /**
     * Later launches run through the given activity; passing null restores launching from this
     * one.
     */
    public void setChangeStartActivity(Activity activity) {
        this.startActivity = activity;
    }

    public void setCustomBarRes(int resId) {
        // Clears the old background before applying the drawable resource to the title bar.
        findViewById(R.id.title_bar).setBackgroundDrawable(null);
        findViewById(R.id.title_bar).setBackgroundResource(resId);
    }

    public void setCustomTitle(int res) {
        setCustomTitle(getString(res));
    }

    public void setCustomTitle(String customText) {
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(customText);
    }

    public void setLeftButton(View.OnClickListener listener) {
        (find(R.id.title_left_1)).setOnClickListener(listener);
    }

    public void setLeftButton(View.OnClickListener listener, int resId) {
        ImageButton imageButton = find(R.id.title_left_1);
        imageButton.setImageResource(resId);
        imageButton.setOnClickListener(listener);
    }

    /**
     * Shows the text button on the right of the title bar and returns it so callers can restyle
     * it. setRightButton(int, ...) uses a separate image button, and hideRightButton hides both.
     */
    public TextView setRightButton(String toString,
                                   View.OnClickListener listener) {
        TextView button = find(R.id.title_right_text_1);
        button.setText(toString);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
        return button;
    }

    public void setRightButton(int resId, View.OnClickListener listener) {
        ImageButton imageButton = find(R.id.title_right_1);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setImageResource(resId);
        imageButton.setOnClickListener(listener);
    }

    public void setTitltBarColor(int color) {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(color);
    }

    /**
     * Assigns one listener to every view passed; passing no views changes nothing.
     */
    public void setViewsClickListeners(View.OnClickListener l, View... view) {
        for (View v : view) {
            v.setOnClickListener(l);
        }
    }

    /**
     * Builds a cancelable, transparent, title-less dialog on the first outstanding call and only
     * raises the count on later calls. Cancelling by back or an outside tap lowers the count
     * through the cancel listener. On API 23 and later the spinner drawable is replaced with the
     * app's own. An exception thrown before the increment is swallowed and leaves the count
     * unchanged.
     */
    public void showProgressBar() {
        try {


            // 初始化dialog，设置dialog窗口基本属性。
            if (mDialogCnt == 0) {
                final View layout = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);


                progress_num = (TextView) layout.findViewById(R.id.progress_num);

                // 添加style  android 6.0+
                if (Build.VERSION.SDK_INT >= 23) {
                    ProgressBar iframe_loading = (ProgressBar) layout.findViewById(android.R.id.progress);
                    iframe_loading.setIndeterminateDrawable(getDrawable(R.drawable.iframe_loading));
                }


                mDialog = new Dialog(this);
                mDialog.getWindow().requestFeature(Window.FEATURE_PROGRESS);
                mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // 设置窗口透明
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.setContentView(layout);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        mDialogCnt--;
                    }
                });
                mDialog.show();
            }
            mDialogCnt++;
        } catch (Exception e) {
        }
    }

    /**
     * Same reference-counted dialog as showProgressBar, but back and outside taps cannot cancel it
     * and it keeps the default spinner, so only hideProgressBar closes it.
     */
    public void showProgressBar_style() {
        try {
            // 初始化dialog，设置dialog窗口基本属性。
            if (mDialogCnt == 0) {
                final View layout = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
                progress_num = (TextView) layout.findViewById(R.id.progress_num);
                mDialog = new Dialog(this);
                mDialog.getWindow().requestFeature(Window.FEATURE_PROGRESS);
                mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // 设置窗口透明
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.setContentView(layout);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        mDialogCnt--;
                    }
                });
                mDialog.show();
            }
            mDialogCnt++;
        } catch (Exception e) {
        }
    }

    public void showTitleBar() {
        this.getSupportActionBar().show();
    }

    public void showTitleDivider() {
        find(R.id.title_divider).setVisibility(View.VISIBLE);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * The showToast overloads delegate to AppUtils.showToast; the resource form resolves the
     * string first.
     */
    public void showToast(String text) {
        AppUtils.showToast(text);
    }

    public void showToast(String text, int duration) {
        AppUtils.showToast(text, duration);
    }

    /**
     * The startAnimated overloads all lead to the four-argument form; a request code of -1 means a
     * plain start without a result, and the default style is SLIDE_FROM_RIGHT.
     */
    public void startAnimatedActivity(Intent intent) {
        startAnimatedActivityForResult(intent, -1, SLIDE_FROM_RIGHT);
    }

    public void startAnimatedActivity(Intent intent, int slideAnim) {
        startAnimatedActivityForResult(intent, -1, slideAnim);
    }

    public void startAnimatedActivityForResult(Intent intent, int requestCode) {
        startAnimatedActivityForResult(intent, requestCode, SLIDE_FROM_RIGHT);
    }

    /**
     * Writes the animation pair into the intent, then starts the intent from this activity, or
     * from startActivity when that is set, and applies the pair right after. The extras stay in
     * the launched intent, so a launched BaseFragmentActivity reverses them in finish. Example:
     * code 2007 with SLIDE_FROM_RIGHT calls startActivityForResult(intent, 2007) and then
     * overridePendingTransition(right_in, left_out). Results of a launch made through
     * startActivity go to that activity's onActivityResult.
     */
    public void startAnimatedActivityForResult(Intent intent, int requestCode,
                                               int slideAnim) {
        setAnims(intent, slideAnim);
        int enter_anim = intent.getIntExtra(ENTER_ANIM_KEY, 0);
        int exit_anim = intent.getIntExtra(EXIT_ANIM_KEY, 0);
        if (startActivity == null) {
            if (requestCode == -1) {
                this.startActivity(intent);
            } else {
                this.startActivityForResult(intent, requestCode);
            }
            this.overridePendingTransition(enter_anim, exit_anim);
        } else {
            if (requestCode == -1) {
                startActivity.startActivity(intent);
            } else {
                startActivity.startActivityForResult(intent, requestCode);
            }
            startActivity.overridePendingTransition(enter_anim, exit_anim);
        }
    }

    /**
     * 七鱼系统用户信息设置
     */
    private void setQiYuUserInfo() {
        // Full user info reaches Unicorn only on the main, goods detail, order detail and home
        // message screens. Every other screen only clears it while logged out and otherwise leaves
        // the last info in place.
        if (this instanceof MainActivity || this instanceof GoodsDetailActivity || this instanceof OrderDetailActivity || this instanceof HomeMessage) {
            if (dbUser == null)
                dbUser = getDbUser();
            if (isLogin() && dbUser != null) {
                YSFUserInfo ysfUserInfo = new YSFUserInfo();
                // The token serves as the Unicorn user id; the data is a JSON array of key/value
                // objects for real name, sex and mobile phone.
                ysfUserInfo.userId = dbUser.getToken();

                JSONArray sourceArr = new JSONArray();
                try {
                    JSONObject source = new JSONObject();
                    source.put("key", "real_name");
                    // An empty real name falls back to the mobile number as the "real_name" value.
                    if (!TextUtils.isEmpty(dbUser.getDetails().getRealName())) {
                        source.put("value", dbUser.getDetails().getRealName());
                    } else {
                        source.put("value", dbUser.getDetails().getMobile());
                    }
                    sourceArr.put(source);

                    JSONObject sex = new JSONObject();
                    sex.put("key", "sex");
                    sex.put("label", "性别");
                    // Gender 1 maps to the male label; any other value, including 0 for unset,
                    // maps to the female label.
                    if (dbUser.getDetails().getGender() == 1) {
                        sex.put("value", "男");
                    } else {
                        sex.put("value", "女");
                    }
                    sourceArr.put(sex);

                    JSONObject source2 = new JSONObject();
                    source2.put("key", "mobile_phone");
                    source2.put("value", dbUser.getDetails().getMobile());
                    source2.put("hidden", false);
                    sourceArr.put(source2);

                } catch (Exception e) {
                    // A JSON error, or missing details that throw here, clears the user info
                    // instead of sending a partial record.
                    e.printStackTrace();
                    Unicorn.setUserInfo(null);
                    return;
                }
                ysfUserInfo.data = sourceArr.toString();
                //设置用户信息
                Unicorn.setUserInfo(ysfUserInfo);
            } else {
                //未登录状态传空信息
                Unicorn.setUserInfo(null);
            }
        } else {
            if (!isLogin()) {
                Unicorn.setUserInfo(null);
            }
        }

    }
}
