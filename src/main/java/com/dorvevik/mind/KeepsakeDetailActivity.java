/*
 * Shows one anniversary record, found by its local id. loadData reads the record and any linked
 * partner from DaoManager. applyType picks a ThemeStyle by the record's type and paints the
 * header. refreshDisplay then fills the day counts, the horizontal milestone row and the photo
 * grid. The nested adapters and listeners keep a reference to the activity and read its fields
 * (giftItems, photoPaths, anniversary, shareHelper) at the moment they run. Sharing builds a
 * signed link, may first upload local photos and retry through PhotoUploadCallback, and may
 * download the cover picture before handing everything to ShareHelper.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.common.crypto.SignUtils;
import com.dorvevik.mind.calendar.BirthDate;
import com.dorvevik.mind.calendar.DateUtils;
import com.dorvevik.mind.calendar.LunarDate;
import com.dorvevik.mind.task.ImageDownloadTask;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.GiftComparator;
import com.dorvevik.mind.utils.ProgressHelper;
import com.dorvevik.mind.utils.ShareHelper;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.HorizontalListView;
import com.dorvevik.mind.view.MyGridView;
import com.dorvevik.mind.view.mScrollview;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * 纪念日详情页
 *
 */
public class KeepsakeDetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set by applyType; stays null until a type from 0 to 8 has been applied, and applyType and
     * loadPhotos skip their themed steps while it is null.
     */
    private ThemeStyle themeStyle;
    private final String tag = "KeepSakeDetail";
    /**
     * Yearly milestones whose year would pass this value are left out of the gift row; for
     * example, a start in 2000 gives years 2001 to 2049, so 49 items instead of 100.
     */
    private final int maxYear = 2049;
    /**
     * Extra day counts added to the milestone row, and only for types 1 and 2.
     */
    private static final int[] MILESTONE_DAYS = {100, 520, 1314, 9999}; // 里程碑天数

    private mScrollview scrollView;
    private RelativeLayout headerLayout;
    private RelativeLayout rootLayout;
    private TextView titleText;
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView shareIcon;
    private ImageView typeIcon;
    private TextView dateText;
    private ImageView coverImage;
    private RelativeLayout partnerLayout;
    private CircleImageView avatarImage;
    private CircleImageView partnerAvatar;
    private TextView userName;
    private TextView partnerName;
    private TextView elapsedText;
    private TextView countdownText;
    private ImageView decorImageLeft;
    private ImageView decorImageRight;
    /**
     * Package-visible because ScrollToCurrentRunnable reads its first child to find scroll
     * offsets.
     */
    HorizontalListView giftList;
    private ImageView decorImageTop;
    private ImageView decorImageBottom;
    private TextView descriptionText;
    private TextView noteText;
    private MyGridView photoGrid;
    private CheckBox showPhotoCheck;
    private CheckBox showNoteCheck;
    private Button shareButton;
    private LinearLayout giftLayout;

    /**
     * Read from the "localId" intent extra, default 0. Reused to reload the record after an upload
     * and passed on to the gift filter screen.
     */
    private long localId;
    private Person anniversary;
    private Person partner;
    /**
     * Copied from the record in loadData. It stays 0 if no record was found, and onResume,
     * updateCountdown and buildGiftList branch on it.
     */
    private int anniversaryType;
    /**
     * Built in applyType as the record name plus "纪念日", and reused as the tail of the share title.
     */
    private String anniversaryTitle = "";
    /**
     * Raw strings parsed from the record's photo JSON. PhotoAdapter, PhotoClickListener and the
     * share flow all read this list, so replacing it changes what they see.
     */
    ArrayList photoPaths = new ArrayList();
    /**
     * Maps a year count to a marriage-anniversary name. GiftAdapter shows the name under yearly
     * items, and only for type 1.
     */
    HashMap anniversaryNames;
    ShareHelper shareHelper;
    private ShareContent shareInfo;
    /**
     * Filled and sorted by buildGiftList and read by GiftAdapter and findCurrentGiftIndex; it is
     * cleared on every rebuild, so an adapter set earlier shows the new contents.
     */
    ArrayList giftItems = new ArrayList();
    /**
     * Downloaded share pictures are saved here, under the external storage root, before they are
     * passed to ShareHelper.
     */
    private static final String SHARE_DIR = Environment.getExternalStorageDirectory().toString() + "/anniversary-app/share/";

    /**
     * Passed unchanged to every ShareHelper.share call in this class.
     */
    final int[] shareFlags = new int[]{1, 0, 2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anniversary_detail);

        // Counts a view of the detail page with the Umeng analytics agent.
        MobclickAgent.onEvent(getApplicationContext(), "anniversary_detail", "view");

        // Views must be bound first, because loadData paints them, and bindListeners attaches to
        // them after the data has set their visibility.
        bindViews();
        loadData();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Share controls are hidden for memorial records (type 8) and when the application reports
        // no phone; otherwise only the icon and button are shown again, while the checkboxes keep
        // whatever loadPhotos set.
        if (anniversaryType == 8 || !MyApplication.getInstance().hasPhone()) {
            shareIcon.setVisibility(View.GONE);
            showPhotoCheck.setVisibility(View.GONE);
            showNoteCheck.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {
            shareIcon.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view by id; a missing id would leave a field null and fail later when
     * loadData or bindListeners touch it.
     */
    public void bindViews() {
        scrollView = (mScrollview) findViewById(R.id.scrollview);
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        rootLayout = (RelativeLayout) findViewById(R.id.anniversary_detail);
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        moreButton = (ImageView) findViewById(R.id.more);
        shareIcon = (ImageView) findViewById(R.id.share);
        typeIcon = (ImageView) findViewById(R.id.anniversary_type);
        dateText = (TextView) findViewById(R.id.date);
        coverImage = (ImageView) findViewById(R.id.cover);
        partnerLayout = (RelativeLayout) findViewById(R.id.partner_layout);
        avatarImage = (CircleImageView) findViewById(R.id.me_avator);
        userName = (TextView) findViewById(R.id.me_name);
        partnerAvatar = (CircleImageView) findViewById(R.id.partner_avator);
        partnerName = (TextView) findViewById(R.id.partner_name);
        elapsedText = (TextView) findViewById(R.id.since_text);
        countdownText = (TextView) findViewById(R.id.tip_text);
        decorImageLeft = (ImageView) findViewById(R.id.left_img);
        decorImageRight = (ImageView) findViewById(R.id.right_img);
        giftList = (HorizontalListView) findViewById(R.id.gift_list);
        // These two containers get their own listeners, separate from the back and more images
        // that bindListeners routes through onClick.
        findViewById(R.id.anniv_back_btn).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.anniv_more_btn).setOnClickListener(new MoreClickListener(this));
        decorImageTop = (ImageView) findViewById(R.id.top_img);
        decorImageBottom = (ImageView) findViewById(R.id.bottom_img);
        descriptionText = (TextView) findViewById(R.id.description);
        noteText = (TextView) findViewById(R.id.note);
        photoGrid = (MyGridView) findViewById(R.id.photo_grid);
        showPhotoCheck = (CheckBox) findViewById(R.id.show_photo_checkbox);
        showNoteCheck = (CheckBox) findViewById(R.id.show_note_checkbox);
        shareButton = (Button) findViewById(R.id.share_btn);
        giftLayout = (LinearLayout) findViewById(R.id.gift_layout);
    }

    /**
     * Builds the marriage-name table once, then reloads the record on each call; onActivityResult
     * calls it again, so the page repaints after another screen returns.
     */
    public void loadData() {
        // Keys are autoboxed Integers, so GiftAdapter's containsKey(item.value) with an int
        // matches them.
        if (anniversaryNames == null) {
            anniversaryNames = new HashMap();
            anniversaryNames.put(1, "纸婚");
            anniversaryNames.put(2, "稻草婚");
            anniversaryNames.put(3, "羊皮婚");
            anniversaryNames.put(4, "丝婚");
            anniversaryNames.put(5, "木婚");
            anniversaryNames.put(6, "铁婚");
            anniversaryNames.put(7, "铜婚");
            anniversaryNames.put(10, "锡婚");
            anniversaryNames.put(15, "水晶婚");
            anniversaryNames.put(20, "瓷器婚");
            anniversaryNames.put(25, "银婚");
            anniversaryNames.put(30, "珍珠婚");
            anniversaryNames.put(35, "珊瑚婚");
            anniversaryNames.put(40, "红宝石婚");
            anniversaryNames.put(45, "蓝宝石婚");
            anniversaryNames.put(50, "金婚");
        }
        // With no extra the id is 0, and the page stays unpainted if no record is stored under it.
        localId = getIntent().getLongExtra("localId", 0);
        anniversary = DaoManager.getInstance().getById(localId);
        // A partner is loaded only when the related id is numeric, so a blank or non-numeric value
        // leaves partner null and hides the partner row.
        if (anniversary != null && StringUtils.isNumeric(anniversary.getRelatedId())) {
            partner = DaoManager.getInstance().getById(Long.valueOf(anniversary.getRelatedId()));
        }

        // Theme first, then contents: loadPhotos uses themeStyle.cover as the placeholder, so the
        // reverse order would skip the cover image on first load.
        if (anniversary != null) {
            anniversaryType = anniversary.getType();
            applyType(anniversaryType);
            refreshDisplay(anniversaryType);
        }
    }

    /**
     * Clicks on the back, more, share and gift views all go to onClick, which dispatches on the
     * view id.
     */
    public void bindListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        giftLayout.setOnClickListener(this);

        // The header starts as fully transparent white; ScrollFadeListener raises this same
        // drawable's alpha as the page scrolls.
        ColorDrawable drawable = new ColorDrawable(Color.rgb(255, 255, 255));
        drawable.setAlpha(0);
        // setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            headerLayout.setBackground(drawable);
        } else {
            headerLayout.setBackgroundDrawable(drawable);
        }

        // The listener keeps the drawable, so changing its alpha updates the header without
        // setting the background again.
        scrollView.setOnScrollListener(new ScrollFadeListener(this, drawable));
    }

    /**
     * Chooses drawables and text colour by record type, shows or hides the title, and paints the
     * date and partner row. Types outside 0 to 8 leave themeStyle as it was.
     */
    public void applyType(int type) {
        // Needs a loaded record: loadData only calls this when anniversary is non-null.
        anniversaryTitle = anniversary.getName().concat("纪念日");
        // Types 1 and 2 use the love decorations with couple set true; 0, 3 and 4 share the
        // default look and show the built title; 5 to 7 have their own backgrounds; 8 is the
        // memorial look.
        switch (type) {
            case 1:
                themeStyle = new ThemeStyle(this,
                        R.drawable.anniv_bg_type1, R.drawable.anniv_icon_type1,
                        R.drawable.anniv_cover_type1, R.color.anniv_text_light, true,
                        R.drawable.anniv_decor_love, R.drawable.anniv_right_decor_love,
                        R.drawable.anniv_bottom_decor_love);
                titleText.setVisibility(View.GONE);
                break;
            case 2:
                themeStyle = new ThemeStyle(this,
                        R.drawable.anniv_bg_type2, R.drawable.anniv_icon_type2,
                        R.drawable.anniv_cover_type2, R.color.anniv_text_light, true,
                        R.drawable.anniv_decor_love, R.drawable.anniv_right_decor_love,
                        R.drawable.anniv_bottom_decor_love);
                titleText.setVisibility(View.GONE);

                break;
            case 0:
            case 3:
            case 4:
                themeStyle = new ThemeStyle(this,
                        R.drawable.anniv_bg_default,
                        R.drawable.anniv_icon_default,
                        R.drawable.anniv_cover_default, R.color.anniv_text_dark,
                        false, R.drawable.anniv_decor, R.drawable.anniv_right_decor,
                        R.drawable.anniv_bottom_decor);
                titleText.setText(anniversaryTitle);
                titleText.setVisibility(View.VISIBLE);
                break;
            case 5:
                themeStyle = new ThemeStyle(this,
                        R.drawable.anniv_bg_type5,
                        R.drawable.anniv_icon_type5,
                        R.drawable.anniv_cover_type5, R.color.anniv_text_dark,
                        false, R.drawable.anniv_decor, R.drawable.anniv_right_decor,
                        R.drawable.anniv_bottom_decor);
                titleText.setVisibility(View.GONE);
                break;
            case 6:
                themeStyle = new ThemeStyle(this,
                        R.drawable.anniv_bg_type6,
                        R.drawable.anniv_icon_type6,
                        R.drawable.anniv_cover_type6, R.color.anniv_text_dark,
                        false, R.drawable.anniv_decor, R.drawable.anniv_right_decor,
                        R.drawable.anniv_bottom_decor);
                titleText.setVisibility(View.GONE);
                break;
            case 7:
                themeStyle = new ThemeStyle(this,
                        R.drawable.anniv_bg_type7,
                        R.drawable.anniv_icon_type7,
                        R.drawable.anniv_cover_type7, R.color.anniv_text_dark,
                        false, R.drawable.anniv_decor, R.drawable.anniv_right_decor,
                        R.drawable.anniv_bottom_decor);
                titleText.setVisibility(View.GONE);
                break;
            // 类型 8 为逝者忌日
            case 8:
                // For the memorial type the title is the bare record name, without the "纪念日"
                // suffix added for types 0, 3 and 4.
                themeStyle = new ThemeStyle(this,
                        R.drawable.anniv_bg_memorial,
                        R.drawable.anniv_icon_default,
                        R.drawable.anniv_cover_memorial, R.color.anniv_text_memorial, false,
                        R.drawable.anniv_decor_memorial, R.drawable.anniv_right_decor,
                        R.drawable.anniv_bottom_decor_memorial);
                titleText.setText(anniversary.getName());
                titleText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // ThemeStyle fields are applied to the views in the order the constructor stored them.
        if (themeStyle != null) {
            rootLayout.setBackgroundResource(themeStyle.background);
            typeIcon.setImageResource(themeStyle.typeIcon);
            coverImage.setImageResource(themeStyle.cover);
            dateText.setTextColor(getResources().getColor(themeStyle.textColor));
            titleText.setTextColor(getResources().getColor(themeStyle.textColor));
            if (anniversary != null) {
                // Lunar dates are written out from DateUtils text pieces with the numeric year in
                // parentheses; solar dates are year/month/day without padding, for example
                // 2010/5/20.
                if (anniversary.isLunar()) {
                    dateText.setText(DateUtils.getYearText(anniversary.getYear()) + "年" + "(" + anniversary.getYear() + ")" + DateUtils.getMonthText(anniversary.getMonth()) + DateUtils.getDayText(anniversary.getDay()));
                } else {
                    dateText.setText(anniversary.getYear() + "/" + anniversary.getMonth() + "/" + anniversary.getDay());
                }
            }
            decorImageLeft.setImageResource(themeStyle.decor);
            decorImageRight.setImageResource(themeStyle.rightDecor);
            decorImageTop.setImageResource(themeStyle.decor);
            decorImageBottom.setImageResource(themeStyle.bottomDecor);
            // The own avatar and name come from the application's config info; the partner's come
            // from the linked record, each with its own placeholder.
            if (anniversary != null && partner != null) {
                partnerLayout.setVisibility(View.VISIBLE);
                Glide.with(KeepsakeDetailActivity.this)
                        .load(MyApplication.getInstance().getConfigInfo().getAvatar())
                        .dontAnimate().placeholder(R.drawable.default_female).into(avatarImage);
                userName.setText(MyApplication.getInstance().getConfigInfo().getName());
                Glide.with(KeepsakeDetailActivity.this).load(partner.getAvatar())
                        .placeholder(R.drawable.icon_baby).dontAnimate().into(partnerAvatar);
                partnerName.setText(partner.getName());
            } else {
                partnerLayout.setVisibility(View.GONE);
            }

            // Runs after the partner block, so a memorial record hides the partner row even when a
            // partner was found.
            if (type == 8) {
                partnerLayout.setVisibility(View.GONE);
                typeIcon.setVisibility(View.GONE);
                findViewById(R.id.vs).setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the tip image's space in the layout.
                findViewById(R.id.tip_img).setVisibility(View.INVISIBLE);
                backButton.setImageBitmap(ThemeUtils.tintBitmap(this, R.drawable.btn_back_2, getResources().getColor(R.color.keepsake_icon_tint)));
                moreButton.setImageBitmap(ThemeUtils.tintBitmap(this, R.drawable.btn_more_2, getResources().getColor(R.color.keepsake_icon_tint)));
            }
        }
    }

    /**
     * Order is countdown, then the milestone row, then photos; the first two can each reveal the
     * gift layout.
     */
    public void refreshDisplay(int type) {
        updateCountdown();
        buildGiftList(type);
        loadPhotos();
    }

    /**
     * Shows days since the start and days until the next anniversary, with different wording and
     * colours for memorial records. It reads the lunar or solar values of the record to match how
     * it was saved.
     */
    public void updateCountdown() {
        int totalDays, tipDays, years;
        LunarDate todayLunar = null;
        BirthDate todayBirth = null;

        // Days from the start date to today; a start in the future would be negative and is
        // clamped to 0 below.
        if (anniversary.isLunar()) {
            todayLunar = LunarDate.today();
            totalDays = anniversary.getLunarDate().daysTo(todayLunar);
        } else {
            todayBirth = BirthDate.today();
            totalDays = anniversary.getSolarDate().daysTo(todayBirth);
        }

        // Negative counts are clamped to 0 so the page never shows days walked below zero.
        if (totalDays < 0)
            totalDays = 0;

        if (anniversary.isLunar()) {
            tipDays = anniversary.getLunarDaysLeft();
        } else {
            tipDays = anniversary.getSolarDaysLeft();
        }

        // A negative days-left value is treated as today.
        if (tipDays < 0) {
            tipDays = 0;
        }

        if (anniversary.isLunar()) {
            years = anniversary.getLunarYears();
        } else {
            years = anniversary.getSolarYears();
        }

        String tipNum;
        String tipText;
        // When the day is today the big number becomes "今" and the suffix "天", so the line reads
        // today rather than "0 days later".
        if (tipDays == 0) {
            tipNum = "今";
            tipText = "天";
        } else {
            tipNum = String.valueOf(tipDays);
            tipText = "天后";
        }

        // Memorial records show years since the death and the coming death anniversary; other
        // types show total days and the coming anniversary number.
        if (anniversaryType == 8) {
            elapsedText.setText(Html
                    .fromHtml("<html>已经逝世<br/><font color=#77a16a><big><big>"
                            + years
                            + "</big></big></font>年</html>"));
            countdownText.setText(Html
                    .fromHtml("<html><font color=#77a16a><big><big>" + tipNum
                            + "</big></big></font>" + tipText + "<br/>是<font color='#666666'><b>"
                            + years + "</b></font>周年忌日</html>"));
        } else {
            elapsedText
                    .setText(Html
                            .fromHtml("<html>已经走过<br/><font color=#51ACE0><big><big>"
                                    + totalDays
                                    + "</big></big></font>天</html>"));
            countdownText
                    .setText(Html
                            .fromHtml("<html><font color=#E26F86><big><big>"
                                    + tipNum
                                    + "</big></big></font>" + tipText + "<br/>是<font color='#E26F86'><b>"
                                    + years + "</b></font>周年纪念</html>"));
        }

        // Couples' anniversaries (types 1 and 2) reveal the gift entry when the next one is five
        // days or fewer away, and log an analytics event each time that happens.
        if (tipDays < 6 && (anniversaryType == 1 || anniversaryType == 2)) {
            giftLayout.setVisibility(View.VISIBLE);
            AppUtils.onEvent(this, "anniversary_detail_gift", "click");
        }
    }

    /**
     * Builds the milestone row: up to 100 yearly anniversaries, twenty thousand-day marks, and for
     * types 1 and 2 the MILESTONE_DAYS counts. It then sorts them and scrolls to the current one.
     * Memorial records get no row.
     */
    public void buildGiftList(int type) {
        if (type == 8) {
            return;
        }

        LunarDate lunarToday = null;
        BirthDate birthToday = null;
        int distance;
        // Absolute days between start and today, used as the reference for every day-count
        // milestone below.
        if (anniversary.isLunar()) {
            lunarToday = LunarDate.today();
            distance = Math.abs(anniversary.getLunarDate().daysTo(lunarToday));
        } else {
            birthToday = BirthDate.today();
            distance = Math.abs(anniversary.getSolarDate().daysTo(birthToday));
        }

        GiftItem item = null;

        // Cleared first so that a reload through onActivityResult does not double the items.
        giftItems.clear();
        for (int i = 1; i <= 100; i++) {
            if (anniversary.isLunar()) {
                // A fresh copy of the start date for each year, so moving the year forward never
                // changes the record's own date; the month is taken as its absolute value.
                LunarDate lunarstart = new LunarDate(anniversary.getLunarDate().getYear(), Math.abs(anniversary.getLunarDate().getMonth()), anniversary.getLunarDate().getDay());
                lunarstart.setYear(lunarstart.getYear() + i);

                // Skipped years add no item, so the row can hold fewer than 100 yearly entries.
                if (lunarstart.getYear() > maxYear) {
                    continue;
                }

                // Each yearly item's gap is its date's daysTo today, and distance is that value's
                // size; GiftAdapter uses the sign to tell passed from coming.
                int gap = lunarstart.daysTo(LunarDate.today());

                item = new GiftItem(this);
                item.value = i;
                item.gap = gap;
                item.distance = Math.abs(gap);
                item.kind = 0;// 0 为年龄里程碑
                giftItems.add(item);
            } else {
                BirthDate birthstart = new BirthDate(anniversary.getSolarDate().getYear(), anniversary.getSolarDate().getMonth(), anniversary.getSolarDate().getDay());
                birthstart.setYear(birthstart.getYear() + i);
                if (birthstart.getYear() > maxYear) {
                    continue;
                }
                int gap = birthstart.daysTo(BirthDate.today());
                item = new GiftItem(this);
                item.value = i;
                item.gap = gap;
                item.distance = Math.abs(gap);
                item.kind = 0;
                giftItems.add(item);
            }
        }

        // Twenty items, from 1000 to 20000 days in steps of 1000.
        for (int i = 1000; i <= 20000; i += 1000) {
            item = new GiftItem(this);
            item.value = i;
            // Gap is positive once the mark has passed; with distance 2500, the 2000 mark gets gap
            // 500 and the 3000 mark gets gap -500.
            item.gap = distance - i;
            item.distance = Math.abs(item.gap);
            item.kind = 1;// 1 代表千天里程碑
            giftItems.add(item);

        }

        // For couples, a major day within five days on either side also reveals the gift entry;
        // for example, with distance 518 the 520 item has distance 2.
        if (type == 1 || type == 2) {
            for (int milestone_days : MILESTONE_DAYS) {
                item = new GiftItem(this);
                item.value = milestone_days;
                item.gap = distance - milestone_days;
                item.distance = Math.abs(item.gap);
                item.kind = 2;// 2代表重大里程碑
                giftItems.add(item);
                if (item.distance < 6) {
                    giftLayout.setVisibility(View.VISIBLE);

                    AppUtils.onEvent(this, "anniversary_detail_gift", "view");
                }
            }
        }

        // Order comes from GiftComparator; findCurrentGiftIndex and the scroll depend on that
        // order.
        Collections.sort(giftItems, new GiftComparator());
        GiftAdapter adapter = new GiftAdapter(this, type);
        giftList.setAdapter(adapter);
        // Delayed 100 ms so the list has time to lay out its children before the runnable reads
        // their positions.
        new Handler().postDelayed(new ScrollToCurrentRunnable(KeepsakeDetailActivity.this), 100);
    }

    /**
     * Parses the photo JSON, sets the description and note, loads the first photo as the cover and
     * fills the grid. The photo and note checkboxes appear only when there is something to
     * include.
     */
    public void loadPhotos() {
        // Invalid or empty JSON gives an empty list, which takes the no-photo branch below.
        photoPaths = parseJsonList(anniversary.getPhotos());
        descriptionText.setText(anniversary.getDescription());
        // The note is prefixed with a black "备注:" label; with no note, the note checkbox is
        // hidden, so share() sends withNote=0.
        if (!TextUtils.isEmpty(anniversary.getNote())) {
            CharSequence colorNote = Html.fromHtml("<font color='#000000'>" + "备注:" + "</font>&nbsp;" + anniversary.getNote());
            noteText.setText(colorNote);
            noteText.setVisibility(View.VISIBLE);
            showNoteCheck.setVisibility(View.VISIBLE);
        } else {
            noteText.setVisibility(View.GONE);
            showNoteCheck.setVisibility(View.GONE);
        }

        // The cover is replaced only when a theme is set, keeping the theme cover as the
        // placeholder while the photo loads.
        if (photoPaths.size() > 0) {
            if (themeStyle != null) {
                String photoUrl = (String) photoPaths.get(0);
                if (StringUtils.isNotEmpty(photoUrl) && photoUrl.startsWith("file") && photoUrl.length() > 7) {
                    photoUrl = photoUrl.substring(7);
                }
                Glide.with(KeepsakeDetailActivity.this).load(photoUrl)
                        .placeholder(themeStyle.cover).into(coverImage);
            }

            photoGrid.setVisibility(View.VISIBLE);
            showPhotoCheck.setVisibility(View.VISIBLE);

            // A new adapter on every reload; it reads photoPaths directly, so it shows the list
            // present when the grid draws.
            final PhotoAdapter photoAdapter = new PhotoAdapter(this);
            photoGrid.setAdapter(photoAdapter);
            photoGrid.setOnItemClickListener(new PhotoClickListener(this, photoAdapter));
        } else {
            photoGrid.setVisibility(View.GONE);
            showPhotoCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Looks from the third item on for the first one with gap at or below zero (today or still to
     * come) and returns the index two places before it. With gaps 30, 10, 5, -2 it returns 1. If
     * no item qualifies, it returns 0.
     */
    public int findCurrentGiftIndex() {
        int index = 0;
        for (int i = 0; i < giftItems.size(); i++) {
            // Items 0 and 1 are never tested, so the result is at least 0.
            if (i > 1) {
                if (((GiftItem) giftItems.get(i)).gap <= 0) {
                    index = i - 2;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Turns a JSON array text into a list of its elements as strings, in order.
     */
    public ArrayList parseJsonList(String json) {
        ArrayList list = new ArrayList();
        // Empty or null input, and any parse failure, both give an empty list; the exception is
        // swallowed.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray photoJsonArray = new JSONArray(json);
                if (photoJsonArray != null && photoJsonArray.length() > 0) {
                    for (int index = 0; index < photoJsonArray.length(); index++) {
                        list.add(photoJsonArray.optString(index));
                    }
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Opens the gift filter for this record, passing the source "anniversary" and the local id.
     */
    public void openGiftFilter() {
        Intent intent = new Intent();
        intent.setClass(KeepsakeDetailActivity.this, GiftwareFilterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("src", "anniversary");
        intent.putExtra("localId", localId);
        startActivity(intent);
    }

    /**
     * Handles the views registered in bindListeners; ids not listed fall to the default and do
     * nothing.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        // GrowingIO tracking is told of the click before the dispatch.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                goBack();
                break;
            case R.id.share:
            case R.id.share_btn:
                share();
                break;
            case R.id.more:
                onMoreClick();
                break;
            case R.id.gift_layout:
                openGiftFilter();

                break;
            default:
                break;
        }
    }

    /**
     * Builds a signed share link and a ShareContent, then shares at once, after a download, or
     * after uploading local photos first. Nothing happens without a loaded record.
     */
    public void share() {
        if (anniversary != null) {
            MobclickAgent.onEvent(getApplicationContext(), "anniversary_detail", "share");

            // uid and mid are both taken as strings, and both go into the link and into the signed
            // text.
            String uid = String.valueOf(MyApplication.getInstance().getUserInfo().getUid());
            String mid = String.valueOf(anniversary.getServerId());

            // withPic follows the photo checkbox; withNote also needs the note checkbox to be
            // visible, so a hidden but checked box sends 0. The sign is SignUtils over uid, mid
            // and a fixed suffix joined together.
            String shareUrl = "https://m.anniversary.example/birth/memorial?uid=" + uid + "&mid="
                    + mid + "&withPic=" + String.valueOf(showPhotoCheck.isChecked() ? 1 : 0) + "&withNote="
                    + String.valueOf(showNoteCheck.isChecked() && showNoteCheck.getVisibility() == View.VISIBLE ? 1 : 0)
                    + "&sign=" + SignUtils.sign(uid + mid + "YOUR_SIGN_SALT");

            // Logs whether the share includes photos.
            if (showPhotoCheck.isChecked()) {
                MobclickAgent.onEvent(getApplicationContext(), "anniversary_detail", "show");
            } else {
                MobclickAgent.onEvent(getApplicationContext(), "anniversary_detail", "hide");
            }

            shareHelper = new ShareHelper();
            shareInfo = new ShareContent();
            shareInfo.setFrom("anniversaryDetail");
            int type = anniversary.getType();
            String partnerText = "";
            // The partner's name is added only for couple types 1 and 2, for example giving
            // "我和X的Y纪念日".
            if (partner != null && (type == 1 || type == 2)) {
                partnerText = "和" + partner.getName();
            }
            // The title always starts with "我" and ends with anniversaryTitle as built in
            // applyType.
            String title = "我" + partnerText + "的" + anniversaryTitle;
            shareInfo.setTitle(title);
            shareInfo.setUrl(shareUrl);
            // The picture branch needs the checkbox ticked and at least one photo; otherwise the
            // share carries only the app icon.
            if (showPhotoCheck.isChecked() && photoPaths != null && photoPaths.size() > 0) {
                String urn = "";
                if (!TextUtils.isEmpty(partnerText)) {
                    urn = "们";
                }
                shareInfo.setDescription("来看看我" + urn + "的纪念册吧");
                shareInfo.setText("来看看我" + urn + "的纪念册吧");
                // Any local photo ends this call here; a later upload success calls retryShare to
                // finish the share.
                if (uploadPhotoIfNeeded()) {
                    return;
                } else {
                    shareInfo.setImagePath((String) photoPaths.get(0));
                    shareInfo.setImageUrl(AppUtils.buildImageUrl((String) photoPaths.get(0), AppUtils.IMAGE_STYLE));
                }
            }

            shareInfo.setIconRes(R.drawable.icon_anniversary);

            // With no image URL the content is shared as is; with one, the picture is downloaded
            // first and shared from DownloadCallback.
            if (StringUtils.isEmpty(shareInfo.getImageUrl())) {
                shareHelper.share(this, shareInfo, shareFlags, null, null);
            } else {
                downloadAndShare(shareInfo);
            }
        }
    }

    /**
     * Returns true when any photo path starts with "file". The upload starts only when the
     * application reports a phone and the network is up, but true is returned either way.
     */
    public boolean uploadPhotoIfNeeded() {
        boolean hasLocal = false;
        // Stops at the first local path; one is enough to need the upload.
        for (Iterator iterator = photoPaths.iterator(); iterator.hasNext(); ) {
            String path = (String) iterator.next();
            if (path.startsWith("file")) {
                hasLocal = true;
                break;
            }
        }
        // ProgressHelper runs the upload and reports to PhotoUploadCallback, which reloads the
        // record and calls retryShare.
        if (hasLocal && MyApplication.getInstance().hasPhone() && hasNetwork()) {
            ProgressHelper progressHelper = new ProgressHelper(KeepsakeDetailActivity.this);
            progressHelper.start(new PhotoUploadCallback(KeepsakeDetailActivity.this));
        }
        return hasLocal;
    }

    /**
     * Finishes a share after the upload: re-reads the record's photo JSON and puts the first
     * photo's path and image URL on the pending content.
     */
    public void retryShare() {
        // Read again from the record that PhotoUploadCallback just reloaded, so the paths reflect
        // the upload.
        photoPaths = parseJsonList(anniversary.getPhotos());
        if (shareInfo != null) {
            shareInfo.setImagePath((String) photoPaths.get(0));
            shareInfo.setImageUrl(AppUtils.buildImageUrl((String) photoPaths.get(0), AppUtils.IMAGE_STYLE));
        }
        // Shares straight away only if the content, the helper and an empty image URL are all
        // present; any other case goes to downloadAndShare.
        if (shareInfo != null && shareHelper != null && StringUtils.isEmpty(shareInfo.getImageUrl())) {
            shareInfo.setIconRes(R.drawable.icon_anniversary);
            shareHelper.share(KeepsakeDetailActivity.this, shareInfo, shareFlags, null, null);
        } else {
            downloadAndShare(shareInfo);
        }
    }

    /**
     * Downloads the share picture into SHARE_DIR in the background, then shares through
     * DownloadCallback.
     */
    public void downloadAndShare(ShareContent shareInfo) {
        if (shareInfo != null) {
            // "?imageslim" is appended to the stored image URL as a query string.
            String url = shareInfo.getImageUrl() + "?imageslim";
            // The file name comes from the URL's hashCode, so the same URL always maps to the same
            // file name, for example "t12345.jpg".
            String name = "t" + shareInfo.getImageUrl().hashCode() + ".jpg";
            ImageDownloadTask task = new ImageDownloadTask(url, SHARE_DIR, name, new DownloadCallback(KeepsakeDetailActivity.this, shareInfo));
            task.execute(new Void[0]);
        }
    }

    /**
     * MoreClickListener calls this before it shows its dialog.
     */
    public void onMoreClick() {

    }

    public void goBack() {
        finish();
    }

    /**
     * Reloads regardless of request or result code, so the page repaints whenever a started screen
     * returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // loadData repaints the theme, counts, gift row and photos from the stored record.
        loadData();
    }

    /** The look of one kind of anniversary: drawables and the text colour. */
    static class ThemeStyle {
        /**
         * Kept but not read within ThemeStyle.
         */
        final KeepsakeDetailActivity activity;
        /**
         * Resource ids: background, cover, decor and the decor variants are drawables, textColor
         * is a colour resource.
         */
        final int background, cover, decor, textColor, typeIcon, bottomDecor, rightDecor;
        final boolean couple;

        /**
         * Arguments are stored in the order given here, which applyType follows in each of its
         * calls.
         */
        ThemeStyle(KeepsakeDetailActivity activity, int background, int cover, int decor, int textColor,
                boolean couple, int typeIcon, int bottomDecor, int rightDecor) {
            this.activity = activity;
            this.background = background;
            this.cover = cover;
            this.decor = decor;
            this.textColor = textColor;
            this.couple = couple;
            this.typeIcon = typeIcon;
            this.bottomDecor = bottomDecor;
            this.rightDecor = rightDecor;
        }
    }

    /** A milestone: kind 0 a year, 1 a thousand days, 2 a great day; gap is its days to today. */
    static class GiftItem implements Comparable<GiftItem> {
        final KeepsakeDetailActivity activity;
        /**
         * value is the year count or day count; gap is signed, and distance is its absolute size.
         */
        int value, gap, distance, kind;

        GiftItem(KeepsakeDetailActivity activity) {
            this.activity = activity;
        }

        /** By date: a larger gap (further behind today) comes first. */
        @Override
        public int compareTo(GiftItem other) {
            return Integer.compare(other.gap, gap);
        }
    }

    /** The milestones in a row: what each is and how far off it is. */
    static class GiftAdapter extends android.widget.BaseAdapter {
        /**
         * The activity whose giftItems and anniversaryNames are read on every call.
         */
        final KeepsakeDetailActivity a;
        /**
         * Marriage names are added only when this is 1.
         */
        final int type;

        GiftAdapter(KeepsakeDetailActivity a, int type) {
            this.a = a;
            this.type = type;
        }

        @Override
        public int getCount() {
            return a.giftItems.size();
        }

        @Override
        public Object getItem(int position) {
            return a.giftItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each cell is one TextView with the milestone name and how far off it is; passed
         * milestones are drawn at half opacity.
         */
        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // Recycled cells are reused as they are; only a new cell gets padding and centring.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(a);
                // 10 dp of padding; at density 2 this is 20 pixels.
                int pad = (int) (10 * a.getResources().getDisplayMetrics().density);
                cell.setPadding(pad, pad, pad, pad);
                cell.setGravity(android.view.Gravity.CENTER);
            }
            GiftItem item = (GiftItem) a.giftItems.get(position);
            // Yearly items read "N周年", with the marriage name on a new line for type 1, for
            // example "25周年\n银婚"; day items read "N天".
            String name = item.kind == 0 ? item.value + "周年"
                    + (type == 1 && a.anniversaryNames.containsKey(item.value) ? "\n" + a.anniversaryNames.get(item.value) : "")
                    : item.value + "天";
            // Zero gap shows today, a negative gap shows days still to come, and a positive gap
            // shows days already passed, each using distance.
            String when = item.gap == 0 ? "今天" : item.gap < 0 ? "还有" + item.distance + "天" : "已过" + item.distance + "天";
            cell.setText(name + "\n" + when);
            cell.setAlpha(item.gap > 0 ? 0.5f : 1f);
            return cell;
        }
    }

    /** Scrolls the milestones to the next one to come. */
    static class ScrollToCurrentRunnable implements Runnable {
        final KeepsakeDetailActivity a;

        ScrollToCurrentRunnable(KeepsakeDetailActivity a) {
            this.a = a;
        }

        @Override
        public void run() {
            // Treats the list's first child as a row of item views, and scrolls to the left edge
            // of the child at the computed index.
            View row = a.giftList.getChildAt(0);
            int index = a.findCurrentGiftIndex();
            // Skips scrolling when the first child is not a ViewGroup or the index is past its
            // children.
            if (row instanceof android.view.ViewGroup && index < ((android.view.ViewGroup) row).getChildCount()) {
                a.giftList.smoothScrollTo(((android.view.ViewGroup) row).getChildAt(index).getLeft(), 0);
            }
        }
    }

    /** The photos of the anniversary. */
    static class PhotoAdapter extends android.widget.BaseAdapter {
        final KeepsakeDetailActivity a;

        PhotoAdapter(KeepsakeDetailActivity a) {
            this.a = a;
        }

        @Override
        public int getCount() {
            return a.photoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return a.photoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Square cells of 100 dp, cropped to fill; Glide loads each path as stored, file prefix
         * included.
         */
        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(a);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // At density 3 each side is 300 pixels.
                int size = (int) (100 * a.getResources().getDisplayMetrics().density);
                image.setLayoutParams(new android.widget.AbsListView.LayoutParams(size, size));
            }
            Glide.with(a).load((String) a.photoPaths.get(position)).into(image);
            return image;
        }
    }

    /** A photo opens the gallery at it, zooming from where it sits. */
    static class PhotoClickListener implements android.widget.AdapterView.OnItemClickListener {
        final KeepsakeDetailActivity a;
        final PhotoAdapter adapter;

        PhotoClickListener(KeepsakeDetailActivity a, PhotoAdapter adapter) {
            this.a = a;
            this.adapter = adapter;
        }

        /**
         * Opens GalleryActivity with all paths, the tapped position, the cell's screen position
         * and its size, so the gallery can start from the cell.
         */
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // "scales" carries the cell's width and height in pixels, and "suffix" is empty.
            a.startActivity(new Intent(a, GalleryActivity.class).putStringArrayListExtra("urls", a.photoPaths)
                    .putExtra("position", position).putExtra("locations", location)
                    .putExtra("scales", new int[]{view.getWidth(), view.getHeight()}).putExtra("suffix", ""));
        }
    }

    /** The header fades in as the page scrolls up (fully white after 300 pixels). */
    static class ScrollFadeListener implements mScrollview.OnScrollListener {
        final KeepsakeDetailActivity a;
        final ColorDrawable background;

        ScrollFadeListener(KeepsakeDetailActivity a, ColorDrawable background) {
            this.a = a;
            this.background = background;
        }

        /**
         * Alpha rises with scrollY: 150 gives 150 * 255 / 300 = 127, and 300 or more gives 255.
         */
        @Override
        public void onScroll(mScrollview view, int scrollY, int oldScrollY) {
            // Clamping keeps alpha in 0 to 255 when the scroll overshoots upward or past 300.
            background.setAlpha(Math.min(255, Math.max(0, scrollY * 255 / 300)));
        }
    }

    /**
     * Listener for the anniv_back_btn container; it finishes the activity the same way as the back
     * image.
     */
    static class BackClickListener implements View.OnClickListener {
        final KeepsakeDetailActivity a;

        BackClickListener(KeepsakeDetailActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.goBack();
        }
    }

    /** More: share, or delete the anniversary (into the recycle bin). */
    static class MoreClickListener implements View.OnClickListener {
        final KeepsakeDetailActivity a;

        MoreClickListener(KeepsakeDetailActivity a) {
            this.a = a;
        }

        /**
         * Shows a two-entry list dialog; the first entry shares, any other entry deletes.
         */
        @Override
        public void onClick(View v) {
            // Runs the activity's hook first.
            a.onMoreClick();
            com.dorvevik.mind.utils.DialogUtils.showListDialog(a, "", new String[]{"分享", "删除"},
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            if (which == 0) {
                                a.share();
                            } else if (a.anniversary != null) {
                                DaoManager.getInstance().deletePerson(a.anniversary, true);
                                // RESULT_OK tells the calling screen that something changed before
                                // this page closes.
                                a.setResult(RESULT_OK);
                                a.finish();
                            }
                        }
                    });
        }
    }

    /** The local photos are uploaded with the records: the share is tried again with their links. */
    static class PhotoUploadCallback extends com.dorvevik.mind.api.ApiCallback {
        final KeepsakeDetailActivity a;

        PhotoUploadCallback(KeepsakeDetailActivity a) {
            this.a = a;
        }

        /**
         * Reloads the record so retryShare sees the photo list as stored after the upload; with no
         * record nothing is shared.
         */
        @Override
        public void success(Object obj) {
            a.anniversary = DaoManager.getInstance().getById(a.localId);
            if (a.anniversary != null) {
                a.retryShare();
            }
        }

        /**
         * The failure message is shown as a short toast and the share is dropped.
         */
        @Override
        public void failure(int errorCode, String msg) {
            a.showShortToast(msg);
        }
    }

    /** The picture to share is downloaded: shared with it. */
    static class DownloadCallback extends ImageDownloadTask.ImageDownloadTaskListener {
        final KeepsakeDetailActivity a;
        final ShareContent content;

        DownloadCallback(KeepsakeDetailActivity a, ShareContent content) {
            this.a = a;
            this.content = content;
        }

        /**
         * The saved file's path becomes the share image before sharing.
         */
        @Override
        public void onFileSaved(java.io.File file) {
            content.setImagePath(file.getPath());
            a.shareHelper.share(a, content, a.shareFlags, null, null);
        }

        /**
         * On download failure the content is still shared, with whatever image path it already
         * had.
         */
        @Override
        public void onFailed(String msg) {
            a.shareHelper.share(a, content, a.shareFlags, null, null);
        }
    }
}
