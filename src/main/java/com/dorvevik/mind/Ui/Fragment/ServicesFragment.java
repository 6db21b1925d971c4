/*
 * Shows a services screen with three tappable rows. onViewCreated gives each row its own action
 * and analytics event. The reminder row always opens the notice screen. The online-help row opens
 * only for a logged-in user and otherwise shows the login dialog. The gift row reads an address
 * from the locally stored settings record and hands it to the base class's native navigation.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Adviser.OnLineAdviserActivity;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.Ui.Notice.NoticeActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.dao.DBLinkManWithRemark;

public class ServicesFragment extends SupportBaseFragment {
    private RelativeLayout noticeLayout;
    private RelativeLayout adviserLayout;
    private RelativeLayout packageLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_services, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noticeLayout = (RelativeLayout) findViewSafely(R.id.rl_notice);
        adviserLayout = (RelativeLayout) findViewSafely(R.id.rl_adviser);
        packageLayout = (RelativeLayout) findViewSafely(R.id.rl_package);

        // The shared title bar is reused here: its left button is hidden and its title is shown
        // with a fixed label.
        findViewSafely(R.id.title_left_1).setVisibility(View.GONE);
        TextView title = (TextView) findViewSafely(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText("服务");
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Notice  event
                MobclickAgent.onEvent(getContext(),"service_remind_click");
                startActivityWithAnim(new Intent(getActivity(), NoticeActivity.class));
            }
        });
        adviserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time, not when the view is built, so a user who logs in
                // later reaches the help screen on the next tap without the view being recreated.
                if(isUserLoggedIn()){
                    //OnLine Help
                    MobclickAgent.onEvent(getContext(),"service_online_click");
                    startActivityWithAnim(new Intent(getActivity(), OnLineAdviserActivity.class));
                }else {
                    LoginHelper.getInstance().showLoginDialog(getContext());
                }
            }
        });
        packageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Exclusive send  event
                MobclickAgent.onEvent(getContext(),"service_package_click");
                //打开专享小礼
                DBLinkManWithRemark dbLinkManWithRemark = getDatabaseManager().getSettingInfo();
                // The settings record's remark field carries the gift page address. When the
                // record is missing or the remark is null or empty, the tap only logs the event.
                if(dbLinkManWithRemark != null){
                    String url = dbLinkManWithRemark.getRemark();
                    if(!TextUtils.isEmpty(url)){
                        startNativeActivity(getContext(),url);
                    }
                }
            }
        });
    }
}
