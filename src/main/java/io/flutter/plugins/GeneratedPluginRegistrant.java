/*
 * Registers four Flutter plugins with the given engine. Each plugin has its own try block, so an
 * exception thrown while one is created or added is logged. The remaining plugins are still
 * registered.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Adds the app's plugins to the engine.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  /**
   * Plugins are added in the order written below.
   */
  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      // If this one fails, only its error is logged and registration continues with the next one.
      flutterEngine.getPlugins().add(new com.cydatra.nv_base.NvBasePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin nv_base, com.cydatra.nv_base.NvBasePlugin", e);
    }
    try {
      // Failures here are caught and logged like the others.
      flutterEngine.getPlugins().add(new com.cydatra.nv_over_spec.OverSpecPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin nv_over_spec, com.cydatra.nv_over_spec.OverSpecPlugin", e);
    }
    try {
      // A failure is logged under this plugin's name.
      flutterEngine.getPlugins().add(new com.example.nv_screen_projection.NvScreenProjectionPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin nv_screen_projection, com.example.nv_screen_projection.NvScreenProjectionPlugin", e);
    }
    try {
      // This is the last of the four plugins, and it is handled the same way.
      flutterEngine.getPlugins().add(new com.cydatra.viplexcoreplatform.ViplexcoreplatformPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin viplexcoreplatform, com.cydatra.viplexcoreplatform.ViplexcoreplatformPlugin", e);
    }
  }
}
