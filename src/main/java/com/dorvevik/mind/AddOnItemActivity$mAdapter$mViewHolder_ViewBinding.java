/*
 * ButterKnife binding for the add-on row holder. The constructor finds seven views in the row by
 * id and stores them in the holder's fields, and unbind clears them again. The holder's own
 * constructor triggers it through ButterKnife.bind.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddOnItemActivity$mAdapter$mViewHolder_ViewBinding implements Unbinder {
  protected AddOnItemActivity.mAdapter.mViewHolder target;

  @UiThread
  public AddOnItemActivity$mAdapter$mViewHolder_ViewBinding(AddOnItemActivity.mAdapter.mViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field if the id is absent from
    // the row layout or the view has another type, so a layout mismatch fails at inflation.
    target.img = Utils.findRequiredViewAsType(source, R.id.goods_image, "field 'img'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.goods_name, "field 'nameTv'", TextView.class);
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.goods_price, "field 'priceTv'", TextView.class);
    target.skuDesc = Utils.findRequiredViewAsType(source, R.id.sku_attr, "field 'skuDesc'", TextView.class);
    target.labelTv = Utils.findRequiredViewAsType(source, R.id.goods_label, "field 'labelTv'", TextView.class);
    target.addToMarket = Utils.findRequiredViewAsType(source, R.id.add_2_cart, "field 'addToMarket'", ImageView.class);
    target.priceOri = Utils.findRequiredViewAsType(source, R.id.goods_original_price, "field 'priceOri'", TextView.class);
  }

  @Override
  public void unbind() {
    AddOnItemActivity.mAdapter.mViewHolder target = this.target;
    // A second unbind throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img = null;
    target.nameTv = null;
    target.priceTv = null;
    target.skuDesc = null;
    target.labelTv = null;
    target.addToMarket = null;
    target.priceOri = null;

    this.target = null;
  }
}
