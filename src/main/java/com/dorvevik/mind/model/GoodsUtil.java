/*
 * Builds the parameters for several goods listings and posts them through ApiClient.post2,
 * forwarding the JSON reply or RequestError to a NetListener. Each request adds a token from the
 * user when one is given, and every success path runs AuthUtil.logoutIfExpired before the
 * listener. getGoodsByHoliday, getGoodsBySence and goodsByTagId also call saveTokenFromResponse;
 * the goodsByCode overloads do not. The code and tag lists page by a last_id cursor with a fixed
 * size of 10, while the holiday and scene lists page by page number.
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

public class GoodsUtil {

	/**
	 * Sends the holiday id and page number to v1/user_relation/holiday_goods; tag is passed
	 * through to ApiClient unchanged.
	 */
	public static void getGoodsByHoliday(final Context context, Object tag, final DBUser user, String id, String page, final NetListener listener){
		Map<String,String> params = new HashMap<>();
		if(user!= null){
			params.put("token",user.getName());
		}
		params.put("id",id);
		params.put("page",page);
		ApiClient.post2(context, "v1/user_relation/holiday_goods", false, tag, params, new RequestCallback() {
			@Override
			public void requestSuccess(JSONObject jsonObject) {
				// The expiry check and token saving both finish before the listener sees the
				// reply; a null listener is allowed on both paths.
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

	/**
	 * Same flow as getGoodsByHoliday, but keyed by scene against v1/user_relation/goods.
	 */
	public static void getGoodsBySence(final Context context, Object tag, final DBUser user, String scene, String page, final NetListener listener){
		Map<String,String> params = new HashMap<>();
		if(user!= null){
			params.put("token",user.getName());
		}
		params.put("scene",scene);
		params.put("page",page);
		ApiClient.post2(context, "v1/user_relation/goods", false, tag, params, new RequestCallback() {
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


    public static void goodsByTagId(String Id){

    }


	/**
	 * This overload passes context as the ApiClient tag. sort is sent only when it is non-empty
	 * and all digits, so "2" is sent while "price" or "" is dropped.
	 */
	public static void goodsByCode(final Context context, final DBUser user, String tagCode, boolean isLoadMore, String lastId, String sort, final NetListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        if(user!= null){
            params.put("token", user.getName());
        }
        if (!TextUtils.isEmpty(sort) && TextUtils.isDigitsOnly(sort)) {
            params.put("sort", sort);
        }
        params.put("code", tagCode);
        // A first load (isLoadMore false) ignores the given lastId and sends "0"; a load-more
        // sends the caller's cursor as is.
        if (!isLoadMore) {
            lastId = "0";
        }
        params.put("last_id", lastId);
        params.put("size", "10");
        if (params.size() == 0) {
            if(listener!= null){
                listener.onError(null);
            }
            return;
        }
        ApiClient.post2(context, "v1/goods/list", false, context, params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject jsonObject) {
                // Unlike getGoodsByHoliday, this success path does not save a token from the
                // reply.
                AuthUtil.logoutIfExpired(context,jsonObject);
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


    /**
     * Same request as the overload above, but sends the caller's tag instead of the context.
     */
    public static void goodsByCode(final Context context, final Object tag, final DBUser user, String code, boolean isLoadMore, String lastId, String sort, final NetListener listener){
        Map<String,String> params = new HashMap<>();
        if(user!= null){
            params.put("token", user.getName());
        }
        if (!TextUtils.isEmpty(sort) && TextUtils.isDigitsOnly(sort)) {
            params.put("sort", sort);
        }
        params.put("code", code);
        if (!isLoadMore) {
            lastId = "0";
        }
        params.put("last_id", lastId);
        params.put("size", "10");
        if (params.size() == 0) {
            if(listener!= null){
                listener.onError(null);
            }
            return;
        }
        ApiClient.post2(context, "v1/goods/list", false, tag, params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject jsonObject) {
                AuthUtil.logoutIfExpired(context,jsonObject);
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

	/**
	 * Lists goods for a tag id at v1/goods/get_list_by_tag. It uses the same sort filter and
	 * last_id reset as goodsByCode, again with context as the tag, and it also saves the token on
	 * success.
	 */
	public static void goodsByTagId(final Context context, final DBUser user, String tagId, boolean isLoadMore, String lastId, String sort, final NetListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        if(user!= null){
            params.put("token", user.getName());
        }
        if (!TextUtils.isEmpty(sort) && TextUtils.isDigitsOnly(sort)) {
            params.put("sort", sort);
        }
        params.put("tag_id", tagId);
        if (!isLoadMore) {
            lastId = "0";
        }
        params.put("last_id", lastId);
        params.put("size", String.valueOf(10));
        if (params.size() == 0) {
            if(listener!= null){
                listener.onError(null);
            }
            return;
        }
        ApiClient.post2(context, "v1/goods/get_list_by_tag", false, context, params, new RequestCallback() {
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
