/*
 * Shows a paged, pull-to-refresh list of gift reminders for one notice type taken from the
 * fragment arguments, with optional "remind dad" and "remind mom" rows drawn by the adapter as
 * header and footer. loadGiftNotices is the single loader. A pull on the list or on the empty view
 * reloads the first page, load-more appends the page after the last item's gift time, and a
 * NOTICEDATA broadcast or a token change seen in onVisible restarts from the top. Each first-page
 * response also drives the parent NoticeFra (add button, dad/mom status, dialogs, login prompt)
 * and records one-shot hint flags in PrefStore. Adapter actions open the reminder editor with a
 * preset parent model, or route login and gender prompts through the parent.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.EmptyView;
import com.dorvevik.mind.Ui.Gift.GiftEditNoticeActivity3;
import com.dorvevik.mind.Ui.Gift.GiftImportLinkManResultActivity;
import com.dorvevik.mind.Ui.PassPort.LoginActivity;
import com.dorvevik.mind.Ui.prefs.PrefStore;
import com.dorvevik.mind.Ui.popup.GenderPopup;
import com.dorvevik.mind.Ui.popup.NoticeLoginPopup;
import com.dorvevik.mind.adapter.NoticeListAdapter;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.ViewPagerIndicator.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 送礼相关提醒查看页面
 */

public class GiftNoticeFragment extends BaseFragment implements View.OnClickListener {
    
    /**
     * Pull-to-refresh container around the list; it also carries the load-more footer state that
     * each response settles with loadMoreComplete.
     */
    private PtrClassicFrameLayout refreshLayout;
    
    private ListView listView;
    private NoticeListAdapter adapter;
    private EmptyView emptyView;
    private RelativeLayout container;
    
    /**
     * Set only through setOnNoticeStateListener; while it is null, mark changes from the adapter
     * are neither forwarded nor broadcast.
     */
    private NoticeFra.PanelToggleListener stateListener;
    private PrefStore prefStore;
    /**
     * Backing list handed to the adapter through setNotices. First-page loads clear and refill it,
     * appends add to its end, and its last item supplies the paging cursor.
     */
    private List<GiftNoticeModel> giftNotices = new ArrayList<>();
    
    /**
     * Sent as the "type" request parameter; only type 0 gets dad/mom status, the dad/mom rows and
     * the import hint. It stays 0 when there are no arguments and becomes -1 when the bundle lacks
     * "type".
     */
    private int noticeType = 0;
    /**
     * Cached from the response's tip_list, only on first-page loads of type 0; otherwise the
     * previous values are reused for the dialog and the row visibility.
     */
    private boolean fatherStatus = false;
    private boolean motherStatus = false;
    
    /**
     * Paging cursor taken from the last loaded item's gift time; null means request the first
     * page.
     */
    private String lastTime = null;
    /**
     * Token used for the last request, or "" after an anonymous request. Starting at "-1" makes
     * the first onVisible refresh in both branches, because "-1" matches no real token and is not
     * empty.
     */
    private String lastToken = "-1";
    private boolean flagQ = false;
    private boolean flagR = false;
    
    //-------------------------------------------------------------------
    //----------------------lifecycle----------------------------
    //-------------------------------------------------------------------
    @Override
    protected void onCreateLazy(Bundle savedInstanceState) {
        super.onCreateLazy(savedInstanceState);
        setContentLayout(R.layout.base_list_refersh_layout);
        
        // Order matters: noticeType must be read before any load, views must exist before
        // listeners attach to them, and prefStore must exist before the receiver can start a load
        // that reads it.
        readArguments();
        initViews();
        initPrefs();
        bindListeners();
        // Registered on the host activity and removed in onDestroyLazy; while registered, this
        // fragment reloads on matching broadcasts, including ones it sends itself.
        IntentFilter filter = new IntentFilter("cn.dorvevik.mind.broadcastreceiverregister.NOTICEDATA");
        getActivity().registerReceiver(refreshReceiver, filter);
    }
    
