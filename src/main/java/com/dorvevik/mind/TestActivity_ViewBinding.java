/*
 * Binds TestActivity's button2 and show fields from the layout and routes button2 clicks to its
 * onClick. The constructor fails at once when a required view is missing. unbind nulls the fields,
 * removes the click listener and may run only once.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestActivity_ViewBinding implements Unbinder {
  protected TestActivity target;

  private View button2View;

  @UiThread
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button2, "field 'button2' and method 'onClick'");
    target.button2 = Utils.castView(view, R.id.button2, "field 'button2'", Button.class);
    // Kept so that unbind can remove the listener later.
    button2View = view;
    view.setOnClickListener(new Button2ClickListener(this, target));
    target.show = Utils.findRequiredViewAsType(source, R.id.show, "field 'show'", TextView.class);
  }

  @Override
  public void unbind() {
    TestActivity target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.button2 = null;
    target.show = null;
    this.target = null;

    button2View.setOnClickListener(null);
    button2View = null;
  }

  /** Click on the view bound to {@code onClick}: calls it (ButterKnife ignores repeats within one frame). */
  static class Button2ClickListener extends DebouncingOnClickListener {
    private final TestActivity target;

    /**
     * binding is not stored; only the target is kept.
     */
    Button2ClickListener(TestActivity_ViewBinding binding, TestActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.onClick();
    }
  }
}
