package com.dorvevik.mind;

import android.net.Uri;
import android.os.Bundle;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.model.CachedResponseParser;
import com.dorvevik.mind.entity.CachedResponse;
import com.dorvevik.mind.entity.PromptItem;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.CustomWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript工具类。
 *
 */
public class JavaScriptToolsActivity extends BaseActivity {

	// 与当前回调匹配的提示条目。
	PromptItem matchedItem;
	// WebView
	CustomWebView webView;
    /**
     * Values for the postMode argument of postResult.
     */
    public final int modeDefault = 0;
    public final int modeAsk = 1;
    public final int modeAlways = 2;
    public final int modeNever = 3;
    /**
     * While this is empty, currentHost returns "".
     */
    public String currentUrl = "";
    /**
     * Maps each incoming callback name to the name its result is sent back under.
     */
    private HashMap cachedCallbacks = new HashMap();
    /**
     * Counts fetch attempts for the current request. handleRequest resets it.
     */
    private int retryCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * 返回结果。
     * @param callback
     * @param result
     * @param postMode
     */
    public void postResult(String callback,JSONObject result,int postMode) {
        // Results arriving after the page starts finishing, or before a web view exists, are
        // dropped.
        if (isFinishing() || webView == null){
            return;
        }
        // The result is posted to the UI thread because the WebView may only be touched from the
        // main thread.
        this.runOnUiThread(new PostResultRunnable(this, postMode, result, callback));
	}

    private String resolveCallback(String callback, JSONObject params){
        String cbFromParam = "";
        if (params == null){
            cbFromParam = "";
        }else {
            cbFromParam = params.optString("callback");
        }
        // A "callback" given in params wins. Otherwise "Ret" is appended, so "getInfo" becomes
        // "getInfoRet".
        return StringUtils.isEmpty(cbFromParam) ? this.buildRetName(callback) : cbFromParam;
    }

    public JSONObject parseParams(String params){
        JSONObject paramsObj;
        try {
            // Params are URL-decoded as UTF-8 first. Any decode or JSON failure gives an empty
            // object, so getParamsObject and getParamsArray then return null.
            paramsObj = new JSONObject(URLDecoder.decode(params, "utf-8"));
        } catch (Exception e) {
            paramsObj = new JSONObject();
        }
        return paramsObj;
    }

    public JSONObject getParamsObject(String params){
        return this.parseParams(params)
                .optJSONObject("params");
    }

    public JSONArray getParamsArray(String params){
        return this.parseParams(params)
                .optJSONArray("params");
    }

    public String currentHost(){
        if (StringUtils.isNotEmpty(this.currentUrl) && webView !=null){
            return Uri.parse(this.currentUrl).getHost();
        }
        return "";
    }

    public String escapeJs(String str){
        // The backslash is escaped first so that the backslashes added later are not doubled.
        // U+2028 and U+2029 are escaped because they end a line inside a JavaScript string
        // literal. Example: a"b becomes a\"b.
        return str.toString().trim()
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\'", "\\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\f", "\\f")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    public String getCallbackName(String callback){
        return cachedCallbacks.containsKey(callback) ? (String)cachedCallbacks.get(callback) : this.buildRetName(callback);
    }

