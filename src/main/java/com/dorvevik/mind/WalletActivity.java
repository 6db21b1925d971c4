/*
 * Wallet screen that needs a login. Without one it opens LoginActivity for a result, and on return
 * it either loads the balance or closes with a hint. Loading goes through WalletLoadCallback,
 * which fills the money view. An expired login sends the user back to LoginActivity under the same
 * request code, so both cases share one return path. Recharge and withdraw are opened for a
 * result, and any return from them reloads the balance. Coupons and e-cards share CouponsActivity,
 * told apart by the isEcard extra.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.StringUtils;
import android.widget.TextView;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;

public class WalletActivity extends BaseActivity {
    /**
     * Request code for LoginActivity, whether it is opened from onCreate or after an expired-login
     * failure.
     */
    private  final  int loginRequestCode = 1;
    /**
     * Used by both recharge and withdraw; onActivityResult reloads the balance for either,
     * whatever the result code.
     */
    private final int rechargeRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // Binding comes after setContentView so that the click targets exist.
        ButterKnife.bind(this);
        setTitle("钱包");
        if (!isLoggedIn()) {
            Intent intent = new Intent(WalletActivity.this, LoginActivity.class);
            // Passed as the string "true", not as a boolean.
            intent.putExtra("forLog", "true");
            startActivityForResult(intent, loginRequestCode);
        } else {
            loadWallet();
        }
    }

    /**
     * 充值
     */
    @OnClick(R.id.recharge_item)
    public void recharge() {
        startActivityForResult(new Intent(WalletActivity.this, RechargeActivity.class), rechargeRequestCode);
    }

    /**
     * 提现
     */
    @OnClick(R.id.withdraw_item)
    public void withdraw() {
        startActivityForResult(new Intent(WalletActivity.this, WithdrawActivity.class), rechargeRequestCode);
    }


    /**
     * 优惠券
     */
    @OnClick(R.id.coupon_card)
    public void coupon() {
        startActivity(new Intent(WalletActivity.this, CouponsActivity.class));
    }


    /**
     * ecard
     */
    @OnClick(R.id.ecard)
    public void ecard() {
        Intent intent =new Intent(WalletActivity.this, CouponsActivity.class);
        intent.putExtra("isEcard",true);
        startActivity(intent);
    }

    /**
     * 钱包明细
     */
    @OnClick(R.id.wallet_detail_item)
    public void detail() {
        startActivity(new Intent(WalletActivity.this, WalletDetailActivity.class));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Icon-only item with id 0, which onOptionsItemSelected matches.
        MenuItem addItem = menu.add(0, 0, 0, "");
        addItem.setIcon(R.drawable.icon_question);
        addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == 0) {
            openWalletHelp();
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    private void openWalletHelp() {
        Intent intent = new Intent();
        intent.setClass(WalletActivity.this, WebBrowserActivity.class);
        intent.putExtra("url", "https://m.app.example/help/wallet_notice");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == loginRequestCode) {
            // Decided by the current login state rather than by the result code.
            if (isLoggedIn()) {
                loadWallet();
            } else {
                // Without a login the screen closes.
                showShortToast("未登录不能查看，请登录后查看");
                finish();
            }
        } else if (requestCode == rechargeRequestCode) {
            loadWallet();
        }

    }

    private void loadWallet() {
        ApiClient.getWallet(new WalletLoadCallback(this));
    }

    final String formatMoney(double amount) {
        return StringUtils.formatMoney(amount);
    }

    /** Shows the wallet's balance; an expired login goes back to the login screen. */
    static class WalletLoadCallback extends ApiCallback {
        final WalletActivity a;

        WalletLoadCallback(WalletActivity a) {
            this.a = a;
        }

        @Override
        public void onStart() {
            a.showLoadingDialog("加载中...");
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            a.dismissLoadingDialog();
            if (a.isFinishing()) {
                return;
            }
            TextView money = (TextView) a.findViewById(R.id.money);
            // When the layout has no money view the balance is simply not shown; a missing balance
            // field shows as 0.
            if (money != null) {
                money.setText(a.formatMoney(data.optDouble("balance", 0)));
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            if (a.isFinishing()) {
                return;
            }
            a.showShortToast(msg);
            // Only an expired login reopens LoginActivity; its return goes through
            // onActivityResult, which reloads or closes.
            if (errorCode == ApiClient.STATUS_LOGIN_EXPIRED) {
                a.startActivityForResult(new Intent(a, LoginActivity.class), a.loginRequestCode);
            }
        }
    }
}
