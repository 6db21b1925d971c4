package com.dorvevik.mind.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetUtils {

    public static String readAssetText(Context context, String fileName) {
	StringBuilder sb = new StringBuilder();

	// Lines are joined with no separator, so line breaks in the asset are lost. On an IOException
	// the text read so far is returned, which may be empty.
	try (BufferedReader reader = new BufferedReader(new InputStreamReader(
		    context.getAssets().open(fileName)))) {
	    String line;
	    while ((line = reader.readLine()) != null) {
		sb.append(line);
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}

	return sb.toString();
    }

    /**
     * 判断sdcard是否已挂载
     * 
     * @return boolean true为已挂载，false为未挂载
     */
    public static boolean isSdCardMounted() {
	return Environment.getExternalStorageState().equals(
		android.os.Environment.MEDIA_MOUNTED);
    }
}
