package com.dorvevik.mind.network;

import android.content.Context;

import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;

import java.util.Map;

/**
 * Posts form params to a path of the API base URL through net.ApiClient.
 */
public class NetworkRequest {

    private NetworkRequest() {}

    /**
     * @param uri path of the base URL, e.g. "v2/coupon/user_coupon_list"
     * @param isCaches whether the response may be served from the HTTP cache
     * @param tag cancels the request through ApiClient.cancelRequests
     */
    public static void request(Context context, String uri, boolean isCaches, Object tag,
            Map<String, String> params, RequestCallback callback) {
        ApiClient.post2(context, uri, isCaches, tag, params, callback);
    }
}
