/*
 * Binds the views of one card to a GuessLovelyActivity.Holder. The constructor finds the picture,
 * the name, price and description texts and the card layout in the card's view and stores each on
 * the holder; unbind sets them back to null.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GuessLovelyActivity$Holder_ViewBinding implements Unbinder {
    protected GuessLovelyActivity.Holder target;

    @UiThread
    public GuessLovelyActivity$Holder_ViewBinding(GuessLovelyActivity.Holder target, View source) {
        this.target = target;
        // Each required lookup throws with the quoted field name if the card lacks the id or the
        // view has another type.
        target.ivShop = Utils.findRequiredViewAsType(source, R.id.iv_shop, "field 'ivShop'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        target.llCard = Utils.findRequiredViewAsType(source, R.id.ll_card, "field 'llCard'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        GuessLovelyActivity.Holder target = this.target;
        // A second unbind fails here, because the first one set target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.ivShop = null;
        target.tvName = null;
        target.tvPrice = null;
        target.tvDesc = null;
        target.llCard = null;
        this.target = null;
    }
}
