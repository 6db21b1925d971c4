package com.dorvevik.mind.network.volley;

/**
 * Base class for the app's requests. It is a Volley request (run by com.android.volley's queue);
 * errors reach the app's ErrorListener as the app's VolleyError types.
 *
 * @param <T> The type of parsed response this request expects.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    /** Supported request methods (Volley's values). */
    public interface Method extends com.android.volley.Request.Method {
    }

    private final Response.ErrorListener mErrorListener;

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, null);
        mErrorListener = listener;
    }

    @Override
    public void deliverError(com.android.volley.VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(VolleyError.from(error));
        }
    }
}
