package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A count-down row: a label, then days, hours, minutes and seconds in small boxes ("1天 02:03:04").
 * Not a view itself: getView() gives the row to add to a layout. setSeconds/start set the time
 * left and tick it down once a second until 0; the day box shows only while a day or more is left.
 */
public class CountdownView {

    private final Context context;
    private final LinearLayout root;
    private final TextView labelView;
    private final TextView dayView;
    private final TextView daySuffixView;
    private final TextView hourView;
    private final TextView minuteView;
    private final TextView secondView;
    private final TextView[] separators;
    private final TextView[] timeViews;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long secondsLeft;
    private long detachedAt;
    private int borderColor = 0;
    private int timeBgColor = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft > 0) {
                secondsLeft--;
            }
            showTime();
            if (secondsLeft > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountdownView(Context context) {
        this.context = context;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        labelView = newText("剩余");
        dayView = newBox();
        daySuffixView = newText("天");
        hourView = newBox();
        TextView sep1 = newText(":");
        minuteView = newBox();
        TextView sep2 = newText(":");
        secondView = newBox();
        separators = new TextView[]{sep1, sep2};
        timeViews = new TextView[]{dayView, hourView, minuteView, secondView};
        root.addView(labelView);
        root.addView(dayView);
        root.addView(daySuffixView);
        root.addView(hourView);
        root.addView(sep1);
        root.addView(minuteView);
        root.addView(sep2);
        root.addView(secondView);
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.removeCallbacks(tick);
                if (detachedAt > 0) {
                    secondsLeft = Math.max(0, secondsLeft - (SystemClock.elapsedRealtime() - detachedAt) / 1000);
                    detachedAt = 0;
                }
                showTime();
                if (secondsLeft > 0) {
                    handler.postDelayed(tick, 1000);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(tick);
                detachedAt = SystemClock.elapsedRealtime();
            }
        });
        showTime();
    }

    private TextView newText(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        int pad = dp(2);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    private TextView newBox() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int pad = dp(3);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public View getView() {
        return root;
    }

    /** Sets the time left, in seconds, and starts counting down. */
    public void setSeconds(long seconds) {
        start(seconds);
    }

    /** Sets the time left, in seconds, and starts counting down. */
    public void start(long seconds) {
        handler.removeCallbacks(tick);
        detachedAt = 0;
        secondsLeft = Math.max(0, seconds);
        showTime();
        if (secondsLeft > 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    public long getSecondsLeft() {
        return secondsLeft;
    }

    private void showTime() {
        long days = secondsLeft / 86400;
        long hours = secondsLeft % 86400 / 3600;
        long minutes = secondsLeft % 3600 / 60;
        long seconds = secondsLeft % 60;
        dayView.setText(String.valueOf(days));
        int dayVisibility = days > 0 ? View.VISIBLE : View.GONE;
        dayView.setVisibility(dayVisibility);
        daySuffixView.setVisibility(dayVisibility);
        hourView.setText(String.format("%02d", hours));
        minuteView.setText(String.format("%02d", minutes));
        secondView.setText(String.format("%02d", seconds));
    }

    public void setLabel(String label) {
        labelView.setText(label);
        labelView.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setLabelColor(int color) {
        labelView.setTextColor(color);
    }

    public void setDayColor(int color) {
        dayView.setTextColor(color);
    }

    public void setHourColor(int color) {
        hourView.setTextColor(color);
    }

    public void setMinuteColor(int color) {
        minuteView.setTextColor(color);
    }

    public void setSecondColor(int color) {
        secondView.setTextColor(color);
    }

    /** Text colour of all four time boxes. */
    public void setTimeColor(int color) {
        for (TextView view : timeViews) {
            view.setTextColor(color);
        }
    }

    public void setTimeTextColor(int color) {
        setTimeColor(color);
    }

    public void setSeparatorColor(int color) {
        for (TextView view : separators) {
            view.setTextColor(color);
        }
    }

    /** Colour of the "天" after the days and of the separators. */
    public void setSuffixColor(int color) {
        daySuffixView.setTextColor(color);
        setSeparatorColor(color);
    }

    public void setTimeBgColor(int color) {
        this.timeBgColor = color;
        applyBoxBackground();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        applyBoxBackground();
    }

    private void applyBoxBackground() {
        for (TextView view : timeViews) {
            GradientDrawable box = new GradientDrawable();
            box.setCornerRadius(dp(2));
            box.setColor(timeBgColor);
            if (borderColor != 0) {
                box.setStroke(Math.max(1, dp(0.5f)), borderColor);
            }
            view.setBackgroundDrawable(box);
        }
    }

    /** Text size of the whole row, in pixels. */
    public void setTextSize(int px) {
        for (int i = 0; i < root.getChildCount(); i++) {
            ((TextView) root.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }
}
