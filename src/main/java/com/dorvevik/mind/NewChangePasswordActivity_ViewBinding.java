package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Wires the three option views to their click methods on the activity.
 */
public class NewChangePasswordActivity_ViewBinding implements Unbinder {
    protected NewChangePasswordActivity target;

    private View formerView;

    private View phoneView;

    private View emailView;

    @UiThread
    public NewChangePasswordActivity_ViewBinding(final NewChangePasswordActivity target, View source) {
        this.target = target;

        View view;
        // Each view is kept in a field so unbind can remove its listener. A missing id fails with
        // the given description.
        view = Utils.findRequiredView(source, R.id.former, "method 'changePwdForFormer'");
        formerView = view;
        view.setOnClickListener(new ChangeFormerClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.phone, "method 'changePwdForPhone'");
        phoneView = view;
        view.setOnClickListener(new ChangePhoneClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.email, "method 'changePwdForEmail'");
        emailView = view;
        view.setOnClickListener(new ChangeEmailClickListener(this, target));
    }

    @Override
    public void unbind() {
        // Clears all three listeners and references. The null checks make a repeated unbind
        // harmless.
        if (formerView != null) {
            formerView.setOnClickListener(null);
            formerView = null;
        }
        if (phoneView != null) {
            phoneView.setOnClickListener(null);
            phoneView = null;
        }
        if (emailView != null) {
            emailView.setOnClickListener(null);
            emailView = null;
        }
        target = null;
    }
}
