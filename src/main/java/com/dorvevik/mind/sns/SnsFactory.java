package com.dorvevik.mind.sns;

import android.content.Context;

/**
 * Makes the sign-in helper of a social network (0 Sina Weibo, 1 QQ, 2 Renren).
 */
public class SnsFactory {

    public static ShareHelper create(Context context, int platform) {
        return new ShareHelper(context, platform);
    }
}
