/*
 * Shows the detail page for one goods item whose id arrives as the goods_id intent extra. From
 * this page the user can like the item, add it to the gift basket, send it as a gift, share it or
 * open online customer service. onCreate binds views, attaches listeners and then starts two
 * independent requests: the detail request fills the shared goodsModel field and setAll renders
 * it, while a second request fills the related-goods strip. Handlers that act on the goods check
 * goodsModel for null first, so they do nothing before the detail response arrives. Basket counts
 * come from the server for logged-in users and from the local database for guests, and both paths
 * end in setBadgeNum.
 */
package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.BaseData;
import com.dorvevik.mind.Api.model.BasketNum;
import com.dorvevik.mind.Api.model.RelationGoods;
import com.dorvevik.mind.Api.model.Spec;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.StatisticsUploader;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Gallery.PhotoPreviewActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.goods.AttrPop.GoodsBuyPopup;
import com.dorvevik.mind.Ui.goods.AttrPop.GoodsServicePopup;
import com.dorvevik.mind.Ui.popup.ShareDialog;
import com.dorvevik.mind.adapter.ImagePagerAdapter2;
import com.dorvevik.mind.adapter.RelationGoodsAdapter;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBGoods;
import com.dorvevik.mind.model.EventModel;
import com.dorvevik.mind.model.GoodsAttrValueModel;
import com.dorvevik.mind.model.GoodsAttributeModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.GoodsStatus;
import com.dorvevik.mind.model.GoodsSubModel;
import com.dorvevik.mind.model.Share;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.BitmapHelper;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.BadgeView;
import com.dorvevik.mind.widget.Banner.ViewPageIondicator.CirclePageIndicator;
import com.dorvevik.mind.widget.CustomeScrollView;
import com.dorvevik.mind.widget.GoodDetailCountDownTimerView;
import com.dorvevik.mind.widget.SimplePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick switch serves the bottom bar, the service and
 * flash-sale rows and the return-to-top button; the title bar buttons, scroll view and adapters
 * get their own anonymous listeners in initListener.
 */
