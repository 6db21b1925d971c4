// Stand-in for the Alipay SDK (PayTask): there is no Alipay here, so pay() answers at once with the result
// string of a payment the user cancelled: resultStatus={6001} (not paid).
// Test hook (nothing in the app calls it): setTestResult("9000") makes pay() answer that status instead
// (9000 = paid, 8000 = being processed, 4000 = failed, 6001 = cancelled); null restores the default.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "6001";

    private static volatile String testStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the resultStatus pay() answers (null: cancelled, the default). */
    public static void setTestResult(String resultStatus) {
        testStatus = resultStatus;
    }

    /** Blocking call (run it off the main thread); returns "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean showLoading) {
        String status = testStatus != null ? testStatus : CANCELLED;
        return "resultStatus={" + status + "};memo={" + memoOf(status) + "};result={}";
    }

    private static String memoOf(String status) {
        if ("9000".equals(status)) {
            return "支付成功";
        }
        if ("8000".equals(status)) {
            return "正在处理中";
        }
        if ("4000".equals(status)) {
            return "订单支付失败";
        }
        return "用户取消";
    }
}
