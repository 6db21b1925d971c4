/*
 * Fetches one page of favourites of a given collect type by posting to the full URL that
 * ApiConfig.buildUrl makes for v1/collect/list. The JSON reply reaches the NetListener only after
 * AuthUtil has checked expiry and saved any token.
 */
package com.dorvevik.mind.model;

import android.content.Context;

import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FavouriteUtils {

	public static void getFavouriteListByType(final Context context, Object tag, final DBUser user,String lastId,String favouriteType, final NetListener listener){
		Map<String,String> params = new HashMap<>();
		if(user!= null){
			params.put("token", user.getName());
		}
		// lastId is sent unchanged as the paging cursor, and the page size is fixed at 10.
		params.put("collect_type", favouriteType);
		params.put("last_id",lastId);
		params.put("size", "10");

		// The second argument is null and the endpoint is given as the built URL instead.
		ApiClient.postWithUrl(context, null, false, tag, params, ApiConfig.buildUrl("v1/collect/list"), new RequestCallback() {
			@Override
			public void requestSuccess(JSONObject jsonObject) {
				AuthUtil.logoutIfExpired(context,jsonObject);
				AuthUtil.saveTokenFromResponse(context,jsonObject,user);
				if(listener!= null){
					listener.onSuccess(jsonObject);
				}
			}

			@Override
			public void requestError(RequestError error) {
				if(listener!= null){
					listener.onError(error);
				}
			}
		});
	}
}
