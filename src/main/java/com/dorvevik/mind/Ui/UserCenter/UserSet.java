/*
 * Settings screen with two rows: the name row opens AccountManager and waits for its result, and
 * the notice row opens SetNoticeTime. onCreate binds the views and click handlers. onResume then
 * refreshes the name label and shows both rows only while a user is logged in. When AccountManager
 * finishes with RESULT_OK, this screen also returns RESULT_OK and closes, passing the outcome on
 * to whoever started it.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.util.AppUtils;

public class UserSet extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout nameLayout, noticeTimeLayout;
    private TextView tvNickName;

    private void initData() {
        updateNickName();
    }

    /**
     * Reads the stored details of the current user and shows the first non-empty value among
     * avatar, city and nickname, checked in that order. If there is no user, no details row, or
     * all three are empty, the label keeps its previous text.
     */
    private void updateNickName() {
        if (getDbUser() != null) {
            DBUserDetails userDetails = databaseManager.getDBUserDetailById(getDbUser().getUserId());
            if (userDetails != null) {
                if (!TextUtils.isEmpty(userDetails.getAvatar())) {
                    tvNickName.setText(userDetails.getAvatar());
                } else if (!TextUtils.isEmpty(userDetails.getCity())) {
                    tvNickName.setText(userDetails.getCity());
                } else if (!TextUtils.isEmpty(userDetails.getNickname())) {
                    tvNickName.setText(userDetails.getNickname());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 2003 is the request code used when the name row starts AccountManager, so a
                // successful return from that screen closes this one as well.
                case 2003:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nameRelative:
                Intent intent = new Intent(this, AccountManager.class);
                startAnimatedActivityForResult(intent, 2003);
                break;
            case R.id.user_set_notice:
                startAnimatedActivity(new Intent(this, SetNoticeTime.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set);
        AppUtils.applyTypeface(this, (ViewGroup) getWindow().getDecorView());
        setCustomTitle("设置");
        View titleLayout = find(R.id.title_bar);
        titleLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setLeftButton(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tvNickName = (TextView) findViewById(R.id.nameTextId);
        nameLayout = (RelativeLayout) findViewById(R.id.nameRelative);
        nameLayout.setOnClickListener(this);
        noticeTimeLayout = (RelativeLayout) findViewById(R.id.user_set_notice);
        noticeTimeLayout.setOnClickListener(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the label reflects changes made in
        // AccountManager. Visibility is rechecked here because the login state may have changed
        // while the screen was hidden.
        updateNickName();
        boolean isLogined = isLogin();
        if (!isLogined) {
            noticeTimeLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
        } else {
            noticeTimeLayout.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
        }
    }

}
