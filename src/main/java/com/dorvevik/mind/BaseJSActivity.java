package com.dorvevik.mind;

import org.json.JSONObject;

/**
 * Base of the web pages that run page script: it keeps what the page last asked to share (text,
 * picture, thumbnail) and the event the page is counted under, lets the page's script calls go
 * through the tool check (runJsCall), and answers the page (sendJsCallback).
 */
public class BaseJSActivity extends JavaScriptToolsActivity {

    /** Thumbnail of the page's share, from its "thumbUrl". */
    public String cachedImageUrl = "";
    /** Picture of the page's share, from its "imgUrl". */
    public String lastEvent = "";
    /** Text of the page's share, from its "desc". */
    public String lastPath = "";
    /** Umeng event the page is counted under, from the link's "event". */
    public String umengEventId = "";

    /** The arguments of a page's script call: URL-encoded JSON, read into an object (empty if unreadable). */
    public JSONObject parseJsArgs(String args) {
        return parseParams(args);
    }

    /**
     * Runs a page's script call through the tool check: the callback hears whether the page may
     * use the function named, once the check (and, where needed, the user) has answered.
     */
    public void runJsCall(JSONObject params, String functionName, ResultCallback cb) {
        handleRequest(params, functionName, cb);
    }

    /**
     * Answers the page: calls its function callbackName with the status code (0 done, 1 failed)
     * and the data (or null), when the page defines that function. Does nothing once the page is
     * closing.
     */
    public void sendJsCallback(final String callbackName, final JSONObject data, final int code) {
        if (isFinishing() || webView == null || callbackName == null || callbackName.length() == 0
                || !callbackName.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                String json = data == null ? "null" : data.toString();
                webView.loadUrl("javascript:if(typeof " + callbackName + "==='function'){"
                        + callbackName + "(" + code + "," + json + ");}");
            }
        });
    }
}
