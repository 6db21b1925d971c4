/*
 * Statistics helpers: GZIP-compress the UTF-8 bytes of a string, and format the current time in
 * the default time zone as "yyyy-MM-dd HH:mm:ss".
 */
package com.dorvevik.mind.stat.util;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

@SuppressLint("SimpleDateFormat")
public class StatUtils {

	public static byte[] gzipCompress(String strEncode) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzout = null;
		try {
			gzout = new GZIPOutputStream(out);
			gzout.write(strEncode.getBytes("UTF-8"));
		} finally {
			// Closing the GZIP stream writes the compressed trailer, so it must happen before
			// toByteArray reads the buffer. An error during close is ignored.
			if (gzout != null) {
				try {
					gzout.close();
				} catch (IOException ex) {
				}
			}
		}
		return out.toByteArray();
	}

	public static String currentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date nowTime = new Date();
		return formatter.format(nowTime);
	}
}
