/*
 * Lists one kind of stored SMS, chosen by smsType: 1 favorites, 2 sent, 3 scheduled. loadSms fills
 * the list and sets the page name that onResume and onPause report. A broadcast reloads the list
 * while the fragment lives. In callback mode, tapping a message hands its text back and closes the
 * activity. Sent and scheduled lists also offer delete through a long-press context menu, which
 * removes the message from the list and from its store.
 */
package com.dorvevik.mind.fragement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.adapter.SmsAdapter;
import com.dorvevik.mind.dao.ScheduleSmsDao;
import com.dorvevik.mind.dao.SmsDao;
import com.dorvevik.mind.entity.SmsMessage;

import java.util.ArrayList;

@Instrumented
public class SmsListFragment extends ListFragment {
    int smsType;
    /**
     * Replaced by each loadSms with the list read from storage. Deletes remove from it by
     * position.
     */
    ArrayList smsList = new ArrayList();
    /**
     * true then callback select a sms,false just show smslist
     */
    boolean callback;

    public static SmsListFragment newInstance(int smsType, boolean callback) {
        SmsListFragment f = new SmsListFragment();
        Bundle args = new Bundle();
        args.putInt("smsType", smsType);
        args.putBoolean("callback", callback);
        f.setArguments(args);
        return f;
    }

    /**
     * Set by the long-click listener just before the context menu opens, and read when delete is
     * chosen.
     */
    int selectedPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sms_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        smsType = getArguments().getInt("smsType");
        callback = getArguments().getBoolean("callback", false);
        loadSms();
        // Registered here and unregistered in onDestroy. Every broadcast with this action reloads
        // the list.
        getActivity().registerReceiver(updateReceiver,
                new IntentFilter("com.octinn.person.update"));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (callback) {
                    SmsMessage msg = (SmsMessage) ((SmsAdapter) getListView()
                            .getAdapter()).getItem(position);
                    // The picked text is handed back through the list view's tag ("" for a null
                    // item), and then the activity finishes.
                    getListView().setTag(msg == null ? "" : msg.getContent());
                    getActivity().finish();
                }
            }
        });
        if (smsType == 3 || smsType == 2) {// 已发或者定时则设置删除监听
            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                                               View view, int position, long id) {
                    selectedPosition = position;
                    // Returning false lets the long press go on to open the context menu
                    // registered below.
                    return false;
                }
            });
            registerForContextMenu(getListView());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The group id is the list type, so onContextItemSelected handles only items from a menu
        // built for the same type.
        menu.add(smsType, 0, 0, "删除");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == smsType) {
            // The message is read before it is removed from the list, since the delete below needs
            // it.
            SmsMessage msg = (SmsMessage) ((SmsAdapter) getListView()
                    .getAdapter()).getItem(selectedPosition);
            smsList.remove(selectedPosition);
            ((SmsAdapter) getListView().getAdapter()).notifyDataSetChanged();
            if (smsType == 2) {
                SmsDao.delete(msg, getActivity());
            } else if (smsType == 3) {
                ScheduleSmsDao.getInstance().delete(getActivity(),
                        msg.getId());
                // After a scheduled message is deleted, this action is broadcast so its receivers
                // can react.
                Intent intent = new Intent("com.octinn.action.SCHEDULE_SMS");
                getActivity().sendBroadcast(intent);
            }
            return true;
        }
        return false;
    }

    private String pageName = "";

    /**
     * 加载短信列表
     */
    final void loadSms() {
        // A type other than 1 to 3 sets no adapter and leaves the page name empty.
        SmsAdapter adapter = null;
        switch (smsType) {
            case 1: // 收藏
                pageName = "SMS_FAVORITE";
                smsList = SmsDao
                        .getFavorites(getActivity());
                adapter = new SmsAdapter(getActivity(), smsList, 1);
                break;
            case 2: // 历史
                pageName = "SMS_SENDED";
                smsList = SmsDao.getSent(getActivity());
                adapter = new SmsAdapter(getActivity(), smsList, 2);
                break;
            case 3:// 定时
                pageName = "SMS_SCHUDULE";
                smsList = ScheduleSmsDao.getInstance().getAll(
                        getActivity());
                adapter = new SmsAdapter(getActivity(), smsList, 3);
                break;
        }
        if (adapter != null) {
            getListView().setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        // pageName was set by loadSms in onActivityCreated, which runs before onResume.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSms();
        }
    };

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
