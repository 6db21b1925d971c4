/*
 * Handles bridge messages for a WebActivity held only through a weak reference, so this callback
 * does not keep a closed screen in memory. Every message is logged. Coupon, phone book and share
 * messages are passed on to the activity while it still exists, while login, pay, menu and toast
 * are only logged.
 */
package com.dorvevik.mind.Ui.webview;

import com.dorvevik.mind.util.Logger;

import java.lang.ref.WeakReference;

public class WebJsCallback implements JsCallback{
    private WeakReference<WebActivity> activityRef;

    public WebJsCallback(WeakReference<WebActivity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onReceiveCoupon2(String message) {
        Logger.log("onReceiveCoupon->" + message);
        if(activityRef != null && activityRef.get() != null)
            activityRef.get().onReceiveCoupon(message);
    }

    @Override
    public void onPhoneBook2(String message) {
        Logger.log("onPhoneBook->" + message);
        if(activityRef != null && activityRef.get() != null)
            activityRef.get().onPhoneBook(message);
    }

    @Override
    public void onLogin(String message) {
        Logger.log("onLogin->" + message);
    }

    @Override
    public void onPay(String message) {
        Logger.log("onPay->" + message);
    }

    @Override
    public void onMenu(String message) {
        Logger.log("onMenu->" + message);
    }

    @Override
    public void onShare2(String message) {
        Logger.log("onShare->" + message);
        // In test share mode, a share message only enables sharing on the activity instead of
        // starting a share with it.
        if(activityRef != null && activityRef.get() != null){
            if(activityRef.get().isTestShareMessage()){
                activityRef.get().setShareEnable(true);
            }else{
                activityRef.get().onShare(message);
            }
        }
    }

    @Override
    public void onToast(String message) {
        Logger.log("onToast->" + message);
    }
}
