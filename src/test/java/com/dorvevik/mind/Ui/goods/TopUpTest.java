package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone credit top-up: the number's operator and plans, an order that goes to pay. */
public class TopUpTest extends AppTest {
    private Activity charge;
    private EditText phone;
    private com.dorvevik.mind.dao.DBUser user;

    @Before
    public void openTheChargeCenter() {
        user = Shopper.login();
        charge = AppHost.launch(intent(ChargeCenterActivity.class));
        phone = charge.findViewById(R.id.phoneNum);
        phone.setText("13900000000");
        AppHost.settle(charge);
    }

    @After
    public void loggedOut() {
        Shopper.guest();
    }

    @Test
    public void aNumberGivesItsOperatorAndPlansAndAPlanWithACouponMakesAnOrderThatGoesToPay() {
        assertTrue(((TextView) charge.findViewById(R.id.tv_address)).getText().toString().contains("移动"));
        Shopper.post("v1/coupon/add_user_coupon", "token=" + user.getName() + "&coupon_id=3");   // 5 off a top-up
        AbsListView plans = charge.findViewById(R.id.gridview);
        plans.performItemClick(plans.getChildAt(2), 2, 0);
        AppHost.settle(charge);                                 // the plan's coupons are asked for
        int orders = server().store().json("orders").size();
        charge.findViewById(R.id.btnSubmit).performClick();
        AppHost.settle(charge);
        Intent pay = shadowOf(charge).getNextStartedActivity();
        assertEquals(PaySelActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orders + 1, server().store().json("orders").size());
        // the fee shown, and handed to the pay screen, is what the server charges
        double charged = server().store().json("orders", user.getId()).get(0).getAsJsonObject().get("Actual_price").getAsDouble();
        assertEquals(94.5, charged, 0.001);
        assertEquals("94.50", pay.getStringExtra("money"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneThePhoneFieldAboveThePlansIsScrolledBackToAndTapped() {
        View coupon = charge.findViewById(R.id.rl_coupon);
        coupon.requestRectangleOnScreen(new Rect(0, 0, coupon.getWidth(), coupon.getHeight()), true);
        assertTrue(onScreen(coupon));
        charge.findViewById(R.id.btnSubmit).requestFocus();
        phone.requestRectangleOnScreen(new Rect(0, 0, phone.getWidth(), phone.getHeight()), true);
        assertTrue(onScreen(phone));
        assertFalse(phone.isFocused());
        tap(phone);
        assertTrue(phone.isFocused());
    }

    /** A finger's touch at the middle of the view, sent to the window as a person's tap is. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aMalformedNumberIsRefusedByTheApp() {
        phone.setText("1390000");
        assertFalse(charge.findViewById(R.id.btnSubmit).isEnabled());
        int orders = server().store().json("orders").size();
        charge.findViewById(R.id.btnSubmit).performClick();
        AppHost.settle(charge);
        assertEquals("手机号码填写有误", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server().store().json("orders").size());
    }

    @Test
    public void theOlderTopUpPageOrdersThePlanThatWasPicked() {
        ordersThePlanThatWasPicked(new VirtualChargesFragment());
    }

    @Test
    public void theVolleyTopUpPageOrdersThePlanThatWasPicked() {
        ordersThePlanThatWasPicked(new GoodsVirtualDetailsFra());
    }

    /** On the top-up page, hosted on the charge screen, the third plan is picked and ordered at its price. */
    private void ordersThePlanThatWasPicked(Fragment older) {
        ((FragmentActivity) charge).getSupportFragmentManager().beginTransaction().add(android.R.id.content, older).commitNow();
        AppHost.settle(charge);
        ((EditText) older.getView().findViewById(R.id.phone_num)).setText("13900000000");
        AppHost.settle(charge);                                 // the number's plans, 50 picked
        AbsListView plans = older.getView().findViewById(R.id.gridview);
        plans.performItemClick(plans.getChildAt(2), 2, 0);      // 100, sold at 99.50
        older.getView().findViewById(R.id.tv_submit_bill).performClick();
        AppHost.settle(charge);
        double charged = server().store().json("orders", user.getId()).get(0).getAsJsonObject().get("Actual_price").getAsDouble();
        assertEquals(99.5, charged, 0.001);
    }
}
