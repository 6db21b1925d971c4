/*
 * Reads and writes statistics settings in Android SharedPreferences. User id, device token,
 * gender, birth date fields and the first-launch flag live in a config file, the current session
 * in a separate session file, and the city code is read from a third file. Each save uses commit,
 * which writes synchronously before returning. Unset integers read back as -1 (the birth count as
 * 0), unset strings as "", and isFirstBoot as true.
 */
package com.dorvevik.mind.stat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorvevik.mind.stats.model.SessionTask;

public class StatPrefs {

	public static void saveUserId(Context context, int userId) {
		context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).edit()
				.putInt("userid", userId).commit();
	}

	public static void saveDeviceToken(Context context, String token) {
		context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).edit()
				.putString("devicetok", token).commit();
	}

	public static int getUserId(Context context) {
		return context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).getInt(
				"userid", -1);
	}

	public static String getDeviceToken(Context context) {
		return context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).getString(
				"devicetok", "");
	}

	public static void saveGender(Context context, int g) {
		context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).edit()
				.putInt("gender", g).commit();
	}

	public static int getGender(Context context) {
		return context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).getInt(
				"gender", -1);
	}

	public static void saveBirthYear(Context context, int birthYear) {
		context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).edit()
				.putInt("birth_year", birthYear).commit();
	}

	public static void saveBirthMonth(Context context, int birthMonth) {
		context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).edit()
				.putInt("birth_month", birthMonth).commit();
	}

	public static void saveBirthDay(Context context, int birthDay) {
		context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).edit()
				.putInt("birth_day", birthDay).commit();
	}

	/**
	 * The lunar flag is stored as an int, not a boolean, so getBirthIsLunar can return -1 when it
	 * was never saved.
	 */
	public static void saveBirthIsLunar(Context context, int lunar) {
		context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).edit()
				.putInt("birth_islunar", lunar).commit();
	}

	public static int getBirthYear(Context context) {
		return context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).getInt(
				"birth_year", -1);
	}

	public static int getBirthMonth(Context context) {
		return context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).getInt(
				"birth_month", -1);
	}

	public static int getBirthDay(Context context) {
		return context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).getInt(
				"birth_day", -1);
	}

	public static int getBirthIsLunar(Context context) {
		return context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).getInt(
				"birth_islunar", -1);
	}

	public static int getBirthCount(Context context) {
		return context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).getInt(
				"birthcnt", 0);
	}

	public static SessionTask loadSession(Context context) {
		SessionTask session = null;
		// Mode 0 equals Context.MODE_PRIVATE, the mode clearSession uses for this same file.
		SharedPreferences sp = context.getSharedPreferences(
				"octinn_stat_session", 0);
		String session_id = sp.getString("session_id", "");
		// A missing or empty session id means no session is stored, and null is returned.
		// Otherwise each other field falls back to "" or 0 when absent.
		if (!TextUtils.isEmpty(session_id)) {
			session = new SessionTask();
			session.sessionId = session_id;
			session.startTime = sp.getString("start_time", "");
			session.startMs = sp.getLong("start_millis", 0);
			session.endTime = sp.getString("end_time", "");
			session.endMs = sp.getLong("end_millis", 0);
			session.activities = sp.getString("activities", "");
		}
		return session;
	}

	public static void saveSession(Context context, SessionTask session) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"octinn_stat_session", 0).edit();
		// All six keys go into one editor and are committed together, overwriting the previous
		// session's values.
		editor.putString("session_id", session.sessionId);
		editor.putString("start_time", session.startTime);
		editor.putLong("start_millis", session.startMs);
		editor.putString("end_time", session.endTime);
		editor.putLong("end_millis", session.endMs);
		editor.putString("activities", session.activities);
		editor.commit();
	}

	/**
	 * Only the two end keys change. A later loadSession therefore combines the stored start and
	 * activities with this new end.
	 */
	public static void saveSessionEnd(Context context, String endTime,
			long endMillis) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"octinn_stat_session", 0).edit();
		editor.putString("end_time", endTime);
		editor.putLong("end_millis", endMillis);
		editor.commit();
	}

	public static void clearSession(Context context) {
		// Removes every key in the session file, so loadSession returns null until saveSession
		// runs again.
		context.getSharedPreferences("octinn_stat_session", Context.MODE_PRIVATE).edit().clear()
				.commit();
	}

	public static String getLat(Context context) {
		return context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).getString(
				"lat", "");
	}

	public static String getLng(Context context) {
		return context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).getString(
				"lng", "");
	}

	/**
	 * Unlike the other readers, this one uses a separate preferences file and defaults to 0.
	 */
	public static int getCityCode(Context context) {
		return context.getSharedPreferences("UserMsg", Context.MODE_PRIVATE).getInt("cityCode", 0);
	}

	// is first app launch?
	public static boolean isFirstBoot(Context context) {
		return context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).getBoolean(
				"first_boot", true);
	}

	public static void saveFirstBoot(Context context, boolean isFirst) {
		context.getSharedPreferences("octinn_stat_conf", Context.MODE_PRIVATE).edit()
				.putBoolean("first_boot", isFirst).commit();
	}
}
