/*
 * Wires WithdrawActivity to its layout for ButterKnife. The constructor finds the two text views
 * and two buttons in source, stores the text views into the activity's fields, and attaches
 * debounced listeners that call next and kouling. unbind undoes all of this and may run only once.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WithdrawActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a second unbind call is detected.
   */
  protected WithdrawActivity target;

  private View nextView;

  private View koulingView;

  @UiThread
  public WithdrawActivity_ViewBinding(final WithdrawActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description when the id is absent or the view
    // is of another type, so a mismatched layout shows up at bind time.
    target.hintTv = Utils.findRequiredViewAsType(source, R.id.hint_tv, "field 'hintTv'", TextView.class);
    target.descTv = Utils.findRequiredViewAsType(source, R.id.description, "field 'descTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.withdraw_btn, "method 'next'");
    // Button references are kept only so that unbind can remove their listeners.
    nextView = view;
    view.setOnClickListener(new WithdrawNextClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.call_btn, "method 'kouling'");
    koulingView = view;
    view.setOnClickListener(new WithdrawKoulingClickListener(this, target));
  }

  @Override
  public void unbind() {
    WithdrawActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.hintTv = null;
    target.descTv = null;

    // Listeners are cleared before the references are dropped, so the buttons no longer call into
    // the activity.
    nextView.setOnClickListener(null);
    nextView = null;
    koulingView.setOnClickListener(null);
    koulingView = null;

    this.target = null;
  }

  /** Click on the view bound to {@code next}: calls it (ButterKnife ignores repeats within one frame). */
  static class WithdrawNextClickListener extends DebouncingOnClickListener {
    private final WithdrawActivity target;

    WithdrawNextClickListener(WithdrawActivity_ViewBinding binding, WithdrawActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.next();
    }
  }

  /** Click on the view bound to {@code kouling}: calls it (ButterKnife ignores repeats within one frame). */
  static class WithdrawKoulingClickListener extends DebouncingOnClickListener {
    private final WithdrawActivity target;

    WithdrawKoulingClickListener(WithdrawActivity_ViewBinding binding, WithdrawActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.kouling();
    }
  }
}
