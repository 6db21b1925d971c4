package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the order page's @BindView fields by id; a required id missing from the layout makes
 * Utils throw while binding, naming the field.
 */
public class NewShoppingCarOrderActivity_ViewBinding implements Unbinder {
  protected NewShoppingCarOrderActivity target;

  @UiThread
  public NewShoppingCarOrderActivity_ViewBinding(NewShoppingCarOrderActivity target, View source) {
    this.target = target;

    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvAllPrice = Utils.findRequiredViewAsType(source, R.id.tv_allPrice, "field 'tvAllPrice'", TextView.class);
    target.tvLuckyPrice = Utils.findRequiredViewAsType(source, R.id.tv_LuckyPrice, "field 'tvLuckyPrice'", TextView.class);
    target.tvConsignee = Utils.findRequiredViewAsType(source, R.id.tv_consignee, "field 'tvConsignee'", TextView.class);
    target.tvContact = Utils.findRequiredViewAsType(source, R.id.tv_contact, "field 'tvContact'", TextView.class);
    target.tvContactPhone = Utils.findRequiredViewAsType(source, R.id.tv_contact_phone, "field 'tvContactPhone'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.consigneeLayout = Utils.findRequiredViewAsType(source, R.id.consignee_layout, "field 'consigneeLayout'", RelativeLayout.class);
    target.contactLayout = Utils.findRequiredViewAsType(source, R.id.contact_layout, "field 'contactLayout'", LinearLayout.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", ScrollView.class);
    target.anonymous = Utils.findRequiredViewAsType(source, R.id.anonymous, "field 'anonymous'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    NewShoppingCarOrderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAddress = null;
    target.tvAllPrice = null;
    target.tvLuckyPrice = null;
    target.tvConsignee = null;
    target.tvContact = null;
    target.tvContactPhone = null;
    target.tvPhone = null;
    target.consigneeLayout = null;
    target.contactLayout = null;
    target.rootLayout = null;
    target.anonymous = null;
  }
}
