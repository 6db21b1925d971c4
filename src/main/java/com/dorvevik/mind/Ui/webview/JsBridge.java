/*
 * Exposes methods that page JavaScript can call on the app, and each forwards its message string
 * unchanged to the JsCallback given at construction. These calls arrive on a WebView background
 * thread, so every method posts its work to the main looper. The callback therefore runs on the UI
 * thread, in the order the calls were posted. The callback is checked for null inside each posted
 * task, and both appShare and shareConfig lead to onShare2.
 */
package com.dorvevik.mind.Ui.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

public class JsBridge {
    private JsCallback callback;

    /**
     * The callback may be null, in which case every bridge method posts a task that does nothing.
     */
    public JsBridge(JsCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void appLogin(final String message) {
        // A new Handler on the main looper is made for each call, and the message is captured as a
        // final variable for the posted task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLogin(message);
                }
            }
        });
    }

    @JavascriptInterface
    public void appMenu(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMenu(message);
                }
            }
        });
    }

    @JavascriptInterface
    public void appPay(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPay(message);
                }
            }
        });
    }

    @JavascriptInterface
    public void appPhoneBook(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The page's appPhoneBook call is delivered to onPhoneBook2 of the callback.
                    callback.onPhoneBook2(message);
                }
            }
        });
    }

    @JavascriptInterface
    public void appReceiveCoupon(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onReceiveCoupon2(message);
                }
            }
        });
    }

    @JavascriptInterface
    public void appShare(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onShare2(message);
                }
            }
        });
    }

    @JavascriptInterface
    public void appToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onToast(message);
                }
            }
        });
    }

    /**
     * Routed to onShare2 just like appShare, so the callback cannot tell the two page calls apart.
     */
    @JavascriptInterface
    public void shareConfig(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onShare2(message);
                }
            }
        });
    }
}
