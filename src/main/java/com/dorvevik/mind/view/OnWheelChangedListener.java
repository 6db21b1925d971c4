package com.dorvevik.mind.view;

/** Told when a wheel of an AreaPicker turns from oldValue to newValue (indexes into its names). */
public interface OnWheelChangedListener {
    void onChanged(AreaPicker wheel, int oldValue, int newValue);
}
