package com.dorvevik.mind.view;

/**
 * Choices of an AreaPicker. wheelIndex is 0 for provinces, 1 for cities, 2 for districts.
 * onIndexChanged hears every turn of a wheel; on confirm, onAreaSelected hears the district
 * wheel's index and onNameSelected the district's name.
 */
public interface OnAreaSelectListener {
    void onAreaSelected(AreaPicker wheel, int wheelIndex, int val);

    void onIndexChanged(AreaPicker wheel, int wheelIndex, int val);

    void onNameSelected(AreaPicker wheel, String name, int val);
}
