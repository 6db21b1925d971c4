// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the WeChat app's answer to a request.
// errCode 0 = done, -1 = failed, -2 = cancelled by the user, -5 = unsupported.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    /** One of ConstantsAPI.COMMAND_*. */
    public abstract int getType();
}
