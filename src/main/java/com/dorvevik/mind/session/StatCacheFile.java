/*
 * Persists statistics records in the app-private file "octinn_stat_cache.db", one JSON object per
 * line. appendRecord adds lines. readRecords parses them back into a JSONArray and hands each
 * record's data to the handler for its type. deleteSent drops the prefix that was uploaded and
 * keeps later lines. appendRecord and deleteSent are synchronized on the class, so a rewrite
 * cannot interleave with an append through appendRecord. size, hasCache and deleteIfOversized
 * inspect or drop the whole file.
 */
package com.dorvevik.mind.session;

import android.content.Context;
import android.text.TextUtils;

import com.dorvevik.mind.stats.model.ClickTask;
import com.dorvevik.mind.stats.model.CrashTask;
import com.dorvevik.mind.stats.model.EventTask;
import com.dorvevik.mind.stats.model.InitTask;
import com.dorvevik.mind.stats.model.SessionTask;
import com.dorvevik.mind.stat.util.StatLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StatCacheFile {

  /**
   * 删除太大的文件
   *
   * @param context 上下文
   * @param maxsize 文件最大值
   */
  public static void deleteIfOversized(Context context, int maxsize) {
    File file = new File(context.getFilesDir(), "octinn_stat_cache.db");
    StatLog.debug("delete _-------------------filesize:" + file.length());
    // For a missing file length() is 0, so nothing happens. A file larger than maxsize bytes is
    // deleted whole, losing every record in it.
    if (file.exists() && file.length() > maxsize) {
      StatLog.debug("delete _-----------------------> file");
      file.delete();
    }
  }

  /**
   * 删除缓存文件
   */
  public static boolean deleteCache(Context context) {
    return context.deleteFile("octinn_stat_cache.db");
  }

  /**
   * The cache's length in bytes, 0 when there is none.
   */
  public static long size(Context context) {
    return new File(context.getFilesDir(), "octinn_stat_cache.db").length();
  }

  /**
   * Removes the first sentLength bytes, the records an upload read, and keeps the records appended
   * after them; with none left the file is deleted. Locked with appendRecord so no record is
   * appended between the read and the rewrite.
   */
  public static synchronized void deleteSent(Context context, long sentLength) {
    File file = new File(context.getFilesDir(), "octinn_stat_cache.db");
    try {
      // For example, a 1200-byte file with sentLength 1000 keeps 200 bytes. When sentLength is at
      // least the length, the array is empty and the file is deleted.
      byte[] rest = new byte[(int) Math.max(0, file.length() - sentLength)];
      // Opening a missing file throws, which is caught below and leaves everything as it was.
      RandomAccessFile input = new RandomAccessFile(file, "r");
      input.seek(sentLength);
      input.readFully(rest);
      input.close();
      if (rest.length == 0) {
        deleteCache(context);
        return;
      }
      // Without MODE_APPEND this truncates, so the file holds only the kept bytes afterwards.
      OutputStream output = context.openFileOutput("octinn_stat_cache.db", Context.MODE_PRIVATE);
      output.write(rest);
      output.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Appends in UTF-8 and returns false on any IOException. Closing the writer also closes the
   * stream; the finally block closes it once more.
   */
  public static boolean writeLine(Context context, String filename, String line) {
    OutputStream output = null;
    try {
      output = context.openFileOutput(filename, Context.MODE_PRIVATE | Context.MODE_APPEND);
      OutputStreamWriter filewriter = new OutputStreamWriter(output, "UTF-8");
      BufferedWriter bufferwriter = new BufferedWriter(filewriter);
      bufferwriter.write(line);
      // The line separator marks the end of a record, and readRecords relies on it.
      bufferwriter.newLine();
      bufferwriter.flush();
      bufferwriter.close();
    } catch (IOException e) {
      StatLog.debug("--->write line failed, e:" + e.getMessage());
      return false;
    } finally {
      if (null != output) {
        try {
          output.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return true;
  }

  /**
   * 向文件中追加缓存信息
   *
   * @param record 事件信息
   * @return 是否添加成功
   */
  public static synchronized boolean appendRecord(Context context, JSONObject record) {
    // JSONObject.toString() produces compact output that escapes newlines, so each record takes
    // exactly one line.
    return writeLine(context, "octinn_stat_cache.db", record.toString());
  }

  /**
   * 判断缓存文件是否存在
   *
   * @param context 上下文
   * @return 是否存在
   */
  public static boolean hasCache(Context context) {
    File file = new File(context.getFilesDir(), "octinn_stat_cache.db");
    return file.exists();
  }

  /**
   * 从本地文件中读取缓存数据
   *
   * @param context 上下文
   * @return 缓存数据
   */
  public static JSONArray readRecords(Context context) {
    JSONArray result = new JSONArray();
    FileInputStream input = null;
    try {
      input = context.openFileInput("octinn_stat_cache.db");
      BufferedReader reader = new BufferedReader(new InputStreamReader(input, Charset.forName("UTF-8")));
      String line;
      while ((line = reader.readLine()) != null) {
        // Blank lines are skipped.
        if (TextUtils.isEmpty(line)) {
          continue;
        }
        // A line without a "data" object or an int "type" is logged and skipped. A non-JSON
        // exception from a handler leaves this loop and falls to the outer catch, ending the read
        // there.
        try {
          JSONObject tempJson = new JSONObject(line);
          JSONObject data = tempJson.getJSONObject("data");
          // Types 1, 2, 3, 4 and 6 pass their data to the matching task class; any other type is
          // kept without a handler.
          switch (tempJson.getInt("type")) {
            case 1:
              EventTask.restore(data);
              break;
            case 2:
              InitTask.addDeviceInfo(data);
              break;
            case 3:
              SessionTask.restore(data);
              break;
            case 4:
              CrashTask.restore(data);
              break;
            case 6:
              ClickTask.restore(data);
              break;
            default:
              break;
          }
          // The whole record, type included, is added after its handler has run.
          result.put(tempJson);
        } catch (JSONException e) {
          StatLog.debug("parse line failed:" + line + e.getMessage());
        }
      }

      reader.close();
    } catch (Exception e) {
      // A missing or unreadable cache yields whatever was read so far.
    } finally {
      if (null != input) {
        try {
          input.close();
        } catch (Exception e2) {
        }
      }
    }
    return result;
  }
}
