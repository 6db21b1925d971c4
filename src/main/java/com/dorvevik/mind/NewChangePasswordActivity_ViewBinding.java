package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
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

    /** Click on the view bound to {@code changePwdForFormer}: calls it (ButterKnife ignores repeats within one frame). */
    static class ChangeFormerClickListener extends DebouncingOnClickListener {
        private final NewChangePasswordActivity target;

        ChangeFormerClickListener(NewChangePasswordActivity_ViewBinding binding, NewChangePasswordActivity target) {
            this.target = target;
        }

        @Override
        public void doClick(View p0) {
            target.changePwdForFormer();
        }
    }

    /** Click on the view bound to {@code changePwdForPhone}: calls it (ButterKnife ignores repeats within one frame). */
    static class ChangePhoneClickListener extends DebouncingOnClickListener {
        private final NewChangePasswordActivity target;

        ChangePhoneClickListener(NewChangePasswordActivity_ViewBinding binding, NewChangePasswordActivity target) {
            this.target = target;
        }

        @Override
        public void doClick(View p0) {
            target.changePwdForPhone();
        }
    }

    /** Click on the view bound to {@code changePwdForEmail}: calls it (ButterKnife ignores repeats within one frame). */
    static class ChangeEmailClickListener extends DebouncingOnClickListener {
        private final NewChangePasswordActivity target;

        ChangeEmailClickListener(NewChangePasswordActivity_ViewBinding binding, NewChangePasswordActivity target) {
            this.target = target;
        }

        @Override
        public void doClick(View p0) {
            target.changePwdForEmail();
        }
    }
}
