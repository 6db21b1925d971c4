/*
 * Binds the two views of SpecialCareSettingActivity by id, and clears them again in unbind.
 * findRequiredViewAsType fails when a view is missing or of another type; the string names the
 * field for the error message.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SpecialCareSettingActivity_ViewBinding implements Unbinder {
    protected SpecialCareSettingActivity target;

    @UiThread
    public SpecialCareSettingActivity_ViewBinding(SpecialCareSettingActivity target, View source) {
        this.target = target;

        target.rg_type = Utils.findRequiredViewAsType(source, R.id.rg_type, "field 'rg_type'",  RadioGroup.class);
        target.remindToggle = Utils.findRequiredViewAsType(source, R.id.remindToggle, "field 'remindToggle'",  ToggleButton.class);
    }

    @Override
    public void unbind() {
        SpecialCareSettingActivity target = this.target;
        // A second unbind throws, because the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.rg_type = null;
        target.remindToggle = null;
        this.target = null;
    }
}
