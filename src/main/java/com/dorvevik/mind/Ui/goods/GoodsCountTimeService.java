/*
 * Counts down a time span that a bound client sends in, and reports the remainder to that client
 * once a second. A client sends a message with what 101, a long under "dif" and a replyTo
 * Messenger. The handler stores both, cancels any running task and schedules a new CountdownTask
 * on the Timer made in onCreate. Each tick splits remainingMillis into day, hour, min and sec,
 * sends them back as a what 101 message, then takes 1000 off. Unbinding or destroying clears the
 * reply Messenger and cancels the Timer.
 */
package com.dorvevik.mind.Ui.goods;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.Timer;
import java.util.TimerTask;

public class GoodsCountTimeService extends Service {
	
    private Messenger serviceMessenger;
    private Handler incomingHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what == 101)
            {
            	// Only one countdown runs: a second 101 message cancels the old task and restarts
            	// from its own dif.
            	replyMessenger = msg.replyTo;
            	//获取Activity传过来的相差的时间(毫秒)
            	Bundle dataFromActivity = msg.getData();
            	remainingMillis = dataFromActivity.getLong("dif", 0);
            	if (timer != null) {
            		if (countdownTask != null) {
            			countdownTask.cancel();
            		}
            		countdownTask = new CountdownTask();
            		// Delay 0 with a 1000 ms period, so the first report is sent at once and shows
            		// the full dif.
            		timer.schedule(countdownTask, 0, 1000);
				}
            }
        }
    };
	private Timer timer;
	private CountdownTask countdownTask;
	/**
	 * Written on the handler's thread, and read and decremented on the Timer's thread.
	 */
	private long remainingMillis;
	private Messenger replyMessenger;

	@Override
	public IBinder onBind(Intent intent) {
		// serviceMessenger is built in onCreate, which the framework runs before onBind.
		return serviceMessenger.getBinder();
	}
	
    @Override
	public void onCreate() {
		super.onCreate();
		serviceMessenger = new Messenger(incomingHandler);
		timer = new Timer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			//销毁前销毁反馈Messenger  定时器
			replyMessenger = null;
			timer.cancel();
			this.stopSelf();
		} catch (Exception e) {
			
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		try {
			//解绑销毁反馈Messenger  定时器
			replyMessenger = null;
			timer.cancel();
			this.stopSelf();
		} catch (Exception e) {
			
		}
		return super.onUnbind(intent);
	}

	class CountdownTask extends TimerTask
	{
	    @Override
	    public void run()
	    {
	        // 获取day,hour,min,sec
	        Message msgForActivity = Message.obtain();
	        msgForActivity.what = 101;
	        Bundle bundleForActivity = new Bundle();
	        try {
				// Example: 90061000 ms gives day 1, hour 25-24=1, min 1501-1440-60=1 and sec
				// 90061-86400-3600-60=1.
				long day = remainingMillis / 86400000L;
		        long hour = (remainingMillis / 3600000L)
		                - (day * 24);
		        long min = ((remainingMillis / 60000L) - (day * 24 * 60) - (hour * 60));
		        long sec = ((remainingMillis / 1000L) - (day * 24 * 60 * 60) - (hour * 60 *60) - min * 60);

		        //向Activity传回数据
		        bundleForActivity.putLong("day", day);
		        bundleForActivity.putLong("hour", hour);
		        bundleForActivity.putLong("min", min);
		        bundleForActivity.putLong("sec", sec);
		        msgForActivity.setData(bundleForActivity);
		        // With replyMessenger set to null after unbind, this throws, the catch prints it,
		        // and the decrement below is skipped.
		        replyMessenger.send(msgForActivity);
		        // Decremented after sending, so each report shows the value before this tick's
		        // second is removed.
		        remainingMillis = remainingMillis - 1000L;
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
}
