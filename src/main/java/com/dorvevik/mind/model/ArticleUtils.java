/*
 * Fetches article lists from the v1/article/list endpoint and forwards the JSON reply or the error
 * to a NetListener. Both methods put an optional token, a category code, last_id and size into the
 * POST. The second method always asks for the bestcolumn code, adds a sort value and handles a
 * status of "400" on its own path.
 */
package com.dorvevik.mind.model;

import android.content.Context;

import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ArticleUtils {
	
	/**
	 * 根据文章类别获取文章
     */
	public static void getArticlesByCode(final Context context,
                                         Object tag,
                                         final DBUser user,
                                         String last_id,
                                         String code,
                                         String size,
                                         final NetListener listener) {
		Map<String,String> params = new HashMap<String, String>();
        if(user != null){
            params.put("token",user.getName());
        }
		params.put("code", code);
		// last_id is sent as given in either branch; a value of "0" also makes post2's third
		// argument true.
		params.put("last_id", "0".equals(last_id) ? "0" : last_id);
		params.put("size", size);
		ApiClient.post2(context, "v1/article/list", "0".equals(last_id) ,tag, params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject jsonData) {
                AuthUtil.logoutIfExpired(context,jsonData);
                // Token saving runs after the expiry check and before the listener, so the
                // listener is called only after both steps have run.
                AuthUtil.saveTokenFromResponse(context, jsonData, user);
                if (listener != null) {
                    listener.onSuccess(jsonData);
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
	/**
	 * 获取热门文章, 栏目固定为 bestcolumn, 参数 code 不参与请求
     */
	public static void getArticlesByCodeAndSort(final Context context,
                                                Object tag,
                                                final DBUser user,
                                                String last_id,
                                                String code,
                                                String sort,
                                                String size,
                                                final NetListener listener) {
		Map<String,String> params = new HashMap<String, String>();
        if(user != null){
            params.put("token",user.getName());
        }
		params.put("code", "bestcolumn");
		params.put("last_id", "0".equals(last_id) ? "0" : last_id);
		params.put("size", size);
		// Only this method adds sort, and the value is passed through unchecked.
		params.put("sort", sort);
		ApiClient.post2(context, "v1/article/list", "0".equals(last_id) ,tag, params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject jsonData) {
				// A status of "400" shows the login dialog and a toast, then stops. Neither
				// onSuccess nor onError reaches the listener, and the expiry and token steps are
				// skipped. A missing status reads as "" and takes the normal path.
				if (jsonData.optString("status").equals("400")) {
					LoginHelper.getInstance().showLoginDialog(context);
					ToastUtil.showToast("登录过期");
				}else {
					AuthUtil.logoutIfExpired(context, jsonData);
					AuthUtil.saveTokenFromResponse(context, jsonData, user);
					if (listener != null) {
						listener.onSuccess(jsonData);
					}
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
