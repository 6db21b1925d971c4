/*
 * Shows one holiday's date, countdown and lunar date, then loads ready-made blessing texts for it
 * into two editable tabs, one sent through WeChat and one through an SMS app. The holiday comes
 * either from a parcelable extra, in which case the view is built at once, or from an "id" extra,
 * in which case the bless/list response supplies the holiday and the view is built from it.
 * initTitle must run before initListener, and initView before initListener, because the listener
 * wiring uses the views those methods look up. Switching tabs copies the chosen blessing index and
 * edited text into the new tab's fragment. Each send path ends by reporting the send to the server
 * through sendBlessData.
 */
package com.dorvevik.mind.Ui.Gift;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.goods.CustomViewPager;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.model.BlessModel;
import com.dorvevik.mind.model.HolidayModel;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.DateUtil;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.SimplePopupWindow;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorScrollBar;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorTransitionFactory;
import com.dorvevik.mind.widget.ViewPagerIndicator.IndicatorViewPager;
import com.dorvevik.mind.widget.ViewPagerIndicator.ScrollIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftHolidayMindBlessingActivity extends BaseFragmentActivity implements View.OnClickListener{


    /**
     * Starts as either the parcelable extra or a placeholder holding only the id, and is replaced
     * by the parsed holiday from either network response.
     */
    HolidayModel holidayModel;

    private ImageButton titleLeft;
    private LayoutInflater inflate;
    private IndicatorViewPager indicatorViewPager;
    private ImageView bg;
    private Button sendMsg;

    /**
     * Filled from the bless/list response; onBackPressed compares an entry's content with the
     * current fragment's text to detect edits.
     */
    public ArrayList<BlessModel> blessData=new ArrayList<>();
   /**
    * Exactly two pages: onClick treats index 0 as the WeChat tab and index 1 as the SMS tab, and
    * the adapter's getCount returns this array's length.
    */
   private BlessingFragment[] fragments ={new BlessingFragment(),new BlessingFragment()};

    /**
     * 微信分享objects
     */
    private IWXAPI msgApi;

    /**
     * Kept in a field because Picasso holds targets weakly, so an anonymous local target could be
     * collected before the image arrives.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            // The bitmap is JPEG-encoded at quality 100 only to measure its byte size.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

            int size = output.toByteArray().length;

            // size / 1024 is integer division, so 100000 bytes gives 97 before it is widened to
            // double.
            double originalSize = size / 1024;

            // compress bitmap to less then 32KB
            if (originalSize > 32) {
                // Both sides are divided by the square root of the size ratio so that the area,
                // and roughly the encoded size, shrink by the ratio: 97 KB gives ratio about 3.03,
                // a divisor of about 1.74, and about a third of the pixels.
                double ratio = originalSize / 32;
                double scaleMultiple = Math.sqrt(ratio);

                Bitmap newbm = AppUtils.scaleBitmap(bitmap,
                        bitmap.getWidth() / scaleMultiple,
                        bitmap.getHeight() / scaleMultiple
                );

                bitmap = newbm;
            }
            // The thumbnail is always passed on, scaled or not, so loading an image always ends in
            // a share.
            wechatShare(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // If the image cannot be loaded, the bundled R.mipmap.push image is used as the
            // thumbnail instead.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.push);
            wechatShare(bitmap);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };



    /**
     * Must run after initView and initTitle, since indicatorViewPager, sendMsg and titleLeft are
     * assigned there.
     */
    private void initListener() {
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // preItem is -1 on the first selection, when there is no earlier tab to copy from;
                // otherwise the blessing index and edited text follow the user to the other tab.
                if(-1!=preItem){
                    fragments[currentItem].setBlessIndex(fragments[preItem].getBlessIndex());
                    fragments[currentItem].setBlessingText(fragments[preItem].getBlessingText());
                }


                // The button label follows the tab: page 1 gets the SMS label, every other page
                // the WeChat label.
                if (currentItem==1){
                    sendMsg.setText("短信发送");
                }else{
                    sendMsg.setText("微信发送");
                }

                // Closes the soft keyboard on a page change only when some view with a window
                // token has focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });

        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The activity itself handles send clicks in onClick.
        sendMsg.setOnClickListener(this);

    }





    /**
     * Hides the title divider and puts the back icon on the left title button; the click handler
     * is attached later in initListener.
     */
    private void initTitle() {

        find(R.id.title_divider).setVisibility(View.GONE);
        titleLeft = (ImageButton) find(R.id.title_left_1);
        titleLeft.setImageResource(R.mipmap.icon_back_with_background1);
    }

    /**
     * Fills the holiday header from holidayModel and builds the tab pager, the send button and the
     * WeChat API handle; called again each time a new holidayModel is parsed.
     */
    private void initView() {
        TextView holidayName=(TextView)find(R.id.holiday_name);
        ImageView glIcon=(ImageView)find(R.id.gl_icon);
        TextView glTime=(TextView)find(R.id.gl_time);
        ImageView nlIcon=(ImageView)find(R.id.nl_icon);
        TextView nlTime=(TextView)find(R.id.nl_time);
        TextView countdown=(TextView)find(R.id.countdown);


        holidayName.setText(holidayModel.getName());

        bg=(ImageView)find(R.id.bg);



        try {
            // Today is formatted and re-parsed so that both dates fall at midnight and their
            // difference is a whole number of days.
            Date brithdate = new SimpleDateFormat("yyyy-MM-dd").parse(holidayModel.getDateTime());
            Date nowDate = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

            long diff = brithdate.getTime() - nowDate.getTime();//这样得到的差值是毫秒级别

            // Division truncates toward zero: a holiday two days ahead gives 2 and the "还有2 天"
            // text, 0 gives the today text, and a past date gives a negative count shown through
            // the default branch.
            long day = diff / (1000 * 60 * 60 * 24);//天



            Long mDayCount =  new Long(day);

            switch (mDayCount.intValue()){
                case 0:
                    countdown.setText("今天");
                    break;
                case 1:
                    countdown.setText("明天");
                    break;
                default:

                    countdown.setText("还有" + day + " 天");
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // The Gregorian text keeps only month and day; the lunar text is computed by DateUtil
            // from the same date string.
            glTime.setText(new SimpleDateFormat("MM-dd").format( new SimpleDateFormat("yyyy-MM-dd").parseObject(holidayModel.getDateTime())));
            nlTime.setText(DateUtil.getLunarDate(holidayModel.getDateTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Date type "2" gives the gl side R.color.c9_tl_50 and the nl side R.color.c9 with the "d"
        // nl icon; any other type, null included, swaps the colors and uses the "d" gl icon.
        if("2".equals(holidayModel.getDateType())){
            glIcon.setImageResource(R.mipmap.icon_gld_calendar_unchecked);
            glTime.setTextColor(getResources().getColor(R.color.c9_tl_50));
            nlIcon.setImageResource(R.mipmap.icon_nl_calendar_nar_unchecked);
            nlTime.setTextColor(getResources().getColor(R.color.c9));
        }else {
            glIcon.setImageResource(R.mipmap.icon_gl_calendar_unchecked);
            glTime.setTextColor(getResources().getColor(R.color.c9));
            nlIcon.setImageResource(R.mipmap.icon_nld_calendar_nar_unchecked);
            nlTime.setTextColor(getResources().getColor(R.color.c9_tl_50));
        }



        CustomViewPager viewPager = (CustomViewPager) find(R.id.moretab_viewPager);
        ScrollIndicatorView indicatorView = (ScrollIndicatorView) find(R.id.moretab_indicator);
        // Tab titles change color between R.color.c1 and R.color.tab_top_text_1 as the pager
        // scrolls, under a 1dp-high, 60dp-wide bar in R.color.c1.
        indicatorView.setOnTransitionListener(new ColorTransitionFactory()
                .setColorId(this, R.color.c1, R.color.tab_top_text_1));
        ColorScrollBar colorScrollBar = new ColorScrollBar(this,
                getResources().getColor(R.color.c1), AppUtils.dpToPx(1, this));
        colorScrollBar.setWidth(AppUtils.dpToPx(60, this));
        indicatorView.setScrollBar(colorScrollBar);
        // The indicator pager gets no adapter here; requestBlessData sets one once blessings
        // arrive.
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        inflate = LayoutInflater.from(getApplicationContext());


        sendMsg=(Button)find(R.id.send_button);

        // 初始化微信分享
        msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        // The same app id is passed to createWXAPI and registerApp; onClick's installed check and
        // wechatShare both use this handle.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }


    /**
     * Loads the blessing list for holidayModel's id. The response's holiday replaces holidayModel
     * and rebuilds the view; if it is missing and no view is built yet, nothing else from the
     * response is used.
     */
    private void requestBlessData(){

        showProgressBar();
        // The token is sent only when a user with a non-empty token exists; type "2" and the
        // holiday id are always sent.
        Map<String,String> params=new HashMap<>();

        if (getDbUser()!=null && (!TextUtils.isEmpty(getDbUser().getToken()))){
            params.put("token",getDbUser().getToken());
        }
        params.put("type","2");
        params.put("id",holidayModel.getId());

        ApiClient.post2(this, "v1/bless/list", false, "v1/bless/list", params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject jsonObject) {
                hideProgressBar();
                int status = jsonObject.optInt("status");
                // Every response is first checked for an expired login and any new token is
                // stored, before the status is read.
                AuthUtil.logoutIfExpired(GiftHolidayMindBlessingActivity.this, jsonObject);
                AuthUtil.saveTokenFromResponse(GiftHolidayMindBlessingActivity.this, jsonObject, getDbUser());
                Logger.d(jsonObject.toString());
                if (status==200){
                    JSONObject data=jsonObject.optJSONObject("data");
                    if (data!=null){
                        JSONArray dataList=data.optJSONArray("list");
                        JSONObject holidayObject=data.optJSONObject("holiday");
                        // When the id-only path started this request, bg is still null, so a
                        // missing holiday here stops processing before any view is touched.
                        HolidayModel parsedModel=HolidayModel.setData(holidayObject);
                        if(parsedModel!=null){
                            holidayModel=parsedModel;
                            initView();
                            initListener();
                        }else if(bg==null){
                            return;
                        }




                        // The background image is loaded only when the response names a non-empty
                        // URL.
                        if(!TextUtils.isEmpty(data.optString("background_img"))){
                            ImageLoader.displayScaledNoPlaceholder(data.optString("background_img"),bg);
                        }

                        if (dataList!=null){
                            // An empty list only shows a toast and leaves the pager without an
                            // adapter.
                            if(dataList.length()==0){
                                showToast("数据为空");
                            }else {
                                // Each item's "Id" and "Content" are read into a BlessModel;
                                // missing keys become empty strings through optString.
                                for (int i=0;i<dataList.length();i++){
                                    JSONObject object=dataList.optJSONObject(i);
                                    BlessModel model=new BlessModel();
                                    model.setId(object.optString("Id"));
                                    model.setContne(object.optString("Content"));
                                    blessData.add(model);
                                }

                                // Fragment modes are set before the adapter is attached so each
                                // page is created in its final mode.
                                fragments[0].setMode(0);
                                fragments[1].setMode(1);
                                indicatorViewPager.setAdapter(new BlessPagerAdapter(getSupportFragmentManager()));
                            }
                        }else {
                            showToast("获取不到数据");
                        }

                    }else {
                        showToast("获取不到数据");
                    }
                }else {
                    showToast(jsonObject.optString("msg"));
                }

            }

            @Override
            public void requestError(RequestError error) {
                hideProgressBar();
                showToast(error.getMessage());
            }
        });


    }


    /**
     * Fetches the holiday detail for the intent's "id" and, on status 200, builds the view and
     * then chains into requestBlessData for the blessing list.
     */
    private void requestDate(){
        Map<String,String> params=new HashMap<>();

        if (getDbUser()!=null){
            params.put("token",getDbUser().getToken());
        }
        params.put("id",getIntent().getStringExtra("id"));

        showProgressBar();
        ApiClient.post2(this, "v2/user_relation/holiday_detail", false, this, params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject jsonObject) {
                hideProgressBar();
                int status = jsonObject.optInt("status");
                AuthUtil.logoutIfExpired(GiftHolidayMindBlessingActivity.this, jsonObject);
                AuthUtil.saveTokenFromResponse(GiftHolidayMindBlessingActivity.this, jsonObject, getDbUser());
                if (status==200){
                    // Reads data.holiday directly, so this path expects the response to carry a
                    // data object.
                    JSONObject holidayObject=jsonObject.optJSONObject("data").optJSONObject("holiday");
                    holidayModel=HolidayModel.setData(holidayObject);
                    initView();
                    initListener();
                    requestBlessData();
                }
            }

            @Override
            public void requestError(RequestError error) {
                hideProgressBar();
                showToast(error.getMessage());
            }
        });
    }


    /**
     * Reports a send for the current holiday id; success is silent and only a non-200 status or a
     * request error shows a message.
     */
    private void sendBlessData(){

        showProgressBar();
        Map<String,String> params=new HashMap<>();

        if (getDbUser()!=null && (!TextUtils.isEmpty(getDbUser().getToken()))){
            params.put("token",getDbUser().getToken());
        }

        params.put("id",holidayModel.getId());

        ApiClient.post2(this, "v1/bless/send", false, "v1/bless/send", params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject jsonObject) {
                hideProgressBar();

                int status = jsonObject.optInt("status");
                AuthUtil.logoutIfExpired(GiftHolidayMindBlessingActivity.this, jsonObject);
                AuthUtil.saveTokenFromResponse(GiftHolidayMindBlessingActivity.this, jsonObject, getDbUser());
                if (status != 200) {
                    showToast(jsonObject.optString("msg"));
                }

            }

            @Override
            public void requestError(RequestError error) {
                hideProgressBar();
                showToast(error.getMessage());
            }
        });


    }


    /**
     * Chooses between the id path, which waits for the network before building views, and the
     * parcelable path, which builds views immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_holiday_mind_blessing);

        initTitle();

        // The id path records a "remind_wish_click" analytics event keyed by holiday_id before
        // requesting blessings.
        if (getIntent()!=null && (!TextUtils.isEmpty(getIntent().getStringExtra("id")))){
            holidayModel=new HolidayModel();
            holidayModel.setId(getIntent().getStringExtra("id"));
            Map<String, String> map = new HashMap<>();
            map.put("holiday_id", getIntent().getStringExtra("id"));
            MobclickAgent.onEvent(this, "remind_wish_click", map);
            requestBlessData();


        }else if(getIntent()!=null || getIntent().getParcelableExtra("holidayModel")!=null){
            // A missing parcelable ends the activity with an invalid-data toast.
            holidayModel=getIntent().getParcelableExtra("holidayModel");
            if (holidayModel==null){
                showToast("无效的数据");
                finish();
            }else{
                initView();
                initListener();
                requestBlessData();
            }
        }




    }


    /**
     * Serves the shared fragments array in order and inflates R.layout.tab_top for each tab title.
     */
    private class BlessPagerAdapter extends IndicatorViewPager.IndicatorAdapter {

        String[] tabTitles = {"微信送祝福","短信送祝福"};

        public BlessPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed and re-query it whenever
            // the data set is reported changed.
            return FragmentPagerAdapter.POSITION_NONE;
        }

        @Override

        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused as is and only its font, text and padding are reset.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setTypeface(AppUtils.getTypeface(container.getContext()));
            textView.setText(tabTitles[position]);
            textView.setPadding(20, 0, 20, 0);
            return convertView;
        }
    }



    @Override
    public void onBackPressed() {
        // The keyboard is closed before deciding whether to leave.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

            // Leaving asks for confirmation only when at least two blessings are loaded and the
            // current tab's text differs from the stored content at that tab's blessing index;
            // otherwise back acts normally.
            if (blessData!=null && blessData.size()>=2 && (!blessData.get(fragments[indicatorViewPager.getCurrentItem()].getBlessIndex()).getContne().equals(fragments[indicatorViewPager.getCurrentItem()].getBlessingText()))){
                showPop("退出当前页面，会丢失之前编辑的内容，是否确定要切换？");

            }else {
                super.onBackPressed();
            }


    }

    /**
     * Builds the leave confirmation: the primary button only closes the popup, and the secondary
     * button finishes the activity.
     */
    private void showPop(String msg){
        final SimplePopupWindow popup = new SimplePopupWindow(this, msg, null, null);
        // A background drawable is set so the focusable popup can be dismissed by touches outside
        // it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);

        popup.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setFocusable(false);
                popup.dismiss();
            }
        });
        popup.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftHolidayMindBlessingActivity.this.finish();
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
        popup.showAtLocation(sendMsg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Sends the current tab's blessing text, with the given bitmap as thumbnail, as a text message
     * to a WeChat chat.
     */
    private void wechatShare(Bitmap bitmap) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = fragments[indicatorViewPager.getCurrentItem()].getBlessingText();

        WXMediaMessage msg = new WXMediaMessage(textObj);

        msg.description = fragments[indicatorViewPager.getCurrentItem()].getBlessingText();

        msg.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession targets a single chat rather than the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        msgApi.sendReq(req);
    }

    /**
     * Validates the current tab, starts the matching send channel, and reports the send; an early
     * return skips sendBlessData.
     */
    @Override
    public void onClick(View view) {
        if (sendMsg==view){
            Logger.d(indicatorViewPager.getCurrentItem()+"");
            if(indicatorViewPager.getCurrentItem()==0){
                // The installed check runs only when msgApi exists, and it runs before the text
                // check.
                if (msgApi!=null && (!msgApi.isWXAppInstalled())){
                    showToast("您还未安装微信客户端呢");
                    return;
                }

                if(TextUtils.isEmpty(fragments[0].getBlessingText().toString())){
                    showToast("你还没有填写内容哦");
                    return;
                }


                // The thumbnail URL defaults to the static share logo and is replaced by the
                // stored setting's getSex value when that value is non-empty.
                DBLinkManWithRemark dbLinkManWithRemark = databaseManager.getSettingInfo();


                String url="http://static.example/share_logo.png";

                if (dbLinkManWithRemark!=null && (!TextUtils.isEmpty(dbLinkManWithRemark.getSex()))){
                    url=dbLinkManWithRemark.getSex();
                }


                // Loading is asynchronous: the actual WeChat share happens later in target, while
                // sendBlessData below runs right away.
                ImageLoader.getPicasso().load(url).into(target);


            }else{

                if(TextUtils.isEmpty(fragments[1].getBlessingText().toString())){
                    showToast("你还没有填写内容哦");
                    return;
                }

                    // Opens the system SMS composer addressed to fragment 1's phone with the text
                    // prefilled; if no activity can take the intent, a toast is shown instead.
                    try{Uri smsToUri = Uri.parse("smsto:" + fragments[1].getPhone());
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        intent.putExtra("sms_body", fragments[1].getBlessingText());
                        startActivity(intent);
                    }catch (Exception e){
                        showToast("无法发送!");
                    }
            }
            // Runs after either channel has started, so the report does not wait for the WeChat
            // share or the SMS to finish.
            sendBlessData();

        }
    }
}
