package com.dorvevik.mind.dao;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.utils.PrefUtils;

import java.io.File;

/**
 * Empties the app's cache folders (internal and external) off the main thread, then records the
 * time of the cleanup, so the next one waits its turn (MainActionActivity runs it every five
 * days).
 */
public class CacheCleanTask extends AsyncTask<Void, Void, Long> {

    private final long time;

    /** @param time when this cleanup happens, in milliseconds; stored as the last cleanup time */
    public CacheCleanTask(long time) {
        this.time = time;
    }

    /** Starts the cleanup in the background. */
    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Long doInBackground(Void... params) {
        Context context = MyApplication.getInstance().getApplicationContext();
        long freed = clear(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            freed += clear(external);
        }
        PrefUtils.setLastCacheTime(context, time);
        return freed;
    }

    /** Deletes what the folder holds (not the folder itself); returns the bytes freed. */
    private static long clear(File dir) {
        long freed = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                freed += clear(file);
            } else {
                long length = file.length();
                if (file.delete()) {
                    freed += length;
                }
            }
            if (file.isDirectory()) {
                file.delete();
            }
        }
        return freed;
    }
}
