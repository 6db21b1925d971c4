/*
 * Decides whether a web page may use a native tool and reports the outcome to a ResultCallback on
 * the UI thread. A request carries a callback name and a configuration key, and handleRequest
 * looks up the configuration for that key and the current host. It comes from PrefUtils when
 * present and not expired; otherwise ApiClient.fetchRemote supplies it, and the answer is stored
 * and then checked the same way. A failed fetch calls retryOrFetch again until retryCount reaches
 * 4. A blocking tool asks the user with a confirm dialog unless a yes was remembered, and
 * postResult later calls the JavaScript function whose name was recorded when the request came in.
 */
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
     * Only mode 0 changes how results are posted: PostResultRunnable passes the JSON unquoted for
     * 0 and as a quoted string for every other mode.
     */
    public final int modeDefault = 0;
    public final int modeAsk = 1;
    public final int modeAlways = 2;
    public final int modeNever = 3;
    /**
     * currentHost reads this; while it is empty, the host is empty.
     */
    public String currentUrl = "";
    /**
     * Maps a request's callback name to the JavaScript function that receives its result.
     * handleRequest fills it and getCallbackName reads it.
     */
    private HashMap cachedCallbacks = new HashMap();
    /**
     * Reset by each handleRequest and raised by each retryOrFetch, so the fourth call after a
     * request stops fetching.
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
        // Nothing is posted while finishing or without a webView. The call into the page then runs
        // on the UI thread, which WebView requires.
        if (isFinishing() || webView == null){
            return;
        }
        this.runOnUiThread(new PostResultRunnable(this, postMode, result, callback));
	}

    /**
     * A non-empty "callback" in the params wins; otherwise the name gets "Ret" added, so "share"
     * becomes "shareRet".
     */
    private String resolveCallback(String callback, JSONObject params){
        String cbFromParam = "";
        if (params == null){
            cbFromParam = "";
        }else {
            cbFromParam = params.optString("callback");
        }
        return StringUtils.isEmpty(cbFromParam) ? this.buildRetName(callback) : cbFromParam;
    }

    /**
     * Params arrive URL-encoded. A decode or JSON failure gives an empty object, so callers find
     * missing fields instead of catching an exception.
     */
    public JSONObject parseParams(String params){
        JSONObject paramsObj;
        try {
            paramsObj = new JSONObject(URLDecoder.decode(params, "utf-8"));
        } catch (Exception e) {
            paramsObj = new JSONObject();
        }
        return paramsObj;
    }

    /**
     * optJSONObject gives null when "params" is absent or is not an object.
     */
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

    /**
     * Escapes text for a JavaScript string literal, after trimming it. The backslash is replaced
     * first so the backslashes added later are not doubled; for example a"b becomes a\"b. U+2028
     * and U+2029 are escaped because they end a line inside a string literal.
     */
    public String escapeJs(String str){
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

    /**
     * Falls back to the callback name plus "Ret" when handleRequest never saw this callback.
     */
    public String getCallbackName(String callback){
        return cachedCallbacks.containsKey(callback) ? (String)cachedCallbacks.get(callback) : this.buildRetName(callback);
    }

    public void handleRequest(final JSONObject params, String callback,final ResultCallback cb) {
        // The reply name is recorded before any check, so postResult can find it even for a
        // refused request.
        cachedCallbacks.put(callback, this.resolveCallback(callback, params));
        retryCount = 0;
        // Null params report an error, and without a cb there is no one to tell.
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
                // onStart is posted before the lookup begins, ahead of any outcome this request
                // produces.
                this.runOnUiThread(new CallbackStartRunnable(this, cb));
            }
            String key = params.optString("key");
            final String host = JavaScriptToolsActivity.this.currentHost();
            // The stored configuration is kept per key and per host.
            final String cachedResp = PrefUtils.getCachedResponse(key, host);
            if (!StringUtils.isEmpty(cachedResp)){
                try {
                    CachedResponse respObj = new CachedResponseParser()
                            .parse(cachedResp);
                    // The expiry is in seconds and the clock in milliseconds, so an expiry of 100
                    // becomes 100000 ms. An expired copy is fetched again rather than used.
                    if (respObj.getExpireTime() * 1000L < System.currentTimeMillis()){
                        this.retryOrFetch(callback, key, host, cb);

                    }
                    else {
                        this.handleCachedResult(key, host, callback, respObj, cb);
                    }
                } catch (JSONException e) {
                    // A stored copy that fails to parse reports an error and is not fetched again.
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

    /**
     * Checks one parsed configuration. No items gives false. The match is the item whose host
     * equals the callback name, and no match gives false. Expired data is fetched again. A
     * non-blocking match gives false. A blocking match gives true if it was allowed before, and
     * otherwise asks in a dialog; without a cb it does nothing.
     */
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
            // matchedItem is shared state overwritten on every check, and the loop keeps the last
            // match rather than the first.
            this.matchedItem = null;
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
                // Expiry is checked again here because fresh fetches also arrive here. An answer
                // that is already expired starts another fetch and counts toward the retry limit.
                if (respObj.getExpireTime() * 1000L < System.currentTimeMillis()){
                    this.retryOrFetch(callback, key, host, cb);
                    return;
                }
                if (this.matchedItem.isBlocking()){
                    // Permission is stored per key, host and callback, the same triple that
                    // ConfirmDialogListener saves.
                    boolean isAllowed = PrefUtils.isAllowed(key, host, callback);
                    if (cb != null){
                        if (!isAllowed) {
                            // The three listeners share promptAnswered, so a button press followed
                            // by the dialog's dismissal reports only once.
                            DialogUtils.showConfirmDialog(this, "", this.matchedItem.getPromptText(), "确定", new ConfirmDialogListener(this, host, key, callback, cb), "取消", new CancelDialogListener(this, cb), new DismissDialogListener(this, cb));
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

    /**
     * retryCount is 0 at the start of each request. Calls 1 to 3 fetch and call 4 reports the
     * limit, so at most three fetches follow one request.
     */
    private void retryOrFetch(String callback, String key, String host, ResultCallback cb) {
        this.retryCount++;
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

    /** Whether the last tool prompt was answered by a button (else its dismissal counts as no). */
    boolean promptAnswered;

    /** Base of the runnables below: each tells the page's callback one outcome on the UI thread. */
    abstract static class Outcome implements Runnable {
        final JavaScriptToolsActivity a;
        final ResultCallback cb;

        Outcome(JavaScriptToolsActivity a, ResultCallback cb) {
            this.a = a;
            this.cb = cb;
        }
    }

    /** No parameters came with the request. */
    static class NullParamRunnable extends Outcome {
        NullParamRunnable(JavaScriptToolsActivity a, ResultCallback cb) {
            super(a, cb);
        }

        @Override
        public void run() {
            cb.onError();
        }
    }

    static class CallbackStartRunnable extends Outcome {
        CallbackStartRunnable(JavaScriptToolsActivity a, ResultCallback cb) {
            super(a, cb);
        }

        @Override
        public void run() {
            cb.onStart();
        }
    }

    /** The kept configuration could not be read. */
    static class ParseErrorRunnable extends Outcome {
        ParseErrorRunnable(JavaScriptToolsActivity a, ResultCallback cb) {
            super(a, cb);
        }

        @Override
        public void run() {
            cb.onError();
        }
    }

    /** The configuration lists no tools for this page. */
    static class NoCacheRunnable extends Outcome {
        NoCacheRunnable(JavaScriptToolsActivity a, ResultCallback cb) {
            super(a, cb);
        }

        @Override
        public void run() {
            // false means the tool is not offered, unlike onError, which reports a failure.
            cb.onResult(false);
        }
    }

    /** The configuration does not list this tool. */
    static class NoMatchRunnable extends Outcome {
        NoMatchRunnable(JavaScriptToolsActivity a, ResultCallback cb) {
            super(a, cb);
        }

        @Override
        public void run() {
            cb.onResult(false);
        }
    }

    /** The user allowed the tool before. */
    static class AlreadyHandledRunnable extends Outcome {
        AlreadyHandledRunnable(JavaScriptToolsActivity a, ResultCallback cb) {
            super(a, cb);
        }

        @Override
        public void run() {
            cb.onResult(true);
        }
    }

    /** The tool is switched off for this page. */
    static class NotAllowedRunnable extends Outcome {
        NotAllowedRunnable(JavaScriptToolsActivity a, ResultCallback cb) {
            super(a, cb);
        }

        @Override
        public void run() {
            cb.onResult(false);
        }
    }

    /** The configuration could not be fetched after the allowed tries. */
    static class RetryLimitRunnable extends Outcome {
        RetryLimitRunnable(JavaScriptToolsActivity a, ResultCallback cb) {
            super(a, cb);
        }

        @Override
        public void run() {
            cb.onError();
        }
    }

    /** The user allowed the tool: remembered for this key, host and function. */
    static class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
        final JavaScriptToolsActivity a;
        final String host, key, callback;
        final ResultCallback cb;

        ConfirmDialogListener(JavaScriptToolsActivity a, String host, String key, String callback, ResultCallback cb) {
            this.a = a;
            this.host = host;
            this.key = key;
            this.callback = callback;
            this.cb = cb;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Set before the result so that the dismissal following this click does not report
            // false again.
            a.promptAnswered = true;
            // The yes is remembered, so later requests for this triple get true without a dialog.
            PrefUtils.setToolAuthorized(key, host, callback, true);
            cb.onResult(true);
        }
    }

    static class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
        final JavaScriptToolsActivity a;
        final ResultCallback cb;

        CancelDialogListener(JavaScriptToolsActivity a, ResultCallback cb) {
            this.a = a;
            this.cb = cb;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            a.promptAnswered = true;
            cb.onResult(false);
        }
    }

    /** Leaving the prompt without an answer counts as no. */
    static class DismissDialogListener implements android.content.DialogInterface.OnDismissListener {
        final JavaScriptToolsActivity a;
        final ResultCallback cb;

        DismissDialogListener(JavaScriptToolsActivity a, ResultCallback cb) {
            this.a = a;
            this.cb = cb;
            // Built just before the dialog shows, so the flag starts false for this prompt.
            a.promptAnswered = false;
        }

        @Override
        public void onDismiss(android.content.DialogInterface dialog) {
            // Only a dismissal with no button pressed, such as back or a touch outside, gives
            // false; after a button press it just resets the flag.
            if (!a.promptAnswered) {
                cb.onResult(false);
            }
            a.promptAnswered = false;
        }
    }

    /** Hands a result to the page's script: as an object (mode 0) or as a string. */
    static class PostResultRunnable implements Runnable {
        final JavaScriptToolsActivity a;
        final int postMode;
        final JSONObject result;
        final String callback;

        PostResultRunnable(JavaScriptToolsActivity a, int postMode, JSONObject result, String callback) {
            this.a = a;
            this.postMode = postMode;
            this.result = result;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (a.webView == null) {
                return;
            }
            // A null result is sent as an empty object.
            String json = result == null ? "{}" : result.toString();
            // Mode 0 passes the JSON as an object literal, and other modes pass it as an escaped,
            // quoted string, so {"a":1} becomes "{\"a\":1}".
            String arg = postMode == 0 ? json : "\"" + a.escapeJs(json) + "\"";
            String name = a.getCallbackName(callback);
            // The name must be a dotted chain of identifiers such as app.shareRet; anything else,
            // such as a name with brackets or spaces, is not called.
            if (name == null || !name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
                return;
            }
            a.webView.loadUrl("javascript:" + name + "(" + arg + ")");
        }
    }

    /** The tool configuration from the server: kept, then checked like a kept one; a failure tries again. */
    static class RemoteFetchCallback extends com.dorvevik.mind.api.ApiCallback {
        final JavaScriptToolsActivity a;
        final String key, host, callback;
        final ResultCallback cb;

        RemoteFetchCallback(JavaScriptToolsActivity a, String key, String host, String callback, ResultCallback cb) {
            this.a = a;
            this.key = key;
            this.host = host;
            this.callback = callback;
            this.cb = cb;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // A finishing activity stores nothing and reports nothing.
            if (a.isFinishing()) {
                return;
            }
            // The raw answer is stored before parsing, so it is kept even when parsing then fails.
            PrefUtils.saveCachedResponse(key, host, data.toString());
            try {
                // handleCachedResult checks expiry again, which can start another fetch.
                a.handleCachedResult(key, host, callback, new CachedResponseParser().parse(data.toString()), cb);
            } catch (JSONException e) {
                // An answer that fails to parse reports an error, as a broken kept copy does.
                if (cb != null) {
                    a.runOnUiThread(new ParseErrorRunnable(a, cb));
                }
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            // Each failure tries again, until retryOrFetch reaches its limit and reports an error.
            if (!a.isFinishing()) {
                a.retryOrFetch(callback, key, host, cb);
            }
        }
    }
}