public class GoodsDetailActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Title bar drawn over the banner; the scroll listener in initListener fades its background
     * from transparent to opaque white as the page scrolls.
     */
    private RelativeLayout titleBar;
    private TextView title;
    private ImageButton shareBtn;
    private ImageButton backBtn;
    private ImageButton basketBtn;

    /**
     * Scroll container whose vertical offset drives both the title bar alpha and the visibility of
     * the return-to-top button.
     */
    private CustomeScrollView mainLayout;
    private ViewPager goods_detail_banner;
    private CirclePageIndicator goods_detail_indicator;

    /**
     * Feeds the banner pages; its URL list is set from goodsModel after the detail response and is
     * later passed whole to the full-screen photo preview.
     */
    private ImagePagerAdapter2 goodsDetailImageAdapter;

    private TextView goods_detail_goods_name;// 主标题
    private TextView tv_goods_detail_goods_subtitle;// 副标题
    private TextView goods_detail_price;// 实际价格
    private TextView goods_detail_market_price;//市场价格

    private LinearLayout ll_tag;

    /******** 底部布局 **********/
    private LinearLayout goods_detail_bottom_1_layout;
    /**
     * Exactly one of the three bottom bars is visible at a time, chosen by switchBottomLayout: 1
     * for in stock, 2 for out of stock, anything else for off shelf or deleted.
     */
    private LinearLayout goods_detail_bottom_2_layout;
    private LinearLayout goods_detail_bottom_3_layout;

    // 有货时的布局
    private ImageView goods_detail_bottom_kefu;      // 在线客服
    private ImageView iv_goods_detail_bottom_1_like; // 喜欢，或不喜欢
    private TextView btn_goods_detail_addcart;       // 加入礼物篮
    private TextView btn_goods_detail_send;          // 直接赠送
    private LinearLayout goods_detail_bottom_1_like_layout; //点赞按钮

    /********** 猜你喜欢 *********/
    private RecyclerView rv_lookother;  //猜你喜欢
    /**
     * Created in initViews but attached to rv_lookother only when related goods arrive, so the
     * strip shows nothing until then.
     */
    private RelationGoodsAdapter goodsRelationAdapter;
    private LinearLayout ll_lookother;



    /**
     * Filled from the detail response and null until then; like toggling, guiGe and the
     * customer-service card all read it, and switchLikeOrUnlike changes its collect count.
     */
    private GoodsModel goodsModel;

    /****** 商品描述 ****/
    private TextView tv_gooods_descrip;
    private LinearLayout ll_descrip;

    // 规格配置
    private LinearLayout rl_attrs;

    // 服务保证
    private LinearLayout rl_service;

    // 产品故事
    private LinearLayout ll_story;

    /********
     * 抢购布局
    ***********/
    private RelativeLayout rl_qianggou;
    /**
     * Runs a start/stop countdown for event types 1 to 4, but for types 5 and 6 it only shows
     * fixed text set by setEventLayout.
     */
    private GoodDetailCountDownTimerView tv_qianggou_time;
    private TextView tv_qianggou_title;
    private TextView tv_qianggou_benefit;

    // 商品价格
    private RelativeLayout rl_price;

    // 在线客服
    private LinearLayout ll_kefu;
    /**
     * Badge on the customer-service icon showing unread messages; switchKeFuBadgeView updates it
     * at start-up and on every listener callback.
     */
    private BadgeView keFuBadgeView;

    /**
     * Basket badge on the title bar; setBadgeNum hides it when the count is zero or the basket
     * button is not visible.
     */
    private BadgeView badgeView; // 礼物篮上的角标

    /**
     * Kept so that a share tap while the dialog is still showing does not open a second dialog on
     * top of it.
     */
    private ShareDialog sharePop;


    /**
     * Hidden at start; the scroll listener shows it once the page has scrolled at least one screen
     * height, and tapping it scrolls back to the top.
     */
    private ImageView returnIV; //返回顶部
    /**
     * The last buy popup opened by add-to-basket or send; both click cases refuse to open a new
     * one while it is showing, and onActivityResult refreshes it.
     */
    private GoodsBuyPopup pop;


    /**
     * Last basket size fetched from the server; only getBasketNum updates it, and the
     * add-to-basket confirm compares it against the 20-item limit.
     */
    private int goodsCount = 0; // 显示礼物篮数量


    /**************单个商品礼物篮加中 需要的参数 *******/
    int goodsId[] = new int[1];
    /**
     * Together with goodsId above, these one-element arrays are filled in the add-to-basket
     * confirm handler and sent as whole arrays by addGoods, so the request carries one goods id,
     * one sub id and one quantity.
     */
    int goodsSubId[] = new int[1];
    int goodsNum[] = new int[1];

    /**
     * Binds every view field and sets its static look; it must run before initListener and
     * initData because both use the views and the two adapters created here.
     */
    private void initViews() {

        titleBar = (RelativeLayout) find(R.id.title_bar);
        title = (TextView) find(R.id.title_text);
        shareBtn = (ImageButton) find(R.id.title_right_1);
        backBtn = (ImageButton) find(R.id.title_left_1);
        basketBtn = (ImageButton) find(R.id.title_right_2);

        find(R.id.title_divider).setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
        basketBtn.setVisibility(View.VISIBLE);
        // The text title is hidden so only the back, share and basket buttons sit over the banner
        // image.
        title.setVisibility(View.GONE);
        basketBtn.setImageResource(R.mipmap.icon_cart_normal);

        mainLayout = (CustomeScrollView) find(R.id.mainLayout);

        goods_detail_banner = (ViewPager) find(R.id.goods_detail_banner);

        goods_detail_indicator = (CirclePageIndicator) find(R.id.goods_detail_indicator);

        goods_detail_goods_name = (TextView) find(R.id.goods_detail_goods_name);
        tv_goods_detail_goods_subtitle = (TextView) find(R.id.tv_goods_detail_goods_subtitle);
        goods_detail_price = (TextView) find(R.id.goods_detail_price);
        goods_detail_market_price = (TextView) find(R.id.goods_detail_market_price);

        ll_kefu = (LinearLayout) find(R.id.ll_kefu);
        goods_detail_bottom_kefu = (ImageView) find(R.id.goods_detail_bottom_kefu);

        goods_detail_bottom_1_like_layout = (LinearLayout) find(R.id.goods_detail_bottom_1_like_layout);
        iv_goods_detail_bottom_1_like = (ImageView) find(R.id.iv_goods_detail_bottom_1_like);
        btn_goods_detail_addcart = (TextView) find(R.id.btn_goods_detail_addcart);
        btn_goods_detail_send = (TextView) find(R.id.btn_goods_detail_send);
        goods_detail_bottom_3_layout = (LinearLayout) find(R.id.goods_detail_bottom_3_layout);
        goods_detail_bottom_2_layout = (LinearLayout) find(R.id.goods_detail_bottom_2_layout);
        goods_detail_bottom_1_layout = (LinearLayout) find(R.id.goods_detail_bottom_1_layout);

        ll_lookother = (LinearLayout) find(R.id.ll_lookother);
        rv_lookother = (RecyclerView) find(R.id.rv_lookother);

        rl_qianggou = (RelativeLayout) find(R.id.rl_qianggou);
        tv_qianggou_time = (GoodDetailCountDownTimerView) find(R.id.tv_qianggou_time);
        tv_gooods_descrip = (TextView) find(R.id.tv_gooods_descrip);
        tv_qianggou_title = (TextView) find(R.id.tv_qianggou_title);
        tv_qianggou_benefit = (TextView) find(R.id.tv_qianggou_benefit);

        rl_attrs = (LinearLayout) find(R.id.rl_attrs);
        rl_service = (LinearLayout) find(R.id.rl_service);
        ll_descrip = (LinearLayout) find(R.id.ll_descrip);
        ll_story = (LinearLayout) find(R.id.ll_story);

        rl_price = (RelativeLayout) find(R.id.rl_price);
        returnIV = (ImageView) find(R.id.iv_return);
        ll_tag = (LinearLayout) find(R.id.ll_tag);

        returnIV.setVisibility(View.GONE);

        /*设置图片宽高，保证是正方形*/
        ViewGroup.LayoutParams layoutParams = goods_detail_banner.getLayoutParams();
        // Width and height both take the screen width so the banner is square; on a
        // 1080-pixel-wide screen it becomes 1080 by 1080.
        layoutParams.height = AppUtils.getScreenWidth(this);
        layoutParams.width = AppUtils.getScreenWidth(this);
        goods_detail_banner.setLayoutParams(layoutParams);
        goods_detail_banner.setBackgroundResource(R.mipmap.googsdetail_imgbg);
        // Strikes through the market price so it reads as the old price beside the selling price.
        goods_detail_market_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);

        backBtn.setImageResource(R.mipmap.icon_back_with_background);
        shareBtn.setImageResource(R.mipmap.icon_share_with_background);

        goodsDetailImageAdapter = new ImagePagerAdapter2();
        goods_detail_banner.setAdapter(goodsDetailImageAdapter);
        // Binds the dot indicator to the banner so its filled dot follows the current page.
        goods_detail_indicator.setViewPager(goods_detail_banner);

        //设置指示器圆点样式
        final float density = getResources().getDisplayMetrics().density;
        goods_detail_indicator
                .setBackgroundColor(Color.TRANSPARENT);
        // Radius is 3 dp converted to pixels; with a density of 3.0 the dots get a 9-pixel radius.
        goods_detail_indicator.setRadius(3 * density);
        goods_detail_indicator.setPageColor(ContextCompat.getColor(this,
                R.color.c9));
        goods_detail_indicator.setFillColor(ContextCompat.getColor(this,
                R.color.c1));
        goods_detail_indicator.setStrokeColor(Color.TRANSPARENT);
        goods_detail_indicator.setStrokeWidth(0);

        // Badge anchored to the basket button; its text and visibility are set later by
        // setBadgeNum.
        badgeView = new BadgeView(this, basketBtn);
        badgeView.setTextSize(getResources().getDimension(
                R.dimen.badgetext_size));

        keFuBadgeView = new BadgeView(this, goods_detail_bottom_kefu);
        keFuBadgeView.setTextSize(getResources().getDimension(
                R.dimen.badgetext_size));
        keFuBadgeView.setOffset(0, -1);
        // Seeds the service badge with the current unread count before the change listener is
        // registered in initListener.
        switchKeFuBadgeView(Unicorn.getUnreadCount());

        // The related-goods adapter exists from the start so initListener can attach its item
        // click listener before any data arrives.
        goodsRelationAdapter = new RelationGoodsAdapter();
    }

    /**
     * 这是描述视图
     */
    private View getAttrsView() {
        // Inflates a fresh key/value row on each call, because setAll adds one separate row per
        // parameter entry to rl_attrs.
        View view = LayoutInflater.from(this).inflate(
                R.layout.goods_attrs_item1, null);
        return view;
    }

    /**
     * Sends add or remove collect to the server depending on like, and only on success updates
     * goodsModel, the heart icon and the count, then shows a toast.
     */
    private void likeOrUnlike(final String goodsId, final boolean like) {
        // Without the application object nothing happens at all, not even the progress bar.
        if (mindApplication != null) {
            showProgressBar();

            if (like) {

                // The id string comes from goodsModel.getId() plus an empty string, so it parses
                // back to an int here; delCollect below takes the string form unchanged.
                mindApplication.api.addCollect(this,
                        dbUser.getToken(), 1,
                        Integer.parseInt(goodsId),
                        new ApiCallbackListener() {
                            @Override
                            public void onSuccess(Object data) {
                                handleCollectResult((BaseData) data);
                            }

                            @Override
                            public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                                // The progress bar is hidden only if still shown, since another
                                // callback may already have hidden it.
                                if (isProgressBarShown()) {
                                    hideProgressBar();
                                }
                                showToast(error.getMsg());
                            }

                            public void handleCollectResult(BaseData model) {
                                if (isProgressBarShown()) {
                                    hideProgressBar();
                                }
                                // The collect status is set before switchLikeOrUnlike, so a later
                                // tap on the like button goes to the remove branch; the broadcast
                                // carries the goods refresh action for any registered receiver.
                                goodsModel.setCollectStatus(true);
                                switchLikeOrUnlike(true);
                                showToast("添加喜欢成功");
                                sendBroadcast(new Intent(
                                        "cn.dorvevik.mind.broadcastreceiverregister.REFRESHGOODS"));
                            }
                        });
            } else {
                mindApplication.api.delCollect(this, dbUser.getToken(), 1, goodsId,
                        new ApiCallbackListener() {
                            @Override
                            public void onSuccess(Object data) {
                                handleCollectResult((BaseData) data);
                            }

                            @Override
                            public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                                if (isProgressBarShown()) {
                                    hideProgressBar();
                                }
                                showToast(error.getMsg());

                            }

                            public void handleCollectResult(BaseData model) {
                                if (isProgressBarShown()) {
                                    hideProgressBar();
                                }
                                // Mirror of the add branch: status false first, then icon and
                                // count down by one, toast and the same refresh broadcast.
                                goodsModel.setCollectStatus(false);
                                switchLikeOrUnlike(false);
                                showToast("取消喜欢成功");
                                sendBroadcast(new Intent(
                                        "cn.dorvevik.mind.broadcastreceiverregister.REFRESHGOODS"));
                            }
                        });
            }

        }
    }

    /**
     * Sets the heart icon and moves collectNum by one in the same direction, so 12 becomes 13 on
     * like and 11 on unlike; setAll saves and restores the count because it needs only the icon.
     */
    private void switchLikeOrUnlike(boolean like) {
        int c = goodsModel.getCollectNum();
        if (like) {
            iv_goods_detail_bottom_1_like
                    .setImageResource(R.mipmap.goodsdetail_collected);
            goodsModel.setCollectNum(c + 1);
        } else {
            iv_goods_detail_bottom_1_like
                    .setImageResource(R.mipmap.goodsdetail_collection);
            goodsModel.setCollectNum(c - 1);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        // Views first, then listeners, then data: initData starts requests whose callbacks write
        // into views and adapters that must already be bound.
        initViews();
        initListener();
        initData();

    }

    /**
     * Goods id read from the intent in initData; 0 is the default when the extra is absent.
     */
    private int goods_id = 0;

    /**
     * Reads the goods id, leaves the screen with a toast if it is 0, otherwise logs the view to
     * analytics and the behaviour record and starts the detail and related-goods requests.
     */
    private void initData() {
        Intent intent = getIntent();
        goods_id = intent.getIntExtra("goods_id", 0);
        if (intent == null || goods_id == 0) {
            // onBackPressed here only calls finish, so the activity closes without ever sending a
            // request.
            AppUtils.showToast("参数出错");
            onBackPressed();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("goods_id", goods_id + "");
            MobclickAgent.onEvent(this, "goods_detail_click", map);
            StatisticsUploader.uploadIndex = 1;
            // Logged-in users are recorded with their user id and token, guests with empty strings
            // for both; the goods id is always sent as text.
            if (getDbUser() != null && !TextUtils.isEmpty(getDbUser().getToken())) {
                StatisticsUploader.BehaviourRecord.record(getDbUser().getUserInfo().getUserId(),getDbUser().getToken(), goods_id + "", this);
            }else{
                StatisticsUploader.BehaviourRecord.record("","", goods_id+"", this);
            }
            // The two requests run in parallel and do not depend on each other; a failure of one
            // leaves the other section intact.
            sendGoodsDetailRequest(goods_id);
            getRelationOrderGoods(goods_id);
        }

    }

    /**
     * Posts the detail request, parses data.goods into goodsModel on status 200 and renders it; an
     * error shows a toast and leaves the page without goods info.
     */
    private void sendGoodsDetailRequest(int goods_id) {


        showProgressBar();
        java.util.Map<String, String> params = new HashMap<String, String>();
        // The token is added only for logged-in users; guests send the goods id alone.
        if (isLogin()) {

            params.put("token", dbUser.getToken());
        }
        params.put("goods_id", String.valueOf(goods_id));
        ApiClient.post2(this, "v1/goods", false, "v1/goods", params,
                new RequestCallback() {

                    @Override
                    public void requestError(RequestError error) {
                        showToast(error.toString());
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }

                    }

                    @Override
                    public void requestSuccess(JSONObject json) {
                        String msg = json.optString("msg");
                        // Checked before the status, so an expired-login response logs the user
                        // out even when the status is not 200.
                        AuthUtil.logoutIfExpired(GoodsDetailActivity.this, json);
                        int status = json.optInt("status");
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        if (status == 200) {
                            JSONObject jsonData = json.optJSONObject("data");
                            if (jsonData != null) {
                                try {
                                    // Parsing runs inside try so a malformed goods object is
                                    // printed and swallowed, leaving goodsModel as returned and
                                    // the page unrendered if it threw.
                                    goodsModel = GoodsModel
                                            .parseJSONData(jsonData
                                                    .optJSONObject("goods"));
                                    if (goodsModel != null) {
                                        // Banner images are set before setAll so the pictures and
                                        // the text appear in the same pass.
                                        goodsDetailImageAdapter
                                                .setImageUrls(goodsModel
                                                        .getImagsUrl());
                                        setAll();
                                        Map<String,String> statMap = new HashMap<>();
                                        statMap.put("shangpin_detail_statistics_id", String.valueOf(goodsModel.getId()));
                                        MobclickAgent.onEvent(GoodsDetailActivity.this,"shangpin_detail_statistics",statMap);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            AppUtils.showToast(msg);
                        }
                    }
                });
    }

    /**
     * Renders every section from goodsModel: titles, prices, like icon, bottom bar, story, flash
     * sale, detail images and spec rows. Sections with no data are set to GONE rather than left
     * empty.
     */
    private void setAll() {
        if (goodsModel == null) {
            return;
        }

        rl_price.setVisibility(View.VISIBLE); // 现在开始显示商品信息

        // 主标题
        goods_detail_goods_name.setText(goodsModel.getName());
        // 副标题
        if (TextUtils.isEmpty(goodsModel.getSubTitle()) || goodsModel.getSubTitle().equals("null")) {
            // The subtitle is hidden when it is empty or is the literal text null.
            tv_goods_detail_goods_subtitle.setVisibility(View.GONE);
        } else {
            tv_goods_detail_goods_subtitle.setText(goodsModel.getSubTitle());
        }

        //实际价格
        String m1 = AppUtils.formatNumber(goodsModel.getPrice());
        // The regular price is shown first and replaced below only when an event of type 1, 2 or 5
        // supplies its own price.
        goods_detail_price.setText(m1);

        if (goodsModel.isHasEvent()) {
            // Only these three event types override the displayed price; types 3, 4 and 6 still
            // show the regular price while the flash-sale row is visible.
            if (1 == goodsModel.getEvent().getType() || 2 == goodsModel.getEvent().getType() || 5 == goodsModel.getEvent().getType()) {
                String m2 = AppUtils.formatNumber(goodsModel.getEvent().getPrice());
                m1 = AppUtils.formatNumber(goodsModel.getPrice());
                goods_detail_price.setText(m2); //优惠价格；
            }
        }

        //市场价格
        if (goodsModel.getMarketPrice() == 0) {
            // The market price is hidden when it is zero or when its formatted text equals the
            // displayed price text, so 99 against a shown 99 hides it, while 129 against 99 shows
            // the struck-through ¥129 form.
            goods_detail_market_price.setVisibility(View.GONE);
        } else {
            String m = AppUtils.formatNumber(goodsModel.getMarketPrice());
            if (m.equals(goods_detail_price.getText().toString()))
                goods_detail_market_price.setVisibility(View.GONE);
            else {
                goods_detail_market_price.setVisibility(View.VISIBLE);
                goods_detail_market_price.setText("¥" + m);
            }
        }

        // switchLikeOrUnlike always shifts the count by one, so the server's count is saved and
        // written back to keep it unchanged while the icon is set.
        int collectNum = goodsModel.getCollectNum();
        switchLikeOrUnlike(goodsModel.isCollectStatus());// 喜欢or不喜欢
        goodsModel.setCollectNum(collectNum);


        // Off-shelf or deleted goods get bar 3 regardless of stock; otherwise a non-zero number
        // means in stock and 0 means out of stock.
        if (goodsModel.getStatus() == GoodsStatus.UNDER_CARRIAGE_DOOS
                || goodsModel.getStatus() == GoodsStatus.DELETE_DOOS) {
            switchBottomLayout(3);
        } else if (goodsModel.getNumber() != 0) {
            switchBottomLayout(1);
        } else {
            switchBottomLayout(2);
        }

        // 产品故事
        String giftStory = goodsModel.getGiftStory();
        // With no story text the whole story block is hidden instead of showing an empty
        // description.
        if (TextUtils.isEmpty(giftStory)) {
            ll_story.setVisibility(View.GONE);
        } else {
            tv_gooods_descrip.setText(giftStory);
        }

        // 抢购配置
        if (goodsModel.isHasEvent()) {
            // setEventLayout can still hide this row again if the event object itself is null.
            rl_qianggou.setVisibility(View.VISIBLE);
            setEventLayout(goodsModel.getEvent());
        } else {
            rl_qianggou.setVisibility(View.GONE); // 不是抢购
        }


        // Captured once so the Picasso transformation below scales every detail image to the same
        // full screen width.
        int screenWidth = AppUtils.getScreenWidth(this);
        // 描述图片和页面
        List<GoodsModel.DetailInfo> detailInfo = goodsModel.getDetailInfo();
        // Only the first DetailInfo entry is read; each of its URLs becomes a full-width ImageView
        // appended to ll_descrip in list order.
        if (detailInfo != null && (detailInfo.size() > 0)) {

            GoodsModel.DetailInfo mInfo = detailInfo.get(0);
            if (mInfo.getDetail() != null && mInfo.getDetail().size() > 0) {
                for (String url : mInfo.getDetail()) {
                    ImageView iv = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    iv.setLayoutParams(params);

                    // The transformation scales each downloaded bitmap to the screen width, and
                    // its key is the URL so Picasso caches each transformed image separately.
                    Picasso.with(this)
                            .load(url)
                            .transform(new Transformation() {
                                @Override
                                public Bitmap transform(Bitmap source) {
                                    return BitmapHelper.getInstance().scaleToWidth(source, screenWidth);
                                }

                                @Override
                                public String key() {
                                    return url;
                                }
                            })
                            .into(iv);
                    ll_descrip.addView(iv);
                }
            } else {
                ll_descrip.setVisibility(View.GONE);
            }
        } else {
            ll_descrip.setVisibility(View.GONE);
        }

        List<GoodsModel.ParamsInfo> paramsInfo = goodsModel.getParamsInfo();

        // As with detail images, only the first ParamsInfo entry is used; each key/value pair
        // becomes one inflated row added to rl_attrs.
        if (paramsInfo != null && paramsInfo.size() > 0) {
            rl_attrs.setVisibility(View.VISIBLE);
            GoodsModel.ParamsInfo info = paramsInfo.get(0);
            if (info.getDetail() != null && info.getDetail().size() > 0) {
                for (GoodsModel.paramsDetail pInfo : info.getDetail()) {
                    View v = getAttrsView();
                    TextView protocolName = (TextView) v
                            .findViewById(R.id.tv_name);
                    TextView protocolDesc = (TextView) v
                            .findViewById(R.id.tv_content);
                    protocolName.setText(pInfo.getKey());
                    protocolDesc.setText(pInfo.getValue());
                    rl_attrs.addView(v);
                }
            } else {
                rl_attrs.setVisibility(View.GONE);
            }
        } else {
            rl_attrs.setVisibility(View.GONE);
        }


    }


    /**
     * 切换抢购商品
     */
    private void setEventLayout(EventModel eventModel) {
        // Fills the flash-sale row from the event: the title always, then a benefit label and
        // either a running countdown or fixed text depending on the event type.
        if (eventModel == null) {
            rl_qianggou.setVisibility(View.GONE);
        } else {
            rl_qianggou.setVisibility(View.VISIBLE);
            tv_qianggou_title.setText(eventModel.getTitle());
            switch (eventModel.getType()) {
                // Types 1 to 4 all run the countdown from start_time to end_time and differ only
                // in the benefit label prefix.
                case 1:
                    tv_qianggou_benefit.setText("让利" + eventModel.getPoint());
                    tv_qianggou_time.setStartTime(eventModel.getStart_time());
                    tv_qianggou_time.setStopTime(eventModel.getEnd_time());
                    tv_qianggou_time.start();
                    break;
                case 2:
                    tv_qianggou_benefit.setText("折扣" + eventModel.getPoint());
                    tv_qianggou_time.setStartTime(eventModel.getStart_time());
                    tv_qianggou_time.setStopTime(eventModel.getEnd_time());
                    tv_qianggou_time.start();
                    break;
                case 3:
                    tv_qianggou_benefit.setText("仅剩" + eventModel.getPoint());
                    tv_qianggou_time.setStartTime(eventModel.getStart_time());
                    tv_qianggou_time.setStopTime(eventModel.getEnd_time());
                    tv_qianggou_time.start();
                    break;
                case 4:
                    tv_qianggou_benefit.setText("仅剩" + eventModel.getPoint());
                    tv_qianggou_time.setStartTime(eventModel.getStart_time());
                    tv_qianggou_time.setStopTime(eventModel.getEnd_time());
                    tv_qianggou_time.start();
                    break;
                // Type 5 shows no countdown; the timer view shows a text built from the event
                // limit instead.
                case 5:
                    tv_qianggou_benefit.setText("仅剩" + eventModel.getPoint());
                    tv_qianggou_time.setTextString("前" + eventModel.getLimit() + "台特价");
                    break;
                // Type 6 also skips the countdown and shows the event slogan as plain text.
                case 6:
                    tv_qianggou_benefit.setText("仅剩" + eventModel.getPoint());
                    tv_qianggou_time.setTextString(eventModel.getSlogan());
                    break;
                // Unknown types leave only the title set, with the benefit and timer views as they
                // were in the layout.
                default:
                    break;
            }
        }
    }

    /**
     * Wires the shared onClick handler to its views, then the per-view anonymous listeners; it
     * relies on initViews having created both adapters.
     */
    private void initListener() {
        ll_kefu.setOnClickListener(this);
        goods_detail_bottom_1_like_layout.setOnClickListener(this);
        btn_goods_detail_addcart.setOnClickListener(this);
        btn_goods_detail_send.setOnClickListener(this);
        rl_attrs.setOnClickListener(this);
        rl_service.setOnClickListener(this);
        rl_qianggou.setOnClickListener(this);
        returnIV.setOnClickListener(this);

        // Registered here and removed in onDestroy with false; leaving out the removal would keep
        // this activity referenced by the Unicorn listener list.
        addUnreadCountChangeListener(true);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Shares only after the goods has loaded: title and subtitle go into the Share object, the
        // first banner image is attached only if it is a non-empty string, and an analytics event
        // is sent.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsModel != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("goods_id", String.valueOf(goodsModel.getId()));
                    MobclickAgent.onEvent(getApplicationContext(), "goods_detail_share_click", map);

                    Share share = new Share();
                    share.setTitle(goodsModel.getName());
                    share.setDesc(goodsModel.getSubTitle());

                    List<String> urls = goodsModel.getImagsUrl();
                    if (urls != null && urls.size() != 0
                            && !TextUtils.isEmpty(urls.get(0)))
                        share.setImg(urls.get(0));
                    // The share link is built from the goods id alone, so it is the same for every
                    // user.
                    share.setUrl("http://wechat.shop.example/goods_item?id=" + goodsModel.getId());

                    // A new dialog is created only when none exists or the last one is closed, so
                    // repeated taps cannot stack dialogs.
                    if (sharePop == null || !sharePop.isShowing()) {
                        sharePop = new ShareDialog(GoodsDetailActivity.this,
                                databaseManager, share);
                        sharePop.showAtLocation(backBtn, Gravity.CENTER | 0, 0,
                                0);
                    }
                }
            }
        });
        // Fades the title bar and toggles the return button from the current vertical offset l on
        // every scroll change.
        mainLayout.setOnScrollViewListener(new CustomeScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int author, int l, int dx, int dy) {

                // Alpha is the offset over the view height, doubled and capped at 1, then scaled
                // to 255; with a height of 1000, l of 250 gives 0.5 and alpha 127, and any l from
                // 500 up gives a fully opaque bar.
                float alphaFloat = (float) l
                        / (mainLayout.getMeasuredHeight());
                alphaFloat *= 2.0f;
                if (alphaFloat > 1.0f) {
                    alphaFloat = 1.0f;
                }
                float aFloat = alphaFloat * 255;
                // At the very top the background is removed rather than set to a zero-alpha
                // colour.
                if (l == 0) {
                    titleBar.setBackgroundDrawable(null);
                } else {
                    ColorDrawable drawable = new ColorDrawable(Color.argb(
                            (int) aFloat, 255, 255, 255));
                    titleBar.setBackgroundDrawable(drawable);
                }

                // The return-to-top button appears once the offset reaches one full screen height,
                // for example 1920 pixels on a 1920-pixel-tall screen.
                if (l >= AppUtils.getScreenHeight(GoodsDetailActivity.this))
                    returnIV.setVisibility(View.VISIBLE);
                else
                    returnIV.setVisibility(View.GONE);
            }
        });


        // 猜你喜欢
        goodsRelationAdapter.setOnItemClickListener(new RelationGoodsAdapter.GoodsItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // This local shadows the goodsModel field and holds the tapped related item; its
                // gid opens a new instance of this same activity on top of the current one.
                RelationGoods goodsModel = goodsRelationAdapter.getGoodsAt(position);
                Intent intent = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
                intent.putExtra("goods_id", goodsModel.getGid());
                startAnimatedActivity(intent);
                Map<String, String> map = new HashMap<String, String>();
                map.put("goods_id", goodsModel.getGid() + "");
                MobclickAgent.onEvent(GoodsDetailActivity.this, "goods_detail_recommend_click", map);

            }
        });

        // 查看礼物篮
        basketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart opens whether or not the goods has loaded; only the analytics event
                // needs the goods id, so it is sent only after loading.
                Intent intent = new Intent(getContext(), ShoppingCartActivity.class);
                startAnimatedActivity(intent);
                if (null != goodsModel) {
                    Map<String, String> map = new HashMap<>();
                    map.put("goods_id", String.valueOf(goodsModel.getId()));
                    MobclickAgent.onEvent(getContext(), "goods_detail_basket_click", map);
                }
            }
        });

        goodsDetailImageAdapter
                .setOnPageClickListener(new ImagePagerAdapter2.ImagePageClickListener() {

                    @Override
                    public void onImageClick(int position) {
                        // Positions outside the adapter's page range are ignored before building
                        // the preview intent.
                        if (position < 0
                                || position >= goodsDetailImageAdapter.getCount())
                            return;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("images",
                                goodsDetailImageAdapter.getImageUrls());
                        // A freshly created Intent has no extras, so this returns the default and
                        // p always equals the clicked position.
                        int p = intent.getIntExtra("position", position);
                        bundle.putInt("position", p);
                        intent.putExtras(bundle);
                        intent.setClass(GoodsDetailActivity.this,
                                PhotoPreviewActivity.class);
                        // The preview is started for a result; onActivityResult does not look at
                        // the request code, only at RESULT_OK and whether the buy popup is
                        // showing.
                        startAnimatedActivity(intent, 1);

                    }
                });

    }

    /**
     * Relays Unicorn unread-count changes to the service badge; the same instance is passed to
     * both register and unregister so removal matches.
     */
    private UnreadCountChangeListener listener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            switchKeFuBadgeView(count);
        }
    };

    /**
     * True registers and false unregisters the field listener.
     */
    private void addUnreadCountChangeListener(boolean register) {
        Unicorn.addUnreadCountChangeListener(listener, register);
    }

    /**
     * Hides the badge at zero and otherwise shows the count, capped as text at 99+, so 150 unread
     * shows 99+ and 7 shows 7.
     */
    private void switchKeFuBadgeView(int count) {
        if (count == 0) {
            if (keFuBadgeView.isShown()) {
                keFuBadgeView.hide();
            }
        } else {
            if (count > 99) {
                keFuBadgeView.setText("99+");
            } else {
                keFuBadgeView.setText("" + count);
            }
            if (!keFuBadgeView.isShown()) {
                keFuBadgeView.show();
            }
        }
    }

    /**
     * Guests get the login dialog. Logged-in users open the service chat only if Unicorn reports
     * the service available, carrying a product card built from goodsModel; otherwise the tap does
     * nothing.
     */
    private void qiYuKefu() {
        if (!isLogin()) {
            LoginHelper.getInstance().showLoginDialog(getContext());
        } else if (Unicorn.isServiceAvailable()) {
            // 如果当前页面有href（例如是一个URL等），请在这里填写，没有的话写null
            String guiGe = guiGe();
            // The consult source carries the detail URL and a page title, and the product card
            // below adds picture, name, URL, the spec text from guiGe and the discount price as a
            // note.
            ConsultSource source = new ConsultSource(goodsModel.getDetailUrl(), "商品详情","custom information string");
            // 商品链接或标题，点击后发送
            source.productDetail = new ProductDetail.Builder()
                    .setPicture(goodsModel.getImagUrl())     //必填
                    .setTitle(goodsModel.getName())          //必填
                    .setUrl(goodsModel.getDetailUrl())       //必填
                    .setDesc(guiGe)                          //可选
                    .setNote(" ¥" + goodsModel.getDisPrice())//可选
                    .create();
            source.groupId = 74126L;
            Unicorn.openServiceActivity(GoodsDetailActivity.this, "在线客服", source);
        }

    }

    /**
     * 商品规格
     */
    private String guiGe() {
        // Builds one text entry per sub model: the names of attribute values whose ids appear in
        // the sub's id string, comma joined, then price and stock. Ids 3 and 7 naming Red and
        // Large, price 99 and stock 5 give Red,Large ¥99 x5; with a semicolon, and further subs
        // are appended after it.
        String desc = "";

        ArrayList<GoodsSubModel> subList = goodsModel.getListSub();
        if (subList != null) {
            for (GoodsSubModel subModel : subList) {
                String ids = subModel.getAttrValusIds();
                List<GoodsAttributeModel> attrs = goodsModel
                        .getListGoodsAttr();

                for (GoodsAttributeModel goodsAttr : attrs) {
                    List<GoodsAttrValueModel> attrValues = goodsAttr
                            .getListGv();
                    for (GoodsAttrValueModel attrValue : attrValues) {
                        // The id string is split on runs of non-digits, so any separator works,
                        // and each value id is compared as text against the pieces.
                        if (Arrays.asList(ids.split("\\D+")).contains("" + attrValue.getId())) {
                            desc += attrValue.getName() + ",";
                        }
                    }

                }

                // 去掉末尾的逗号
                if (desc.endsWith(",")) {
                    // Removes the comma after the last value name before the price is appended.
                    desc = desc.substring(0, desc.length() - 1);
                }
                desc += " ¥" + subModel.getPrice();
                desc += " x" + subModel.getGoodsRepertory() + ";";

            }
        }

        return desc;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so the default back handling is never run.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the views registered in initListener; each case that uses
        // goodsModel checks it for null or returns early.
        switch (v.getId()) {
            // Customer service opens only after the goods has loaded, because qiYuKefu builds the
            // product card from goodsModel.
            case R.id.ll_kefu:
                if (null != goodsModel) {
                    Map<String, String> map = new HashMap<>();
                    map.put("goods_id", goodsModel.getId() + "");
                    MobclickAgent.onEvent(GoodsDetailActivity.this, "goods_detail_service_click", map);
                    qiYuKefu();
                }

                break;
            // Guests get the login dialog; logged-in users toggle based on the current collect
            // status, so a collected item is removed and an uncollected one is added.
            case R.id.goods_detail_bottom_1_like_layout:
                if (goodsModel != null) {
                    if (isLogin()) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("goods_id", String.valueOf(goodsModel.getId()));
                        MobclickAgent.onEvent(GoodsDetailActivity.this, "goods_detail_like_click", map);
                        if (goodsModel.isCollectStatus()) {
                            likeOrUnlike(goodsModel.getId() + "", false);
                        } else {
                            likeOrUnlike(goodsModel.getId() + "", true);
                        }
                    } else {
                        LoginHelper.getInstance().showLoginDialog(getContext());
                    }
                }
                break;
            // Ignored while a buy popup is showing or before the goods loads; otherwise opens the
            // buy popup in mode 1, whose confirm adds the chosen item to the basket.
            case R.id.btn_goods_detail_addcart:
                if (pop != null && pop.isShowing()) {
                    return;
                }
                if (goodsModel == null)
                    return;
                Map<String, String> map = new HashMap<>();
                map.put("jiaruliwulan_statistics",
                        String.valueOf(goodsModel.getId()));
                MobclickAgent.onEvent(GoodsDetailActivity.this, "jiaruliwulan_statistics", map);
                //加入礼物篮接口
                pop = new GoodsBuyPopup(this, goodsModel);
                pop.setHolderVisible(true);
                pop.setMode(1);
                pop.setOnConfirmListener(new GoodsBuyPopup.OnConfirmListener() {
                    @Override
                    public void onConfirm(GoodsModel model) {

                        // The check reduces to goodsCount + 1 > 20, so a basket already holding 20
                        // items shows the full-basket prompt instead of adding.
                        if (!TextUtils.isEmpty("" + goodsCount) && Integer.parseInt("" + goodsCount) + 1 > 20) {
                            GoodsBuyPopup.animateToCart = false;
                            String text = "你的礼物篮已满，请将部分礼物移至收藏后再添加新的礼物";
                            showPop(text);
                        } else {
                            if (model != null) {
                                if (isLogin()) {
                                    // Logged-in users add through the server: the three
                                    // one-element arrays get the goods id, the selected sub id or
                                    // 0 when none is selected, and the popup's buy count.
                                    goodsId[0] = model.getId();
                                    goodsSubId[0] = model.getSelectSub() != null ? model.getSelectSub().getId() : 0;
                                    goodsNum[0] = GoodsBuyPopup.buyCount;
                                    addGoods();
                                } else {
                                    // 本地数据库维护,判断是否同种类型，如果是，那么刷新数量
                                    DBGoods dbGoods = databaseManager.getDBGoodsDetailByGoodsId(String.valueOf(model.getId()));
                                    // Guests use the local cart: a record with the same goods id
                                    // and the same selected sub id gets its stored quantity raised
                                    // by exactly one, regardless of the buy count; any other case
                                    // writes a new record built from the model.
                                    if (dbGoods != null) {
                                        //判断商品属性id,如果相同，那么数量加1 ，
                                        if (model.getSelectSub() != null && dbGoods.getGoodsSubId().equals(String.valueOf(model.getSelectSub().getId()))) {
                                            dbGoods.setGoodsNum(String.valueOf(Integer.parseInt(dbGoods.getGoodsNum()) + 1));
                                            databaseManager.addOrUpdateCart(dbGoods);
                                        } else {
                                            databaseManager.addOrUpdateCart(DBGoods.fromModel(model));
                                        }
                                    } else { // 没有添加过，直接添加即可；
                                        databaseManager.addOrUpdateCart(DBGoods.fromModel(model));
                                    }
                                    List<DBGoods> list = databaseManager.getCartList();
                                    // The guest badge shows the number of local cart records, not
                                    // the sum of their quantities.
                                    setBadgeNum(list.size());
                                }
                            }
                        }
                    }
                });
                // The popup is anchored to the back button's window and centred on screen.
                pop.showAtLocation(backBtn, Gravity.CENTER | 0, 0, 0);

                break;
            // Sending requires login and a loaded goods; the confirm opens the bill page with the
            // selected model, and no basket change is made here.
            case R.id.btn_goods_detail_send:
                if (pop != null && pop.isShowing()) {
                    return;
                }
                if (goodsModel == null)
                    return;
                if (!isLogin()) {
                    LoginHelper.getInstance().showLoginDialog(getContext());

                } else {
                    Map<String, String> map2 = new HashMap<String, String>();
                    map2.put("goods_id", String.valueOf(goodsModel.getId()));
                    MobclickAgent.onEvent(GoodsDetailActivity.this, "goods_detail_sent_click", map2);
                    pop = new GoodsBuyPopup(this, goodsModel);
                    pop.setHolderVisible(true);
                    pop.setOnConfirmListener(new GoodsBuyPopup.OnConfirmListener() {
                        @Override
                        public void onConfirm(GoodsModel model) {
                            if (model != null) {
                                Intent intent = new Intent(GoodsDetailActivity.this, WriteBillActivity.class);
                                intent.putExtra("goods", model);
                                // Request code 2005 is not checked in onActivityResult, which only
                                // refreshes the buy popup if it is still showing.
                                startAnimatedActivityForResult(intent, 2005);
                            }
                        }

                    });
                    pop.showAtLocation(backBtn, Gravity.CENTER | 0, 0, 0);
                }
                break;

            // The service popup opens even before the goods loads; only the analytics event
            // depends on goodsModel.
            case R.id.rl_service: // 服务保证
                if (null != goodsModel) {
                    Map<String, String> map3 = new HashMap<>();
                    map3.put("goods_id", "" + goodsModel.getId());
                    MobclickAgent.onEvent(GoodsDetailActivity.this, "goods_detail_description_click", map3);
                }

                final GoodsServicePopup servicePopup = new GoodsServicePopup(this);
                servicePopup.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        servicePopup.dismiss();
                    }
                });

                // Shown at the bottom of the decor view, and its confirm button is the only way
                // wired here to close it.
                servicePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;

            // Opens the event goods list with the event id and this goods id; the row is only
            // visible when setAll found an event.
            case R.id.rl_qianggou:
                if (null != goodsModel) {

                    Intent intent = new Intent(this, OtherEventGoodsActivity.class);
                    intent.putExtra("event_id", goodsModel.getEvent().getEvent_id());// 这是 eventid
                    intent.putExtra("goods_id", goodsModel.getId());
                    startAnimatedActivity(intent);
                }

                break;

            case R.id.iv_return:
                // Smooth scroll to the top; the scroll listener then hides this button and clears
                // the title bar background.
                mainLayout.smoothScrollTo(0, 0);
                break;

            default:
                break;
        }

    }

    /**
     * Shows the full-basket prompt above the add button: the primary button just closes it, and
     * the secondary opens the cart first.
     */
    private void showPop(String text) {
        final SimplePopupWindow popup = new SimplePopupWindow(GoodsDetailActivity.this, text, "前往礼物篮", null);

        // A background drawable together with focus lets the popup close on an outside touch or
        // the back key.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.setFocusable(false);
                popup.dismiss();
            }
        });

        popup.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转礼物篮逻辑
                Intent intent = new Intent(GoodsDetailActivity.this, ShoppingCartActivity.class);
                startAnimatedActivity(intent);
                popup.setFocusable(false);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup.setFocusable(false);
                popup.dismiss();
            }
        });
        popup.showAtLocation(btn_goods_detail_addcart, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
    }


    /**
     * 切换底部布局
     */
    private void switchBottomLayout(int layoutId) {
        // Any value other than 1 or 2 shows the off-shelf bar, so setAll passes 3 for off-shelf or
        // deleted goods.
        if (layoutId == 1) { // 有货时的布局
            goods_detail_bottom_1_layout.setVisibility(View.VISIBLE);
            goods_detail_bottom_2_layout.setVisibility(View.GONE);
            goods_detail_bottom_3_layout.setVisibility(View.GONE);

        } else if (layoutId == 2) { // 缺货时的布局
            goods_detail_bottom_1_layout.setVisibility(View.GONE);
            goods_detail_bottom_2_layout.setVisibility(View.VISIBLE);
            goods_detail_bottom_3_layout.setVisibility(View.GONE);
        } else { // 下架，
            goods_detail_bottom_1_layout.setVisibility(View.GONE);
            goods_detail_bottom_2_layout.setVisibility(View.GONE);
            goods_detail_bottom_3_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求猜你喜欢
     */
    private void getRelationOrderGoods(int goods_id) {
        // Fetches goods related to this one and shows them in a horizontal strip; an empty list or
        // a failure hides the whole section.
        if (mindApplication != null) {
            mindApplication.api.getRelationOrderGoods(GoodsDetailActivity.this, goods_id, new ApiCallbackListener() {
                @Override
                public void onSuccess(Object data) {
                    handleRelationGoods((List<RelationGoods>) data);
                }

                public void handleRelationGoods(List<RelationGoods> model) {
                    // Null and empty lists are both treated as no related goods.
                    if (model == null || (model != null && model.size() == 0)) {
                        ll_lookother.setVisibility(View.GONE);
                    } else {
                        ll_lookother.setVisibility(View.VISIBLE);
                        goodsRelationAdapter.setGoods(model);
                        // The layout manager and adapter are set on each success, so the strip
                        // scrolls horizontally with the latest list.
                        rv_lookother.setLayoutManager(new LinearLayoutManager(GoodsDetailActivity.this, LinearLayoutManager.HORIZONTAL, false));
                        rv_lookother.setAdapter(goodsRelationAdapter);
                    }

                }

                @Override
                public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                    ll_lookother.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 获取商品所有规格名
     */
    private void getGoodsSpec(int goods_id) {
        if (mindApplication != null) {
            mindApplication.api.getGoodsSpec(GoodsDetailActivity.this, goods_id, new ApiCallbackListener() {
                @Override
                public void onSuccess(Object data) {
                    handleSpecs((List<Spec>) data);

                }

                @Override
                public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                }

                public void handleSpecs(List<Spec> model) {

                }
            });
        }
    }

    /**
     * Posts the one-item add request built from the three arrays, then on status 200 notifies cart
     * observers and refetches the basket count for the badge.
     */
    private void addGoods() {
        showProgressBar();

        Map<String, Object> params = new HashMap<String, Object>();
        // Each value is an int array rather than a single int, so the request sends lists with one
        // element each.
        params.put("token", dbUser.getToken());
        params.put("goods_id", goodsId);
        params.put("goods_sub_id", goodsSubId);
        params.put("num", goodsNum);
        Map<String, String> goodsDetailMap = new HashMap<>();
        goodsDetailMap.put("goods_id", goodsId[0] + "");
        MobclickAgent.onEvent(this, "goods_detail_cart_click", goodsDetailMap);
        // The activity itself is passed as the request tag alongside the params.
        ApiClient
                .postParams(this, "v1/gift_basket/add", false, this, params, new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                    }

                    @Override
                    public void requestSuccess(JSONObject json) {
                        hideProgressBar();
                        // Expired logins are handled and any new token from the response is saved
                        // before the status is checked.
                        AuthUtil.logoutIfExpired(GoodsDetailActivity.this, json);
                        AuthUtil.saveTokenFromResponse(GoodsDetailActivity.this,
                                json, dbUser);

                        String msg = json.optString("msg");
                        int status = json.optInt("status");
                        Logger.log(json.toString());
                        if (status == 200) {
                            // Cart observers are told about the change before the count refresh,
                            // so other screens can update independently of this badge.
                            getMindApplication().getObservable().setCartMessage();
                            getBasketNum();//每次添加礼物篮获取数量小红点

                        } else {
                            showToast(msg);
                        }

                    }
                });
    }

    // 设置礼物篮上的数字；

    private void setBadgeNum(int num) {
        // Hides the badge for a zero count or when the basket button is hidden; otherwise sets the
        // number and shows it if not already shown.
        if (num == 0 || (basketBtn.getVisibility() != View.VISIBLE)) {
            badgeView.hide();
        } else {
            badgeView.setText(num + "");
            if (!badgeView.isShown()) {
                badgeView.show();
            }
        }

    }

    /**
     * 获取礼物篮数量
     */
    private void getBasketNum() {
        // Only logged-in users fetch the server count, which updates goodsCount, the badge and the
        // saved token together.
        if (isLogin()) {
            if (mindApplication != null) {
                mindApplication.api.getBasketNum(GoodsDetailActivity.this, dbUser.getToken(), new ApiCallbackListener() {
                    @Override
                    public void onSuccess(Object data) {
                        handleBasketNum((BasketNum) data);
                    }

                    @Override
                    public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                        showToast(error.getMsg());
                    }

                    public void handleBasketNum(BasketNum basketNum) {
                        if (basketNum != null) {
                            AuthUtil.saveToken(GoodsDetailActivity.this, basketNum.getToken(), dbUser);
                            goodsCount = basketNum.getNum();
                            setBadgeNum(basketNum.getNum());
                        }
                    }
                });

            } else {
                // With no application object yet, it is fetched here and no request is sent; the
                // count arrives on a later call.
                mindApplication = (MindApplication) getApplication();
            }
        }

    }


    /**
     * Registers an arrival notification for this goods with the server and marks goodsModel as
     * arrived on status 200; it returns early before the goods loads.
     */
    private void sendGoodsArrivedRequest() {
        if (goodsModel == null)
            return;
        // Any pending request with the same tag is cancelled first so repeated taps leave only one
        // in flight.
        ApiClient.cancelRequests("v1/notify/add");
        showProgressBar();

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", dbUser.getToken());
        params.put("type", "1");
        params.put("obj_id", String.valueOf(goodsModel.getId()));
        ApiClient.post2(this, "v1/notify/add", false, "v1/notify/add", params,
                new RequestCallback() {

                    @Override
                    public void requestError(RequestError error) {

                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        showToast(error.toString());

                    }

                    @Override
                    public void requestSuccess(JSONObject json) {
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }

                        int status = json.optInt("status");
                        AuthUtil.logoutIfExpired(GoodsDetailActivity.this,
                                json);
                        AuthUtil.saveTokenFromResponse(GoodsDetailActivity.this,
                                json, dbUser);
                        if (status == 200) {
                            // Only the model flag changes here; no view is updated by this
                            // request.
                            goodsModel.setArrived(true);
                        } else {
                            String msg = json.optString("msg");
                            AppUtils.showToast(msg);
                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored whatever the request code was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // If the buy popup is still open, its quantity and price are refreshed for the currently
        // selected sub model.
        if (pop != null && pop.isShowing()) {
            pop.refreshNum();
            pop.updatePrice(pop.attrManager.getSelectedSubModel());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initListener so the Unicorn listener does not outlive
        // this activity.
        addUnreadCountChangeListener(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so basket changes made elsewhere show up: logged-in
        // users refetch from the server, guests read the local cart count.
        if (isLogin()) {
            getBasketNum();
        } else {
            setBadgeNum(databaseManager.getCartCount());
        }
    }
}
