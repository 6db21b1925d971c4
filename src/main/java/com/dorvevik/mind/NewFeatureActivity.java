package com.dorvevik.mind;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.adapter.GuidePagerAdapter;
import com.dorvevik.mind.view.MyCirclePageIndicator;

import java.util.ArrayList;
import android.content.Intent;

/**
 * Two-page intro guide. The start button on the last page is the only way out, because Back is
 * consumed.
 */
public class NewFeatureActivity extends Activity {

    String pageName = "NewFeatureActivity";
    private ViewPager viewPager;
    private ArrayList<View> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature must be requested before setContentView.
        setContentView(R.layout.activity_new_feature);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        MyCirclePageIndicator pageIndicator = (MyCirclePageIndicator) findViewById(R.id.tab_indicator);

        pages = new ArrayList<View>();
        View page1 = getLayoutInflater().inflate(
                R.layout.new_feature_layout_first, null);
        pages.add(page1);
        View page6 = getLayoutInflater().inflate(
                R.layout.new_feature_layout_last, null);
        // The start button is made visible only on the last page.
        page6.findViewById(R.id.btn_start_app).setVisibility(View.VISIBLE);
        page6.findViewById(R.id.btn_start_app).setOnClickListener(new StartAppClickListener(this));
        pages.add(page6);
        // 填充ViewPager的数据适配器
        PagerAdapter mPagerAdapter = new GuidePagerAdapter(pages);
        viewPager.setAdapter(mPagerAdapter);
        pageIndicator.setSnap(true);
        // Dot radius by screen width: 3 at 640 px or less, 6 when wider, and 4 if no display is
        // returned.
        Display display = this.getWindowManager().getDefaultDisplay();
        if (display == null) {
            pageIndicator.setRadius(4.0f);
        } else if (display.getWidth() <= 640) {
            pageIndicator.setRadius(3.0f);
        } else {
            pageIndicator.setRadius(6.0f);
        }
        pageIndicator.setViewPager(viewPager);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed so a key press cannot dismiss the guide.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session and page tracking are paired with the matching end calls in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(pageName);
    }

    /** The last page's button leaves the guide for the main screen. */
    static class StartAppClickListener implements View.OnClickListener {
        final NewFeatureActivity a;

        StartAppClickListener(NewFeatureActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(a, MainFrameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            a.startActivity(intent);
            a.finish();
        }
    }
}
