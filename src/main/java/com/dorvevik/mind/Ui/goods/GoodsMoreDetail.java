/*
 * Shows one product's details, passed in as a GoodsModel extra, in two switchable web views: a
 * picture-and-text page and a parameter page. It also drives the actions around them: sharing,
 * collecting, arrival notices and buying. onCreate wires every view and listener once. Later
 * clicks, touches and network callbacks change goodsModel, which the header button, back press and
 * swipe-down close broadcast under shopdetail_receiver_action. WeChat sharing goes through an
 * asynchronous Picasso load into the target field, whose callback builds and sends the request,
 * while QQ, Qzone and email share directly. Buying opens a popup whose confirm handler prices the
 * selection and starts WriteBillActivity for a result that also closes this screen.
 */
package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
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
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginActivity;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.GoodsStatus;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.Segment.YLSegmentedRadioGroup;
import com.dorvevik.mind.widget.WebViewScrollListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the radio-group, touch and click listeners itself, so onCreate can register this
 * activity for the segment control, both web views and most buttons.
 */
public class GoodsMoreDetail extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener, View.OnClickListener {
    private WebViewScrollListener webView_1;
    private WebViewScrollListener webView_2;
    private ImageView returnBack;
    private GoodsModel goodsModel;
    private ImageView ivPraise;
    private ImageView ivNotify;
    /**
     * Static and public, and replaced with a new instance each time the QQ or Qzone item is
     * chosen, just before qqShare or qqZoneShare reads it.
     */
    public static Tencent mTencent;
    /**
     * 0 selects a WeChat chat share and any other value a timeline share. It must be set before
     * the image load starts, because wechatShare reads it later from the Picasso callback.
     */
    private int wechat_share_type;
    /**
     * Holds the share grid dialog; each share-button press builds and stores a new one.
     */
    private DialogPlus dialog;
    /**
     * WeChat API handle created and registered in onCreate; the two WeChat share items check it
     * for an installed client before loading a thumbnail.
     */
    private IWXAPI msgApi;

