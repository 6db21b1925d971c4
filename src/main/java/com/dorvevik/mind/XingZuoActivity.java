/*
 * Runs a two-person zodiac compatibility test: each person picks one of twelve signs and a gender,
 * with -1 marking either as not yet chosen. The start button refuses until all four are set.
 * loadMatchResult then writes a "sign gender VS sign gender" title and calls
 * ApiClient.getZodiacMatch, and ZodiacResultCallback draws four star rows and three texts and sets
 * horoscopeInfo. Only after that does the share menu item pass the result to ShareHelper, whose
 * listener reports the platform and a URL built from the picks. Page starts and ends are reported
 * to MobclickAgent.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.HoroscopeResult;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.utils.ShareHelper;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;
import android.content.DialogInterface;
import android.widget.BaseAdapter;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.utils.DialogUtils;

public class XingZuoActivity extends BaseActivity {

    Person personOne, personTwo;
    LinearLayout ratingLayout1, ratingLayout2, ratingLayout3, ratingLayout4;
    TextView ratingText1, ratingText2, ratingText3;
    HoroscopeResult horoscopeInfo;
    PopupWindow popupWindow;
    ShareHelper resultHandler = new ShareHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies to this
        // window.
        setTheme(ThemeUtils.getThemeId(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zodiac);
        setTitle("星座测试");
        ratingLayout1 = (LinearLayout) findViewById(R.id.ratingLayout1);
        ratingLayout2 = (LinearLayout) findViewById(R.id.ratingLayout2);
        ratingLayout3 = (LinearLayout) findViewById(R.id.ratingLayout3);
        ratingLayout4= (LinearLayout) findViewById(R.id.ratingLayout4);
        ratingText1 = (TextView) findViewById(R.id.ratingDesc1);
        ratingText2 = (TextView) findViewById(R.id.ratingDesc2);
        ratingText3 = (TextView) findViewById(R.id.ratingDesc3);
        initViews();
    }

    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    String pageName = "XingZuoActivity";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * zodiacNames and zodiacIcons run in parallel: position i is sign i, which is also the index
     * sent to the server and put in the share URL.
     */
    String[] zodiacNames = new String[] { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };
    private int[] zodiacIcons = new int[] { R.drawable.icon_baiyangzuo, R.drawable.icon_jinniuzuo, R.drawable.icon_shuangzizuo, R.drawable.icon_juxiezuo, R.drawable.icon_shizizuo,
            R.drawable.icon_chunvzuo, R.drawable.icon_tianchengzuo, R.drawable.icon_tianxiezuo, R.drawable.icon_sheshouzuo, R.drawable.icon_mojiezuo, R.drawable.icon_shuipingzuo,
            R.drawable.icon_shuangyuzuo };

    public void initViews() {

        View gridView = findViewById(R.id.content_root);
        TextView zodiacItemOne = (TextView) findViewById(R.id.zodiac_item_one);
        TextView zodiacItemOneDesc = (TextView) findViewById(R.id.zodiac_item_one_desc);
        TextView genderItemOne = (TextView) findViewById(R.id.gender_item_one);
        TextView genderItemOneDesc = (TextView) findViewById(R.id.gender_item_one_desc);
        TextView zodiacItemTwo = (TextView) findViewById(R.id.zodiac_item_two);
        TextView zodiacItemTwoDesc = (TextView) findViewById(R.id.zodiac_item_two_desc);
        TextView genderItemTwo = (TextView) findViewById(R.id.gender_item_two);
        TextView genderItemTwoDesc = (TextView) findViewById(R.id.gender_item_two_desc);
        zodiacItemOne.setText("星座");
        genderItemOne.setText("性别");
        zodiacItemTwo.setText("星座");
        genderItemTwo.setText("性别");
        zodiacItemOneDesc.setText("选择星座");
        genderItemOneDesc.setText("选择性别");
        zodiacItemTwoDesc.setText("选择星座");
        genderItemTwoDesc.setText("选择性别");
        // Builds the twelve picker entries that ZodiacAdapter shows; each entry's index is its
        // position in both arrays.
        for (int i = 0; i < 12; i++) {
            ZodiacItem zodiacItem = new ZodiacItem(this);
            zodiacItem.index = i;
            zodiacItem.iconResId = zodiacIcons[i];
            zodiacItem.name = zodiacNames[i];
            zodiacItems.add(zodiacItem);
        }
        // init
        personOne = new Person();
        personTwo = new Person();
        // -1 marks the sign and gender as unpicked; ZodiacButtonListener checks for it before any
        // lookup by index.
        personOne.setZodiacIndex(-1);
        personTwo.setZodiacIndex(-1);
        personOne.setGender(-1);
        personTwo.setGender(-1);
        // click 性别
        genderItemOneDesc.setOnClickListener(new FirstGenderPickListener(this, genderItemOneDesc));
        // click 性别
        genderItemTwoDesc.setOnClickListener(new SecondGenderPickListener(this, genderItemTwoDesc));
        // click 星座
        zodiacItemOneDesc.setOnClickListener(new FirstSignPickListener(this, zodiacItemOneDesc));
        // click 星座
        zodiacItemTwoDesc.setOnClickListener(new SecondSignPickListener(this, zodiacItemTwoDesc));
        Button startBtn = (Button) findViewById(R.id.detect_btn);
        startBtn.setBackgroundResource(R.drawable.start_btn_selector);
        startBtn.setOnClickListener(new ZodiacButtonListener(this, gridView));
    }

    /**
     * Called only after both picks are validated, so the zodiacNames lookups stay in range. Gender
     * 0 prints 女生 and any other value 男生. Example: sign 0 with gender 1 against sign 4 with gender
     * 0 gives "白羊座 男生  VS  狮子座 女生".
     */
    public void loadMatchResult() {
        TextView etTV = (TextView) findViewById(R.id.pop_title);
        StringBuilder sb = new StringBuilder();
        sb.append(zodiacNames[personOne.getZodiacIndex()]);
        sb.append(" ");
        sb.append(personOne.getGender() == 0 ? "女生" : "男生");
        sb.append("  VS  ");
        sb.append(zodiacNames[personTwo.getZodiacIndex()]);
        sb.append(" ");
        sb.append(personTwo.getGender() == 0 ? "女生" : "男生");
        etTV.setText(sb.toString());

        ApiClient.getZodiacMatch(personOne, personTwo, new ZodiacResultCallback(this));
    }

    /**
     * Values above 10, or not above 0, become 5. Full stars are (int) value / 2, an integer
     * division after the cast, and a half star is added when the value has a fraction. So 7.0
     * gives 3 full stars, 7.5 gives 3 and a half, 5 gives 2, and 1 is raised to 1.5 to show a
     * single half star. A NaN passes the range test and draws nothing.
     */
    public void showStars(LinearLayout ratingLayout, double ratingValue) {
        if ((ratingValue > 10) || (ratingValue <= 0)) {
            ratingValue = 5;
        }
        int starCount = (int) ratingValue / 2;
        if (ratingValue == 1) {
            ratingValue += 0.5;
        }
        // Old stars are removed so that a repeated test does not add to the previous row.
        ratingLayout.removeAllViews();
        // 满星
        for (int i = 0; i < starCount; i++) {
            ImageView imageStar = new ImageView(this);
            imageStar.setBackgroundResource(R.drawable.star_checked);
            ratingLayout.addView(imageStar);
        }
        // 半星
        if (Math.floor(ratingValue) < ratingValue) {
            ImageView imageStar = new ImageView(this);
            imageStar.setBackgroundResource(R.drawable.star_half_checked);
            ratingLayout.addView(imageStar);
        }
    }

    ArrayList zodiacItems = new ArrayList();

    /**
     * Builds a new focusable, full-screen PopupWindow on each call and stores it in popupWindow,
     * where ZodiacItemClickListener finds it to close it. The picked item goes to callback.
     */
    public void showZodiacPicker(final ZodiacPickCallback callback) {
        // 设置要显示的view
        LayoutInflater mLayoutInflater = getLayoutInflater();
        View view = mLayoutInflater.inflate(R.layout.pop_zodiac, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // PopupWindow needs a background drawable on older platform versions for the back key and
        // outside touches to close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        GridView zodiacGridView = (GridView) view.findViewById(R.id.grid_view);
        zodiacGridView.setAdapter(new ZodiacAdapter(this));
        // click item
        AdapterView.OnItemClickListener onItemClickListener = new ZodiacItemClickListener(this, callback);
        zodiacGridView.setOnItemClickListener(onItemClickListener);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        PopupWindow window = popupWindow;
        View anchor = findViewById(R.id.root_layout);
        if (!(window instanceof PopupWindow)) {
            window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } else {
            VdsAgent.showAtLocation(window, anchor, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Item id 0 is the share action handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0, Menu.NONE, "分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns false for every item after the VdsAgent reporting calls; id 0 shares and the home
     * button closes the page.
     */
    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == 0) {
            requestZodiacTest();
        }
        if (item.getItemId() == android.R.id.home) {
            closePage();
        }
        VdsAgent.handleClickResult(new Boolean(false));
        return false;
    }

    /**
     * Does nothing until a match result has set horoscopeInfo. The shared content carries only its
     * type, and SubmitTestCallback reports the chosen platform.
     */
    public void requestZodiacTest() {
        if (horoscopeInfo != null) {
            ShareContent shareData = new ShareContent();
            shareData.setType("xingzuoTest");
            resultHandler.share(this, shareData, new int[] {}, new SubmitTestCallback(this));
        }
    }

    /**
     * Gender 1 reads as 男 and anything else as 女, the same coding that pickGender stores.
     */
    public String genderName(Person person) {
        return person.getGender() == 1 ? "男" : "女";
    }

    /**
     * Share platforms answer through onActivityResult, so results are handed on to ShareHelper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultHandler != null) {
            resultHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Example: sign 0 with gender 1 against sign 4 with gender 0 fills horo1=0, horo2=4, sex1=1
     * and sex2=0 into the fixed page address.
     */
    public String buildShareUrl() {
        return String.format("https://m.service.example/tool/zodiac?horo1=%d&horo2=%d&sex1=%d&sex2=%d", personOne.getZodiacIndex(), personTwo.getZodiacIndex(), personOne.getGender(), personTwo.getGender());
    }

    public void closePage() {
        finish();
    }

    /** A sign of the picker. */
    static class ZodiacItem {
        final XingZuoActivity a;
        /**
         * Position in zodiacNames and zodiacIcons; pickSign stores it into the Person.
         */
        int index;
        int iconResId;
        String name;

        ZodiacItem(XingZuoActivity a) {
            this.a = a;
        }
    }

    /** Told which sign was picked. */
    interface ZodiacPickCallback {
        void onPick(ZodiacItem item);
    }

    /** The twelve signs, icon over name. */
    static class ZodiacAdapter extends BaseAdapter {
        final XingZuoActivity a;

        ZodiacAdapter(XingZuoActivity a) {
            this.a = a;
        }

        @Override
        public int getCount() {
            return a.zodiacItems.size();
        }

        @Override
        public Object getItem(int position) {
            return a.zodiacItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused when it is a TextView; otherwise a new one is made. The
            // icon is drawn above the name.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(a);
            ZodiacItem item = (ZodiacItem) a.zodiacItems.get(position);
            cell.setGravity(Gravity.CENTER);
            cell.setText(item.name);
            cell.setCompoundDrawablesWithIntrinsicBounds(0, item.iconResId, 0, 0);
            return cell;
        }
    }

    /** A tap on a sign closes the picker and hands the sign on. */
    static class ZodiacItemClickListener implements AdapterView.OnItemClickListener {
        final XingZuoActivity a;
        final ZodiacPickCallback callback;

        ZodiacItemClickListener(XingZuoActivity a, ZodiacPickCallback callback) {
            this.a = a;
            this.callback = callback;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Closes the picker first, then the callback stores and displays the sign.
            if (a.popupWindow != null && a.popupWindow.isShowing()) {
                a.popupWindow.dismiss();
            }
            callback.onPick((ZodiacItem) a.zodiacItems.get(position));
        }
    }

    /** Picks a gender (0 女, 1 男) for a person and shows it. */
    static void pickGender(final XingZuoActivity a, final Person person, final TextView view) {
        // The chosen list position is stored unchanged as the gender, the coding that genderName
        // and loadMatchResult read back.
        final String[] genders = { "女", "男" };
        DialogUtils.showListDialog(a, "选择性别", genders, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                person.setGender(which);
                view.setText(genders[which]);
            }
        });
    }

    /** Picks a sign for a person and shows it. */
    static void pickSign(final XingZuoActivity a, final Person person, final TextView view) {
        // Each call opens a fresh picker whose callback writes into the Person and the TextView
        // passed here.
        a.showZodiacPicker(new ZodiacPickCallback() {
            @Override
            public void onPick(ZodiacItem item) {
                person.setZodiacIndex(item.index);
                view.setText(item.name);
            }
        });
    }

    /**
     * These four listeners only choose which Person and label to update; personOne and personTwo
     * are read at click time.
     */
    static class FirstGenderPickListener implements View.OnClickListener {
        final XingZuoActivity a;
        final TextView view;

        FirstGenderPickListener(XingZuoActivity a, TextView view) {
            this.a = a;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            pickGender(a, a.personOne, view);
        }
    }

    static class SecondGenderPickListener implements View.OnClickListener {
        final XingZuoActivity a;
        final TextView view;

        SecondGenderPickListener(XingZuoActivity a, TextView view) {
            this.a = a;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            pickGender(a, a.personTwo, view);
        }
    }

    static class FirstSignPickListener implements View.OnClickListener {
        final XingZuoActivity a;
        final TextView view;

        FirstSignPickListener(XingZuoActivity a, TextView view) {
            this.a = a;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            pickSign(a, a.personOne, view);
        }
    }

    static class SecondSignPickListener implements View.OnClickListener {
        final XingZuoActivity a;
        final TextView view;

        SecondSignPickListener(XingZuoActivity a, TextView view) {
            this.a = a;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            pickSign(a, a.personTwo, view);
        }
    }

    /** "开始测试": needs both signs and genders, then asks the server for the match. */
    static class ZodiacButtonListener implements View.OnClickListener {
        final XingZuoActivity a;
        final View gridView;

        ZodiacButtonListener(XingZuoActivity a, View gridView) {
            this.a = a;
            this.gridView = gridView;
        }

        @Override
        public void onClick(View v) {
            // Signs are checked before genders, so with nothing picked only the sign toast shows.
            if (a.personOne.getZodiacIndex() < 0 || a.personTwo.getZodiacIndex() < 0) {
                a.showShortToast("请选择星座");
                return;
            }
            if (a.personOne.getGender() < 0 || a.personTwo.getGender() < 0) {
                a.showShortToast("请选择性别");
                return;
            }
            a.loadMatchResult();
        }
    }

    /**
     * The match: stars for overall, love, marriage and friendship (0-10) and the three texts
     * (summary, love, marriage).
     */
    static class ZodiacResultCallback extends ApiCallback {
        final XingZuoActivity a;

        ZodiacResultCallback(XingZuoActivity a) {
            this.a = a;
        }

        @Override
        public void onStart() {
            a.showLoadingDialog("测试中...");
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            a.dismissLoadingDialog();
            // The loading dialog is dismissed before the isFinishing check so it is not left up.
            if (a.isFinishing()) {
                return;
            }
            // An empty HoroscopeResult only marks that a result exists, which unlocks sharing; the
            // values themselves go straight to the views.
            a.horoscopeInfo = new HoroscopeResult();
            // optDouble yields NaN for a missing key, and showStars then draws no stars for that
            // row.
            a.showStars(a.ratingLayout1, data.optDouble("overall"));
            a.showStars(a.ratingLayout2, data.optDouble("love"));
            a.showStars(a.ratingLayout3, data.optDouble("marriage"));
            a.showStars(a.ratingLayout4, data.optDouble("friendship"));
            a.ratingText1.setText(data.optString("summary"));
            a.ratingText2.setText(data.optString("love_desc"));
            a.ratingText3.setText(data.optString("marriage_desc"));
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    /** Tells the server where the test result was shared. */
    static class SubmitTestCallback implements ShareHelper.OnShareListener {
        final XingZuoActivity a;

        SubmitTestCallback(XingZuoActivity a) {
            this.a = a;
        }

        @Override
        public void onShare(int platform) {
            // The reply is not acted on. The URL is built from the picks as they stand at share
            // time.
            ApiClient.shareNotify(platform, "xingzuoTest", a.buildShareUrl(), true, new ApiCallback() {
            });
        }
    }
}
