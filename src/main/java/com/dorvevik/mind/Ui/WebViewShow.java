/*
 * Shows a web page in an activity whose title bar and right-hand buttons change with the "type"
 * extra: plain pages, gift reminders (notice), articles and gift packages. onCreate reads the
 * intent, then initTitle may start an article or package request whose callback loads the page,
 * and initView configures the WebView, installs the URL-rewriting client and the "controller"
 * JavaScript bridge, and loads the starting URL. Pages call JsBridge methods with JSON strings
 * that usually name a callback. The activity stores that name in script or shareScript and answers
 * later by loading "javascript:callback('json')" with status 200 or 400. Results from login,
 * contact picking, audio selection, reminder editing and QQ sharing return through
 * onActivityResult, and a registered broadcast receiver relays WeChat share outcomes.
 */
package com.dorvevik.mind.Ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.Api.model.PackageInfo;
import com.dorvevik.mind.Observable.LoginObservable;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Gift.GiftEditNoticeActivity3;
import com.dorvevik.mind.Ui.Notice.ContactUploadTask;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.goods.PaySelActivity;
import com.dorvevik.mind.Ui.goods.WriteBillActivity;
import com.dorvevik.mind.Ui.popup.ShareDialog;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.OrderModel;
import com.dorvevik.mind.model.Share;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.DeviceIdManager;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.util.UriUtils;
import com.dorvevik.mind.util.WikiLinkUtils;
import com.dorvevik.mind.widget.SimplePopupWindow;
import com.dorvevik.mind.widget.WebViewOnScrollChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用网页显示类
 */
