package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Click-only binding: five views, each found by id and given a listener for the WalletActivity
 * method named in its error text. findRequiredView fails when an id is missing from the layout, so
 * every one of these views must stay in activity_wallet.
 */
public class WalletActivity_ViewBinding implements Unbinder {
  protected WalletActivity target;

  private View rechargeView;

  private View withdrawView;

  private View couponView;

  private View ecardView;

  private View detailView;

  @UiThread
  public WalletActivity_ViewBinding(final WalletActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.recharge_item, "method 'recharge'");
    rechargeView = view;
    view.setOnClickListener(new WalletRechargeClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.withdraw_item, "method 'withdraw'");
    withdrawView = view;
    view.setOnClickListener(new WalletWithdrawClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.coupon_card, "method 'coupon'");
    couponView = view;
    view.setOnClickListener(new WalletCouponClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.ecard, "method 'ecard'");
    ecardView = view;
    view.setOnClickListener(new WalletEcardClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.wallet_detail_item, "method 'detail'");
    detailView = view;
    view.setOnClickListener(new WalletDetailClickListener(this, target));
  }
}