    @Override
    protected void onDestroyLazy() {
        try {
            // Any exception from unregistering, for example when registration never took place, is
            // swallowed so that teardown still reaches super.onDestroyLazy.
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {}
        super.onDestroyLazy();
    }
    
    //-------------------------------------------------------------------
    //------------------------Initializers----------------------------------
    //-------------------------------------------------------------------
    
    private void readArguments() {
        Bundle bundle = getArguments();
        // Without arguments noticeType keeps its default 0 and the fragment behaves as type 0.
        if (bundle == null) {
            Logger.log("zb", "送礼提醒列表类型错误");
            return;
        }
        //得到类型
        noticeType = bundle.getInt("type", -1);
        if (noticeType == -1) {
            Logger.log("zb", "送礼提醒列表类型错误");
        }
    }
    
    private void initViews() {
        //refresh ui
        refreshLayout = findViewSafely(R.id.base_list_refersh_layout_ptrClassicFrameLayout);
        // Keeps horizontal swipes, such as paging between sibling fragments, from starting a
        // pull-to-refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLoadMoreEnable(true);
        
        //listview
        listView = findViewSafely(R.id.base_list_refersh_layout_listView);
        adapter = new NoticeListAdapter(getActivity());
        listView.setAdapter(adapter);
        
        //emptyview
        emptyView = new EmptyView(getActivity());
        emptyView.emptyImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.cry1));
        // The list shows the empty view's own pull layout when the adapter is empty, so pulling
        // still works with no rows; that is why it gets its own handler in bindListeners.
        listView.setEmptyView(emptyView.refreshLayout);
        container = findViewSafely(R.id.base_list_refersh_layout_relativeLayout);
        container.addView(emptyView);
    }
    
    private void initPrefs() {
        prefStore = new PrefStore(getActivity());
    }
    
    private void bindListeners() {
        // Both pull handlers pass false, which in loadGiftNotices means "first page", not
        // "refresh".
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadGiftNotices(false);
            }
        });
        emptyView.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadGiftNotices(false);
            }
        });
        adapter.setOnActionListener(giftActionListener);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            //上拉加载更多
            @Override
            public void loadMore() {
                // Cancels any request tagged with this fragment before paging. loadGiftNotices
                // cancels again and recomputes lastTime from the same last item.
                ApiClient.cancelRequests(GiftNoticeFragment.this);
                // With nothing loaded there is no cursor, so load-more falls back to a first-page
                // load.
                if (giftNotices == null || giftNotices.size() == 0) {
                    lastTime = null;
                    loadGiftNotices(false);
                    return;
                }
                lastTime = giftNotices.get(giftNotices.size() - 1).getGift_time() + "";
                loadGiftNotices(true);
            }
        });
    }
    
    //----------------------listener ---------------------------------------
    // 数据变化监听
    private NoticeListAdapter.OnNoticeActionListener giftActionListener = new NoticeListAdapter.OnNoticeActionListener() {
        @Override
        public void onItemAction(int action) {
            switch (action) {
                case 1://添加爸爸的礼物提醒
                    MobclickAgent.onEvent(getActivity(), "remind_father_click");
                    // Logged out: the parent asks for login and nothing else happens. Logged in
                    // but without user info or with gender 0: the parent shows its dialog with key
                    // "dad". Otherwise the editor opens directly.
                    if (!isUserLoggedIn()) {
                        if (getParentFragment() != null && getParentFragment() instanceof NoticeFra) {
                            ((NoticeFra) getParentFragment()).requireLogin();
                        }
                        break;
                    } else if (getDbUser2().getUserInfo() == null || getDbUser2().getUserInfo().getGender() == 0) {
                        if (getParentFragment() != null && getParentFragment() instanceof NoticeFra) {
                            ((NoticeFra) getParentFragment()).showContactDialog("dad");
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), GiftEditNoticeActivity3.class);
                        // Preset for a father reminder: scene 1, relation 1, gender 1, and period
                        // indexes 0 and 3 switched on. menuListener builds the same model for
                        // "dad"; the editor runs as request 2007.
                        GiftNoticeModel model = new GiftNoticeModel();
                        model.setScene(1);
                        model.setRelation(1);
                        model.setGender(1);
                        model.setPeriodWithIndex(true, 0);
                        model.setPeriodWithIndex(true, 3);
                        intent.putExtra("model", model);
                        startActivityForResultWithAnim(intent, 2007);
                        // Analytics event tagged with the type "1" for a dad reminder and "2" for
                        // a mom reminder.
                        Map<String, String> map = new HashMap<>();
                        map.put("type", "1");
                        MobclickAgent.onEvent(getActivity(), "notice_add", map);
                    }
                    break;
                case 2://添加妈妈的提醒
                    MobclickAgent.onEvent(getActivity(), "remind_monther_click");
                    // Same three-way split as case 1, but with key "mom" and with relation and
                    // gender set to 2.
                    if (!isUserLoggedIn()) {
                        if (getParentFragment() != null && getParentFragment() instanceof NoticeFra) {
                            ((NoticeFra) getParentFragment()).requireLogin();
                        }
                        break;
                    } else if (getDbUser2().getUserInfo() == null || getDbUser2().getUserInfo().getGender() == 0) {
                        if (getParentFragment() != null && getParentFragment() instanceof NoticeFra) {
                            ((NoticeFra) getParentFragment()).showContactDialog("mom");
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), GiftEditNoticeActivity3.class);
                        GiftNoticeModel model = new GiftNoticeModel();
                        model.setScene(1);
                        model.setRelation(2);
                        model.setGender(2);
                        model.setPeriodWithIndex(true, 0);
                        model.setPeriodWithIndex(true, 3);
                        intent.putExtra("model", model);
                        startActivityForResultWithAnim(intent, 2007);
                        Map<String, String> map = new HashMap<>();
                        map.put("type", "2");
                        MobclickAgent.onEvent(getActivity(), "notice_add", map);
                    }
                    break;
                case 3://取消显示爸爸提醒
                    // Persisting false keeps the header hidden on later first-page loads, because
                    // showDad is read from this key and both the logged-in and logged-out paths
                    // honour it.
                    prefStore.putBoolean("share_show_dad", false);
                    adapter.setShowHeader(false);
                    break;
                case 4://取消显示妈妈提醒
                    // Mirrors case 3 for the mom footer through the "share_show_mom" key.
                    prefStore.putBoolean("share_show_mom", false);
                    adapter.setShowFooter(false);
                    break;
            }
        }
        
        @Override
        public void onMarkChanged(boolean hasMark) {
            // Only when a listener is set is the mark change forwarded and broadcast. The
            // broadcast carries type 0, so every registered instance of type 0 reloads, including
            // this one.
            if (stateListener != null) {
                stateListener.onToggle(hasMark);
                //数据变化，发送广播
                Intent intent = new Intent("cn.dorvevik.mind.broadcastreceiverregister.NOTICEDATA");
                intent.putExtra("type", 0);
                getActivity().sendBroadcast(intent);
            }
        }
    };
    // 如果尚未登入
    // 为了转发提示登入界面
    NoticeLoginPopup.NoticeLoginListener importHintListener = new NoticeLoginPopup.NoticeLoginListener() {
        @Override
        public void onClose() {
            // Closing the popup counts as having shown the import hint, so the hint panel is not
            // offered again.
            prefStore.putBoolean("share_has_show_import_hint", true);
        }
        
        @Override
        public void onResult(int result, String type) {
            // Both branches open LoginActivity with request 8, and only result 2 adds the "type" 2
            // extra. A type of "add" goes through startActivityWithAnimation with 1230; any other
            // type uses a plain request.
            if (result == 2) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("type", 2);
                if ("add".equals(type)) {
                    startActivityWithAnimation(intent, 1230, 8);
                } else {
                    startActivityWithRequestCode(intent, 8);
                }
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                if ("add".equals(type)) {
                    startActivityWithAnimation(intent, 1230, 8);
                } else {
                    startActivityWithRequestCode(intent, 8);
                }
            }
        }
    };
    /**
     * Maps the key passed back after the gender is saved to a screen. "add" opens an empty editor
     * and "contact" opens the contact import result (request 2008). "dad" and "mom" open the
     * editor with the same presets as actions 1 and 2. Any other key does nothing.
     */
    GenderPopup.GenderCallback menuListener = new GenderPopup.GenderCallback() {
        @Override
        public void onGenderSaved(String buttonOrBirthday) {
            switch (buttonOrBirthday) {
                case "add":
                    startActivityForResultWithAnim(new Intent(getActivity(), GiftEditNoticeActivity3.class), 2007);
                    break;
                case "contact":
                    startActivityForResultWithAnim(new Intent(getActivity(), GiftImportLinkManResultActivity.class), 2008);
                    break;
                case "dad":
                    Intent intent = new Intent(getActivity(), GiftEditNoticeActivity3.class);
                    GiftNoticeModel model = new GiftNoticeModel();
                    model.setScene(1);
                    model.setRelation(1);
                    model.setGender(1);
                    model.setPeriodWithIndex(true, 0);
                    model.setPeriodWithIndex(true, 3);
                    intent.putExtra("model", model);
                    startActivityForResultWithAnim(intent, 2007);
                    break;
                case "mom":
                    Intent intent2 = new Intent(getActivity(), GiftEditNoticeActivity3.class);
                    GiftNoticeModel model2 = new GiftNoticeModel();
                    model2.setScene(1);
                    model2.setRelation(2);
                    model2.setGender(2);
                    model2.setPeriodWithIndex(true, 0);
                    model2.setPeriodWithIndex(true, 3);
                    intent2.putExtra("model", model2);
                    startActivityForResultWithAnim(intent2, 2007);
                    break;
            }
            
        }
        
        @Override
        public void onDismiss() {
        
        }
    };
    //----数据变化监听
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type (-1) always reloads from the top. Type 0 reloads only a fragment
            // whose noticeType is 0, and any other type is ignored. For example, a type 1 fragment
            // receiving type 0 does nothing.
            int type = intent.getIntExtra("type", -1);
            if (type == -1) {
                listView.setSelection(0);
                loadGiftNotices(false);
            } else if (type == 0) {
                if (type == noticeType) {
                    listView.setSelection(0);
                    loadGiftNotices(false);
                } else
                    return;
            }
            
        }
    };
    
    public void setOnNoticeStateListener(NoticeFra.PanelToggleListener stateListener) {
        this.stateListener = stateListener;
    }
    
    //-------------------------------------------------------------------
    //------------------网络请求-------------------------------------------
    //-------------------------------------------------------------------
    private void loadGiftNotices(final boolean refresh) {
        // Cancelling first stops an older response from landing after this one. Here `refresh`
        // true means "append the next page" and false means "reload the first page".
        ApiClient.cancelRequests(this);
        if (!refresh) {
            lastTime = null;
        } else {
            if (giftNotices == null || giftNotices.size() == 0) {
                lastTime = null;
            } else {
                // The cursor is the gift time of the last item already shown, so the server
                // returns the items after it.
                lastTime = giftNotices.get(giftNotices.size() - 1).getGift_time();
            }
        }
        
        Map<String, String> map = new HashMap<>();
        String requestUrl;
        // Anonymous users hit the v2 endpoint with no token. Setting lastToken to "" stops
        // onVisible from reloading again on every later visit while logged out.
        if (getDbUser2() == null|| TextUtils.isEmpty(getDbUser2().getToken())) {
            lastToken = "";
            requestUrl = "v2/user_relation/list";
        } else {
            requestUrl = "v1/user_relation/list";
            String token = getDbUser2().getToken();
            map.put("token", token);
            // Remembering the token lets onVisible spot an account switch and reload.
            lastToken = token;
        }
        if (!TextUtils.isEmpty(lastTime)) {
            // The cursor is sent with a midnight time suffix appended, so it is treated as a date
            // only.
            map.put("last_time", lastTime + " 00:00:00");
        }
        map.put("type", "" + noticeType);
        // Tagging the request with this fragment is what lets cancelRequests(this) drop it.
        ApiClient.post2(getActivity(), requestUrl, false, this, map, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                // The toast is shown only while attached to an activity and only when the error
                // has text.
                if (getActivity() != null && error != null) {
                    String errorString = error.toString();
                    if (!TextUtils.isEmpty(errorString)) {
                        showToast(errorString);
                    }
                }
                // Stops whichever pull spinner is running, the list's or the empty view's. A
                // failed append also settles the load-more footer with false.
                if (emptyView.refreshLayout.isRefreshing()) {
                    emptyView.refreshLayout.refreshComplete();
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                if (refresh) {
                    refreshLayout.loadMoreComplete(false);
                }
            }
            
            @Override
            public void requestSuccess(JSONObject response) {
                // Expiry and token refresh are handled before any UI update, on every response
                // whatever its status.
                AuthUtil.logoutIfExpired(getActivity(), response);
                AuthUtil.saveTokenFromResponse(getActivity(), response, getDbUser2());
                if (emptyView.refreshLayout.isRefreshing()) {
                    emptyView.refreshLayout.refreshComplete();
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                try {
                    // Only status "200" changes the list. Any other status just stops the spinners
                    // and updates the empty-view text below.
                    if ("200".equals(response.optString("status"))) {
                        JSONObject resp = response.optJSONObject("data");
                        //初始化完成，显示button
                        if (getParentFragment() != null && getParentFragment() instanceof NoticeFra) {
                            ((NoticeFra) getParentFragment()).showAddButtonLayout();
                        }
                        //是否显示提醒爸妈面板
                        if (!refresh) {
                            boolean showDad = prefStore.getBoolean("share_show_dad", true);
                            boolean showMom = prefStore.getBoolean("share_show_mom", true);
                            JSONObject tipList = resp.optJSONObject("tip_list");
                            // tip_list counts only for type 0. When it is absent, the cached
                            // statuses from an earlier load stay in use.
                            if (tipList != null && noticeType == 0) {
                                boolean father_status = tipList.optBoolean("father_status", false);
                                boolean mother_status = tipList.optBoolean("mother_status", false);
                                fatherStatus = father_status;
                                motherStatus = mother_status;
                                //通知父容器，提醒爸，提醒妈状态
                                if (getParentFragment() != null && getParentFragment() instanceof NoticeFra) {
                                    ((NoticeFra) getParentFragment()).setDadMomStatus(fatherStatus, motherStatus);
                                }
                            }
                            
                            boolean hasShowImportHint = prefStore.getBoolean("share_has_show_import_hint", false);
                            // A missing birthday_num yields -1. A positive count marks the import
                            // hint as shown, and only exactly 0 can bring up the hint panel. For
                            // example, -1 does neither.
                            int contactNum = resp.optInt("birthday_num", -1);
                            if (contactNum > 0) {
                                prefStore.putBoolean("share_has_show_import_hint", true);
                            }
                            boolean hasShowLoginHint = prefStore.getBoolean("share_has_show_login", false);
                            //弹套路弹窗，可以在这里完成弹窗显示
                            if (getParentFragment() != null && getParentFragment() instanceof NoticeFra) {
                                ((NoticeFra) getParentFragment()).showRemindDialog(fatherStatus, motherStatus);
                            }
                            if (isUserLoggedIn()) {
                                //显示导入提醒面板
                                if (!hasShowImportHint && contactNum == 0 && noticeType == 0) {
                                    if (getParentFragment() != null && getParentFragment() instanceof NoticeFra) {
                                        ((NoticeFra) getParentFragment()).showHintLayout();
                                        prefStore.putBoolean("share_has_show_import_hint", true);
                                    }
                                }
                                if (tipList != null && noticeType == 0) {
                                    //只在用户登入的情况下设置爸爸妈妈显示
                                    adapter.setShowHeaderAndFooter(fatherStatus ? false : showDad, motherStatus ? false : showMom);
                                } else {
                                    adapter.setShowHeaderAndFooter(false, false);
                                }
                            } else {
                                // The login prompt appears at most once, because the flag is saved
                                // only when requireLogin returns true.
                                if (!hasShowLoginHint && getParentFragment() != null && getParentFragment() instanceof NoticeFra) {
                                    if (((NoticeFra) getParentFragment()).requireLogin()) {
                                        prefStore.putBoolean("share_has_show_login", true);
                                    }
                                }
                                // Logged-out users of type 0 see the rows according to the saved
                                // preferences alone, ignoring tip_list.
                                if (noticeType == 0) {
                                    adapter.setShowHeaderAndFooter(showDad, showMom);
                                } else {
                                    adapter.setShowHeaderAndFooter(false, false);
                                }
                            }
                            
                        }
                        
                        ArrayList<GiftNoticeModel> notices = GiftNoticeModel.parseJsonDataList(resp.optJSONArray("list"));
                        if (notices == null || notices.size() == 0) {
                            // An empty page ends paging. On a first-page load it also clears what
                            // was shown, so the empty view appears.
                            if (refresh) {
                                refreshLayout.loadMoreComplete(false);
                            } else {
                                giftNotices.clear();
                                adapter.setNotices(giftNotices);
                                refreshLayout.loadMoreComplete(false);
                            }
                            
                        } else {
                            if (!refresh) {
                                // Replacing the list on a first-page load turns load-more back on
                                // for the new list.
                                giftNotices.clear();
                                giftNotices.addAll(notices);
                                refreshLayout.setLoadMoreEnable(true);
                            } else {
                                giftNotices.addAll(notices);
                            }
                            adapter.setNotices(giftNotices);
                            
                            // A page of fewer than 5 items gets loadMoreComplete(false) and a fuller page gets
                            // loadMoreComplete(true); 4 items gives loadMoreComplete(false).
                            if (notices.size() < 5) {
                                refreshLayout.loadMoreComplete(false);
                            } else {
                                refreshLayout.loadMoreComplete(true);
                            }
                        }
                        
                    }
                } catch (Exception ex) {
                    // A parse failure while appending gets loadMoreComplete(false); on a first-page load the list
                    // is left unchanged.
                    if (refresh) {
                        refreshLayout.loadMoreComplete(false);
                    }
                }
                // The empty text is set after every successful response, even when parsing failed
                // or the status was not "200".
                if (!isUserLoggedIn()) {
                    emptyView.emptyTextView.setText("很抱歉，未登录用户暂不支持记录提醒信息呢");
                } else {
                    emptyView.emptyTextView.setText("很抱歉，你尚未添加任何提醒，添加试试吧");
                }
            }
        });
    }
    
    //------------------------------------------------------------------------------------------------------
    //----------------------------------update---------------------------------------------------------
    //------------------------------------------------------------------------------------------------------
    @Override
    protected void onVisible() {
        // Marks the login hint as shown once logged in, and reloads when the current token differs
        // from the one used last time. The reload goes through autoRefresh, which reaches the pull
        // handler's first-page load.
        super.onVisible();
        if (isUserLoggedIn()) {
            prefStore.putBoolean("share_has_show_login", true);
            if (!getDbUser2().getToken().equals(lastToken)) {
                lastToken = getDbUser2().getToken();
                listView.setSelection(0);
                // Posting defers the auto-refresh until after the layout's current pass.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh(true);
                    }
                });
            }
        } else {
            // lastToken is "" after an anonymous load, so this reloads only once after a logout.
            if (!TextUtils.isEmpty(lastToken)) {//如果曾经登入,退出登入，需要刷新页面
                listView.setSelection(0);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh(true);
                    }
                });
            }
        }
    }
    
    @Override
    public void onClick(View v) {
    
    }
}
