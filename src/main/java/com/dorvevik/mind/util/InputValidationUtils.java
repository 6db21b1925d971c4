/*
 * Checks user-typed strings against fixed formats and hashes strings to MD5 hex. Each validate or
 * verify method first calls validateInput, and the && stops there on null or blank input, so a
 * pattern never sees null. It then requires the whole string to match one compiled pattern through
 * matches(), so the patterns need no anchors. Phone numbers are normalized by getStandardPhoneNum
 * before matching, and validateSpace skips the blank check.
 */
package com.dorvevik.mind.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class InputValidationUtils {

	public static final String TAG = "InputValidationUtils";
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	public static final Pattern PHONE_NUM_PATTERN = Pattern.compile("\\d{11}");
	public static final Pattern PHONE_QQ_PATTERN = Pattern
			.compile("^\\s*[.0-9]{5,10}\\s*$");
	/**
	 * Five or more digits with no leading zero, so 10001 passes and 01234 fails.
	 */
	public static final Pattern QQ_TENCENT = Pattern.compile("[1-9][0-9]{4,}");
	public static final Pattern BANK_MIDDLE_NUM = Pattern
			.compile("\\d{6}|\\d{9}");
	public static final Pattern BANK_CARD_NUM = Pattern
			.compile("\\d{16}|\\d{19}");
	/**
	 * Accepts 15 digits, 18 digits, or 17 digits followed by x or X, checking only length and
	 * characters.
	 */
	public static final Pattern USERIDCARD = Pattern
			.compile("\\d{15}|\\d{18}|\\d{17}[xX]");
	public static final Pattern CONFIRM = Pattern.compile("\\d{4}");
	public static final Pattern PWD_WITHDRAW = Pattern.compile("\\d{6}");
	public static final Pattern PWD_LOGIN = Pattern.compile("\\S{6,32}");
	public static final Pattern POSTCODE = Pattern.compile("\\d{6}");
	public static final Pattern SPACE = Pattern.compile("\\S+");

	/**
	 * 校验输入框是否为空
	 * 
	 * @param name
	 * @return Boolean
	 */
	public static Boolean validateInput(String name) {
		// Whitespace-only input counts as empty, but callers still match the untrimmed string, so
		// a valid value with a leading space fails its pattern.
		if (name != null && !TextUtils.isEmpty(name.trim())) {
			return true;
		}
		return false;
	}

	/**
	 * 校验email的格式
	 * 
	 * @param mail
	 * @return Boolean
	 */
	public static Boolean validateMail(String mail) {
		return validateInput(mail) && EMAIL_ADDRESS_PATTERN.matcher(mail).matches();
	}

	/**
	 * 校验输入为11位手机号
	 * 
	 * @param phoneNum
	 * @return Boolean
	 */
	public static Boolean validatePhoneNum(String phoneNum) {
		// Matches the normalized number: "+86 138-0000-0000" becomes "13800000000", which is 11
		// digits and passes.
		return validateInput(phoneNum) && PHONE_NUM_PATTERN.matcher(getStandardPhoneNum(phoneNum)).matches();
	}

	/**
	 * 校验QQ号
	 */
	public static Boolean validateQQ(String QQ) {
		return validateInput(QQ) && QQ_TENCENT.matcher(QQ).matches();
	}

	/**
	 * 校验用户身份证号码
	 */
	public static Boolean validateUserIDC(String idc) {
		return validateInput(idc) && USERIDCARD.matcher(idc).matches();
	}


	/**
	 * 验证邮编
	 */
	public static Boolean validatePostCode(String postCode) {
		return validateInput(postCode) && POSTCODE.matcher(postCode).matches();
	}

	/**
	 * 校验银行卡号 6或9位数字
	 */
	public static Boolean verifyBankMiddleNum(String BankNum) {
		return validateInput(BankNum) && BANK_MIDDLE_NUM.matcher(BankNum).matches();
	}

	/**
	 * 校验银行卡号 16或19位数字
	 */
	public static Boolean verifyBankCardNum(String BankNum) {
		return validateInput(BankNum) && BANK_CARD_NUM.matcher(BankNum).matches();
	}

	/**
	 * 校验简单验证码 4位数字
	 * 
	 */
	public static Boolean validateConfirm(String Confirm) {
		return validateInput(Confirm) && CONFIRM.matcher(Confirm).matches();
	}

	/**
	 * 校验取款密码 6位密码
	 * 
	 */
	public static Boolean validateGetMoneyPwd(String getMoneyPwd) {
		return validateInput(getMoneyPwd) && PWD_WITHDRAW.matcher(getMoneyPwd).matches();
	}

	/**
	 * 校验登录密码 6到32位任意符号密码
	 */
	public static Boolean validateLoginPwd(String getMoneyPwd) {
		return validateInput(getMoneyPwd) && PWD_LOGIN.matcher(getMoneyPwd).matches();
	}
	
	/**
	 * check if a string contains space
	 * @param text
	 * @return		(contains space)?false:true
	 */
	public static Boolean validateSpace(String text){
		// Unlike the others, this does not call validateInput, so null throws NullPointerException
		// from matcher; an empty string returns false because \S+ needs at least one non-space
		// character.
		return SPACE.matcher(text).matches();
	}

	/**
	 * MD5加密，返回32位小写十六进制字符串
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			// Encodes with the platform default charset; a null str throws NullPointerException
			// here.
			messageDigest.update(str.getBytes());

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// An empty string signals that MD5 was unavailable.
			return "";
		}
		byte[] byteArray = messageDigest.digest();

		StringBuilder md5StrBuff = new StringBuilder();

		for (int i = 0; i < byteArray.length; i++) {
			// Pads bytes below 0x10 to two hex digits, so 0x0A gives "0a" and the 16-byte digest
			// always yields 32 characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));

			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	}

	
	/**
	 * 去除电话字符串中的空格、横杠和前缀等，以对其他APP兼容
	 * 
	 * @param phoneNum
	 *            待处理的电话号码
	 * @return 去除特殊字符之后的电话号码
	 */
	public static String getStandardPhoneNum(String phoneNum) {
		// A null phoneNum throws NullPointerException. Spaces and hyphens go first, so "0086
		// 138..." still starts with 0086 when the prefixes are checked.
		String standardNum = phoneNum.replaceAll("\\s", "").replaceAll("-", "");
		StringBuilder builder = new StringBuilder(standardNum);
		// 有些APP会给电话号码加前缀，例如17951,0086,19389等，这时要截取合法的电话号码
		if (standardNum.startsWith("17951")) {
			// Only the first matching prefix is removed, and only once, so the order of this chain
			// decides which one applies.
			builder.delete(0, 5);
		} else if (standardNum.startsWith("0086")) {
			builder.delete(0, 4);
		} else if (standardNum.startsWith("+86")) {
			builder.delete(0, 3);
		} else if (standardNum.startsWith("19389")) {
			builder.delete(0, 5);
		} else if (standardNum.startsWith("12593")) {
			builder.delete(0, 5);
		} else if (standardNum.startsWith("17911")) {
			builder.delete(0, 5);
		} else if (standardNum.startsWith("17901")) {
			builder.delete(0, 5);
		} else if (standardNum.startsWith("10193")) {
			builder.delete(0, 5);
		}
		standardNum = builder.toString();
		return standardNum;
	}
}
