// Stand-in for the UnionPay payment plugin (UPPayAssistEx). The plugin's payment screen would answer the
// calling activity through onActivityResult with the extra "pay_result" ("success", "fail" or "cancel");
// there is no UnionPay here, so the answer is "cancel" (not paid), delivered to the activity's
// onActivityResult (request code 10, RESULT_OK) on the main thread. A context that is not an activity gets
// no answer.
// Test hook (nothing in the app calls it): setTestResult("success") makes the answer that value instead;
// null restores "cancel".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    public static final int REQUEST_CODE = 10;

    private static volatile String testResult;

    private UPPayAssistEx() {
    }

    /** For tests only: the "pay_result" the payment answers (null: "cancel", the default). */
    public static void setTestResult(String payResult) {
        testResult = payResult;
    }

    /** mode "00" = production, "01" = test environment. Returns 0 (the payment screen was "started"). */
    public static int startPay(Context context, String spId, String sysProvide, String orderInfo, String mode) {
        if (!(context instanceof Activity)) {
            return -1;
        }
        final Activity activity = (Activity) context;
        final Intent data = new Intent();
        data.putExtra("pay_result", testResult != null ? testResult : "cancel");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, data);
            }
        });
        return 0;
    }

    /** Calls activity.onActivityResult(REQUEST_CODE, RESULT_OK, data), as the returning payment screen would. */
    private static void deliver(Activity activity, Intent data) {
        if (activity.isFinishing()) {
            return;
        }
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