    /**
     * Shared by qqShare and qqZoneShare; it only toasts a success or failure message and ignores
     * cancellation.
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
     * The goods_detail extra is required: goodsModel is dereferenced below without a null check,
     * and almost every later step reads it.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsModel = (GoodsModel) getIntent().getParcelableExtra("goods_detail");
        setContentView(R.layout.activity_shop_more_detail);
        PushAgent.getInstance(this).onAppStart();
        ViewGroup root = (ViewGroup) getWindow().getDecorView();
        // Runs after setContentView, so the decor view passed to Tools.changeFont already contains
        // the inflated layout.
        Tools.changeFont(this, root);
        msgApi  = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        if (goodsModel.getName() != null) {
            setCustomTitle(goodsModel.getName());
        }
        // Header back button: broadcasts the possibly changed goodsModel (collect flag and count,
        // arrival flag) and finishes, the same close path the swipe gesture in onTouch uses.
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("shopdetail_receiver_action");
                intent.putExtra("goods_detail", goodsModel);
                sendBroadcast(intent);
                finish();
            }
        });

        // Share button: logs an analytics event keyed by the goods id, then builds a bottom
        // DialogPlus grid whose item positions 0 to 4 map to WeChat chat, WeChat timeline, QQ,
        // Qzone and email.
        setRightButton(R.mipmap.btn_header_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map_1 = new HashMap<String, String>();
                map_1.put("shangpin_fenxiang_Statisti", String.valueOf(goodsModel.getId()));
                MobclickAgent.onEvent(GoodsMoreDetail.this, "shangpin_fenxiang_Statistics", map_1);

                // Five columns; the positions handled in onItemClick must match the order of the
                // adapter's items.
                Holder holder = new GridHolder(5);
                // Clicks on the header, footer or content all just close the dialog; the switch
                // tells them apart without acting on any.
                OnClickListener clickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.header_container:
                                break;
                            case R.id.footer_container:
                                break;
                            case R.id.content_container:
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                };

                OnItemClickListener itemClickListener = new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // Dismissed first, for every position including ones the switch ignores.
                        dialog.dismiss();
                        switch (position) {                                 // 微信
                            case 0: {
                                // A null msgApi skips this check; only an existing handle that
                                // reports no WeChat client stops the share with a toast.
                                if (msgApi != null && !msgApi.isWXAppInstalled()) {
                                    showToast("您还未安装微信客户端呢");
                                    break;
                                }
                                // Set before the load, because target's callback reads it when it
                                // later calls wechatShare.
                                wechat_share_type = 0;
                                DBLinkManWithRemark dbSetting = databaseManager.getSettingInfo();
                                String imageUrl;
                                // Thumbnail source, in order: the first product image if non-null,
                                // else the stored getSex() setting value, else a fixed default
                                // logo URL. qqShare uses the same order.
                                String url = goodsModel.getImagsUrl().get(0);
                                if (url != null) {
                                    imageUrl = url;
                                } else if (dbSetting.getSex() != null){
                                    imageUrl = dbSetting.getSex();
                                } else {
                                    imageUrl = "http://cdn.example/share_logo.png";
                                }
                                // Asynchronous: nothing is sent here. target.onBitmapLoaded or
                                // onBitmapFailed sends the WeChat request once Picasso finishes.
                                PicassoCache.getPicasso().load(imageUrl).into(target);
                                break;
                            }

                            case 1: {                               //朋友圈
                                if (msgApi != null && !msgApi.isWXAppInstalled()) {
                                    showToast("您还未安装微信客户端呢");
                                    break;
                                }
                                // Same flow as position 0 but with type 1, which wechatShare maps
                                // to the timeline scene.
                                wechat_share_type = 1;
                                DBLinkManWithRemark dbSetting = databaseManager.getSettingInfo();
                                String imageUrl;
                                String url = goodsModel.getImagsUrl().get(0);
                                if (url != null) {
                                    imageUrl = url;
                                } else if (dbSetting.getSex() != null){
                                    imageUrl = dbSetting.getSex();
                                } else {
                                    imageUrl = "http://cdn.example/share_logo.png";
                                }
                                PicassoCache.getPicasso().load(imageUrl).into(target);
                                break;
                            }

                            case 2: {                               // QQ
                                // A new Tencent instance is stored in the static field on every QQ
                                // choice, before qqShare uses it.
                                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", GoodsMoreDetail.this);
                                qqShare();
                                break;
                            }

                            case 3: {
                                // Same as QQ but for Qzone; qqZoneShare ignores product images and
                                // uses only the setting value or the default logo.
                                mTencent =Tencent.createInstance("YOUR_QQ_APP_ID", GoodsMoreDetail.this);
                                qqZoneShare();
                                break;
                            }                               // Qzone

                            case 4: {
                                // ACTION_SENDTO with a bare mailto: URI limits the handlers to
                                // mail apps. The subject is the product name, and the body joins
                                // the product link and gift story as the format string lays out.
                                Intent data=new Intent(Intent.ACTION_SENDTO);
                                data.setData(Uri.parse("mailto:"));
                                data.putExtra(Intent.EXTRA_SUBJECT, goodsModel.getName());
                                String detail = String.format("http://shop.example/goods_item?id=%s", String.valueOf(goodsModel.getId()));
                                String string = String.format("%s\'\n\'%s", detail, goodsModel.getGiftStory());    // 邮件内容
                                data.putExtra(Intent.EXTRA_TEXT, string);
                                // With no mail app installed, startActivity throws
                                // ActivityNotFoundException, which becomes a toast instead of a
                                // crash.
                                try {
                                    startActivity(data);
                                } catch (ActivityNotFoundException e) {
                                    showToast("您还未安装邮件客户端呢");
                                }
                                break;
                            }                               // Email
                            default:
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

                // Built fresh on each press with mContext from the base activity; its items fill
                // the five-column grid.
                DialogGirdAdapter adapter = new DialogGirdAdapter(mContext, true);

                // Cancelable and anchored at the bottom; the dismiss and cancel listeners are
                // empty, so closing the dialog has no side effects.
                dialog = DialogPlus.newDialog(mContext)
                        .setContentHolder(holder)
                        .setHeader(R.layout.header)
                        .setFooter(R.layout.footer)
                        .setCancelable(true)
                        .setGravity(Gravity.BOTTOM)
                        .setAdapter(adapter)
                        .setOnClickListener(clickListener)
                        .setOnItemClickListener(itemClickListener)
                        .setOnDismissListener(dismissListener)
                        .setOnCancelListener(cancelListener)
                        .create();
                dialog.show();
            }
        });

        // Segment control switching between the two web views; onCheckedChanged handles the
        // selection.
        YLSegmentedRadioGroup segmented = (YLSegmentedRadioGroup) findViewById(R.id.shopDetailRadioGroup);
        segmented.setOnCheckedChangeListener(this);
        segmented.setIsRound(true);
        segmented.setActiveColor(getResources().getColor(R.color.segment_selected));
        segmented.setInactiveColor(getResources().getColor(R.color.white));

        ivPraise = (ImageView) findViewById(R.id.iv_goods_more_praise);
        LinearLayout likeImageView = (LinearLayout) findViewById(R.id.ll_goods_more_praise);
        likeImageView.setOnClickListener(this);
        // The heart icon starts from the collect flag passed in; changeCollectedStated keeps it in
        // step after later toggles.
        if (goodsModel.isCollectStatus()) {
            ivPraise.setBackgroundResource(R.mipmap.btn_little_love_pressed);
        } else {
            ivPraise.setBackgroundResource(R.mipmap.btn_little_love_normal);
        }

        Button buySelf = (Button) findViewById(R.id.button5);
        buySelf.setOnClickListener(this);
        Button buyHim = (Button) findViewById(R.id.button4);
        buyHim.setOnClickListener(this);
        // When getGoodsOut() is 2, only one buy button stays, labelled with getOutside_platform().
        // In that case onClick opens getOutLink() in WebViewShow for either button instead of the
        // popup.
        if (goodsModel.getGoodsOut() == 2) {
            buySelf.setVisibility(View.GONE);
            buyHim.setText(goodsModel.getOutside_platform());
        }

        LinearLayout llNormal = (LinearLayout) findViewById(R.id.shopMoreDetailbottomFL);
        LinearLayout llSellOver = (LinearLayout) findViewById(R.id.ll_goods_more_bottom);            // 卖光
        LinearLayout llUnderCarriage = (LinearLayout) findViewById(R.id.ll_goods_more_bottom_2);     // 下架
        LinearLayout llNotify = (LinearLayout) findViewById(R.id.ll_goods_more_notify);
        ivNotify = (ImageView) findViewById(R.id.iv_goods_more_notify);
        llNotify.setOnClickListener(this);

        // Exactly one of three bottom panels is shown. UNDER_CARRIAGE_DOOS or DELETE_DOOS shows
        // the removed panel; otherwise a non-zero getNumber() shows the normal buy bar, and zero
        // shows the sold-out panel.
        if (goodsModel.getStatus() == GoodsStatus.UNDER_CARRIAGE_DOOS | goodsModel.getStatus() == GoodsStatus.DELETE_DOOS) {
            llUnderCarriage.setVisibility(View.VISIBLE);
            llNormal.setVisibility(View.GONE);
            llSellOver.setVisibility(View.GONE);
        } else {
            if (goodsModel.getNumber() != 0) {                      // 还有货
                llNormal.setVisibility(View.VISIBLE);
                llSellOver.setVisibility(View.GONE);
                llUnderCarriage.setVisibility(View.GONE);
            } else {                                                //无货
                llSellOver.setVisibility(View.VISIBLE);
                // In the sold-out panel the notify icon shows only when an arrival notice is
                // already registered; sendGoodsArrivedRequest turns it on after a successful
                // request.
                if (goodsModel.isArrived()) {
                    ivNotify.setVisibility(View.VISIBLE);
                } else {
                    ivNotify.setVisibility(View.GONE);
                }
                llNormal.setVisibility(View.GONE);
                llUnderCarriage.setVisibility(View.GONE);
            }
        }

        //图文详情
        webView_1= (WebViewScrollListener) findViewById(R.id.shopDetailWebView_1);
        // The picture-and-text page starts visible. LOAD_NO_CACHE makes every open load the page
        // from the network rather than the cache.
        webView_1.getSettings().setBuiltInZoomControls(false);
        // The touch listener is this activity, which tracks the pull-down-to-close gesture without
        // consuming events.
        webView_1.setOnTouchListener(this);
        webView_1.setVisibility(View.VISIBLE);
        webView_1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);            // 不从缓存加载
        webView_1.loadUrl(goodsModel.getDetailUrl());
        // Both web views share one progress bar; the isProgressBarShown checks stop it being shown
        // twice or hidden when already hidden.
        webView_1.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!isProgressBarShown()) {
                    showProgressBar();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means links tapped inside the page are neither loaded nor opened
                // elsewhere, so the view stays on the detail URL.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                // A load error hides the spinner and shows a network error toast.
                showToast(R.string.network_json_error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
            }
        });

        //产品参数
        webView_2= (WebViewScrollListener) findViewById(R.id.shopDetailWebView_2);
        // Parameter page, loaded up front but hidden until the second segment is chosen; same
        // settings and client logic as the first web view.
        webView_2.getSettings().setBuiltInZoomControls(false);
        webView_2.setOnTouchListener(this);
        webView_2.setVisibility(View.GONE);
        webView_2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);            // 不从缓存加载
        webView_2.loadUrl(goodsModel.getSpec());
        webView_2.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!isProgressBarShown()) {
                    showProgressBar();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (isProgressBarShown()) {
                hideProgressBar();
                }
                showToast(R.string.network_json_error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
            }
        });
        // Attaches the scroll watchers that show or hide the back-to-top button.
        webViewScroolChangeListener();

        // The back-to-top button starts hidden; onClick scrolls both web views to the top.
        returnBack = (ImageView) findViewById(R.id.shopDetailMoreReturnBack);
        returnBack.setOnClickListener(this);
        returnBack.setVisibility(View.GONE);
    }

    /**
     * Kept in a field because Picasso holds targets only weakly. A local Target could be collected
     * before the thumbnail arrives, and then wechatShare would never run.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Encodes the bitmap as full-quality JPEG only to measure its size; these bytes are
            // not sent.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            // Integer division truncates to whole kilobytes before widening to double. Above 32,
            // width and height are each divided by the square root of mid/32, cutting the pixel
            // count by that ratio. Example: 100 KB gives i = 3.125 and a square root of about
            // 1.768, so a 1080 x 1080 bitmap is requested at about 611 x 611.
            double mid = b.length / 1024;
            if (mid > 32.0) {
                double i = mid / 32.0;
                bitmap = Tools.zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i), bitmap.getHeight() / Math.sqrt(i));
                wechatShare(bitmap);
            } else {
                wechatShare(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Falls back to the launcher icon as the thumbnail, so a failed image download still
            // produces a share.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            wechatShare(thumb);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Builds a WeChat webpage message that links to the product page. It uses the name as title,
     * the gift story as description and the given bitmap as thumbnail.
     */
    private void wechatShare(Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = String.format("http://shop.example/goods_item?id=%s", String.valueOf(goodsModel.getId()));

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = goodsModel.getName();
        msg.description = goodsModel.getGiftStory();
        msg.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction id from the current time in milliseconds, distinct for requests sent in
        // different milliseconds.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Type 0 sends to a chat session; any other value sends to the timeline.
        req.scene = (wechat_share_type == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        msgApi.sendReq(req);
    }

    /**
     * Qzone share with title, subtitle and product link, plus a one-entry image list taken from
     * the stored setting value or the default logo; results go to qqShareListener. mTencent must
     * be set first, which the dialog's Qzone item does.
     */
    private void qqZoneShare() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", goodsModel.getName());
        params.putString("summary", goodsModel.getSubTitle());
        params.putString("targetUrl", String.format("http://shop.example/goods_item?id=%s", String.valueOf(goodsModel.getId())));
        String url = "http://cdn.example/share_logo.png";
        DBLinkManWithRemark dbSetting = databaseManager.getSettingInfo();
        if (dbSetting.getSex() != null) {
            url = dbSetting.getSex();
        }
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(url);
        params.putStringArrayList("imageUrl", imageUrls);
        params.putInt("cflag", 1);
        mTencent.shareToQzone(GoodsMoreDetail.this, params, qqShareListener);
    }