public class WebViewShow extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Bit 0 of the "flag" intent extra; initTitle hides the share button when this bit is set.
     */
    public static final int FLAG_NO_SHARE = 0x1 << 0;// 无需分享
    /**
     * Request codes that onActivityResult answers by retrying the like/collect call once the user
     * is logged in: 1030 for the current article and 1040 for the current package.
     */
    private static final int ARTICLE_LOGIN_REQUEST = 1030;
    private static final int PACKAGE_LOGIN_REQUEST = 1040;
    /**
     * Values of the "type" extra, stored in contentType. They decide which title buttons initTitle
     * shows and what the right-hand buttons do in onClick. Any other value, including the default
     * 0, gives a plain page with only back, close and share.
     */
    public static int TYPE_NOTICE = 1;
    public static int TYPE_ARTICLE = 2;
    public static int TYPE_PACKAGE = 3;
    /**
     * Request code for a login screen; on RESULT_OK, onActivityResult reports either the token or
     * a failure to the page callback held in script.
     */
    private static final int LOGIN_RESULET = 1002;
    /**
     * Custom WebView that reports scroll changes (used by initListener) and can scroll to the top
     * (used by the return button). onDestroy destroys it and sets the field to null.
     */
    private WebViewOnScrollChange webView;

    private ProgressBar progressBar;
    private WebSettings webSettings;
    private ImageButton backBtn, closeBtn, shareBtn, right2Btn, right3Btn;
    private SimplePopupWindow pop;
    private ShareDialog sharePop;
    private TextView titleTV;
    private View titleDivider;
    private String url;
    private RelativeLayout titleLayout;
    private ViewGroup mainLayout;
    /**
     * Cleared when the page asks to receive coupons and set back to true when the coupon request
     * finishes, whether it succeeds or fails.
     */
    private boolean canReceive = true;
    /**
     * Share content parsed from the page's JSON by appShare or shareConfig. showShare returns
     * without a dialog while it is null.
     */
    private Share share = null;
    /**
     * True for 1.5 seconds after each page finishes loading, while js_share() is probed. An
     * appShare call arriving in that window only reveals the share button instead of opening the
     * share dialog.
     */
    private boolean isTestShare = false;
    /**
     * Set when the caller passed a "web_title" extra, so onPageFinished keeps that title instead
     * of replacing it with the document title.
     */
    private boolean hasTitle = false;
    /**
     * Name of the page's JavaScript callback from the latest toast, contact, login or coupon
     * bridge call. Each such call overwrites it, so a result always goes to the callback that was
     * registered most recently.
     */
    private String script = "";
    /**
     * Callback name used only for share results, kept apart from script so a QQ or WeChat share
     * outcome reaches the share callback even if another bridge call ran in between.
     */
    private String shareScript = "";
    private ImageView returnIV;
    /**
     * Starting URL, replaced by the detail URL for articles. showShare checks it for holiday
     * pages, and SortPopWindow reads its "id" query parameter as the reminder id.
     */
    private String initUrl = null;
    private int contentType = 0;
    private ArticleModel articleModel;
    /**
     * Audio chosen in the screen that returns request 2014. It is written into the third slot of
     * the service id list before the page's "ids" parameter is rebuilt.
     */
    private int audioId = 0;
    /**
     * Service ids and prices last sent by appGiftService, kept as two parallel lists in the order
     * the page gave them.
     */
    private List<Integer> mmServiceIds = new ArrayList<Integer>();
    private List<Double> mmServicePrices = new ArrayList<Double>();
    /**
     * Package details from getPackageInfo. The field stays null until that request succeeds, and
     * the like button checks for null before using it.
     */
    private PackageInfo packageInfo;
    /**
     * Read from the "package_id" query parameter of the web_url extra in onCreate; initTitle uses
     * the int extra of the same name instead.
     */
    private String package_id;

    /**
     * Receives QQ share results, both from the share dialog and from Tencent.onActivityResultData
     * in onActivityResult. It forwards them to the page's share callback as status 200 on
     * completion and status 400 on cancel or error.
     */
    private IUiListener qqListener = new IUiListener() {

        @Override
        public void onCancel() {
            Logger.d("zb", "onCancel");
            JSONObject object = new JSONObject();
            try {
                object.put("status", 400);
                object.put("msg", "分享失败");
                object.put("data", "");
                // The JSON is placed inside single quotes in a javascript: URL, so the page
                // callback receives it as a string and must parse it itself.
                webView.loadUrl("javascript:" + shareScript + "('" + object.toString() + "')");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete(Object response) {

            Logger.d("zb", "onComplete");
            JSONObject object = new JSONObject();
            try {
                object.put("status", 200);
                object.put("msg", "分享成功");
                object.put("data", "");
                webView.loadUrl("javascript:" + shareScript + "('" + object.toString() + "')");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            Logger.d("zb", "onError");
            JSONObject object = new JSONObject();
            try {
                object.put("status", 400);
                object.put("msg", "分享失败");
                object.put("data", "");
                webView.loadUrl("javascript:" + shareScript + "('" + object.toString() + "')");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    // 微信分享的广播监听
    private BroadcastReceiver wxShareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is relayed when no share callback has been registered, because there is no
            // page function to call.
            if (intent == null || TextUtils.isEmpty(shareScript))
                return;

            // The sender reports success in a boolean "status" extra; a missing extra counts as
            // failure and produces status 400.
            boolean status = intent.getBooleanExtra("status", false);
            if (status) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("status", 200);
                    object.put("msg", "分享成功");
                    object.put("data", "");
                    webView.loadUrl("javascript:" + shareScript + "('" + object.toString() + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    JSONObject object = new JSONObject();
                    object.put("status", 400);
                    object.put("msg", "分享失败");
                    object.put("data", "");
                    webView.loadUrl("javascript:" + shareScript + "('" + object.toString() + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * The "share_config" query parameter, read in onCreate and again on every navigation. The
     * value "ksl" makes the share button visible and makes it call app_share_config() instead of
     * js_share().
     */
    private String shareConfig;

    /**
     * 检查url中是否需要加上token
     */
    private String checkNeedToken(String url) {
        try {
            // A token is appended only when the URL asks for one with need_token=1, has no token
            // yet, and a user is logged in. For example, a query "?id=5&need_token=1" becomes
            // "?id=5&need_token=1&token=<user token>". If parsing fails, the catch returns the URL
            // unchanged.
            Uri uri = Uri.parse(url);
            if (uri != null && "1".equals(uri.getQueryParameter("need_token"))
                    && TextUtils.isEmpty(uri.getQueryParameter("token"))
                    && isLogin()) {
                String token = getDbUser().getToken();
                return uri.buildUpon().appendQueryParameter("token", token).toString();
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Compares the URL's host exactly with four fixed hosts, or without regard to case with the
     * host of ApiConfig's base URL. An empty URL, or a URL without a host, returns false.
     * Navigation and the login observer use this to decide whether the user token may go to the
     * page.
     */
    private boolean isTrustedHost(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals("web.app.example") || host.equals("test.web.app.example")
                || host.equals("wechat.shop.example") || host.equals("test.wechat.shop.example")
                || host.equalsIgnoreCase(Uri.parse(ApiConfig.getBaseUrl()).getHost()));
    }

    /**
     * Adds or removes a like/collect on the server. isCollect is the current state, so true calls
     * the delete endpoint and false calls the add endpoint. Callers in this class pass
     * collect_type 2 for articles and 4 for packages. On status 200 the local model flips its
     * state, the page's addLoveNum is called with 1 or 0, and the right-hand icon follows.
     */
    private void collectAndCancelCollect(final String obj_id, final int collect_type, final boolean isCollect) {

        // 统计点赞次数
        if (collect_type == 2) {
            // Article likes need articleModel for the analytics event. Without it, the method
            // returns before any request is sent.
            if (articleModel == null) return;
            Map<String, String> map = new HashMap<String, String>();
            map.put("article_id", String.valueOf(articleModel.getId()));
            MobclickAgent.onEvent(this, "article_detail_like_click", map);
        }

        // The progress indicator shown here is hidden in both request callbacks.
        showProgressBar();

        Map<String, String> params = new HashMap<>();
        if (getDbUser() != null) {
            params.put("token", getDbUser().getToken());
        }
        params.put("collect_type", collect_type + "");
        params.put("obj_id", obj_id);

        ApiClient.request(this.getApplicationContext(),
                isCollect ? "v1/collect/del" : "v1/collect/add",
                false,
                isCollect ? "v1/collect/del" : "v1/collect/add",
                params, new RequestCallback() {

            @Override
            public void requestSuccess(JSONObject result) {

                int status = result.optInt("status");
                // Each response is checked for an expired login and may carry a refreshed token,
                // which is saved for the current user before the status is examined.
                AuthUtil.logoutIfExpired(getApplicationContext(), result);
                AuthUtil.saveTokenFromResponse(getApplicationContext(), result,
                        getDbUser());
                try {
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                    if (status == 200) {

                        if (collect_type == 2) {

                            if (articleModel == null) {
                                return;
                            }

                            // 点赞的时候，修改统计数目
                            if (articleModel.isCollectStatus()) {
                                // 取消点赞
                                webView.loadUrl("javascript:addLoveNum(0)");
                                articleModel.setCollectNum(articleModel.getCollectNum() - 1);
                                articleModel.setCollectStatus(false);
                                right2Btn.setImageResource(R.mipmap.icon_like_with_background);
                            } else {
                                // 点赞
                                webView.loadUrl("javascript:addLoveNum(1)");
                                articleModel.setCollectNum(articleModel.getCollectNum() + 1);
                                articleModel.setCollectStatus(true);
                                right2Btn.setImageResource(R.mipmap.icon_like_pressed_with_background);
                            }

                        }

                        // Packages keep only the collect flag and icon; no count is tracked for
                        // them.
                        if (collect_type==4){
                            if (packageInfo.getPackageX().isCollect_status()){
                                webView.loadUrl("javascript:addLoveNum(0)");
                                packageInfo.getPackageX().setCollect_status(false);
                                right2Btn.setImageResource(R.mipmap.icon_like_with_background);
                            }else{
                                webView.loadUrl("javascript:addLoveNum(1)");
                                packageInfo.getPackageX().setCollect_status(true);
                                right2Btn.setImageResource(R.mipmap.icon_like_pressed_with_background);
                            }
                        }


                        // The server message is shown only on status 200. Any exception in this
                        // block is caught and ignored, so the progress bar has already been hidden
                        // by then.
                        showToast(result.optString("msg"));
                    }
                } catch (java.lang.Exception e) {

                }
            }

            @Override
            public void requestError(RequestError error) {
                showToast(error.toString());
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
            }
        });

    }


    /**
     * 获取手机通话录的单条记录的电话
     *
     * @param cursor 单条数据源
     * @param names  姓名
     */
    private void getContactPhone(Cursor cursor, String names) {
        // result, name and mobile are fields shared with sendContactResult and the number chooser,
        // so they are reset before the new contact is read.
        result.clear();
        this.name = names;
        this.mobile = "";
        // HAS_PHONE_NUMBER is read from the picked row. When it is zero, the phone lookup is
        // skipped and result stays empty, which leads to the format toast below and a callback
        // with an empty mobile.
        int phoneCount = cursor
                .getInt(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

        if (phoneCount > 0) {
            // 联系人id
            String contactId = cursor
                    .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            // 得到联系人电话号码的URI
            Cursor phones = getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=" + contactId, null, null);
            try {
            if (phones.moveToFirst()) {
                while (!phones.isAfterLast()) {
                    // 遍历所有电话号码
                    String strPhoneNumber = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                    if (!TextUtils.isEmpty(strPhoneNumber)) {

                        // Each number is normalised by removing spaces and dashes, then keeping
                        // only the last 11 characters. For example, "+86 138-0000-0000" becomes
                        // "+8613800000000" and then "13800000000".
                        strPhoneNumber = strPhoneNumber.replaceAll(" ", "");
                        // 如果含有 -, 去除
                        strPhoneNumber = strPhoneNumber.replaceAll("-", "");

                        if (strPhoneNumber.length() > 11) {
                            strPhoneNumber = strPhoneNumber.substring(strPhoneNumber.length() - 11);
                        }


                        // Only numbers that AppUtils.isMobileNumber accepts are kept. Duplicates
                        // are not removed, so the same number stored twice appears twice in the
                        // chooser.
                        if (AppUtils.isMobileNumber(strPhoneNumber)) {
                            result.add(strPhoneNumber);
                        }
                    }
                    phones.moveToNext();
                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
            } finally {
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
        }
        // With several valid numbers, a chooser opens and the callback fires only after the user
        // taps one. With exactly one, it is used directly. With none, a toast appears but the name
        // is still reported with an empty mobile.
        if (result.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final List<String> numbers = new ArrayList<>();
            numbers.addAll(result);
            builder.setTitle("请选择一个号码")
                    .setItems(numbers.toArray(new String[numbers.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mobile = numbers.get(which);
                            sendContactResult();
                        }
                    }).create().show();
            return;
        } else if (result.size() == 0) {
            AppUtils.showToast("该手机号码格式不正确，请重新选择");
        } else {
            mobile = result.get(0);
        }
        sendContactResult();
    }

    private void sendContactResult() {
        // Builds {status:200, msg, data:{name, mobile}} for the callback name stored in script by
        // appPhoneBook.
        JSONObject object = new JSONObject();
        try {
            object.put("status", 200);
            object.put("msg", "选择成功");
            JSONObject data = new JSONObject();
            data.put("name", name);
            data.put("mobile", mobile);
            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 联系人姓名可能含引号，作为JS字符串字面量传入
        webView.loadUrl("javascript:" + script + "(" + JSONObject.quote(object.toString()) + ")");

    }

    private void getPackageInfo(String id) {
        // Does nothing when mindApplication is null. Integer.parseInt throws on a non-numeric id,
        // but initTitle passes only the decimal form of an int extra.
        if (mindApplication != null) {
            Log.i("id", id + " type" + contentType);
            String token = null;
            if (isLogin()) {
                token = getDbUser().getToken();
            }
            mindApplication.apiService.getPackageInfo(this, Integer.parseInt(id), token,

                    new ApiCallbackListener() {

                        // Stores the result in packageInfo even when it is null. The like icon
                        // mirrors collect_status. With need_token=1 and a logged-in user, the
                        // token is appended with "&", which fits because need_token was read from
                        // an existing query string.
                        public void showPackageInfo(PackageInfo p) {
                            packageInfo = p;
                            if (p != null && p.getPackageX() != null) {
                                String url = p.getPackageX().getUrl();
                                Uri uri = Uri.parse(url);
                                String need_token = uri.getQueryParameter("need_token");
                                if (p.getPackageX().isCollect_status()) {
                                    right2Btn.setImageResource(R.mipmap.icon_like_pressed_with_background);
                                } else {
                                    right2Btn.setImageResource(R.mipmap.icon_like_with_background);
                                }
                                right2Btn.setVisibility(View.VISIBLE);
                                if (need_token != null && need_token.equals("1") && isLogin()) {
                                    url += ("&token=" + getDbUser().getToken());
                                    webView.loadUrl(url);
                                } else {
                                    webView.loadUrl(url);
                                }
                            }

                        }

                        @Override
                        public void onFalure(com.dorvevik.mind.Api.model.Error result) {
                            showToast(result.getMsg());
                        }

                        @Override
                        public void onSuccess(Object object) {
                            PackageInfo p = (PackageInfo) object;
                            showPackageInfo(p);
                        }
                    });
        }
    }


    private void initListener() {
        returnIV.setOnClickListener(this);
        // The back-to-top button shows only on article pages once the visible bottom edge (scrollY
        // plus view height) reaches twice the screen height. For example, on a 1920-pixel screen
        // with a 1700-pixel WebView, it appears once scrollY reaches 2140.
        webView.setOnScrollChangeListener(new WebViewOnScrollChange.WebViewScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                int offsetBottom = webView.getScrollY() + webView.getHeight();
                if (contentType == TYPE_ARTICLE
                        && offsetBottom >= AppUtils.getScreenHeight(getContext()) * 2) {
                    returnIV.setVisibility(View.VISIBLE);
                } else {
                    returnIV.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initMindMessageService() {
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) return;
        try {
            // 音频
            mmServiceIds.set(2, audioId);
            StringBuffer buffer = new StringBuffer();
            for (Integer integer : mmServiceIds) {
                String key = integer + ".";
                buffer.append(key);
            }
            if (buffer.toString().length() < 1) return;
            buffer.deleteCharAt(buffer.length() - 1);
            url = UriUtils.replaceQueryParam(url, "ids", buffer.toString());
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        } catch (Exception e) {

        }

    }

    private void initTitle() {
        // Finds the title-bar views and sets their defaults. It needs contentType, which onCreate
        // sets just before, and it must run before initView so the buttons exist when page
        // callbacks fire. For article and package types it also starts the request that loads the
        // page.
        titleTV = (TextView) find(R.id.title_text);
        backBtn = (ImageButton) find(R.id.title_left_1);
        closeBtn = (ImageButton) find(R.id.title_left_2);
        shareBtn = (ImageButton) find(R.id.title_right_1);
        titleDivider = find(R.id.title_divider);
        titleLayout = (RelativeLayout) find(R.id.webview_title);
        mainLayout = (ViewGroup) find(R.id.web_view_main);
        right2Btn = (ImageButton) find(R.id.title_right_2);
        right3Btn = (ImageButton) find(R.id.title_right_3);

        titleLayout.setBackgroundColor(getResources().getColor(R.color.white));
        titleTV.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.GONE);
        closeBtn.setVisibility(View.GONE);
        titleDivider.setVisibility(View.VISIBLE);
        backBtn.setImageResource(R.mipmap.icon_back);
        shareBtn.setImageResource(R.mipmap.icon_share);
        closeBtn.setImageResource(R.mipmap.icon_new_close);

        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        right2Btn.setOnClickListener(this);
        right3Btn.setOnClickListener(this);

        // A caller-supplied title stays; otherwise a default is shown until onPageFinished
        // replaces it with the document title.
        if (getIntent().getStringExtra("web_title") != null) {
            titleTV.setText(getIntent().getStringExtra("web_title"));
            hasTitle = true;
        } else {
            titleTV.setText("心意点点");
        }

        // 分享
        int flag = getIntent().getIntExtra("flag", 0);
        // flag & FLAG_NO_SHARE is 1 only when bit 0 is set. For example, flag 3 hides the button
        // and flag 2 does not.
        if (flag != 0 && (flag & FLAG_NO_SHARE) == 1) {
            shareBtn.setVisibility(View.GONE);
        }

        // Notice pages start with both right buttons hidden. The more button appears only when the
        // screen was opened from a contact ("is_contact"), and the wiki button only when a
        // "wiki_url" extra is present.
        if (contentType == TYPE_NOTICE) {
            right2Btn.setImageResource(R.mipmap.icon_more_with_background);
            right3Btn.setImageResource(R.mipmap.icon_birth_wiki1);
            shareBtn.setVisibility(View.GONE);
            right2Btn.setVisibility(View.GONE);
            right3Btn.setVisibility(View.GONE);

            String wikiUrl = getIntent().getStringExtra("wiki_url");
            if (getIntent().getBooleanExtra("is_contact", false)) {
                // 判断是否从联系人进来
                right2Btn.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(wikiUrl)) {
                right3Btn.setVisibility(View.VISIBLE);
            }

        } else if (contentType == TYPE_ARTICLE) {
            right2Btn.setVisibility(View.VISIBLE);
            right2Btn.setImageResource(R.mipmap.icon_like_with_background);
            right3Btn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.VISIBLE);

            // The int extra is turned into text, so a missing extra gives "0" rather than an empty
            // string. It is the "0" check that catches it and closes the screen.
            String articleId = getIntent().getIntExtra("article_id", 0) + "";

            if (!TextUtils.isEmpty(articleId) && !"0".equals(articleId)) {
                sendArticleDetailRequest(articleId);
            } else {
                finish();
                showToast("文章id错误!");
            }
        } else if (contentType == TYPE_PACKAGE) {
            // This local shadows the package_id field parsed from web_url in onCreate.
            String package_id = getIntent().getIntExtra("package_id", 0) + "";
            if (!TextUtils.isEmpty(package_id) && !"0".equals(package_id)) {
                getPackageInfo(package_id);
            } else {
                finish();
                showToast("礼盒id错误!");
            }
        }
        // This runs after the type-specific setup, so share_config=ksl shows the share button even
        // on notice pages where it was just hidden.
        if (!TextUtils.isEmpty(shareConfig) && shareConfig.equals("ksl")) {
            shareBtn.setVisibility(View.VISIBLE);
        }


    }

    private void initView() {
        // The client and the JavaScript bridge are installed before url is loaded, so the first
        // page already has both.
        progressBar = (ProgressBar) find(R.id.webview_progress);
        progressBar.setVisibility(View.GONE);
        returnIV = (ImageView) find(R.id.webview_return);
        returnIV.setVisibility(View.GONE);
        webView = (WebViewOnScrollChange) findViewById(R.id.webViewShow);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        // 加载图片
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // App version, channel and device id are appended to the default user agent, which lets
        // pages identify the app and device.
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(
                ua + "; xydd/" + AppUtils.getVersionName(WebViewShow.this) + " chn/"
                        + AppUtils.getChannel(WebViewShow.this) + " UDID/"
                        + DeviceIdManager.getInstance().getDeviceId(WebViewShow.this));
        // 加载进度
        webView.setWebChromeClient(new ProgressChromeClient());

        webView.setWebViewClient(new WebViewClient() {

                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         // Title, progress and share probing run only for a
                                         // non-empty URL.
                                         if (!TextUtils.isEmpty(url)) {
                                             super.onPageFinished(view, url);
                                             // The document title replaces the bar title only when
                                             // no "web_title" extra was given; a page without a
                                             // title gets the default text.
                                             if (hasTitle == false) {
                                                 String htmlTitle = "";
                                                 if (view != null) {
                                                     htmlTitle = view.getTitle();
                                                 }
                                                 if (!TextUtils.isEmpty(htmlTitle)) {
                                                     titleTV.setText(htmlTitle);
                                                 } else {
                                                     titleTV.setText("心意点点");
                                                 }
                                             }

                                             if (progressBar != null) {
                                                 progressBar.setVisibility(View.GONE);
                                             }
                                             // Share probe: js_share() is invoked on every
                                             // finished page. If the page answers through appShare
                                             // within 1.5 seconds, appShare only reveals the share
                                             // button instead of opening the dialog.
                                             isTestShare = true;
                                             if (view != null) {
                                                 webView.loadUrl("javascript:js_share()");
                                                 webView.postDelayed(new Runnable() {

                                                     @Override
                                                     public void run() {
                                                         isTestShare = false;
                                                     }
                                                 }, 1500);
                                             }
                                         }
                                     }

                                     @Override
                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         super.onPageStarted(view, url, favicon);
                                         // Progress starts at 20 so the bar is visible at once;
                                         // ProgressChromeClient then moves it as the page loads.
                                         progressBar.setVisibility(View.VISIBLE);
                                         progressBar.setProgress(20);
                                     }

                                     @Override
                                     public void onReceivedError(WebView view, int errorCode,
                                                                 String description, String failingUrl) {
                                         super.onReceivedError(view, errorCode, description, failingUrl);
                                         // Hides both the page progress bar and the activity's
                                         // progress indicator, which a request in flight may have
                                         // shown.
                                         progressBar.setVisibility(View.GONE);
                                         showToast(R.string.network_json_error);
                                         if (isProgressBarShown()) {
                                             hideProgressBar();
                                         }
                                     }

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String newurl) {
                                         // Every navigation is rewritten and routed here, and the
                                         // method always returns true, so the WebView never
                                         // follows a link by itself. Pages load only through the
                                         // explicit loadUrl calls below.
                                         Uri parse = Uri.parse(newurl);
                                         // need_uid=1 appends the user id when it is known and
                                         // non-zero. need_token=1 appends the token only for a
                                         // logged-in user on a host accepted by isTrustedHost.
                                         // Both append with "&", which fits because the flag
                                         // itself is a query parameter.
                                         if ("1".equals(parse.getQueryParameter("need_uid"))) {
                                             // 是否需要加上用户id
                                             if (getDbUser() != null && getDbUser().getUserInfo() != null && 0 != getDbUser().getUserInfo().getUserId()) {
                                                 newurl += "&uid=" + getDbUser().getUserInfo().getUserId();
                                             }
                                         }
                                         if ("1".equals(parse.getQueryParameter("need_token"))) {
                                             if (isLogin() && isTrustedHost(newurl)) {
                                                 newurl += "&token=" + getDbUser().getToken();
                                             }

                                         }
                                         // URLs that do not start with http, www, wap or
                                         // javascript, such as tel: or other custom schemes, go to
                                         // the system through ACTION_VIEW. If no app handles them,
                                         // the exception is caught and the link is ignored.
                                         if (!newurl.startsWith("http")
                                                 && !newurl.startsWith("www")
                                                 && !newurl.startsWith("wap")
                                                 && !newurl.startsWith("javascript")) {
                                             // 在浏览器中打开url
                                             try {
                                                 Intent intent = new Intent(
                                                         Intent.ACTION_VIEW);
                                                 intent.setData(Uri.parse(newurl));
                                                 startActivity(intent);
                                             } catch (Exception e) {
                                             }
                                         } else {
                                             Uri uri = Uri.parse(newurl);
                                             String host = uri.getHost();
                                             String appHref = uri.getQueryParameter("app");
                                             // app=1 on either of the two app web hosts hands the
                                             // URL to nativeActivity instead of loading it in this
                                             // WebView.
                                             if (host != null
                                                     && "1".equals(appHref)
                                                     && (host.equals("web.app.example") || host.equals("test.web.app.example"))) {
                                                 nativeActivity(getContext(), newurl);
                                             } else if (!TextUtils.isEmpty(newurl)) {
                                                 Uri parse2 = Uri.parse(newurl);
                                                 // Every other navigation also resets shareConfig, so
                                                 // a link without share_config sets it to null and
                                                 // the share button goes back to js_share().
                                                 // share_config=ksl links are handed to
                                                 // nativeActivity as well.
                                                 shareConfig = parse2.getQueryParameter("share_config");
                                                 if ("ksl".equals(shareConfig)) {
                                                     nativeActivity(getContext(), newurl);
                                                 } else {
                                                     view.loadUrl(newurl);
                                                 }
                                             } else {
                                                 view.loadUrl(newurl);
                                             }
                                         }
                                         return true;
                                     }
                                 }

        );
        // Page scripts reach JsBridge as window.controller.
        webView.addJavascriptInterface(new JsBridge(this), "controller");
        // url comes from the web_url extra and may be empty for article and package pages, whose
        // URL arrives later from the network.
        url = checkNeedToken(url);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

    }

    private void requestDelRemind(String id) {
        // Deletes the reminder with the given id on the server; an empty id sends nothing. On
        // status 200 it sets RESULT_OK, broadcasts a notice-data intent, restarts
        // ContactUploadTask with the current user and closes the screen. Otherwise it shows the
        // server message.
        final Map<String, String> params = new HashMap<>();
        if (getDbUser() != null) {
            params.put("token", getDbUser().getToken());
        }
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);

            ApiClient.request(this,
                    "v1/user_relation/del",
                    false, this,
                    params, new RequestCallback() {

                        @Override
                        public void requestSuccess(JSONObject result) {
                            hideProgressBar();
                            int status = result.optInt("status");
                            AuthUtil.logoutIfExpired(getApplicationContext(), result);
                            AuthUtil.saveTokenFromResponse(getApplicationContext(), result, getDbUser());

                            if (status == 200) {
                                setResult(RESULT_OK);
                                sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister.NOTICEDATA"));
                                ContactUploadTask.stop();
                                // The task is stopped before it is started again, so it runs anew
                                // with the current user.
                                ContactUploadTask.start(getContentResolver(), databaseManager, getDbUser());
                                finish();
                            } else {
                                showToast(result.optString("msg"));
                            }
                        }

                        @Override
                        public void requestError(RequestError error) {
                            hideProgressBar();
                            showToast(error.toString());
                        }
                    });
        }
    }

    private void sendArticleDetailRequest(String article_id) {

        // The token is sent only when logged in, so the article still loads for guests. The
        // server's like state then reflects the user only when a token was sent.
        final Map<String, String> params = new HashMap<String, String>();
        // 获取token
        if (isLogin()) {
            params.put("token", getDbUser().getToken());
        }
        params.put("article_id", article_id);

        ApiClient.request(this, "v2/article/", false, "v2/article/",
                params, new RequestCallback() {

                    @Override
                    public void requestSuccess(JSONObject result) {
                        AuthUtil.logoutIfExpired(getApplicationContext(), result);
                        try {
                            int status = result.optInt("status");
                            JSONObject data = result.optJSONObject("data");

                            // A non-200 status or missing data shows the server message and closes
                            // the screen. A missing article object or a failed parse just returns,
                            // leaving the WebView as it was.
                            if (status != 200
                                    || data == null) {
                                showToast(result.optString("msg"));
                                finish();
                                return;
                            } else {
                                try {
                                    JSONObject articleObject = data.optJSONObject
                                            ("article");
									if (articleObject == null)
										return;

                                    articleModel = ArticleModel
                                            .parseJSONData(articleObject);
									if (articleModel == null)
										return;

                                    // url and initUrl both become the detail URL, so showShare,
                                    // the return-button logic and the login reload (request 10000)
                                    // all work on the real page.
                                    url = articleModel.getDetailUrl();
                                    initUrl = articleModel.getDetailUrl();
                                    webView.loadUrl(articleModel.getDetailUrl());

                                    if (articleModel.isCollectStatus()) {
                                        right2Btn.setImageResource(R.mipmap.icon_like_pressed_with_background);
                                    } else {
                                        right2Btn.setImageResource(R.mipmap.icon_like_with_background);
                                    }

                                } catch (java.lang.Exception e) {
                                    e.printStackTrace();
                                    return;
                                }

                            }
                        } catch (java.lang.Exception e) {
                            return;
                        }
                        // After the page is loaded, an analytics event is sent. The article id is
                        // added only for URLs containing "article_item"; if the URL has no "id"
                        // parameter, null is stored for it.
                        try {
                            if (!TextUtils.isEmpty(url)) {
                                Uri uri = Uri.parse(url);
                                Map<String, String> map = new HashMap<String, String>();
                                String article_id = uri.getQueryParameter("id");
                                if (url.contains("article_item")) {
                                    map.put("article_id", article_id);
                                }
                                MobclickAgent.onEvent(getApplicationContext(), "article_detail_click", map);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void requestError(RequestError error) {
                        showToast(error.toString());
                    }
                });

    }

    /**
     * Coupon ids from the latest coupon request, kept in a field because the success callback
     * echoes them back to the page.
     */
    int[] id = null;

    private void sendCouponReceiveRequest(String content) {

        // Without a logged-in user and token, login is started and neither a request nor a page
        // callback is sent.
        if (getDbUser() == null || getDbUser().getToken() == null) {
            LoginHelper.getInstance().startLogin(getContext());
            if (isProgressBarShown()) {
                hideProgressBar();
            }
            return;
        }

        try {
            // The page sends {callback, coupon_ids}. A missing coupon_ids array is treated as
            // empty.
            JSONObject object = new JSONObject(content);
            script = object.optString("callback");
            JSONArray array = object.optJSONArray("coupon_ids");
            if (array == null) {
                array = new JSONArray();
            }

            id = new int[array.length()];

            for (int index = 0; index < array.length(); index++) {
                id[index] = array.getInt(index);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty id list ends here without a request or a page callback.
        if (id == null || id.length == 0) {
            return;
        }

        showProgressBar();

        Map<String, Object> params = new HashMap<>();
        params.put("token", getDbUser().getToken());
        // The ids go to requestObjectParams as an int array, which is why this call uses
        // Object-valued params rather than the String map used elsewhere.
        params.put("coupon_id", id);

        ApiClient.requestObjectParams(this, "v1/coupon/add_user_coupon", false,
                WebViewShow.this, params, new RequestCallback() {

                    @Override
                    public void requestSuccess(JSONObject result) {
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        AuthUtil.logoutIfExpired(WebViewShow.this, result);
                        AuthUtil.saveTokenFromResponse(WebViewShow.this,
                                result, getDbUser());
                        try {
                            String msg = result.optString("msg");
                            int status = result.optInt("status");

                            // On status 200 the page callback receives the user's uid and the
                            // claimed ids, and RESULT_OK is set. Any other status sends status 400
                            // with empty data. Both paths then show the server message.
                            if (status == 200) {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("status", 200);
                                    object.put("msg", "领取成功");
                                    JSONObject data = new JSONObject();
                                    data.put("uid", dbUser.getUid());
                                    JSONArray array0 = new JSONArray();
                                    for (int i : id) {
                                        array0.put(i);
                                    }
                                    data.put("coupon_ids", array0);
                                    object.put("data", data);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String js = "javascript:" + script + "('" + object.toString() + "')";
                                webView.loadUrl("javascript:" + script + "('" + object.toString() + "')");
                                setResult(RESULT_OK);
                            } else {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("status", 400);
                                    object.put("msg", "领取失败");
                                    object.put("data", "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String js = "javascript:" + script + "('" + object.toString() + "')";
                                webView.loadUrl("javascript:" + script + "('" + object.toString() + "')");
                            }

                            showToast(msg);
                            canReceive = true;
                        } catch (java.lang.Exception e) {

                        }
                    }

                    @Override
                    public void requestError(RequestError error) {
                        showToast(error.toString());
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        canReceive = true;
                    }
                });

    }

    /**
     * Contact-picker state: result holds the valid numbers of the picked contact, and name and
     * mobile are what sendContactResult reports. They are fields because the number chooser
     * answers later, from a dialog click.
     */
    private List<String> result = new ArrayList<>();
    private String name = "";
    private String mobile = "";

    private void showPop(String message, final String id) {
        // Nothing is shown for an empty id. The primary button only closes the popup; the
        // secondary button sends the delete request and then closes it.
        if (!TextUtils.isEmpty(id)) {
            // 提示
            pop = new SimplePopupWindow(this, message, null, null);
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setFocusable(true);
            pop.setPrimaryClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    pop.setFocusable(false);
                    pop.dismiss();
                }
            });
            pop.setSecondaryClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestDelRemind(id);
                    pop.setFocusable(false);
                    pop.dismiss();
                }
            });
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    pop.setFocusable(false);
                    pop.dismiss();
                }
            });
            pop.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void showShare() {

        // Without share data from the page, no dialog is shown.
        if (share == null) {
            Logger.d("zb", "#No share content!");
            return;
        }
        if (initUrl != null || articleModel != null) {
            // Holiday pages and article pages each send their own share analytics event before the
            // dialog opens.
            if (initUrl.contains("holiday")) {
                Uri uri = Uri.parse(initUrl);
                String id = uri.getQueryParameter("id");
                Map<String, String> map = new HashMap<String, String>();
                map.put("holiday_id", id);
                MobclickAgent.onEvent(WebViewShow.this, "remindshare", map);
            }

            if (contentType == TYPE_ARTICLE) {
                // 文章分享
                Map<String, String> map = new HashMap<String, String>();
                map.put("article_id", getIntent().getIntExtra("article_id", 0) + "");
                MobclickAgent.onEvent(this, "articleshare", map);
            }
        }


        // A new dialog is built for each share so it carries the latest share data. A dialog
        // already showing is left alone. qqListener is attached so QQ results reach the page's
        // share callback.
        if (sharePop == null || !sharePop.isShowing()) {
            sharePop = new ShareDialog(this, databaseManager, share);
            sharePop.setQqListener(qqListener);
            sharePop.showAtCenter(webView);
        }

    }

    /**
     * 更新心意服务音频
     */
    private void updateMindMessageAudio(String content) {
        // content is the comma-separated id list returned with request 2014. Its third entry is
        // replaced by audioId and the list becomes the page's "ids" parameter; for example,
        // "3,7,0,9" with audioId 12 gives ids=3,7,12,9. With fewer than three entries, the index
        // throws and the catch leaves the page unchanged.
        if (!TextUtils.isEmpty(content))
            try {
                String url = webView.getUrl();
                String[] data = content.split(",");
                data[2] = audioId + "";
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < data.length; i++) {
                    buffer.append(data[i] + ",");
                }
                buffer.deleteCharAt(buffer.length() - 1);
                url = UriUtils.replaceQueryParam(url, "ids", buffer.toString());
                Log.i("result", url);
                webView.loadUrl(url);
            } catch (Exception e) {

            }
    }

    @Override
    public void finish() {
        // Article pages return the current like count, share count, like state and id in a "data"
        // bundle. This replaces any result set earlier for an article page.
        if (contentType == TYPE_ARTICLE && articleModel != null
                && articleModel.getId() != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("CollectNum", articleModel.getCollectNum());
            bundle.putInt("ShareNum", articleModel.getShareNum());
            bundle.putBoolean("isCollected", articleModel.isCollectStatus());
            bundle.putInt("id", articleModel.getId());
            Intent intent = new Intent();
            intent.putExtra("data", bundle);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ分享结果回调
        if (requestCode == 10104
                || requestCode == 10103) {
            try {
                Tencent.onActivityResultData(requestCode, resultCode, data,
                        qqListener);
            } catch (java.lang.Exception e) {

            }

        }

        // Apart from the QQ forwarding above, everything below runs only when resultCode is
        // RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        JSONObject object;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOGIN_RESULET: {
                    object = new JSONObject();
                    // Reports status 200 with the token when a user with a uid is present, and
                    // status 400 otherwise, to the callback in script.
                    if (getDbUser() != null
                            && !TextUtils.isEmpty(getDbUser().getUid()
                            .toString())) {
                        try {
                            object.put("status", 200);
                            object.put("msg", "登录成功");
                            JSONObject data0 = new JSONObject();
                            data0.put("token", getDbUser().getToken());
                            object.putOpt("data", data0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        webView.loadUrl("javascript:" + script + "('" + object.toString() + "')");

                    } else {
                        try {
                            object.put("status", 400);
                            object.put("msg", "登录失败");
                            object.put("data", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        webView.loadUrl("javascript:" + script + "('" + object.toString() + "')");
                    }

                    break;
                }

                // 读取联系人
                case 2004:
                    if (data != null) {
                        try {
                            // 得到收信人姓名和手机号码
                            Cursor cursor = null;
                            // The picked contact URI is queried with managedQuery. Its first row
                            // supplies DISPLAY_NAME and the contact id that getContactPhone uses
                            // to look up numbers.
                            Uri uri = data.getData();
                            cursor = managedQuery(uri, null, null, null, null);
                            if (cursor == null || cursor.getCount() == 0) {
                                showToast("无法读取通讯录");
                                return;
                            }
                            cursor.moveToFirst();
                            getContactPhone(cursor, cursor
                                    .getString(cursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));

                        } catch (java.lang.Exception e) {

                        }
                    }

                    break;
                case 2014:
                    if (data != null) {
                        // A positive audio_id replaces audioId; zero keeps the previous one. The
                        // returned id string is then rewritten with it in every case.
                        int audioId = data.getIntExtra("audio_id", 0);
                        String content = data.getStringExtra("ids");

                        if (audioId > 0) {
                            this.audioId = audioId;
                        }
                        updateMindMessageAudio(content);
                    }


                    break;
                case 200:
                    // Return from the reminder editor, started with code 200 by SortPopWindow. The
                    // page reloads, and the wiki button is hidden when the edited reminder's scene
                    // is not 1, or shown when it is 1, in both cases only if id and uid are
                    // non-zero.
                    webView.reload();
                    if (data != null) {
                        GiftNoticeModel noticeModel = data.getParcelableExtra("model");
                        if (noticeModel != null
                                && 0 != noticeModel.getId()
                                && 1 != noticeModel.getScene()
                                && 0 != noticeModel.getUid()
                                && right3Btn.getVisibility() == View.VISIBLE) {
                            right3Btn.setVisibility(View.GONE);
                        } else if (noticeModel != null
                                && 0 != noticeModel.getId()
                                && 1 == noticeModel.getScene()
                                && 0 != noticeModel.getUid()
                                && right3Btn.getVisibility() == View.GONE) {
                            right3Btn.setVisibility(View.VISIBLE);
                        }
                    }
                    setResult(RESULT_OK);

                    break;
                case 10000:
                    // Reload after login: url.contains is a plain substring test, so any
                    // "need_uid" in the URL adds the uid, and checkNeedToken then adds the token
                    // if need_token=1 asks for it.
                    if (isLogin() && url != null) {
                        if (url.contains("need_uid")) {
                            url += "&uid=" + getDbUser().getUid();
                        }

                        url = checkNeedToken(url);
                        webView.loadUrl(url);
                    }
                    break;
                case ARTICLE_LOGIN_REQUEST:
                    // Retries the like on the current article once the user is logged in; without
                    // a login nothing happens.
                    if (isLogin()) {
                        collectAndCancelCollect("" + articleModel.getId(),
                                2, articleModel.isCollectStatus());
                    }
                    break;
                case PACKAGE_LOGIN_REQUEST:
                    // The same retry for the current package, using collect type 4.
                    if (isLogin()) {
                        collectAndCancelCollect("" + packageInfo.getPackageX().getId(),
                                4, packageInfo.getPackageX().isCollect_status());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        // Back (title_left_1) walks the WebView history first and reveals the close button, which
        // leaves in one tap. Close always leaves. Share asks the page for share data, which
        // arrives through appShare or shareConfig.
        if (arg0 != null)
            switch (arg0.getId()) {
                case R.id.title_left_1:
                    if (webView.canGoBack()) {
                        closeBtn.setVisibility(View.VISIBLE);
                        webView.goBack(); // goBack()表示返回WebView的上一页面
                    } else {
                        AppUtils.returnToMainOrFinish(this);
                    }
                    break;
                case R.id.title_left_2:
                    AppUtils.returnToMainOrFinish(this);
                    break;
                case R.id.title_right_1:
                    if (!TextUtils.isEmpty(shareConfig) && shareConfig.equals("ksl")) {
                        webView.loadUrl("javascript:app_share_config()");
                    } else {
                        webView.loadUrl("javascript:js_share()");
                    }
                    break;
                case R.id.webview_return:
                    webView.scrollToTop();
                    break;
                case R.id.title_right_2:
                    // 更多操作、点赞或收藏
                    if (contentType == TYPE_NOTICE) {
                        // 选择更多操作
                        if (mBarSortPopWindow != null
                                && mBarSortPopWindow.isShowing()) {
                            return;
                        } else if (mBarSortPopWindow == null) {
                            mBarSortPopWindow = new SortPopWindow(WebViewShow.this);
                        }
                        mBarSortPopWindow.showAtCenter(webView);

                    } else if (contentType == TYPE_ARTICLE) {

                        // Without articleModel there is no id to send, so the tap is ignored until
                        // the article request has succeeded.
                        if (articleModel == null) {
                            return;
                        }
                        if (!isLogin()) {
                            // 未登录
                            LoginHelper.getInstance().startLogin(getContext());
                        } else {
                            // 点赞功能
                            collectAndCancelCollect("" + articleModel.getId(),
                                    2, articleModel.isCollectStatus());
                        }
                    } else if (contentType == TYPE_PACKAGE) {
                        // Ignored until getPackageInfo has stored a result.
                        if (packageInfo == null) {
                            return;
                        }

                        if (!isLogin()) {
                            LoginHelper.getInstance().startLogin(getContext());
                        } else {
                            collectAndCancelCollect(packageInfo.getPackageX().getId() + "", 4, packageInfo.getPackageX().isCollect_status());
                        }
                    }

                    break;
                case R.id.title_right_3:
                    // 是否链接了生日百科
                    if (contentType == TYPE_NOTICE) {
                        // An explicit wiki_url extra takes priority. Otherwise WikiLinkUtils
                        // derives a link from the current page URL, and nothing happens if it
                        // yields none.
                        String wikiUrl = getIntent().getStringExtra("wiki_url");
                        if (!TextUtils.isEmpty(wikiUrl)) {
                            nativeActivity(this, wikiUrl);
                            return;
                        }
                        String wiki = WikiLinkUtils.resolveWikiUrl(webView.getUrl(), databaseManager);
                        if (!TextUtils.isEmpty(wiki)) {
                            nativeActivity(this, wiki);
                        }
                    }
                    break;
            }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_show);

        // Order matters: url and contentType must be set before initTitle, which may start the
        // article or package request, and before initView, which loads url.
        String uri = getIntent().getStringExtra("web_url");
        url = uri;
        if (!TextUtils.isEmpty(uri)) {
            Log.i("url", url);
            Uri url = Uri.parse(uri);
            package_id = url.getQueryParameter("package_id");
            shareConfig = url.getQueryParameter("share_config");
        }

        contentType = getIntent().getIntExtra("type", 0);
        initTitle();
        initView();
        initListener();

        // initUrl is taken after initView, by which time checkNeedToken may already have appended
        // the token to url.
        initUrl = url;
        Logger.d("zb", "webview 加载网页==========>" + initUrl);

        IntentFilter inf = new IntentFilter("wx_share_broadcast");
        // Registered here and unregistered in onDestroy, so WeChat share results are relayed only
        // while this screen exists.
        registerReceiver(wxShareReceiver, inf);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open popups, unregisters the share receiver and the login observer, then
        // detaches and destroys the WebView. The try ignores failures during teardown.
        super.onDestroy();
        if (sharePop != null) {
            if (sharePop.isShowing()) {
                sharePop.dismiss();
            }
        }
        if (mBarSortPopWindow != null) {
            if (mBarSortPopWindow.isShowing()) {
                mBarSortPopWindow.dismiss();
            }
        }

        unregisterReceiver(wxShareReceiver);
        if (observer != null) {
            LoginObservable.getInstance().deleteObserver(observer);
        }
        try {
            mainLayout.removeAllViews();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        } catch (java.lang.Exception e) {

        }
    }

    // 回退到上一个html页面,
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first, like the title back button, and reveals
        // the close button; it closes the screen only when there is no history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            closeBtn.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's page processing while the activity is in the background, and
        // onResume restarts it.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Methods exposed to page scripts as window.controller. They run on a WebView background
     * thread, so each posts its view work to the main thread. Most take a JSON string whose
     * "callback" names the page function to answer.
     */
    public class JsBridge {

        Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void appToast(final String content) {
            // Shows the "content" text as a toast and answers the callback with status 200
            // straight away.
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(content);
                        showToast(object.optString("content"));
                        script = object.optString("callback");
                        JSONObject object1 = new JSONObject();
                        try {
                            object1.put("status", 200);
                            object1.put("msg", "提示成功");
                            object1.put("data", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        webView.loadUrl("javascript:" + script + "('" + object1.toString() + "')");

                    } catch (Exception e) {
                    }
                }
            });
        }

        @JavascriptInterface
        public void appPhoneBook(final String content) {
            // Opens the system contact picker with request 2004; the answer reaches the page
            // later, through onActivityResult and getContactPhone. If the JSON cannot be parsed,
            // the failure is sent to whatever callback script held before.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(content);
                        script = object.optString("callback");
                        Intent phoneBookIntent = new Intent(
                                Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(phoneBookIntent, 2004);
                    } catch (Exception e) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status", 400);
                            object.put("msg", "选择失败");
                            object.put("data", "");
                        } catch (JSONException e1) {
                            e.printStackTrace();
                        }
                        webView.loadUrl("javascript:" + script + "('" + object.toString() + "')");
                        showToast("读取联系人失败");
                    }
                }
            });

        }

        @JavascriptInterface
        public void appLogin(final String content) {
            // Replaces any earlier login observer with one that answers the callback whenever a
            // login is observed, then starts login. The token is included only when the current
            // page's host passes isTrustedHost. The observer stays registered until the next
            // appLogin or onDestroy, so later logins notify the page again.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(content);
                        script = object.optString("callback");
                        if (observer != null) {
                            LoginObservable.getInstance().deleteObserver(observer);
                        }
                        observer = new Observer() {

                            @Override
                            public void update(Observable arg0, Object arg1) {
                                if (isLogin()) {
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("status", 200);
                                        object.put("msg", "登录成功");
                                        JSONObject data0 = new JSONObject();
                                        if (isTrustedHost(webView.getUrl())) {
                                            data0.put("token", getDbUser().getToken());
                                        }
                                        object.putOpt("data", data0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    webView.loadUrl("javascript:" + script + "('" + object.toString() + "')");
                                }
                            }
                        };

                        LoginObservable.getInstance().addObserver(observer);

                        LoginHelper.getInstance().startLogin(getContext());

                    } catch (Exception e) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status", 400);
                            object.put("msg", "选择失败");
                            object.put("data", "");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        webView.loadUrl("javascript:" + script + "('" + object.toString() + "')");
                        showToast("读取联系人失败");
                    }
                }
            });

        }

        @JavascriptInterface
        public void appGiftService(final String content) {
            // Returns the page's chosen services to the caller and closes the screen: the ids are
            // joined with commas and the prices are summed. For example, ids [3, 7] with prices
            // [10, 20.5] give "3,7" and 30.5. A missing array or an empty id list throws, the
            // catch drops the call and the screen stays open.
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Logger.d("zb", "选择的服务->" + content);
                    JSONObject object = null;
                    try {
                        object = new JSONObject(content);

                        JSONArray array = object.optJSONArray("service_ids");
                        JSONArray array1 = object.optJSONArray("price");

                        mmServiceIds.clear();
                        for (int index = 0; index < array.length(); index++) {
                            mmServiceIds.add(array.optInt(index));
                        }

                        mmServicePrices.clear();
                        for (int index = 0; index < array1.length(); index++) {
                            mmServicePrices.add(array1.optDouble(index));
                        }

                        StringBuffer buffer = new StringBuffer();
                        for (Integer integer : mmServiceIds) {
                            String id = integer + ",";
                            buffer.append(id);
                        }

                        double price = 0d;
                        for (Double mmServicePrice : mmServicePrices) {
                            price += mmServicePrice;
                        }

                        buffer.deleteCharAt(buffer.length() - 1);

                        Intent intent = new Intent();
                        intent.putExtra("service_ids", buffer.toString());
                        intent.putExtra("service_price", price);

                        setResult(RESULT_OK, intent);

                        MobclickAgent.onEvent(getContext(), "xycd_queding_statistics");
                        finish();
                    } catch (Exception e) {
                    }
                }
            });
        }

        @JavascriptInterface
        public void appPay(final String jsonString) {
            // Takes the order id "oid" from the page and starts payOrder on the main thread.
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject json = new JSONObject(jsonString);
                        String oid = json.optString("oid");
                        payOrder(oid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void appMenu(final String content) {
            // Shows or hides the share button from the page's share.show flag; a missing flag
            // counts as false and hides it.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(content);
                        JSONObject shareJson = object.optJSONObject("share");
                        boolean show = shareJson.optBoolean("show");
                        if (show) {
                            shareBtn.setVisibility(View.VISIBLE);
                        } else {
                            shareBtn.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @JavascriptInterface
        public void appShare(final String content) {
            Logger.d("zb", contentType + "share->" + content);
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // During the post-load probe window, a non-empty answer only shows the share
                    // button. Otherwise the share callback and share data are stored and the
                    // dialog opens. Either way the probe flag is cleared, so only one answer per
                    // page is treated as a probe.
                    if (isTestShare && !TextUtils.isEmpty(content)) {
                        shareBtn.setVisibility(View.VISIBLE);
                        isTestShare = false;
                    } else {
                        isTestShare = false;
                        try {
                            JSONObject object = new JSONObject(content);
                            shareScript = object.optString("callback");
                        } catch (java.lang.Exception e) {
                            e.printStackTrace();
                        }
                        share = Share.setData(content);
                        showShare();
                    }
                }
            });
        }

        @JavascriptInterface
        public void appReceiveCoupon(final String content) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // canReceive is cleared after sendCouponReceiveRequest returns, and only its
                    // request callbacks set it back to true.
                    sendCouponReceiveRequest(content);
                    canReceive = false;
                }
            });
        }

        @JavascriptInterface
        public void appPackageGoods(final String content) {

            Log.i("json", content);
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Without a user and token, login is started instead. Otherwise the page's
                    // goods JSON goes unchanged to WriteBillActivity as goods_list, with type 1.
                    if (getDbUser() == null || TextUtils.isEmpty(getDbUser().getToken())) {
                        LoginHelper.getInstance().startLogin(getContext());
                        return;
                    }
                    Intent intent = new Intent(WebViewShow.this, WriteBillActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("goods_list", content);
                    startAnimatedActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void shareConfig(final String content) {
            // Unlike appShare, the share data is stored on the bridge thread, there is no probe
            // check, and shareScript stays unchanged, so share results go to the last registered
            // share callback.
            share = Share.setData(content);
            Logger.d("zb", "share->" + content);
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showShare();
                }
            });
        }

        /**
         * 支付订单
         */
        private void payOrder(final String oid) {
            // Fetches the order, sums the prices of its goods, opens PaySelActivity with that
            // total and the order id, and closes this screen. For example, goods priced 30 and
            // 19.5 give money "49.5". A non-200 status shows the server message and keeps the
            // screen open.
            showProgressBar();
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", dbUser.getToken());
            params.put("oid", String.valueOf(oid));
            ApiClient.request(WebViewShow.this, "v1/order/item", false,
                    "v1/order/item", params, new RequestCallback() {

                        @Override
                        public void requestSuccess(JSONObject result) {
                            if (isProgressBarShown()) {
                                hideProgressBar();
                            }
                            String msg = result.optString("msg");
                            final int status = result.optInt("status");
                            AuthUtil.logoutIfExpired(getApplicationContext(), result);
                            AuthUtil.saveTokenFromResponse(getApplicationContext(), result, getDbUser());
                            if (status == 200) {
                                JSONObject data = result.optJSONObject("data");
                                OrderModel order = OrderModel.parseJsonData(data.optJSONObject("order"));
                                double sales = 0d;
                                List<GoodsModel> goodsItems = order.getGoodsItems();
                                for (GoodsModel goods : goodsItems) {
                                    sales += goods.getPrice();
                                }
                                Intent intent = new Intent(WebViewShow.this, PaySelActivity.class);
                                intent.putExtra("money", String.valueOf(sales));
                                intent.putExtra("oid", oid);
                                startAnimatedActivity(intent);
                                finish();
                            } else {
                                AppUtils.showToast(msg);
                            }

                        }

                        @Override
                        public void requestError(RequestError error) {
                            showToast(error.toString());
                            if (isProgressBarShown()) {
                                hideProgressBar();
                            }
                        }

                    });
        }
    }

    /**
     * Full-screen popup with the notice actions: popup_sortby_hot opens the reminder editor and
     * popup_sortby_newly asks to delete the reminder, both using the "id" query parameter of
     * initUrl. A tap outside the inner layout or the back key dismisses it.
     */
    class SortPopWindow extends PopupWindow implements View.OnClickListener {
        private Context context;
        private View contentView;
        private LayoutInflater inflater;
        private View sortLayout;
        private Button sortHotButton;
        private Button sortNewlyButton;

        public SortPopWindow(Context context) {
            super(context);
            this.context = context;
            inflater = LayoutInflater.from(this.context);

            contentView = inflater.inflate(R.layout.popwindow_gift_remind, null);
            // 字体
            AppUtils.applyTypeface(context, (ViewGroup) contentView);
            setContentView(contentView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            contentView.setFocusableInTouchMode(true);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // The back key closes the popup, but returning false leaves the event unconsumed.
            contentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (mBarSortPopWindow != null
                            && mBarSortPopWindow.isShowing() && KeyEvent.KEYCODE_BACK == keyCode) {
                        mBarSortPopWindow.dismiss();
                    }
                    return false;
                }
            });
            sortLayout = contentView.findViewById(R.id.popup_sort_lin);
            sortHotButton = (Button) contentView.findViewById(R.id.popup_sortby_hot);
            sortNewlyButton = (Button) contentView.findViewById(R.id.popup_sortby_newly);

            sortHotButton.setOnClickListener(this);
            sortNewlyButton.setOnClickListener(this);

            // Taps are hit-tested against sortLayout's bounds in contentView coordinates, and an
            // ACTION_UP outside them dismisses the popup. Returning true consumes every touch on
            // the background, so nothing underneath receives it.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int width = sortLayout.getWidth();
                    int height = sortLayout.getHeight();
                    int top = sortLayout.getTop();
                    int left = sortLayout.getLeft();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (x < left || x > left + width || y < top
                                || y > top + height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }

        public void showAtCenter(View parent) {
            // Showing is skipped until the parent is attached to a window, because showAtLocation
            // needs its window token.
            if (parent.getWindowToken() != null) {
                showAtLocation(parent, Gravity.CENTER, 0, 0);
            }
        }

        @Override
        public void onClick(View v) {
            // Both actions end in dismiss(), except when initUrl is empty, where the early return
            // leaves the popup open.
            switch (v.getId()) {
                case R.id.popup_sortby_hot: {
                    // 进入编辑界面
                    if (TextUtils.isEmpty(initUrl)) return;
                    Intent intent = new Intent(context,
                            GiftEditNoticeActivity3.class);
                    // 送礼提醒ID
                    Uri uri = Uri.parse(initUrl);
                    String last = uri.getLastPathSegment();
                    String id = uri.getQueryParameter("id");
                    // The editor's result comes back with code 200 and is handled in
                    // onActivityResult; without an id, the editor is not opened.
                    if (!TextUtils.isEmpty(id)) {
                        intent.putExtra("id", id);
                        startAnimatedActivityForResult(intent, 200);
                    }
                }
                break;
                case R.id.popup_sortby_newly: {
                    if (TextUtils.isEmpty(initUrl)) return;
                    Uri uri = Uri.parse(initUrl);
                    String last = uri.getLastPathSegment();
                    String id = uri.getQueryParameter("id");
                    // showPop ignores an empty id, so a URL without "id" just closes this popup.
                    showPop("是否删除这条送礼提醒？", id);
                }
                break;
                default:
                    break;
            }
            dismiss();
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            // The zoom animation plays on the inner layout each time the popup is shown, including
            // showAtCenter.
            super.showAtLocation(parent, gravity, x, y);
            sortLayout.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.zoom_bigger));
        }

    }

    /**
     * Created on the first more-button tap on a notice page and reused afterwards; onDestroy
     * dismisses it if it is showing.
     */
    SortPopWindow mBarSortPopWindow;

    final class ProgressChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView webView, String strUrl,
                                 String strmessage, JsResult result) {

            // Each JavaScript alert is confirmed at once, so page scripts waiting on the alert
            // continue.
            result.confirm();
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);

            // Progress values outside 0 to 100 are ignored.
            if (newProgress >= 0 && 100 >= newProgress)
                progressBar.setProgress(newProgress);
        }

    }

    /**
     * Login observer registered by appLogin. It is kept so it can be removed before a new one is
     * added and in onDestroy.
     */
    Observer observer;
}
