package com.dorvevik.mind.api;

import com.dorvevik.mind.entity.AccountBinding;

/**
 * The third-party accounts one can log in with; {@link #getValue()} is the account type the
 * server and {@link AccountBinding} use.
 */
public enum LoginType {
    sina(AccountBinding.TYPE_WEIBO),
    qq(AccountBinding.TYPE_QQ),
    renren(AccountBinding.TYPE_RENREN),
    weixin(AccountBinding.TYPE_WEIXIN);

    private final int value;

    LoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
