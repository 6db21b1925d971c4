/*
 * Binds RechargeActivity's amount field and next button to the layout, and undoes that binding on
 * unbind.
 */
package com.dorvevik.mind;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RechargeActivity_ViewBinding implements Unbinder {
  protected RechargeActivity target;

  /**
   * Kept so unbind can remove the click listener set here.
   */
  private View nextView;

  @UiThread
  public RechargeActivity_ViewBinding(final RechargeActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks et_input or that view is not an EditText.
    target.input = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'input'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'next'");
    nextView = view;
    // A debounced listener, so quick repeated taps on the next button run next() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeActivity target = this.target;
    // unbind may run once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
