/*
 * Receives the page-to-app messages that JsBridge relays, one method per bridge call, each taking
 * the raw message string.
 */
package com.dorvevik.mind.Ui.webview;

public interface JsCallback {
    void onLogin(String message);
    void onPay(String message);
    void onMenu(String message);
    void onShare2(String message);
    void onToast(String message);
    void onPhoneBook2(String message);
    void onReceiveCoupon2(String message);
}
