/*
 * Fetches a list of featured items from the server for the id in the launching intent, then shows
 * one ViewPager page per item. Each page is a BestPagerFragment built from one JSON object plus
 * the list length and the first item's image URL. A page renders the item and toggles its header,
 * counter and bottom bar, saving that choice in a shared-preference flag that every page reads
 * back. A page can also add or remove the item from the user's collection, open the goods detail,
 * or share the item through WeChat, QQ, Qzone or email. Tapping collect while logged out opens
 * login with request code 10000, the same code onActivityResult checks before it refetches the
 * list.
 */
package com.dorvevik.mind.Ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Adapter.DialogGirdAdapter;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginActivity;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.SharepreferenceUtils;
import com.dorvevik.mind.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品界面
 */
public class BestQualityIntroduction extends BaseFragmentActivity {
    /**
     * Kept so onActivityResult can read best_id again when it refetches the list.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        notNeedBar = true;
        // This must be called before super.onCreate, whose action bar call already sets the
        // content; Android rejects window features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_best_quality_introduction);
        intent = getIntent();
        // A missing best_id extra becomes 0, and the request is then sent with id "0".
        requestData(intent.getIntExtra("best_id", 0));
    }

    /**
     * Posts the item id, plus the user's token only when logged in, to v1/goods/best_item. A "200"
     * status builds the pager from data.list; any other status shows the server's msg. Every
     * outcome hides the progress bar first.
     */
    private void requestData(int best_id) {
        showProgressBar();
        Map<String, String> obj = new HashMap<String, String>();
        if (isLogin()) {
            obj.put("token", dbUser.getToken());
        }
        obj.put("id", String.valueOf(best_id));
        RequestManager.post(this, "v1/goods/best_item", false,
                "v1/goods/best_item", obj, new RequestListener() {

                    @Override
                    public void requestSuccess(JSONObject json) {
                        hideProgressBar();
                        // Login status and token refresh run on every response, before the status
                        // is checked, so even a failed request can update the stored token.
                        DBUtils.checkLoginStatus(BestQualityIntroduction.this,
                                json);
                        DBUtils.updateUserToken(BestQualityIntroduction.this,
                                json, getDbUser());
                        try {
                            // org.json's getString turns a numeric status into text, so both 200
                            // and "200" from the server pass this check.
                            if (json.getString("status").equals(
                                    "200")) {
                                JSONArray jsonArray = json
                                        .getJSONObject("data")
                                        .getJSONArray("list");
                                initData(jsonArray);
                            } else {
                                showToast(json
                                        .getString("msg"));
                            }

                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                            try {
                                showToast(json
                                        .getString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void requestError(VolleyError e) {
                        hideProgressBar();
                        // The toast text comes from VolleyErrorHelper, which maps the Volley error
                        // to a message for the user.
                        showToast(VolleyErrorHelper
                                .getMessage(e, mContext));
                    }
                });
    }

    /**
     * A new adapter is set on each call, so a refetch after login replaces every page with
     * fragments built from the fresh collect states.
     */
    private void initData(JSONArray jsonArray) {
        ViewPager view_pager = (ViewPager) findViewById(R.id.best_quality_view_pager);
        FragmentManager manager = getSupportFragmentManager();
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
                manager, jsonArray);
        view_pager.setAdapter(adapter);
        // All three callbacks are empty; the listener reacts to no page change.
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 10000, the code the collect button uses to
        // open login, triggers a refetch.
        if (resultCode == Activity.RESULT_OK && requestCode == 10000) {
            requestData(intent.getIntExtra("best_id", 0));
        }
    }

    /**
     * One pager page. It is static and takes all its data from the argument bundle, so the
     * fragment manager can rebuild it with no reference to the activity's fields.
     */
    public static class BestPagerFragment extends SupportBaseFragment implements
            View.OnClickListener {
        private RelativeLayout best_quality_bottom, best_quality_in_bottom_rl, rlHeader;
        private RelativeLayout best_quality_content;
        private TextView count_textView, title_textView, content_textView;
        private ImageView like_imageView, gallery_imageview;
        /**
         * The item's JSON, parsed from the arguments in onCreate; every later read of Title,
         * Content, Img, Best_id or Goods_id goes through it.
         */
        JSONObject jsonobject;
        private LinearLayout collect_fra;
        /**
         * Mirrors the server's collect state for this item. It is set from Collect_status when the
         * view is built and flipped only after a successful add or delete.
         */
        private Boolean is_collect = false;
        public Tencent mTencent;
        /**
         * postion is the zero-based page index and num the total page count; both fall back to 1
         * when the fragment has no arguments.
         */
        private int postion, num;
        private TextView goto_shop_button;
        private IWXAPI msgApi;
        /**
         * True from onCreateView until the first showData call, so the visibility flag is
         * reapplied at most once per created view.
         */
        private boolean isInit;

        /**
         * img_url is stored as best_pager_share_url and later serves as the WeChat thumbnail and
         * the QQ share image. The item object is passed as a string because a Bundle cannot hold a
         * JSONObject.
         */
        static BestPagerFragment newInstance(int position, JSONObject jsonObject,
                                             int length, String img_url) {
            BestPagerFragment f = new BestPagerFragment();

            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putInt("length", length);
            args.putString("best_pager_share_url", img_url);
            args.putString("best_pager_json_jsonobject", jsonObject.toString());
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PushAgent.getInstance(getActivity()).onAppStart();
            msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
            //在对应的activity中通过msgApi.registerApp(APP_ID);注册上。
            msgApi.registerApp("YOUR_WX_APP_ID");
            // Reading the arguments here, before any view exists, makes the item data ready for
            // onCreateView.
            postion = getArguments() != null ? getArguments().getInt("position")
                    : 1;
            num = getArguments() != null ? getArguments().getInt("length") : 1;
            String json_str = null;
            if (getArguments() != null) {
                json_str = getArguments().getString(
                        "best_pager_json_jsonobject");
            }
            try {
                jsonobject = new JSONObject(json_str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Both branches call showData. Before onCreateView has run, isInit is still false and the
         * view fields are null, so showData then does nothing.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                showData();
            } else {
                showData();
            }

        }

        /**
         * Reapplies the saved show/hide flag to the header, counter and bottom bar. Another page
         * may have changed the flag while this page's view already existed, and this keeps the
         * pages in step.
         */
        private void showData() {
            if (isInit) {
                isInit = false;
                if (SharepreferenceUtils.getSPFlag(getActivity(), "best_quality_introduction_bottom_show")) {
                    best_quality_in_bottom_rl.setVisibility(View.VISIBLE);
                    count_textView.setVisibility(View.VISIBLE);
                    rlHeader.setVisibility(View.VISIBLE);
                } else {
                    best_quality_in_bottom_rl.setVisibility(View.GONE);
                    count_textView.setVisibility(View.GONE);
                    rlHeader.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Set before the views are built so the next visibility hint lets showData run once on
            // this new view.
            isInit = true;
            View view = inflater.inflate(R.layout.best_quality_introduction,
                    container, false);
            Tools.changeFont(container.getContext(), (ViewGroup) view);
            best_quality_bottom = (RelativeLayout) view
                    .findViewById(R.id.best_quality_bottom);
            best_quality_in_bottom_rl = (RelativeLayout) view
                    .findViewById(R.id.best_quality_in_bottom_rl);

            best_quality_content = (RelativeLayout) view
                    .findViewById(R.id.best_quality_content);

            rlHeader = (RelativeLayout) view.findViewById(R.id.header_title_bar_main);

            count_textView = (TextView) view.findViewById(R.id.textView14);

            title_textView = (TextView) view.findViewById(R.id.textView11);
            content_textView = (TextView) view.findViewById(R.id.textView12);

            collect_fra = (LinearLayout) view.findViewById(R.id.best_quality_collect_fra);

            gallery_imageview = (ImageView) view
                    .findViewById(R.id.best_quality_introduction_image);

            like_imageView = (ImageView) view
                    .findViewById(R.id.best_quality_collect_imageview);
            goto_shop_button = (TextView) view.findViewById(R.id.goto_shop_button);
            goto_shop_button.setOnClickListener(this);
            view.findViewById(R.id.iv_header_title_bar_left).setOnClickListener(this);
            view.findViewById(R.id.iv_header_title_bar_right).setOnClickListener(this);
            collect_fra.setOnClickListener(this);
            gallery_imageview.setOnClickListener(this);

            // Any missing key ends the block early. With Title missing, for example, the content,
            // the counter and the collect icon all stay at their layout defaults.
            try {
                PicassoCache.getPicasso()
                        .load(jsonobject.getString("Img"))
                        .placeholder(R.drawable.ic_default_bg)
                        .error(R.drawable.ic_default_bg)
                        .into(gallery_imageview);
                title_textView.setText(jsonobject.getString("Title"));
                content_textView.setText(jsonobject.getString("Content"));
                // For the first page of five, postion 0 and num 5 give "1/5".
                String count = String.format("%d/%d", postion + 1, num);
                count_textView.setText(count);
                // getBoolean accepts a JSON true as well as the string "true"; any other value
                // throws and leaves is_collect false.
                if (jsonobject.getBoolean("Collect_status")) {
                    is_collect = true;

                    like_imageView
                            .setBackgroundResource(R.mipmap.best_collect_selected);
                } else {
                    is_collect = false;
                    like_imageView
                            .setBackgroundResource(R.mipmap.best_collect_normal);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sets the starting visibility from the shared flag. The same check runs again in
            // showData once the page becomes visible.
            if (SharepreferenceUtils.getSPFlag(getActivity(), "best_quality_introduction_bottom_show")) {
                best_quality_in_bottom_rl.setVisibility(View.VISIBLE);
                count_textView.setVisibility(View.VISIBLE);
                rlHeader.setVisibility(View.VISIBLE);
            } else {
                best_quality_in_bottom_rl.setVisibility(View.GONE);
                count_textView.setVisibility(View.GONE);
                rlHeader.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.best_quality_introduction_image:
                    // A tap on the image toggles the header, counter and bottom bar together and
                    // saves the new state. Other pages then pick it up through showData or
                    // onCreateView.
                    if (best_quality_in_bottom_rl.getVisibility() == View.GONE) {
                        best_quality_in_bottom_rl.setVisibility(View.VISIBLE);
                        count_textView.setVisibility(View.VISIBLE);
                        rlHeader.setVisibility(View.VISIBLE);
                        SharepreferenceUtils.setSPFlag(getActivity(), "best_quality_introduction_bottom_show", true);
                    } else {

                        best_quality_in_bottom_rl.setVisibility(View.GONE);
                        count_textView.setVisibility(View.GONE);
                        rlHeader.setVisibility(View.GONE);
                        SharepreferenceUtils.setSPFlag(getActivity(), "best_quality_introduction_bottom_show", false);
                    }
                    break;
                case R.id.goto_shop_button:
                    try {
                        Intent intent = new Intent(getActivity(),
                                GoodsDetailActivity.class);
                        // Goods_id must be an int, or a string that parses as one. Otherwise the
                        // exception is printed and no screen opens.
                        intent.putExtra("goods_id", jsonobject.getInt("Goods_id"));
                        startActivityWithAnim(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.best_quality_collect_fra:
                    if (isUserLoggedIn()) {
                        try {
                            //请求网络 在服务器上添加或取消收藏
                            showProgressBar();
                            final String url;
                            // The endpoint follows the current state: a collected item is deleted,
                            // an uncollected one added. The URL also serves as the request tag, as
                            // in the activity's request.
                            if (is_collect) {
                                url = "v1/collect/del";
                            } else {
                                url = "v1/collect/add";
                            }
                            Map<String, String> obj = new HashMap<String, String>();
                            obj.put("token", getDbUser().getToken());
                            // collect_type "1" is sent with the item's Best_id as obj_id. A
                            // missing Best_id throws before the request is sent, and the progress
                            // bar shown above is then never hidden.
                            obj.put("collect_type", "1");
                            obj.put("obj_id", String.valueOf(jsonobject.getInt("Best_id")));
                            RequestManager.post(
                                    getActivity(), url, false,
                                    url, obj,
                                    new RequestListener() {

                                        @Override
                                        public void requestSuccess(
                                                JSONObject json) {
                                            DBUtils.checkLoginStatus(
                                                    getActivity(),
                                                    json);
                                            // The cast assumes the host activity is a
                                            // BaseFragmentActivity, as BestQualityIntroduction is.
                                            DBUtils.updateUserToken(
                                                    getActivity(),
                                                    json,
                                                    ((BaseFragmentActivity) getActivity())
                                                            .getDbUser());
                                            hideProgressBar();
                                            try {
                                                if (json.getString("status")
                                                        .equals("200")) {
                                                    // The icon and flag change only on a "200" status,
                                                    // but the server's msg is shown whatever the status.
                                                    is_collect = !is_collect;
                                                    if (is_collect) {
                                                        like_imageView
                                                                .setBackgroundResource(R.mipmap.best_collect_selected);
                                                    } else {
                                                        like_imageView
                                                                .setBackgroundResource(R.mipmap.best_collect_normal);
                                                    }
                                                }
                                                showToast(json
                                                        .getString("msg"));

                                            } catch (Exception ignored) {
                                                ignored.printStackTrace();
                                                showToast(R.string.network_error);
                                            }
                                        }

                                        // A network failure only hides the progress bar. No
                                        // message is shown and is_collect keeps its old value.
                                        @Override
                                        public void requestError(VolleyError e) {
                                            hideProgressBar();

                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        // Request code 10000 matches the check in the activity's onActivityResult,
                        // so logging in there reloads the pages.
                        Intent intent2 = new Intent();
                        intent2.setClass(getActivity(), LoginActivity.class);
                        startActivityWithAnimation(intent2, 10000, 1);
                    }
                    break;
                case R.id.iv_header_title_bar_left:
                    // The back arrow in the header goes to the main screen through
                    // Tools.skipMainActivity rather than just closing this activity.
                    Tools.skipMainActivity(getActivity());
                    break;
                case R.id.iv_header_title_bar_right:
                    // Builds a bottom share sheet with a five-column grid. The item positions
                    // handled below run from 0 to 4.
                    Holder holder = new GridHolder(5);
                    OnClickListener clickListener = new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            switch (view.getId()) {
                                case R.id.footer_close_button:
                                    showToast("取消");
                                    break;
                            }
                            dialog.dismiss();
                        }
                    };

                    OnItemClickListener itemClickListener = new OnItemClickListener() {
                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                            // The dialog is dismissed before the share starts, so it does not stay
                            // open over the share app.
                            dialog.dismiss();
                            switch (position) {
                                case 0:
                                    wechatShare(0);
                                    break;
                                case 1:
                                    wechatShare(1);
                                    break;
                                case 2:
                                    // A Tencent instance is created here each time, before qqShare
                                    // or qqZoneShare, both of which use mTencent directly.
                                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
                                    qqShare();
                                    break;
                                case 3:
                                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
                                    qqZoneShare();
                                    break;
                                case 4:
                                    try {
                                        // ACTION_SENDTO with a bare mailto: URI matches only email
                                        // apps. When none is installed, ActivityNotFoundException
                                        // brings up the "no mail client" toast.
                                        Intent intentEmail = new Intent(Intent.ACTION_SENDTO);
                                        intentEmail.setData(Uri.parse("mailto:"));
                                        intentEmail.putExtra(Intent.EXTRA_SUBJECT, jsonobject.getString("Title"));
                                        intentEmail.putExtra(Intent.EXTRA_TEXT, jsonobject.getString("Content"));
                                        startActivity(intentEmail);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showToast("分享失败");
                                    } catch (android.content.ActivityNotFoundException e) {
                                        showToast("您还未安装邮件客户端呢");
                                    }
                                    break;
                            }
                        }
                    };

                    OnDismissListener dismissListener = new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogPlus dialog) {

                        }
                    };

                    OnCancelListener cancelListener = new OnCancelListener() {
                        @Override
                        public void onCancel(DialogPlus dialog) {
                        }
                    };

                    DialogGirdAdapter adapter = new DialogGirdAdapter(getActivity(), true);

                    DialogPlus dialog = DialogPlus.newDialog(getActivity())
                            .setContentHolder(holder)
                            .setHeader(R.layout.header)
                            .setFooter(R.layout.footer)
                            .setCancelable(true)
                            .setGravity(android.view.Gravity.BOTTOM)
                            .setAdapter(adapter)
                            .setOnClickListener(clickListener)
                            .setOnItemClickListener(itemClickListener)
                            .setOnDismissListener(dismissListener)
                            .setOnCancelListener(cancelListener)
                            .create();
                    dialog.show();
                    break;
            }
        }

        /**
         * Shares the item to WeChat as a web page: flag 0 sends it to a chat and any other value
         * to the Timeline. The install check is skipped when msgApi is null.
         */
        private void wechatShare(int flag) {
            try {

                if (msgApi != null && !msgApi.isWXAppInstalled()) {
                    showToast("您还未安装微信客户端呢");
                } else {
                    WXWebpageObject webpage = new WXWebpageObject();
                    // The item's image URL is used as the link of the shared web page.
                    webpage.webpageUrl = jsonobject.getString("Img");

                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = jsonobject.getString("Title");
                    msg.description = jsonobject.getString("Content");
                    // The thumbnail comes from the page's share URL argument, which the adapter
                    // fills with the first item's Img, not from this item's own image.
                    Bitmap thumb = PicassoCache.getPicasso()
                            .load(getArguments().getString("best_pager_share_url")).get();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    // shrink the thumbnail to roughly 32 KB
                    byte[] b = baos.toByteArray();
                    // Integer division runs before the widening, so 100,000 bytes gives 97 KB, not
                    // 97.66.
                    double mid = b.length / 1024;
                    // Above 32 KB, both sides are divided by sqrt(size/32) so the pixel area
                    // shrinks by size/32. For 97 KB, i is about 3.03 and sqrt(i) about 1.74, so a
                    // 1000x800 image becomes about 574x459.
                    if (mid > 32) {
                        double i = mid / 32;
                        thumb = Tools.zoomImage(thumb, thumb.getWidth() / Math.sqrt(i), thumb.getHeight() / Math.sqrt(i));

                    }
                    msg.setThumbImage(thumb);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the request's transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                            : SendMessageToWX.Req.WXSceneTimeline;
                    msgApi.sendReq(req);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("分享失败");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Shares to Qzone. The image list holds a fixed fallback logo, which the settings' share
         * logo replaces when one is stored. The page's share URL argument is not used here.
         */
        private void qqZoneShare() {
            try {
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", jsonobject.getString("Title"));
                params.putString("summary", jsonobject.getString("Content"));
                params.putString("targetUrl", jsonobject.getString("Img"));
                // Default image when the stored settings have no share logo.
                String url = "http://cdn.example/share_logo.png";
                IDatabaseManager databaseManager = DatabaseManager.getInstance(getActivity());
                DBLinkManWithRemark dbSetting = databaseManager.getSettingInfo();
                if (dbSetting.getShareLogo() != null) {
                    url = dbSetting.getShareLogo();
                }
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(url);
                params.putStringArrayList("imageUrl", imageUrls);
                params.putInt("cflag", 1);
                // Results come back through qqShareListener, which toasts on success or error and
                // does nothing on cancel.
                mTencent.shareToQzone(getActivity(), params,
                        qqShareListener);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("分享失败");
            }
        }

        /**
         * Shared by the QQ and Qzone shares; a cancelled share stays silent.
         */
        IUiListener qqShareListener = new IUiListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete(Object response) {
                showToast("分享成功");
            }

            @Override
            public void onError(UiError e) {
                showToast("分享失败");
            }

        };

        /**
         * Shares to QQ with the item's image URL as the link. The image is chosen in order: the
         * page's share URL argument, then the settings' share logo, then the fixed fallback logo.
         */
        private void qqShare() {
            try {

                Bundle params = new Bundle();
                params.putString("title", jsonobject.getString("Title"));
                params.putString("targetUrl", jsonobject.getString("Img"));
                params.putString("summary", jsonobject.getString("Content"));
                IDatabaseManager databaseManager = DatabaseManager.getInstance(getActivity());
                DBLinkManWithRemark dbSetting = databaseManager.getSettingInfo();
                // getArguments() is dereferenced directly here, so this path assumes the fragment
                // was built through newInstance.
                if (getArguments().getString("best_pager_share_url") != null) {
                    params.putString("imageUrl", getArguments().getString("best_pager_share_url"));
                } else {
                    if (dbSetting.getShareLogo() != null) {
                        params.putString("imageUrl", dbSetting.getShareLogo());
                    } else {
                        params.putString("imageUrl", "http://cdn.example/share_logo.png");
                    }
                }
                params.putString("appName", "心意点点");
                params.putInt("req_type", 1);
                params.putInt("cflag", 0x00);
                mTencent.shareToQQ(getActivity(), params, qqShareListener);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("分享失败");
            }
        }

    }

    /**
     * FragmentStatePagerAdapter builds pages on demand and drops them when they scroll away,
     * keeping only their saved state; each array element becomes one page.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private JSONArray jsonArray;

        public MyFragmentPagerAdapter(FragmentManager fm, JSONArray jsonArray) {
            super(fm);
            this.jsonArray = jsonArray;
        }

        @Override
        public Fragment getItem(int position) {
            BestPagerFragment fragment = null;
            try {
                // The first element's Img is passed to every page as its share image. An empty
                // array gives a count of 0, so getItem is never called on it.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                fragment = BestPagerFragment.newInstance(
                        position, jsonArray.getJSONObject(position), jsonArray.length(), jsonObject.getString("Img"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count always equals the array length that each fragment also receives as
            // num.
            return jsonArray.length();
        }

    }
}
