package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.CouponsActivity;
import com.dorvevik.mind.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** A16: wallet and coupons. */
public class WalletTest extends AppTest {

    private static void redeem(Activity coupons, String code) {
        coupons.findViewById(R.id.coupon_redeem_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.coupon_redeem_et)).setText(code);
        dialog.findViewById(R.id.redeem_confirm).performClick();
        AppHost.settle(coupons);
    }

    @Test
    public void aCouponCodeIsRedeemedOnceAndAWrongOneIsRefused() {
        long uid = OrderTest.loginByPhone("13900000016");
        Activity coupons = AppHost.launch(intent(CouponsActivity.class));
        redeem(coupons, "XXXX");
        assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
        redeem(coupons, "NEW10");
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("NEW10", server().store().json("a_coupons", uid).get(0).getAsJsonObject().get("code").getAsString());
    }
}
