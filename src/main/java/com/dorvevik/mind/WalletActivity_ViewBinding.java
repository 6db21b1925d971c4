package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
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

  @Override
  public void unbind() {
    WalletActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    rechargeView.setOnClickListener(null);
    rechargeView = null;

    withdrawView.setOnClickListener(null);
    withdrawView = null;

    couponView.setOnClickListener(null);
    couponView = null;

    ecardView.setOnClickListener(null);
    ecardView = null;

    detailView.setOnClickListener(null);
    detailView = null;
  }

  /** Click on the view bound to {@code recharge}: calls it (ButterKnife ignores repeats within one frame). */
  static class WalletRechargeClickListener extends DebouncingOnClickListener {
    private final WalletActivity target;

    WalletRechargeClickListener(WalletActivity_ViewBinding binding, WalletActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.recharge();
    }
  }

  /** Click on the view bound to {@code withdraw}: calls it (ButterKnife ignores repeats within one frame). */
  static class WalletWithdrawClickListener extends DebouncingOnClickListener {
    private final WalletActivity target;

    WalletWithdrawClickListener(WalletActivity_ViewBinding binding, WalletActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.withdraw();
    }
  }

  /** Click on the view bound to {@code coupon}: calls it (ButterKnife ignores repeats within one frame). */
  static class WalletCouponClickListener extends DebouncingOnClickListener {
    private final WalletActivity target;

    WalletCouponClickListener(WalletActivity_ViewBinding binding, WalletActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.coupon();
    }
  }

  /** Click on the view bound to {@code ecard}: calls it (ButterKnife ignores repeats within one frame). */
  static class WalletEcardClickListener extends DebouncingOnClickListener {
    private final WalletActivity target;

    WalletEcardClickListener(WalletActivity_ViewBinding binding, WalletActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.ecard();
    }
  }

  /** Click on the view bound to {@code detail}: calls it (ButterKnife ignores repeats within one frame). */
  static class WalletDetailClickListener extends DebouncingOnClickListener {
    private final WalletActivity target;

    WalletDetailClickListener(WalletActivity_ViewBinding binding, WalletActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.detail();
    }
  }
}