    /**
     * QQ share with the same title, link and subtitle. The image follows the same order as the
     * WeChat share (first image, setting value, default logo), and an app name is added to the
     * bundle.
     */
    private void qqShare() {
        final Bundle params = new Bundle();
        params.putString("title", goodsModel.getName());//必填：分享的标题
        params.putString("targetUrl", String.format("http://shop.example/goods_item?id=%s", String.valueOf(goodsModel.getId())));//必填：跳转网址
        params.putString("summary", goodsModel.getSubTitle());
        String imageUrl;
        DBLinkManWithRemark dbSetting = databaseManager.getSettingInfo();
        List<String> imageUrls = goodsModel.getImagsUrl();
        // Reads element 0 directly, so the image list must hold at least one entry; a null entry
        // falls through to the fallbacks.
        String url = imageUrls.get(0);
        if (url != null) {
            imageUrl = url;
            params.putString("imageUrl", imageUrl);//必填：图片地址
        } else if (dbSetting.getSex() != null){
            imageUrl = dbSetting.getSex();
            params.putString("imageUrl", imageUrl);//必填：图片地址
        } else {
            imageUrl = "http://cdn.example/share_logo.png";
            params.putString("imageUrl", imageUrl);//必填：图片地址
        }

        params.putString("appName", "心意点点");
        params.putInt("req_type", 1);
        params.putInt("cflag", 0);
        mTencent.shareToQQ(GoodsMoreDetail.this, params, qqShareListener);
    }

