/*
 * Splash screen that starts the push and deep-link SDKs, registers one deep-link handler per link
 * key, and sends the push client id when the user is logged in. It then fetches the server
 * settings, stores them and may show an update prompt before routing to MainActivity or Launch.
 * Routing depends on the "isOneState" flag in the "user_guide" preferences and on login state.
 * When a deep link arrives before the user may open it, its URI is saved under "uri" in the
 * "mwroate" preferences. onCreate fixes the call order: the API client is set up before any
 * request, and push is started before its client id is read.
 */
package com.dorvevik.mind.Ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.session.StatManager;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;
import com.zxinsight.MLink;
import com.zxinsight.MWConfiguration;
import com.zxinsight.MagicWindowSDK;
import com.zxinsight.mlink.MLinkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends BaseFragmentActivity {

    /**
     * Replaced by a new UpdateDialog on each successful settings response. Its public dialog field
     * exists only after show() has run.
     */
    private UpdateDialog upadateDialog;
    /**
     * Runs the 2000 ms delayed skip() calls. onDestroy clears everything posted here, so a pending
     * skip cannot start an activity after this screen is destroyed.
     */
    private Handler handler = new Handler();

    /**
     * 初始化个推
     */
    private void initGetui() {
        // initialize must run before getClientid; sendApkTokenRequest, called next in onCreate,
        // reads the same client id.
        PushManager.getInstance().initialize(this.getApplicationContext());
        Logger.log("zb", "个推id-》" + PushManager.getInstance().getClientid(this.getApplicationContext()));
    }

    /**
     * Called from onCreate before register(), which then uses MLink.
     */
    private void initMW() {
        MWConfiguration config = new MWConfiguration(this);
        config.setDebugModel(false);
        //设置集成Fragment的支持
        config.setPageTrackWithFragment(true);
        //设置SharePlatform
        config.setSharePlatform(0);
        MagicWindowSDK.initSDK(config);
    }

    /**
     * Each keyed handler follows one pattern: if the user may enter the app, the link opens in-app
     * through nativeActivity. Otherwise Launch starts with from=1 and the link is written to
     * "mwroate"/"uri", replacing any link saved before. The handlers differ only in their gate:
     * the guide flag, the guide flag or login, or login alone.
     */
    private void register(final Context context) {
        MLink.getInstance(context).registerDefault(new MLinkCallback() {
            @Override
            public void execute(Map<String, String> linkParams, Uri mwLink, Context context) {
                Log.i("default", "default");
                SharedPreferences preferences = getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
                // Fallback handler: with the guide flag set or a logged-in user it opens
                // MainActivity with from="homefra", otherwise Launch. No link is saved, because
                // there is no specific target.
                if (preferences.getBoolean("isOneState", false) || isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "homefra");
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // CLEAR_TOP brings an existing MainActivity to the front and removes the
                    // activities above it instead of stacking another copy. skip() starts the same
                    // targets without these flags.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    startAnimatedActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, Launch.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", 1);
                    startAnimatedActivity(intent);
                }
            }
        });
        MLink.getInstance(context).register("guessgift", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> linkParams, Uri mwLink, Context context) {
                SharedPreferences preferences = getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
                if (preferences.getBoolean("isOneState", false)) {
                    // Unlike the other keys, this one passes the application context rather than
                    // the activity.
                    nativeActivity(getApplication().getApplicationContext(), mwLink.toString());
                } else {
                    Intent intent = new Intent(SplashActivity.this, Launch.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", 1);
                    startAnimatedActivity(intent);
                    // commit() writes synchronously, so the saved link is on disk once this
                    // returns.
                    SharedPreferences.Editor editor = getSharedPreferences("mwroate", MODE_PRIVATE).edit();
                    editor.putString("uri", mwLink.toString());
                    editor.commit();
                }
            }
        });
        MLink.getInstance(context).register("goodsitem", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> linkParams, Uri mwLink, Context context) {
                SharedPreferences preferences = getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
                if (preferences.getBoolean("isOneState", false)) {
                    nativeActivity(SplashActivity.this, mwLink.toString());
                } else {
                    Intent intent = new Intent(SplashActivity.this, Launch.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", 1);
                    startAnimatedActivity(intent);
                    SharedPreferences.Editor editor = getSharedPreferences("mwroate", MODE_PRIVATE).edit();
                    editor.putString("uri", mwLink.toString());
                    editor.commit();
                }
            }
        });

        MLink.getInstance(context).register("artilcle_item", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> linkParams, Uri mwLink, Context context) {
                SharedPreferences preferences = getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
                if (preferences.getBoolean("isOneState", false)) {
                    nativeActivity(SplashActivity.this, mwLink.toString());
                } else {
                    Intent intent = new Intent(SplashActivity.this, Launch.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", 1);
                    startAnimatedActivity(intent);
                    SharedPreferences.Editor editor = getSharedPreferences("mwroate", MODE_PRIVATE).edit();
                    editor.putString("uri", mwLink.toString());
                    editor.commit();
                }
            }
        });

        // The gate here is login only. A logged-in user opens the link directly. Otherwise the
        // link is saved, and the user goes to MainActivity if the guide flag is set or to Launch
        // with from=1. For example, guide seen but logged out leads to MainActivity with the link
        // saved.
        MLink.getInstance(context).register("coupon", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> linkParams, Uri mwLink, Context context) {
                Log.i("coupon", mwLink.toString());

                SharedPreferences preferences = getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
                boolean flag = preferences.getBoolean("isOneState", false);
                if (isLogin()) {
                    nativeActivity(SplashActivity.this, mwLink.toString());
                } else {
                    Intent intent = new Intent();
                    if (flag) {
                        intent.setClass(SplashActivity.this, MainActivity.class);
                    } else {
                        intent.setClass(SplashActivity.this, Launch.class);
                        intent.putExtra("from", 1);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startAnimatedActivity(intent);

                    SharedPreferences.Editor editor = getSharedPreferences("mwroate", MODE_PRIVATE).edit();
                    editor.putString("uri", mwLink.toString());
                    editor.commit();
                }
            }
        });
        MLink.getInstance(context).register("package_item_test", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> linkParams, Uri mwLink, Context context) {
                Log.i("package_item_test", mwLink.toString());
                SharedPreferences preferences = getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
                // Lets a logged-in user through even without the guide flag; package_item below
                // checks the flag alone.
                if (preferences.getBoolean("isOneState", false) || isLogin()) {
                    nativeActivity(SplashActivity.this, mwLink.toString());
                } else {
                    Intent intent = new Intent(SplashActivity.this, Launch.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", 1);
                    startAnimatedActivity(intent);
                    SharedPreferences.Editor editor = getSharedPreferences("mwroate", MODE_PRIVATE).edit();
                    editor.putString("uri", mwLink.toString());
                    editor.commit();
                }
            }
        });
        MLink.getInstance(context).register("package_item", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> linkParams, Uri mwLink, Context context) {
                Log.i("package_item", mwLink.toString());
                SharedPreferences preferences = getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
                if (preferences.getBoolean("isOneState", false)) {
                    nativeActivity(SplashActivity.this, mwLink.toString());
                } else {
                    Intent intent = new Intent(SplashActivity.this, Launch.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", 1);
                    startAnimatedActivity(intent);
                    SharedPreferences.Editor editor = getSharedPreferences("mwroate", MODE_PRIVATE).edit();
                    editor.putString("uri", mwLink.toString());
                    editor.commit();
                }
            }
        });
        MLink.getInstance(context).register("package_guess", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> linkParams, Uri mwLink, Context context) {
                Log.i("package_guess", mwLink.toString());
                SharedPreferences preferences = getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
                // Builds a join URL from the link's "id" query parameter. For example, ?id=42
                // gives ".../join?need_token=1&id=42". A missing id makes getQueryParameter return
                // null, and concatenation turns it into "id=null". The built URL, not the original
                // link, is what gets opened or saved.
                String id = Uri.parse(mwLink.toString()).getQueryParameter("id");
                String uri = "http://m.giftapp.example/event/guessgift/join?need_token=1&id=" + id;
                if (preferences.getBoolean("isOneState", false)) {
                    nativeActivity(SplashActivity.this, uri);
                } else {
                    Intent intent = new Intent(SplashActivity.this, Launch.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", 1);
                    startAnimatedActivity(intent);
                    SharedPreferences.Editor editor = getSharedPreferences("mwroate", MODE_PRIVATE).edit();
                    editor.putString("uri", uri);
                    editor.commit();
                }
            }
        });
        MLink.getInstance(context).register("package_guess_test", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> linkParams, Uri mwLink, Context context) {
                Log.i("package_guess_test", mwLink.toString());
                SharedPreferences preferences = getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
                // Same handling as package_guess, under a separate key.
                String id = Uri.parse(mwLink.toString()).getQueryParameter("id");
                String uri = "http://m.giftapp.example/event/guessgift/join?need_token=1&id=" + id;
                if (preferences.getBoolean("isOneState", false)) {
                    nativeActivity(SplashActivity.this, uri);
                } else {
                    Intent intent = new Intent(SplashActivity.this, Launch.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", 1);
                    startAnimatedActivity(intent);
                    SharedPreferences.Editor editor = getSharedPreferences("mwroate", MODE_PRIVATE).edit();
                    editor.putString("uri", uri);
                    editor.commit();
                }
            }
        });
    }

    /**
     * 请求setting_info信息
     */
    private void requestSettingInfo() {
        // Every outcome of this request ends in skip(), finish() or an update dialog whose
        // dismissal leads to one of them; nothing else moves the user past the splash screen.
        ApiClient.get(SplashActivity.this, "v1/setting/info", true, "v1/setting/info", new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject json) {
                // Runs on every successful response, before the status is checked.
                AuthUtil.logoutIfExpired(SplashActivity.this, json);
                int status = json.optInt("status");
                JSONObject dataJsonObject = json.optJSONObject("data");
                // Only status 200 with a data object is stored; anything else proceeds to skip()
                // after 2000 ms.
                if (status == 200 && dataJsonObject != null) {
                    DBLinkManWithRemark linkMan = new DBLinkManWithRemark();
                    // The row always has id 1, so insertOrUpdateSettingInfo gets the same key on
                    // every launch. The setting keys map onto the row's contact setters
                    // (service_phone into the phone number, user_protocol into the name, and so
                    // on), and readers must use the same mapping.
                    linkMan.setId(Long.valueOf(1L));
                    linkMan.setContactId(dataJsonObject.optString("best_introduction"));
                    linkMan.setPhoneNum(dataJsonObject.optString("service_phone"));
                    linkMan.setName(dataJsonObject.optString("user_protocol"));
                    linkMan.setSex(dataJsonObject.optString("share_logo"));
                    linkMan.setSaveType(dataJsonObject.optString("birthday_wiki"));
                    linkMan.setBirthday(dataJsonObject.optString("my_birthday_wiki"));
                    linkMan.setBirthdayType(dataJsonObject.optString("gift_scene"));
                    linkMan.setExist(dataJsonObject.optString("gift_holiday"));
                    linkMan.setHeadImg(dataJsonObject.optString("gift_service"));
                    linkMan.setRemark(dataJsonObject.optString("gift_introduction"));
                    databaseManager.insertOrUpdateSettingInfo(linkMan);
                    upadateDialog = new UpdateDialog();
                    SharedPreferences preferences = getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
                    // An update is offered only when auto_update is true and the server
                    // version_number is above the installed version code. For example, server 25
                    // against installed 24 shows a prompt, while 24 against 24 does not.
                    if (dataJsonObject.optBoolean("auto_update") && dataJsonObject.optInt("version_number") > AppUtils.getVersionCode(SplashActivity.this)) {
                        // Mandatory update: the dialog cannot be cancelled, and dismissing it
                        // finishes the activity without calling skip().
                        if (dataJsonObject.optInt("version_force") == 1) {
                            upadateDialog.show(dataJsonObject, SplashActivity.this);
                            // The listener is attached after show(), because show() is what
                            // creates the dialog.
                            upadateDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        } else if (preferences.getBoolean("force", true)) {
                            upadateDialog.show(dataJsonObject, SplashActivity.this);
                            upadateDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    skip();
                                }
                            });
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    skip();
                                }
                            }, 2000);
                        }
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                skip();
                            }
                        }, 2000);
                    }
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            skip();
                        }
                    }, 2000);
                }
            }

            @Override
            public void requestError(RequestError requestError) {
                // A failed request skips at once, without the 2000 ms wait.
                skip();
            }
        });
    }

    /**
     * 发送个人推送token
     */
    private void sendApkTokenRequest() {
        // The token is sent only when the user is logged in and the push SDK has produced a
        // non-empty client id. Request errors are ignored, and a success only checks for an
        // expired session.
        String appToken = PushManager.getInstance().getClientid(this);
        if (isLogin() && !TextUtils.isEmpty(appToken)) {
            Map<String, String> map = new HashMap<>();
            map.put("app_type", "2");
            map.put("app_token", appToken);
            ApiClient.post2(SplashActivity.this, "v1/common/app_token", false, "v1/common/app_token", map, new RequestCallback() {
                @Override
                public void requestSuccess(JSONObject json) {
                    AuthUtil.logoutIfExpired(SplashActivity.this, json);
                }

                @Override
                public void requestError(RequestError requestError) {
                }
            });
        }
    }

    /**
     * 跳转到相应的activity
     */
    private void skip() {
        // If the activity was started with a data URI, it is handed to MLink's router, the
        // instance that register() configured. Otherwise the normal route applies.
        if (null != getIntent().getData()) {
            MLink.getInstance(this).router(this, getIntent().getData());
            finish();
        } else {
            Log.i("handler", "handler");
            MLink.getInstance(this).checkYYB();
            SharedPreferences preferences = getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
            // Same rule as the fallback deep-link handler: the guide flag or login leads to
            // MainActivity, anything else to Launch with from=1.
            if (preferences.getBoolean("isOneState", false) || isLogin()) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "homefra");
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtras(bundle);
                startAnimatedActivity(intent);
            } else {
                Intent intent = new Intent(this, Launch.class);
                intent.putExtra("from", 1);
                startAnimatedActivity(intent);
            }
            // Finishing means Back from the next screen does not return to the splash.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // System.exit(0) ends the process, so pending delayed skips and in-flight requests never
        // complete.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before sendApkTokenRequest and requestSettingInfo, which both go through
        // ApiClient.
        ApiClient.init(getApplicationContext());
        StatManager.start(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initGetui();
        // Depends on initGetui having run, since it reads the push client id.
        sendApkTokenRequest();
        initMW();
        // Registers the link handlers before requestSettingInfo, whose response leads to skip()
        // and the MLink router.
        register(this);
        AppUtils.getTypeface((Context) this);
        com.umeng.a.a_2.a(true);
        requestSettingInfo();
    }

    @Override
    protected void onDestroy() {
        // A null token removes all callbacks and messages posted to this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
