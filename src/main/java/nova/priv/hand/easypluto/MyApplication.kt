/*
 * Flutter application class that loads the native anti_inject library when the process starts.
 */
package nova.priv.hand.easypluto

import io.flutter.app.FlutterApplication

class MyApplication: FlutterApplication() {
    private var debugCheckThread: Thread? = null
    private val TAG = "DebugCheck"

    override fun onCreate() {
        super.onCreate()
        System.loadLibrary("anti_inject")
    }
}
