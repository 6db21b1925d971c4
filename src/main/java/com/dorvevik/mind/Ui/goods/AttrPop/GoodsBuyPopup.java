/*
 * Shows a bottom popup where the user picks one value per goods attribute and a quantity, then
 * confirms the purchase. The constructor sorts the goods' sub-models, inflates the layout and
 * calls bindViews. bindViews fills in the prices, adds one GoodsFormatView per attribute,
 * preselects in-stock values and hands the views to the shared GoodsAttrManager. updatePrice then
 * turns the manager's selected sub-model into the displayed price, quantity and button states,
 * using the static buyCount. On confirm, the chosen count, total price and attribute ids are
 * written into the GoodsModel and passed to the listener before the popup animates out; the
 * animating flag blocks clicks while any animation runs.
 */
package com.dorvevik.mind.Ui.goods.AttrPop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.goods.GoodsCountChangeActivity;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.model.GoodsAttrValueModel;
import com.dorvevik.mind.model.GoodsAttributeModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.GoodsSubModel;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.util.CornerTransform;
import com.dorvevik.mind.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 购物界面--选择规格和数量
 */
public class GoodsBuyPopup extends PopupWindow implements View.OnClickListener {

    /**
     * The goods being bought; the confirm handler writes the chosen count, real price, sub-model
     * and attribute ids back into this object.
     */
    private GoodsModel goods;

    private LinearLayout buyLayout;

    private LinearLayout formatLayout;// 规格布局 规格布局view每项可变 根据实际规格的多少

    private ImageView imageView;

    private ImageView goodsImage;// 购物车图标

    private TextView priceText;

    private TextView marketPriceText;

    private ImageButton addButton;// 加按钮

    private ImageButton minusButton;// 减按钮

    private Button confirmButton;// 确定按钮

    private TextView numText; // 商品数量

    private View holderView;

    /**
     * Only value 1 takes the cart path on confirm, which may play the fly-to-cart animation; every
     * other value simply dismisses.
     */
    private int mode = 0;// 默认普通模式 下单;1 购物模式

    private Context context;

    private Animation inAnimation, outAnimation;

    private OnConfirmListener confirmListener;

    /**
     * True while the in, out or fly animation is running; onClick ignores clicks while it is set,
     * and showAtLocation and dismiss only start a new animation when it is clear.
     */
    private boolean animating = false;

    /**
     * Static, so it is shared by every instance and readable from outside; bindViews resets it to
     * 0 and updatePrice clamps it to between 1 and 99 and to the stock, except that it can become
     * 0 when no stock is left.
     */
    public static int buyCount = 0;// 购买件数

    /**
     * Singleton obtained from GoodsAttrManager.getInstance(); the constructor resets it, so a new
     * popup starts from a cleared manager before bindViews calls setup.
     */
    public GoodsAttrManager attrManager;// 规格管理对象

    private Animation goodsAnimation;// 飞入购物车动画

    /**
     * Static switch read only on confirm in mode 1; when false, the popup dismisses without the
     * fly animation.
     */
    public static boolean animateToCart = true;// 是否飞入购物图标

    public interface OnConfirmListener {
        void onConfirm(GoodsModel goodsModel);
    }

    public GoodsBuyPopup(Context context, GoodsModel goods) {
        super(context);
        this.goods = goods;
        this.context = context;

        attrManager = GoodsAttrManager.getInstance();
        attrManager.reset();

        inAnimation = AnimationUtils.loadAnimation(context, R.anim.in_bottomtop);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.out_topbottom);

        // 排序
        if (goods != null && goods.getListSub() != null) {
            // Sorts the sub list in place, with a GoodsSubModel instance as comparator, before any
            // format view receives the list and before preselectAttributes scans it.
            Collections.sort(goods.getListSub(), new GoodsSubModel());
        }

