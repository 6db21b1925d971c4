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
    private static final String CONTAINER_ID_KEY = "notice_container_id";

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = savedInstanceState != null && savedInstanceState.containsKey(CONTAINER_ID_KEY)
                ? savedInstanceState.getInt(CONTAINER_ID_KEY) : View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        if (getSupportFragmentManager().findFragmentByTag(NOTICE_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new NoticeFra(), NOTICE_TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CONTAINER_ID_KEY, containerId);
    }
}
