/*
 * Receives either the parsed JSON object of a response or a RequestError.
 */
package com.dorvevik.mind.net;

import org.json.JSONObject;

public interface RequestCallback {
  
  void requestSuccess(JSONObject responseObject);

  void requestError(RequestError requestError);
}
