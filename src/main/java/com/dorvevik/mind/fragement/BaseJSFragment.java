/*
 * Serves the native side of a web page's JavaScript bridge inside a fragment. Each
 * @JavascriptInterface method decodes its argument and passes it to handleRequest with a
 * JsRequestCallback. handleRequest records the function name and parameters on that callback. When
 * the callback learns whether the tool is allowed, it moves to the main thread, runs runNative for
 * that name, then calls the method's own onResult(errorMsg, data). Answers reach the page through
 * dispatchCallback(getResult(name), data, status). They are sent at once, from onActivityResult
 * after camera, gallery, crop, city or login screens, or from shareResultReceiver broadcasts.
 * Sharing builds a ShareContent from JSON, downloads and composes images, then opens ShareHelper's
 * panel or a direct target; imagePath, cropEnabled, shareHelper and isRequesting carry state
 * between these calls.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.RequestCallBack;
import com.dorvevik.mind.download.ImageDownloadTask;
import com.dorvevik.mind.entity.AccountBinding;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.sns.SnsFactory;
import com.dorvevik.mind.sns.SnsHelper;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.ImageUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ShareHelper;
import com.dorvevik.mind.utils.ShareResultListener;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.UploadUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理h5暴露出的js功能
 */

public class BaseJSFragment extends JavaScriptToolsFragment {

    /**
     * Share type names the page sends in the "type" field. showShareDialog compares them with
     * equals to pick a direct target when only one share item exists, and shareFromJson tests the
     * timeline name with contains.
     */
    private final String wxName = "weixin";
    private final String wxTimelineName = "weixin_timeline";
    private final String qqName = "qq";
    private final String qzoneName = "qzone";
    private final String weiboName = "weibo";
    private final String txWeiboName = "txweibo";
    private final String renrenName = "renren";
    private final String smsName = "sms";
    /**
     * Cache folder for downloaded share images, computed once when the class loads. Each download
     * names its file from the URL's hashCode, so one URL always maps to one file name: no prefix
     * and ".jpg" for pictures, "q" and ".png" for QR and bottom images, "t" and ".jpg" for
     * thumbnails.
     */
    private final static String shareDir = Environment.getExternalStorageDirectory().toString() + "/365shengri/share/";
    /**
     * Context.RECEIVER_NOT_EXPORTED：只接收本应用发出的广播
     */
    private final static int RECEIVER_NOT_EXPORTED = 0x4;
    String unusedText;
    /**
     * Full path of the photo the camera writes, set by openCamera. onActivityResult reads it for
     * request codes 2 and 5, and cropImage reads it. handleBitmapResult declares a local of the
     * same name, which leaves this field untouched.
     */
    private String imagePath;

    /**
     * Replaced by a new instance on every shareFromJson call, so onActivityResult reaches only the
     * latest one. showShareDialog dereferences it without a null check, so that method depends on
     * shareFromJson having run first.
     */
    private ShareHelper shareHelper;
    SnsHelper snsHelper = null;
    IWXAPI wxApi;
    Tencent tencent;
    /**
     * Set by chooseImage's callback just before the camera opens. onActivityResult reads it for
     * request codes 2 and 3 to choose between converting the picture directly and sending it to
     * the crop screen first.
     */
    boolean cropEnabled = false;

    /**
     * When non-empty, reportShare also sends an analytics event under this id, with the share type
     * as key.
     */
    public String umengEventId;
    /**
     * 防止重复多次调用
     */
    boolean isRequesting = false;

    public String picUrl;

