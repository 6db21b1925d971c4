/*
 * Binds ShopRemarkActivity's container and confirm fields to views in source and routes confirm
 * clicks to onclick through a DebouncingOnClickListener. unbind clears the fields and the
 * listener, and only one call to it is allowed.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShopRemarkActivity_ViewBinding implements Unbinder {
  protected ShopRemarkActivity target;

  private View confirmView;

  @UiThread
  public ShopRemarkActivity_ViewBinding(ShopRemarkActivity target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    // A required lookup: a missing view throws an error naming the given field and method.
    view = Utils.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'onclick'");
    target.confirm = Utils.castView(view, R.id.confirm, "field 'confirm'", Button.class);
    // Kept so unbind can remove the click listener.
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick();
      }
    });
  }

  @Override
  public void unbind() {
    ShopRemarkActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.container = null;
    target.confirm = null;
    this.target = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
