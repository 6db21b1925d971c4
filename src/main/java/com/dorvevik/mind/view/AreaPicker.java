package com.dorvevik.mind.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Bottom dialog with three wheels: province, city, district. The screen fills the wheels
 * (setProvinces/setCities/setDistricts with the names and the index to show) and hears each turn
 * through the wheel listeners, so it can refill the lower wheels. The confirm button reports the
 * district chosen and closes the dialog.
 */
public class AreaPicker {

    public static final int WHEEL_PROVINCE = 0;
    public static final int WHEEL_CITY = 1;
    public static final int WHEEL_DISTRICT = 2;

    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final OnWheelChangedListener[] wheelListeners = new OnWheelChangedListener[3];
    private String[][] names = new String[3][];
    private OnAreaSelectListener onAreaSelectListener;

    public AreaPicker(Context context, String title) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(context, 12);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(16);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            final int wheelIndex = i;
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setWrapSelectorWheel(false);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (wheelListeners[wheelIndex] != null) {
                        wheelListeners[wheelIndex].onChanged(AreaPicker.this, oldVal, newVal);
                    }
                    if (onAreaSelectListener != null) {
                        onAreaSelectListener.onIndexChanged(AreaPicker.this, wheelIndex, newVal);
                    }
                }
            });
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelRow);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private void setNames(int wheelIndex, String[] values, int index) {
        NumberPicker wheel = wheels[wheelIndex];
        String[] shown = values == null || values.length == 0 ? new String[]{""} : values;
        names[wheelIndex] = values;
        // The displayed values must never be shorter than the range, so the range shrinks first.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(shown.length - 1);
        wheel.setDisplayedValues(shown);
        wheel.setValue(Math.max(0, Math.min(index, shown.length - 1)));
    }

    public void setProvinces(String[] provinces, int index) {
        setNames(WHEEL_PROVINCE, provinces, index);
    }

    public void setCities(String[] cities, int index) {
        setNames(WHEEL_CITY, cities, index);
    }

    public void setDistricts(String[] districts, int index) {
        setNames(WHEEL_DISTRICT, districts, index);
    }

    public int getCurrentIndex(int wheelIndex) {
        return wheels[wheelIndex].getValue();
    }

    public void setOnProvinceChangedListener(OnWheelChangedListener listener) {
        wheelListeners[WHEEL_PROVINCE] = listener;
    }

    public void setOnCityChangedListener(OnWheelChangedListener listener) {
        wheelListeners[WHEEL_CITY] = listener;
    }

    public void setOnDistrictChangedListener(OnWheelChangedListener listener) {
        wheelListeners[WHEEL_DISTRICT] = listener;
    }

    public void setOnAreaSelectListener(OnAreaSelectListener listener) {
        this.onAreaSelectListener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void confirm() {
        String[] districts = names[WHEEL_DISTRICT];
        int index = wheels[WHEEL_DISTRICT].getValue();
        if (onAreaSelectListener != null && districts != null && index < districts.length) {
            onAreaSelectListener.onAreaSelected(this, WHEEL_DISTRICT, index);
            onAreaSelectListener.onNameSelected(this, districts[index], index);
        }
        dialog.dismiss();
    }
}