    /**
     * Sets up the WeChat API, the SNS helper and the QQ instance that onActivityResult forwards
     * results to. It also registers shareResultReceiver, which onDestroy unregisters.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same app id goes to createWXAPI and registerApp; the two calls must stay in step.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        snsHelper = SnsFactory.create(getActivity(), 0);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        // Exactly the four actions that shareResultReceiver's onReceive branches on; an action
        // added here needs a matching branch there, or its broadcasts are received and dropped.
        IntentFilter f = new IntentFilter();
        f.addAction("com.octinn.login");
        f.addAction("com.octinn.shareresult");
        f.addAction("com.octinn.payview");
        f.addAction("com.octinn.weixin");
        // The not-exported flag is honoured only from API 33 on. Older versions take the app's own
        // signature permission instead, so other apps cannot send these results either.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(shareResultReceiver, f, RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(shareResultReceiver, f, "com.dorvevik.mind.permission.BROADCAST", null);
        }
    }

    /**
     * 裁剪图片
     */
    @JavascriptInterface
    public void clip(String param) {
        final JSONObject jsonObject = decodeParams(param);
        // The callback only shows a toast on error. On success runNative has already copied the
        // text and answered the page with status 0.
        handleRequest(jsonObject, "clip", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * 去相机页
     */
    public void openCamera() {
        // Builds a file name from the current time at second precision plus ".jpg", so two calls
        // in the same second get the same name and the second photo overwrites the first.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // imagePath holds only the folder until the file name is appended a few lines below;
        // between these steps it is not a file path.
        imagePath = Environment.getExternalStorageDirectory().toString() + "/365Xinyidiandian/images";
        String imageName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        File filee = new File(imagePath);
        if (!filee.exists()) {
            filee.mkdirs();
        }
        File file = new File(filee, imageName);
        imagePath = imagePath + "/" + imageName;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Request code 2 is answered in onActivityResult's camera branch, which decodes the file
        // at imagePath.
        startActivityForResult(intent, 2);
    }

    /**
     * 选择图片
     */
    @JavascriptInterface
    public void chooseImage(String param) {
        final JSONObject jsonObject = decodeParams(param);
        // runNative returns Boolean.TRUE only when the page passed "crop": true, and null
        // otherwise. The callback turns that into cropEnabled, and the camera opens in both cases.
        handleRequest(jsonObject, "chooseImage", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                } else if (data instanceof Boolean) {
                    cropEnabled = true;
                    openCamera();
                } else {
                    cropEnabled = false;
                    openCamera();
                }
            }
        });
    }

    @JavascriptInterface
    public void login(String param) {
        final JSONObject jsonObject = decodeParams(param);
        // runNative either answers the page's login callback at once with buildUserJson, or starts
        // the login screen with request code 6. onActivityResult then answers with the user or
        // status 1.
        handleRequest(jsonObject, "login", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * 闹钟通知
     */
    public void syncAlarm(String param) {
        // A call made while an earlier sync is still in flight is dropped, not queued. Both
        // outcomes clear the flag. For setAlarm and delAlarm, runNative has already updated the
        // local store and answered the page, so a dropped sync only skips the server step.
        if (!isRequesting) {
            isRequesting = true;
            ApiClient.syncAlarm(param, new RequestCallBack() {
                @Override
                public void onRequestFailed(String errorMsg) {
                    isRequesting = false;
                    showToast("闹铃设置失败，请检查网络");
                }

                @Override
                public void onRequestCompleted(Object result) {
                    isRequesting = false;
                    // The reply is read as a JSONObject; a false or missing "success" shows the
                    // server's "msg" as a toast.
                    JSONObject object = (JSONObject) result;
                    if (!object.optBoolean("success")) {
                        showToast(object.optString("msg"));
                    }
                }
            });
        }
    }

    /**
     * 分享通知
     */
    public void notifyShare(int plat, String plype, String id, boolean success) {
        // Sends the share outcome to the server; both the failure and the reply are ignored.
        ApiClient.shareNotify(plat, plype, id, success, new RequestCallBack() {
            @Override
            public void onRequestFailed(String errorMsg) {
            }

            @Override
            public void onRequestCompleted(Object result) {
            }
        });
    }

    /**
     * 上传用户设置
     */
    public void uploadUserSetting(String title, String value) {
        ApiClient.uploadUserSetting(title, value, new RequestCallBack() {
            @Override
            public void onRequestFailed(String errorMsg) {
                showToast("操作失败，请检查网络");
            }

            @Override
            public void onRequestCompleted(Object result) {
                // Returns when the fragment has lost its activity before the reply arrived. The
                // failure path above shows its toast without this check.
                if (getActivity() == null) {
                    return;
                }
                JSONObject object = (JSONObject) result;
                if (object.optBoolean("success")) {
                    showToast("上传成功");
                } else {
                    showToast(object.optString("msg"));
                }
            }
        });
    }

    @JavascriptInterface
    public void payView(String param) {
        final JSONObject jsonObject = decodeParams(param);
        // runNative starts the pay screen without a result code. The outcome arrives as a
        // "com.octinn.payview" broadcast, which shareResultReceiver passes to the page's payView
        // callback.
        handleRequest(jsonObject, "payView", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * 选择城市
     */
    @JavascriptInterface
    public void chooseCity(String param) {
        final JSONObject jsonObject = decodeParams(param);
        // runNative opens the city screen with request code 0. onActivityResult answers with
        // cityName and cityId, or with status 1 when no city comes back.
        handleRequest(jsonObject, "chooseCity", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                }
            }
        });
    }

    @JavascriptInterface
    public void openWeixin(String param) {
        final JSONObject jsonObject = decodeParams(param);
        handleRequest(jsonObject, "openWeixin", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                } else {
                    try {
                        // runNative returns null for openWeixin, so this block does all the work.
                        // It starts the WeChat launcher by explicit component, and
                        // ActivityNotFoundException, thrown when that app is absent, becomes a
                        // toast.
                        Intent intent = new Intent();
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showToast("没安装微信客户端");
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void getNoticeSwitch(String param) {
        final JSONObject jsonObject = decodeParams(param);
        handleRequest(jsonObject, "getNoticeSwitch", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                } else {
                    try {
                        // data is the string runNative built from the stored switch.
                        // Boolean.valueOf gives true only for "true" in any letter case, and false
                        // for null. Any exception here is swallowed, and then the page gets no
                        // answer.
                        boolean mustBeOn = Boolean.valueOf((String) data);
                        JSONObject obj = new JSONObject();
                        if (mustBeOn) {
                            obj.put("status", "on");
                        } else {
                            obj.put("status", "off");
                        }
                        dispatchCallback(getResult("getNoticeSwitch"), obj, 0);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void setNoticeSwitch(String param) {
        final JSONObject jsonObject = decodeParams(param);
        // runNative saves the switch and answers the page itself, so the callback only handles the
        // error case.
        handleRequest(decodeParams(param), "setNoticeSwitch", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                }
            }
        });
    }

    @JavascriptInterface
    public void checkAlarm(String param) {
        final JSONObject jsonObject = decodeParams(param);
        // runNative answers {"exist": true|false} from whether the store holds a key "alarm_" plus
        // the page's "id".
        handleRequest(jsonObject, "checkAlarm", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                }
            }
        });
    }

    @JavascriptInterface
    public void getUser(String param) {
        final JSONObject jsonObject = decodeParams(param);
        // runNative answers with buildUserJson when signed in, or with status 1 and no data
        // otherwise.
        handleRequest(jsonObject, "getUser", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                }
            }
        });
    }

    public void downloadPicture(final ShareContent config) {
        // The cache name is the picture URL's hashCode plus ".jpg". hashCode can be negative,
        // giving names with a leading minus sign. On failure only a toast is shown and no share
        // opens.
        new ImageDownloadTask(config.getPicUrl(), shareDir, config.getPicUrl().hashCode() + ".jpg", new ImageDownloadTask.ImageDownloadTaskListener() {
            @Override
            public void onFileSaved(File file) {
                if (getActivity() == null) {
                    return;
                }
                // On success the file is attached and the flow goes on to the chosen platform.
                config.setImagePath(file.getAbsolutePath());
                showShareDialog(config);
            }

            @Override
            public void onFailed(String msg) {
                if (getActivity() == null) {
                    return;
                }
                showToast(msg);
            }
        }).execute();
    }


    @JavascriptInterface
    public void setAlarm(String param) {
        final JSONObject jsonObject = decodeParams(param);
        // runNative stores the alarm's params under "alarm_" plus its id, starts the server sync,
        // and answers the page with status 0 before the server replies.
        handleRequest(jsonObject, "setAlarm", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                }
            }
        });
    }


    /**
     * Maps 2 to "qq" and 10 to "qzone"; every other value, -1 included, gives "other". Example:
     * getPlatformName(5) returns "other".
     */
    public String getPlatformName(int type) {
        String result;
        switch (type) {
            case -1:
                result = "other";
                break;
            case 2:
                result = qqName;
                break;
            case 10:
                result = qzoneName;
                break;
            default:
                result = "other";
                break;
        }
        return result;
    }

    @JavascriptInterface
    public void closeWeb(String param) {
        final JSONObject jsonObject = decodeParams(param);
        handleRequest(jsonObject, "closeWeb", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                } else {
                    // getActivity() is not null here: JsRequestCallback.onResult(boolean) returns
                    // before calling this when the activity is null or finishing, and it calls
                    // this on the same main-thread pass.
                    getActivity().finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void accountStatus(String param) {
        final JSONObject jsonObject = decodeParams(param);
        // runNative answers {"login": bool, "phone": bool} from the stored sign-in state and the
        // application's phone flag.
        handleRequest(jsonObject, "accountStatus", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                }
            }
        });
    }


    @JavascriptInterface
    public void doShare(final String param) {
        final JSONObject jsonObject = decodeParams(param);
        handleRequest(jsonObject, "doShare", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                } else {
                    // Passes the raw string rather than the decoded object; shareFromJson reads it
                    // again through getParamsObject. The share's final outcome reaches the page
                    // later on the "doShare" callback, through reportShare or saveToGallery.
                    shareFromJson(param);
                }
            }
        });
    }

    @JavascriptInterface
    public void checkApi(final String param) {
        final JSONObject jsonObject = decodeParams(param);
        handleRequest(jsonObject, "checkApi", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                } else {
                    try {
                        // Reads the "param" array of the decoded request and answers every listed
                        // name with true. Example: {"param":["doShare","clip"]} answers
                        // {"doShare":true,"clip":true}, and duplicates collapse into one key.
                        // Without the array, arrays is null, the exception is swallowed, and the
                        // page gets no answer.
                        final JSONObject jsonObject = decodeParams(param);
                        JSONArray arrays = jsonObject.optJSONArray("param");
                        String[] s = new String[arrays.length()];
                        for (int i = 0; i < arrays.length(); i++) {
                            s[i] = arrays.getString(i);
                        }
                        JSONObject obj = new JSONObject();
                        for (String s1 : s) {
                            obj.put(s1, true);
                        }
                        dispatchCallback(getResult("checkApi"), obj, 0);
                    } catch (Exception e) {
                    }

                }
            }
        });
    }

    /**
     * Asks the system crop screen for a crop. aspectX is fixed at 1, and aspectY and the output
     * size come from AppUtils.getCropParams. The outputs are Floats cut down by intValue, for
     * example 639.9f becomes 639. With isWith true the crop comes back as a bitmap in the "data"
     * extra under request code 4. Otherwise it goes to imagePath under request code 5.
     */
    public void cropImage(Uri uri, boolean isWith) {
        HashMap<String, Object> map = AppUtils.getCropParams(MyApplication.getInstance(), uri.getPath());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是裁剪框宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", (Serializable) map.get("scale"));
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", ((Float) map.get("outputX")).intValue());
        intent.putExtra("outputY", ((Float) map.get("outputY")).intValue());
        intent.putExtra("return-data", isWith);
        if (!isWith) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, isWith ? 4 : 5);
    }

    /**
     * Attached to every new ShareHelper and also called for "com.octinn.login" broadcasts. Its
     * body is empty, so neither event does anything here.
     */
    ShareResultListener loginListener = new ShareResultListener() {
        @Override
        public void onShareResult() {
        }
    };

    /**
     * 分享是否成功结果广播
     */
    BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        // Branches on the four actions registered in onActivityCreated. Share results from
        // ShareHelper and from WeChat use different extra keys but both end in reportShare. A pay
        // result passes payCode straight through as the page's status, and -2 is used when the
        // extra is absent.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.octinn.login")) {
                loginListener.onShareResult();
            } else if (intent.getAction().equals("com.octinn.shareresult")) {
                boolean shareSuccess = intent.getBooleanExtra("share", false);
                String type = intent.getStringExtra("shareitem");
                reportShare(shareSuccess, type);
            } else if (intent.getAction().equals("com.octinn.payview")) {
                int payStatus = intent.getIntExtra("payCode", -2);
                dispatchCallback(getResult("payView"), null, payStatus);
            } else if (intent.getAction().equals("com.octinn.weixin")) {
                boolean shareSuccess = intent.getBooleanExtra("wx_share", false);
                String type = intent.getStringExtra("wx_item");
                reportShare(shareSuccess, type);
            }
        }
    };

    /**
     * Returns the first binding whose type matches, and null for a null or empty list or when
     * nothing matches.
     */
    private AccountBinding findThirdAccount(int type, ArrayList<AccountBinding> ls) {
        if (ls == null || ls.size() == 0) {
            return null;
        }
        for (AccountBinding ac : ls) {
            if (ac.getType() == type) {
                return ac;
            }
        }
        return null;
    }

    @JavascriptInterface
    public void thirdBound(String param) {
        final JSONObject jsonObject = decodeParams(param);
        // runNative looks up the binding of the requested "type", which defaults to
        // AccountBinding.TYPE_WEIXIN when the page sends none. It answers with that account's
        // details, or status 1 when there is no signed-in user or no matching binding.
        handleRequest(jsonObject, "thirdBound", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                }
            }
        });
    }

    private void sendThirdBoundInfo(AccountBinding accountBinding) {
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so missing account fields are left
            // out of the answer instead of sent as null.
            object.put("nickName", accountBinding.getNickName());
            object.put("avatar", accountBinding.getAvatar());
            object.put("unionId", accountBinding.getUnionId());
            object.put("token", accountBinding.getToken());
            dispatchCallback(getResult("thirdBound"), object, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 短信发送
     */
    public void sms(ShareContent config) {
        // "smsto:" carries no number, so the user picks the recipient in the SMS app. The image is
        // attached only when its file exists on disk.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", config.getText());
        if (config.getImageFile() != null && config.getImageFile().exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(config.getImageFile()));
        }
        startActivity(intent);
    }

    /**
     * 系统分享
     */
    public void system(ShareContent config) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Uses MIME type "image/plain" with a file stream when an image path is set, and
        // "text/plain" otherwise. In both cases the text is the share text followed directly by
        // ShareContent's URL for "other".
        if (StringUtils.isNotEmpty(config.getImagePath())) {
            shareIntent.setType("image/plain");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(config.getImagePath())));
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, config.getText() + config.getShareUrl("other"));
        startActivity(shareIntent);
    }

    /**
     * 呼出分享面板
     */
    public void showShareDialog(ShareContent config) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // With no items the full panel opens. With exactly one item the content's type picks a
        // direct target: weixin and weixin_timeline go to shareToWeixin with true and false, qq to
        // shareToQQ, sms to the SMS app, qzone and txweibo to the system share sheet. Any other or
        // empty type shares nothing. With more items, a panel limited to them opens.
        final int[] items = shareHelper.getShareItems(config.getType());
        if (items == null || items.length == 0) {
            shareHelper.showAllShareDialog(getActivity(), config, new int[0], null);
            return;
        }
        if (items.length == 1) {
            if (StringUtils.isNotEmpty(config.getType())) {
                if (config.getType().equals(wxName)) {

                    shareHelper.shareToWeixin(config, getActivity(), true);
                } else if (config.getType().equals(qzoneName)) {

                    system(config);
                } else if (config.getType().equals(qqName)) {

                    shareHelper.shareToQQ(config, getActivity());
                } else if (config.getType().equals(smsName)) {

                    sms(config);
                } else if (config.getType().equals(wxTimelineName)) {
                    shareHelper.shareToWeixin(config, getActivity(), false);
                } else if (config.getType().equals(txWeiboName)) {

                    system(config);
                }
            }
            return;
        }
        shareHelper.showShareDialog(getActivity(), "分享", config, items, new int[0], null);
    }

    /**
     * 给分享内容注入默认值
     */
    public void fillShareDefaults(ShareContent config) {
        // Fills defaults in an order that matters. The description is decided before the text is
        // defaulted, so with empty title and text the result is title "心意点点", description
        // "来自心意点点的分享" and text "来自心意点点的分享。". Defaulting the text first would make the description
        // copy the text with its full stop.
        if (StringUtils.isEmpty(config.getTitle())) {
            config.setTitle("心意点点");
        }
        if (StringUtils.isEmpty(config.getText())) {
            config.setDescription("来自心意点点的分享");
        } else {
            config.setDescription(config.getText());
        }
        if (StringUtils.isEmpty(config.getText())) {
            config.setText("来自心意点点的分享。");
        }

    }

    /**
     * 保存图片到相册
     */
    public void saveToGallery(String path) {
        // Both outcomes answer the page's "doShare" callback with status 0, so the page must read
        // "result", either "save_success" or "save_failure", to tell them apart. Both return early
        // when the fragment is detached.
        UploadUtils.upload(getActivity(), path, new ImageDownloadTask.ImageDownloadTaskListener() {
            @Override
            public void onFileSaved(File file) {
                if (getActivity() == null) {
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("result", "save_success");
                    dispatchCallback(getResult("doShare"), object, 0);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailed(String msg) {
                if (getActivity() == null) {
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("result", "save_failure");
                    dispatchCallback(getResult("doShare"), object, 0);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * 汇报分享结果
     */
    public void reportShare(boolean success, String type) {
        // The page's doShare callback always gets {"type": type} with status 0, whatever the
        // outcome. The analytics map uses the type as key, with "0" for success and "1" for
        // failure. Example: a successful "qq" share sends {"qq":"0"}.
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchCallback(getResult("doShare"), object, 0);
        if (StringUtils.isNotEmpty(umengEventId)) {
            Map<String, String> map = new HashMap<>();
            map.put(type, success ? "0" : "1");
            MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(), umengEventId, map);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result first goes to ShareHelper, QQ and the SNS helper. Then the fragment's own
        // request codes are checked: 0 city, 2 camera, 3 gallery, 4 crop returning a bitmap, 5
        // crop written to a file, 6 login.
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (shareHelper != null) {
            shareHelper.onShareActivityResult(requestCode, resultCode, data);
        }
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        if (snsHelper != null) {
            snsHelper.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 6 answers login: the signed-in user goes to the page, or code 1.
        if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK && PrefUtils.isLoggedIn(MyApplication.getInstance())) {
                dispatchCallback(getResult("login"), buildUserJson(), 0);
            } else {
                dispatchCallback(getResult("login"), null, 1);
            }
        }
        // The chosen City comes back as a Serializable extra. If it is missing, the exception is
        // swallowed and the page gets no answer. A cancel or empty result answers status 1.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                City city = (City) data.getSerializableExtra("city");
                JSONObject object = new JSONObject();
                try {
                    object.put("cityName", city.getName());
                    object.put("cityId", city.getId());
                    dispatchCallback(getResult("chooseCity"), object, 0);
                } catch (Exception e) {

                }
            } else {
                dispatchCallback(getResult("chooseCity"), null, 1);
            }

        }

        //拍照
        if (requestCode == 2) {
            // Without crop the file at imagePath is decoded whatever the result code.
            // BitmapFactory.decodeFile returns null when the file is missing or unreadable, and
            // that null travels through ConvertIntentTask to handleBitmapResult, which answers
            // status 1.
            if (!cropEnabled) {
                try {
                    new ConvertIntentTask(this).execute(BitmapFactory.decodeFile(imagePath));
                } catch (Exception e) {
                    dispatchCallback(getResult("chooseImage"), null, 1);
                }
                return;
            }
            // With crop, a cancelled capture or an empty path answers status 1. Otherwise the
            // photo goes to the crop screen, which returns under request code 4.
            if (resultCode != Activity.RESULT_OK || !StringUtils.isNotEmpty(imagePath)) {
                dispatchCallback(getResult("chooseImage"), null, 1);
                return;
            }
            File fl = new File(imagePath);
            cropImage(Uri.fromFile(fl), true);
        }

        //本地图片
        if (requestCode == 3) {
            if (!cropEnabled) {
                try {
                    // Without crop the picked picture is decoded here on the main thread, and the
                    // stream is closed before conversion. A null result intent makes
                    // data.getData() throw, and the catch answers status 1.
                    InputStream is = getActivity().getContentResolver().openInputStream(data.getData());
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                    new ConvertIntentTask(this).execute(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    dispatchCallback(getResult("chooseImage"), null, 1);
                }
                return;
            }
            if (data == null) {
                dispatchCallback(getResult("chooseImage"), null, 1);
                return;
            }
            // With crop the gallery URI goes straight to the crop screen, which returns under
            // request code 4.
            cropImage(data.getData(), true);
        }

        //剪切后图片
        if (requestCode == 4) {
            if (data == null) {
                dispatchCallback(getResult("chooseImage"), null, 1);
                return;
            }
            Bundle extras = data.getExtras();
            if (extras == null) {
                dispatchCallback(getResult("chooseImage"), null, 1);
                return;
            }
            // A crop that returned no "data" bitmap gives null here, and handleBitmapResult turns
            // that into status 1.
            Bitmap bitmap = extras.getParcelable("data");
            new ConvertIntentTask(this).execute(bitmap);
        } else if (requestCode == 5) {
            if (!StringUtils.isNotEmpty(imagePath)) {
                dispatchCallback(getResult("chooseImage"), null, 1);
                return;
            }
            File file = new File(imagePath);
            if (!file.exists()) {
                dispatchCallback(getResult("chooseImage"), null, 1);
                return;
            }
            // Reads the cropped file that the crop screen wrote to imagePath, after checking that
            // the path is set and the file exists.
            new ConvertIntentTask(this).execute(BitmapFactory.decodeFile(imagePath));
        }
    }

    /**
     * Scales, saves and publishes the converted picture. Null answers status 1 on the
     * "chooseImage" callback, as do exceptions while scaling or saving. A save that succeeds is
     * reported by saveToGallery on the "doShare" callback.
     */
    public void handleBitmapResult(Bitmap bitmap) {
        if (bitmap == null) {
            dispatchCallback(getResult("chooseImage"), null, 1);
            return;
        }
        String path = Environment.getExternalStorageDirectory().toString() + "/365Xinyidiandian/images";
        File filee = new File(path);
        if (!filee.exists()) {
            filee.mkdirs();
        }
        String imageName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
        // This local shadows the field, so the camera path in the field is not changed by this
        // method.
        String imagePath = path + "/" + imageName;
        //缩放到宽高都不小于640
        try {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            // The scale is the larger of the two ratios. Example: 1280×960 gives 0.5 and about
            // 0.667, so 0.667 is used and the result is about 853×640. For 320×480 the ratios are
            // 2 and 1.333, so the picture is doubled to 640×960.
            float fw = 640 / width;
            float fh = 640 / height;
            bitmap = ImageUtils.scaleBitmap(bitmap, fw > fh ? fw : fh);
            ImageUtils.saveBitmap(bitmap, imagePath);
            saveToGallery(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
            dispatchCallback(getResult("chooseImage"), null, 1);
        }
    }

    /**
     * Receives QQ results forwarded from onActivityResult. It only shows toasts; a non-null
     * completion response is not read here.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (response == null) {
                showToast("授权失败");
            }
        }

        @Override
        public void onError(UiError e) {
            showToast("授权失败");
        }

        @Override
        public void onCancel() {
            showToast("授权取消");
        }
    };

    boolean pendingFlag = false;

    /**
     * On every resume the page's "onLifeCycle" callback receives {"method":"onResume"} with status
     * 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", 0);
            JSONObject reJson = new JSONObject();
            reJson.put("method", "onResume");
            jsonObject.put("ret", reJson);
            dispatchCallback(getResult("onLifeCycle"), reJson, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call makes a new ShareHelper and reads every field with optString, so a missing key
     * becomes "". When a picture URL exists, its download opens the share. The thumbnail download
     * then only attaches its file, unless there is no picture URL, in which case it opens the
     * share. With neither URL the share opens at once. Any exception, for example from parsing,
     * ends in a toast.
     */
    public void shareFromJson(String data) {
        shareHelper = new ShareHelper();
        shareHelper.setResultListener(loginListener);
        try {
            JSONObject paramsObj = getParamsObject(data);
            ShareContent content = new ShareContent();
            content.setPicUrl(paramsObj.optString("pic_url"));
            content.setText(paramsObj.optString("text"));
            content.setThumbUrl(paramsObj.optString("thumb_url"));
            content.setTitle(paramsObj.optString("title"));
            content.setUrl(paramsObj.optString("url"));
            content.setType(paramsObj.optString("type"));
            content.setEvent(paramsObj.optString("event"));
            /**
             * 运营区数据统计
             */
            content.setOiEvent(paramsObj.optString("oiEvent"));
            /**
             * 分享到微信小程序
             */
            content.setMiniProgramPath(paramsObj.optString("miniProgramPath"));
            content.setMiniProgramUserName(paramsObj.optString("miniProgramUserName"));
            content.setQrCode(paramsObj.optString("qrCode"));
            content.setQrCodeBgUrl(paramsObj.optString("qrCodeBg_url"));
            content.setQrCodeUrl(paramsObj.optString("qrCode_url"));

            fillShareDefaults(content);
            //检测二维码是否存在
            if (content.getType().contains(wxTimelineName)) {
                if (!TextUtils.isEmpty(content.getQrImageUrl())) {
                    // A thumbnail URL is downloaded once below, and its download opens the share.
                    if (TextUtils.isEmpty(content.getThumbUrl())) {
                        downloadQrCode(content);
                    }
                }
            }
            if (StringUtils.isNotEmpty(content.getPicUrl()) || StringUtils.isNotEmpty(content.getThumbUrl())) {
                if (StringUtils.isNotEmpty(content.getThumbUrl())) {
                    downloadThumbnail(content);
                }
                if (StringUtils.isNotEmpty(content.getPicUrl())) {
                    downloadPicture(content);
                }
                return;
            }
            showShareDialog(content);
        } catch (Exception e) {
            showToast("分享参数不对");
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void OIEvent(String param) {
        final JSONObject jsonObject = decodeParams(param);
        handleRequest(jsonObject, "OIEvent", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, and so does a null
        // activity. Either way the catch also skips the two release steps after it, since they
        // share one try block.
        try {//防止没有注册时的错误
            getActivity().unregisterReceiver(shareResultReceiver);
            clearHandlers();//释放掉原有的handler
            releaseWebView();//释放掉webview
        } catch (Exception e) {
        }

    }


    /**
     * The WebView is detached from its parent before destroy, and the shared webView field is then
     * set to null, so later code must check it. System.gc() is only a request to the runtime.
     */
    private void releaseWebView() {//将WebView从当前的ViewTree中移除后再销毁
        if (null != webView) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
        }
        webView = null;
        System.gc();
    }


    /**
     * 释放掉当前类中含有Handler属性的对象所引起的内存泄露
     */
    private void clearHandlers() {
        try {
            // getDeclaredFields lists only fields declared by the runtime class, not inherited
            // ones. Only Handler fields whose looper is the main looper are cleared, and
            // removeCallbacksAndMessages(null) drops all their pending work. The fields
            // BaseJSFragment itself declares include no Handler.
            Field[] fields = getClass().getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    field.setAccessible(true);
                    if (Handler.class.isAssignableFrom(field.getType())) {
                        Handler handler = (Handler) field.get(this);
                        if (handler != null && handler.getLooper() == Looper.getMainLooper()) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        field.setAccessible(false);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 友盟页面事件统计
     */
    @JavascriptInterface
    public void umengEvent(String params) {
        final JSONObject jsonObject = decodeParams(params);
        // runNative reads the event id from "event", falling back to "eventId", and sends it with
        // "label" when that is non-empty. An empty id sends nothing.
        handleRequest(jsonObject, "umengEvent", new JsRequestCallback() {
            @Override
            public void onResult(String error, Object data) {
                if (error != null) {
                    showToast(error);
                }
            }
        });
    }

    /**
     * 打开外链
     */
    @JavascriptInterface
    public void openSysWeb(String params) {
        final JSONObject jsonObject = decodeParams(params);
        // runNative opens the "url" value with ACTION_VIEW in whatever app handles it; an empty
        // url does nothing, and no handler gives a toast.
        handleRequest(jsonObject, "openSysWeb", new JsRequestCallback() {
            @Override
            public void onResult(String error, Object data) {
                if (error != null) {
                    showToast(error);
                }
            }
        });
    }

    /**
     * 删除闹钟
     */
    @JavascriptInterface
    public void delAlarm(String params) {
        final JSONObject jsonObject = decodeParams(params);
        // runNative removes the stored "alarm_" key for the id, syncs the alarm with action
        // "delete", and answers status 0.
        handleRequest(jsonObject, "delAlarm", new JsRequestCallback() {
            @Override
            public void onResult(String error, Object data) {
                if (error != null) {
                    showToast(error);
                }
            }
        });
    }


    /**
     * Opens a gallery picker under request code 3. When no app can handle it, a toast is shown and
     * the page's chooseImage callback gets status 1 at once.
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            showToast("没有找到相册相关可用程序");
            dispatchCallback(getResult("chooseImage"), null, 1);
        }
    }

    /**
     * 加载二维码
     */
    public void downloadQrCode(final ShareContent config) {
        if (StringUtils.isNotEmpty(config.getQrImageUrl())) {
            // The QR image is cached as "q" plus its URL's hashCode plus ".png". A failed download
            // is ignored, so on this path no share opens and the page hears nothing.
            new ImageDownloadTask(config.getQrImageUrl(), shareDir, "q" + config.getQrImageUrl().hashCode() + ".png", new ImageDownloadTask.ImageDownloadTaskListener() {
                @Override
                public void onFileSaved(File file) {
                    mergeQrImage(config, file, BitmapFactory.decodeFile(file.getAbsolutePath()));
                }

                @Override
                public void onFailed(String msg) {
                }
            }).execute();
        }
    }

    /**
     * 二维码合成到图片中
     */
    private void mergeQrImage(ShareContent config, File file, Bitmap bitmap) {
        // Any failure while decoding, drawing or saving ends with a toast, and then nothing is shared.
        try {
            // The picture is scaled to the QR image's width and the canvas stacks the picture
            // above the QR image. Example: QR 750×300 and picture 500×400 give scale 1.5, picture
            // 750×600, canvas 750×900, picture in rows 0–600 and QR in rows 600–900.
            Bitmap qrBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            float qrsScale = qrBitmap.getWidth() / (float) bitmap.getWidth();
            bitmap = ImageUtils.scaleBitmap(bitmap, qrsScale);
            Bitmap tarBitmap = Bitmap.createBitmap(qrBitmap.getWidth(), qrBitmap.getHeight() + bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tarBitmap);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, src, null);
            canvas.drawBitmap(qrBitmap, new Rect(0, 0, qrBitmap.getWidth(), qrBitmap.getHeight()),
                    new Rect(0, bitmap.getHeight(), tarBitmap.getWidth(), tarBitmap.getHeight()), null);
            if (!TextUtils.isEmpty(config.getQrCodeText())) {
                // A 220×220 code is drawn 30 pixels from the right edge (left = width − 250, right
                // = width − 30) and centred in the QR band. In the 750×300 example top is 40, so
                // the code covers x 500–720 and y 640–860. This path then saves and returns,
                // skipping any bottom image.
                Bitmap codeBitmap = CodeUtils.createImage(config.getQrCodeText(), 220, 220, null);
                Rect qrRect = new Rect(0, 0, codeBitmap.getWidth(), codeBitmap.getHeight());
                int top = (qrBitmap.getHeight() - 220) / 2;
                int left = tarBitmap.getWidth() - 250;
                int right = tarBitmap.getWidth() - 30;
                canvas.drawBitmap(codeBitmap, qrRect,
                        new Rect(left, bitmap.getHeight() + top, right, bitmap.getHeight() + top + 220), null);
                saveAndShare(config, tarBitmap);
                return;
            }
            // A bottom image URL adds a third band below; without one the two-band canvas is saved
            // and shared.
            if (!TextUtils.isEmpty(config.getBottomImageUrl())) {
                downloadAndComposite(config, bitmap, qrBitmap, tarBitmap, canvas);
            } else {
                saveAndShare(config, tarBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("分享图片生成失败");
        }
    }

    private void saveAndShare(ShareContent config, Bitmap tarBitmap) {
        BufferedOutputStream bos = null;
        Bitmap mBitmap = tarBitmap;
        String path = Environment.getExternalStorageDirectory().toString() + "/365Shengri/share";
        File myCaptureFile = new File(path);
        if (!myCaptureFile.exists()) {
            myCaptureFile.mkdirs();
        }
        // File names are the current time in milliseconds plus ".png"; the quality value is
        // ignored for PNG since that format is lossless.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(path, fileName);//将要保存图片的路径
        try {
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
            mBitmap.recycle();
            showToast("分享图片保存失败");
            return;
        }
        config.setImagePath(path + File.separator + fileName);
        // The bitmap is recycled right after writing, so callers must not draw with it afterwards.
        // When the write fails, nothing is shared.
        mBitmap.recycle();
        showShareDialog(config);
    }

    /**
     * 合成底部广告图
     */
    public void downloadAndComposite(final ShareContent config, final Bitmap bitmap, final Bitmap qrBitmap, final Bitmap tarBitmap, Canvas canvas) {
        // Cached under "q" plus the bottom URL's hashCode. The final image stacks the picture
        // stretched to full width, the QR image, then the bottom image scaled to the QR width.
        // Example: a 375×100 bottom with QR width 750 becomes 750×200, so with the earlier 600 and
        // 300 bands the result is 750×1100. A file that cannot be decoded shares the two-band
        // image instead; a failed download shares nothing.
        new ImageDownloadTask(config.getBottomImageUrl(), shareDir, "q" + config.getBottomImageUrl().hashCode() + ".png", new ImageDownloadTask.ImageDownloadTaskListener() {
            @Override
            public void onFileSaved(File file) {
                Bitmap botBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (botBitmap == null) {
                    saveAndShare(config, tarBitmap);
                    return;
                }
                float botScale = qrBitmap.getWidth() / (float) botBitmap.getWidth();
                botBitmap = ImageUtils.scaleBitmap(botBitmap, botScale);
                Bitmap endBitmap = Bitmap.createBitmap(qrBitmap.getWidth(), bitmap.getHeight() + qrBitmap.getHeight() + botBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas framBitMap = new Canvas(endBitmap);
                framBitMap.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new Rect(0, 0, endBitmap.getWidth(), bitmap.getHeight()), null);
                framBitMap.drawBitmap(qrBitmap, new Rect(0, 0, qrBitmap.getWidth(), qrBitmap.getHeight()),
                        new Rect(0, bitmap.getHeight(), endBitmap.getWidth(), bitmap.getHeight() + qrBitmap.getHeight()), null);
                framBitMap.drawBitmap(botBitmap, 0, qrBitmap.getHeight() + bitmap.getHeight(), null);
                saveAndShare(config, endBitmap);
            }

            @Override
            public void onFailed(String msg) {
            }
        }).execute();
    }

    /**
     * 加载缩略图
     */
    public void downloadThumbnail(final ShareContent config) {
        if (StringUtils.isNotEmpty(config.getThumbUrl())) {
            // The suffix is added only to the request URL; the cache name is "t" plus the hash of
            // the bare thumbnail URL. A finished download sets thumbFile; without a picture URL
            // it also opens the share.
            new ImageDownloadTask(config.getThumbUrl() + "?imageslim", shareDir, "t" + config.getThumbUrl().hashCode() + ".jpg", new ImageDownloadTask.ImageDownloadTaskListener() {
                @Override
                public void onFileSaved(File file) {
                    config.setThumbFile(file);
                    if (StringUtils.isEmpty(config.getPicUrl())) {
                        showShareDialog(config);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    if (StringUtils.isEmpty(config.getPicUrl())) {
                        showShareDialog(config);
                    }
                }
            }).execute();
        }
    }

    @JavascriptInterface
    public void requireContacts(String params) {
        final JSONObject jsonObject = decodeParams(params);
        handleRequest(jsonObject, "requireContacts", new JsRequestCallback() {
            @Override
            public void onResult(String error, Object data) {
                if (error != null) {
                    showToast(error);
                }
            }
        });
    }

    @JavascriptInterface
    public void loadUserSetting(String params) {
        final JSONObject jsonObject = decodeParams(params);
        handleRequest(jsonObject, "loadUserSetting", new JsRequestCallback() {
            @Override
            public void onResult(String errorMsg, Object data) {
                if (errorMsg != null) {
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * Tool requests made through a JsRequestCallback remember their function and parameters in
     * it, so that once the tool is allowed its native side runs for that function.
     */
    @Override
    public void handleRequest(JSONObject params, String functionName, com.dorvevik.mind.ResultCallback cb) {
        // Null params become an empty object so that runNative's opt calls cannot fail on null.
        // Both fields are set before the superclass runs, so they are ready even if it answers the
        // callback straight away.
        if (cb instanceof JsRequestCallback) {
            ((JsRequestCallback) cb).functionName = functionName;
            ((JsRequestCallback) cb).params = params == null ? new JSONObject() : params;
        }
        super.handleRequest(params, functionName, cb);
    }

    /**
     * Answer of a page's tool request, as the bridge methods read it: onResult(errorMsg, data)
     * with errorMsg null once the tool is allowed and its native side has run (data is what that
     * gave, if anything), or the reason it did not run.
     */
    public abstract class JsRequestCallback implements com.dorvevik.mind.ResultCallback {
        /**
         * Filled in by handleRequest and read by runNative once the tool is allowed.
         */
        String functionName;
        JSONObject params = new JSONObject();

        public abstract void onResult(String errorMsg, Object data);

        @Override
        public void onStart() {
        }

        /** Page script calls arrive on the bridge thread; answers are handled on the main thread. */
        private boolean postToMainThread(Runnable r) {
            // Returns false on the main thread, so the caller goes on inline. Elsewhere it posts
            // the work and returns true so the caller stops. With no activity nothing is posted
            // and the call is dropped.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return false;
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(r);
            }
            return true;
        }

        @Override
        public void onResult(final boolean allowed) {
            // The posted runnable calls onResult(allowed) again on the main thread, where
            // postToMainThread returns false and the checks below run.
            if (postToMainThread(new Runnable() {
                @Override
                public void run() {
                    onResult(allowed);
                }
            })) {
                return;
            }
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (!allowed) {
                onResult("该页面没有使用此功能的权限", null);
                return;
            }
            Object data;
            // Any exception from runNative, a JSONException or a runtime failure, becomes one
            // generic message for the bridge method.
            try {
                data = runNative(functionName, params);
            } catch (Exception e) {
                onResult("操作失败，请稍后再试", null);
                return;
            }
            onResult(null, data);
        }

        @Override
        public void onError() {
            if (postToMainThread(new Runnable() {
                @Override
                public void run() {
                    onError();
                }
            })) {
                return;
            }
            // A network failure reaches the bridge method as an error message only while the
            // activity is alive.
            if (getActivity() != null && !getActivity().isFinishing()) {
                onResult("请求失败，请检查网络", null);
            }
        }
    }

    /** The signed-in user as the page reads it: uid, name, avatar, gender, token. */
    JSONObject buildUserJson() {
        // uid and token are always put, and a null value drops its key. Name, avatar and gender
        // are added only when a user object is stored.
        JSONObject object = new JSONObject();
        Context context = MyApplication.getInstance();
        try {
            object.put("uid", PrefUtils.getUid(context));
            object.put("token", PrefUtils.getToken(context));
            com.dorvevik.mind.entity.UserInfo user = PrefUtils.getUser(context);
            if (user != null) {
                object.put("name", user.getName());
                object.put("avatar", user.getAvatar());
                object.put("gender", user.getGender());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private android.content.SharedPreferences bridgePrefs() {
        // Private preferences file holding "notice_switch" and one "alarm_<id>" entry per stored
        // alarm.
        return MyApplication.getInstance().getSharedPreferences("js_bridge", Context.MODE_PRIVATE);
    }

    /**
     * The native side of each bridge function, run once the page may use it. It answers the page
     * itself where the answer is known at once; the returned value goes to the bridge method's
     * callback (chooseImage: Boolean when the picture is to be cropped; getNoticeSwitch: "true"
     * or "false").
     */
    Object runNative(String functionName, JSONObject params) throws JSONException {
        // Chooses the native work by function name. A null name or a detached fragment returns
        // null without answering the page.
        Context context = getActivity();
        if (functionName == null || context == null) {
            return null;
        }
        if ("clip".equals(functionName)) {
            // Copies "text", falling back to "content", or an empty string when both are missing,
            // then answers status 0.
            String text = params.optString("text", params.optString("content"));
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", text));
            dispatchCallback(getResult("clip"), null, 0);
            return null;
        }
        if ("chooseImage".equals(functionName)) {
            return params.optBoolean("crop") ? Boolean.TRUE : null;
        }
        if ("login".equals(functionName)) {
            // A signed-in user is answered at once. Otherwise the login screen opens under request
            // code 6, and onActivityResult answers later.
            if (PrefUtils.isLoggedIn(context)) {
                dispatchCallback(getResult("login"), buildUserJson(), 0);
            } else {
                Intent intent = new Intent(context, com.dorvevik.mind.LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivityForResult(intent, 6);
            }
            return null;
        }
        if ("payView".equals(functionName)) {
            // The pay screen answers on "com.octinn.payview", which shareResultReceiver hands on.
            Intent intent = new Intent(context, com.dorvevik.mind.StorePayActivity.class);
            // The order id is read from "orderId", falling back to "oid".
            intent.putExtra("orderId", params.optString("orderId", params.optString("oid")));
            intent.putExtra("name", params.optString("name"));
            intent.putExtra("price", params.optString("price"));
            intent.putExtra("amount", params.optInt("amount"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
            return null;
        }
        if ("chooseCity".equals(functionName)) {
            Intent intent = new Intent(context, com.dorvevik.mind.ChooseCityActivity.class);
            intent.putExtra("save", false);
            startActivityForResult(intent, 0);
            return null;
        }
        if ("getNoticeSwitch".equals(functionName)) {
            // Read as true when the switch was never stored.
            return String.valueOf(bridgePrefs().getBoolean("notice_switch", true));
        }
        if ("setNoticeSwitch".equals(functionName)) {
            // Only the exact lowercase "on" turns the switch on; "ON", any other value or a
            // missing status stores off.
            boolean on = "on".equals(params.optString("status"));
            bridgePrefs().edit().putBoolean("notice_switch", on).apply();
            JSONObject result = new JSONObject();
            result.put("status", on ? "on" : "off");
            dispatchCallback(getResult("setNoticeSwitch"), result, 0);
            return null;
        }
        if ("setAlarm".equals(functionName) || "delAlarm".equals(functionName)) {
            // A missing id gives "", so the key becomes "alarm_". Example: {"id":"7"} is stored
            // under "alarm_7" and synced as {"id":"7","action":"set"}. The copy made through
            // toString keeps the added "action" out of the params the callback holds.
            String id = params.optString("id");
            boolean set = "setAlarm".equals(functionName);
            if (set) {
                bridgePrefs().edit().putString("alarm_" + id, params.toString()).apply();
            } else {
                bridgePrefs().edit().remove("alarm_" + id).apply();
            }
            JSONObject alarm = new JSONObject(params.toString());
            alarm.put("action", set ? "set" : "delete");
            syncAlarm(alarm.toString());
            dispatchCallback(getResult(functionName), null, 0);
            return null;
        }
        if ("checkAlarm".equals(functionName)) {
            JSONObject result = new JSONObject();
            // Only the local store is checked; the server is not asked.
            result.put("exist", bridgePrefs().contains("alarm_" + params.optString("id")));
            dispatchCallback(getResult("checkAlarm"), result, 0);
            return null;
        }
        if ("getUser".equals(functionName)) {
            if (PrefUtils.isLoggedIn(context)) {
                dispatchCallback(getResult("getUser"), buildUserJson(), 0);
            } else {
                dispatchCallback(getResult("getUser"), null, 1);
            }
            return null;
        }
        if ("accountStatus".equals(functionName)) {
            JSONObject result = new JSONObject();
            // "phone" comes from the application object, not from the stored user.
            result.put("login", PrefUtils.isLoggedIn(context));
            result.put("phone", MyApplication.getInstance().hasPhone());
            dispatchCallback(getResult("accountStatus"), result, 0);
            return null;
        }
        if ("thirdBound".equals(functionName)) {
            com.dorvevik.mind.entity.UserInfo user = PrefUtils.getUser(context);
            // A missing "type" falls back to AccountBinding.TYPE_WEIXIN; with no stored user the
            // lookup is skipped and status 1 is sent.
            AccountBinding binding = user == null ? null
                    : findThirdAccount(params.optInt("type", AccountBinding.TYPE_WEIXIN), user.getAccountBindings());
            if (binding != null) {
                sendThirdBoundInfo(binding);
            } else {
                dispatchCallback(getResult("thirdBound"), null, 1);
            }
            return null;
        }
        if ("OIEvent".equals(functionName)) {
            // The same share flow as doShare, fed with the decoded params serialised back to a
            // string.
            shareFromJson(params.toString());
            return null;
        }
        if ("umengEvent".equals(functionName)) {
            // The label form of the event is sent only when "label" is non-empty; an empty event
            // id sends nothing.
            String event = params.optString("event", params.optString("eventId"));
            if (StringUtils.isNotEmpty(event)) {
                String label = params.optString("label");
                if (StringUtils.isNotEmpty(label)) {
                    MobclickAgent.onEvent(context, event, label);
                } else {
                    MobclickAgent.onEvent(context, event);
                }
            }
            return null;
        }
        if ("openSysWeb".equals(functionName)) {
            String url = params.optString("url");
            if (StringUtils.isNotEmpty(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    showToast("没有可以打开链接的程序");
                }
            }
            return null;
        }
        if ("requireContacts".equals(functionName)) {
            // The answer carries both the flag and a status, 0 when granted and 1 when not.
            boolean granted = android.support.v4.content.ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.READ_CONTACTS) == android.content.pm.PackageManager.PERMISSION_GRANTED;
            JSONObject result = new JSONObject();
            result.put("granted", granted);
            dispatchCallback(getResult("requireContacts"), result, granted ? 0 : 1);
            return null;
        }
        if ("loadUserSetting".equals(functionName)) {
            JSONObject result = new JSONObject();
            result.put("notice", bridgePrefs().getBoolean("notice_switch", true) ? "on" : "off");
            dispatchCallback(getResult("loadUserSetting"), result, 0);
            return null;
        }
        // closeWeb, doShare, checkApi and openWeixin act in their own callbacks.
        return null;
    }

    /** Turns a taken or picked picture into the page's image on a worker thread. */
    static class ConvertIntentTask extends android.os.AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * A weak reference, so a running task does not keep the fragment alive after it is gone.
         */
        private final java.lang.ref.WeakReference<BaseJSFragment> fragmentRef;

        ConvertIntentTask(BaseJSFragment fragment) {
            this.fragmentRef = new java.lang.ref.WeakReference<BaseJSFragment>(fragment);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            // A null or missing bitmap comes out as null, which handleBitmapResult turns into
            // status 1 on the chooseImage callback.
            Bitmap bitmap = bitmaps == null || bitmaps.length == 0 ? null : bitmaps[0];
            if (bitmap == null) {
                return null;
            }
            // A software copy, so the later scaling and saving work on any bitmap config.
            return bitmap.getConfig() == null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The result is dropped when the fragment has been collected or detached, so the page
            // gets no answer in that case.
            BaseJSFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.handleBitmapResult(bitmap);
            }
        }
    }

}
