package com.dorvevik.mind.aliapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dorvevik.mind.payment.PayResult;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Pays an order with Alipay: the server's order data goes to Alipay's PayTask off the main
 * thread, and the answer is shown; a payment Alipay confirms (9000) opens the payment result
 * screen.
 */
public class AliPayActivity {

    static final String RESULT_SCREEN = "com.dorvevik.mind.wxapi.WXPayEntryActivity";

    /** The order string Alipay signs: the server's "orderInfo" (or "order_info"), else key="value" pairs. */
    static String orderInfo(JSONObject data) {
        String info = data.optString("orderInfo", data.optString("order_info", ""));
        if (!TextUtils.isEmpty(info)) {
            return info;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append("=\"").append(data.optString(key)).append('"');
        }
        return sb.toString();
    }

    public void init(final JSONObject data, final Context context) {
        if (data == null || !(context instanceof Activity)) {
            if (context != null) {
                Toast.makeText(context, "支付信息有误", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        final Activity activity = (Activity) context;
        final String order = orderInfo(data);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PayResult result = new PayResult(new PayTask(activity).pay(order, true));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(activity, result);
                    }
                });
            }
        }).start();
    }

    void onResult(Activity activity, PayResult result) {
        if (activity.isFinishing()) {
            return;
        }
        String status = result.getResultStatus();
        if ("9000".equals(status)) {
            Intent intent = new Intent().setClassName(activity, RESULT_SCREEN);
            intent.putExtra("type", "1");
            activity.startActivity(intent);
        } else if ("8000".equals(status)) {
            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, TextUtils.isEmpty(result.getMemo()) ? "支付失败" : result.getMemo(),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
