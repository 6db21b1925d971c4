/*
 * Answers tool requests coming from the page in a CustomWebView. handleRequest records the page
 * function that should get the reply, then looks for a tool configuration stored in preferences
 * for the request's key and the page host; a missing or expired one is fetched through ApiClient,
 * and retryRequest gives up after three fetches. handleCachedResponse finds the item named after
 * the requested function and reports through ResultCallback: false when there is none or it is
 * switched off, true when the user allowed it before, and otherwise a dialog asks and remembers a
 * yes. dispatchCallback runs JavaScript on the UI thread to pass a status code and JSON to a named
 * page function. retryCount, resultCache, matchedItem and promptAnswered are fields of the
 * fragment, so overlapping requests share them.
 */
package com.dorvevik.mind.fragement;

import android.net.Uri;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.ResultCallback;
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

public class JavaScriptToolsFragment extends BaseHomeFragment {
    /**
     * Values for the type argument of dispatchCallback, which hands them to the page function as
     * its first argument.
     */
    public final int typeIdCallback = 0;
    public final int typeIdRequest = 1;
    public final int typeIdResult = 2;
    public final int typeIdError = 3;
    CustomWebView webView;
    /**
     * Maps a function name to the page function that should receive its reply; filled by
     * handleRequest and read by getResult.
     */
    private HashMap resultCache = new HashMap();
    /**
     * Page address read by getCurrentHost; while it is empty the host is empty too.
     */
    public String currentUrl = "";
    /**
     * Fetches made for the current request; reset by handleRequest and checked by retryRequest.
     */
    private int retryCount = 0;
    /**
     * Item of the latest checked response whose name matches the requested function; cleared at
     * the start of each check.
     */
    PromptItem matchedItem;
    /** Set when the user answered the tool prompt with a button, so its dismissal adds nothing. */
    boolean promptAnswered;

    /**
     * Returns without effect when there is no live activity or web view; otherwise the script is
     * run through runOnUiThread, since WebView calls belong on the UI thread.
     */
    public void dispatchCallback(String functionName, JSONObject json, int type) {
        if (getActivity() == null || getActivity().isFinishing() || webView == null)
            return;
        getActivity().runOnUiThread(new CorcumventBugsRunnable(this, type, json, functionName));
    }

    /**
     * A "callback" value in the request wins; otherwise the reply goes to the function name with
     * "Ret" appended, so "share" gives "shareRet".
     */
    private String resolveCallback(String functionName, JSONObject json) {
        String callback = "";
        if (json != null) {
            callback = json.optString("callback");
        }
        if (StringUtils.isEmpty(callback)) {
            callback = buildRetName(functionName);
        }
        return callback;
    }

