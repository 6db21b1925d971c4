package com.dorvevik.mind.network;

import com.dorvevik.mind.network.volley.VolleyError;

import org.json.JSONObject;

/**
 * network Request listener
 * 
 */
public interface RequestListener {
	/**
	 * success
	 * 
	 * @param response
	 */
	public void requestSuccess(JSONObject response);

	/**
	 * request error
	 * 
	 * @param error
	 */
	public void requestError(VolleyError error);
}
