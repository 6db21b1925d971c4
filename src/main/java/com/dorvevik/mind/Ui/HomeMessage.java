package com.dorvevik.mind.Ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.Message;
import com.dorvevik.mind.Api.model.MessageType;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.BaseUi.EmptyView;
import com.dorvevik.mind.adapter.MessageListAdapter;
import com.dorvevik.mind.adapter.MessageTypeAdapter;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.model.HomeMsgUtils;
import com.dorvevik.mind.model.NetListener;
import com.dorvevik.mind.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的消息 首页
 */
public class HomeMessage extends BaseFragmentActivity {
    /**
     * type selects the screen: 0 shows the message-type list in lv, 1 shows the messages of
     * itemType. Handlers that are shared between the two read it.
     */
    private final String TAG = HomeMessage.class.getSimpleName();
    private ListView lv;
    private ListView message_refersh_layout_listView;
    private PtrClassicFrameLayout ptrClassicFrameLayout, message_refersh_layout_ptrClassicFrameLayout;
    private RelativeLayout relativeLayout;
    private MessageTypeAdapter adapter;
    private MessageListAdapter messageListAdapter;
    private TextView rightTV;
    private EmptyView emptyView;
    private MessageType messageType;
    /**
     * itemType is the type id last opened from the list; both refresh and load-more of the message
     * list request this id.
     */
    private int type = 0, itemType;// 0--消息类型 1--消息列表
    private String title = "我的消息";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagecenter);
        setCustomTitle(title);
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeMessage.this.onBackPressed();
            }
        });
        rightTV = (TextView) find(R.id.title_right_text_1);
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setText("清空");

        rightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDeleteAllMessage();
            }
        });
        lv = (ListView) findViewById(R.id.base_list_refersh_layout_listView);
        message_refersh_layout_listView = (ListView) findViewById(R.id.message_refersh_layout_listView);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) find(R.id.base_list_refersh_layout_ptrClassicFrameLayout);
        message_refersh_layout_ptrClassicFrameLayout = (PtrClassicFrameLayout) find(R.id.message_refersh_layout_ptrClassicFrameLayout);
        ptrClassicFrameLayout.disableWhenHorizontalMove(true);
        message_refersh_layout_ptrClassicFrameLayout.setLoadMoreEnable(true);
        message_refersh_layout_ptrClassicFrameLayout.disableWhenHorizontalMove(true);
        ptrClassicFrameLayout.setLoadMoreEnable(false);
        emptyView = new EmptyView(this);
        emptyView.emptyImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.tip_icon));
        emptyView.emptyTextView.setText("您还没有消息哦！");
        lv.setEmptyView(emptyView.refreshLayout);
        relativeLayout = (RelativeLayout) find(R.id.base_list_refersh_layout_relativeLayout);
        relativeLayout.addView(emptyView);
        adapter = new MessageTypeAdapter();
        messageListAdapter = new MessageListAdapter();
        lv.setAdapter(adapter);
        message_refersh_layout_listView.setAdapter(messageListAdapter);
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh(true);
            }
        }, 100);
        // Local pinned entry with type 7. It is not fetched from the server; getMessageType puts
        // it first on every refresh, and its unread count comes from Unicorn.
        messageType = new MessageType();
        messageType.setType(7);
        messageType.setType_name("在线客服");
        messageType.setContent("周一至周五09:00-12:00  13:30-19:00");
        messageType.setNot_read_num(0);
        adapter.initWithType(messageType);
        adapter.notifyDataSetChanged();
        // Must run after messageType is created, because the unread-count code at the end of
        // addListener writes into it.
        addListener();
    }

    private void addListener() {
        // The empty view is shown for both screens, so its pull-to-refresh reloads whichever list
        // type currently selects.
        emptyView.refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                if (type == 0) {
                    getMessageTypeList();
                } else {
                    getMessageList(itemType, false);
                }
            }
        });

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                getMessageTypeList();
            }
        });

        message_refersh_layout_ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                getMessageList(itemType, false);
            }
        });
        message_refersh_layout_ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                getMessageList(itemType, true);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageType messageType = adapter.getMessageType(position);
                // Type 7 opens the customer-service screen and keeps this screen as it is. If the
                // service is unavailable, the tap does nothing.
                if (messageType.getType() == 7) {
                    if (Unicorn.isServiceAvailable()) {
                        ConsultSource source = new ConsultSource("http://www.support.example/", "在线客服", null);
                        source.groupId = 74126L;
                        Unicorn.openServiceActivity(HomeMessage.this, "在线客服", source);
                    }
                } else {
                    // Switches to message-list mode. lv also gets messageListAdapter, so
                    // onBackPressed must restore adapter.
                    type = 1;
                    message_refersh_layout_ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                    ptrClassicFrameLayout.setVisibility(View.GONE);
                    // The unread badge is cleared only in local state, before any messages are
                    // loaded.
                    messageType.setNot_read_num(0);
                    setCustomTitle(messageType.getType_name());
                    messageListAdapter.setEmptyTitle(messageType.getType_name());
                    messageListAdapter.clearMessages();
                    lv.setAdapter(messageListAdapter);
                    getMessage(messageType.getType());
                    // Clearing all messages is only offered on the type list.
                    SwithRightButton(0);
                }
            }
        });


        message_refersh_layout_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Message msg = messageListAdapter.getMessage(position);

                String url = msg.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    nativeActivity(HomeMessage.this, url);
                }

                // 统计点击消息量
                if (!TextUtils.isEmpty(msg.getId())) {
                    Map<String, String> map = new HashMap<>();
                    map.put("messagedetails_statistics", msg.getId());
                    MobclickAgent.onEvent(HomeMessage.this, "messagedetails_statistics",
                            map);
                }
            }

        });
        // Registered here and unregistered in onDestroy. The two calls must stay paired so the SDK
        // drops this listener when the activity goes away.
        addUnreadCountChangeListener(true);
        // Read once right after registering, so the badge shows the current count before any
        // change event arrives.
        int unreadCount = Unicorn.getUnreadCount();
        Log.i("qiyu", "count=" + unreadCount);
        messageType.setNot_read_num(unreadCount);
        adapter.notifyDataSetChanged();
    }

    private UnreadCountChangeListener listener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            Log.d("qiyu", "qiyu count=" + count);
            messageType.setNot_read_num(count);
            adapter.notifyDataSetChanged();
        }
    };

    private void addUnreadCountChangeListener(boolean add) {
        Unicorn.addUnreadCountChangeListener(listener, add);
    }

    /**
     * 0 hides the clear button; any other value shows it.
     */
    private void SwithRightButton(int n) {
        if (n == 0) {
            rightTV.setVisibility(View.GONE);
        } else {
            rightTV.setVisibility(View.VISIBLE);
        }
    }

    private void getMessage(int type) {
        // itemType must be set before the posted call, because the refresh and load-more handlers
        // read it rather than the argument.
        this.itemType = type;
        message_refersh_layout_ptrClassicFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                message_refersh_layout_ptrClassicFrameLayout.autoRefresh(true);
            }
        });
    }

    private void getMessageList(int type, final boolean isAppend) {
        if (mindApplication != null) {
            // A refresh sends a null id. Load-more sends the id of the last message shown, so the
            // next page continues after it.
            String messageId = null;
            Message lastMsg = messageListAdapter.getLastMessage();
            if (isAppend && lastMsg != null) {
                messageId = lastMsg.getId();
            }
            final MindApplication app = mindApplication;
            ApiCallbackListener listener = new ApiCallbackListener() {

                @Override
                public void onSuccess(Object json) {
                    List<Message> list = (List<Message>) json;
                    handleMessageList(list);
                }

                private void handleMessageList(List<Message> list) {
                    Log.d(TAG, "消息数量" + (list == null ? 0 : list.size()));
                    if (message_refersh_layout_ptrClassicFrameLayout.isRefreshing()) {
                        message_refersh_layout_ptrClassicFrameLayout.refreshComplete();
                    }
                    if (emptyView.refreshLayout.isRefreshing()) {
                        emptyView.refreshLayout.refreshComplete();
                    }

                    // A refresh replaces the adapter contents with list. An empty or null result
                    // leaves the load-more flag as it was.
                    if (!isAppend) {// 如果是刷新
                        messageListAdapter.clearMessages();
                        messageListAdapter.setMessages(list);
                        if (list != null && list.size() > 0) {
                            // A batch of fewer than 10 passes false and 10 or more passes true.
                            // For example, 7 items gives false and 10 gives true.
                            if (list.size() < 10) {
                                message_refersh_layout_ptrClassicFrameLayout
                                        .loadMoreComplete(false);
                            } else {
                                message_refersh_layout_ptrClassicFrameLayout
                                        .loadMoreComplete(true);
                            }
                        }

                    } else {// 加载更多
                        // An empty or null page when appending always passes false, and nothing is
                        // added.
                        if (list != null && list.size() > 0) {
                            messageListAdapter.appendMessages(list);
                            if (list.size() < 10) {
                                message_refersh_layout_ptrClassicFrameLayout
                                        .loadMoreComplete(false);
                            } else {
                                message_refersh_layout_ptrClassicFrameLayout
                                        .loadMoreComplete(true);
                            }
                        } else {
                            message_refersh_layout_ptrClassicFrameLayout
                                    .loadMoreComplete(false);
                        }
                    }
                }

                @Override
                public void onFalure(com.dorvevik.mind.Api.model.Error response) {
                    if (message_refersh_layout_ptrClassicFrameLayout.isRefreshing()) {
                        message_refersh_layout_ptrClassicFrameLayout.refreshComplete();
                    }
                    if (emptyView.refreshLayout.isRefreshing()) {
                        emptyView.refreshLayout.refreshComplete();
                    }
                    showToast(response.getMsg());
                }
            };
            app.api.getMessageList(this, this.getDbUser().getToken(), type, messageId, listener);
        } else {
            mindApplication = (MindApplication) getApplication();
        }
    }

    /**
     * 首页消息 置顶 在线客服
     */
    private List<MessageType> getMessageType(List<MessageType> result) {
        List<MessageType> list = new ArrayList<>();
        list.add(messageType);
        if (result != null) {
            list.addAll(result);
        }
        return list;
    }

    private void getMessageTypeList() {
        if (mindApplication != null) {
            ApiCallbackListener listener = new ApiCallbackListener() {

                @Override
                public void onSuccess(Object json) {
                    List<MessageType> result = (List<MessageType>) json;
                    handleMessageTypeList(result);
                }

                @Override
                public void onFalure(com.dorvevik.mind.Api.model.Error response) {
                    if (ptrClassicFrameLayout.isRefreshing()) {
                        ptrClassicFrameLayout.refreshComplete();
                    }
                    if (emptyView.refreshLayout.isRefreshing()) {
                        emptyView.refreshLayout.refreshComplete();
                    }
                    showToast(response.getMsg());
                }

                private void handleMessageTypeList(List<MessageType> result) {
                    Log.d(TAG, "消息数量" + (result == null ? 0 : result.size()));
                    if (ptrClassicFrameLayout.isRefreshing()) {
                        ptrClassicFrameLayout.refreshComplete();
                    }
                    if (emptyView.refreshLayout.isRefreshing()) {
                        emptyView.refreshLayout.refreshComplete();
                    }
                    // The clear button is shown only when the server returned at least one type.
                    // The pinned entry is not counted.
                    if (result != null && result.size() > 0) {
                        SwithRightButton(1);
                    } else {
                        SwithRightButton(0);
                    }
                    adapter.setMessageTypes(getMessageType(result));
                }
            };
            mindApplication.api.getMesssageTypeList(this, this.getDbUser().getToken(), listener);
        } else {
            mindApplication = (MindApplication) getApplication();
        }
    }

    /**
     * 删除所有消息
     */
    private void sendDeleteAllMessage() {
        HomeMsgUtils.deleteAllMessage(HomeMessage.this, getDbUser(),
                new NetListener() {
                    @Override
                    public void onError(RequestError e) {
                        // An error is shown only if it is non-null and its text is non-empty.
                        if (e != null) {
                            String msg = e.toString();
                            if (!TextUtils.isEmpty(msg)) {
                                showToast(msg);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object response) {
                        try {
                            JSONObject jsonObject = (JSONObject) response;
                            int status = jsonObject.optInt("status");
                            if (status == 200) {
                                String msg = jsonObject.optString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    AppUtils.showToast(msg);
                                }
                                adapter.replaceWithType(messageType);
                                SwithRightButton(0);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // In message-list mode, back returns to the type list and does not leave the activity.
        if (type == 1) {
            type = 0;
            lv.setAdapter(adapter);
            SwithRightButton(1);
            setCustomTitle(title);
            message_refersh_layout_ptrClassicFrameLayout.setVisibility(View.GONE);
            ptrClassicFrameLayout.setVisibility(View.VISIBLE);
        } else {
            setResult(RESULT_OK);
            AppUtils.returnToMainOrFinish(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in addListener.
        addUnreadCountChangeListener(false);
    }
}
