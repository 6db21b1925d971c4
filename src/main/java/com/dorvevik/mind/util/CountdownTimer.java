package com.dorvevik.mind.util;

import android.os.Handler;
import android.os.Message;

public class CountdownTimer {

    /**
     * Whether is running
     */
    boolean running = false;

    /**
     * The remaining seconds
     */
    int remainingSeconds = 60;

    /**
     * The countdown listener
     */
    CountdownListener listener;
    /**
     * The handler binds to the Looper of the constructing thread, so this needs a Looper thread;
     * listener calls run there.
     */
    private Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    // Message 1 continues the countdown, and any other value finishes it.
	    if (msg.what == 1) {
		tick(1);
	    } else {
		running = false;
		if (listener != null) {
		    listener.onFinished();
		}
	    }
	}

    };

    /**
     * The current value is reported, then it drops after one second. Ticks go 60 down to 1, and
     * onFinished follows about 60 s after start.
     */
    private void tick(final int what) {
	if (listener != null) {
	    listener.onTick(remainingSeconds);
	}
	handler.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		remainingSeconds--;

		if (remainingSeconds > 0) {
		    handler.sendEmptyMessage(what);
		} else {
		    handler.sendEmptyMessage(0);
		}
	    }
	}, 1000);
    }

    /**
     * Start the countdown
     */
    public void startCountdown() {
	handler.removeCallbacksAndMessages(null);
	running = true;
	// Each start resets the count to 60.
	remainingSeconds = 60;
	tick(1);
    }

    /**
     * Set the listener which listens the countdown event
     * 
     * @param listener
     *            The listener
     */
    public void setListener(CountdownListener listener) {
	this.listener = listener;
    }

    /**
     * Get whether the countdown is running
     * 
     * @return <code>true</code> if it's running, <code>false</code> otherwise
     */
    public boolean isRunning() {
	return running;
    }

    /**
     * The listener that listens the countdown event
     */
    public interface CountdownListener {

	/**
	 * Called upon countdown
	 * 
	 * @param remaining
	 *            The remaining seconds
	 */
	public void onTick(int remaining);

	/**
	 * Called when countdown finishes
	 */
	public void onFinished();
    }
}