        // 初始化界面
        setupView();
        // Must run after setupView, because every lookup here goes through getContentView().
        bindViews();
    }

    /**
     * 飞入购物车动画
     */
    private Animation createFlyAnimation(int[] location) {
        // Builds a set of two phases: the first runs two 600 ms scale animations from offset 0,
        // and the second starts at 600 ms and, over 700 ms, moves the view, fades it to alpha 0.1
        // and shrinks it to 0.4, so the whole effect lasts about 1300 ms.
        AnimationSet localAnimationSet1 = new AnimationSet(true);
        AnimationSet localAnimationSet2 = new AnimationSet(true);
        AnimationSet localAnimationSet3 = new AnimationSet(true);
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the 0.5 pivots centre the scaling on the
        // view itself.
        ScaleAnimation localScaleAnimation1 = new ScaleAnimation(1.0F, 1.4F, 1.0F, 1.4F, 1, 0.5F, 1, 0.5F);
        localScaleAnimation1.setDuration(600L);
        localScaleAnimation1.setStartOffset(0L);
        localAnimationSet2.addAnimation(localScaleAnimation1);
        ScaleAnimation localScaleAnimation2 = new ScaleAnimation(1.4F, 1.0F, 1.4F, 1.0F, 1, 0.5F, 1, 0.5F);
        localScaleAnimation2.setDuration(600L);
        localAnimationSet2.addAnimation(localScaleAnimation2);
        // Vertical distance used by the move: the view's screen y minus 44 dp in pixels; for
        // example, y 1500 at density 3 gives 1500 - 132 = 1368.
        int offsetY = location[1] - AppUtils.dpToPx(44, context);
        // X moves from absolute 0 to 1.7 parent widths; Y moves from absolute 0 to -2.6 * offsetY,
        // which is upward when offsetY is positive (-3556.8 px for 1368).
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(0, 0.0F, Animation.RELATIVE_TO_PARENT, 1.7F, 0, 0.0F, 0, -2.6F * offsetY);
        localTranslateAnimation.setDuration(700L);
        localTranslateAnimation.setStartOffset(600L);
        localAnimationSet3.addAnimation(localTranslateAnimation);
        AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.1F);
        localAlphaAnimation.setDuration(700L);
        localAlphaAnimation.setStartOffset(600L);
        localAnimationSet3.addAnimation(localAlphaAnimation);
        ScaleAnimation localScaleAnimation3 = new ScaleAnimation(1.0F, 0.4F, 1.0F, 0.4F, 1, 0.5F, 1, 0.5F);
        localScaleAnimation3.setDuration(700L);
        localScaleAnimation3.setStartOffset(600L);
        localAnimationSet3.addAnimation(localScaleAnimation3);
        localAnimationSet1.addAnimation(localAnimationSet2);
        localAnimationSet1.addAnimation(localAnimationSet3);
        return localAnimationSet1;
    }

    /**
     * 动态添加修改商品规格布局
     */
    private void addAttributeView(GoodsAttributeModel goodsAttr) {
        // 规格名字+规格图片
        GoodsFormatView formatView = new GoodsFormatView(context);
        // 当前tag goodsAttr
        formatView.setTag(goodsAttr);
        // 物品选型组合
        formatView.setSubModels(goods.getListSub());
        // 列表布局
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The view is tagged with its attribute, and preselectAttributes later reads the tag back
        // to match value ids.
        formatView.setLayoutParams(layoutParams);
        // 当前规格
        formatView.setAttribute(goodsAttr);

        // Views are appended in attribute-list order, so the child index equals the attribute
        // index; the click listeners in bindViews rely on this.
        formatLayout.addView(formatView);
    }

    /**
     * 选择规格弹出
     */
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_goods_buy, null);
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Lets the popup take focus so it receives input while shown.
        setFocusable(true);
        // 正常
        setBackgroundDrawable(new ColorDrawable(0xFFFFFF));

        // Consumes every touch on the root view, but dismisses only on ACTION_UP when the touch y
        // lies above buyLayout's top, i.e. outside the panel.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = buyLayout.getTop();

                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }

                return true;
            }
        });
    }

    private void bindViews() {
        buyLayout = (LinearLayout) getContentView().findViewById(R.id.buy_layout);
        formatLayout = (LinearLayout) getContentView().findViewById(R.id.buy_format_layout);

        imageView = (ImageView) getContentView().findViewById(R.id.buy_image);// 商品图片
        goodsImage = (ImageView) getContentView().findViewById(R.id.buy_cart_image);// 飞行的小商品图
        priceText = (TextView) getContentView().findViewById(R.id.buy_price);
        marketPriceText = (TextView) getContentView().findViewById(R.id.buy_market_price);
        addButton = (ImageButton) getContentView().findViewById(R.id.buy_add);
        minusButton = (ImageButton) getContentView().findViewById(R.id.buy_minus);
        ImageButton closeButton = (ImageButton) getContentView().findViewById(R.id.buy_close);
        confirmButton = (Button) getContentView().findViewById(R.id.buy_confirm);
        numText = (TextView) getContentView().findViewById(R.id.buy_num);
        TextView textView = (TextView) getContentView().findViewById(R.id.buy_title);
        holderView = getContentView().findViewById(R.id.buy_holder);

        // Adds strike-through to the market price paint while keeping its existing flags.
        marketPriceText.getPaint().setFlags(marketPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView marketText = (TextView) getContentView().findViewById(R.id.buy_market_tag);

        // goods_double_price
        priceText.setText(goods.getDisPrice() + "");

        // 划线
        if (goods.getEvent() != null && (1 == goods.getEvent().getType() // 限时折扣
                ||2==goods.getEvent().getType()//购物赠送
                || 5 == goods.getEvent().getType())) {// 搭配套餐
            // 现价
            marketText.setVisibility(View.VISIBLE);
            // For event types 1, 2 and 5, the struck-through figure is the goods' regular price;
            // otherwise the market price is shown, unless it is 0, in which case both views are
            // hidden.
            marketPriceText.setVisibility(View.VISIBLE);
            // goods_initial_price
            marketPriceText.setText(goods.getPrice() + "");

        } else if (0 == goods.getMarketPrice()) {
            marketText.setVisibility(View.GONE);
            marketPriceText.setVisibility(View.GONE);
        } else {
            // goods_initial_price
            marketText.setVisibility(View.VISIBLE);
            marketPriceText.setVisibility(View.VISIBLE);
            marketPriceText.setText(goods.getMarketPrice() + "");
        }

        // 购买计数设置为0
        buyCount = 0;
        // 数量设置为0
        numText.setText(buyCount + "");

        // The title gets a leading space before the goods name.
        SpannableString spannableString = new SpannableString(" " + goods.getName());
        textView.setText(spannableString);

        if (TextUtils.isEmpty(goods.getImagUrl())) {
            imageView.setImageResource(R.drawable.ic_default_bg);
        } else {
            // A missing image URL shows the default drawable directly; otherwise Picasso uses that
            // same drawable as both placeholder and error image.
            ImageLoader.getPicasso().load(goods.getImagUrl()).placeholder(R.drawable.ic_default_bg).error(R.drawable.ic_default_bg)
                    .transform(new CornerTransform(5, 0)).into(imageView);
        }

        // 添加规格属性
        ArrayList<GoodsAttributeModel> goodsAttrs = goods.getListGoodsAttr();
        // Preselection runs only after all format views exist, because it walks formatLayout's
        // children.
        if (goodsAttrs != null && goodsAttrs.size() > 0) {
            for (int i = 0; i < goodsAttrs.size(); i++) {
                GoodsAttributeModel goodsAttr = goodsAttrs.get(i);
                addAttributeView(goodsAttr);
            }
            // 预先选中有库存的规格
            preselectAttributes();
        }

        // 匹配规格
        for (int i = 0; i < formatLayout.getChildCount(); i++) {
            // Captured as final so each listener knows its own attribute index.
            final int position = i;
            ((GoodsFormatView) formatLayout.getChildAt(i)).setOnAttrClickListener(new GoodsFormatView.OnAttrClickListener() {
                @Override
                public void onAttrClick(GoodsAttributeModel attribute, RadioButton attrButton) {
                    // 清除后面的规格选择
                    for (int j = 0; j < formatLayout.getChildCount(); j++) {
                        // Only views after the clicked one are cleared; for 3 attributes, a click
                        // on index 0 clears indexes 1 and 2, and earlier choices stay selected.
                        if (j > position) {
                            GoodsFormatView formatView = (GoodsFormatView) formatLayout.getChildAt(j);
                            formatView.clearSelection();
                        }
                    }

                    // 更新状态
                    attrManager.updateStockStates();
                    // 获取当前选中sub数据
                    GoodsSubModel matched = attrManager.getSelectedSubModel();
                    if (matched == null) {
                        // When the current choices match no sub-model, the manager is asked to
                        // find one and the stock states are refreshed again; if it still finds
                        // none, updatePrice receives null and shows the price range.
                        attrManager.findMatchingSubModel();
                        attrManager.updateStockStates();
                        matched = attrManager.getSelectedSubModel();
                    }
                    // 更新价格和库存
                    updatePrice(matched);
                }
            });
        }

        // 重置attr
        ArrayList<GoodsFormatView> listgfv = new ArrayList<GoodsFormatView>();
        for (int j = 0; j < formatLayout.getChildCount(); j++) {
            View vc = formatLayout.getChildAt(j);
            // Only GoodsFormatView children are passed to the manager.
            if (vc instanceof GoodsFormatView) {
                listgfv.add((GoodsFormatView) formatLayout.getChildAt(j));
            }
        }
        // Setup needs the full list of views, so it comes after the listeners are attached; the
        // initial updatePrice then turns the reset buyCount of 0 into 1 when a sub is matched.
        attrManager.setup(listgfv, goods);
        attrManager.updateStockStates();
        // 更新价格和库存
        updatePrice(attrManager.getSelectedSubModel());

        // 修改商品数量
        numText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsCountChangeActivity.class);
                // 选中的sub数据
                intent.putExtra("obj", attrManager.getSelectedSubModel());
                // 商品信息
                intent.putExtra("goods", goods);
                // The cast requires the popup's context to be a BaseFragmentActivity, or a
                // ClassCastException is thrown.
                BaseFragmentActivity activity = (BaseFragmentActivity) context;
                activity.startAnimatedActivityForResult(intent, 10000);
            }
        });

        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void startCartAnimation() {
        int[] arrayOfInt = new int[2];
        // The flying image's screen position drives the vertical distance of the fly animation.
        goodsImage.getLocationOnScreen(arrayOfInt);
        Logger.log("zb", "x距离->" + arrayOfInt[0] + "===y距离-->" + arrayOfInt[1]);
        goodsAnimation = createFlyAnimation(arrayOfInt);
        goodsAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation paramAnimation) {
                goodsImage.setVisibility(View.GONE);
                // The flag is cleared before dismiss() is called, because dismiss starts the out
                // animation only when animating is false.
                animating = false;
                dismiss();
            }

            public void onAnimationRepeat(Animation paramAnimation) {
            }

            public void onAnimationStart(Animation paramAnimation) {
                goodsImage.setVisibility(View.VISIBLE);
                goodsImage.setImageDrawable(imageView.getDrawable());
            }
        });
        // Set before starting, so clicks are ignored for the whole flight.
        animating = true;
        goodsImage.startAnimation(goodsAnimation);
    }

    /**
     * 预先选择规格
     */
    private void preselectAttributes() {
        // Scans the sub list from the end, skipping entries with stock of 0 or less and selecting
        // every attribute value listed in each remaining entry; for subs [A stock 3, B stock 0, C
        // stock 2], C is applied, B is skipped and A is applied last.
        ArrayList<GoodsSubModel> goodsSubs = goods.getListSub();

        // 从后往前扫
        for (int i = goodsSubs.size() - 1; i >= 0; --i) {
            GoodsSubModel goodsSub = goodsSubs.get(i);
            // 库存不足
            if (goodsSub.getGoodsRepertory() <= 0) {
                continue;
            }

            // The ids are comma-separated; a token that is not a plain integer makes
            // Integer.parseInt throw NumberFormatException.
            String[] attrValuesId = goodsSub.getAttrValusIds().split(",");
            for (String attrValueId : attrValuesId) {
                for (int j = 0; j < formatLayout.getChildCount(); j++) {
                    GoodsFormatView formatView = (GoodsFormatView) formatLayout.getChildAt(j);
                    GoodsAttributeModel goodsAttr = (GoodsAttributeModel) formatView.getTag();
                    ArrayList<GoodsAttrValueModel> attrValueList = goodsAttr.getListGv();
                    if (attrValueList != null) {
                        for (GoodsAttrValueModel goodsAttrValue : attrValueList) {
                            if (Integer.parseInt(attrValueId) == goodsAttrValue.getId()) {
                                formatView.setSelectedAttr(goodsAttrValue.getId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the count from the static buyCount, which can change outside this instance.
     */
    public void refreshNum() {
        numText.setText(buyCount + "");
    }

    /**
     * Stores the mode that onClick reads on confirm.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (1 == mode) {
            confirmButton.setText("确定");
        } else {
            confirmButton.setText("确定");
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * 更新价格和库存
     *
     * @param subModel 根据规格选中的子商品
     */
    public void updatePrice(GoodsSubModel subModel) {
        // With a matched sub: the count is clamped to between 1 and 99, minus is disabled at 1,
        // and plus stays enabled only below both the stock and 99; otherwise the count becomes
        // min(stock, 99), for example 0 when stock is 0.
        if (subModel != null) {// 有规格组合且根据选择的规格找到匹配的组合项
            if (buyCount <= 0) {
                buyCount = 1;
            }

            if (buyCount >= 99) {
                buyCount = 99;
            }

            if (buyCount == 1) {
                minusButton.setEnabled(false);
            } else {
                minusButton.setEnabled(true);
            }

            // 库存大于 变大 否则变灰
            if (buyCount < subModel.getGoodsRepertory() && buyCount < 99) {
                addButton.setEnabled(true);
            } else {
                // 卖完咯
                buyCount = Math.min(subModel.getGoodsRepertory(), 99);
                addButton.setEnabled(false);
            }

            // 当前商品数量 sub 有优先规格
            numText.setText(buyCount + "");
            // 现价 根据规则 规格定价
            priceText.setText(String.format("%.2f", goods.getDisPrice() + subModel.getPrice()));
            // A sub original price of 0 makes the market figure the sub price plus the goods
            // market price; otherwise the sub's original price is shown.
            if (0 == subModel.getOriPrice()) {
                marketPriceText.setText(String.format("%.2f", subModel.getPrice() + goods.getMarketPrice()));
            } else {
                marketPriceText.setText(String.format("%.2f", subModel.getOriPrice()));
            }
        } else {// 没有找到匹配选项 不能选择当前规格
            /**
             * 默认选择没有规格的商品
             */
            if (!goods.isHasAttr()) {
                if (buyCount <= 0) {
                    buyCount = 1;
                }

                if (buyCount == 1) {
                    minusButton.setEnabled(false);
                } else {
                    minusButton.setEnabled(true);
                }

                if (buyCount < goods.getNumber() && buyCount < 99) {
                    addButton.setEnabled(true);
                } else {
                    // 卖完咯
                    buyCount = Math.min(goods.getNumber(), 99);
                    addButton.setEnabled(false);
                }

                // 当前商品数量
                numText.setText(buyCount + "");
                // 现价
                priceText.setText(String.format("%.2f", goods.getDisPrice()));

            } else {
                // Attributes exist but nothing matches, so the count is zeroed and the price shows
                // a range, e.g. min 0, max 5 and disPrice 10 give "10.00~15.00"; equal bounds show
                // just the discounted price.
                buyCount = 0;
                numText.setText(buyCount + "");
                double priceMin = attrManager.getMinPrice() + goods.getDisPrice();

                double priceMax = attrManager.getMaxPrice() + goods.getDisPrice();

                if (priceMin < priceMax) {
                    priceText.setText(String.format("%.2f", priceMin) + "~" + String.format("%.2f", priceMax));
                } else {
                    priceText.setText(String.format("%.2f", goods.getDisPrice()));
                }
            }

        }
    }

    public void setHolderVisible(boolean visible) {
        // The holder is shown only when requested and AppUtils.hasSmartBar() is true.
        if (visible && AppUtils.hasSmartBar()) {
            holderView.setVisibility(View.VISIBLE);
        } else {
            holderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // 退出动画
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;

                Handler handler = new Handler(Looper.getMainLooper());
                // The real dismissal is posted to the main looper instead of running inside the
                // animation callback, and the panel's animation is cleared first.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        buyLayout.clearAnimation();
                        GoodsBuyPopup.super.dismiss();
                    }
                });
            }
        });

        if (!animating) {
            buyLayout.startAnimation(outAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while any animation runs.
        if (v == null || animating) {
            return;
        }

        switch (v.getId()) {
            case R.id.buy_close:
                dismiss();
                break;

            case R.id.buy_add:// 加
                if (attrManager != null) {
                    // 更新价格和库存
                    buyCount++;
                    // The count is changed first, and updatePrice then clamps it to the allowed
                    // range.
                    updatePrice(attrManager.getSelectedSubModel());
                }
                break;

            case R.id.buy_minus:// 减
                if (attrManager != null) {
                    // 更新价格和库存
                    buyCount--;
                    updatePrice(attrManager.getSelectedSubModel());
                }
                break;

            case R.id.buy_confirm:// 购买
                double realPrice;
                // Earlier choices are cleared before the new count is stored.
                goods.setChooseNum(0);
                goods.setRealPrice("");
                goods.setSelectAttIds(null);
                goods.setChooseNum(buyCount);
                /**
                 * 根据选择的数量 规格计算价格
                 */
                if (goods.isHasAttr()) {
                    // sub是否存在
                    GoodsSubModel subModel = attrManager.getSelectedSubModel();
                    // With attributes but no matched sub, the listener receives null and the popup
                    // closes without setting a price.
                    if (null == subModel) {
                        if (confirmListener != null) {
                            confirmListener.onConfirm(null);// 触发确认选择后回调方法
                        }
                        dismiss();
                        break;
                    }
                    // 选择的规格数据
                    goods.setSelectSub(subModel);
                    // 实际价格 原价+规格额外加价
                    double realPrice0 = goods.getDisPrice() + subModel.getPrice();
                    // *购买数量
                    realPrice = realPrice0 * buyCount;
                } else {
                    realPrice = goods.getDisPrice() * buyCount;
                }
                goods.setRealPrice(String.format("%.2f", realPrice));
                // 选择的规格数据
                goods.setSelectAttIds(attrManager.getSelectedAttributes());

                if (confirmListener != null) {
                    confirmListener.onConfirm(goods);// 触发确认选择后回调方法
                }

                // Only mode 1 with animateToCart plays the fly animation, which dismisses when it
                // ends.
                if (1 == mode) {// 购物模式
                    if (animateToCart) {
                        startCartAnimation();
                    } else {
                        dismiss();
                    }
                } else {// 普通模式 下单
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The window is shown before the panel animates in, and the flag clears when that
        // animation ends.
        super.showAtLocation(parent, gravity, x, y);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                buyLayout.clearAnimation();
            }
        });

        if (!animating) {
            buyLayout.startAnimation(inAnimation);
        }
    }
}
