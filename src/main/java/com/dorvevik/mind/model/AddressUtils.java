/*
 * Requests one page of addresses, 20 per page, from the v1/address/list endpoint. It then passes
 * the JSON reply or the request error to a NetListener; a successful reply first goes through
 * AuthUtil.logoutIfExpired.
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

public class AddressUtils {
    /**
     * 地址列表
     */
    public static void getAddressList(final Context context,
                                      Object tag,
                                      final DBUser user,
                                      String page,
                                      final NetListener listener) {
        Map<String,String> params = new HashMap<>();
        // With a null user the token parameter is left out rather than sent empty; otherwise
        // user.getName() supplies its value.
        if (user != null) {
            params.put("token",user.getName());
        }
        params.put("page",page);
        params.put("size","20");
        ApiClient.post2(context,"v1/address/list",false,tag, params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject jsonData) {
                // The expiry check runs before the listener, and the listener is still called
                // afterwards whatever that check does.
                AuthUtil.logoutIfExpired(context,jsonData);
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

}
