/*
 * Counts down to a target time held as a yyyy-MM-dd HH:mm:ss string, showing hours, minutes,
 * seconds and tenths of a second, or an ended hint once that time passes. The target comes from
 * setTargetTime, or from setCountTime as now plus a duration. start() runs a handler loop that
 * calls refresh() about every 100 ms, and stop() ends it after the current tick. The target string
 * is parsed again on every tick.
 */
package com.dorvevik.mind.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 抢购 计时器控件
 */
@SuppressLint("HandlerLeak")
public class RushBuyCountDownTimerView extends LinearLayout {
	/**
	 * Null until a setter runs; while it is empty, each tick only logs an error and leaves the
	 * display untouched.
	 */
	private String targetTime;
	private TextView hourDecade;
	private TextView minDecade;
	private TextView secondDecade;
	private TextView counterHint;
	private TextView milliSecond;
	private boolean running = false;
	private String placeholder = "";
	private final String remainingLabel = "距离结束";
	private final String endedLabel = "已结束";
	private LinearLayout counterLayout;
	private Handler tickHandler = new Handler() {
		public void handleMessage(Message msg) {
			refresh();
			if (running) {
				// Removing queued ticks before reposting merges the duplicate chains that repeated
				// start() calls would create.
				removeMessages(0);
				sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.view_countdowntimer, this);

		hourDecade = (TextView) layout.findViewById(R.id.tv_hour_decade);
		minDecade = (TextView) layout.findViewById(R.id.tv_min_decade);
		secondDecade = (TextView) layout.findViewById(R.id.tv_second_decade);
		milliSecond = (TextView) layout.findViewById(R.id.tv_milli_second);
		counterHint = (TextView) layout.findViewById(R.id.counter_hint);
		counterLayout = (LinearLayout) layout.findViewById(R.id.counter_layout);
	}

	private void refresh() {
		if (TextUtils.isEmpty(targetTime)) {
			Log.e("mind", "error need a target time for countdown");
		} else {
			try {
				Date target = dateFormat.parse(targetTime);
				Date now = new Date();
				long gap = (target.getTime() - now.getTime());
				// The ended state does not clear running, so ticks continue until stop() is
				// called.
				if (gap <= 0) {
					counterHint.setText(endedLabel);
					counterHint.setVisibility(View.VISIBLE);
					counterLayout.setVisibility(View.GONE);
				} else {
					if (counterLayout.getVisibility() != View.VISIBLE)
						counterLayout.setVisibility(View.VISIBLE);
					if (View.GONE != counterHint.getVisibility())
						counterHint.setVisibility(View.GONE);
					// Example: a gap of 3,725,450 ms is 3,725 s, so hour 1, min 125/60 = 2, second
					// 5 and milli 450/100 = 4, shown as 01 02 05 4; 100 or more hours show 99+.
					int hour = (int) (gap / 1000 / 3600);
					int min = (int) ((gap / 1000 % 3600) / 60);
					int second = (int) (gap / 1000 % 60);
					int milli = (int) (gap % 1000) / 100;
					if (hour > 99)
						hourDecade.setText("99+");
					else if (hour < 10)
						hourDecade.setText("0" + hour);
					else
						hourDecade.setText("" + hour);
					if (min < 10)
						minDecade.setText("0" + min);
					else
						minDecade.setText("" + min);
					if (second < 10)
						secondDecade.setText("0" + second);
					else
						secondDecade.setText("" + second);
					milliSecond.setText("" + milli);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void start() {
		running = true;
		tickHandler.sendEmptyMessage(0);
	}

	public void stop() {
		running = false;
	}

	public void setCountTime(String clearTime) {
		// Expects three integer fields as H:M:S. Example: 01:30:00 gives 3600 + 1800 + 0 = 5400 s,
		// so the target becomes now plus 5,400,000 ms, formatted to whole seconds.
		String[] times = clearTime.split(":");
		long hour_sec = Integer.parseInt(times[0]) * 3600L;
		int min_sec = Integer.parseInt(times[1]) * 60;
		int sec = Integer.parseInt(times[2]);
		long totalTime = (hour_sec + min_sec + sec) * 1000L;

		Date totalClearTime = new Date(totalTime + System.currentTimeMillis());
		String clearDate = dateFormat.format(totalClearTime);
		if (!TextUtils.isEmpty(clearDate)) {
			targetTime = clearDate;
		}
	}

	/**
	 * Empty or null input is ignored and keeps the previous target.
	 */
	public void setTargetTime(String doneTime) {
		if (!TextUtils.isEmpty(doneTime)) {
			targetTime = doneTime;
		}
	}
}
