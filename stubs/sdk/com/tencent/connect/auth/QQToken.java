// Stand-in for the QQ open SDK (com.tencent.connect.auth): the app id and the (never valid) session values.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** expiresIn: seconds from now, as a decimal string. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn.trim());
        } catch (RuntimeException e) {
            // not a number: no expiry known
        }
        this.expiresAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
    }

    /** When the token ends, in ms since the epoch (0: no token). */
    public long getExpireTimeInMillis() {
        return expiresAt;
    }
}
