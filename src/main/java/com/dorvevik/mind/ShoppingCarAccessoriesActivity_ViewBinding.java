/*
 * Connects the accessories page's container and all_price fields and its submit button to views
 * found in a source view, and undoes this in unbind. The constructor looks up each id as a
 * required view of the stated type. It then gives submit_btn a debouncing click listener that
 * calls the page's submit(). unbind clears both fields, removes that listener and drops the
 * target, so it must run only once and only after the constructor.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShoppingCarAccessoriesActivity_ViewBinding implements Unbinder {
    protected ShoppingCarAccessoriesActivity target;
    /**
     * Kept only so unbind can take the click listener off the same view.
     */
    private View submitView;

    @UiThread
    public ShoppingCarAccessoriesActivity_ViewBinding(ShoppingCarAccessoriesActivity target, View source) {
        this.target = target;

        View view;
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.allPrice = Utils.findRequiredViewAsType(source, R.id.all_price, "field 'allPrice'", TextView.class);
        view = Utils.findRequiredView(source, R.id.submit_btn, "method 'submit'");
        submitView = view;
        // The listener holds the page directly; the binding passed in is not stored.
        view.setOnClickListener(new AccessoriesSubmitClickListener(this, target));
    }

    @Override
    public void unbind() {
        ShoppingCarAccessoriesActivity target = this.target;

        target.container = null;
        target.allPrice = null;

        // Removing the listener first means a late click cannot reach a page whose fields are
        // already null.
        submitView.setOnClickListener(null);
        submitView = null;

        this.target = null;
    }

    /** Click on the view bound to {@code submit}: calls it (ButterKnife ignores repeats within one frame). */
    static class AccessoriesSubmitClickListener extends DebouncingOnClickListener {
        private final ShoppingCarAccessoriesActivity target;

        /**
         * Only the page is kept. The binding argument is accepted but unused here.
         */
        AccessoriesSubmitClickListener(ShoppingCarAccessoriesActivity_ViewBinding binding, ShoppingCarAccessoriesActivity target) {
            this.target = target;
        }

        @Override
        public void doClick(View p0) {
            target.submit();
        }
    }
}
