/*
 * Shows the time left until a stop time as day, hour, minute and second fields, and switches to a
 * hint text once that time has passed. setStopTime parses the deadline. start() then begins a
 * handler loop that calls refresh() about every 100 ms on the thread that created the view. stop()
 * ends that loop after its current tick, and setTextString puts any text in place of the counter.
 */
package com.dorvevik.mind.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;

import java.text.SimpleDateFormat;

/**
 * 项目詳情 倒数时间控件
 */
@SuppressLint("HandlerLeak")
public class GoodDetailCountDownTimerView extends LinearLayout {

	private TextView hourDecade;
	private TextView minDecade;
	private TextView secondDecade;
	private TextView counterHint;
	private TextView dayDecade;
	private LinearLayout counterLayout;
	/**
	 * Set by start() and cleared by stop() or by refresh() once the deadline has passed; the
	 * handler reposts a tick only while it is true.
	 */
	private boolean counting = false;
	private long startTime = 0;
	/**
	 * Deadline in epoch milliseconds. It stays 0 until setStopTime parses a value, which makes the
	 * first refresh show the ended state.
	 */
	private long stopTime = 0;
	private Handler tickHandler = new Handler() {
		public void handleMessage(Message msg) {
			refresh();
			if (counting) {
				// Dropping any queued tick before reposting keeps a single chain, even when
				// start() is called while a chain is already pending.
				removeMessages(0);
				sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public GoodDetailCountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.view_goodsdetailcountdown, this);

		hourDecade = (TextView) layout.findViewById(R.id.tv_hour_decade);
		minDecade = (TextView) layout.findViewById(R.id.tv_min_decade);
		secondDecade = (TextView) layout.findViewById(R.id.tv_second_decade);
		counterHint = (TextView) layout.findViewById(R.id.counter_hint);
		dayDecade = (TextView) layout.findViewById(R.id.tv_days_decade);
		counterLayout = (LinearLayout) layout.findViewById(R.id.counter_layout);
	}

	private void refresh() {
		long currentTime = System.currentTimeMillis();
		// Strictly later only: at exactly stopTime the gap is 0, so the ended text is shown below,
		// but the loop keeps ticking until the next pass.
		if (currentTime > stopTime) {
			counterHint.setVisibility(View.VISIBLE);
			counterLayout.setVisibility(View.GONE);
			stop();
		}
		try {
			long gap = (stopTime - currentTime);
			if (gap <= 0) {
				counterHint.setText("已结束");
				counterHint.setVisibility(View.VISIBLE);
				counterLayout.setVisibility(View.GONE);
			} else {
				if (counterLayout.getVisibility() != View.VISIBLE)
					counterLayout.setVisibility(View.VISIBLE);
				if (View.GONE != counterHint.getVisibility())
					counterHint.setVisibility(View.GONE);
				// Example: a gap of 90,061,000 ms is 90,061 s, so hour 25, day 1, then hour 1; min
				// is 61/60 = 1 and second is 1, shown as 1天 01:01:01.
				int hour = (int) (gap / 1000 / 3600);
				int day = hour / 24;
				if (day > 0) {
					dayDecade.setText(day + "天");
					dayDecade.setVisibility(View.VISIBLE);
					hour = hour - day * 24;
				} else {
					dayDecade.setVisibility(View.GONE);
				}
				int min = (int) ((gap / 1000 % 3600) / 60);
				int second = (int) (gap / 1000 % 60);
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

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {
		counting = true;
		tickHandler.sendEmptyMessage(0);
	}

	public void stop() {
		counting = false;
	}

	public void setStartTime(String startTime) {
		try {
			// Parses in the device's default time zone; a string that fails to parse leaves the
			// previous value in place.
			this.startTime = dateFormat.parse(startTime).getTime();

		} catch (Exception e) {
		}
	}

	public void setStopTime(String stopTime) {
		try {
			// Same format as setStartTime; a bad string keeps the old deadline.
			this.stopTime = dateFormat.parse(stopTime).getTime();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shows the text in place of the counter; if the loop is running and the deadline is still
	 * ahead, the next tick hides it again.
	 */
	public void setTextString(String text){
		counterHint.setText(text);
		counterHint.setVisibility(View.VISIBLE);
		counterLayout.setVisibility(View.GONE);
	}
}
