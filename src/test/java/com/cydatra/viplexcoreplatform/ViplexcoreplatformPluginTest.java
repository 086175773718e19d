/*
 * Checks the viplexcoreplatform plugin from a started app over its method channel and its basic
 * message channel. The plugin keeps callbacks for calls in two private maps, and pendingCallbacks
 * reads both by reflection to show whether a callback was released after its answer. The
 * basic-channel tests send a request under a key and read what DartSide collected. They wait a
 * further 100 ms so that any late extra message would show up.
 */
package com.cydatra.viplexcoreplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nova.priv.hand.easypluto.MainActivity;
import nova.priv.hand.easypluto.example.DartSide;

/** The plugin from the app's start, through the Dart side, against the native library stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ViplexcoreplatformPluginTest {
  private static final String BASIC = "viplexcoreBasicChanel";
  private MainActivity activity;
  private DartSide dart;

  @Before
  public void startApp() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    dart = new DartSide(activity.getFlutterEngine().getDartExecutor());
  }

  /**
   * Builds a map from alternating keys and values and expects an even count. A HashMap is used
   * because expected answers hold null data, which Map.of rejects.
   */
  private static Map<String, Object> args(Object... keysAndValues) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  private int pendingCallbacks() throws Exception {
    Object plugin = activity.getFlutterEngine().getPlugins().get(ViplexcoreplatformPlugin.class);
    int pending = 0;
    // Sums both maps, so 0 means no callback of either kind is still held.
    for (String name : new String[]{"nativeMethodsPool", "nativeMethodsCallbackPool"}) {
      Field field = ViplexcoreplatformPlugin.class.getDeclaredField(name);
      field.setAccessible(true);
      pending += ((Map<?, ?>) field.get(plugin)).size();
    }
    return pending;
  }

  @Test
  public void oneShotCallIsAnsweredOnceWithTheLibrarysAnswer() throws Exception {
    DartSide.Answer answer = dart.call("viplexcoreplatform", "nvGetScreenBrightness", args("options", "{\"sn\":\"A1\"}"));
    assertEquals("success", answer.kind);
    // The data echoes the options sent, and code is the string 0.
    assertEquals(args("code", "0", "data", "{\"sn\":\"A1\"}"), answer.value);
    // the one taking no request data, and the callback released once answered
    assertEquals(args("code", "0", "data", null), dart.call("viplexcoreplatform", "nvFindAllTerminals", null).value);
    // Both callbacks were removed once their answers went back.
    assertEquals(0, pendingCallbacks());
  }

  @Test
  public void memoryQueryKeepsItsCallbackForTheLibrarysLaterReports() throws Exception {
    assertEquals(args("code", "0", "data", "{}"), dart.call("viplexcoreplatform", "nvGetAvailableMemoryData", args("options", "{}")).value);
    // One callback stays held after the answer, so the library can report through it again.
    assertEquals(1, pendingCallbacks());
  }

  @Test
  public void initSdkAnswersNvInitAndSetsLoggingOnlyWhenSent() {
    // logEnable is static and outlives the test, so it is set false first and reset at the end.
    LogUtils.logEnable = false;
    assertEquals("0", dart.call("viplexcoreplatform", "nvInitSDK", args("options", "{}", "credentials", "c", "logEnable", true)).value);
    assertTrue(LogUtils.logEnable);
    // Leaving logEnable out keeps the earlier true rather than turning logging off.
    assertEquals("0", dart.call("viplexcoreplatform", "nvInitSDK", args("options", "{}")).value);
    assertTrue(LogUtils.logEnable);
    LogUtils.logEnable = false;
  }

  @Test
  public void platformVersionAndUnknownMethods() {
    assertEquals("Android " + android.os.Build.VERSION.RELEASE, dart.call("viplexcoreplatform", "getPlatformVersion", null).value);
    // An unknown nv name answers notImplemented even when options are sent.
    assertEquals("notImplemented", dart.call("viplexcoreplatform", "nvNoSuchMethod", args("options", "{}")).kind);
  }

  @Test
  public void basicRequestReportsUnderItsKeyAndEndsWithoutSendingTheTerminalCode() throws Exception {
    // send reports true when the message went out.
    assertTrue(dart.send(BASIC, args("requestKey", "k1", "methodName", "nvUploadProgram", "requestData", "{\"p\":1}")));
    assertTrue(DartSide.waitFor(() -> !dart.received(BASIC).isEmpty(), DartSide.TIMEOUT_MS));
    // A condition that never holds makes this wait the full 100 ms, giving any further message
    // time to arrive before the exact list is checked.
    DartSide.waitFor(() -> false, 100);
    // Exactly one report came: code 0 with the request data echoed under k1, and nothing followed
    // it.
    assertEquals(Arrays.asList(args("code", "0", "requestKey", "k1", "data", "{\"p\":1}")), dart.received(BASIC));
    assertEquals(0, pendingCallbacks());
  }

  @Test
  public void basicRequestsNamedOtherwiseOrUnknown() {
    // Dart's nvSearchTerminal calls the native search, which takes no request data
    dart.send(BASIC, args("requestKey", "k2", "methodName", "nvSearchTerminal", "requestData", "ignored"));
    // An unknown method name, sent under k3.
    dart.send(BASIC, args("requestKey", "k3", "methodName", "nvNoSuchMethod", "requestData", "{}"));
    DartSide.waitFor(() -> false, 100);
    // Only k2 is answered, with null data since its request data was not used; k3 drew nothing.
    assertEquals(Arrays.asList(args("code", "0", "requestKey", "k2", "data", null)), dart.received(BASIC));
  }
}
