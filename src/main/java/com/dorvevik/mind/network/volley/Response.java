package com.dorvevik.mind.network.volley;

/**
 * Encapsulates a parsed response for delivery.
 *
 * @param <T> Parsed type of this response
 */
public class Response<T> {

    /** Callback interface for delivering parsed responses. */
    public interface Listener<T> {
        /** Called when a response is received. */
        public void onResponse(T response);
    }

    /** Callback interface for delivering error responses. */
    public interface ErrorListener {
        /**
         * Callback method that an error has been occurred with the
         * provided error.
         */
        public void onErrorResponse(VolleyError error);
    }

    /** Returns a successful response containing the parsed result. */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        // Success always sets error to null, so isSuccess() returns true even if result is null.
        return new Response<T>(result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response<T> error(VolleyError error) {
        // A failure sets only error; result and cacheEntry stay null, so callers must check
        // isSuccess() first.
        return new Response<T>(error);
    }

    /** Parsed response, or null in the case of error. */
    public final T result;

    /** Cache metadata for this response, or null in the case of error. */
    public final Cache.Entry cacheEntry;

    /** Detailed error information, or null in the case of success. */
    public final VolleyError error;

    /** True if this response was a soft-expired one and a second one MAY be coming. */
    public boolean intermediate = false;

    /**
     * 若请求失败生成的 Response 调用该方法
     * @param error
     */
    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    /**
     * 若请求成功生成的 Response 调用该方法
     * @param result
     * @param cacheEntry
     */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    /**
     * 判断是否请求成功或者失败
     * @return 若请求成功返回true，若是请求失败，则返回false
     */
    public boolean isSuccess() {
        // Success depends only on error, so a success built with a null result still counts as
        // success.
        return error == null;
    }
}