    /**
     * The input is URL-encoded JSON decoded as UTF-8; any decoding or parse failure yields an
     * empty object, so callers never receive null from here.
     */
    public JSONObject decodeParams(String json) {
        final String decode = "utf-8";
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(URLDecoder.decode(json, decode));
        } catch (Exception e) {
            jobj = new JSONObject();
        }
        return jobj;
    }

    /**
     * The result is null when "params" is missing or is not an object.
     */
    public JSONObject getParamsObject(String json) {
        JSONObject params = null;
        JSONObject jobj = decodeParams(json);
        if (jobj != null) {
            params = jobj.optJSONObject("params");
        }
        return params;
    }

    /**
     * The result is null when "params" is missing or is not an array.
     */
    public JSONArray getParamsArray(String json) {
        JSONArray params = null;
        JSONObject jobj = decodeParams(json);
        if (jobj != null) {
            params = jobj.optJSONArray("params");
        }
        return params;
    }

    /**
     * Empty when no URL is known or the web view is not set yet; Uri.getHost can also return null
     * for a URL without a host.
     */
    public String getCurrentHost() {
        String result = "";
        if (StringUtils.isNotEmpty(currentUrl)
                && webView != null) {
            Uri uri = Uri
                    .parse(currentUrl);
            result = uri.getHost();
        }
        return result;
    }

    /**
     * Escapes text for use inside a quoted JavaScript string, after trimming surrounding
     * whitespace: backslashes go first so the backslashes added later are not doubled, then
     * quotes, line breaks, form feed and the two Unicode separators that also end a JavaScript
     * line. Example: a"b becomes a\"b.
     */
    public String escapeJs(String http) {
        return http.toString().trim().replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\'", "\\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\f", "\\f").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Falls back to the default reply name when handleRequest never saw this function.
     */
    public String getResult(String functionName) {
        String result = "";
        if (resultCache.containsKey(functionName)) {
            result = (String) resultCache.get(functionName);
        } else {
            result = buildRetName(functionName);
        }
        return result;
    }

    public void handleRequest(JSONObject params, final String functionName, final ResultCallback cb) {
        // Each new request gets the full retry allowance.
        retryCount = 0;
        // The reply name is stored before the null check, so even a rejected request has one.
        resultCache.put(functionName, resolveCallback(functionName, params));
        if (params == null) {
            if (cb != null && getActivity() != null && !getActivity().isFinishing()) {
                cb.onError();
            }
            return;
        }
        if (cb != null && getActivity() != null && !getActivity().isFinishing()) {
            cb.onStart();
        }
        // optString gives an empty string when "key" is absent, and the lookup then uses that
        // empty key.
        final String key = params.optString("key");
        final String host = getCurrentHost();
        String toolJson = PrefUtils.getToolConfig(key, host);
        if (StringUtils.isEmpty(toolJson)) {
            retryRequest(functionName, key, host, cb);
            return;
        }
        try {
            CachedResponse response = new CachedResponseParser().parse(toolJson);
            // 如果缓存过期,重新请求网络
            if (response.getExpireTime() * 1000L < System.currentTimeMillis()) {
                retryRequest(functionName, key, host, cb);
                return;
            }
            handleCachedResponse(key, host, functionName, response, cb);
        } catch (JSONException e) {
            if (cb != null && getActivity() != null && !getActivity().isFinishing()) {
                cb.onError();
            }
        }
    }

    /**
     * Also the entry point for a configuration fresh from the server. If several items have the
     * requested name, the loop keeps the last one.
     */
    public void handleCachedResponse(String key, String host, final String functionName, CachedResponse response, final ResultCallback cb) {
        if (response == null || response.getItems() == null || response.getItems().size() == 0) {
            if (cb != null && getActivity() != null && !getActivity().isFinishing()) {
                cb.onResult(false);
            }
            return;
        }
        ArrayList items = response.getItems();
        matchedItem = null;
        for (PromptItem item : (ArrayList<PromptItem>) items) {
            if (item.getName().equals(functionName)) {
                matchedItem = item;
            }
        }
        if (matchedItem == null) {
            if (cb != null && getActivity() != null && !getActivity().isFinishing()) {
                cb.onResult(false);
            }
            return;
        }
        // Checked again because server responses also arrive here; an expired one leads to another
        // fetch, which counts toward the retry limit.
        if (response.getExpireTime() * 1000L >= System.currentTimeMillis()) {
            if (matchedItem.isEnabled()) {
                boolean isSaved = PrefUtils.isToolAuthorized(key, host, functionName);
                // Without a callback or a live activity, nothing is shown or reported.
                if (cb != null && getActivity() != null && !getActivity().isFinishing()) {
                    if (!isSaved) {
                        // The button listeners and the dismiss listener all get the callback;
                        // promptAnswered keeps the dismissal that follows a button press from
                        // reporting a second result, and DismissListener's constructor clears it
                        // so each dialog starts unanswered.
                        DialogUtils
                                .showDialog(getActivity(),
                                        "", matchedItem.getMessage(),
                                        "确定",
                                        new ConfirmListener(this, host, key, functionName, cb),
                                        "取消",
                                        new CancelListener(this, cb),
                                        new DismissListener(this, cb));
                    } else {
                        if (cb != null && getActivity() != null && !getActivity().isFinishing()) {
                            // runOnUiThread delivers the result on the UI thread whichever thread
                            // reached this method.
                            getActivity().runOnUiThread(new SuccessRunnable(this, cb));
                        }
                    }
                }
            } else {
                if (cb != null && getActivity() != null) {
                    getActivity().runOnUiThread(new FailureRunnable(this, cb));
                }
            }
        } else {
            retryRequest(functionName, key, host, cb);
            return;
        }
    }

    private void retryRequest(final String functionName, final String key, final String host, final ResultCallback cb) {
        // Counts calls, not failures: after the reset in handleRequest, calls 1 to 3 fetch and the
        // fourth reports an error.
        retryCount++;
        if (retryCount >= 4) {
            if (cb != null && getActivity() != null && !getActivity().isFinishing()) {
                cb.onError();
            }
            return;
        }
        // The listener keeps key, host and function name so the reply is checked against the same
        // request.
        ApiClient.getToolConfig(key, host, new ResponseListener(this, key, host, functionName, cb));
    }

    private String buildRetName(String functionName) {
        return functionName + "Ret";
    }

    @Override
    public void showToast(String msg) {
        Toast toast = Toast.makeText(MyApplication.getInstance()
                .getApplicationContext(), msg, Toast.LENGTH_SHORT);
        if (!(toast instanceof Toast)) {
            toast.show();
        } else {
            VdsAgent.showToast(toast);
        }
    }

    /**
     * Hands a result to the page: calls the page's function named functionName with the status
     * code and the JSON (or null), when the page defines it.
     */
    static class CorcumventBugsRunnable implements Runnable {
        private final JavaScriptToolsFragment fragment;
        private final int type;
        private final JSONObject json;
        private final String functionName;

        CorcumventBugsRunnable(JavaScriptToolsFragment fragment, int type, JSONObject json, String functionName) {
            this.fragment = fragment;
            this.type = type;
            this.json = json;
            this.functionName = functionName;
        }

        @Override
        public void run() {
            // The name must be a dotted chain of JavaScript identifiers, such as app.shareRet,
            // because it is pasted into the script as code; any other name is dropped.
            if (fragment.webView == null || StringUtils.isEmpty(functionName)
                    || !functionName.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
                return;
            }
            // JSONObject.toString gives a JSON literal that is also a valid JavaScript expression;
            // a missing object is sent as null.
            String data = json == null ? "null" : json.toString();
            // The typeof test keeps a page without that function from throwing. Example: shareRet
            // with type 2 runs if(typeof shareRet==='function'){shareRet(2,{...});}.
            fragment.webView.loadUrl("javascript:if(typeof " + functionName + "==='function'){"
                    + functionName + "(" + type + "," + data + ");}");
        }
    }

    /** The user allowed the tool: remembered for this key, host and function, then reported. */
    static class ConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final JavaScriptToolsFragment fragment;
        private final String host;
        private final String key;
        private final String functionName;
        private final ResultCallback cb;

        ConfirmListener(JavaScriptToolsFragment fragment, String host, String key, String functionName,
                        ResultCallback cb) {
            this.fragment = fragment;
            this.host = host;
            this.key = key;
            this.functionName = functionName;
            this.cb = cb;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Set before the callback so the dismissal that follows the click does not also report
            // false.
            fragment.promptAnswered = true;
            PrefUtils.setToolAuthorized(key, host, functionName, true);
            if (cb != null) {
                cb.onResult(true);
            }
        }
    }

    /** The user refused the tool. */
    static class CancelListener implements android.content.DialogInterface.OnClickListener {
        private final JavaScriptToolsFragment fragment;
        private final ResultCallback cb;

        CancelListener(JavaScriptToolsFragment fragment, ResultCallback cb) {
            this.fragment = fragment;
            this.cb = cb;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            fragment.promptAnswered = true;
            if (cb != null) {
                cb.onResult(false);
            }
        }
    }

    /** The prompt went away without an answer (back or a touch outside): counted as refused. */
    static class DismissListener implements android.content.DialogInterface.OnDismissListener {
        private final JavaScriptToolsFragment fragment;
        private final ResultCallback cb;

        DismissListener(JavaScriptToolsFragment fragment, ResultCallback cb) {
            this.fragment = fragment;
            this.cb = cb;
            // Runs when the dialog is built, before any button can be pressed.
            fragment.promptAnswered = false;
        }

        @Override
        public void onDismiss(android.content.DialogInterface dialog) {
            if (!fragment.promptAnswered && cb != null) {
                cb.onResult(false);
            }
            // Cleared so the next prompt starts unanswered.
            fragment.promptAnswered = false;
        }
    }

    /** The tool was allowed before. */
    static class SuccessRunnable implements Runnable {
        private final JavaScriptToolsFragment fragment;
        private final ResultCallback cb;

        SuccessRunnable(JavaScriptToolsFragment fragment, ResultCallback cb) {
            this.fragment = fragment;
            this.cb = cb;
        }

        @Override
        public void run() {
            // cb is not checked here; handleCachedResponse posts this only with a non-null
            // callback.
            cb.onResult(true);
        }
    }

    /** The tool is switched off for this page. */
    static class FailureRunnable implements Runnable {
        private final JavaScriptToolsFragment fragment;
        private final ResultCallback cb;

        FailureRunnable(JavaScriptToolsFragment fragment, ResultCallback cb) {
            this.fragment = fragment;
            this.cb = cb;
        }

        @Override
        public void run() {
            // Posted only with a non-null callback, so cb is not checked here.
            cb.onResult(false);
        }
    }

    /**
     * The tool configuration from the server: kept per key and host, then checked like a cached
     * one. A failed fetch tries again (up to the retry limit).
     */
    static class ResponseListener extends com.dorvevik.mind.api.ApiCallback {
        private final JavaScriptToolsFragment fragment;
        private final String key;
        private final String host;
        private final String functionName;
        private final ResultCallback cb;

        ResponseListener(JavaScriptToolsFragment fragment, String key, String host, String functionName,
                         ResultCallback cb) {
            this.fragment = fragment;
            this.key = key;
            this.host = host;
            this.functionName = functionName;
            this.cb = cb;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // A non-empty data object is stored as the configuration for this key and host, which
            // handleRequest reads on the next request.
            if (data != null && data.length() > 0) {
                PrefUtils.saveToolConfig(key, host, data.toString());
            }
        }

        @Override
        public void success(Object obj) {
            // A reply that arrives after the activity has gone is dropped without calling the
            // callback.
            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            // Anything other than a parsed CachedResponse counts as an error, with no retry.
            if (obj instanceof CachedResponse) {
                fragment.handleCachedResponse(key, host, functionName, (CachedResponse) obj, cb);
            } else if (cb != null) {
                cb.onError();
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            // Goes through retryRequest, so failed fetches share one count with expired responses.
            fragment.retryRequest(functionName, key, host, cb);
        }
    }

}
