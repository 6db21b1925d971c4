package com.dorvevik.mind.network;

import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorvevik.mind.network.volley.Request;
import com.dorvevik.mind.network.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form request whose response body is a JSON object. The params are sent as they are given
 * (RequestManager encodes them where needed): as the form body of a POST, appended to the url as
 * its query for a GET.
 */
public class NormalRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;

    private final Map<String, String> mParams;

    public NormalRequest(int method, String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, method == Method.GET ? withQuery(url, params) : url, errorListener);
        mListener = listener;
        mParams = params;
    }

    /** "k1=v1&k2=v2" from the params, values as given; "" for none. */
    static String join(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=')
                        .append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return sb.toString();
    }

    private static String withQuery(String url, Map<String, String> params) {
        String query = join(params);
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public byte[] getBody() {
        String body = join(mParams);
        if (body.length() == 0) {
            return null;
        }
        try {
            return body.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            return body.getBytes();
        }
    }

    @Override
    protected com.android.volley.Response<JSONObject> parseNetworkResponse(
            com.android.volley.NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return com.android.volley.Response.success(new JSONObject(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return com.android.volley.Response.error(new ParseError(e));
        } catch (JSONException e) {
            return com.android.volley.Response.error(new ParseError(response));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
