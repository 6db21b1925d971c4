package com.dorvevik.mind.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.dorvevik.mind.MyApplication;

import java.util.List;

/**
 * Which process the code runs in.
 */
public class ProcessUtils {

    /** The name of the process with the given pid, or null when it cannot be found. */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when the process with this pid (0 for the calling process) is the app's main process,
     * the one named after the package.
     */
    public static boolean isMainProcess(int pid) {
        Context context = MyApplication.getInstance();
        if (context == null) {
            return false;
        }
        String name = getProcessName(context, pid == 0 ? android.os.Process.myPid() : pid);
        return context.getPackageName().equals(name);
    }
}
