package com.dorvevik.mind.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.dorvevik.mind.MyApplication;

/**
 * Runs a job on its own background thread. Without a job of its own it refreshes the reminder
 * book the application keeps in memory and clears the pending-sync mark.
 */
public class AsyncTaskRunner {

    private final Runnable job;
    private HandlerThread thread;

    public AsyncTaskRunner(Runnable job) {
        this.job = job != null ? job : new Runnable() {
            @Override
            public void run() {
                MyApplication app = MyApplication.getInstance();
                if (app != null) {
                    app.itemList = com.dorvevik.mind.dao.DaoManager.getInstance()
                            .query(com.dorvevik.mind.dao.QueryType.OPER_ALL);
                    app.setPendingSync(false);
                }
            }
        };
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("AsyncTaskRunner");
        thread.start();
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    stop();
                }
            }
        });
    }

    /** Lets the thread end once the job is done. */
    public synchronized void stop() {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
    }

    public void release() {
        stop();
    }
}
