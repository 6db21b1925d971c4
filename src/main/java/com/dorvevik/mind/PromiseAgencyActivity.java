/*
 * Reads product details from a JSON object in the launching URI's "intent" query parameter and
 * sends them as a ConsultSession through AppUtils. onCreate fills the three fields first, then
 * calls sendProductInfo.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.dorvevik.mind.entity.ConsultSession;
import com.dorvevik.mind.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PromiseAgencyActivity extends Activity {

    String productName, productImageUrl, productUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = this.getIntent().getData();
        // Without a data URI the fields stay null, and the session is still sent.
        if (uri != null) {
            String intent = uri.getQueryParameter("intent");
            String i = "";
            try {

                i = intent;
                // Missing keys become empty strings through optString. Any exception while parsing
                // ends onCreate before anything is sent.
                JSONObject jiu = new JSONObject(i);
                String productName = jiu.optString("productName");
                String productImgUrl = jiu.optString("productImgUrl");
                String productUrl = jiu.optString("productUrl");
                this.productName = productName;
                this.productImageUrl = productImgUrl;
                this.productUrl = productUrl;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

        }

        sendProductInfo();
    }

    /**
     * 发送商品信息
     */
    public void sendProductInfo() {
        ConsultSession ms = new ConsultSession();// 消息
        ArrayList<String> images = new ArrayList<String>();
        // The single image URL is wrapped in a one-element list.
        images.add(productImageUrl);
        ms.setDescription(productName);// 消息描述
        ms.setUrl(productUrl);
        ms.setImageUrls(images);// 图片地址列表

        AppUtils.sendConsultSession(ms);
    }
}
