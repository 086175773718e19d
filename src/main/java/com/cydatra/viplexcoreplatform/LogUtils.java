package com.cydatra.viplexcoreplatform;

import android.util.Log;

/**
 * The plugin's log, written to android.util.Log while logEnable is set (Dart sets it by nvInitSDK).
 */
public class LogUtils {
  public static boolean logEnable = false;

  public static void d(String tag, String msg) {
    if (logEnable) {
      Log.d(tag, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (logEnable) {
      Log.i(tag, msg);
    }
  }

  public static void e(String tag, String msg) {
    if (logEnable) {
      Log.e(tag, msg);
    }
  }
}
