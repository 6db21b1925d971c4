/*
 * Receives WeChat SDK callbacks for sign-in and sharing, and turns a successful sign-in into an
 * app login. onCreate and onNewIntent hand the launching intent to the IWXAPI, which calls onResp.
 * A share result is rebroadcast under WX_SHARE_FILTER, while an auth code starts a chain of three
 * network calls: getOpenId swaps the code for an open id and token, getWXUserInfo fetches the
 * profile, and postOpenInfo sends the open id to the app's server. The server either returns a
 * known user to store or leads to sign-up in LoginActivity1. The fields carry values between these
 * callbacks, so each step must finish before the next one reads them.
 */
package com.dorvevik.mind.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorvevik.mind.Observable.LoginObservable;
import com.dorvevik.mind.R;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginActivity1;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserDetails;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册微信登录状态监听，并可通知其他界面登录结果
 */
public class WXEntryActivity extends BaseFragmentActivity implements
        IWXAPIEventHandler {

    /**
     * Action of the broadcast sent after each share result, carrying a boolean "status" extra that
     * is true only for errCode 0.
     */
    public static final String WX_SHARE_FILTER = "wx_share_broadcast";
    private IWXAPI api;
    /**
     * Filled by the getOpenId and getWXUserInfo callbacks and read later by postOpenInfo; they
     * live only as long as this activity instance.
     */
    private String openId;
    private String nickName;
    private String avatar;
    private String gender;
    private String accessToken;
    private String expires, refreshToken;
    /**
     * Assigned only in the status 201 branch of postOpenInfo, to record the beginner-guide flag.
     */
    SharedPreferences settings = null;
    SharedPreferences.Editor editor = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result simply closes this activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        // The third argument turns on the WeChat SDK's signature check; onNewIntent reuses this
        // same instance.
        api = WXAPIFactory.createWXAPI(getApplicationContext(),
                "YOUR_WECHAT_APP_ID", true);
        // Dispatches the launching intent to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest callback when an existing instance
        // is reused, before the SDK parses it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat match no case, so they are ignored.
        switch (req.getType()) {
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            // Sign-in result: only errCode 0 keeps the activity open, showing a progress bar while
            // the code is exchanged. -4 shows a failure toast, -2 closes silently, and any other
            // code shows an unknown-error toast; each of these then finishes.
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp response = (SendAuth.Resp) resp;
                switch (resp.errCode) {
                    case -4:
                        Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case -2:
                        finish();
                        break;
                    case 0:
                        if (!isProgressBarShown()) {
                            showProgressBar();
                        }
                        // response.code is the one-time authorization code passed to the token
                        // exchange.
                        getOpenId(response.code);
                        break;
                    default:
                        Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
                break;
            // Share result: every outcome broadcasts WX_SHARE_FILTER, with status true only for 0,
            // and the activity closes after the switch; -2 is the one failure that shows no toast.
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                Intent intent = new Intent(WX_SHARE_FILTER);
                switch (resp.errCode) {
                    case -4:
                        Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                        intent.putExtra("status", false);
                        sendBroadcast(intent);
                        break;
                    case -2:
                        intent.putExtra("status", false);
                        sendBroadcast(intent);
                        break;
                    case 0:
                        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                        intent.putExtra("status", true);
                        sendBroadcast(intent);
                        break;
                    default:
                        Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
                        intent.putExtra("status", false);
                        sendBroadcast(intent);
                        break;
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Exchanges the authorization code for an open id and access token at WeChat's OAuth endpoint.
     * A logged-in user is taken to be binding an account, so the pair is broadcast to this
     * package's bind receiver and the flow ends. Otherwise the token values are stored in fields
     * and the profile is fetched. Any JSON error or network error shows a toast and finishes.
     */
    private void getOpenId(String code) {
        String url = String
                .format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                        "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET",
                        code);
        ApiClient.postWithUrl(this, url, false, url, null, url,
                new RequestCallback() {

                    @Override
                    public void requestSuccess(JSONObject response) {
                        //判断是绑定还是登录，绑定便发送广播，并传递openId和accessToken
                        // 参数,登录便请求微信用户的重要信息
                        try {
                            // In the bind branch getString throws when a key is missing, which
                            // lands in the catch. The login branch uses optString, so missing keys
                            // become empty strings that getWXUserInfo then rejects.
                            if (isLogin()) {
                                String accessToken = response.getString("access_token");
                                Intent intent = new Intent("cn.dorvevik.mind.broadcastreceiverregister.BINDCALLBACK");
                                // setPackage limits delivery to receivers inside this app.
                                intent.setPackage(getPackageName());
                                intent.putExtra("openid", response.getString("openid"));
                                intent.putExtra("accessToken", accessToken);
                                sendBroadcast(intent);
                                finish();
                            } else {
                                // These assignments write the activity fields, because the local
                                // accessToken declared in the other branch is not in scope here.
                                openId = response.optString("openid");
                                accessToken = response.optString("access_token");
                                expires = response.optString("expires_in");
                                refreshToken = response.optString("refresh_token");
                                getWXUserInfo(accessToken, openId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(R.string.network_error);
                            finish();
                        }
                    }

                    @Override
                    public void requestError(RequestError error) {
                        showToast(error.toString());
                        // Sets a cancelled result before finishing on a failed exchange.
                        WXEntryActivity.this.setResult(RESULT_CANCELED);
                        WXEntryActivity.this.finish();
                    }
                });
    }

    /**
     * Fetches the WeChat profile for the given token and open id, storing nickname, avatar URL and
     * sex in fields. It then calls postOpenInfo with type 3 and the token values saved by
     * getOpenId. An empty token or open id stops the flow early with a network-error toast.
     */
    private void getWXUserInfo(final String accessToken, String openId) {
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            showToast(R.string.network_error);
            finish();
            return;
        }
        String url = String.format(
                "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                accessToken, openId);
        ApiClient.postWithUrl(this, url, false, url, null, url,
                new RequestCallback() {

                    @Override
                    public void requestSuccess(JSONObject response) {
                        try {
                            nickName = response.optString("nickname");
                            avatar = response.optString("headimgurl");
                            int sex = response.optInt("sex");
                            // gender keeps the numeric sex code as text, so 1 becomes "1"; a
                            // missing key gives optInt's default 0, which becomes "0".
                            gender = String.valueOf(sex);
                            // WXEntryActivity.this.openId is written out because the parameter
                            // openId shadows the field here, though both hold the same value.
                            postOpenInfo(WXEntryActivity.this.openId, 3, expires, refreshToken, accessToken);
                        } catch (Exception e) {
                            finish();
                        }
                    }

                    @Override
                    public void requestError(RequestError error) {
                        showToast(error.toString());
                        WXEntryActivity.this.finish();
                    }
                });
    }

    /**
     * Sends the open id to the server's v1/login/open endpoint and acts on the returned status.
     * "200" means a known account: its token and uid are stored as the current user and login
     * observers are told. "201" means no account yet: the guide flag is saved and LoginActivity1
     * is opened with the WeChat profile to finish sign-up. Any other status shows the server
     * message, or a generic error if it is empty.
     */
    private void postOpenInfo(final String openid, int type, final String expires, final String refreshToken, String accessToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("open_id", openid);
        params.put("type", String.valueOf(type));
        params.put("app_type", "2");
        // sns_token is taken from the accessToken field set in getOpenId, not from the parameter
        // of the same name, and is left out when that field is empty.
        if (!TextUtils.isEmpty(this.accessToken)) {
            params.put("sns_token", this.accessToken);
        }
        // The push client id is sent as app_token only when the push SDK returns one.
        if (PushManager.getInstance().getClientid(this) != null) {
            params.put("app_token", PushManager.getInstance().getClientid(this));
        }
        ApiClient.post2(this, "v1/login/open", false, "v1/login/open",
                params, new RequestCallback() {
                    @Override
                    public void requestSuccess(JSONObject response) {
                        try {
                            if (response.getString("status").equals("200")) {
                                JSONObject data = response.optJSONObject("data");
                                // The server token goes into DBUser's name, and uid serves as both
                                // the user id and the details id that links the DBUserDetails row.
                                DBUser DBUser = new DBUser();
                                DBUser.setName(data.getString("token"));
                                DBUser.setLevel(ApiConfig.TYPE_2);
                                DBUser.setId(data.optLong("uid"));
                                DBUser.setDetailsId(data.optLong("uid"));
                                databaseManager.insertUser(DBUser);
                                DBUserDetails DBUserDetails = new DBUserDetails();
                                DBUserDetails.setId(DBUser.getDetailsId());
                                DBUserDetails.setUserId(DBUser.getDetailsId());
                                // The details row keeps the open id, expiry and refresh token in
                                // its IdCard, Bio and Zip fields, so code that reads those fields
                                // for this user gets these values.
                                DBUserDetails.setIdCard(openid);
                                DBUserDetails.setBio(expires);
                                DBUserDetails.setZip(refreshToken);
                                databaseManager
                                        .insertOrUpdateUserDetails(DBUserDetails);
                                LoginObservable.getInstance().sendLoginMsg(true);
                                finish();
                            } else if (response.getString("status").equals("201")) {
                                JSONObject data = response.optJSONObject("data");
                                // The guide flag defaults to false when data or its
                                // beginner_guide_status key is absent; commit writes it before
                                // LoginActivity1 starts.
                                settings = getSharedPreferences("user_guide", MODE_PRIVATE);
                                editor = settings.edit();
                                if (data != null) {
                                    boolean status = data.optBoolean("beginner_guide_status", false);
                                    editor.putBoolean("guide", status);
                                } else {
                                    editor.putBoolean("guide", false);
                                }
                                editor.commit();
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("name", nickName);
                                bundle.putString("avatar", avatar);
                                bundle.putString("gender", gender);
                                bundle.putInt("type", ApiConfig.LEVEL_3);
                                // loginType 3 matches the type sent to the server above, and the
                                // token extras let the next screen continue the sign-up.
                                bundle.putInt("loginType", 3);
                                bundle.putString("login_wx_open_id", openid);
                                bundle.putString("login_wx_open_expires", expires);
                                bundle.putString("accessToken", WXEntryActivity.this.accessToken);
                                bundle.putString("login_wx_open_refresh_token", refreshToken);
                                intent.putExtras(bundle);
                                intent.setClass(getContext(),
                                        LoginActivity1.class);
                                startAnimatedActivity(intent);
                                finish();
                            } else {
                                // getString throws if msg is missing, which sends control to the
                                // catch and its network-error toast.
                                String msg = response.getString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    showToast(msg);
                                } else {
                                    showToast(R.string.data_json_error);
                                }
                                finish();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(R.string.network_error);
                            finish();
                        }
                    }

                    @Override
                    public void requestError(RequestError error) {
                        showToast(error.toString());
                        finish();
                    }
                });
    }

}
