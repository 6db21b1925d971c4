/*
 * Offers two ways to reach customer service: an in-app chat and the phone dialer. Each row click
 * logs an analytics event first. The chat row needs a logged-in user and an available service. The
 * phone row fills the dialer with the number taken from a string resource.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.umeng.analytics.MobclickAgent;

public class CustomerServiceActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private RelativeLayout onlineLayout;
    private RelativeLayout phoneLayout;

    private void initListener() {
        onlineLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }

    private void initView() {
        onlineLayout = (RelativeLayout) find(R.id.online_layout);
        phoneLayout = (RelativeLayout) find(R.id.phone_layout);
    }

    @Override
    public void onClick(View v) {
        // The handler tells rows apart by comparing the clicked view with the fields set in
        // initView.
        if (onlineLayout == v) {
            MobclickAgent.onEvent(getContext(), "my_contact_online_click");
            // A logged-out user gets the login dialog instead of the chat.
            if (!isLogin()) {
                LoginHelper.getInstance().showLoginDialog(getContext());
            } else {
                // When the service reports it is unavailable, the click does nothing further.
                if (Unicorn.isServiceAvailable()) {
                    ConsultSource source = new ConsultSource("http://www.shop.example/", "我的消息", "custom information string");
                    source.groupId = 74126;
                    Unicorn.openServiceActivity(this, "在线客服", source);
                }

            }
        } else if (phoneLayout == v) {
            MobclickAgent.onEvent(getContext(), "my_contact_tel_click");
            try {
                MobclickAgent.onEvent(this, "my_contact_click");
                String num = getResources().getString(R.string.custom_service);
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + num));
                    startActivity(callIntent);
                } catch (Exception e) {
                    showToast("拨号失败,请手动拨号");
                }
            } catch (Exception e) {
                showToast("呼叫失败");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        // The views must be looked up before initListener attaches handlers to them.
        initView();
        initListener();
        setCustomTitle("联系客服");
        find(R.id.title_bar).setBackgroundColor(
                ContextCompat.getColor(this, R.color.white));
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
