// Stand-in for the Qiyu customer-service SDK: who the user is, for the chat.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    /** JSON text with the user's details. */
    public String data;
}
