package com.dorvevik.mind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.SmsDao;
import com.dorvevik.mind.entity.SmsMessage;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.PullListView;

import java.util.ArrayList;
import java.util.HashSet;

import me.maxwin.view.a_2;

/**
 * Lists the messages of one category. Online, pages come from the API; offline, the whole stored
 * list is loaded at once.
 */
public class SmsDetailActivity extends BaseActivity implements a_2 {
    PullListView listView;
    SmsListAdapter adapter;
    TextView emptyView;

    HashSet selectedIds;
    // 是否有回调數據
    boolean callback;

    int smsType;

    // 是否有更多数据
    boolean hasMore = true;
    // 是否读取到本地数据
    boolean localLoaded = false;

    // 分页
    int pageOffset = 0;
    int pageSize = 20;

    private int categoryId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(ThemeUtils.getThemeId(getApplicationContext()));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_category_item_activity);

        emptyView = (TextView) findViewById(R.id.emptyText);

        categoryId = getIntent().getIntExtra("categoryId", 0);
        String name = getIntent().getStringExtra("name");

        callback = getIntent().getBooleanExtra("callback", false);
        smsType = getIntent().getIntExtra("smsType", 0);

        this.setTitle(name);

        // The selected ids are read only once, when the activity is created.
        selectedIds = com.dorvevik.mind.dao.SmsDao.getSelectedIds(getApplicationContext());

        listView = (PullListView) findViewById(R.id.listView);

        adapter = new SmsListAdapter(this);
        listView.setAdapter(adapter);
        // Only load-more is offered. Pull-to-refresh is off, which matches the empty b().
        listView.setPullRefreshEnable(false);
        // 网络连接,加载详情数据
        if (this.hasNetwork()) {
            listView.setPullLoadEnable(true);
            this.loadSms();
        } else {// 离线模式 从数据库获取数据
            SmsDao smsDao = new SmsDao();

            ArrayList sms = smsDao.getSmsList(getApplicationContext(), categoryId + "");

            if (sms == null || sms.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                adapter.addItems(sms);

                // The offline list is complete, so load-more is switched off and c() never calls
                // the API after a local load.
                hasMore = false;
                localLoaded = true;
                listView.setPullLoadEnable(false);
            }
        }

        listView.setXListViewListener(this);

        listView.setOnItemClickListener(new SmsItemClickListener(this));
    }

    // 联网时加载所选短信的详情
    public void sendSmsItem(final SmsMessage smsMessage) {
        // Offline, choosing a message does nothing here.
        if (hasNetwork()) {
            ApiClient.getSmsDetail(smsMessage.getId(),
                    new SmsDetailResponseHandler(this, smsMessage));
        }

    }

    // 分页加载详情数据
    public void loadSms() {
        ApiClient.getSmsList(pageOffset, pageSize, categoryId,
                        new SmsListResponseHandler(this));
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
        // Once hasMore is false, load-more is turned off and the running indicator is stopped
        // instead of requesting another page.
        if (!hasMore) {
            listView.setPullLoadEnable(false);
            listView.stopLoadMore();
            return;
        }
        // 异步加载后续的短信
        if (!localLoaded) {
            this.loadSms();
        }

    }

}
