/*
 * Shows a birthday wiki for one person as a scrolling list and lets the user share it. onCreate
 * finds the person from the intent. loadBaike then checks the birthday, reads any cached wiki from
 * BaikeRepository and, when online, asks ApiClient for a fresh one. BaikeRequestCallback caches
 * the result and hands it to showBaike, which turns it into rows through buildBaikeItems and
 * BaikeAdapter. The top bar darkens as the list scrolls, through onScrolled, and the shared flag
 * makes closeActivity log a cancel event only when no share was started.
 */
package com.dorvevik.mind;
import android.view.View;


import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.bean.BirthDate;
import com.dorvevik.mind.dao.BaikeRepository;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.BaikeInfo;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ShareHelper;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.ScrollAlphaListener;
import com.dorvevik.mind.view.ScrollCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class BaikeActivity extends BaseActivity implements ScrollCallback {

	/**
	 * The person whose birthday is shown. It stays null if neither the intent, the preferences nor
	 * the DAO yields one, and loadBaike reports that as an error.
	 */
	Person person;
	ListView listView;
    /**
     * The last wiki data shown or read from the cache; the failure callback falls back to it.
     */
    BaikeInfo wikiInfo;
	private ShareHelper shareHelper;
    /**
     * Black drawable behind the top bar whose alpha onScrolled updates. It is created in
     * initViews, so it is null until loadBaike has run.
     */
    private ColorDrawable titleBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the no-title feature must be set before super.onCreate and setContentView,
        // because requestFeature throws once content has been added.
        setTheme(ThemeUtils.getThemeRes(getApplicationContext()));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_baike);
        
        // -1 is the default when the extra is absent. 0 selects the user's own profile from
        // preferences, and any other value is a stored person id.
        long id = getIntent().getLongExtra("id", -1);
        listView = (ListView)findViewById(R.id.listview);
        
        
        // With no id the activity stays open but nothing is loaded, so the list remains empty.
        if(id == -1) {
            showShortToast("程序猿出错了,赶紧去吐槽一下吧");
            return;
        }else {
            // A serialized person in the intent takes priority over looking the id up.
            person =(Person)getIntent().getSerializableExtra("person");
            if(person == null) {
                if(id == 0 ){
                    person = PrefUtils.getSelfPerson(MyApplication.getInstance().getApplicationContext());
                }else{
                    person = DaoManager.getInstance().getPersonById(id);
                }
            }
            shareHelper = new ShareHelper();
            initZodiacIcons();
            loadBaike();
        }
    }
    
    /**
     * Set by ShareClickListener; closeActivity logs a cancel event only while it is false.
     */
    boolean shared = false;
    
    public void closeActivity() {
        if(!shared) {
            AppUtils.recordEvent(this, "birth_wiki", "cancel");
        }
        finish();
        // The transition call follows finish so that it replaces the default exit animation.
        this.overridePendingTransition(AppUtils.getEnterAnim(getApplicationContext()), 
                AppUtils.getExitAnim(getApplicationContext()));
    }
    @Override
    public void onBackPressed() {
        closeActivity();
    };
    
    /**
     * Needs a non-null person, because the title and text are built from the name;
     * ShareClickListener checks this before calling.
     */
    public void share() {
        ShareContent content = new ShareContent();
        content.setUrl(buildShareUrl());
        content.setTitle(person.getName() + "的生日百科");
        content.setText("@"+ person.getName() + "的生日百科:属相、星座、塔罗、幸运数字...");
        content.setDescription(content.getText());
        content.setIconRes(R.drawable.ic_launcher);
        content.setType("baike");
        shareHelper.showShareDialog(this,"分享", content, new int[]{1, 0}, new int[]{}, null);
    }
   
    
    private void initViews() {
        TextView shareButton = (TextView)findViewById(R.id.topbar_right_button);
        shareButton.setBackgroundResource(0);
        shareButton.setText("分享");
        findViewById(R.id.baike_share_btn).setOnClickListener(new ShareClickListener(this));
        findViewById(R.id.close_button).setOnClickListener(new BackClickListener(this));
        LinearLayout topbar = (LinearLayout)findViewById(R.id.topbar);
        titleBackground = new ColorDrawable(Color.rgb(0, 0, 0));
        titleBackground.setAlpha(0);
        // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= 16) { 
            topbar.setBackground(titleBackground);
        }else {
            topbar.setBackgroundDrawable(titleBackground);
        }
        // ScrollAlphaListener reports scroll deltas back to this activity through onScrolled.
        ScrollAlphaListener listener = new ScrollAlphaListener();
        listener.setCallback(this);
        listView.setOnScrollListener(listener);
        
    }
    
    private int scrollY = 0;
    @Override
    public void onScrolled(int dy, int dx) {
        // Adds the negated dy to a running total, so a reported dy of -10 raises scrollY by 10.
        // The total, not the latest delta, sets the alpha.
        scrollY += -dy;
        titleBackground.setAlpha(alphaForScroll(scrollY));
    }
    /**
     * Maps scroll distance linearly to an alpha between 0 and 85 over the first 300 pixels. For
     * example, 150 gives 85 / 300 * 150 = 42.5, truncated to 42. Values above 300 give 85 and
     * negative values give 0.
     */
    private int alphaForScroll(int scroll) {
        int maxY = 300;
        int maxAlpha = 85;
        int alpha = 0;
        if(scroll > maxY) {
            alpha = maxAlpha;
        }else if(scroll >= 0) {
            alpha = (int)(maxAlpha * 1.0 / maxY * scroll);
        }
        return alpha;
    }
    
    public void loadBaike() {
        // Views and listeners are set up first so the close and share buttons work even on the
        // error paths below.
        initViews();
    	if(person == null){
    		showShortToast("出错了!");
    	}else if(person.hasBirthday() == false || (person.isLunar() && person.isYearIgnored())){
    		showShortToast("还没有设置生日呢或者是忽略年份的农历生日,百科只有设置生日后才能查看。");
    	}else {
    		// The cached wiki is read before the network check so it can serve as the offline and
    		// failure fallback.
    		wikiInfo = BaikeRepository.getInstance().queryBaike(person);
    		
    		if(!ApiClient.isNetworkConnected(MyApplication.getInstance().getApplicationContext())) {
    			if(wikiInfo != null) {
    				showBaike(wikiInfo);
    			}
    			// The offline toast appears whether or not cached data was shown.
    			showShortToast("网络连接有问题，请检查网络设置后重试。");
    		}else {
    			BirthDate birthday;
    			if(person.isLunar()) {
    				// Lunar birthdays are requested with the fixed year 1112 plus the person's
    				// month and day, not with their own year.
    				birthday = new BirthDate(1112,  person.getMonth(), person.getDay());
    			}else {
    				birthday = person.getBirthDate();
    			}
    			// The callback shows a loading dialog on start, and on success caches and shows
    			// the result.
    			ApiClient.requestBaikeInfo(birthday.getYear(),birthday.getMonth(),birthday.getDay(), new BaikeRequestCallback(this, birthday));
    		}
    	}
    }
    
	/**
	 * Builds the rows in a fixed order from info, and person decides which optional rows appear. A
	 * solar birthday gives 12 rows, a lunar birthday with a year gives 11 (no zodiac), and a lunar
	 * one with the year ignored gives 10.
	 */
	public ArrayList buildBaikeItems(BaikeInfo info, Person person) {
    	ArrayList items = new ArrayList();
        
        BaikeItem summary = new BaikeItem(this);
        summary.setTitle("概述");
        summary.setContent(info.getSummary());
        summary.setSubtitle(info.getSubtitle());
        summary.setIconRes(R.drawable.home_icon_summary);
        items.add(summary);

        // The zodiac row appears only for solar birthdays.
        if(!person.isLunar()){
        	BaikeItem zodiac = new BaikeItem(this);
        	zodiac.setIconRes(R.drawable.home_icon_shengxiao);
        	zodiac.setTitle("属相");
        	zodiac.setSubtitle(info.getZodiacName());
        	zodiac.setContent(info.getZodiacDesc());
        	items.add(zodiac);
        }
        
        // The constellation row is skipped only for a lunar birthday whose year is ignored.
        if((person.isLunar() && !person.isYearIgnored()) 
        		|| !person.isLunar()){
        	BaikeItem constellation = new BaikeItem(this);
        	constellation.setTitle("星座");
        	constellation.setIconRes(R.drawable.home_icon_constellation);
        	constellation.setSubtitle(info.getConstellation());
        	constellation.setContent(info.getConstellationDesc());
        	items.add(constellation);
        }
        
        BaikeItem color = new BaikeItem(this);
        color.setIconRes(R.drawable.home_icon_color);
        color.setTitle("生日颜色");
        color.setSubtitle(info.getColorName());
        color.setContent(info.getColorDesc());
        items.add(color);
        
        BaikeItem flower = new BaikeItem(this);
        flower.setIconRes(R.drawable.home_icon_flower);
        flower.setTitle("生日花语");
        flower.setSubtitle(info.getFlowerSubtitle());
        // Three flower fields are joined into one text, each on its own line after its label.
        flower.setContent("花占卜："+info.getFlowerDivination() 
                        + "\n花箴言：" + info.getFlowerMotto() 
                        + "\n花语：" + info.getFlowerLanguage());
        items.add(flower);

        BaikeItem tarot = new BaikeItem(this);
        tarot.setIconRes(R.drawable.home_icon_tarot);
        tarot.setTitle("生日塔罗");
        // An empty subtitle makes BaikeAdapter show the title on its own.
        tarot.setSubtitle("");
        tarot.setContent(info.getTarot());
        items.add(tarot);

        BaikeItem health = new BaikeItem(this);
        health.setIconRes(R.drawable.home_icon_health);
        health.setTitle("健康");
        health.setSubtitle("");
        health.setContent(info.getHealth());
        items.add(health);

        BaikeItem prosAndCons = new BaikeItem(this);
        prosAndCons.setIconRes(R.drawable.home_icon_prosandcons);
        prosAndCons.setTitle("优缺点");
        prosAndCons.setSubtitle("");
        // Pros and cons share one row, split by a newline.
        prosAndCons.setContent("优点："+info.getPros()+"\n缺点:"+info.getCons());
        items.add(prosAndCons);

        BaikeItem advice = new BaikeItem(this);
        advice.setIconRes(R.drawable.home_icon_advice);
        advice.setTitle("建议");
        advice.setSubtitle("");
        advice.setContent(info.getAdvice());
        items.add(advice);

        BaikeItem luck = new BaikeItem(this);
        luck.setIconRes(R.drawable.home_icon_luck);
        luck.setTitle("幸运数字");
        luck.setSubtitle("");
        luck.setContent(info.getLuck());
        items.add(luck);
        
        BaikeItem quote = new BaikeItem(this);
        quote.setIconRes(R.drawable.home_icon_quote);
        quote.setTitle("静思语");
        quote.setSubtitle("");
        quote.setContent(info.getQuote());
        items.add(quote);

        BaikeItem famous = new BaikeItem(this);
        famous.setIconRes(R.drawable.home_icon_famous);
        famous.setTitle("名人");
        famous.setSubtitle("");
        famous.setContent(info.getFamous());
        items.add(famous);
        
        return items;
    }
    
    /**
     * Maps each of the twelve zodiac animal characters to its drawable; initZodiacIcons fills it
     * in onCreate.
     */
    private HashMap zodiacIcons = new HashMap();
    public void initZodiacIcons() {
    	
    	zodiacIcons.put("鼠", R.drawable.shu);
    	zodiacIcons.put("牛", R.drawable.niu);
    	zodiacIcons.put("虎", R.drawable.hu);
    	zodiacIcons.put("兔", R.drawable.tu);
    	zodiacIcons.put("龙", R.drawable.long_s);
    	zodiacIcons.put("蛇", R.drawable.she);
    	zodiacIcons.put("马", R.drawable.ma);
    	zodiacIcons.put("羊", R.drawable.yang);
    	zodiacIcons.put("猴", R.drawable.hou);
    	zodiacIcons.put("鸡", R.drawable.ji);
    	zodiacIcons.put("狗", R.drawable.gou);
    	zodiacIcons.put("猪", R.drawable.zhu);
    	
    }
    
    
    /**
     * Builds the share link from the name, URL-encoded as UTF-8. When a birth date exists it adds
     * the month, year and day, with birth_is_lunar always 0. If encoding throws, the name value is
     * left empty.
     */
    private String buildShareUrl() {
        BirthDate birthday = person.getBirthDate();
        
        StringBuilder builder = new StringBuilder();
        builder.append("https://m.app.example/birth/wiki?name=");
        try {
            builder.append(URLEncoder.encode(person.getName(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(birthday != null) {
            builder.append("&birth_m=");
            builder.append(birthday.getMonth());
            builder.append("&birth_y=");
            builder.append(birthday.getYear());
            builder.append("&birth_d=");
            builder.append(birthday.getDay());
            builder.append("&birth_is_lunar=0");
        }
        return builder.toString();
    }
    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    String pageName = "BaikeActivity";
    
    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart(pageName); //统计页面
    }
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(pageName);
    }
    

    /** One row of the wiki: icon, title, subtitle and text. */
    static class BaikeItem {
        final BaikeActivity activity;
        String title, subtitle, content;
        int iconRes;

        BaikeItem(BaikeActivity activity) {
            this.activity = activity;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }

    /** Lists the wiki rows built by buildBaikeItems. */
    static class BaikeAdapter extends android.widget.BaseAdapter {
        final BaikeActivity activity;
        final ArrayList items;

        BaikeAdapter(BaikeActivity activity, ArrayList items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // Reuses the row view the list passes back and inflates the platform two-line layout
            // only when there is none.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            BaikeItem item = (BaikeItem) items.get(position);
            TextView title = (TextView) convertView.findViewById(android.R.id.text1);
            TextView content = (TextView) convertView.findViewById(android.R.id.text2);
            // With a subtitle the title reads as title, two spaces, then subtitle; the icon is
            // drawn to the left of this text.
            title.setText(android.text.TextUtils.isEmpty(item.subtitle) ? item.title : item.title + "  " + item.subtitle);
            title.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            content.setText(item.content);
            return convertView;
        }
    }

    /** Shows the wiki rows for the info. */
    final void showBaike(BaikeInfo info) {
        // Records the info so a later failure can show it again, then replaces the adapter with
        // freshly built rows.
        wikiInfo = info;
        listView.setAdapter(new BaikeAdapter(this, buildBaikeItems(info, person)));
    }

    /** The wiki from the server: kept for offline use and shown. */
    static class BaikeRequestCallback extends com.dorvevik.mind.api.ApiCallback {
        final BaikeActivity activity;
        final BirthDate birthday;

        BaikeRequestCallback(BaikeActivity activity, BirthDate birthday) {
            this.activity = activity;
            this.birthday = birthday;
        }

        @Override
        public void onStart() {
            activity.showLoading();
        }

        @Override
        public void success(Object obj) {
            // The loading dialog is dismissed before the checks, so it closes even when the
            // activity is finishing or no data came back.
            activity.dismissLoadingDialog();
            if (activity.isFinishing() || obj == null) {
                return;
            }
            // Saved before it is shown, so a later offline visit finds it in the repository.
            BaikeRepository.getInstance().saveBaike(activity.person, (BaikeInfo) obj);
            activity.showBaike((BaikeInfo) obj);
        }

        @Override
        public void failure(int errorCode, String msg) {
            activity.dismissLoadingDialog();
            // Falls back to the cached wiki read in loadBaike, and shows the server message in
            // every case.
            if (activity.wikiInfo != null) {
                activity.showBaike(activity.wikiInfo);
            }
            activity.showShortToast(msg);
        }
    }

    static class ShareClickListener implements View.OnClickListener {
        final BaikeActivity activity;

        ShareClickListener(BaikeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // share builds its text from the person's name, so clicks without a person are
            // ignored.
            if (activity.person == null) {
                return;
            }
            // Set before sharing so that closing afterwards skips the cancel event.
            activity.shared = true;
            AppUtils.recordEvent(activity, "birth_wiki", "share");
            activity.share();
        }
    }

    static class BackClickListener implements View.OnClickListener {
        final BaikeActivity activity;

        BackClickListener(BaikeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.closeActivity();
        }
    }
}
