/*
 * Static facade that forwards each call to the StatManager2 singleton. Several facade names differ
 * from the methods they call: setInterval calls setUserId, setChannel calls setDeviceToken, flush
 * calls onResume and reset calls onPause.
 */
package com.dorvevik.mind.session;

import android.content.Context;

import com.dorvevik.mind.MindApplication;

public class StatManager {
  public static void start(Context ctx) {
    StatManager2.getInstance().onLaunch(ctx);
  }

  public static void setInterval(Context ctx, int iInterval) {
    StatManager2.getInstance().setUserId(ctx, iInterval);
  }

  /**
   * Only this method replaces a null context, using the application context. It then sends the
   * five birth and gender values to StatManager2 one setter at a time.
   */
  public static void configure(Context context, int birthYear, int birthMonth, int birthDay, int type, int gender) {
    Context ctx = context;
    if (context == null) {
      ctx = MindApplication.getInstance().getApplicationContext();
    }
    StatManager2.getInstance().setBirthYear(ctx, birthYear);
    StatManager2.getInstance().setBirthMonth(ctx, birthMonth);
    StatManager2.getInstance().setBirthDay(ctx, birthDay);
    StatManager2.getInstance().setBirthIsLunar(ctx, type);
    StatManager2.getInstance().setGender(ctx, gender);
  }

  public static void setChannel(Context ctx, String deviceToken) {
    StatManager2.getInstance().setDeviceToken(ctx, deviceToken);
  }

  public static void stop(Context ctx) {
    StatManager2.getInstance().onExited(ctx);
  }

  public static void flush(Context ctx) {
    StatManager2.getInstance().onResume(ctx);
  }

  public static void reset(Context ctx) {
    StatManager2.getInstance().onPause(ctx);
  }
}
