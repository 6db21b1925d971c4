/*
 * Binds WriteMindcardActivity's seven view fields from source for ButterKnife and clears them
 * again in unbind. No click listeners are attached here; the activity attaches its own in
 * setupViews.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WriteMindcardActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target makes any later unbind call throw.
   */
  protected WriteMindcardActivity target;

  @UiThread
  public WriteMindcardActivity_ViewBinding(WriteMindcardActivity target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name when the id is missing from the layout or the
    // view has another type.
    target.ivCard = Utils.findRequiredViewAsType(source, R.id.card_image_view, "field 'ivCard'", ImageView.class);
    target.etReceiver = Utils.findRequiredViewAsType(source, R.id.receiver_et, "field 'etReceiver'", EditText.class);
    target.etSignature = Utils.findRequiredViewAsType(source, R.id.signature_et, "field 'etSignature'", EditText.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.content_et, "field 'etContent'", EditText.class);
    target.tvLimit = Utils.findRequiredViewAsType(source, R.id.limit_tv, "field 'tvLimit'", TextView.class);
    target.btnChooseContent = Utils.findRequiredViewAsType(source, R.id.choose_content_btn, "field 'btnChooseContent'", Button.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
  }

  @Override
  public void unbind() {
    WriteMindcardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this the activity's view fields are null, so any listener or watcher that runs later
    // would read null.
    target.ivCard = null;
    target.etReceiver = null;
    target.etSignature = null;
    target.etContent = null;
    target.tvLimit = null;
    target.btnChooseContent = null;
    target.btnConfirm = null;

    this.target = null;
  }
}
