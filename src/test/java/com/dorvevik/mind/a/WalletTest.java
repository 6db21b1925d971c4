package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.CouponsActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.WalletActivity;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.AOrderHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        String listed = AppHost.texts(coupons.findViewById(R.id.pager));
        assertTrue(listed, listed.contains("新人10元券"));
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
        // a top-up of 50, paid (only the payment provider's callback pays)
        String[] topUp = new String[1];
        ApiClient.recharge("123456", "50", new ApiCallback() {
            @Override
            public void success(int code, JSONObject data, JSONObject raw) {
                topUp[0] = data.optString("order_id");
            }
        });
        CartTest.waitFor(() -> topUp[0] != null);
        assertTrue(AOrderHandlers.setPaid(server().store(), topUp[0]));
        Activity wallet = AppHost.launch(intent(WalletActivity.class));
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
