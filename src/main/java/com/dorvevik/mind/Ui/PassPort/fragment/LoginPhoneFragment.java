/*
 * Collects the phone number that starts each login, password-reset or third-party bind path, then
 * stores it in the hosting LoginActivity1 and asks it to switch pages with setMcurrent. The switch
 * link flips loginType between password (2) and verification code (1). Its selected state is what
 * onHiddenChanged reads to restore the captions when the page reappears. The activity can also
 * pass in a one-shot caption through getPhonePageStr, which this page shows once and then clears.
 * In bind mode the switch links are hidden and the third-party avatar is shown instead.
 */
package com.dorvevik.mind.Ui.PassPort.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.Ui.PassPort.LoginActivity1;
import com.dorvevik.mind.Ui.PassPort.UserSession;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.EditText.PhoneInputEditText;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;

public class LoginPhoneFragment extends BaseFragment {

    PhoneInputEditText etPhone;
    Button btnNext;
    TextView tvDefault; //默认显示  无需注册  一键登录; 使用密码登录
    TextView tvPassword;//点击切换登录方式
    Drawable clearIcon;
    LinearLayout llBind;
    CircleImageView ivHead;

    UserSession thirdInfo;  // 第三方登录信息
    /**
     * Read only by the Next handler: 2 sends the user to page 2, any other value to page 1.
     */
    int loginType = 2;  //默认密码登录

    /**
     * Assumes the fragment is hosted by LoginActivity1; under any other activity the cast throws
     * ClassCastException.
     */
    private LoginActivity1 getLoginActivity() {
        return (LoginActivity1) getActivity();
    }

    /***
     * 请输入手机号--重置密码   只显示-选择登录方式
     */
    public void hideLinkIfNotVerCode( int flag) {
        // Hides the switch link whenever the activity is not in verification-code mode, which is
        // the state the reset-password choice sets.
        if (!getLoginActivity().isVerCodeLogin()) {
            tvPassword.setVisibility(View.GONE);
        }
    }
    public void setLoginType(int type) {
        loginType = type;
        // Type 2 shows the password caption; every other value shows the code caption.
        if (loginType == 2) {
            tvPassword.setText("密码登录");
        } else {
            tvPassword.setText("验证码登录");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_phone, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // A pending caption from the activity wins and is cleared right after, so the next
            // showing falls back to the captions that match the link's selected state.
            if (!TextUtils.isEmpty(getLoginActivity().getPhonePageStr())) { //resetpwd
                tvDefault.setText(getLoginActivity().getPhonePageStr());
                getLoginActivity().setPhonePageStr("");
            } else if (!tvPassword.isSelected()) {
                tvPassword.setText("密码登录");
                tvDefault.setText("无需注册，一键登录");
            } else {
                tvPassword.setText("验证码登录");
                tvDefault.setText("使用密码登录");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        etPhone = findViewSafely(R.id.phoneNum);
        btnNext = findViewSafely(R.id.btn_next);
        tvDefault = findViewSafely(R.id.tv_default);
        tvPassword = findViewSafely(R.id.tv_password);
        llBind = findViewSafely(R.id.ll_bind);
        ivHead = findViewSafely(R.id.reg_head);

        //根据第三方登录-- 绑定手机号
        if (getLoginActivity().isBindPhone()) {
            // Binding a third-party account uses this page only to collect a number, so both mode
            // links are hidden.
            llBind.setVisibility(View.VISIBLE);
            tvDefault.setVisibility(View.GONE);
            tvPassword.setVisibility(View.GONE);

            thirdInfo = getLoginActivity().getThirdInfo();
            String url = thirdInfo.getAvatar();
            // With an empty avatar URL no load is made and the view keeps its layout image; a
            // failed load falls back to the default header image.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getPicasso().load(url).error(R.mipmap.usercenter_defaultheader).into(ivHead);
            }
        }

        clearIcon = ContextCompat.getDrawable(view.getContext(), R.mipmap.login_pwd_clear);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows on the right whenever there is text. Next is enabled only
                // at exactly 13 characters of field text, so 12 or 14 leaves it off. The number is
                // checked again on click after spaces are removed.
                if (!TextUtils.isEmpty(s)) {
                    etPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
                    if (s.length() == 13) {
                        btnNext.setEnabled(true);
                    } else {
                        btnNext.setEnabled(false);
                    }
                } else {
                    btnNext.setEnabled(false);
                    etPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getTextWithoutSpace();

                // An invalid number stops here with a toast and leaves the page unchanged.
                if (!AppUtils.isValidPhone(phone)) {
                    showToast(getString(R.string.toast_loading_name_error));
                    return;
                }
                // The reset path stores the number too: the code page and the new password use it.
                if (!getLoginActivity().isVerCodeLogin()) {//重置密码
                    getLoginActivity().setPhoneNum(phone);
                    getLoginActivity().setMcurrent(2);
                    return;
                }

                // Login path: the number is stored first so the password or code page can read it
                // back through getPhoneNum.
                LoginActivity1 loginActivity = getLoginActivity();
                loginActivity.setPhoneNum(phone);
                if (loginType == 2) {
                    loginActivity.setMcurrent(2); //密码登录
                } else {
                    loginActivity.setMcurrent(1); //验证码登录
                }
            }
        });
        tvPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the state before the flip at the end: an unselected link switches
                // to code mode (loginType 1) and then becomes selected.
                if (tvPassword.isSelected()) {
                    tvPassword.setText("密码登录");
                    loginType = 2;
                    tvDefault.setText("无需注册，一键登录");
                } else {
                    tvPassword.setText("验证码登录");
                    loginType = 1;
                    tvDefault.setText("使用密码登录");
                }

                tvPassword.setSelected(!tvPassword.isSelected());
            }
        });
    }
}
