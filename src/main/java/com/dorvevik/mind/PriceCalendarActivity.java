/*
 * Shows a product's spec options, a month-by-month price calendar and an order panel, and starts
 * the order flow. onCreate reads goods, city, unit, a per-unit quantity-limit map and an optional
 * CakeResponse from the intent, loads contact birthday maps from DaoManager, binds the views and
 * requests the price calendar. requestCallback parses the reply, fills in the CakeResponse if none
 * was passed, and builds one PriceCalendarView per month. Choosing a spec option in ExListAdapter
 * refreshes the summary and quantity limit and re-requests prices for the new unit. Picking a date
 * arrives in onDateSelected, which labels birthdays, updates prices and raises the bottom panel;
 * panel open state lives in Boolean view tags that onBackPressed reads.
 */
package com.dorvevik.mind;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.ApiResponseParser;
import com.dorvevik.mind.calendar.BirthDate;
import com.dorvevik.mind.calendar.LunarDate;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.BannerInfo;
import com.dorvevik.mind.entity.CakeResponse;
import com.dorvevik.mind.entity.CalendarDateInfo;
import com.dorvevik.mind.entity.GoodsUnit;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.PriceCalendarData;
import com.dorvevik.mind.entity.SpecGroup;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.ArrowAnimator;
import com.dorvevik.mind.utils.ArrowAnimatorListener;
import com.dorvevik.mind.utils.ConfirmDialogListener;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.CalendarCallback;
import com.dorvevik.mind.view.MyExpandableListView;
import com.dorvevik.mind.view.PriceCalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * 价格日历界面
 */
public class PriceCalendarActivity extends BaseActivity implements CalendarCallback {

    private TextView selectedSummaryTop;// 未展开底栏时底栏描述
    TextView selectedSummaryBottom;// 展开底栏后底栏描述

    // 日历相关
    private LinearLayout calendarContainer;
    int goodsId;// 商品id

    private TextView titleView;

    private TextView dateLabel;
    private TextView priceView;
    private TextView originalPriceView;
    private TextView subsidyView;
    private ImageView productImage;

    private TextView birthdayInfoView;// 日历界面生日描述


    int cityId;
    /**
     * Quantity limits keyed by the unit key built in getSelectedUnitKey and read by
     * initAmountControls; null when the intent has no such extra.
     */
    HashMap consolMap = new HashMap<>();
    /**
     * Adapters of every month view, kept so onDateSelected can redraw all months after a pick;
     * cleared and refilled in buildCalendar.
     */
    private List calendarAdapters = new ArrayList<>();

    /**
     * Goods and spec data; stays null until onSuccess parses it when the intent carried none.
     */
    CakeResponse cakeResponse;
    PriceCalendarData priceData;
    String unitId;
    GoodsUnit selectedUnitInfo;

    /**
     * Order quantity, kept between 1 and the unit's limit by initAmountControls.
     */
    int amount = 1;// 商品数量
    /**
     * Space-joined names of the selected options, set in refreshSelectionSummary and passed on to
     * the order screen.
     */
    private String unitName = "";

    private RelativeLayout bottomBar;
    private LinearLayout expandPanel;
    ImageView expandButton;

    private LinearLayout detailPanel;
    LinearLayout calendarPanel;
    ImageView calendarCloseButton;
    private DaoManager calendarDao;
    // 联系人农历/公历生日哈希表,键=月:日
    private HashMap birthdayMap = new HashMap<>();
    /**
     * Same structure keyed by lunar month:day; both maps are checked for every calendar day.
     */
    private HashMap lunarBirthdayMap = new HashMap<>();


    /**
     * Time text from the last onDateSelected, passed on to the order screen.
     */
    private String timeValue = "";// 日期

