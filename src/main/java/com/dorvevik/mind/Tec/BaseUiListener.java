/*
 * Tencent IUiListener that reports each SDK callback as an alert by posting a message to its
 * Handler, where the message code picks the alert: 0 for complete with a JSONObject, 1 for error
 * with a UiError, 2 for cancel.
 */
package com.dorvevik.mind.Tec;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

    private Context context;
    /**
     * Each callback posts only while this is false.
     */
    private boolean released;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this listener, so
     * the alerts run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The payload is cast to JSONObject, so onComplete must be given a JSONObject
                    // or the cast fails when the message is handled.
                    JSONObject response = (JSONObject) msg.obj;
                    Util.showAlert(context, response.toString(), "onComplete");
                    break;
                case 1:
                    UiError error = (UiError) msg.obj;
                    Util.showAlert(context,  "errorMsg:" + error.errorMessage + "errorDetail:" + error.errorDetail, "onError");
                    break;
                case 2:
                    Util.showAlert(context, "onCancel", "cancel");
                    break;
            }
        }
    };

    /**
     * The context is kept for the alerts and must still be able to show a dialog when a message is
     * handled.
     */
    public BaseUiListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCancel() {
        if (!released) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onComplete(Object response) {
        if (!released) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = response;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(UiError error) {
        if (!released) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = error;
            handler.sendMessage(msg);
        }
    }
}
