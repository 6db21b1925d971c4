/*
 * Shows a splash-screen countdown as styled text: it starts at 3 when constructed, drops by one
 * each second, and at 0 calls the OnCountDownListener once and stops ticking. CountDownHandler
 * does the ticking on the main looper and holds the view only through a weak reference, so the
 * ticks end if the view is collected.
 */
package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dorvevik.mind.R;

public class CountDownForSplash extends TextView {
    private final int endValue = 0;
    private final int tickInterval = 1000;
    Handler handler;
    /**
     * Counts 3, 2, 1, 0: each tick is 1000 ms, so the listener is told about three seconds after
     * construction.
     */
    int secondsLeft = 3;
    OnCountDownListener listener;


    public CountDownForSplash(Context context) {
        super(context);
        // Creating the handler starts the countdown at once, whether or not the view is ever
        // shown; the listener must be set within the first three seconds to be told.
        handler = new CountDownHandler(this);
        setupStyle();
    }

    public CountDownForSplash(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        handler = new CountDownHandler(this);
        setupStyle();
    }

    final void updateText() {
        // The seconds, an S, then a fixed label on a second line.
        setText(secondsLeft + "S\n跳过");
    }


    private void setupStyle() {
        setBackgroundResource(R.drawable.splash_countdown_bg);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(13);
    }


    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }


    /** Told when the count reaches its end. */
    public interface OnCountDownListener {
        void onCountDownFinished();
    }

    /**
     * Shows the first count as soon as it is made, then takes one second off per tick; at the end
     * it tells the listener and stops.
     */
    static class CountDownHandler extends Handler {
        private final java.lang.ref.WeakReference<CountDownForSplash> viewRef;

        CountDownHandler(CountDownForSplash view) {
            super(android.os.Looper.getMainLooper());
            viewRef = new java.lang.ref.WeakReference<CountDownForSplash>(view);
            view.updateText();
            sendEmptyMessageDelayed(0, view.tickInterval);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            CountDownForSplash view = viewRef.get();
            if (view == null) {
                return;
            }
            view.secondsLeft--;
            if (view.secondsLeft <= view.endValue) {
                view.secondsLeft = view.endValue;
                view.updateText();
                if (view.listener != null) {
                    view.listener.onCountDownFinished();
                }
            } else {
                view.updateText();
                sendEmptyMessageDelayed(0, view.tickInterval);
            }
        }
    }

}
