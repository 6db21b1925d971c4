package com.dorvevik.mind.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog for a delivery time. Mode 0 has one wheel, filled by setSingleWheelItems; mode 1
 * has two: the first (dates) filled by setFirstWheelItems, the second (times of that date) by
 * setSecondWheelItems, which the first wheel's listener calls again when the date changes. show()
 * shows it. On confirm the one-wheel listener hears the chosen index, the two-wheel listener both.
 */
public class TimeSlotDialog {

    /** One-wheel mode: told the chosen index on confirm. */
    public interface OnSingleSelectListener {
        void onSelected(int index);
    }

    /** Two-wheel mode: told each time the first wheel turns, to refill the second. */
    public interface OnFirstWheelChangedListener {
        void onFirstWheelChanged(int index);
    }

    /** Two-wheel mode: told both chosen indexes on confirm. */
    public interface OnTimeSlotSelectListener {
        void onTimeSlotSelected(int firstIndex, int secondIndex);
    }

    private final Dialog dialog;
    private final NumberPicker firstWheel;
    private final NumberPicker secondWheel;
    private int mode;
    private OnSingleSelectListener singleListener;
    private OnFirstWheelChangedListener firstWheelListener;
    private OnTimeSlotSelectListener timeSlotListener;

    public TimeSlotDialog(Context context, String title) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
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
        LinearLayout wheels = new LinearLayout(context);
        firstWheel = new NumberPicker(context);
        secondWheel = new NumberPicker(context);
        firstWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        secondWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(firstWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(secondWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);
        firstWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mode == 1 && firstWheelListener != null) {
                    firstWheelListener.onFirstWheelChanged(newVal);
                }
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setMode(0);
    }

    private static void fill(NumberPicker wheel, List<?> items, int index) {
        int size = items == null ? 0 : items.size();
        String[] names = new String[Math.max(size, 1)];
        names[0] = "";
        for (int i = 0; i < size; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.max(0, Math.min(index, names.length - 1)));
    }

    /** Shows the dialog. */
    public void show() {
        dialog.show();
    }

    /** Mode 0: one wheel; mode 1: date and time wheels. */
    public void setMode(int mode) {
        this.mode = mode;
        secondWheel.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        this.singleListener = listener;
    }

    public void setOnFirstWheelChangedListener(OnFirstWheelChangedListener listener) {
        this.firstWheelListener = listener;
    }

    public void setOnTimeSlotSelectListener(OnTimeSlotSelectListener listener) {
        this.timeSlotListener = listener;
    }

    /** Fills the one wheel of mode 0. */
    public void setSingleWheelItems(ArrayList items, int index) {
        fill(firstWheel, items, index);
    }

    /** Fills the first wheel of mode 1. */
    public void setFirstWheelItems(ArrayList items, int index) {
        fill(firstWheel, items, index);
    }

    /** Fills the second wheel of mode 1. */
    public void setSecondWheelItems(List items, int index) {
        fill(secondWheel, items, index);
    }

    private void confirm() {
        dialog.dismiss();
        if (mode == 1) {
            if (timeSlotListener != null) {
                timeSlotListener.onTimeSlotSelected(firstWheel.getValue(), secondWheel.getValue());
            }
        } else if (singleListener != null) {
            singleListener.onSelected(firstWheel.getValue());
        }
    }
}
