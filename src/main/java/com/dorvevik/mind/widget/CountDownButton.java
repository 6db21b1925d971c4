package com.dorvevik.mind.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Turns a button into a count-down ("59s", "58s", ...) for a verification code: start() disables
 * the button and ticks once per interval; at the end the button gets its finish text back, is
 * enabled again and the listener hears onFinish().
 */
public class CountDownButton {

	public interface CountDownListener {
		void onFinish();
	}

	private final Button button;
	private final String finishText;
	private final CountDownTimer timer;
	private CountDownListener countDownListener;

	/**
	 * @param button          the button to drive
	 * @param finishText      text shown once the count-down ends
	 * @param totalSeconds    length of the count-down
	 * @param intervalSeconds step between ticks
	 */
	public CountDownButton(Context context, Button button, String finishText, int totalSeconds,
			int intervalSeconds) {
		this.button = button;
		this.finishText = finishText;
		long interval = Math.max(1, intervalSeconds) * 1000L;
		timer = new CountDownTimer(totalSeconds * 1000L, interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounded up, so a 60 s count shows 60 first and 1 last.
				long seconds = (millisUntilFinished + 999) / 1000;
				CountDownButton.this.button.setText(seconds + "s");
			}

			@Override
			public void onFinish() {
				CountDownButton.this.button.setEnabled(true);
				CountDownButton.this.button.setText(CountDownButton.this.finishText);
				if (countDownListener != null) {
					countDownListener.onFinish();
				}
			}
		};
	}

	public void setCountDownListener(CountDownListener listener) {
		this.countDownListener = listener;
	}

	public void start() {
		button.setEnabled(false);
		timer.start();
	}

	/** Stops early and restores the button as if the count had finished, without the callback. */
	public void cancel() {
		timer.cancel();
		button.setEnabled(true);
		button.setText(finishText);
	}
}
