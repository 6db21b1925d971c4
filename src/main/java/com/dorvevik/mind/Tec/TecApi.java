/*
 * Activity that exercises QQ login, profile lookup and sharing through the Tencent SDK. onCreate
 * makes sure the shared Tencent instance exists, builds a Weibo helper from its token, then wires
 * three buttons: a login/logout toggle, a profile lookup and a share. Login results pass through
 * AuthListener, which shows the raw response and hands it to initOpenidAndToken to store the token
 * and openid on mTencent. Profile results pass through WeiboInfoListener, which posts them to
 * mHandler for display. onActivityResult forwards every result to mTencent, which is what lets the
 * SDK deliver these callbacks.
 */
package com.dorvevik.mind.Tec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.open.t.Weibo;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorvevik.mind.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TecApi extends Activity{
    /**
     * Static, so it outlives this Activity and is shared by every instance; initQQOauth creates it
     * only when it is still null.
     */
    public static Tencent mTencent;
    /**
     * Built once in onCreate from the token mTencent held at that moment.
     */
    private Weibo weibo = null;
    /**
     * The only AuthListener in use here; its hook stores the returned credentials on mTencent.
     */
    IUiListener loginListener = new AuthListener() {
        @Override
        protected void onAuthSuccess(JSONObject values) {
            initOpenidAndToken(values);
        }
    };
    /**
     * Base login listener: onComplete rejects null or empty responses, shows the rest in a dialog,
     * and only then calls the onAuthSuccess hook that subclasses override.
     */
    class AuthListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // On a null or empty response a failure alert is shown and the hook is not called, so
            // mTencent keeps its old credentials.
            if (null == response) {
                Util.showAlert(TecApi.this, "返回为空", "登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Util.showAlert(TecApi.this, "返回为空", "登录失败");
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(TecApi.this)
                    .setMessage(response.toString())
                    .setNegativeButton("知道啦", null);
            AlertDialog dialog = builder.create();
            String scope = "用户资料";
            dialog.setTitle(scope);
            dialog.show();

            onAuthSuccess((JSONObject) response);
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }

        protected void onAuthSuccess(JSONObject values) {
        }
    }

    /**
     * All three keys must be present and non-empty; a missing key throws JSONException, which is
     * swallowed, and an empty value skips the update, so in both cases mTencent keeps its previous
     * token and openid.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects the scope string in msg.obj and the raw JSON under "response" in the data bundle.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String scope = msg.obj.toString();
            String response = msg.getData().getString("response");
            Log.d("TQQInfoActivity","resposne = " + response + " scope = " + scope);

            if (response != null) {
                // Commas become line breaks so that each JSON field shows on its own line, e.g.
                // {"ret":0,"msg":""} is shown as two lines.
                response = response.replace(",", "\r\n");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(TecApi.this)
                    .setMessage(response)
                    .setNegativeButton("知道啦", null);
            AlertDialog dialog = builder.create();

            // Only the get_info scope gets a title; any other scope shows the dialog without one.
            if (scope.equals("get_info")) {
                dialog.setTitle("用户资料");
            }
            dialog.show();
        }

    };

    private void initQQOauth(){
        /**
         * 第一步：创建Tencent对象
         */
        if (mTencent==null){
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
        }
    }
    private void initQQWeibo(){
        // Reads the token from mTencent, so initQQOauth must run first, as it does in onCreate.
        weibo = new Weibo(this,mTencent.getQQToken());
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Without this forwarding the SDK never delivers login or share results to their
        // listeners.
        mTencent.onActivityResult(requestCode,resultCode,data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tec_api);
        initQQOauth();
        initQQWeibo();
        Button qqoauthBtn = (Button)findViewById(R.id.qqoauthBtn);
        qqoauthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles: it logs in when there is no valid session and logs out
                // otherwise.
                if(!mTencent.isSessionValid()){
                    mTencent.login(TecApi.this,"all",loginListener);
                }else {
                    mTencent.logout(TecApi.this);
                }
            }
        });
        Button getqqBirthBtn = (Button)findViewById(R.id.getqqBirthBtn);
        getqqBirthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reAuthOnExpire is false here, so an expired-token reply is not followed by
                // re-authorization.
                weibo.getWeiboInfo(new WeiboInfoListener("get_info",false,TecApi.this));
            }
        });
        Button tenShareBtn = (Button)findViewById(R.id.qqShareBtn);
        tenShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs both a valid session and an openid; otherwise only a toast is
                // shown.
                if (mTencent.isSessionValid()&&mTencent.getOpenId()!=null){
                    Bundle params = new Bundle();
                    params.putString("title", "DEMO");
                    params.putString("targetUrl", "http://douban.fm/?start=8508g3c27g-3&cid=-3");
                    params.putString("summary", "豆瓣音乐");
                    params.putString("imageUrl", "http://www.baidu.com/img/bdlogo.png");
                    params.putString("appName", "心意");
                    params.putInt("req_type", 1);
                    params.putInt("cflag", 0x00);
                    mTencent.shareToQQ(TecApi.this, params, qqShareListener);
                }else {
                    Toast.makeText(TecApi.this,"未授权",Toast.LENGTH_LONG).show();
                }

            }
        });

    }
    /**
     * Shows each share result straight away in an alert, without going through a Handler.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Util.showAlert(TecApi.this, "onCancel: ", "cancel");
        }
        @Override
        public void onComplete(Object response) {
            Util.showAlert(TecApi.this, "onComplete: " + response.toString(), "完成");
        }
        @Override
        public void onError(UiError e) {
            Util.showAlert(TecApi.this, "onError: " + e.errorMessage, null);
        }
    };
    /**
     * Profile lookup listener: it replaces BaseUiListener's onComplete, while error and cancel
     * still use the base class alerts.
     */
    private class WeiboInfoListener extends BaseUiListener {

        private String scope = "all";
        private Boolean reAuthOnExpire = false;
        private Activity activity;

        public WeiboInfoListener(String scope, boolean reAuthOnExpire, Activity activity) {
            super(activity);
            this.scope = scope;
            this.reAuthOnExpire = reAuthOnExpire;
            this.activity = activity;
        }

        @Override
        public void onComplete(Object response) {

            final Activity api = TecApi.this;
            try {
                // The "ret" field decides the outcome: 0 posts the response to mHandler, 100030
                // asks for re-authorization only when reAuthOnExpire is set, and any other value
                // is dropped without a message.
                int ret = ((JSONObject)response).getInt("ret");
                if (ret == 0) {
                    Message msg = mHandler.obtainMessage(0,scope);
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response.toString());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } else if (ret == 100030 && reAuthOnExpire) {
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            mTencent.reAuth(api, scope, new BaseUiListener(TecApi.this));
                        }
                    };
                    // The reAuth call is posted to the UI thread through runOnUiThread.
                    TecApi.this.runOnUiThread(r);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A response with no readable "ret" is shown raw in an alert.
                Util.showAlert(TecApi.this, "onComplete() JSONException: ", response.toString());
            }
        }

    }
}
