// Stand-in for the Flutter engine's io.flutter.app.FlutterApplication (the Flutter engine is on no registry here).
package io.flutter.app;

import android.app.Application;

/** The application base class of a Flutter app. */
public class FlutterApplication extends Application {
}
