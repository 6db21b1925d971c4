/*
 * Shows a contact's upcoming reminder (avatar, name, countdown, solar and lunar date) and lets the
 * user send one of the server's suggested blessings by WeChat or by SMS. The reminder comes either
 * as a parcelable intent extra or, when an "id" extra is present, from a relation-detail request.
 * After that, initView, initListener and requestBlessData run in that order. The bless list fills
 * blessData and attaches two BlessingFragment pages to the pager. The send button validates the
 * current page's text, hands it to WeChat or the SMS app, and then reports the send to the server.
 */
package com.dorvevik.mind.Ui.Gift;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.model.BlessModel;
import com.dorvevik.mind.model.RemindModel;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.DateUtil;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;
import com.dorvevik.mind.widget.SimplePopupWindow;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorScrollBar;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorTransitionFactory;
import com.dorvevik.mind.widget.ViewPagerIndicator.IndicatorViewPager;
import com.dorvevik.mind.widget.ViewPagerIndicator.ScrollIndicatorView;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages are indexed 0 for WeChat and 1 for SMS; the page change listener, onClick and the adapter
 * titles all rely on that order.
 */
public class GiftLinkManMindBlessingActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Suggested blessings from the bless list response, appended in server order; onBackPressed
     * compares the current page's text with the entry at that page's bless index.
     */
    public ArrayList<BlessModel> blessData = new ArrayList<>();

    private ImageButton titleLeft;
    private ImageView bg;

    private CircleImageView linkmanHeadImg;
    private TextView nameTv;
    private TextView linkmanAge;

    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    private Button sendMsg;


    private IWXAPI msgApi;
    /**
     * The reminder being shown; it is null until the intent extra is read or the detail request
     * succeeds, and initView, initListener and the requests all dereference it.
     */
    RemindModel remindModel;

    /**
     * Two pages share this fixed array; the adapter, the page change listener and the send logic
     * all reach the pages through it by index.
     */
    private BlessingFragment[] fragments = new BlessingFragment[]{
            new BlessingFragment(),
            new BlessingFragment()};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_linkman_mind_blessing);
        initTitle();
        // An "id" extra takes priority: the screen is built only after the relation detail
        // arrives, so views stay uninitialised until then.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
            requestDate();
        } else if (getIntent() != null || getIntent().getParcelableExtra("remindModel") != null) {
            // Without an id the reminder must arrive as a parcelable; a missing one shows a toast
            // and closes the screen.
            remindModel = (RemindModel) getIntent().getParcelableExtra("remindModel");
            if (remindModel == null){
                showToast("无效的数据");
                finish();
            }else {
                // Order matters: initView creates indicatorViewPager and sendMsg, which
                // initListener uses and requestBlessData later gives an adapter.
                initView();
                initListener();
                requestBlessData();
            }
        }
    }


    /**
     * Wires the pager's page change, the back button and the send button; it must run after
     * initView, because it dereferences indicatorViewPager, titleLeft and sendMsg.
     */
    private void initListener() {
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // Hides the keyboard on every page switch so it does not stay open over a page the
                // user has left.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    // The keyboard is hidden only when a focused view holds a window token.
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // carry the edited blessing over to the newly selected page
                if (-1 != preItem) {
                    // A preItem of -1 means no earlier page, so nothing is copied; otherwise the
                    // new page takes over the chosen blessing index and the edited text, plus the
                    // contact name and phone.
                    fragments[currentItem].setBlessIndex(fragments[preItem].getBlessIndex());
                    fragments[currentItem].setBlessingText(fragments[preItem].getBlessingText());
                    fragments[currentItem].setContactName(remindModel.getName());
                    fragments[currentItem].setPhone(remindModel.getMobile());
                }
                // The button label follows the page: index 1 is the SMS page and every other index
                // is WeChat.
                if (currentItem == 1) {
                    sendMsg.setText("短信发送");
                } else {
                    sendMsg.setText("微信发送");
                }
            }
        });
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        sendMsg.setOnClickListener(this);

    }

    /**
     * Only sets up the title bar, so onCreate can call it before the reminder is known.
     */
    private void initTitle() {
        find(R.id.title_divider).setVisibility(View.GONE);

        titleLeft = (ImageButton) find(R.id.title_left_1);
        titleLeft.setImageResource(R.mipmap.icon_back_with_background1);
        TextView titleText = (TextView) find(R.id.title_text);
        titleText.setText("心意祝福");
        titleText.setTextColor(getResources().getColor(R.color.c12));
        titleText.setVisibility(View.VISIBLE);

    }

    /**
     * Fills the header from remindModel and builds the pager, indicator and WeChat API. Requires a
     * non-null remindModel and runs once per path through onCreate or requestDate.
     */
    private void initView() {
        linkmanHeadImg = (CircleImageView) find(R.id.linkman_head_img);
        TextView linkmanName = (TextView) find(R.id.linkman_name);
        nameTv = (TextView) find(R.id.name_tv);
        linkmanAge = (TextView) find(R.id.linkman_age);
        ImageView glIcon = (ImageView) find(R.id.gl_icon);
        TextView glTime = (TextView) find(R.id.gl_time);
        ImageView nlIcon = (ImageView) find(R.id.nl_icon);
        TextView nlTime = (TextView) find(R.id.nl_time);
        TextView countdown = (TextView) find(R.id.countdown);
        bg = (ImageView) find(R.id.bg);
        // With an avatar URL the image is loaded remotely and the fallback runs only on load
        // error; without one the same fallback runs at once.
        if (!AppUtils.isAnyEmpty(new String[]{remindModel.getAvtar()})) {
            // The load is posted to the view's message queue, so it starts after the current
            // layout pass rather than inside initView.
            linkmanHeadImg.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.getPicasso().load(remindModel.getAvtar() + "?imageView2/2/w/300/h/300").into(linkmanHeadImg, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // Fallback rules: for scene other than 1, use the scene icon or the
                            // default header. For scene 1, use the relation icon, or else a
                            // palette colour keyed by the reminder id behind a one-letter initial,
                            // or else the scene 1 default icon.
                            if (remindModel.getScene() != 1) {
                                nameTv.setText("");
                                if (AppUtils.getSceneIcon(remindModel.getScene()) != 0) {
                                    linkmanHeadImg.setImageResource(AppUtils.getSceneIcon(remindModel.getScene()));
                                } else {
                                    linkmanHeadImg.setImageResource(R.mipmap.ic_defalut_header);
                                }
                            } else {
                                if (AppUtils.getRelationIcon(remindModel.getRelation()) != 0) {
                                    linkmanHeadImg.setImageResource(AppUtils.getRelationIcon(remindModel.getRelation()));
                                    nameTv.setText("");
                                } else {
                                    // The initial is drawn in nameTv over the coloured circle; it
                                    // is cleared whenever an icon is used, so no letter overlays a
                                    // picture.
                                    nameTv.setText(getShowWord(remindModel.getName()));
                                    if (!TextUtils.isEmpty(nameTv.getText().toString())) {
                                        linkmanHeadImg.setImageDrawable(new ColorDrawable(AppUtils.getPaletteColor(remindModel.getId())));
                                    } else {
                                        linkmanHeadImg.setImageResource(R.mipmap.icon_scene_1_default);
                                    }
                                }
                            }
                        }

                    });
                }
            });

        } else {
            if (remindModel.getScene() != 1) {
                nameTv.setText("");
                if (AppUtils.getSceneIcon(remindModel.getScene()) != 0) {
                    linkmanHeadImg.setImageResource(AppUtils.getSceneIcon(remindModel.getScene()));
                } else {
                    linkmanHeadImg.setImageResource(R.mipmap.ic_defalut_header);
                }
            } else {
                if (AppUtils.getRelationIcon(remindModel.getRelation()) != 0) {
                    linkmanHeadImg.setImageResource(AppUtils.getRelationIcon(remindModel.getRelation()));
                    nameTv.setText("");
                } else {
                    nameTv.setText(getShowWord(remindModel.getName()));
                    if (!TextUtils.isEmpty(nameTv.getText().toString())) {
                        linkmanHeadImg.setImageDrawable(new ColorDrawable(AppUtils.getPaletteColor(remindModel.getId())));
                    } else {
                        linkmanHeadImg.setImageResource(R.mipmap.icon_scene_1_default);
                    }
                }
            }

        }

        linkmanName.setText(remindModel.getName());
        try {
            // Both dates are cut to midnight by formatting and reparsing, so the day difference
            // ignores the time of day. For a gift two days ahead, z1 = 2 × 86,400,000 / 86,400,000
            // = 2, which takes the default branch.
            Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(remindModel.getGiftTime());
            Date date3 = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            long z1 = (date1.getTime() - date3.getTime()) / (24 * 60 * 60 * 1000);
            // Cases 0 and 1 get fixed wording. Any other count, including negative ones for past
            // dates, is shown as a number of days.
            switch (new Long(z1).intValue()) {
                case 0:
                    countdown.setText("今天");
                    break;
                case 1:
                    countdown.setText("明天");
                    break;
                default:
                    countdown.setText("还有" + z1 + " 天");
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // Gift type "2" shows the month and day of giftTime on the solar row, while other
            // types use dateTime. The lunar row always converts giftTime.
            if ("2".equals(remindModel.getGiftType()))
                glTime.setText(new SimpleDateFormat("MM-dd").format(new SimpleDateFormat("yyyy-MM-dd").parseObject(remindModel.getGiftTime())));
            else
                glTime.setText(new SimpleDateFormat("MM-dd").format(new SimpleDateFormat("yyyy-MM-dd").parseObject(remindModel.getDateTime())));
            nlTime.setText(DateUtil.toLunarDate(remindModel.getGiftTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Gift type "2" gives each date row a different icon and colour from other types; the rest
        // of this method does not depend on the gift type.
        if ("2".equals(remindModel.getGiftType())) {
            glIcon.setImageResource(R.mipmap.icon_gld_calendar_unchecked);
            glTime.setTextColor(getResources().getColor(R.color.c9_tl_50));
            nlIcon.setImageResource(R.mipmap.icon_nl_calendar_nar_unchecked);
            nlTime.setTextColor(getResources().getColor(R.color.c9));
        } else {
            glIcon.setImageResource(R.mipmap.icon_gl_calendar_unchecked);
            glTime.setTextColor(getResources().getColor(R.color.c9));
            nlIcon.setImageResource(R.mipmap.icon_nld_calendar_nar_unchecked);
            nlTime.setTextColor(getResources().getColor(R.color.c9_tl_50));
        }
        ViewPager viewPager = (ViewPager) find(R.id.moretab_viewPager);
        ScrollIndicatorView indicator = (ScrollIndicatorView) find(R.id.moretab_indicator);
        // The tab titles shift colour between the two given colours as the pager scrolls.
        indicator.setOnTransitionListener(new ColorTransitionFactory().create(GiftLinkManMindBlessingActivity.this, R.color.c1, R.color.tab_top_text_1));
        ColorScrollBar colorScrollBar = new ColorScrollBar(this, getResources().getColor(R.color.c1), AppUtils.dpToPx(1, this));
        // The scroll bar under the selected tab is 60 dp wide.
        colorScrollBar.setWidth(AppUtils.dpToPx(60, this));

        indicator.setScrollBar(colorScrollBar);

        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        inflate = LayoutInflater.from(getApplicationContext());
        sendMsg = (Button) find(R.id.send_button);
        // The WeChat API handle is created and registered here and used later for the install
        // check in onClick and for sendReq in wechatShare.
        msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
        msgApi.registerApp("YOUR_WX_APP_ID");


    }

    /**
     * Picks one character to draw as an avatar initial. An all-Chinese name gives its last
     * character ("张三" gives "三"). Otherwise a Chinese first character is used as is ("张a" gives
     * "张"), and a Latin letter or digit is uppercased ("tom" gives "T"). Anything else, or an
     * empty or null name, gives "".
     */
    private String getShowWord(String name) {
        String showWord = "";
        if (TextUtils.isEmpty(name)) {
            return showWord;
        }
        if (isAllChinese(name)) {
            showWord = name.substring(name.length() - 1, name.length());
        } else {
            char firstWord = name.toCharArray()[0];
            if (isChineseChar("" + firstWord)) {
                showWord = "" + firstWord;
            } else {
                String firstString = firstWord + "";
                if (firstString.matches("[a-zA-Z0-9]")) {
                    showWord = firstString.toUpperCase();
                } else {
                    showWord = "";
                }
            }
        }
        return showWord;
    }

    /**
     * Returns true only for a non-empty string in which every character passes isChineseChar; an
     * empty or null string gives false.
     */
    private boolean isAllChinese(String str) {
        boolean isAllChinese = false;
        if (!TextUtils.isEmpty(str)) {
            char[] charArray = str.toCharArray();
            for (char c : charArray) {
                if (!isChineseChar(c + "")) {
                    return isAllChinese;
                }
            }
            isAllChinese = true;
        }
        return isAllChinese;
    }

    /**
     * Uses find, so it returns true if any character of the string lies in the U+4E00–U+9FA5 CJK
     * ideograph range. Callers pass single characters, so it acts as a per-character test.
     */
    private static boolean isChineseChar(String str) {
        java.util.regex.Pattern p = Pattern
                .compile("[\u4e00-\u9fa5]");
        java.util.regex.Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }


    /**
     * Loads the suggested blessings for the reminder id. It fills blessData, sets the background
     * and the second header line, and attaches the pager adapter only when the list is non-empty.
     */
    private void requestBlessData() {
        showProgressBar();
        Map<String, String> map = new HashMap<>();
        // The token is sent only when present and non-empty; the request still goes out without
        // it.
        if (getDbUser() != null && !TextUtils.isEmpty(getDbUser().getToken())) {
            map.put("token", getDbUser().getToken());
        }
        map.put("type", "1");
        map.put("id", "" + remindModel.getId());
        ApiClient.post2(this, "v1/bless/list", false, "v1/bless/list", map, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                hideProgressBar();
                showToast(error.getMessage());
            }

            @Override
            public void requestSuccess(JSONObject json) {
                hideProgressBar();
                int status = json.optInt("status");
                // Every response passes through the expiry and token-refresh helpers before its
                // status is checked, so a refreshed token is stored even when the status is not
                // 200.
                AuthUtil.logoutIfExpired(GiftLinkManMindBlessingActivity.this, json);
                AuthUtil.saveTokenFromResponse(GiftLinkManMindBlessingActivity.this, json, getDbUser());
                Logger.log(json.toString());
                if (status == 200) {
                    //获取数据成功
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray jsonArray = data.optJSONArray("list");
                        if (!TextUtils.isEmpty(data.optString("background_img"))) {
                            ImageLoader.displayScaledNoPlaceholder(data.optString("background_img"), bg);
                        }
                        linkmanAge.setText(data.optString("name"));
                        if (jsonArray != null) {
                            if (jsonArray.length() == 0) {
                                showToast("数据为空");
                            } else {
                                // Only "Id" and "Content" of each entry are kept. Entries are
                                // appended, so each call adds to whatever blessData already holds.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    BlessModel blessModel = new BlessModel();
                                    blessModel.setId(jsonObject.optString("Id"));
                                    blessModel.setContne(jsonObject.optString("Content"));
                                    blessData.add(blessModel);
                                }
                                // Modes are set before the adapter is attached so each page knows
                                // whether it is the WeChat (0) or SMS (1) page when it is first
                                // created.
                                fragments[0].setMode(0);
                                fragments[1].setMode(1);
                                indicatorViewPager.setAdapter(new BlessPagerAdapter(getSupportFragmentManager()));
                            }
                        } else {
                            showToast("获取不到数据");
                        }
                    } else {
                        showToast("获取不到数据");
                    }
                } else {
                    showToast(json.optString("msg"));
                }

            }

        });
    }

    /**
     * Fetches the relation by the intent's "id" and turns it into remindModel. Only on status 200
     * does it go on to build the screen and load blessings; otherwise nothing further is done
     * here.
     */
    private void requestDate() {
        Map<String, String> map = new HashMap<>();
        // Unlike the bless requests, this adds the token whenever a user exists, even if the token
        // is empty.
        if (getDbUser() != null) {
            map.put("token", getDbUser().getToken());
        }
        map.put("id", getIntent().getStringExtra("id"));
        showProgressBar();
        ApiClient.post2(this, "v2/user_relation/detail", false, "v2/user_relation/detail", map, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                hideProgressBar();
                showToast(error.getMessage());

            }

            @Override
            public void requestSuccess(JSONObject json) {
                hideProgressBar();
                int status = json.optInt("status");
                AuthUtil.logoutIfExpired(GiftLinkManMindBlessingActivity.this, json);
                AuthUtil.saveTokenFromResponse(GiftLinkManMindBlessingActivity.this, json, getDbUser());
                if (status == 200) {
                    JSONObject data = json.optJSONObject("data");
                    JSONObject relatior = data.optJSONObject("relation");
                    remindModel = RemindModel.setData(relatior);
                    initView();
                    initListener();
                    requestBlessData();
                }

            }
        });
    }

    /**
     * Serves the shared fragments array as pages and inflates one tab view per page with its
     * title.
     */
    private class BlessPagerAdapter extends IndicatorViewPager.IndicatorAdapter {

        String titles[] = new String[]{"微信送祝福", "短信送祝福"};

        public BlessPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed whenever the data set
            // is refreshed, so pages are rebuilt instead of kept.
            return FragmentPagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // Recycles the tab view when one is passed in; tab_top is cast straight to a TextView,
            // so its root must be one.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setTypeface(AppUtils.getTypeface(container.getContext()));
            textView.setText(titles[position]);
            textView.setPadding(20, 0, 20, 0);
            return convertView;
        }

    }

    /**
     * Receives the thumbnail for the WeChat share; it is kept in a field so it stays strongly
     * reachable while Picasso, which holds targets weakly, is loading.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageInByte = baos.toByteArray();
            // Size is measured as JPEG at quality 100 in whole kilobytes; exactly 32 KB is not
            // scaled.
            int imageSize = imageInByte.length / 1024;
            // shrink the thumbnail to about 32 KB
            if (imageSize > 32) {
                // Both sides are divided by the square root of the ratio so the pixel area, and
                // roughly the size, drop by the ratio. 128 KB gives a rate of 4, so width and
                // height are halved to aim at about 32 KB.
                double rate = imageSize / 32.0;
                bitmap = AppUtils.scaleBitmap(bitmap, bitmap.getWidth() / Math.sqrt(rate), bitmap.getHeight() / Math.sqrt(rate));
            }
            wechatShare(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load still shares, with a bundled image as the thumbnail.
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.push);
            wechatShare(b);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Handles only the send button. An empty text or a missing WeChat client returns early without
     * reporting. Otherwise sendBlessData runs after either branch.
     */
    @Override
    public void onClick(View v) {
        if (sendMsg == v) {
            Logger.log("" + indicatorViewPager.getCurrentItem());
            if (indicatorViewPager.getCurrentItem() == 0) { //微信发送
                //检测是否安装了微信客户端
                if (msgApi != null && !msgApi.isWXAppInstalled()) {
                    showToast("您还未安装微信客户端呢");
                    return;
                }
                if (TextUtils.isEmpty(fragments[0].getBlessingText().toString())) {
                    showToast("你还没有填写内容哦");
                    return;
                }
                String imageUrl = "http://images.example/share_logo.png";
                DBLinkManWithRemark holder = databaseManager.getSettingInfo();
                if (holder != null && !TextUtils.isEmpty(holder.getSex())) {
                    imageUrl = holder.getSex();
                }
                // The WeChat share is asynchronous: wechatShare runs from the target callback once
                // the image loads or fails, so sendBlessData below is posted before the share
                // happens.
                ImageLoader.getPicasso().load(imageUrl).into(target);
            } else { //短信送祝福
                if (TextUtils.isEmpty(fragments[1].getBlessingText().toString())) {
                    showToast("你还没有填写内容哦");
                    return;
                }
                try {
                    // Opens the SMS app addressed to the page's phone with the text prefilled via
                    // "sms_body"; the user still confirms the send there.
                    Uri smsToUri = Uri.parse("smsto:" + fragments[1].getPhone());
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", fragments[1].getBlessingText());
                    startActivity(intent);
                } catch (Exception ex) {
                    showToast("无法发送!");
                }
            }
            sendBlessData();
        }
    }


    /**
     * Tells the server a blessing was sent for this reminder id; a 200 response needs no further
     * action and any other status shows the server's message.
     */
    private void sendBlessData() {
        showProgressBar();
        Map<String, String> map = new HashMap<>();
        if (getDbUser() != null && !TextUtils.isEmpty(getDbUser().getToken())) {
            map.put("token", getDbUser().getToken());
        }
        map.put("id", "" + remindModel.getId());
        ApiClient.post2(this, "v1/bless/send", false, "v1/bless/send", map, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                hideProgressBar();
                showToast(error.getMessage());
            }

            @Override
            public void requestSuccess(JSONObject json) {
                hideProgressBar();
                int status = json.optInt("status");
                AuthUtil.logoutIfExpired(GiftLinkManMindBlessingActivity.this, json);
                AuthUtil.saveTokenFromResponse(GiftLinkManMindBlessingActivity.this, json, getDbUser());
                if (status == 200) {
                    //获取数据成功
                } else {
                    showToast(json.optString("msg"));
                }

            }
        });
    }

    /**
     * Builds a WeChat text message from the current page's blessing, used as both the text and the
     * description, with the given thumbnail. It sends the message to a chat session.
     */
    private void wechatShare(Bitmap bitmap) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = fragments[indicatorViewPager.getCurrentItem()].getBlessingText();
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.description = fragments[indicatorViewPager.getCurrentItem()].getBlessingText();
        msg.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, giving each request its
        // own value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        msgApi.sendReq(req);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard first so it does not remain over the popup or the previous screen.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Asks for confirmation only when blessData has at least two entries and the current
        // page's text differs from the blessing it started from; otherwise the screen closes
        // normally.
        if ( blessData != null && blessData.size() >= 2 && !blessData.get(fragments[indicatorViewPager.getCurrentItem()].getBlessIndex()).getContne().equals(fragments[indicatorViewPager.getCurrentItem()].getBlessingText())) {
            showPop("退出当前页面，会丢失之前编辑的内容，是否确定要切换？");
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Shows a bottom-anchored confirmation: the primary button just closes the popup, while the
     * secondary one finishes the activity.
     */
    private void showPop(String mesage) {
        final SimplePopupWindow popupWindow = new SimplePopupWindow(this, mesage, null, null);
        // A background drawable together with setFocusable(true) lets a touch outside or the back
        // key dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
            }
        });
        popupWindow.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
            }
        });
        // Anchored to the send button's window, so it needs initView to have run.
        popupWindow.showAtLocation(sendMsg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
