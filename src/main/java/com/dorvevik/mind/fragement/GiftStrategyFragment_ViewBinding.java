/*
 * ButterKnife-style view binder for GiftStrategyFragment: the constructor finds the IRecyclerView
 * in the inflated view and stores it in the fragment's recyclerView field, and unbind nulls that
 * field. unbind may be called only once; a second call throws.
 */
package com.dorvevik.mind.fragement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.dorvevik.mind.R;

public class GiftStrategyFragment_ViewBinding implements Unbinder {
  protected GiftStrategyFragment target;

  @UiThread
  public GiftStrategyFragment_ViewBinding(GiftStrategyFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when no view with this id exists or it is not an
    // IRecyclerView; the quoted text names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_other_items, "field 'recyclerView'", IRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftStrategyFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is cleared before the field is nulled, so any later unbind call fails with the
    // exception above.
    this.target = null;

    target.recyclerView = null;
  }
}
