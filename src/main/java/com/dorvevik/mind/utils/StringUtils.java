package com.dorvevik.mind.utils;

import com.dorvevik.mind.entity.Birthday;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Text checks and formats of version A.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** Mainland mobile numbers: 11 digits starting with 13-19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Mobile or fixed line, digits with an optional leading + and inner dashes or spaces. */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9][0-9 -]{4,18}[0-9]$");
    private static final Pattern NUMBER = Pattern.compile("^-?\\d+(\\.\\d+)?$");
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True for null, "" and text of whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNullOrBlank(String s) {
        return isBlank(s) || "null".equalsIgnoreCase(s.trim());
    }

    /** Text that is there (not blank), as its callers read it before they use it. */
    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean isNumber(String s) {
        return s != null && NUMBER.matcher(s.trim()).matches();
    }

    /** Digits only (an id). */
    public static boolean isNumeric(String s) {
        return s != null && DIGITS.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static boolean isMobileNumber(String s) {
        return s != null && MOBILE.matcher(normalizePhone(s)).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return isMobileNumber(s);
    }

    public static boolean isPhone(String s) {
        return s != null && (isMobileNumber(s) || PHONE.matcher(s.trim()).matches());
    }

    /** At least min characters once trimmed. */
    public static boolean hasLength(String s, int min) {
        return s != null && s.trim().length() >= min;
    }

    /** A title of 1..30 characters that is not blank. */
    public static boolean isValidTitle(String s) {
        return !isBlank(s) && s.trim().length() <= 30;
    }

    /**
     * Digits of a phone number: spaces, dashes and brackets removed, a leading +86 or 0086
     * dropped. Null stays null.
     */
    public static String normalizePhone(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("[^0-9+]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        } else if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        return digits.replace("+", "");
    }

    /** 13812345678 as 138 1234 5678; other numbers are returned normalized. */
    public static String formatPhoneNumber(String phone) {
        String digits = normalizePhone(phone);
        if (digits == null) {
            return "";
        }
        if (digits.length() == 11) {
            return digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7);
        }
        return digits;
    }

    /** Two decimals, for example 12 gives 12.00. */
    public static String formatMoney(double amount) {
        return new DecimalFormat("0.00").format(amount);
    }

    /** Decimals only where needed, for example 12.0 gives 12 and 12.5 gives 12.5. */
    public static String formatAmount(double amount) {
        return new DecimalFormat("0.##").format(amount);
    }

    /** The text cut to max characters, with "..." when it was longer. Null gives "". */
    public static String truncate(int max, String s) {
        if (s == null) {
            return "";
        }
        return s.length() <= max ? s : s.substring(0, max) + "...";
    }

    public static String join(List<?> items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (item == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * A birthday from text such as "1990-05-03", "05-03", "--05-03" (a contact's birthday without its
     * year), "1990/5/3" or "19900503"; a leading "L"
     * or "农历" marks a lunar date. Null when it cannot be read.
     */
    public static Birthday parseBirthday(String text) {
        if (isBlank(text)) {
            return null;
        }
        String s = text.trim();
        boolean lunar = false;
        if (s.startsWith("L") || s.startsWith("l")) {
            lunar = true;
            s = s.substring(1);
        } else if (s.startsWith("农历")) {
            lunar = true;
            s = s.substring(2);
        }
        String[] parts = s.replaceFirst("^[-/.\\s]+", "").split("[-/.年月日\\s]+");
        int year = 0;
        int month;
        int day;
        try {
            if (parts.length >= 3) {
                year = Integer.parseInt(parts[0]);
                month = Integer.parseInt(parts[1]);
                day = Integer.parseInt(parts[2]);
            } else if (parts.length == 2) {
                month = Integer.parseInt(parts[0]);
                day = Integer.parseInt(parts[1]);
            } else if (s.length() == 8 && isNumeric(s)) {
                year = Integer.parseInt(s.substring(0, 4));
                month = Integer.parseInt(s.substring(4, 6));
                day = Integer.parseInt(s.substring(6, 8));
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (Math.abs(month) < 1 || Math.abs(month) > 12 || day < 1 || day > 31) {
            return null;
        }
        if (year < 1800 || year > 2200) {
            year = 0;
        }
        return new Birthday(year, month, day, lunar);
    }
}
