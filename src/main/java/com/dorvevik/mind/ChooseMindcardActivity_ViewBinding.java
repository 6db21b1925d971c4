/*
 * Finds the grid and the confirm button by id in source and puts them in ChooseMindcardActivity's
 * fields; unbind only drops the target reference.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChooseMindcardActivity_ViewBinding implements Unbinder {
  protected ChooseMindcardActivity target;

  @UiThread
  public ChooseMindcardActivity_ViewBinding(ChooseMindcardActivity target, View source) {
    this.target = target;

    // Both views are required; a layout without either id fails here.
    target.recyclerMindCard = Utils.findRequiredViewAsType(source, R.id.recycler_mind_card, "field 'recyclerMindCard'", RecyclerView.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
  }

  @Override
  public void unbind() {
    target = null;
  }
}
