/*
 * Static helpers shared across the app: screen and pixel maths, file sizes and deletion, contact
 * photos, number and phone formatting and checks, version and network queries, colour picks and
 * icon lookups. Most methods are independent and keep no state. Three static fields are shared:
 * the toast throttle time, the lazily built typeface used by getTypeface and applyTypeface, and
 * the updateResponded flag. checkForUpdate reads getVersionCode and reports back through showToast
 * and the nested UpdateCallback. The short methods at the end only forward to the older ones.
 */
package com.dorvevik.mind.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.Ui.QuitActivity;
import com.dorvevik.mind.Ui.update.UpdateDialog;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Starts at class-load time, so showToast stays silent for the first two seconds after the
     * class loads; after that it records the time of the last shown toast.
     */
    private static long lastToastTime = System.currentTimeMillis();
    private static Typeface typeface = null;
    /**
     * Ten-colour palette, indexed by getPaletteColor (weight modulo 10) and getColorForText
     * (character code modulo 9).
     */
    private static final int[] colors = new int[]{-2853279, -2858655, -2846111, -2841759, -6591569, -2858627, -9926470, -2858598,
	    -10373220, -10707014};
    /**
     * Set to true when the update listener gets its first answer; nothing in this class sets it
     * back to false.
     */
    public static boolean updateResponded = false;

    public static int getPaletteColor(int weight) {
	// Taking the absolute value first keeps the index non-negative: weight -23 becomes 23, which
	// selects index 3.
	weight = Math.abs(weight);

	return colors[weight % 10];
    }

    public static int dpToPx(int dp, Context context) {
	int px;

	DisplayMetrics dm = new DisplayMetrics();
	WindowManager manager = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
	manager.getDefaultDisplay().getMetrics(dm);
	// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
	// 0.5 gives 5.
	px = (int) (dp * dm.density + 0.5);

	return px;
    }

    /**
     * 获取文件夹大小
     * 
     * @param file
     *            File实例
     * @return long 返回文件的大小
     */
    public static long getFolderSize(File file) {
	// Sums file lengths depth-first through subfolders. Any exception stops the sum for that
	// directory and returns what was counted so far; a missing file counts as 0.
	long size = 0;
	try {
	    if (file.exists()) {
		if (file.isDirectory()) {
		    File[] fileList = file.listFiles();
		    for (File subFile : fileList) {
			size += getFolderSize(subFile);
		    }
		} else {
		    size = file.length();
		}
	    }
	} catch (Exception e) {
	}
	return size;
    }

    public static Bitmap getContactPhoto(ContentResolver cr, String phoneNumber) {
	Bitmap photo = null;

	// Looks the number up through the contacts phone-filter URI, takes the contact_id of the first
	// matching row, and decodes that contact's photo stream; returns null when the number is empty
	// or has no match.
	if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
	    // 默认原来联系人
	    Cursor phonesNamesCursor = cr.query(
		    Uri.parse("content://com.android.contacts/data/phones/"
			    + "filter" + "/" + phoneNumber), null, null, null,
		    null);

	    if (phonesNamesCursor != null && phonesNamesCursor.getCount() > 0) {
		phonesNamesCursor.moveToFirst();

		Long contactID = phonesNamesCursor.getLong(phonesNamesCursor
			.getColumnIndex("contact_id"));

		Uri personPhoneUri = ContentUris.withAppendedId(
			ContactsContract.Contacts.CONTENT_URI, contactID);

		InputStream s = ContactsContract.Contacts.openContactPhotoInputStream(cr,
			personPhoneUri);

		photo = BitmapFactory.decodeStream(s);
		if (s != null) {
		    try {
			s.close();
		    } catch (IOException e) {
		    }
		}
		if (!phonesNamesCursor.isClosed()) {
		    phonesNamesCursor.close();
		}
	    }
	    // Covers a cursor with zero rows, which the branch above never closes.
	    if (phonesNamesCursor != null && !phonesNamesCursor.isClosed()) {
		phonesNamesCursor.close();
	    }
	}
	return photo;
    }

    public static Bitmap scaleBitmap(Bitmap bm, double c, double d) {
	float width = bm.getWidth();
	float height = bm.getHeight();
	Matrix matrix = new Matrix();
	// The scale factors turn the source size into the target size c by d pixels: a 200×100 bitmap
	// with c=100 and d=100 gets x scale 0.5 and y scale 1.0.
	matrix.postScale((float) c / width, (float) d / height);
	bm = Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height, matrix,
		true);
	return bm;
    }

    public static Typeface getTypeface(Context context) {
	// Built once and cached in the static field that applyTypeface also fills, so both return the
	// same instance.
	if (null == typeface) {
	    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	}
	return typeface;
    }

    public static String formatNumber(double number) {

	// Whole values lose the fraction: 2.0 gives "2". Otherwise one decimal is used if it keeps the
	// exact value (2.5 gives "2.5"), else two, half-up (2.25 rounds to 2.3 at one place, which
	// differs, so "2.25").
	int i = (int) number;
	String result = "";
	if (i == number) {
	    result = i + "";
	} else {
	    BigDecimal bd = new BigDecimal(number);
	    double temp = bd.setScale(1, BigDecimal.ROUND_HALF_UP)
		    .doubleValue();
	    if (temp == number) {
		result = temp + "";
	    } else {
		result = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
			.doubleValue() + "";
	    }
	}
	return result;
    }

    // 本地下载读取，转化为B、K或M类型
    public static String formatFileSize(long size) {
	DecimalFormat df = new DecimalFormat("#.00");
	String fileSizeString = "";
	// Zero and negative sizes give "0". Units step by 1024 and keep two decimals: 500 gives
	// "500.00B", 1536 gives "1.50K", 3145728 gives "3.00M".
	if (size <= 0) {
	    fileSizeString = "0";
	} else {
	    double temp = size / 1024.0;
	    if (temp < 1) {
		fileSizeString = df.format(size) + "B";
	    } else if (temp / 1024 >= 1) {
		temp = temp / 1024;
		fileSizeString = df.format(temp) + "M";
	    } else {
		fileSizeString = df.format(temp) + "K";
	    }
	}
	return fileSizeString;
    }

    public static void returnToMainOrFinish(Activity content) {
	// When the activity was opened with the boolean extra notification set, closing it would leave
	// no task behind it, so the main screen is started in a fresh, cleared task before finishing.
	if (content.getIntent() != null
		&& content.getIntent().getExtras() != null
		&& content.getIntent().getExtras()
			.getBoolean("notification", false)) {

	    Intent mIntent = new Intent();
	    Bundle mBundle = new Bundle();
	    mBundle.putString("from", "homefra");
	    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    mIntent.setClass(content, MainActivity.class);
	    content.startActivity(mIntent);
	    content.finish();
	} else {
	    content.finish();
	}
    }

    public static void applyTypeface(Context context, ViewGroup layout) {
	if (null == typeface) {
	    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	}
	try {
	    // Recurses into nested ViewGroups, so every text widget in the whole layout tree gets the
	    // cached typeface. A failure part way leaves the views already handled changed.
	    for (int i = 0; i < layout.getChildCount(); i++) {
		View v = layout.getChildAt(i);
		if (v instanceof Button) {
		    ((Button) v).setTypeface(typeface);
		} else if (v instanceof TextView) {
		    ((TextView) v).setTypeface(typeface);
		} else if (v instanceof EditText) {
		    ((EditText) v).setTypeface(typeface);
		} else if (v instanceof RadioButton) {
		    ((RadioButton) v).setTypeface(typeface);
		} else if (v instanceof CheckBox) {
		    ((CheckBox) v).setTypeface(typeface);
		} else if (v instanceof ViewGroup) {
		    // recursive call
		    AppUtils.applyTypeface(context, (ViewGroup) v);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public static void checkForUpdate(final Context context,
	    final boolean showPrompt, final UpdateCallback callback) {
	// The agent settings and the listener have to be in place before update() at the end, since
	// the listener handles that call's answer. The online version and the installed code are read
	// once, up front, and the listener closes over them.
	UmengUpdateAgent.setUpdateOnlyWifi(false);
	final String localVersion = OnlineConfigAgent.getInstance().getConfigParams(context,
		"version");
	UmengUpdateAgent.setUpdateCheckConfig(false);
	UmengUpdateAgent.setUpdateAutoPopup(false);
	final int versionCode = getVersionCode(context);
	UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
	    @Override
	    public void onUpdateReturned(int updateStatus,
		    UpdateResponse updateInfo) {
		updateResponded = true;

		// Status 0 means an update exists, 1 means none, 3 means a timeout. Any other status shows
		// nothing, but the callback still runs.
		switch (updateStatus) {
		case 0: // has update
		    try {
			// When the online config "version" is above the installed versionCode, the dialog is
			// built with true. Otherwise it is shown unless the user ignored this update and
			// showPrompt is false. A missing or non-numeric config value throws in parseInt and
			// falls to the "already latest" toast.
			if (Integer.parseInt(localVersion) > versionCode) {
			    new UpdateDialog(context, updateInfo, true).show();
			} else if (!(UmengUpdateAgent.isIgnore(context,
				updateInfo) && !showPrompt)) {
			    new UpdateDialog(context, updateInfo, false).show();
			}
		    } catch (Exception e) {
			if (showPrompt) {
			    AppUtils.showToast("已是最新版本!");
			}
		    }
		    break;
		case 1: // has no update
		    if (showPrompt) {
			AppUtils.showToast("已是最新版本!");
		    }
		    break;
		case 3: // time out
		    if (showPrompt) {
			AppUtils.showToast("获取更新信息失败");
		    }
		    break;
		}
		// Runs after every answer, whatever the status, so callers can clear their waiting state.
		if (callback != null) {
		    callback.onFinished();
		}
	    }
	});
	UmengUpdateAgent.update(context);
    }

    public static void showToast(String content) {
	showToast(content, Toast.LENGTH_SHORT);
    }

    public static void showToast(String content, int length) {
	if (!TextUtils.isEmpty(content)) {
	    // Drops any toast asked for within 2000 ms of the last shown one. It uses the application
	    // context from MindApplication, so no activity needs to be alive.
	    if (lastToastTime + 2000 < System.currentTimeMillis()) {
		Toast.makeText(MindApplication.getInstance()
			.getApplicationContext(), content, length).show();
		lastToastTime = System.currentTimeMillis();
	    }

	}
    }

    public static boolean hasSmartBar() {
	try {
	    // 反射调用Build.hasSmartBar()
	    Method method = Class.forName("android.os.Build").getMethod(
		    "hasSmartBar");
	    // Looked up by reflection because the method exists only on some builds; on any failure,
	    // including its absence, the result is false.
	    return ((Boolean) method.invoke(null)).booleanValue();
	} catch (Exception e) {
	}
	return false;
    }

    public static boolean isChineseChar(char c) {
	Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
	// Counts general and CJK punctuation and the half-width and full-width forms as Chinese, not
	// only ideographs.
	if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
		|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
		|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
		|| block == Character.UnicodeBlock.GENERAL_PUNCTUATION
		|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
		|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
	    return true;
	}
	return false;
    }

    public static boolean isAnyEmpty(String... values) {
	boolean result = false;
	String string = "null";

	for (String value : values) {
	    // Treats null, "" and the text "null" in any case as empty. With no arguments, the result
	    // is false.
	    if ((value == null) || "".equals(value)
		    || value.equalsIgnoreCase(string)) {
		result = true;
		break;
	    }
	}

	return result;
    }

    public static int getSceneIcon(int iconId) {
	int iconRes = 0;
	// Ids 1 to 11 map to scene icons; any other id gives 0.
	switch (iconId) {
	case 1:
	    iconRes = R.mipmap.icon_scene_1;
	    break;
	case 2:
	    iconRes = R.mipmap.icon_scene_2;
	    break;
	case 3:
	    iconRes = R.mipmap.icon_scene_3;
	    break;
	case 4:
	    iconRes = R.mipmap.icon_scene_4;
	    break;
	case 5:
	    iconRes = R.mipmap.icon_scene_5;
	    break;
	case 6:
	    iconRes = R.mipmap.icon_scene_6;
	    break;
	case 7:
	    iconRes = R.mipmap.icon_scene_7;
	    break;
	case 8:
	    iconRes = R.mipmap.icon_scene_8;
	    break;
	case 9:
	    iconRes = R.mipmap.icon_scene_9;
	    break;
	case 10:
	    iconRes = R.mipmap.icon_scene_10;
	    break;
	case 11:
	    iconRes = R.mipmap.icon_scene_11;
	    break;
	}
	return iconRes;
    }

    public static int getScreenHeight(Context context) {
	DisplayMetrics dm = new DisplayMetrics();
	WindowManager manager = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
	manager.getDefaultDisplay().getMetrics(dm);
	return dm.heightPixels;
    }

    public static void deleteRecursively(File dir) {
	// Children are deleted before their directory, because deleting a directory that still has
	// entries fails. Failed deletes are ignored.
	if (dir.isFile()) {
	    dir.delete();
	} else if (dir.isDirectory()) {
	    File[] files = dir.listFiles();

	    if ((files == null) || (files.length == 0)) {
		dir.delete();
	    } else {
		for (File file : files) {
		    deleteRecursively(file);
		}
		dir.delete();
	    }
	}
    }

    public static boolean isMobileNumber(String phoneNumber) {
	boolean isValid = false;
	if (!isAnyEmpty(phoneNumber)) {
	    // Eleven digits: a leading 1, a second digit from 3 to 8, then nine more. For example,
	    // 13812345678 matches.
	    String localPattern = "[1][3-8]\\d{9}";
	    isValid = phoneNumber.matches(localPattern);
	}
	return isValid;
    }

    public static int getRelationIcon(int iconId) {
	int iconRes = 0;

	// Only ids 1, 2 and 14 to 17 have icons; any other id gives 0.
	switch (iconId) {
	case 1:
	    iconRes = R.mipmap.icon_relation_1;
	    break;
	case 2:
	    iconRes = R.mipmap.icon_relation_2;
	    break;
	case 14:
	    iconRes = R.mipmap.icon_relation_14;
	    break;
	case 15:
	    iconRes = R.mipmap.icon_relation_15;
	    break;
	case 16:
	    iconRes = R.mipmap.icon_relation_16;
	    break;
	case 17:
	    iconRes = R.mipmap.icon_relation_17;
	    break;
	}

	return iconRes;
    }

    public static int getScreenWidth(Context context) {
	DisplayMetrics dm = new DisplayMetrics();
	WindowManager manager = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
	manager.getDefaultDisplay().getMetrics(dm);
	return dm.widthPixels;
    }

    public static boolean isLetterOrChinese(String username) {
	// The star lets an empty string match, so "" returns true.
	Pattern pattern = Pattern.compile("^[a-zA-Z\u4e00-\u9fa5]*$");
	Matcher matcher = pattern.matcher(username);
	return matcher.matches();
    }

    public static String getVersionName(Context context) {
	// A null context reaches the try block and throws there, so the exception is caught and "" is
	// returned.
	if (null != context) {
	    context = context.getApplicationContext();
	}

	String result = "";

	try {
	    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    result = info.versionName;
	    // A null versionName becomes "", so callers never get null.
	    if (TextUtils.isEmpty(result)) {
		result = "";
	    }
	} catch (Exception e) {
	    Log.e("VersionInfo", "Exception", e);
	}
	return result;
    }

    public static boolean isValidPhone(String phone) {
	return isMobileNumber(phone);
    }

    public static String maskPhone(String phone) {
	String str = "";
	if (!TextUtils.isEmpty(phone)) {
	    for (int i = 0; i < phone.length(); i++) {
		// Keeps characters 0 to 2 and from 7 on, and masks indices 3 to 6: "13812345678" becomes
		// "138****5678". Strings shorter than 4 come back unchanged.
		if (i < 7 && i > 2) {
		    str += "*";
		} else {
		    str += phone.charAt(i);
		}
	    }
	}
	return str;
    }

    public static boolean isNetworkConnected(Context mContext) {
	try {
	    ConnectivityManager cm = (ConnectivityManager) mContext
		    .getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (null != cm) {
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Reports true only when the active network is both connected and in the CONNECTED state;
		// no active network, or any exception, gives false.
		if (ni != null && ni.isConnected()
			&& ni.getState() == NetworkInfo.State.CONNECTED) {
		    return true;
		}
	    }
	} catch (Exception ex) {
	    Log.v("error", ex.toString());
	}
	return false;
    }

    public static int parseColor(String colorString) {
	int len = colorString.length();
	int color = 0;
	// The first character is skipped without checking. A 7-character "#RRGGBB" gives an opaque
	// colour, so "#FF8000" is rgb(255,128,0). A 9-character "#AARRGGBB" includes alpha. Any other
	// length gives 0.
	if (len == 7) {
	    color = Color.rgb(
		    Integer.valueOf(colorString.substring(1, 3), 16), Integer
			    .valueOf(colorString.substring(3, 5), 16), Integer
			    .valueOf(colorString.substring(5, 7), 16));
	} else if (len == 9) {
	    color = Color.argb(
		    Integer.valueOf(colorString.substring(1, 3), 16), Integer
			    .valueOf(colorString.substring(3, 5), 16), Integer
			    .valueOf(colorString.substring(5, 7), 16), Integer
			    .valueOf(colorString.substring(7, 9), 16));
	}
	return color;
    }

    public static boolean isWifiConnected(Context context) {
	ConnectivityManager connect = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo active = connect.getActiveNetworkInfo();
	// True only when the active network is Wi-Fi; no active network gives false.
	if (null != active && active.getType() == ConnectivityManager.TYPE_WIFI) {
	    return true;
	}
	return false;
    }

    public static int getVersionCode(Context context) {
	if (null != context) {
	    context = context.getApplicationContext();
	}
	int code = 0;

	try {
	    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    // A null context or a lookup failure is logged and yields 0. checkForUpdate compares this
	    // against the online version.
	    code = info.versionCode;
	} catch (Exception e) {
	    Log.e("VersionInfo", "Exception", e);
	}
	return code;
    }

    public static boolean isPhoneOrLandline(String phoneOrLandline) {
	Pattern p;
	Matcher m;
	boolean b;
	// Matches either the mobile pattern or a landline: 0, then a three-digit area code starting
	// 01/02 or a four-digit one starting 03–09, then 7–8 digits, with up to 4 extra digits
	// allowed. "01012345678" matches.
	String s = "((^1[3-8]\\d{9}$)|(^0[12]{1}\\d{1}\\d{7,8}$)|(^0[3-9]{1}\\d{2}\\d{7,8}$)|(^0[12]{1}\\d{1}\\d{8}(\\d{1,4})$)|(^0[3-9]{1}\\d{2}\\d{7,8}(\\d{1,4})$))"; // 联系电话正则表达式

	p = Pattern.compile(s);
	m = p.matcher(phoneOrLandline);
	b = m.matches();
	return b;
    }

    public static int getColorForText(String text) {
	int color = 0;
	if (TextUtils.isEmpty(text)) {
	    color = colors[0];
	} else {
	    // Uses the last character's code modulo 9, so the tenth colour is never picked here: 'a'
	    // is 97, and 97 % 9 = 7.
	    int lastIndex = text.charAt(text.length() - 1);
	    color = colors[Math.abs(lastIndex % 9)];
	}
	return color;
    }

    public static void startQuitActivity(Context context) {
	Intent intent = new Intent(context, QuitActivity.class);
	// CLEAR_TASK with NEW_TASK drops every activity in the task, so the quit screen is left alone,
	// with no animation and no recents entry.
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
		| Intent.FLAG_ACTIVITY_NO_ANIMATION
		| Intent.FLAG_ACTIVITY_CLEAR_TASK);
	context.startActivity(intent);
    }

    public static String getUmengChannel(Context context) {
	String channel = "";

	if (null != context) {
	    context = context.getApplicationContext();
	}

	try {
	    ApplicationInfo info = context.getPackageManager().getApplicationInfo(
			context.getPackageName(), PackageManager.GET_META_DATA);
	    // A purely numeric meta-data value is stored as an int, so getString finds nothing and the
	    // int is read instead. A missing key then gives "0", and a missing metaData bundle throws,
	    // is caught, and gives "".
	    channel = info.metaData.getString("UMENG_CHANNEL");
	    if (TextUtils.isEmpty(channel)) {
		channel = info.metaData.getInt("UMENG_CHANNEL") + "";
	    }
	} catch (Exception e) {
	   e.printStackTrace();
	}

	return channel;
    }

    public static String formatDecimal(String number) {
	double num = 0;

	try {
	    // Unparseable text leaves num at 0, so the result is "0"; the rest follows formatNumber's
	    // rules.
	    num = Double.parseDouble(number);
	} catch (NumberFormatException e) {
	   e.printStackTrace();
	}

	int i = (int) num;
	String result = "";
	if (i == num) {
	    result = i + "";
	} else {
	    BigDecimal bd = new BigDecimal(num);
	    double temp = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	    if (temp == num) {
		result = temp + "";
	    } else {
		result = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()
			+ "";
	    }
	}
	return result;
    }

    public static boolean isQqInstalled(Context context) {
	if (null != context) {
	    context = context.getApplicationContext();
	}

	boolean installed = false;

	String packageName = "com.tencent.mobileqq";
	try {
	    // The lookup throws NameNotFoundException when the package is absent, which is the false
	    // case.
	    context.getPackageManager()
		    .getApplicationInfo(packageName,
			    PackageManager.GET_UNINSTALLED_PACKAGES);
	    installed = true;
	} catch (PackageManager.NameNotFoundException e) {
	    installed = false;
	}
	return installed;
    }

    public interface UpdateCallback {
	/**
	 * Called once the update listener has handled a response, after any dialog or toast.
	 */
	public void onFinished();
    }

    /** dp in pixels; the same as dpToPx. */
    public static int dp2px(int dp, Context context) {
	return dpToPx(dp, context);
    }

    /** The icon of a relation id, or 0; the same as getRelationIcon. */
    public static int getRelationIconRes(int relationId) {
	return getRelationIcon(relationId);
    }

    /** The icon of a scene id, or 0; the same as getSceneIcon. */
    public static int getSceneIconRes(int sceneId) {
	return getSceneIcon(sceneId);
    }

    /**
     * Makes a full-screen popup's content take every touch, so taps do not reach the screen
     * below it.
     */
    public static void setPopupWindowTouchModal(Context context, ViewGroup root) {
	// A null root is skipped without error.
	if (root != null) {
	    root.setClickable(true);
	    root.setFocusable(true);
	    root.setFocusableInTouchMode(true);
	}
    }

    /** Whether popups at the bottom need a spacer above a Meizu smart bar. */
    public static boolean needsPopupSpace() {
	return hasSmartBar();
    }

    public static boolean isPhoneNumber(String phone) {
	return isValidPhone(phone);
    }

    public static void showMessage(String message) {
	showToast(message);
    }

    /** The distribution channel; the same as getUmengChannel. */
    public static String getChannel(Context context) {
	return getUmengChannel(context);
    }

    /** The placeholder colour of an avatar, always the same for the same id. */
    public static int getAvatarColor(int id) {
	return getPaletteColor(id);
    }
}
