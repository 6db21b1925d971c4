/*
 * Connects ComponentsFragment to its inflated view. The constructor assigns the list and
 * floating-image fields and routes clicks on the search field to enterSearch, and unbind reverses
 * all of it. ButterKnife.bind in the fragment's onCreateView creates it, and each view must exist
 * under its id or the required lookup throws.
 */
package com.dorvevik.mind.fragement;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.dorvevik.mind.R;

public class ComponentsFragment_ViewBinding implements Unbinder {
  protected ComponentsFragment target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View searchView;

  @UiThread
  public ComponentsFragment_ViewBinding(ComponentsFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", IRecyclerView.class);
    target.floatingImg = Utils.findRequiredViewAsType(source, R.id.floating_img, "field 'floatingImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.edit_text, "method 'enterSearch'");
    searchView = view;
    view.setOnClickListener(new EnterSearchClickListener(this, target));
  }

  @Override
  public void unbind() {
    ComponentsFragment target = this.target;
    // A second unbind throws, since target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.floatingImg = null;

    searchView.setOnClickListener(null);
    searchView = null;
  }

  /** Click on the view bound to {@code enterSearch}: calls it (ButterKnife ignores repeats within one frame). */
  static class EnterSearchClickListener extends DebouncingOnClickListener {
    private final ComponentsFragment target;

    EnterSearchClickListener(ComponentsFragment_ViewBinding binding, ComponentsFragment target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.enterSearch();
    }
  }
}
