package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B12: phone credit top-up: the number's operator and plans, an order that goes to pay. */
public class TopUpTest extends AppTest {
    private Activity charge;
    private EditText phone;

    @Before
    public void openTheChargeCenter() {
        Shopper.login();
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
    public void aNumberGivesItsOperatorAndPlansAndAPlanMakesAnOrderThatGoesToPay() {
        assertTrue(((TextView) charge.findViewById(R.id.tv_address)).getText().toString().contains("移动"));
        AbsListView plans = charge.findViewById(R.id.gridview);
        plans.performItemClick(plans.getChildAt(2), 2, 0);
        int orders = server().store().json("orders").size();
        charge.findViewById(R.id.btnSubmit).performClick();
        AppHost.settle(charge);
        Intent pay = shadowOf(charge).getNextStartedActivity();
        assertEquals(PaySelActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("99.50", pay.getStringExtra("money"));
        assertEquals(orders + 1, server().store().json("orders").size());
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
}
