/*
 * Shows the amount for an order and lets the user pay it with WeChat, Alipay or UnionPay. A tap on
 * a payment row records the method in applyWay and calls requestPay, which asks the server for
 * prepay data for the order id from the launching Intent. The response callback checks applyWay
 * again to choose the SDK to launch. Alipay results come back through mHandler, and UnionPay
 * results come back through onActivityResult. Back presses and the title back button do not close
 * the screen directly; they open a confirmation popup whose abandon path broadcasts, may open the
 * order detail screen, and finishes.
 */
package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.ApiResponse;
import com.dorvevik.mind.Api.model.AliAndYLPayInfo;
import com.dorvevik.mind.Api.model.Error;
import com.dorvevik.mind.Api.model.WxPayInfo;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.OrderDetailActivity;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.payment.PayResult;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.SimplePopupWindow;
import com.dorvevik.mind.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySelActivity extends BaseFragmentActivity implements View.OnClickListener {
    LinearLayout ylpay;
    LinearLayout wechat;
    LinearLayout alipay;
    TextView gift_nickname_sel_title;
    ImageView gift_nickname_sel_back;
    PayReq req;
    IWXAPI msgApi;
    TextView money;
    // 标识支付类型
    int applyWay = 0;
    /**
     * Refers to the latest created instance weakly, so the static close() can finish it from
     * elsewhere without keeping a destroyed activity in memory.
     */
    private static WeakReference<Context> context;    private SimplePopupWindow pop;
    /**
     * Value of Message.what for an Alipay result posted to mHandler from the payment thread.
     */
    private final int SDK_PAY_ALI = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_sel);
        initView();
        setlistener();
        // The result is set to RESULT_OK at creation, so the caller gets RESULT_OK whether or not
        // payment later succeeds.
        setResult(Activity.RESULT_OK);
    }

    /**
     * Does nothing if no instance has been created yet or the referenced instance has been garbage
     * collected.
     */
    public static void close() {
        if (context != null && context.get() != null) {
            ((Activity) context.get()).finish();
        }
    }

    private void initView() {
        find(R.id.newuser_birth_title_layout).setBackgroundColor(getResources().getColor(R.color.white));
        gift_nickname_sel_title = (TextView) findViewById(R.id.title_text);
        gift_nickname_sel_title.setVisibility(View.VISIBLE);

        gift_nickname_sel_title.setText("支付方式");

        gift_nickname_sel_back = (ImageView) findViewById(R.id.title_left_1);
        gift_nickname_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop("未支付的订单在48小时候后被取消噢！\n 真的放弃付款吗?");
            }
        });

        context = new WeakReference<Context>(this);
        msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
        //实例化支付封装类
        req = new PayReq();
        //将支付appId注册到微信
        msgApi.registerApp("YOUR_WX_APP_ID");

        money = (TextView) findViewById(R.id.money);
        wechat = (LinearLayout) findViewById(R.id.wechat);
        alipay = (LinearLayout) findViewById(R.id.alipay);
        ylpay = (LinearLayout) findViewById(R.id.ylpay);


        // finish() only schedules closing, so the lines below still run; with no money extra,
        // mMoney becomes "" and the parse failure is swallowed, which leaves the amount view
        // unchanged.
        if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("money"))) {
            finish();
        }
        String mMoney = getIntent().getStringExtra("money");
        if (TextUtils.isEmpty(mMoney)) mMoney = "";
        // For example, "12.5元" becomes "12.5", which is then shown as "¥12.50元".
        if (mMoney.contains("元"))
            mMoney = mMoney.replace("元", "");
        try {
            money.setText(String.format("¥%.2f元",Double.parseDouble(mMoney)));
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key shows the same abandon-payment confirmation as the title back button
        // instead of closing.
        showPop("未支付的订单在48小时候后被取消噢！\n 真的放弃付款吗?");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from an external payment app lands here, so a progress bar left over from
        // requestPay is cleared.
        if (isProgressBarShown())
            hideProgressBar();
    }

    private void setlistener() {
        wechat.setOnClickListener(this);
        alipay.setOnClickListener(this);
        ylpay.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Handles a result that carries a "pay_result" extra of success, fail or cancel, as
        // delivered after yinLinPay starts a payment; on success it opens WXPayEntryActivity with
        // type "1", the same screen used for a successful Alipay result.
        if (intent != null) {
            String str = "";
            Bundle bundle = intent.getExtras();
            final String payResult = bundle.getString("pay_result");

            if (payResult.equalsIgnoreCase("success")) {
                str = "支付成功！";
                Intent _intent = new Intent(this, WXPayEntryActivity.class);
                _intent.putExtra("type", "1");
                startActivity(_intent);
            } else if (payResult.equalsIgnoreCase("fail")) {
                str = "支付失败！";
            } else if (payResult.equalsIgnoreCase("cancel")) {
                str = "用户取消了支付";
            }
            if (!TextUtils.isEmpty(str)) {
                showToast(str);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // If WeChat is not installed, the tap ends here without a server request; when msgApi is
        // null, the check is skipped and the request still goes ahead.
        if (view == wechat) {
            if (msgApi != null) {
                if (!msgApi.isWXAppInstalled()) {
                    showToast("您还未安装微信客户端呢");
                    hideProgressBar();
                    return;
                }
            }

            // The code 24, 12 or 6 is sent to the server as the payment method and also picks the
            // response branch in requestPay.
            applyWay = 24;
            Map<String, String> map = new HashMap<>();
            map.put("pay_sel", "wechat");
            MobclickAgent.onEvent(this, "pay_payment_click", map);

            // The order id must be present as a numeric string, because requestPay parses it with
            // Integer.valueOf.
            requestPay(getIntent().getStringExtra("oid"));
        }
        if (view == alipay) {
            applyWay = 12;
            Map<String, String> map = new HashMap<>();
            map.put("pay_sel", "alipay");
            MobclickAgent.onEvent(this, "pay_payment_click", map);

            requestPay(getIntent().getStringExtra("oid"));
        }
        if (view == ylpay) {
            applyWay = 6;

            Map<String, String> map = new HashMap<>();
            map.put("pay_sel", "alipay");
            MobclickAgent.onEvent(this, "pay_payment_click", map);

            requestPay(getIntent().getStringExtra("oid"));

        }
    }


    /**
     * Hides the progress bar in both callbacks. A status of 200 with an empty "data" field
     * produces no toast and no payment.
     */
    private void requestPay(String oid) {
        showProgressBar();
        getMindApplication().apiService.payPrepay(this, dbUser.getToken(), Integer.valueOf(oid), applyWay, new ApiCallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ob) {
                if (isProgressBarShown())
                    hideProgressBar();

                // optInt and optString return 0 and "" for missing keys, so a response without
                // status is treated as a failure and shows its msg.
                if (ob.optInt("status") == 200 && (!TextUtils.isEmpty(ob.optString("data")))) {
                    Gson gson = new Gson();
                    // applyWay is read when the response arrives, so if another method is tapped
                    // before then, the branch follows the newer choice.
                    if (applyWay == 24) {
                        //微信app  下单返回
                        Type type = new TypeToken<ApiResponse<WxPayInfo>>() {
                        }.getType();
                        WxPayInfo resp = ((ApiResponse<WxPayInfo>) gson.fromJson(ob.toString(), type)).getData();

                        // The prepay response carries a token that replaces the stored one for
                        // dbUser.
                        AuthUtil.saveToken(getContext(), resp.getToken(), dbUser);
                        //开始支付,赋值参数
                        String pack = "Sign=WXPay";
                        // The package value sits two JSON levels down, in data then data; if it is
                        // missing or parsing fails, "Sign=WXPay" is used.
                        try {
                            String data = ob.optString("data");
                            JSONObject jsonObject = new JSONObject(data);
                            data = jsonObject.optString("data");
                            jsonObject = new JSONObject(data);
                            pack = jsonObject.optString("package");

                            if (TextUtils.isEmpty(pack))
                                pack = "Sign=WXPay";

                            resp.getData().setPackageValue(pack);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // Every field of the shared req is overwritten on each WeChat payment, so
                        // earlier values never leak into a new request.
                        req.appId = resp.getData().getAppid();
                        req.partnerId = resp.getData().getPartnerid();
                        req.prepayId = resp.getData().getPrepayid();
                        req.packageValue = pack;
                        req.nonceStr = resp.getData().getNoncestr();
                        req.timeStamp = resp.getData().getTimestamp();
                        req.sign = resp.getData().getSign();
                        //将APP_ID 注册到微信
                        msgApi.registerApp("YOUR_WX_APP_ID");
                        // 吊起微信支付
                        msgApi.sendReq(req);
                    } else if (applyWay == 12 || applyWay == 6) {
                        //支付宝/银联 下单返回
                        Type type = new TypeToken<ApiResponse<AliAndYLPayInfo>>() {
                        }.getType();
                        AliAndYLPayInfo resp = ((ApiResponse<AliAndYLPayInfo>) gson.fromJson(ob.toString(), type)).getData();
                        // Alipay and UnionPay share one response shape, and the param string is
                        // handed to whichever SDK applyWay selects; an empty param launches
                        // nothing.
                        String payInfo = resp.getDataBean().getParam();
                        /******************银联*****************/
                        if (applyWay == 6) {
                            if (!TextUtils.isEmpty(payInfo))
                                yinLinPay(payInfo);
                        } else {
                            /******************支付宝****************/
                            if (!TextUtils.isEmpty(payInfo))
                                aliPay(payInfo);
                        }
                    }
                } else if (ob.optInt("status") != 200) {
                    // Server-side rejection shows the server's own message text.
                    showToast(ob.optString("msg"));
                }
            }

            @Override
            public void onFalure(Error error) {
                // Network or API failures show the error message and clear the progress bar.
                showToast(error.getMsg());
                if (isProgressBarShown())
                    hideProgressBar();
            }
        });
    }

    /**
     * PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread, and the
     * result string is posted to mHandler for handling on the main thread.
     */
    private void aliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(PaySelActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_ALI;
                    msg.obj = result;
                    // If pay throws, no message is sent, and the user sees no outcome toast.
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    //支付失败****Exception
                }
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void yinLinPay(String payInfo) {
        // The SDK starts its own payment screen; its outcome is handled in onActivityResult.
        UPPayAssistEx.startPay(PaySelActivity.this, null, null, payInfo, "00");
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the main
     * thread and can start activities and show toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_ALI:
                    // PayResult parses the raw Alipay result string; only resultStatus is used
                    // here.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultS = payResult.getResultStatus();
                    // 判断resultStatus 为９０００则代表支付成功
                    if (TextUtils.equals(resultS, "9000")) {
                        Intent _intent = new Intent(PaySelActivity.this, WXPayEntryActivity.class);
                        _intent.putExtra("type", "1");
                        startActivity(_intent);
                    } else {
                        // 8000 shows a payment-failed toast; every other non-9000 status,
                        // including an empty one, is reported as cancelled.
                        if (TextUtils.equals(resultS, "8000")) {
                            AppUtils.showToast("支付失败,请重新支付");
                        } else {
                            // 其他值按支付已取消处理
                            AppUtils.showToast("支付已取消,请重新支付");
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Each call builds a new popup and replaces pop, which the listeners below refer to.
     */
    private void showPop(String str) {
        pop = new SimplePopupWindow(this, str, "放弃付款", "再想想");
        // A background drawable plus focusability lets a touch outside the popup or the back key
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        // The primary button only closes the popup and keeps the user on the payment screen.
        pop.setPrimaryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.setFocusable(false);
                pop.dismiss();
            }
        });

        // The secondary button abandons payment, first broadcasting the callback action so any
        // registered receiver can react.
        pop.setSecondaryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //发送广播
                sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister.PAYCAAYCALLBACK"));

                // When backType is "1", the order detail screen is skipped; otherwise oid must
                // parse as a long for the order_id extra.
                if (!"1".equals(getIntent().getStringExtra("backType"))) {
                    Intent intent = new Intent(PaySelActivity.this, OrderDetailActivity.class);
                    intent.putExtra("order_id", Long.parseLong(getIntent().getStringExtra("oid")));
                    startAnimatedActivity(intent);
                }

                // The popup is dismissed after finish() because finish() only schedules closing,
                // and the popup window must still be removed.
                finish();
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        // Anchored to the amount view only to reach the window; the gravity places it at the
        // bottom centre of the screen.
        pop.showAtLocation(money, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }
}