    private ImageView headerImage;
    /**
     * When non-empty, this channel tag is sent instead of sourceTag.
     */
    String sourceTagOverride;// 统计渠道
    String sourceTag;// 统计渠道

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getThemeId(getApplicationContext()));// set theme before super.onCreate()
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_calendar);
        setTitle("价格日历");

        Intent intent = this.getIntent();
        // The -1 defaults mark a missing extra; together with an empty unitId they stop the
        // request below and close the screen.
        goodsId = intent.getIntExtra("goodsId", -1);
        cityId = intent.getIntExtra("cityId", -1);
        unitId = intent.getStringExtra("unitId");
        consolMap = (HashMap) intent.getSerializableExtra("consol");
        // cakeResp may be absent. The views then start empty and onSuccess fills them from the
        // price response.
        cakeResponse = (CakeResponse) intent.getSerializableExtra("cakeResp");
        sourceTag = intent.getStringExtra("r");// 渠道参数传送传递

        calendarDao = DaoManager.getInstance();
        birthdayMap = calendarDao.getBirthdayMap();
        lunarBirthdayMap = calendarDao.getLunarBirthdayMap();

        // init view
        initViews();
        // Views are bound before the request goes out because the callbacks write into them. The
        // request needs all three ids; otherwise a toast is shown and the screen closes.
        if (goodsId != -1 && cityId != -1 && !StringUtils.isEmpty(unitId)) {
            ApiClient.getPriceCalendar(goodsId, cityId, unitId,
                    sourceTag, requestCallback);
        } else {
            showShortToast("请求参数错误");
            this.finish();
        }

    }

    /**
     * 一些初始化工作
     */
    @SuppressWarnings("deprecation")
    private void initViews() {

        headerImage = (ImageView) findViewById(R.id.pricecal_product_image_pull_trigger);
        titleView = (TextView) findViewById(R.id.pricecal_name);
        productImage = (ImageView) findViewById(R.id.pricecal_product_image);
        subsidyView = (TextView) findViewById(R.id.pricecal_paytip1);
        priceView = (TextView) findViewById(R.id.pricecal_paytip2);
        originalPriceView = (TextView) findViewById(R.id.pricecal_paytip3);

        dateLabel = (TextView) findViewById(R.id.pricecal_dateinfo);

        birthdayInfoView = (TextView) findViewById(R.id.pricecal_birthday);

        // 跳转至详情页
        findViewById(R.id.pricecal_product_image_pull_trigger_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Nothing happens until goods data exists.
                if (cakeResponse != null) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), MomentDetailWebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("title", titleView.getText().toString());
                    intent.putExtra("htmlFragment", cakeResponse.getGoods().getHtmlFragment());
                    intent.putExtra("shareTitle", cakeResponse.getGoods().getName());
                    // The share text falls back to the title shown on screen when the goods have
                    // no share content of their own.
                    intent.putExtra("shareContent", StringUtils.isEmpty(cakeResponse.getGoods()
                            .getShareContent()) ? titleView.getText()
                            .toString() : cakeResponse.getGoods()
                            .getShareContent());
                    // The first goods image URL serves as the share image.
                    intent.putExtra("shareImage", cakeResponse.getGoods().getImageUrls().get(0));
                    intent.putExtra("shareUrl", cakeResponse.getGoods().getShareUrl());
                    intent.putExtra("r", StringUtils.isEmpty(sourceTagOverride) ? sourceTag
                            : sourceTagOverride);
                    intent.putStringArrayListExtra("labels", cakeResponse.getGoods().getLabels());
                    startActivity(intent);
                }

            }
        });

        // 包装底栏
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_panel);

        // 底栏展开面板
        expandPanel = (LinearLayout) findViewById(R.id.pricecal_bottompanelexpandcontent);
        expandButton = (ImageView) findViewById(R.id.pricecal_bottombutton);
        expandButton.setOnClickListener(null);

        calendarCloseButton = (ImageView) findViewById(R.id.calendarpanelback);
        calendarCloseButton.setOnClickListener(null);

        // 日历底栏
        findViewById(R.id.pricecal_calendar_bottombar).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 已选规格不为空才可以展开日历
                if (!StringUtils.isEmpty(selectedSummaryBottom.getText()
                        .toString())) {
                    // That text is written only once every spec group has a choice, so the
                    // calendar opens only after a full selection.
                    showCalendarPanel();
                }

            }
        });

        // 详情面板
        detailPanel = (LinearLayout) findViewById(R.id.pricecal_product_other_detail);
        // 日历视图面板
        calendarPanel = (LinearLayout) findViewById(R.id.calendarpanel);
        // false marks the calendar panel as closed; onBackPressed and rotateArrow read this tag.
        calendarPanel.setTag(false);

        // 已选规格描述
        selectedSummaryBottom = (TextView) findViewById(R.id.pricecal_timeinfo);
        selectedSummaryTop = (TextView) findViewById(R.id.pricecal_product_overview_detailtext);

        findViewById(R.id.pricecal_product_overview).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (cakeResponse != null) {
                    if (cakeResponse.getGoods().getImageUrls().size() >= 0) {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                CakeImageRotationViewActivity.class);
                        intent.putStringArrayListExtra(
                                "imgUrls",
                                cakeResponse.getGoods().getImageUrls());
                        startActivity(intent);
                    }
                }
            }
        });

        calendarContainer = (LinearLayout) findViewById(R.id.pricecal_calendarview);


        // 回退
        findViewById(R.id.pricecal_product_overview_detail_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // While the detail panel is visible, the back arrow leaves the screen; otherwise
                // the calendar is showing and is collapsed instead.
                if (detailPanel.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    collapseCalendarPanel();
                }
            }
        });

        // Both run before the request returns. With no goods from the intent, the summary stays
        // untouched and the quantity starts at 1.
        refreshSelectionSummary();
        initAmountControls();

        // 日历刷新
        initCalendarList();
    }

    /**
     * 下单
     */
    public void startOrder() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The unit comes from the current option choice, resolved by getSelectedUnit.
        GoodsUnit finalSelectUnit = getSelectedUnit();
        // Customizable units go through CustomizeActivity with the first goods image as
        // background; all others go to CompleteOrderActivity. Both receive the same extras below.
        if (finalSelectUnit.isCustomizable()) {
            intent.setClass(this, CustomizeActivity.class);
            intent.putExtra("bgUrl", cakeResponse.getGoods().getImageUrls()
                    .get(0));
        } else {
            intent.setClass(this,
                    CompleteOrderActivity.class);
        }
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("cityId", cityId);
        intent.putExtra("unitId", finalSelectUnit.getUnitId());
        intent.putExtra("unitPrice", finalSelectUnit.getPrice());
        intent.putExtra("unitName", unitName);
        intent.putExtra("amount", amount);
        intent.putExtra("goodsName",
                cakeResponse.getGoods().getName());
        intent.putExtra("timeValue", timeValue);
        // The override tag is used when it is non-empty.
        intent.putExtra("r",
                StringUtils.isEmpty(sourceTagOverride) ? sourceTag : sourceTagOverride);
        startActivity(intent);
    }


    /**
     * 收起底部面板
     */
    protected void collapseBottomPanel() {
        // The guard makes calls before the views are bound do nothing; the false tag tells
        // onBackPressed the panel is closed.
        if (bottomBar != null && expandPanel != null && expandButton != null) {
            expandPanel.setTag(false);
            ArrowAnimator.slideDown(expandPanel);
            ArrowAnimator.rotateBack(expandButton,
                    new ArrowAnimatorListener() {

                        @Override
                        public void onEvent() {
                        }

                    });

            ArrowAnimator.fadeIn(bottomBar);
        }
    }


    /**
     * 呼出日历视图
     */
    final void showCalendarPanel() {
        // The tag is set to true before rotateArrow reads it back.
        calendarPanel.setTag(true);
        ArrowAnimator.rotateArrow(headerImage, (Boolean) calendarPanel.getTag());
        ArrowAnimator.rotateForward(calendarCloseButton, new ArrowAnimatorListener() {

            @Override
            public void onEvent() {
            }

        });
        ArrowAnimator.fadeOut(detailPanel);
        ArrowAnimator.slideIn(calendarPanel);
    }

    /**
     * 日历列表刷新
     */
    private void initCalendarList() {

        // With no goods yet, the adapter gets null and substitutes an empty list. onSuccess calls
        // this again once goods are parsed, which replaces the adapter.
        calendarAdapter = new ExListAdapter(this, cakeResponse != null ? cakeResponse
                .getSpecInfo().getSpecGroups() : null);
        MyExpandableListView eList = (MyExpandableListView) findViewById(R.id.calendar_model_list_container);
        eList.setAdapter(calendarAdapter);
        eList.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;// disable group title click
            }
        });
        // Every group is expanded up front and, since group clicks are swallowed above, stays
        // expanded.
        for (int i = 0; i < calendarAdapter.getGroupCount(); i++) {
            eList.expandGroup(i);
        }

    }

    /**
     * 错误弹窗
     *
     * @param msg
     */
    final void showError(String msg) {
        // Retry resends the same request with the same callback, so another failure shows this
        // dialog again; the other button closes the screen.
        DialogUtils.showMessageDialog(PriceCalendarActivity.this, msg, "重试", new ConfirmDialogListener() {

            @Override
            public void onEvent() {
                ApiClient.getPriceCalendar(goodsId, cityId, unitId, sourceTag,
                        requestCallback);
            }
        }, "返回", new ConfirmDialogListener() {

            @Override
            public void onEvent() {
                finish();
            }
        });
    }

    @SuppressLint("UseSparseArrays")
    final void buildCalendar() {

        // monthDays maps each month number to its list of CalendarDateInfo days, and months gives
        // the order of the month views. The same price map is handed to every month view.
        HashMap m = priceData.getMonthDays();
        List keyList = priceData.getMonths();
        HashMap priceMap = priceData.getPrices();

        BirthDate bd = BirthDate.getInstance();

        // Clearing both first makes a repeat call replace the months instead of appending to them.
        calendarContainer.removeAllViews();
        calendarAdapters.clear();
        for (Integer m2 : (List<Integer>) keyList) {
            List calendarDateInfoList = new ArrayList<>();
            List l = (List) m.get(m2);

            // Cells span from the first to the last listed day number. For example, a month listed
            // from day 10 to day 31 yields 22 cells, numbered consecutively.
            int start = ((CalendarDateInfo) l.get(0)).getDay();
            int end = ((CalendarDateInfo) l.get(l.size() - 1)).getDay();

            // Year and weekday come from the first listed day; the weekday is handed to
            // PriceCalendarView as mi.
            int y = ((CalendarDateInfo) l.get(0)).getYear();
            int mi = ((CalendarDateInfo) l.get(0)).getWeekday();
            for (int i = start; i <= end; i++) {
                CalendarDateInfo cdi = new CalendarDateInfo();
                // 添加键
                cdi.setKey(y + ":" + m2 + ":" + i);
                // 判存日期
                bd.setDay(i);
                // The date is set on bd so getDayOfWeek below reads this day. buildLunarDate sets
                // the same values, so the order of these calls does not change the result.
                bd.setMonth(m2);
                bd.setYear(y);
                // A day is special when a contact's solar birthday month:day matches it, or when
                // its lunar conversion matches a lunar birthday key.
                boolean existing = isSpecialDate(y, m2, i);

                if (isSpecialDate(y, m2, i)) {
                    cdi.setSpecial(true);
                }

                // 属性：特殊日期、周末
                cdi.setSpecial(existing);
                // A weekend is a day-of-week value of 0 or 6 as returned by BirthDate.
                cdi.setWeekend(bd.getDayOfWeek() == 0 || bd.getDayOfWeek() == 6);
                cdi.setDay(i);
                calendarDateInfoList.add(cdi);
            }
            // 日期视图
            View sv = getLayoutInflater()
                    .inflate(R.layout.time_y_m, null);

            // 添加文字标
            TextView t1 = (TextView) sv.findViewById(R.id.earliest_date_tip);
            t1.setText(y + "年" + m2 + "月");
            calendarContainer.addView(sv);

            // Each month gets a header view followed by its calendar. The activity registers
            // itself as the callback, so date picks arrive in onDateSelected.
            PriceCalendarView calendarV = new PriceCalendarView(
                    this,
                    calendarDateInfoList, priceMap, mi);
            calendarV.setCalendarCallback(this);
            calendarAdapters.add(calendarV.getAdapter());
            // 压入线性布局
            calendarContainer.addView(calendarV);
        }
    }


    /**
     * 日期是否为特殊日期
     *
     * @param y
     * @param monthAsInteger
     * @param d
     * @return
     */
    private boolean isSpecialDate(int y, Integer monthAsInteger, int d) {
        // 1、生日判定
        return hasBirthdayInConsol(y, monthAsInteger, d) || hasLunarBirthday(y, monthAsInteger, d);
    }


    private boolean hasBirthdayInConsol(int y, Integer monthAsInteger, int d) {
        // The key matches the birthdayMap format, so month 3, day 8 gives "3:8"; the year plays no
        // part.
        String birthdayHashKey = monthAsInteger + ":" + d;
        boolean isSpecialDate = this.birthdayMap.containsKey(birthdayHashKey);
        return isSpecialDate;
    }

    private boolean hasLunarBirthday(int y, Integer monthAsInteger, int d) {
        // 2、智能调整后生日判定：逐日期查表
        LunarDate ld = buildLunarDate(y, monthAsInteger, d);
        String lunarBirthdayHashKey = ld.getMonth() +
                ":" + ld.getDay();
        boolean b = this.lunarBirthdayMap.containsKey(lunarBirthdayHashKey);
        return b;
    }

    /**
     * 创建阴历日期对象
     *
     * @param y
     * @param monthAsInteger
     * @param d
     * @return
     */
    private LunarDate buildLunarDate(int y, Integer monthAsInteger, int d) {
        // Uses BirthDate as a converter: set day, month and year, then call toLunarDate.
        BirthDate bd = BirthDate.getInstance();
        bd.setDay(d);
        bd.setMonth(monthAsInteger.intValue());
        bd.setYear(y);
        LunarDate ld = bd.toLunarDate();
        return ld;
    }

    @Override
    public void onDateSelected(int year, int month, int day, String timetext) {
        // Stores the text, then updates the label, prices and panel; finally every month adapter
        // is notified so all months redraw the new selection.
        this.timeValue = timetext;
        // 日历生日描述(日历底栏下)
        updateBirthdayLabel(year, month, day);

        // 价格
        updatePriceDisplay();

        // 显示底部订单面板
        showBottomPanel();

        for (BaseAdapter ca : (List<BaseAdapter>) calendarAdapters) {
            ca.notifyDataSetChanged();
        }
    }

    private void updateBirthdayLabel(int y, int m, int d) {
        // 仅查表输出:当天有生日的人（含公历生日、农历调整后的生日）
        String consecutiveBirthdayHashKey = m + ":" + d;

        LunarDate ld = buildLunarDate(y, Integer.valueOf(m), d);
        String lunarBirthdayHashKey = ld.getMonth() + ":" + ld.getDay();

        boolean hasData = lunarBirthdayMap.containsKey(lunarBirthdayHashKey);
        // Names from lunar birthdays come first, then solar ones, each followed by "的生日 "; with no
        // match the label is hidden.
        if (hasData || birthdayMap.containsKey(consecutiveBirthdayHashKey)) {
            StringBuilder sb = new StringBuilder();

            // 阴历生日人列表
            if (hasData) {
                ArrayList<Person> l = (ArrayList<Person>) lunarBirthdayMap.get(lunarBirthdayHashKey);
                for (Person f : l) {
                    sb.append(f.getName() + "的生日 ");
                }
            }
            // 公历生日人列表
            if (this.birthdayMap.containsKey(consecutiveBirthdayHashKey)) {
                ArrayList<Person> l2 = (ArrayList<Person>) this.birthdayMap.get(consecutiveBirthdayHashKey);
                for (Person f : l2) {
                    sb.append(f.getName() + "的生日 ");
                }
            }
            this.birthdayInfoView.setText(sb.toString());
            this.birthdayInfoView.setVisibility(View.VISIBLE);
        } else {
            birthdayInfoView.setVisibility(View.GONE);
        }
    }

    private void updatePriceDisplay() {
        // The date text and price are read from static fields of PriceCalendarView, not from the
        // callback arguments.
        dateLabel.setText(PriceCalendarView.selectedDateText);
        priceView.setText("￥"
                + PriceCalendarView.selectedPrice);
        // parseDouble throws if the price text is not a number.
        double p1 = Double.parseDouble(PriceCalendarView.selectedPrice);
        selectedUnitInfo = getSelectedUnit();
        if (selectedUnitInfo != null) {
            double op = selectedUnitInfo.getOriginalPrice();
            StringBuilder sb = new StringBuilder();
            sb.append("￥");
            sb.append(String.valueOf(op));
            SpannableString m_spannableString = new SpannableString(sb);
            m_spannableString.setSpan(
                    new StrikethroughSpan(), 0,
                    sb.toString().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPriceView
                    .setText(m_spannableString);
            // The subsidy is the original price minus the selected price, rounded to two decimals.
            // For example, 25.0 and 19.9 give round(5.1 × 100) = 510, then 5.1.
            op = Math.round((op - p1) * 100.0) / 100.0;
            subsidyView.setText("已补贴" + op + "元");

            // load image
            if (StringUtils.isNotEmpty(selectedUnitInfo.getImageUrl())) {// get unit-picture by order
                Glide
                        .with(this)
                        .load(selectedUnitInfo.getImageUrl())
                        .placeholder(R.drawable.default_image)
                        .into(productImage);
            } else {// if empty get first thumbnail of goods
                Glide
                        .with(this)
                        .load(cakeResponse
                                .getGoods().getImageUrls()
                                .get(0))
                        .placeholder(R.drawable.default_image)
                        .into(productImage);
            }

        } else {

            // load image
            Glide
                    .with(this)
                    .load(AppUtils
                            .resizeImageUrl(cakeResponse
                                    .getGoods().getImageUrls().get(0),
                                    AppUtils.IMAGE_SIZE_THUMB))
                    .placeholder(R.drawable.default_image)
                    .into(productImage);

        }
    }

    private void showBottomPanel() {
        // PUT FORWARD ANIMATION
        expandPanel.setTag(true);
        // Opening sets the tag to true so onBackPressed collapses this panel before leaving.
        ArrowAnimator.rotateForward(expandButton,
                new ArrowAnimatorListener() {

                    @Override
                    public void onEvent() {
                    }

                });

        ArrowAnimator.fadeOut(bottomBar);
        ArrowAnimator.slideUp(expandPanel);

    }


    /**
     * 更新描述文字，根据商品信息数字字典
     */
    public void refreshSelectionSummary() {

        // Nothing is shown until goods data exists.
        if (cakeResponse != null) {
            ArrayList<SpecGroup> profileList = cakeResponse
                    .getSpecInfo().getSpecGroups();
            StringBuilder textForRemind = new StringBuilder();
            textForRemind.append("请选择");
            StringBuilder textForFillSelected = new StringBuilder();
            StringBuilder unitNameBuilder = new StringBuilder();
            textForFillSelected.append("已选");
            Boolean isAllChooses = true;
            // A group counts as chosen if any of its options is selected. Every selected name is
            // appended to both the summary text and unitName.
            for (SpecGroup p : profileList) {
                Boolean isChoosen = false;
                for (BannerInfo cBanner : p.getOptions()) {
                    if (cBanner.isSelected()) {
                        isChoosen = true;
                        textForFillSelected.append(" "
                                + cBanner.getName());
                        unitNameBuilder.append(" "
                                + cBanner.getName());
                    }
                }
                if (!isChoosen) {
                    isAllChooses = false;
                    textForRemind.append(p.getName()
                            + "，");
                }
            }
            // The summary views are written only when every group has a choice; otherwise they
            // keep their previous text.
            if (isAllChooses) {
                selectedSummaryTop.setText(textForFillSelected.toString());
                selectedSummaryBottom.setText(textForFillSelected.toString());
            }

            // For example, options A and B chosen give " A B", with a leading space.
            unitName = unitNameBuilder.toString();

            titleView.setText(cakeResponse
                    .getGoods().getName());
        }

    }

    @Override
    public void onBackPressed() {

        // 返回键优先级，先收缩日历面板、再收缩底部面板，最后finish
        if ((calendarPanel != null) && calendarPanel.getTag() != null && (Boolean) calendarPanel.getTag()) {
            collapseCalendarPanel();
        } else if (expandPanel != null && expandPanel.getTag() != null && (Boolean) expandPanel.getTag()) {
            collapseBottomPanel();
        } else {
            this.finish();
            overridePendingTransition(AppUtils.getBackEnterAnim(this.getApplicationContext()),
                    AppUtils.getBackExitAnim(this.getApplicationContext()));
        }

    }

    /**
     * 收回日历级面板，切换为详情主界面
     */
    public void collapseCalendarPanel() {
        // Guarded like collapseBottomPanel; the false tag is set before rotateArrow reads it.
        if (detailPanel != null && calendarPanel != null && calendarCloseButton != null) {
            calendarPanel.setTag(false);
            ArrowAnimator.rotateArrow(headerImage, (Boolean) calendarPanel.getTag());
            ArrowAnimator.slideOut(calendarPanel);
            ArrowAnimator.rotateBack(calendarCloseButton,
                    new ArrowAnimatorListener() {

                        @Override
                        public void onEvent() {
                        }

                    });
            ArrowAnimator.fadeIn(detailPanel);
        }
    }

    // 刷新价格
    final void reloadOrder() {
        // Without a matching unit, nothing is requested.
        selectedUnitInfo = getSelectedUnit();
        if (selectedUnitInfo == null) {
            return;
        }
        // The new unit id replaces the one from the intent, so later retries in showError fetch
        // this unit.
        unitId = selectedUnitInfo.getUnitId();

        if (goodsId != -1 && cityId != -1 && !StringUtils.isEmpty(unitId)) {

            ApiClient.getPriceCalendar(goodsId, cityId, unitId, sourceTag,
                    requestCallback);
        } else {
            showShortToast("请求参数错误");
            this.finish();
        }
    }

    public GoodsUnit getSelectedUnit() {
        // 首先匹配，当前用户选择的商品规格
        GoodsUnit finalSelectUnit = null;
        // With exactly one unit, that unit is taken whatever the options say. Otherwise it is
        // looked up by the key of the current choices, giving null when no unit has that key or
        // nothing is selected.
        if (cakeResponse != null) {
            // 选择只有一个商品，则直接拿unit
            if (cakeResponse.getSpecInfo()
                    .getUnits() != null
                    && cakeResponse.getSpecInfo()
                    .getUnits().size() == 1) {
                String uid = "";
                for (String k : cakeResponse.getSpecInfo()
                        .getUnits().keySet()) {
                    uid = k;
                    finalSelectUnit = cakeResponse
                            .getSpecInfo().getUnits()
                            .get(uid);
                    break;
                }
            } else {
                String unitKey = this.getSelectedUnitKey();
                if (!StringUtils.isEmpty(unitKey)) {
                    finalSelectUnit = cakeResponse
                            .getSpecInfo().getUnits()
                            .get(unitKey);
                }
            }

        }

        return finalSelectUnit;
    }

    public String getSelectedUnitKey() {
        // 已选单元的的键
        if (cakeResponse == null) {
            return "";
        }
        ArrayList<SpecGroup> profileList = cakeResponse
                .getSpecInfo().getSpecGroups();
        // Sorted by group id, so the key does not depend on the order of the groups.
        TreeMap tm = new TreeMap<>();
        for (SpecGroup p : profileList) {
            for (BannerInfo cBanner : p
                    .getOptions()) {
                if (cBanner.isSelected()) {
                    // If a group has more than one selected option, the last one met is kept.
                    tm.put(p.getId(), cBanner.getId());
                }
            }
        }

        // For example, group 2 option 7 and group 1 option 4 become "1:4;2:7;", and the trailing
        // semicolon is cut to give "1:4;2:7". With nothing selected, the key stays empty.
        String unitKey = "";
        if (tm.size() == 0) {

        } else {
            Set<Integer> keySet = tm.keySet();
            StringBuilder sb = new StringBuilder();
            for (int k : keySet) {
                sb.append(k + ":" + tm.get(k)
                        + ";");
            }
            if (sb.length() > 1) {
                unitKey = sb.substring(0, sb.length() - 1)
                        .toString();
            } else {
                unitKey = "";
            }
        }
        return unitKey;
    }


    public void initAmountControls() {
        // 数 - ++
        TextView minusTv = (TextView) findViewById(R.id.pricecal_product_overview_count_minusbtn);
        TextView plusTv = (TextView) findViewById(R.id.pricecal_product_overview_count_plusbtn);
        final TextView countTV = (TextView) findViewById(R.id.pricecal_product_overview_countval);

        String unitKey = getSelectedUnitKey();
        // There is no limit when the key is empty or the map is null; a limit that is found is
        // cast to Integer.
        Object limit = StringUtils.isEmpty(unitKey) || consolMap == null ? null : consolMap.get(unitKey);
        // 数量选项卡更新
        if (limit == null) {

            // Without a limit, the quantity goes back to 1 and no handlers are attached to the
            // buttons.
            amount = 1;
            countTV.setText("" + amount);

        } else {

            final int total = (Integer) limit;

            // A larger earlier amount is cut down, so 5 with a limit of 3 becomes 3.
            if (amount > total) {
                amount = total;// 超过最大数量则成为最大数量
            }
            countTV.setText("" + amount);

            minusTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clamped so it never goes below 1.
                    amount--;
                    if (amount < 1) {
                        amount = 1;
                    }
                    countTV.setText("" + amount);
                }
            });
            plusTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clamped to the limit captured when this handler was made. Choosing another
                    // option runs this method again, which attaches handlers with the new limit.
                    amount++;
                    if (amount > total) {
                        amount = total;
                    }
                    countTV.setText("" + amount);
                }
            });

        }

    }

    /**
     * Adapter of the spec list; replaced each time initCalendarList runs.
     */
    ExListAdapter calendarAdapter;

    /**
     * Shared by the first request, retries and reloadOrder. Every outcome hides the loading dialog
     * shown in onStart.
     */
    ApiCallback requestCallback = new ApiCallback() {

        @Override
        public void onStart() {
            showLoadingDialog();
        }

        @Override
        public void onFail() {
            hideLoadingDialog();
            // On failure both a toast and the retry dialog appear; on a Volley error, only the
            // dialog.
            showShortToast("未能获取价格日历");
            showError("未能获取价格日历");
        }

        @Override
        public void onError(VolleyError error) {
            hideLoadingDialog();
            showError("未能获取价格日历");
        }

        @Override
        public void onSuccess(String result) {
            hideLoadingDialog();

            // Parsed on each success. Null means the reply carried no calendar, and its parsed
            // error reason is shown instead.
            priceData = ApiResponseParser.parsePriceCalendar(result);

            // 蛋糕商品为空，则刷新
            if (cakeResponse == null) {
                // The same reply text supplies goods data when none came with the intent. The spec
                // list and summary are then rebuilt, and both panels are collapsed.
                cakeResponse = ApiResponseParser.parseCakeResponse(result);
                refreshSelectionSummary();
                initCalendarList();
                collapseBottomPanel();
                collapseCalendarPanel();
            }

            if (priceData != null) {
                buildCalendar();
            } else {
                String errorReason = ApiResponseParser
                        .parseErrorReason(result);
                showError(errorReason);
            }

        }

    };

    /**
     * The goods' spec groups (size, flavour...), each with its options in one row; choosing an
     * option unchooses the others of its group, then the summary and the prices follow.
     */
    static class ExListAdapter extends BaseExpandableListAdapter {
        final PriceCalendarActivity a;
        final ArrayList<SpecGroup> groups;

        ExListAdapter(PriceCalendarActivity a, ArrayList<SpecGroup> groups) {
            this.a = a;
            // Null groups become an empty list, so counts and the expand loop see zero groups.
            this.groups = groups != null ? groups : new ArrayList<SpecGroup>();
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group has exactly one child: a single row holding all of its options.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getOptions();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses a TextView passed in as convertView; otherwise creates a new one.
            TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(a);
            title.setPadding(24, 16, 24, 8);
            title.setText(groups.get(groupPosition).getName());
            return title;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // The row is built anew on each call, and each cell's selected state and colour follow
            // its option's isSelected.
            LinearLayout row = new LinearLayout(a);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(24, 8, 24, 8);
            final ArrayList<BannerInfo> options = groups.get(groupPosition).getOptions();
            for (final BannerInfo option : options != null ? options : new ArrayList<BannerInfo>()) {
                TextView cell = new TextView(a);
                cell.setPadding(16, 8, 16, 8);
                cell.setText(option.getName());
                cell.setSelected(option.isSelected());
                cell.setTextColor(option.isSelected() ? Color.RED : Color.DKGRAY);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is exclusive within the group, so only the tapped option stays
                        // selected.
                        for (BannerInfo other : options) {
                            other.setSelected(other == option);
                        }
                        // Next the list redraws, the summary is rebuilt, the quantity limit is
                        // reread for the new unit key, and prices are re-requested. reloadOrder
                        // depends on the selections updated just above.
                        notifyDataSetChanged();
                        a.refreshSelectionSummary();
                        a.initAmountControls();
                        a.reloadOrder();
                    }
                });
                row.addView(cell);
            }
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
