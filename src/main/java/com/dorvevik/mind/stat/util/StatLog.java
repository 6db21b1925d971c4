/*
 * Writes error and debug messages to the Android log under one tag, but only while StatManager2
 * reports that it is enabled.
 */
package com.dorvevik.mind.stat.util;

import android.util.Log;

import com.dorvevik.mind.session.StatManager2;

public class StatLog {

	private static String TAG = "StatAgent";
	public static void error(String log) {
		if(StatManager2.getInstance().isEnabled()){
			Log.e(TAG, log);
		}
	}

	public static void debug(String log) {
		if (StatManager2.getInstance().isEnabled()) {
			Log.d(TAG, log);
		}
	}

}
