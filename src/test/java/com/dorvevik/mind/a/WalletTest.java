package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.CouponsActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.WalletActivity;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.AOrderHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet and coupons. */
public class WalletTest extends AppTest {

    private static void redeem(Activity coupons, String code) {
        coupons.findViewById(R.id.coupon_redeem_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.coupon_redeem_et)).setText(code);
        dialog.findViewById(R.id.redeem_confirm).performClick();
        AppHost.settle(coupons);
    }

    @After
    public void unpaidAgain() {
        PayTask.setTestResult(null);
    }

    /** The pay password 123456, as its web page would set it (the stand-in keeps the first top-up's password). */
    private static void setPayPassword() {
        boolean[] done = new boolean[1];
        ApiClient.recharge("123456", "0.01", new ApiCallback() {
            @Override
            public void success(Object obj) {
                done[0] = true;
            }
        });
        CartTest.waitFor(() -> done[0]);
    }

    /** The id of the user's latest top-up, as the payment provider knows it. */
    private static String lastTopUp(long uid) {
        JsonArray rows = server().store().json("a_recharges", uid);
        return "R" + rows.get(rows.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    /** From the wallet: the amount, then the pay password in the dialog; the recharge screen is returned. */
    private static Activity topUp(Activity wallet, String amount) {
        wallet.findViewById(R.id.recharge_item).performClick();
        Activity recharge = AppHost.launch(shadowOf(wallet).getNextStartedActivity());
        ((EditText) recharge.findViewById(R.id.et_input)).setText(amount);
        recharge.findViewById(R.id.btn_next).performClick();
        AppHost.settle(recharge);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("123456");
        dialog.findViewById(R.id.tv_recharge_pay).performClick();
        AppHost.settle(recharge);
        return recharge;
    }

    @Test
    public void aTopUpLeftUnpaidByAlipayAddsNothing() {
        long uid = OrderTest.loginByPhone("13900000216");
        setPayPassword();
        Activity wallet = AppHost.launch(intent(WalletActivity.class));
        Activity recharge = topUp(wallet, "50");
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());
        assertEquals(2, server().store().json("a_recharges", uid).size());
        assertFalse(server().store().json("a_recharges", uid).get(1).getAsJsonObject().get("paid").getAsBoolean());
        assertFalse(server().store().userByPhone("13900000216").has("a_balance"));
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
        String listed = AppHost.texts(coupons.findViewById(R.id.pager));
        assertTrue(listed, listed.contains("新人10元券"));
        redeem(coupons, "BIRTHDAY30");
        assertEquals(2, ((ListView) coupons.findViewById(R.id.pager).findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void theWalletsGiftCardEntryOpensTheGiftCardsWhoseBindRedeemsACard() {
        long uid = OrderTest.loginByPhone("13900000216");
        Activity wallet = AppHost.launch(intent(WalletActivity.class));
        wallet.findViewById(R.id.ecard).performClick();
        Activity cards = AppHost.launch(shadowOf(wallet).getNextStartedActivity());
        assertEquals(View.VISIBLE, cards.findViewById(R.id.layout_throughout).getVisibility());
        TextView bind = (TextView) cards.findViewById(R.id.exchange_coupon);
        assertEquals("绑定礼品卡", bind.getText().toString());
        bind.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_redeem_code)).setText("EC100-2024");
        dialog.findViewById(R.id.id_btn_redeem).performClick();
        AppHost.settle(cards);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("8800000001", server().store().json("a_ecards", uid).get(0).getAsJsonObject().get("cardId").getAsString());
        String listed = AppHost.texts(cards.findViewById(R.id.layout_throughout));
        assertTrue(listed, listed.contains("礼品卡 100"));
    }

    /** A phone's height: the wallet page's rows leave its list no room on Robolectric's default small screen. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theWalletShowsItsBalanceAndDetailsAndAWithdrawalWithoutWeChatIsRefused() {
        long uid = OrderTest.loginByPhone("13900000116");
        setPayPassword();
        Activity wallet = AppHost.launch(intent(WalletActivity.class));
        // a top-up of 50, paid: Alipay answers paid and the provider's callback pays the top-up
        PayTask.setTestResult("9000");
        Activity recharge = topUp(wallet, "50");
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        assertTrue(recharge.isFinishing());
        assertTrue(AOrderHandlers.setPaid(server().store(), lastTopUp(uid)));
        shadowOf(wallet).receiveResult(recharge.getIntent(), shadowOf(recharge).getResultCode(), null);
        AppHost.settle(wallet);
        assertEquals("50.00", ((TextView) wallet.findViewById(R.id.money)).getText().toString());

        wallet.findViewById(R.id.wallet_detail_item).performClick();
        Activity details = AppHost.launch(shadowOf(wallet).getNextStartedActivity());
        assertTrue(AppHost.texts(details.getWindow().getDecorView()).contains("充值  50.00"));

        wallet.findViewById(R.id.withdraw_item).performClick();
        Activity withdraw = AppHost.launch(shadowOf(wallet).getNextStartedActivity());
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.hint_tv).getVisibility());
        ((EditText) withdraw.findViewById(R.id.edittext)).setText("10");
        withdraw.findViewById(R.id.withdraw_btn).performClick();
        AppHost.settle(withdraw);
        assertEquals("请先绑定微信", ShadowToast.getTextOfLatestToast());
        Dialog bind = ShadowDialog.getLatestDialog();
        assertEquals("绑定微信", ((TextView) bind.findViewById(R.id.next_btn)).getText().toString());
        assertEquals(0, server().store().json("a_withdraw_codes", uid).size());
        assertEquals(50.0, server().store().userByPhone("13900000116").get("a_balance").getAsDouble(), 0.0);
    }
}