    public void handleRequest(final JSONObject params, String callback,final ResultCallback cb) {
        // The reply name is stored before params are checked, so getCallbackName resolves even for
        // a null request. Each request starts with a fresh retry count.
        cachedCallbacks.put(callback, this.resolveCallback(callback, params));
        retryCount = 0;
        if (params == null) {
            if (cb != null) {
                if (isFinishing()){
                    return;
                }
                this.runOnUiThread(new NullParamRunnable(this, cb));
                return;
            }
            return;
        }
        else {
            if (cb != null && !isFinishing()) {
                this.runOnUiThread(new CallbackStartRunnable(this, cb));
            }
            String key = params.optString("key");
            final String host = JavaScriptToolsActivity.this.currentHost();
            final String cachedResp = PrefUtils.getCachedResponse(key, host);
            if (!StringUtils.isEmpty(cachedResp)){
                try {
                    CachedResponse respObj = new CachedResponseParser()
                            .parse(cachedResp);
                    // The expire time is in seconds. 1000L makes the product a long millisecond
                    // value, so 1,000 s compares as 1,000,000 ms without int overflow.
                    if (respObj.getExpireTime() * 1000L < System.currentTimeMillis()){
                        this.retryOrFetch(callback, key, host, cb);

                    }
                    else {
                        this.handleCachedResult(key, host, callback, respObj, cb);
                    }
                } catch (JSONException e) {
                    // A cache entry that fails to parse reports an error and does not trigger a
                    // fetch.
                    if (cb != null) {
                        if (isFinishing()){
                            return;
                        }
                        this.runOnUiThread(new ParseErrorRunnable(this, cb));
                        return;
                    }
                    return;
                }
            }
            else {
                this.retryOrFetch(callback, key, host, cb);
                return;
            }
        }
    }

    public void handleCachedResult(final String key, String host, String callback, CachedResponse respObj, ResultCallback cb) {
        if (respObj == null || respObj.getItems() == null || respObj.getItems().size() == 0) {
            if (cb != null) {
                if (isFinishing()){
                    return;
                }
                this.runOnUiThread(new NoCacheRunnable(this, cb));
                return;
            }
            return;
        }
        else {
            final ArrayList<PromptItem> items = respObj.getItems();
            this.matchedItem = null;
            // Items match on getHost equal to the callback name, and the last match wins.
            for (PromptItem item : items) {
                if (item.getHost().equals(callback)) {
                    this.matchedItem = item;
                }
            }
            if (this.matchedItem == null){
                if (cb != null) {
                    if (isFinishing()){
                        return;
                    }
                    this.runOnUiThread(new NoMatchRunnable(this, cb));
                    return;
                }
                return;
            }
            else {
                // Expiry is checked again here, so a stale response handed in directly also leads
                // to a fetch.
                if (respObj.getExpireTime() * 1000L < System.currentTimeMillis()){
                    this.retryOrFetch(callback, key, host, cb);
                    return;
                }
                // Blocking items ask the user unless PrefUtils already allows this key, host and
                // callback. Non-blocking items end in NotAllowedRunnable. Without cb a blocking
                // item does nothing.
                if (this.matchedItem.isBlocking()){
                    boolean isAllowed = PrefUtils.isAllowed(key, host, callback);
                    if (cb != null){
                        if (!isAllowed) {
                            DialogUtils.showConfirmDialog(this, "", this.matchedItem.getPromptText(), "确定", new ConfirmDialogListener(this, host, key, callback, cb), "取消", new CancelDialogListener2(this, cb), new DismissDialogListener(this, cb));
                            return;
                        }
                        else {
                            if (cb != null) {
                                if (isFinishing()){
                                    return;
                                }
                                this.runOnUiThread(new AlreadyHandledRunnable(this, cb));
                                return;
                            }
                            return;
                        }
                    }
                }
                else {
                    if (cb != null) {
                        if (isFinishing()){
                            return;
                        }
                        this.runOnUiThread(new NotAllowedRunnable(this, cb));
                        return;
                    }
                    return;
                }
            }
        }
    }

    private void retryOrFetch(String callback, String key, String host, ResultCallback cb) {
        this.retryCount++;
        // The count is raised before the check. After a reset, calls 1 to 3 fetch and the fourth
        // reports RetryLimitRunnable.
        if (this.retryCount >= 4){
            if (cb != null) {
                if (isFinishing()){
                    return;
                }
                this.runOnUiThread(new RetryLimitRunnable(this, cb));
                return;
            }
            return;
        }
        else {
            ApiClient.fetchRemote(key, host, new RemoteFetchCallback(this, key, host, callback, cb));
        }

    }

    private String buildRetName(String callback) {
        return (callback + "Ret");
    }

}
