// Stand-in for the obfuscated name com.umeng.a.b_2 of Umeng analytics (the app calls it beside MobclickAgent):
// the tracking calls hand on to the MobclickAgent stand-in (no-ops); b(Context,String) reads an online
// configuration parameter, of which this stand-in has none.
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.Map;

public class b_2 {

    private b_2() {
    }

    /** Page/activity tracking call (one of onResume/onPause). */
    public static void a(Context context) {
        MobclickAgent.onResume(context);
    }

    /** Page/activity tracking call (the other of onResume/onPause). */
    public static void b(Context context) {
        MobclickAgent.onPause(context);
    }

    /** = MobclickAgent.onEvent(Context, String). */
    public static void a(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /** = MobclickAgent.onEvent(Context, String, String). */
    public static void a(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    /** = MobclickAgent.onEvent(Context, String, Map). */
    public static void a(Context context, String eventId, Map<String, String> attributes) {
        MobclickAgent.onEvent(context, eventId, attributes);
    }

    /** Online configuration parameter of that name: "" when it is not set (always, here). */
    public static String b(Context context, String key) {
        return OnlineConfigAgent.getInstance().getConfigParams(context, key);
    }
}
