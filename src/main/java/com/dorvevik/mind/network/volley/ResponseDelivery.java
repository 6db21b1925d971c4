package com.dorvevik.mind.network.volley;

/**
 * Interface for delivering parsed responses back to the main thread.
 */
public interface ResponseDelivery {
  /**
   * 将一个成功收到响应的callback进行分发，即调用 call back 中的 onSucees 方法
   * @param request
   * @param response
   */
  public void postResponse(Request<?> request, Response<?> response);

  /**
   * Parsed response, with a runnable to run before delivering the response
   * @param request Request that generated the response
   * @param response Parsed response from the network
   * @param runnable Runnable to be executed before delivering the response, or
   *                 null.
   */
  public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

  /**
   * Posts an error for the given request.
   * 将一个错误收到响应的callback进行分发，即调用 call back 中的 onError 方法
   */
  public void postError(Request<?> request, VolleyError error);
}
