package com.dorvevik.mind.Ui.PassPort;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.fragment.LoginPhoneFragment;
import com.dorvevik.mind.Ui.PassPort.fragment.LoginPwdFragment;
import com.dorvevik.mind.Ui.PassPort.fragment.SetPasswordFragment;
import com.dorvevik.mind.Ui.PassPort.fragment.SetPasswordFragment2;
import com.dorvevik.mind.Ui.PassPort.fragment.VerCodeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一登录 (phone based). Hosts the pages of Ui/PassPort/fragment and keeps the values they pass
 * on to each other. The pages switch with setMcurrent:
 * 0 phone number, 1 password, 2 SMS code, 3 set password, 4 confirm the new password.
 * Extras: loginType 3 with login_wx_open_id / accessToken / name / avatar (from WXEntryActivity)
 * binds a phone number to that third-party account.
 */
public class LoginActivity1 extends BaseFragmentActivity {

    public static final int PAGE_PHONE = 0;
    public static final int PAGE_PASSWORD = 1;
    public static final int PAGE_VER_CODE = 2;
    public static final int PAGE_SET_PASSWORD = 3;
    public static final int PAGE_CONFIRM_PASSWORD = 4;

    private static final String PAGE_TAG = "login_page_";
    private static final int LOGIN_TYPE_BIND = 3;

    private final Fragment[] pages = new Fragment[5];
    /** Pages shown before the current one, for the back button. */
    private final List<Integer> history = new ArrayList<>();
    private int mcurrent = -1;
    private int containerId;
    private TextView titleView;

    private String phoneNum = "";
    private String phonePageStr = "";
    private String newPWD;
    private String verCode;
    /** True for the login flow, false after "reset password" was chosen. */
    private boolean verCodeLogin = true;
    private boolean bindPhone = false;
    private UserSession thirdInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
        setContentView(buildContentView());
        // Pages are rebuilt from scratch; any restored by the framework are dropped.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            Fragment restored = fm.findFragmentByTag(PAGE_TAG + i);
            if (restored != null) {
                ft.remove(restored);
            }
        }
        ft.commitAllowingStateLoss();
        setMcurrent(PAGE_PHONE);
    }

    private void readExtras() {
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        if (extras == null) {
            return;
        }
        String openId = extras.getString("login_wx_open_id");
        if (extras.getInt("loginType", 0) == LOGIN_TYPE_BIND && !TextUtils.isEmpty(openId)) {
            bindPhone = true;
            thirdInfo = new UserSession();
            thirdInfo.setOpenId(openId);
            thirdInfo.setSnsToken(extras.getString("accessToken"));
            thirdInfo.setNickName(extras.getString("name"));
            thirdInfo.setAvatar(extras.getString("avatar"));
        }
    }

    /** Shows page {@code index}, creating it the first time; the page left stays for back. */
    public void setMcurrent(int index) {
        if (index < 0 || index >= pages.length || index == mcurrent) {
            return;
        }
        if (mcurrent >= 0) {
            history.add(mcurrent);
        }
        showPage(index);
    }

    private void showPage(int index) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (mcurrent >= 0 && pages[mcurrent] != null) {
            ft.hide(pages[mcurrent]);
        }
        if (pages[index] == null) {
            pages[index] = createPage(index);
            ft.add(containerId, pages[index], PAGE_TAG + index);
        } else {
            ft.show(pages[index]);
        }
        ft.commitAllowingStateLoss();
        mcurrent = index;
        if (index == PAGE_PHONE && !verCodeLogin && pages[PAGE_PHONE].getView() != null) {
            ((LoginPhoneFragment) pages[PAGE_PHONE]).hideLinkIfNotVerCode(0);
        }
        updateTitle();
    }

    private Fragment createPage(int index) {
        switch (index) {
            case PAGE_PASSWORD:
                return new LoginPwdFragment();
            case PAGE_VER_CODE:
                return new VerCodeFragment();
            case PAGE_SET_PASSWORD:
                return new SetPasswordFragment();
            case PAGE_CONFIRM_PASSWORD:
                return new SetPasswordFragment2();
            case PAGE_PHONE:
            default:
                return new LoginPhoneFragment();
        }
    }

    private void updateTitle() {
        if (titleView == null) {
            return;
        }
        if (bindPhone) {
            titleView.setText("绑定手机号");
        } else if (!verCodeLogin) {
            titleView.setText("重置密码");
        } else if (mcurrent == PAGE_SET_PASSWORD || mcurrent == PAGE_CONFIRM_PASSWORD) {
            titleView.setText("设置密码");
        } else {
            titleView.setText("登录");
        }
    }

    @Override
    public void onBackPressed() {
        if (!history.isEmpty()) {
            showPage(history.remove(history.size() - 1));
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** Reports RESULT_OK to a caller that waits for the result once a user is logged in. */
    @Override
    public void finish() {
        if (isLogin()) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * A link that came in logged out is not replayed here, as on the older LoginActivity: the
     * screen resumed after the login opens it.
     */
    @Override
    public void MWMLink() {
    }

    /** Sets the login type of the phone page (2 SMS code, otherwise password). */
    public void setPhoneFragmentType(int type) {
        Fragment page = pages[PAGE_PHONE];
        if (page != null && page.getView() != null) {
            ((LoginPhoneFragment) page).setLoginType(type);
        }
    }

    public boolean isVerCodeLogin() {
        return verCodeLogin;
    }

    /**
     * Switches between login and password reset. The code and password pages read the mode when
     * their views are built, so pages already built are dropped and built again when shown.
     */
    public void setVerCodeLogin(boolean verCodeLogin) {
        if (this.verCodeLogin == verCodeLogin) {
            return;
        }
        this.verCodeLogin = verCodeLogin;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = PAGE_VER_CODE; i < pages.length; i++) {
            if (pages[i] != null && i != mcurrent) {
                ft.remove(pages[i]);
                pages[i] = null;
            }
        }
        ft.commitAllowingStateLoss();
        updateTitle();
    }

    public boolean isBindPhone() {
        return bindPhone;
    }

    public UserSession getThirdInfo() {
        return thirdInfo;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum == null ? "" : phoneNum;
    }

    public String getPhonePageStr() {
        return phonePageStr;
    }

    public void setPhonePageStr(String phonePageStr) {
        this.phonePageStr = phonePageStr;
    }

    public String getNewPWD() {
        return newPWD;
    }

    public void setNewPWD(String newPWD) {
        this.newPWD = newPWD;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    /** A back button and title above the page container, built in code (no layout names it). */
    private View buildContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));

        FrameLayout bar = new FrameLayout(this);
        int barHeight = (int) (48 * getResources().getDisplayMetrics().density);
        root.addView(bar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, barHeight));

        ImageButton back = new ImageButton(this);
        back.setImageResource(R.mipmap.icon_back);
        back.setBackgroundColor(0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bar.addView(back, new FrameLayout.LayoutParams(barHeight, barHeight,
                Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(0xff333333);
        bar.addView(titleView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }
}
