/*
 * ButterKnife binding for FindbackUserActivity: the constructor finds the title, content root and
 * back button in the source view, stores them in the activity's fields and routes back-button
 * clicks to goBack; unbind nulls those fields and detaches the click listener.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FindbackUserActivity_ViewBinding implements Unbinder {
  protected FindbackUserActivity target;

  private View homeBackView;

  @UiThread
  public FindbackUserActivity_ViewBinding(FindbackUserActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.layout_home_back, "field 'homeBack' and method 'goBack'");
    target.homeBack = Utils.castView(view, R.id.layout_home_back, "field 'homeBack'", LinearLayout.class);
    homeBackView = view;
    view.setOnClickListener(new HomeBackClickListener(this, target));
    target.tvStep = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvStep'", TextView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FindbackUserActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.homeBack = null;
    target.tvStep = null;
    target.root = null;
    this.target = null;

    // Removing the listener stops the view from calling into the activity after unbinding.
    homeBackView.setOnClickListener(null);
    homeBackView = null;
  }

  /** Click on the view bound to {@code goBack}: calls it (ButterKnife ignores repeats within one frame). */
  static class HomeBackClickListener extends DebouncingOnClickListener {
    private final FindbackUserActivity target;

    HomeBackClickListener(FindbackUserActivity_ViewBinding binding, FindbackUserActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.goBack();
    }
  }
}
