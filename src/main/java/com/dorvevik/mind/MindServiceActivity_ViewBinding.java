/*
 * Wires the four annotated fields of MindServiceActivity (gift list, price, count and confirm
 * button) to their layout views, failing with the quoted field name when a required view is
 * missing; unbind clears them again.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;

public class MindServiceActivity_ViewBinding implements Unbinder {
  protected MindServiceActivity target;

  @UiThread
  public MindServiceActivity_ViewBinding(MindServiceActivity target, View source) {
    this.target = target;

    target.recyclerGiftStyle = Utils.findRequiredViewAsType(source, R.id.ir_gift_style, "field 'recyclerGiftStyle'", IRecyclerView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
  }

  @Override
  public void unbind() {
    MindServiceActivity target = this.target;
    // A second unbind throws, because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerGiftStyle = null;
    target.tvPrice = null;
    target.tvCount = null;
    target.btnConfirm = null;
  }
}
