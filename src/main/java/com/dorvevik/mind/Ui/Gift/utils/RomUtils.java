/*
 * Detects the device ROM by reading Android system properties through the getprop command.
 * getRomType checks MIUI first, then Flyme, and two mapping methods turn that result into a
 * calendar type string or a lunar birthday mime type.
 */
package com.dorvevik.mind.Ui.Gift.utils;

import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils implements RomType {
	/**
	 * Read the sysprop
	 */
	public static String getSystemProperty(String propName) {
		BufferedReader input = null;
		String value = null;
		Process p = null;
		try {
			// Runs getprop as a separate process and keeps only its first output line. value stays
			// null if the command fails; an unset property gives an empty or null value, which the
			// checks below treat alike through TextUtils.isEmpty.
			p = Runtime
					.getRuntime()
					.exec(new StringBuilder(
							"getprop ").append(propName).toString());
			input = new BufferedReader(
					new InputStreamReader(
							p.getInputStream()), 1024);
			value = input.readLine();
			input.close();
		} catch (IOException ioexception) {
			Log.e("mind", (new StringBuilder(
					"Unable to read sysprop ")).append(propName)
					.toString(), ioexception);

			if (input != null) {
				try {
					input.close();
				} catch (IOException ioexception1) {
					Log.e("mind",
							"Exception while closing InputStream",
							ioexception1);

				}
			}
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException ioexception2) {
					Log.e("mind",
							"Exception while closing InputStream",
							ioexception2);
				}
			if (p != null)
				p.destroy();
		}
		return value;
	}
	
	public static int getRomType() {
		// MIUI wins if both properties exist; each check starts its own getprop process, so one
		// call can start two.
		return isMIUI() ? 0 : isFLAYME() ? 1 : -1;
	}
	/**
	 * 
	 * @Title: isMIUI
	 * @Description: judge MIUI 
	 */
	public static boolean isMIUI() {

		String result = RomUtils.getSystemProperty("ro.miui.ui.version.name");
		if (!TextUtils.isEmpty(result)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 
	 * @Title: isFLAYME
	 * @Description: judge flyme rom
	 */
	public static boolean isFLAYME() {
	        return !TextUtils.isEmpty(getSystemProperty("ro.meizu.hardware.version"));
	}
	
	/**
	 * Returns "0" for MIUI, "4" for Flyme and null for anything else.
	 */
	public static String getNarCalendarType() {
		String narType = null;
		switch(getRomType()) {
		case 0:
			narType = "0";
			break;
		case 1:
			narType = "4";
			break;
		case -1:
			break;
		default:
			break;
		}
		return narType;
	}
	
	/**
	 * Unknown ROMs get an empty string here, unlike the null returned by getNarCalendarType.
	 */
	public static String getLunarMimeType() {
		String lunarMimeType = "";
		switch(getRomType()) {
		case 0:
			lunarMimeType = "vnd.com.miui.cursor.item/lunarBirthday";
			break;
		case 1:
			lunarMimeType = ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE;
			break;
		}
		return lunarMimeType;
	}
}
