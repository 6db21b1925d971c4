/*
 * Wraps three message endpoints as static calls. Each one builds a form-style parameter map, posts
 * it through ApiClient.post2 and relays the outcome. Every success path first hands the response
 * to AuthUtil.logoutIfExpired, then to AuthUtil.saveTokenFromResponse, and only afterwards to the
 * caller's NetListener. Errors go straight to the listener. A null listener still lets the request
 * and both auth helpers run, since only the relay is guarded.
 */
package com.dorvevik.mind.model;

import android.content.Context;
import android.text.TextUtils;

import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeMsgUtils {

	/**
	 * 获取消息列表
	 * @param context
	 * @param tag
	 * @param user
	 * @param lastId
	 * @param listener
	 */
	public static void getMessgeList(final Context context, Object tag, final DBUser user, String lastId,
			final NetListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The token value is taken from user.getName(); with a null user the request goes out with
		// no token key at all.
		if (user != null) {
			params.put("token", user.getName());
		}
		// Put unconditionally, so a null lastId stays in the map as a null value; the page size is
		// fixed at ten items.
		params.put("last_id", lastId);
		params.put("size", "10");

		RequestCallback requestCallback = new RequestCallback() {

			@Override
			public void requestSuccess(JSONObject response) {
				AuthUtil.logoutIfExpired(context, response);
				AuthUtil.saveTokenFromResponse(context, response, user);
				if (listener != null)
					listener.onSuccess(response);
			}

			@Override
			public void requestError(RequestError error) {
				if (listener != null)
					listener.onError(error);
			}
		};

		// The caller's tag is passed through here, unlike the other two calls, which each pass a
		// fresh Object that no caller can refer to.
		ApiClient.post2(context, "v1/message/list", false, tag, params, requestCallback);
	}

	/**
	 * 设置短消息已阅读
	 * @param context
	 * @param user
	 * @param messageId
	 * @param listener
	 */
	public static void setMessageReaded(final Context context, final DBUser user, String messageId, final NetListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		if (user != null) {
			params.put("token", user.getName());
		}
		// TextUtils.isEmpty is true for both null and "", so either one leaves out the id key
		// rather than sending an empty value.
		if (!TextUtils.isEmpty(messageId)) {
			params.put("id", messageId);
		}

		RequestCallback requestCallback = new RequestCallback() {

			@Override
			public void requestSuccess(JSONObject response) {
				AuthUtil.logoutIfExpired(context, response);
				AuthUtil.saveTokenFromResponse(context, response, user);
				if (listener != null)
					listener.onSuccess(response);
			}

			@Override
			public void requestError(RequestError error) {
				if (listener != null)
					listener.onError(error);
			}
		};

		ApiClient.post2(context, "v1/message/read", false, new Object(), params, requestCallback);
	}

	/**
	 * 删除所有短消息
	 * @param context
	 * @param user
	 * @param listener
	 */
	public static void deleteAllMessage(final Context context, final DBUser user, final NetListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		if (user != null) {
			params.put("token", user.getName());
		}

		RequestCallback requestCallback = new RequestCallback() {

			@Override
			public void requestSuccess(JSONObject response) {
				AuthUtil.logoutIfExpired(context, response);
				AuthUtil.saveTokenFromResponse(context, response, user);
				if (listener != null)
					listener.onSuccess(response);
			}

			@Override
			public void requestError(RequestError error) {
				if (listener != null)
					listener.onError(error);
			}
		};

		ApiClient.post2(context, "v1/message/del", false, new Object(), params, requestCallback);
	}

}
