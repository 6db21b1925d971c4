/*
 * Reads and writes single values in the app's default SharedPreferences, one method per type.
 * Every method fetches the default preferences for the given context anew. Every setter writes
 * with commit(), which blocks until the value is stored, and ignores its result. Getters return a
 * fixed default when the key is absent. Doubles are kept as their raw long bits, so they must be
 * written with setDoubleValue and read with getDoubleValue.
 */
package com.dorvevik.mind.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class SharepreferenceUtils {
	/**
	 * get  boolean flag
	 */
	public static boolean getSPFlag(Context context,String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to true, so a key that was never written reads as true until setSPFlag stores
		// false.
		return sp.getBoolean(key, true);
	}

	/**
	 * set boolean flag
	 */
	public static void setSPFlag(Context context, String key, boolean firstUse) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(key, firstUse).commit();
	}

	/**
	 * get int value
	 */
	public static int getIntValue(Context context,String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Absent int, long and float keys read as 0, the same as a stored 0.
		return sp.getInt(key, 0);
	}

	/**
	 * get string value
	 */
	public static String getStringValue(Context context,String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null, not an empty string, when the key is absent.
		return sp.getString(key, null);
	}
	
	/**
	 * get  timestamp
	 */
	public static long getLongValue(Context context,String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getLong(key, 0);
	}

	/**
	 * set  timestamp
	 */
	public static void setLongValue(Context context, String key, long firstUse) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putLong(key, firstUse).commit();
	}

	/**
	 * set  int value
	 */
	public static void setIntValue(Context context, String key, int firstUse) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putInt(key, firstUse).commit();
	}
	
	/**
	 * set string value
	 */
	public static void setStringValue(Context context, String key, String firstUse){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(key, firstUse).commit();
	}
	
	/**
	 * get float value
	 */
	public static float getFloatValue(Context context,String key){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getFloat(key,0);
	}
	
	/**
	 * set float value
	 */
	public static void setFloatValue(Context context, String key, float value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putFloat(key, value).commit();
	}
	
	/**
	 * get double value (stored as the raw long bits)
	 */
	public static double getDoubleValue(Context context,String key){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// An absent key gives 0 without reading. Otherwise the long is turned back into a double
		// bit for bit, so 1.5 written by setDoubleValue reads back as exactly 1.5.
		if (!sp.contains(key)) {
			return 0;
		}
		else {
			return Double.longBitsToDouble(sp.getLong(key,0));
		}
	}
	
	/**
	 * set double value (stored as the raw long bits)
	 */
	public static void setDoubleValue(Context context, String key, double value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Raw bits keep every double value, including NaN and -0.0, unchanged, where putFloat
		// would lose precision.
		sp.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
	}
	
	/**
	 * 设置Set<String>值
	 */
	public static void setSetValue(Context context,String key,Set<String> value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putStringSet(key, value).commit();
	}
	
	/**
	 * 获取Set<String>值
	 */
	public static Set<String> getSetValue(Context context,String key){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null for an absent key rather than an empty set.
		return sp.contains(key)?sp.getStringSet(key, null):null;
	}
}
