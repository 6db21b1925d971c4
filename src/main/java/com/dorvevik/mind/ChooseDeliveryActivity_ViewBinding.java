/*
 * Attaches ChooseDeliveryActivity's annotated fields to the views found by id in source, and wires
 * the confirm button to makeChoose. Each lookup passes a description such as "field 'cbSH'", which
 * names the field in the error raised when the id is absent or the view has another type. The
 * button view is kept in makeChooseView, and unbind clears only the target reference.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChooseDeliveryActivity_ViewBinding implements Unbinder {
  protected ChooseDeliveryActivity target;

  private View makeChooseView;

  @UiThread
  public ChooseDeliveryActivity_ViewBinding(final ChooseDeliveryActivity target, View source) {
    this.target = target;

    View view;
    // All fifteen fields are required. A layout lacking any of these ids fails here, during
    // ButterKnife.bind in onCreate, rather than at first use.
    target.cbSH = Utils.findRequiredViewAsType(source, R.id.checkbox_musthadreal, "field 'cbSH'", CheckBox.class);
    target.cbZT = Utils.findRequiredViewAsType(source, R.id.checkbox_zhitihadreal, "field 'cbZT'", CheckBox.class);
    target.tvSHDate = Utils.findRequiredViewAsType(source, R.id.edittext_musthadreal, "field 'tvSHDate'", TextView.class);
    target.tvStoreName = Utils.findRequiredViewAsType(source, R.id.edittext_zhitistorename, "field 'tvStoreName'", TextView.class);
    target.tvStoreAddress = Utils.findRequiredViewAsType(source, R.id.edittext_zhitistoreadress, "field 'tvStoreAddress'", TextView.class);
    target.tvZTDate = Utils.findRequiredViewAsType(source, R.id.edittext_zhitihadreal, "field 'tvZTDate'", TextView.class);
    target.llSHDate = Utils.findRequiredViewAsType(source, R.id.relative_musthadreal, "field 'llSHDate'", LinearLayout.class);
    target.llZTDate = Utils.findRequiredViewAsType(source, R.id.relative_zhitiintername, "field 'llZTDate'", LinearLayout.class);
    target.storeLayout = Utils.findRequiredViewAsType(source, R.id.button_zhitishopname, "field 'storeLayout'", RelativeLayout.class);
    target.SHLayout = Utils.findRequiredViewAsType(source, R.id.panel_musthadreal, "field 'SHLayout'", LinearLayout.class);
    target.ZTLayout = Utils.findRequiredViewAsType(source, R.id.panel_zhitiinter, "field 'ZTLayout'", LinearLayout.class);
    target.ll_SH = Utils.findRequiredViewAsType(source, R.id.llsh, "field 'll_SH'", LinearLayout.class);
    target.ll_ZT = Utils.findRequiredViewAsType(source, R.id.llzt, "field 'll_ZT'", LinearLayout.class);
    target.SHContent = Utils.findRequiredViewAsType(source, R.id.rlsh, "field 'SHContent'", LinearLayout.class);
    target.ZTContent = Utils.findRequiredViewAsType(source, R.id.rlzt, "field 'ZTContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnzhitiselected, "method 'makeChoose'");
    makeChooseView = view;
    // The listener keeps its own reference to the activity rather than reading target.
    view.setOnClickListener(new MakeChooseClickListener(this, target));
  }

  @Override
  public void unbind() {
    target = null;
  }

  /** Click on the view bound to {@code makeChoose}: calls it (ButterKnife ignores repeats within one frame). */
  static class MakeChooseClickListener extends DebouncingOnClickListener {
    private final ChooseDeliveryActivity target;

    MakeChooseClickListener(ChooseDeliveryActivity_ViewBinding binding, ChooseDeliveryActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.makeChoose();
    }
  }
}