    /**
     * Pairs with onPause to report this screen's session to Umeng analytics.
     */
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

    // 点击物理按键返回键
    @Override
    public void onBackPressed(){
        // Hardware back sends the same broadcast as the header button. It then cancels requests
        // registered under this activity as tag in the shared queue, and leaves navigation to
        // Tools.skipMainActivity instead of calling finish.
        Intent intent = new Intent("shopdetail_receiver_action");
        intent.putExtra("goods_detail", goodsModel);
        sendBroadcast(intent);
        RequestManager.mRequestQueue.cancelAll(this);
        Tools.skipMainActivity(this);
    }

    /**
     * Central click handler for the back-to-top button, the collect heart, both buy buttons and
     * the notify panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopDetailMoreReturnBack:
                // Resets both web views, including the hidden one, so a segment switch afterwards
                // also starts at the top.
                webView_1.scrollTo(0,0);
                webView_2.scrollTo(0,0);
                break;
            case R.id.ll_goods_more_praise: {
                // Collecting needs a login; without one the login screen opens and no request is
                // sent.
                if (!isLogin()) {
                   startAnimatedActivity(new Intent(this, LoginActivity.class));
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("shangpin_xihuan_statistic", String.valueOf(goodsModel.getId()));
                    MobclickAgent.onEvent(this, "shangpin_xihuan_statistic", map);
                    collectAndCancel();
                }
                break;
            }
            case R.id.button5: {
                // button5 and button4 share the same logic and differ only in the analytics event
                // logged before the popup opens.
                if (goodsModel.getGoodsOut() == 2) {
                    Intent intent = new Intent(this, WebViewShow.class);
                    intent.putExtra("web_url", goodsModel.getOutLink());
                    startAnimatedActivity(intent);
                } else {
                    Map<String, String> map_2 = new HashMap<String, String>();
                    map_2.put("songziji_statistics", String.valueOf(goodsModel.getId()));
                    MobclickAgent.onEvent(this, "songziji_statistics", map_2);
                    showPopWindow();
                }
                break;
            }
            case R.id.button4: {
                if (goodsModel.getGoodsOut() == 2) {
                    Intent intent = new Intent(this, WebViewShow.class);
                    intent.putExtra("web_url", goodsModel.getOutLink());
                    startAnimatedActivity(intent);
                } else {
                    Map<String, String> map_1 = new HashMap<String, String>();
                    map_1.put("songta_statistics", String.valueOf(goodsModel.getId()));
                    MobclickAgent.onEvent(this, "songta_statistics", map_1);
                    showPopWindow();
                }
                break;
            }
            case R.id.ll_goods_more_notify:
                if (!isLogin()) {
                    startAnimatedActivity(new Intent(this, LoginActivity.class));
                } else {
                    // Only sends when no notice is registered yet, so taps after a successful
                    // request do nothing.
                    if (!goodsModel.isArrived()) {
                        sendGoodsArrivedRequest();
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Registers an arrival notice for this goods id with the user's token. On status 200 the
     * notify icon is shown and isArrived is set, which also blocks further requests from the click
     * handler; other statuses toast the server's msg.
     */
    private void sendGoodsArrivedRequest() {
        showProgressBar();
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("token", dbUser.getToken());
        obj.put("type", "1");
        obj.put("obj_id", String.valueOf(goodsModel.getId()));
        RequestManager.post(this, "v1/notify/add", false, "v1/notify/add", obj, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                DBUtils.checkLoginStatus(GoodsMoreDetail.this, json);
                if (json.optInt("status") == 200) {
                    ivNotify.setVisibility(View.VISIBLE);
                    goodsModel.setIsArrived(true);
                } else {
                    Tools.showToast(json.optString("msg"));
                }
            }

            @Override
            public void requestError(VolleyError e) {
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                showToast(VolleyErrorHelper.getMessage(e, mContext));
            }
        });
    }

    /**
     * 收藏或取消收藏
     */
    private void collectAndCancel() {
        // The progress bar shown here is hidden in both the success and error callbacks.
        showProgressBar();
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("token", dbUser.getToken());
        obj.put("collect_type", "1");
        obj.put("obj_id", String.valueOf(goodsModel.getId()));
        // The endpoint comes from the current state: collected goods call the delete path and
        // others the add path. The same string is passed twice to RequestManager.post.
        RequestManager.post(this, goodsModel.isCollectStatus() ? "v1/collect/del" : "v1/collect/add", false, goodsModel.isCollectStatus() ? "v1/collect/del" : "v1/collect/add", obj, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                String msg = json.optString("msg");
                int status = json.optInt("status");
                DBUtils.checkLoginStatus(GoodsMoreDetail.this, json);
                DBUtils.updateUserToken(GoodsMoreDetail.this, json, getDbUser());
                // Only status 200 flips the local state, so a failed request leaves the icon and
                // count unchanged; the server msg is toasted whatever the status.
                if (status == 200) {
                    changeCollectedStated();
                }
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                Tools.showToast(msg);
            }

            @Override
            public void requestError(VolleyError e) {
                showToast(VolleyErrorHelper.getMessage(e, mContext));
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
            }
        });
    }

    /**
     * Flips the collect flag, then moves the count by one in the matching direction and updates
     * the heart. Example: collected with count 5 becomes uncollected with 4, and pressing again
     * gives collected with 5. The flag must flip first, because the count direction and the icon
     * read the new value.
     */
    private void changeCollectedStated() {
        goodsModel.setCollectStatus(!goodsModel.isCollectStatus());
        int collectNum = goodsModel.getCollectNum();
        goodsModel.setCollectNum(goodsModel.isCollectStatus() ? ++collectNum : --collectNum);
        ivPraise.setBackgroundResource(goodsModel.isCollectStatus() ? R.mipmap.btn_little_love_pressed : R.mipmap.btn_little_love_normal);
    }

    //判断webView是否滚动到底部
    private void webViewScroolChangeListener() {
        // Same rule for each web view. Whenever the scaled content height exceeds the visible
        // bottom edge (height plus scrollY), the back-to-top button is shown, and at scrollY 0 it
        // is hidden. Example: content height 2000 at scale 1.5 gives 3000, and a 1200 px view
        // scrolled to 500 reaches 1700, so the button shows. At the very bottom neither branch
        // runs and the button keeps its last state.
        webView_1.setOnCustomScroolChangeListener(new WebViewScrollListener.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                float webViewContentHeight  =   webView_1.getContentHeight() *   webView_1.getScale();   // webView的高度
                float webViewNowHeight      =   webView_1.getHeight() + webView_1.getScrollY();         // 当前webView的高度

                if (webViewContentHeight - webViewNowHeight > 0.00) {
                    returnBack.setVisibility(View.VISIBLE);
                }

                // Checked after the first test, so at the top hiding wins even when content
                // remains below.
                if (webView_1.getScrollY()==0) {
                    returnBack.setVisibility(View.GONE);
                }
            }
        });
        // Both listeners write the same returnBack button. onCheckedChanged hides it on every
        // segment switch, and the newly shown view changes it again only when it scrolls.
        webView_2.setOnCustomScroolChangeListener(new WebViewScrollListener.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                float webViewContentHeight  =   webView_2.getContentHeight() *   webView_2.getScale();   // webView的高度
                float webViewNowHeight      =   webView_2.getHeight() + webView_2.getScrollY();         // 当前webView的高度

                if (webViewContentHeight - webViewNowHeight > 0.00) {
                    returnBack.setVisibility(View.VISIBLE);
                }

                if (webView_2.getScrollY() == 0) {
                    returnBack.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Shows exactly one web view per segment, logs which segment was chosen and hides the
        // back-to-top button; other ids do nothing.
        switch (checkedId) {
            case R.id.radioBtn_1:
                MobclickAgent.onEvent(this, "tuwenmiaoshu_statistics");
                webView_1.setVisibility(View.VISIBLE);
                webView_2.setVisibility(View.GONE);
                returnBack.setVisibility(View.GONE);
                break;
            case R.id.radioBtn_2:
                MobclickAgent.onEvent(this, "lipincanshu_statistics");
                webView_2.setVisibility(View.VISIBLE);
                webView_1.setVisibility(View.GONE);
                returnBack.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Raw Y of the touch-down when the touched web view was at its top. It is -1 when the gesture
     * started or moved while scrolled, which rules that gesture out as a close swipe.
     */
    private float downY = 0.0f;

    /**
     * Pull-down-to-close gesture, shared by both web views.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
               if (v.getScrollY() == 0) {
                   downY = event.getRawY();
               } else {
                   downY = -1;
               }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (v.getScrollY() > 0) {
                    downY = -1;
                }
                break;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            float distance = event.getRawY() - downY;
            // Closes only when the view is still at the top, the gesture started at the top, and
            // the finger moved down more than a third of the Tools.getScreemWidth value. Example:
            // 1080 gives a 356.4 px threshold, so a drag from 200 to 600 (400 px) closes with the
            // same broadcast as the header button. downY > 0 also rejects a touch-down at raw Y 0.
            if (v.getScrollY() <= 0 && downY > 0 && distance > Tools.getScreemWidth(this) * 0.33f){
                Intent intent = new Intent("shopdetail_receiver_action");
                intent.putExtra("goods_detail", goodsModel);
                sendBroadcast(intent);
                finish();
            }
        }
        // Returns false so the web view still receives every event and scrolls normally.
        return false;
    }

    /**
     * 显示popwindow
     *
     */
    private void showPopWindow() {
        // Opens the purchase popup for this goods and sets the activity window to half opacity;
        // each closing path below restores full opacity.
        final MyGoodsPopWindow pop = new MyGoodsPopWindow(this, goodsModel);
        // A non-null background is what lets a focusable PopupWindow close on outside touches and
        // back presses on older platform versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        backgroundAlpha(0.5f);
        pop.showAtLocation(findViewById(R.id.shop_more_detail_mai_rel),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pop.setOnComfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the popup is closed, opacity restored and the login screen
                // opened.
                if (!isLogin()) {
                    pop.setFocusable(false);
                    backgroundAlpha(1f);
                    pop.dismiss();
                    startAnimatedActivity(new Intent(GoodsMoreDetail.this, LoginActivity.class));
                } else {
                    GoodsModel g = pop.getData();
                    // Goods with attributes need both a selected sub-item and a non-zero quantity
                    // before ordering; goods without attributes need only the quantity. A failed
                    // check toasts and leaves the popup open.
                    if (g.isHasAttr()) {
                        if (g.getSelectSub() == null) {
                            Tools.showToast("请选择规格");
                        } else if (g.getChooseNum() == 0) {
                            Tools.showToast("请选择商品数量");
                        } else {
                            Intent intent = new Intent(GoodsMoreDetail.this, WriteBillActivity.class);
                            g.setSelectAttIds(pop.getGamsData());
                            // The unit price is the event price when the goods has an event and a
                            // non-zero getPrice(), otherwise the discount price. The selected
                            // sub-item's price is added per unit. Example: event price 10, sub
                            // price 2 and quantity 3 give 30 + 6 = 36, stored as 36.00.
                            if (g.isHasEvent() && g.getPrice()!=0) {
                                double price = g.getEvent().getPrice() * g.getChooseNum() + g.getSelectSub().getPrice() * g.getChooseNum();
                                g.setRealPrice(String.format("%.2f", price));
                            } else {
                                double price = g.getDisPrice() * g.getChooseNum() + g.getSelectSub().getPrice() * g.getChooseNum();
                                g.setRealPrice(String.format("%.2f", price));
                            }

                            intent.putExtra("goods", g);
                            // Request code 2005 is matched in onActivityResult, where a successful
                            // order closes this screen as well.
                            startAnimatedActivityForResult(intent, 2005);
                            backgroundAlpha(1f);
                            pop.setFocusable(false);
                            pop.dismiss();
                        }
                    } else if (g.getChooseNum() == 0) {
                        Tools.showToast("请选择商品数量");
                    } else {
                        Intent intent = new Intent(GoodsMoreDetail.this, WriteBillActivity.class);
                        // Same price rule without a sub-item: event price 15 and quantity 2 give
                        // 30.00, and with no event or a zero getPrice() the discount price is
                        // used.
                        if (g.isHasEvent()&& g.getPrice()!=0) {
                            g.setRealPrice(String.format("%.2f", g.getEvent().getPrice() * g.getChooseNum()));
                        } else {
                            g.setRealPrice(String.format("%.2f", g.getDisPrice() * g.getChooseNum()));
                        }
                        intent.putExtra("goods", g);
                        startAnimatedActivityForResult(intent, 2005);
                        backgroundAlpha(1f);
                        pop.setFocusable(false);
                        pop.dismiss();
                    }
                }
            }
        });

        // The delete control and dismissal both restore opacity and clear focus, so the dimming
        // ends with the popup.
        pop.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundAlpha(1f);
                pop.setFocusable(false);
                pop.dismiss();
            }
        });

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
    }

    /**
     * 设置屏幕透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // Sets the whole window's alpha: 0.5 makes the activity half transparent behind the popup,
        // and 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 2005 is handled. It passes RESULT_OK on to this activity's
        // caller and finishes, without the goods broadcast that the other exits send.
        if (resultCode == Activity.RESULT_OK && requestCode == 2005) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
