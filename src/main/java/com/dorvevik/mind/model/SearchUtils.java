/*
 * Sends search requests for goods or articles through ApiClient.postWithUrl and relays the outcome
 * to a NetListener. Both methods use the same callback steps and differ only in the endpoint path
 * passed to ApiConfig.buildUrl.
 */
package com.dorvevik.mind.model;

import android.content.Context;

import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;

import java.util.Map;

import org.json.JSONObject;

public class SearchUtils {
	public static void getSearchGoods(final Context context,Object tag,final DBUser user,Map<String, String> params,final NetListener listener) {
		ApiClient.postWithUrl(context, "", false, tag, params, ApiConfig.buildUrl("v1/search/goods"), new RequestCallback() {
			@Override
			public void requestSuccess(JSONObject response) {
				// On success the response goes first to AuthUtil.logoutIfExpired. Only when both
				// user and context are non-null does it then go to AuthUtil.saveTokenFromResponse,
				// and the listener receives it only after both steps. Each step is skipped, rather
				// than failing, when its argument is null.
				if (context != null) {
					AuthUtil.logoutIfExpired(context, response);
				}
				if (user != null && context != null) {
					AuthUtil.saveTokenFromResponse(context, response, user);
				}
				if (listener != null) {
					listener.onSuccess(response);
				}
			}

			@Override
			public void requestError(RequestError error) {
				if(listener != null) {
					listener.onError(error);
				}
			}
		});
	}
	
	public static void getSearchArticle(final Context context,Object tag,final DBUser user,Map<String, String> params,final NetListener listener) {
		ApiClient.postWithUrl(context, "", false, tag, params, ApiConfig.buildUrl("v1/search/article"), new RequestCallback() {
			
			@Override
			public void requestSuccess(JSONObject response) {
				if (context != null) {
					AuthUtil.logoutIfExpired(context, response);
				}
				if (user != null && context != null) {
					AuthUtil.saveTokenFromResponse(context, response, user);
				}
				if (listener != null) {
					listener.onSuccess(response);
				}
			}

			@Override
			public void requestError(RequestError error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		});
	}
}
