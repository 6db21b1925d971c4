/*
 * Shows a countdown to a stop time in a TextView, ticking once a second through a Handler message
 * that re-sends itself. setStartTime and setStopTime parse yyyy-MM-dd HH:mm:ss strings, and
 * start() begins the ticks only for a valid range. Each tick either shows the not-started label,
 * the ended label (and stops), or the remaining time. Units that are zero at the front are left
 * out of the remaining time.
 */
package com.dorvevik.mind.widget.Combinations;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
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
 * 倒计时
 *
 */
public class CountDownView1 extends TextView {

	private static final int SIZE_DEFAULT = 13;
	private static final int SIZE_NUMBER = 14;
	private static final int COLOR_DEFAULT = Color.parseColor("#12141f");
	private static final int COLOR_NUMBER = 0xffe13636;
	private long startTime = 0, stopTime = 0;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final String NOT_START = "还未开始";
	private static final String END = "已结束";

	public CountDownView1(Context context) {
		super(context);
		initView();
	}

	public CountDownView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CountDownView1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CountDownView1(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	/**
	 * Splits L1 - L2 milliseconds into days, hours mod 24, minutes mod 60 and seconds mod 60, then
	 * picks one of four formats by the largest nonzero unit. Every fragment uses the same font
	 * color, so numbers are not set apart.
	 */
	private String buildInfo(long L1, long L2) {
		long temp = L1 - L2;
		int tempDay = (int) (temp / 1000 / 3600 / 24);
		int tempHour = (int) ((temp / 1000 / 3600) % 24);
		int tempMinute = (int) ((temp / 1000 / 60) % 60);
		int tempSecond = (int) (temp / 1000 % 60);

		String resultInfo="";

		// With at least one day left, all four units appear, even zero ones. For example,
		// 86,405,000 ms gives 1 day 0 hours 0 minutes 5 seconds.
		if (tempDay>0){

			resultInfo="<font color=\"#414955\">"+"还剩"+"</font>"+"<font color=\"#414955\">"+tempDay+"</font>"
					+"<font color=\"#414955\">"+"天"+"</font>"+"<font color=\"#414955\">"
					+tempHour+"</font>"+"<font color=\"#414955\">"+"小时"+"</font>"
					+"<font color=\"#414955\">"+tempMinute+"</font>"+"<font color=\"#414955\">"
					+"分钟"+"</font>"+"<font color=\"#414955\">"+tempSecond
					+"</font>"+"<font color=\"#414955\">"+"秒"+"</font>";
		}else if(tempDay<=0&&tempHour>0){

			// Under a day, the day count is dropped. For example, 3,725,000 ms gives 1 hour 2
			// minutes 5 seconds.
			resultInfo="<font color=\"#414955\">"+"还剩"+"</font>"+"<font color=\"#414955\">"+tempHour+"</font>"
					+"<font color=\"#414955\">"+"小时"+"</font>"+"<font color=\"#414955\">"
					+tempMinute+"</font>"+"<font color=\"#414955\">"+"分钟"+"</font>"+"<font color=\"#414955\">"
					+tempSecond+"</font>"+"<font color=\"#414955\">"+"秒"+"</font>";
		}else if(tempDay<=0&&tempHour<=0&&tempMinute>0){

			// Under an hour, only minutes and seconds appear. For example, 125,000 ms gives 2
			// minutes 5 seconds.
			resultInfo="<font color=\"#414955\">"+"还剩"+"</font>"+"<font color=\"#414955\">"+tempMinute+"</font>"
					+"<font color=\"#414955\">"+"分钟"+"</font>"+"<font color=\"#414955\">"+tempSecond
					+"</font>"+"<font color=\"#414955\">"+"秒"+"</font>";
		}else if(tempDay<=0&&tempHour<=0&&tempMinute<=0){

			// Under a minute, only seconds appear, including 0 during the last partial second
			// before the stop time.
			resultInfo="<font color=\"#414955\">"+"还剩"+"</font>"+"<font color=\"#414955\">"+tempSecond
					+"</font>"+"<font color=\"#414955\">"+"秒"+"</font>";
		}

		return resultInfo;
	}

	private void initView() {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_DEFAULT);
		setTextColor(COLOR_DEFAULT);
	}

	private void updateTimeInfo() {
		String s = "";
		long nowTime = System.currentTimeMillis();
		// Past the stop time, the ended label is shown and a cancel message is queued. Before the
		// start time, ticks continue so the countdown appears once it begins.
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
		// A parse failure keeps the previous value, so a malformed time stays 0 and makes start()
		// refuse.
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

		// Requires both times set and stop strictly after start; otherwise no tick is scheduled
		// and only a log line is written.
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

	/**
	 * Built without a Looper, so it handles messages on the thread that constructs the view.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Queued before the update, so a stop() inside updateTimeInfo removes this tick
				// when message 1 is handled.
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
