/*
 * Shows the user's system messages in a pull-to-refresh list, fifteen at a time. A pull, started
 * once on open when the network is up, loads the first page with the user's token and replaces the
 * list. Scrolling near the end asks for the next page with the stored cursor and appends it. Both
 * answers go through addMessages, which keeps the shared messages list, the cursor and hasMore in
 * step, and the adapter reads that same list. A tap opens a message's link, and a long press or
 * the clear menu deletes on the server; each confirmed delete then removes the matching rows here.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.MessageEntity2;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.PullRefreshListView;

import java.util.ArrayList;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import org.json.JSONArray;
import org.json.JSONObject;
import com.google.gson.Gson;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.view.OnRefreshListener;

/**
 * 系统消息
 */
public class SystemMessageActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Raw JSONObject rows from the server, in display order; the adapter, the click listeners
     * (through the adapter) and the delete callbacks all read this one list.
     */
    ArrayList messages;
    View emptyView;
    PullRefreshListView listView;
    MessageAdapter adapter;

    /**
     * Set to the list size each time a page is added.
     */
    int messageCount = 0;
    /**
     * Turns false once a page comes back with no cursor or no items; onScroll then stops asking
     * for more.
     */
    boolean hasMore = true;
    /**
     * True while a next-page request is out, so the many onScroll calls during one fetch send just
     * one request; MoreMessagesCallback clears it on success and failure alike.
     */
    boolean loading = false;
    /**
     * Pages added since the last pull; the refresh listener sets it back to zero and addMessages
     * counts up.
     */
    int pageCount = 0;
    /**
     * Cursor for the next page, taken from the answer's "next" field; null when the answer has
     * none.
     */
    String nextPageToken;
    /**
     * Passed to AppUtils.addSourceTag for every link opened from this screen.
     */
    private String sysMsgTag = "sysMsg";
    String lastTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that views inflated afterwards use it.
        setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        findViewById(R.id.loading_progress).setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_text_wrapper);
        emptyView.setVisibility(View.GONE);
        setTitle("系统消息");
        listView = (PullRefreshListView) findViewById(R.id.activity_message_list);
        messages = new ArrayList();
        listView.setOnItemClickListener(new MessageItemClickListener(this));
        listView.setonRefreshListener(new MessageRefreshListener(this));
        // With no network the list starts empty, and only a manual pull can fill it.
        if (hasNetwork()) {
            listView.startRefresh();
        } else {
            showShortToast("网络连接失败，请检查网络设置");
        }

        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new MessageLongClickListener(this));
        listView.addScrollListener(this);
    }

    private void openMessageLink(MessageEntity2 message) {
        if (message != null && !StringUtils.isEmpty(message.getUrl())) {
            Uri uri = Uri.parse(message.getUrl());
            String url = message.getUrl();
            if ("birthdayplus".equals(uri.getScheme())) {
                url = url.replace("birthdayplus://", "xydd://");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.addSourceTag(url, sysMsgTag)));
            // Keeps this activity's onUserLeaveHint from firing for the switch to the link.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    }


    /**
     * First page only: a null cursor plus the user's token. MessagesLoadCallback then replaces the
     * whole list.
     */
    public void loadMessages(String token) {
        ApiClient.getSystemMessages(null, token, 15, new MessagesLoadCallback(this));
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚动到底部加载
        if (firstVisibleItem + visibleItemCount + 1 == totalItemCount) {
            // The check above fires when exactly one row lies past the visible ones, for example
            // first 5 + visible 9 + 1 = total 15. The flags then keep it to one request at a time
            // and none after the last page.
            if (!loading && hasMore) {
                loading = true;
                // Later pages pass the cursor and no token, and they are appended.
                ApiClient.getSystemMessages(nextPageToken, null, 15, new MoreMessagesCallback(this));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 0 is matched in onOptionsItemSelected to ask before clearing.
        menu.add(0, 0, 0, "清空").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * While the app reports a pending sync it only closes. Otherwise it opens MainFrameActivity in
     * a new task and then closes.
     */
    public void goBackToMain() {
        if (MyApplication.getInstance().isPendingSync()) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainFrameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity as usual; goBackToMain may then also open the main screen.
        super.onBackPressed();
        goBackToMain();
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // Item 0 first asks for confirmation, then still reaches super, whose answer is returned.
        if (item.getItemId() == 0) {
            DialogUtils.showConfirmDialog(this, "确定要清空消息吗？", new ClearMessagesConfirm(this));
        } else if (item.getItemId() == android.R.id.home) {
            goBackToMain();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    /**
     * The local row is removed only when the server confirms, in DeleteMessageCallback.
     */
    final void deleteMessage(String id) {
        ApiClient.deleteSystemMessage(id, new DeleteMessageCallback(this, id));
    }

    /** Adds a page of the answer ("items", the next page's token "next"); replace starts the list anew. */
    final void addMessages(JSONObject data, boolean replace) {
        // replace is true for the first page, so a refresh drops the old rows before adding the
        // new ones.
        if (replace) {
            messages.clear();
        }
        JSONArray items = data.optJSONArray("items");
        // A missing items array adds nothing, and entries that are not objects are skipped.
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i) != null) {
                messages.add(items.optJSONObject(i));
            }
        }
        nextPageToken = data.optString("next", null);
        // More pages exist only with a non-empty cursor and a non-empty page. A page of 15 items
        // with next "abc" keeps paging; an empty page stops paging even when it has a cursor.
        hasMore = !TextUtils.isEmpty(nextPageToken) && items != null && items.length() > 0;
        messageCount = messages.size();
        pageCount++;
        adapter.notifyDataSetChanged();
        // The empty text shows only when no rows remain after the merge.
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Each message: its title and text, with its time. */
    static class MessageAdapter extends BaseAdapter {
        final SystemMessageActivity a;

        MessageAdapter(SystemMessageActivity a) {
            this.a = a;
        }

        @Override
        public int getCount() {
            return a.messages.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions out of range give null, which the click listeners' instanceof checks
            // ignore.
            return position >= 0 && position < a.messages.size() ? a.messages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list offers one; otherwise it inflates the
            // platform's two-line layout.
            if (convertView == null) {
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            JSONObject item = (JSONObject) a.messages.get(position);
            // Title and content share the first line, so title 活动 and content 开始了 give 活动：开始了, and
            // an empty title shows the content alone. The second line shows the time string.
            String title = item.optString("title");
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                    (TextUtils.isEmpty(title) ? "" : title + "：") + item.optString("content"));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.optString("time"));
            return convertView;
        }
    }

    /** A tap opens the message's link. */
    static class MessageItemClickListener implements AdapterView.OnItemClickListener {
        final SystemMessageActivity a;

        MessageItemClickListener(SystemMessageActivity a) {
            this.a = a;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof JSONObject) {
                // The row's JSON is parsed again by Gson into MessageEntity2 to read its url.
                a.openMessageLink(new Gson().fromJson(item.toString(), MessageEntity2.class));
            }
        }
    }

    /** A long press offers to delete the message. */
    static class MessageLongClickListener implements AdapterView.OnItemLongClickListener {
        final SystemMessageActivity a;

        MessageLongClickListener(SystemMessageActivity a) {
            this.a = a;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getAdapter().getItem(position);
            // Rows that are not message objects are left to other handlers.
            if (!(item instanceof JSONObject)) {
                return false;
            }
            final String messageId = ((JSONObject) item).optString("id");
            DialogUtils.showConfirmDialog(a, "确定要删除这条消息吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    a.deleteMessage(messageId);
                }
            });
            // Returning true consumes the long press, so the row's tap does not also fire.
            return true;
        }
    }

    /** Pulling down loads the first page again. */
    static class MessageRefreshListener implements OnRefreshListener {
        final SystemMessageActivity a;

        MessageRefreshListener(SystemMessageActivity a) {
            this.a = a;
        }

        @Override
        public void onRefresh() {
            // Set back to zero before the reload so that the page count starts over.
            a.pageCount = 0;
            a.loadMessages(MyApplication.getInstance().getUserInfo().getToken());
        }
    }

    static class MessagesLoadCallback extends ApiCallback {
        final SystemMessageActivity a;

        MessagesLoadCallback(SystemMessageActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // Nothing is touched once the activity is finishing. Otherwise the spinner stops
            // first, and then the page replaces the list.
            if (!a.isFinishing()) {
                a.listView.onRefreshComplete();
                a.addMessages(data, true);
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.listView.onRefreshComplete();
                a.showShortToast(msg);
            }
        }
    }

    static class MoreMessagesCallback extends ApiCallback {
        final SystemMessageActivity a;

        MoreMessagesCallback(SystemMessageActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // loading is cleared before the finishing check, so a later scroll can ask again even
            // when this answer is dropped.
            a.loading = false;
            if (!a.isFinishing()) {
                a.addMessages(data, false);
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.loading = false;
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    /** "清空": deletes every message shown. */
    static class ClearMessagesConfirm implements DialogInterface.OnClickListener {
        final SystemMessageActivity a;

        ClearMessagesConfirm(SystemMessageActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Loops over a copy because DeleteMessageCallback removes from messages, and the copy
            // keeps those removals out of this loop. One delete request goes out per row, and each
            // is confirmed on its own.
            for (Object item : new ArrayList(a.messages)) {
                a.deleteMessage(((JSONObject) item).optString("id"));
            }
        }
    }

    static class DeleteMessageCallback extends ApiCallback {
        final SystemMessageActivity a;
        final String id;

        DeleteMessageCallback(SystemMessageActivity a, String id) {
            this.a = a;
            this.id = id;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // Walks backwards so that removing index i leaves the lower indices still to visit in
            // place. Every row with this id is removed, duplicates included.
            for (int i = a.messages.size() - 1; i >= 0; i--) {
                if (id.equals(((JSONObject) a.messages.get(i)).optString("id"))) {
                    a.messages.remove(i);
                }
            }
            a.adapter.notifyDataSetChanged();
            // An emptied list brings the empty text back.
            a.emptyView.setVisibility(a.messages.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }
}
