/*
 * Lists the messages of one SMS category and lets the user pick one. Online, pages are fetched by
 * offset, pageSize items at a time, and appended by SmsListResponseHandler, which also advances
 * pageOffset and decides hasMore. Offline, the stored messages for the category load in one go and
 * load-more is switched off. Online, a tap fetches the message's full text through
 * SmsDetailResponseHandler before useMessage sends it or returns it to the caller. Ids that SmsDao
 * reports as used before are shown ticked.
 */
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

import me.maxwin.view.XListView.IXListViewListener;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import com.dorvevik.mind.api.ApiCallback;

public class SmsDetailActivity extends BaseActivity implements IXListViewListener {
    PullListView listView;
    SmsListAdapter adapter;
    TextView emptyView;

    /**
     * Read once in onCreate and not reloaded while this screen is open.
     */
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
    /**
     * A page shorter than this ends paging.
     */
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

        selectedIds = com.dorvevik.mind.dao.SmsDao.getSelectedIds(getApplicationContext());

        listView = (PullListView) findViewById(R.id.listView);

        // The adapter starts empty and is attached at once, so each response only appends to it.
        adapter = new SmsListAdapter(this);
        listView.setAdapter(adapter);
        // Only load-more is offered. Pull-to-refresh is off, which matches the empty onRefresh().
        listView.setPullRefreshEnable(false);
        // 网络连接,加载详情数据
        if (this.hasNetwork()) {
            listView.setPullLoadEnable(true);
            this.loadSms();
        } else {// 离线模式 从数据库获取数据
            SmsDao smsDao = new SmsDao();

            // The DAO takes the category id as a string.
            ArrayList sms = smsDao.getSmsList(getApplicationContext(), categoryId + "");

            // An empty or missing offline list shows the empty text instead of the list.
            if (sms == null || sms.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                adapter.addItems(sms);

                // The offline list is complete, so load-more is switched off and onLoadMore() never
                // calls the API after a local load.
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
        // Without a network nothing happens; the click listener only calls this when online.
        if (hasNetwork()) {
            ApiClient.getSmsDetail(smsMessage.getId(),
                    new SmsDetailResponseHandler(this, smsMessage));
        }

    }

    // 分页加载详情数据
    public void loadSms() {
        // Paging is by item offset, not page number (see SmsListResponseHandler).
        ApiClient.getSmsList(pageOffset, pageSize, categoryId,
                        new SmsListResponseHandler(this));
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Closes the load-more footer when the last page has already been seen.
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

    /**
     * The chosen message: back to the caller as "sms_body" when it asked for one, otherwise into
     * the phone's SMS editor. It is kept in the sent list either way.
     */
    final void useMessage(SmsMessage message) {
        SmsDao.saveMessage(message, getApplicationContext());
        if (callback) {
            Intent data = new Intent();
            data.putExtra("sms_body", message.getContent());
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // An "smsto:" URI without a number opens the SMS editor with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", message.getContent());
        try {
            startActivity(intent);
        } catch (Exception e) {
            showShortToast("无法打开短信");
        }
    }

    /** The messages, a tick on those used before. */
    static class SmsListAdapter extends BaseAdapter {
        final SmsDetailActivity a;
        final ArrayList<SmsMessage> items = new ArrayList<SmsMessage>();

        SmsListAdapter(SmsDetailActivity a) {
            this.a = a;
        }

        void addItems(ArrayList list) {
            // Entries that are not SmsMessage are skipped.
            for (Object item : list) {
                if (item instanceof SmsMessage) {
                    items.add((SmsMessage) item);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null, which the click listener rejects.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The platform's checked layout is a CheckedTextView, which the cast below relies
                // on.
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_checked, parent, false);
            }
            SmsMessage message = items.get(position);
            CheckedTextView text = (CheckedTextView) convertView;
            text.setText(message.getContent());
            text.setChecked(a.selectedIds != null && a.selectedIds.contains(message.getId()));
            return convertView;
        }
    }

    /** A tap uses the message: online its full text is fetched first. */
    static class SmsItemClickListener implements AdapterView.OnItemClickListener {
        final SmsDetailActivity a;

        SmsItemClickListener(SmsDetailActivity a) {
            this.a = a;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read through the list's own adapter, which may wrap this one with the
            // pull header, so header rows fail the instanceof check.
            Object item = parent.getAdapter().getItem(position);
            if (!(item instanceof SmsMessage)) {
                return;
            }
            if (a.hasNetwork()) {
                a.sendSmsItem((SmsMessage) item);
            } else {
                a.useMessage((SmsMessage) item);
            }
        }
    }

    /** The message's full text arrived. */
    static class SmsDetailResponseHandler extends ApiCallback {
        final SmsDetailActivity a;
        final SmsMessage smsMessage;

        SmsDetailResponseHandler(SmsDetailActivity a, SmsMessage smsMessage) {
            this.a = a;
            this.smsMessage = smsMessage;
        }

        @Override
        public void success(Object obj) {
            if (a.isFinishing()) {
                return;
            }
            // The server's text replaces the list's text only when it has one; otherwise the
            // message is used as it was listed.
            if (obj instanceof SmsMessage && ((SmsMessage) obj).getContent() != null) {
                smsMessage.setContent(((SmsMessage) obj).getContent());
            }
            a.useMessage(smsMessage);
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    /** Adds a page of messages and moves the offset on. */
    static class SmsListResponseHandler extends ApiCallback {
        final SmsDetailActivity a;

        SmsListResponseHandler(SmsDetailActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            if (a.isFinishing()) {
                return;
            }
            // The footer is stopped before appending, so the list does not stay in its loading
            // state.
            a.listView.stopLoadMore();
            ArrayList list = obj instanceof ArrayList ? (ArrayList) obj : new ArrayList();
            a.adapter.addItems(list);
            // The offset moves by the items actually received. For example, pages of 20, 20 and 7
            // give offsets 20, 40 and 47, and the page of 7 ends paging because 7 < 20.
            a.pageOffset += list.size();
            a.hasMore = list.size() >= a.pageSize;
            a.listView.setPullLoadEnable(a.hasMore);
            // The empty text appears only when no message has been loaded in total, not when one
            // page is empty.
            boolean empty = a.adapter.getCount() == 0;
            a.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            a.listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.listView.stopLoadMore();
                a.showShortToast(msg);
            }
        }
    }
}
