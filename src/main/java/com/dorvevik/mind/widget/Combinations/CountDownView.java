/*
 * Shows a countdown to a stop time in a TextView, refreshed by a Handler message that re-sends
 * itself each second. Callers set start and stop strings in yyyy-MM-dd HH:mm:ss form, then call
 * start. Message 0 refreshes the text and queues the next tick, and message 1 removes pending
 * ticks. Before the start time it shows a not-started label; after the stop time it shows an ended
 * label and stops itself.
 */
package com.dorvevik.mind.widget.Combinations;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.dorvevik.mind.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于 计算 时间
 * 当超过了 结束时间，停止倒计时
 *
 */
public class CountDownView extends TextView {

	private static final int SIZE_DEFAULT = 12;
	private static final int SIZE_NUMBER = 14;
	private static final int COLOR_DEFAULT = 0xffa5a5a5;
	private static final int COLOR_NUMBER = 0xffe13636;
	private long startTime = 0, stopTime = 0;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final String NOT_START = "还未开始";
	private static final String END = "已结束";

	public CountDownView(Context context) {
		super(context);
		initView();
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CountDownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	/**
	 * Splits L1 - L2 milliseconds into whole days, hours mod 24, minutes mod 60 and seconds mod
	 * 60, with red font tags for Html.fromHtml. For example, 90,061,000 ms gives 1 day 1 hour 1
	 * minute 1 second.
	 */
	private String buildInfo(long L1, long L2) {
		long temp = L1 - L2;
		int tempDay = (int) (temp / 1000 / 3600 / 24);
		int tempHour = (int) ((temp / 1000 / 3600) % 24);
		int tempMinute = (int) ((temp / 1000 / 60) % 60);
		int tempSecond = (int) (temp / 1000 % 60);
		String totalTime = "还剩<font color=\"#E13636\">" + tempDay + "</font>天<font color=\"#E13636\">" + tempHour
				+ "</font>小时<font color=\"#E13636\">" + tempMinute + "</font>分钟<font color=\"#E13636\">"
				+ tempSecond + "</font>秒";

		return totalTime;
	}

	private void initView() {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_DEFAULT);
		setTextColor(COLOR_DEFAULT);
	}

	private void updateTimeInfo() {
		String s = "";
		long nowTime = System.currentTimeMillis();
		// Before the start time, ticks keep running, so the text switches to the countdown once
		// the window opens.
		if (nowTime > stopTime) {
			s = END;
			stop();
		} else if (nowTime < startTime) {
			s = NOT_START;
		} else {
			s = buildInfo(stopTime, nowTime);
		}
		setText(Html.fromHtml(s));

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
		handler.sendEmptyMessage(1);
	}

	/**
	 * 设置日期字符串,开始时间
	 */
	public void setStartTime(String time) {
		// A parse failure is swallowed and keeps the old value. An unset or malformed time stays
		// 0, and start() then refuses to run.
		try {
			Date tempStart = sdf.parse(time);
			startTime = tempStart.getTime();
		} catch (Exception e) {
			
		}
	}

	/**
	 * 设置日期字符串,结束时间
	 */
	public void setStopTime(String time) {
		try {
			Date tempStop = sdf.parse(time);
			stopTime = tempStop.getTime();
		} catch (Exception e) {
			
		}
	}

	/**
	 * 开始倒计时
	 */
	public void start() {

		// Runs only when both times are set and stop is strictly after start; otherwise only a log
		// line is written.
		if (0 != startTime && 0 != stopTime && stopTime > startTime && startTime >= 0 && stopTime >= 0) {
			handler.sendEmptyMessage(0);
		} else {
			Logger.log("dev", "CountDownView-时间设置错误");
		}
	}

	/**
	 * 停止倒计时，当超过了时间范围的时候
	 */
	public void stop() {
		handler.sendEmptyMessage(1);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The next tick is queued before the text updates. When updateTimeInfo calls
				// stop(), the later message 1 removes that tick and the loop ends.
				handler.sendEmptyMessageDelayed(0, 1000);
				updateTimeInfo();
				break;
			case 1:
				handler.removeMessages(0);
				break;
			}

		}

	};
}
