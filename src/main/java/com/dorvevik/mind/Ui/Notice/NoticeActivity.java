package com.dorvevik.mind.Ui.Notice;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Fragment.NoticeFra;

/**
 * 提醒: the reminder screen (NoticeFra) on its own, opened from the services tab. NoticeFra's back
 * button finishes this activity.
 */
public class NoticeActivity extends BaseFragmentActivity {

    private static final String NOTICE_TAG = "notice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (getSupportFragmentManager().findFragmentByTag(NOTICE_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new NoticeFra(), NOTICE_TAG)
                    .commitAllowingStateLoss();
        }
    }
}
