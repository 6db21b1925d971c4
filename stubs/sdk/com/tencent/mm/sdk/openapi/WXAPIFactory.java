// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WeChat is not installed on this device.
// registerApp() succeeds, isWXAppInstalled() is false, sendReq() is refused (false: nothing is sent, so no
// sign-in, share or WeChat Pay happens), handleIntent() finds no answer (false).
// Test hook (nothing in the app calls it): setTestResponse(resp) makes WeChat count as installed; sendReq()
// then succeeds and the next handleIntent() hands resp to the handler (e.g. a WeChat Pay answer with
// errCode 0 = paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static BaseResp testResponse;
    private static boolean testAnswered;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(appId);
    }

    /** For tests only: the answer of an installed WeChat (null: not installed again). */
    public static synchronized void setTestResponse(BaseResp resp) {
        testResponse = resp;
        testAnswered = false;
    }

    private static synchronized boolean installed() {
        return testResponse != null;
    }

    private static synchronized BaseResp takeAnswer() {
        if (testResponse == null || testAnswered) {
            return null;
        }
        testAnswered = true;
        return testResponse;
    }

    private static final class Api implements IWXAPI {
        private String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return installed();
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp = takeAnswer();
            if (resp == null || handler == null) {
                return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
