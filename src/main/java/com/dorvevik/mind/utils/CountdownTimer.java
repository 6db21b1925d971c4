package com.dorvevik.mind.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down whole seconds on the main thread and tells its listener each second and at the end.
 */
public class CountdownTimer {

    public static final int DEFAULT_SECONDS = 60;

    public interface CountdownListener {
        void onTick(int remaining);

        void onFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CountdownListener listener;
    private int remaining;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            remaining--;
            if (remaining > 0) {
                if (listener != null) {
                    listener.onTick(remaining);
                }
                handler.postDelayed(this, 1000);
            } else {
                stop(true);
            }
        }
    };

    public CountdownTimer(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        start(DEFAULT_SECONDS);
    }

    public void start(int seconds) {
        handler.removeCallbacks(tick);
        remaining = seconds;
        running = true;
        if (listener != null) {
            listener.onTick(remaining);
        }
        handler.postDelayed(tick, 1000);
    }

    /** Stops the countdown: notify tells the listener the countdown finished. */
    public void stop(boolean notify) {
        handler.removeCallbacks(tick);
        boolean wasRunning = running;
        running = false;
        if (notify && wasRunning && listener != null) {
            listener.onFinished();
        }
    }

    public boolean isRunning() {
        return running;
    }
}
