/*
 * Requests one page of the user's coupons from v2/coupon/user_coupon_list through ApiClient.post2
 * and hands the raw JSON reply to a NetListener. On success the reply first goes to AuthUtil for
 * the expiry check and token saving, and only then to the listener; on failure the RequestError
 * goes straight to the listener. A null listener is allowed on both paths.
 */
package com.dorvevik.mind.model;

import android.content.Context;

import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CouponUtils {

	public static void getCouponList(final Context context, Object tag, final DBUser user, String status, String page, String size, final NetListener listener){
		Map<String,String> params = new HashMap<>();
		// The token comes from user.getName() and is left out entirely when user is null; status,
		// page and size are sent as given.
		if(user!= null){
			params.put("token", user.getName());
		}
		params.put("status", status);
		params.put("page", page);
		params.put("size", size);
		ApiClient.post2(context, "v2/coupon/user_coupon_list", false, tag, params, new RequestCallback() {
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
