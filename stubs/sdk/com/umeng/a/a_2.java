// Stand-in for the obfuscated name com.umeng.a.a_2 of Umeng analytics: a configuration switch (SplashActivity
// calls a(true)); this stand-in only keeps the value, as there is nothing to report to.
package com.umeng.a;

public class a_2 {

    private static boolean enabled;

    private a_2() {
    }

    public static void a(boolean on) {
        enabled = on;
    }
}
