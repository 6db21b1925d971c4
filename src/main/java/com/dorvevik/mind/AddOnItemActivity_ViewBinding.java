/*
 * ButterKnife binding for AddOnItemActivity. The constructor fills the tab, list, cart-button and
 * price fields from the activity's view and wires the cart button's click to goToShoppingCar;
 * unbind undoes both. A missing view, or one of the wrong type, fails here with an exception
 * naming the field.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;

public class AddOnItemActivity_ViewBinding implements Unbinder {
  protected AddOnItemActivity target;

  private View goShoppingCarView;

  @UiThread
  public AddOnItemActivity_ViewBinding(AddOnItemActivity target, View source) {
    this.target = target;

    target.tabView = Utils.findRequiredViewAsType(source, R.id.tab_container, "field 'tabView'", TabLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", IRecyclerView.class);
    View view;
    // One lookup serves both the goShoppingCar field and its click method, and the view is kept so
    // unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.go_shopping_car, "field 'goShoppingCar' and method 'goToShoppingCar'");
    target.goShoppingCar = Utils.castView(view, R.id.go_shopping_car, "field 'goShoppingCar'", TextView.class);
    goShoppingCarView = view;
    view.setOnClickListener(new GoShoppingCarListener(this, target));
    target.allPrice = Utils.findRequiredViewAsType(source, R.id.all_price, "field 'allPrice'", TextView.class);
    target.skuPrivilege = Utils.findRequiredViewAsType(source, R.id.sku_privilege, "field 'skuPrivilege'", TextView.class);
  }

  @Override
  public void unbind() {
    AddOnItemActivity target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabView = null;
    target.recyclerView = null;
    target.goShoppingCar = null;
    target.allPrice = null;
    target.skuPrivilege = null;

    // Removing the listener drops the view's reference to the activity.
    goShoppingCarView.setOnClickListener(null);
    goShoppingCarView = null;

    this.target = null;
  }

  /** Click on the view bound to {@code goToShoppingCar}: calls it (ButterKnife ignores repeats within one frame). */
  static class GoShoppingCarListener extends DebouncingOnClickListener {
    private final AddOnItemActivity target;

    GoShoppingCarListener(AddOnItemActivity_ViewBinding binding, AddOnItemActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.goToShoppingCar();
    }
  }
}
