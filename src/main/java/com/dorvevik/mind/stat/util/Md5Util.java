/*
 * Computes the MD5 digest of a string or byte array and returns it as a lowercase hex string, or
 * "" if hashing fails.
 */
package com.dorvevik.mind.stat.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static String md5(String req) {
		return md5(req.getBytes());
	}

	public static String md5(byte[] req) {
		try {
			MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
			localMessageDigest.update(req);
			byte[] arrayOfByte = localMessageDigest.digest();
			StringBuilder localStringBuilder = new StringBuilder();
			for (int i = 0; i < arrayOfByte.length; i++) {
				int content = arrayOfByte[i] & 0xFF;
				// Masking gives 0 to 255. Values under 16 print as a single hex digit, so a zero
				// is added first: 0x0A becomes "0a". This keeps every byte at two characters and
				// the whole result at 32.
				if (content < 16) {
					localStringBuilder.append("0");
				}
				localStringBuilder.append(Integer.toHexString(content));
			}
			return localStringBuilder.toString();
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return "";
	}

}
