/*
 * An activity that hosts the Flutter engine and adds no behaviour of its own.
 */
package nova.priv.hand.easypluto

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
