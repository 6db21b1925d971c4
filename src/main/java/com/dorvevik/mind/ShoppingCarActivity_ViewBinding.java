/*
 * Assigns the cart page's seven bottom-bar views from a source view, by id and type, and sets them
 * back to null on unbind. Each lookup is required, so a missing id or wrong type stops binding
 * with an error naming the field. Only fields are bound here; the page sets these views' click
 * listeners itself in refreshCart.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ShoppingCarActivity_ViewBinding implements Unbinder {
    protected ShoppingCarActivity target;

    @UiThread
    public ShoppingCarActivity_ViewBinding(ShoppingCarActivity target, View source) {
        this.target = target;

        target.checkBoxImg = Utils.findRequiredViewAsType(source, R.id.check_box_iv, "field 'checkBoxImg'", ImageView.class);
        target.tvAllPrice = Utils.findRequiredViewAsType(source, R.id.tv_all_price, "field 'tvAllPrice'", TextView.class);
        target.moveToCollect = Utils.findRequiredViewAsType(source, R.id.move_to_collect, "field 'moveToCollect'", TextView.class);
        target.del = Utils.findRequiredViewAsType(source, R.id.del, "field 'del'", TextView.class);
        target.priceZ = Utils.findRequiredViewAsType(source, R.id.priceZ, "field 'priceZ'", TextView.class);
        target.priceL = Utils.findRequiredViewAsType(source, R.id.priceL, "field 'priceL'", TextView.class);
        target.finish = Utils.findRequiredViewAsType(source, R.id.finish, "field 'finish'", TextView.class);
    }

    @Override
    public void unbind() {
        // The local copy is used to clear the fields; the target reference itself is dropped last,
        // after which unbind must not run again.
        ShoppingCarActivity target = this.target;

        target.checkBoxImg = null;
        target.tvAllPrice = null;
        target.moveToCollect = null;
        target.del = null;
        target.priceZ = null;
        target.priceL = null;
        target.finish = null;

        this.target = null;
    }
}
