package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Adds the app's plugins to the engine.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new com.cydatra.nv_base.NvBasePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin nv_base, com.cydatra.nv_base.NvBasePlugin", e);
    }
  }
}
