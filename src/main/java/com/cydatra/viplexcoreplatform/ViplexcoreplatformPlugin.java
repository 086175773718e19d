/*
 * Bridges a Flutter app to a native library bound through JNA, turning channel messages into
 * native calls and native callbacks back into channel replies. MethodChannel calls are dispatched
 * by name in onMethodCall; each gets a fresh callback that answers that call's Result once.
 * BasicMessageChannel messages go through messageController; their callbacks may report many
 * times, and each report is forwarded as its own message tagged with the caller's requestKey. Both
 * kinds of callback are registered in synchronized maps keyed by the decimal string of the
 * callback's hashCode. Every reply is posted to the main looper before it touches a channel,
 * whichever thread the native side calls back on. onAttachedToEngine must run before any traffic,
 * because it creates the channels and the Handler that the send methods use.
 */
package com.cydatra.viplexcoreplatform;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.sun.jna.Native;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves both channels. The native proxy, the Handler and both pools belong to the
 * instance. The logging switch is different: it is the static LogUtils.logEnable, so a value set
 * through nvInitSDK applies to every instance in the process.
 */
public class ViplexcoreplatformPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /**
   * Log tag passed to every LogUtils call in this class, so one filter shows the whole trail of a
   * request and its callbacks, including thread names and callbackIds.
   */
  private static final String TAG = "PlatformPlugin";
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  /**
   * JNA builds the ViplexCore proxy when the plugin object is constructed. It resolves the name
   * viplexcore to the platform's shared library, libviplexcore.so on Android. If the library
   * cannot be found or linked, Native.load throws UnsatisfiedLinkError and the plugin instance is
   * never created. Every native method used below takes its request as a String and/or a CallBack,
   * as the calls show.
   */
  private final ViplexCore viplexCore = Native.load("viplexcore",
    ViplexCore.class);

  /**
   * Posts work to the main looper. It is null until onAttachedToEngine runs, so
   * sendBasicMessageInMainThread and sendMessageInMainThread must not be reached before
   * attachment. Both send methods depend on it for every reply this class produces.
   */
  private Handler mMainHandler;
  /**
   * Maps a callbackId to the requestKey the Dart side sent with a BasicMessageChannel message. The
   * callbackId is the decimal string of a streaming callback's hashCode. Only generateCallback
   * adds entries. An entry is removed when its callback reports code 65534, and all entries are
   * cleared on detach. Example: a callback whose hashCode is 12345, registered for key "up-1",
   * gives the entry "12345" -> "up-1".
   */
  private final Map<String, String> nativeMethodsPool = Collections.synchronizedMap(new HashMap<>());
  /**
   * Holds every callback handed to native code, from both generateCallback and
   * generateResultCallback. JNA needs a Java callback object to stay strongly reachable for as
   * long as native code may invoke it; otherwise the object can be garbage collected while the
   * native side still holds its pointer. This map supplies that reference until the callback
   * removes itself.
   */
  private final Map<String, ViplexCore.CallBack> nativeMethodsCallbackPool =
    Collections.synchronizedMap(new HashMap<>());//管理future标识(callbackId)和回调函数的
  /**
   * Carries operations that answer with a stream of reports. Incoming messages from Dart are maps
   * that name an operation. Results go back as separate messages built by generateRespData and
   * sent through sendBasicMessageInMainThread.
   */
  private BasicMessageChannel<Object> basicMessageChannel;

  /**
   * Registers this instance as handler on both channels over the engine's binary messenger and
   * creates the main-looper Handler. The channel names must match the ones the Dart side opens,
   * exactly as spelled here, including viplexcoreBasicChanel. Under any other name, messages never
   * reach these handlers.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "viplexcoreplatform");
    channel.setMethodCallHandler(this);

    // Bound to the main looper so that posted Runnables run on the platform thread, where Flutter
    // channel replies must be made. Every reply path in this class goes through it.
    mMainHandler = new Handler(Looper.getMainLooper());
    // StandardMessageCodec lets Dart send a plain map and receive the HashMap replies from
    // generateRespData without a custom codec. The Dart side must open this channel with the same
    // codec, or the bytes will not decode.
    basicMessageChannel = new BasicMessageChannel<>(flutterPluginBinding.getBinaryMessenger(), "viplexcoreBasicChanel",
      StandardMessageCodec.INSTANCE);

    // 设置消息处理器
    basicMessageChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<Object>() {
      // Expects a Map with String values under methodName, requestKey and requestData. A non-Map
      // message, or a value of another type under one of those keys, fails the cast with
      // ClassCastException. A missing key yields null. Results for the request arrive later as
      // separate messages from the registered callback, each carrying this requestKey.
      @Override
      public void onMessage(Object message, final BasicMessageChannel.Reply<Object> reply) {
        //{methodName,requestKey,requestData:{}}

        Map map = ((Map) message);
        String requestKey = (String) map.get("requestKey");
        String methodName = (String) map.get("methodName");
        // requestData is cast to String and passed unchanged to the native call, so the Dart side
        // must send it already encoded as a string, not as a nested map.
        String requestData = (String) map.get("requestData");
        messageController(requestData, requestKey, methodName);
      }
    });


  }

  /**
   * Maps an operation name to its native entry point and pairs each with a fresh callback from
   * generateCallback, so every report from native code can be traced back to requestKey. A name
   * with no case falls through the switch: no native call is made and no message is ever sent
   * back. A null methodName makes the String switch throw NullPointerException before any case is
   * tested.
   */
  private void messageController(String requestData, String requestKey, String methodName) {
    ViplexCore.CallBack callBack;
    LogUtils.i(TAG, "methodName:" + methodName+" requestKey =  "+requestKey);
    switch (methodName) {
      // Each case creates and registers its callback before the native call. The
      // callbackId-to-requestKey entry therefore already exists if native code reports
      // synchronously during the call.
      case "nvGetPingBossOfflineBackupFile":
        callBack = generateCallback(requestKey);
        viplexCore.nvGetPingBossOfflineBackupFile(requestData, callBack);
        break;
      // Operations routed here may report more than once. The same callback object, and so the
      // same callbackId and requestKey, serves every report until code 65534 ends the request.
      case "nvUploadProgram":
        callBack = generateCallback(requestKey);
        viplexCore.nvUploadProgram(requestData, callBack);
        break;
      case "nvGetVnnoxSendStatus":
        callBack = generateCallback(requestKey);
        viplexCore.nvGetVnnoxSendStatus(requestData, callBack);
        break;
      // The Dart name nvStartUploadApk is served by the native nvStartUploadApkAsync. Several
      // cases below likewise add the Async suffix only on the native side, so search by either
      // name when tracing a request.
      case "nvStartUploadApk":
        callBack = generateCallback(requestKey);
        viplexCore.nvStartUploadApkAsync(requestData, callBack);
        break;
      // This name sends no request data to native code: requestData from the message is ignored.
      // requestKey still tags every result the search produces.
      case "nvSearchTerminal":
        callBack = generateCallback(requestKey);
        viplexCore.nvSearchTerminalAsync(callBack);
        break;
      // Example trace: the message {methodName: "nvDownLoadMedia", requestKey: "d1", requestData:
      // "…"} registers a callback. A report with code 0 becomes
      // {"code":"0","requestKey":"d1","data":…} on the basic channel. A later report with code
      // 65534 drops both pool entries without sending anything.
      case "nvDownLoadMedia":
        callBack = generateCallback(requestKey);
        viplexCore.nvDownLoadMedia(requestData, callBack);
        break;
      case "nvUploadMedia":
        callBack = generateCallback(requestKey);
        viplexCore.nvUploadMedia(requestData, callBack);
        break;
      case "nvUpdateReceiveCardAsync":
        callBack = generateCallback(requestKey);
        viplexCore.nvUpdateReceiveCardAsync(requestData, callBack);
        break;
      case "nvDownloadCloudFontFile":
        callBack = generateCallback(requestKey);
        viplexCore.nvDownloadCloudFontFile(requestData, callBack);
        break;
      case "nvLightScreen":
        callBack = generateCallback(requestKey);
        viplexCore.nvLightScreen(requestData,callBack);
        break;
      case "nvUploadPingBossOfflineBackupFile":
        callBack = generateCallback(requestKey);
        viplexCore.nvUploadPingBossOfflineBackupFile(requestData,callBack);
        break;
      case "nvUploadDiagnosticFile":
        callBack = generateCallback(requestKey);
        viplexCore.nvUploadDiagnosticFile(requestData,callBack);
        break;
    // nvUpdateOS and nvUpdateApp are served by nvUpdateOSAsync and nvUpdateAppAsync. As with every
    // case here, the streaming callback is the only way a result reaches Dart, so an operation
    // that never reports leaves the Dart side waiting on its requestKey.
    case "nvUpdateOS":
        callBack = generateCallback(requestKey);
        viplexCore.nvUpdateOSAsync(requestData,callBack);
        break;
    case "nvUpdateApp":
        callBack = generateCallback(requestKey);
        viplexCore.nvUpdateAppAsync(requestData,callBack);
        break;
      case "nvUploadFeedbackInfo":
        callBack = generateCallback(requestKey);
        viplexCore.nvUploadFeedbackInfoAsync(requestData,callBack);
        break;
    case "nvDownloadTerminalLog":
        callBack = generateCallback(requestKey);
        viplexCore.nvDownloadTerminalLogAsync(requestData,callBack);
        break;
    case "nvUploadTerminalLog":
        callBack = generateCallback(requestKey);
        viplexCore.nvUploadTerminalLogAsync(requestData,callBack);
        break;
    case "nvDownloadUpgradeFile":
        callBack = generateCallback(requestKey);
        viplexCore.nvDownloadUpgradeFileAsync(requestData,callBack);
        break;
    case "nvSetCalibrationCoefAsync":
        callBack = generateCallback(requestKey);
        viplexCore.nvSetCalibrationCoefAsync(requestData,callBack);
        break;
    // nvLogin takes this streaming path, while nvLoginVnnox and nvLoginPingBoss go through
    // onMethodCall and get a single Result reply. Moving a name between the two switches changes
    // how the Dart side must wait for its answer.
    case "nvLogin":
        callBack = generateCallback(requestKey);
        viplexCore.nvLoginAsync(requestData,callBack);
        break;
    // The two switches are independent. A name is only handled by the switch of the channel it
    // arrives on, so a name listed here but sent over the MethodChannel gets notImplemented.
    case "nvStartTransferProgram":
        callBack = generateCallback(requestKey);
        viplexCore.nvStartTransferProgramAsync(requestData,callBack);
        break;

    }

  }


  /**
   * Builds the streaming callback for one BasicMessageChannel request and registers it in both
   * pools before returning it. Every invocation looks up its requestKey afresh through
   * generateRespData. A report that arrives after the entry was removed, whether by code 65534 or
   * by detach, therefore carries requestKey null.
   */
  private ViplexCore.CallBack generateCallback(final String requestKey) {
    ViplexCore.CallBack callBack =
      new ViplexCore.CallBack() {
        // Runs on whatever thread the native library calls from. It only reads and updates the
        // synchronized pools and posts to the Handler; it never touches the channel directly.
        @Override
        public void dataCallBack(int code, String data) {
          LogUtils.i(TAG, "CallBackThreadName: " + Thread.currentThread().getName() + " CallThreadID: " + Thread.currentThread().getId() + " code:" + code + " data " + data);

          // Inside the anonymous class, hashCode() is the callback's own value. It is the same
          // value used as the key at registration below, so the lookup and the removals hit this
          // request's entries.
          String callbackId = hashCode() + "";
          // The code is turned into a decimal string, so code 0 is sent as "0" and code 65534 as
          // "65534". The Dart side must compare strings, not ints.
          Map resp = generateRespData(callbackId, code + "", data);
          LogUtils.i(TAG, "resp == : " + resp.toString());

          // 65534 ends the request: release its entries instead of forwarding
          if(code == 65534){
            nativeMethodsPool.remove(callbackId);
            nativeMethodsCallbackPool.remove(callbackId);
          }else {
            // Every code other than 65534 is forwarded, including error codes. The callback stays
            // registered, so later reports from the same operation reuse it and the same
            // requestKey.
            sendBasicMessageInMainThread(resp);
          }

        }
      };

    // Computed on the new object before it is registered. The same expression inside dataCallBack
    // yields the same string, which ties the two pools to this callback.
    String callbackId = callBack.hashCode() + "";
    LogUtils.i(TAG, "CallThreadName: " + Thread.currentThread().getName() + "CallThreadID: " + Thread.currentThread().getId() + " callbackId: " + callbackId+"requestKey  "+requestKey);
    // Both puts finish before the callback is returned and passed to native code. The requestKey
    // is stored in the pool, and generateRespData reads it from there by callbackId.
    nativeMethodsPool.put(callbackId, requestKey);
    nativeMethodsCallbackPool.put(callbackId, callBack);

    return callBack;
  }

  /**
   * Creates a callback for a MethodChannel call that answers through currentResult. The reply is
   * {code: code as string, data: data} with no requestKey. For example, code 0 and data "ok" give
   * {"code":"0","data":"ok"}. methodName is used for logging and to keep a repeating callback.
   */
  private ViplexCore.CallBack generateResultCallback(final String methodName, final MethodChannel.Result currentResult) {

    ViplexCore.CallBack callBack = new ViplexCore.CallBack() {
      @Override
      public void dataCallBack(int code, String data) {
        LogUtils.i(TAG, "CallBackThreadName: " + Thread.currentThread().getName() + "CallThreadID: " + Thread.currentThread().getId() + "dataCallBack:" + methodName + " code:" + code + " data " + data);

        // The same self-keying as in generateCallback: hashCode() here equals the key registered
        // after construction, so the removal below finds this entry.
        String callbackId = hashCode() + "";

        // No requestKey is added. The captured Result already ties the reply to its MethodChannel
        // call.
        Map resp = new HashMap();
        resp.put("code", "" + code);
        resp.put("data", data);
        // The Result is captured per call, so concurrent calls with the same method name each
        // complete their own Dart Future. The callback does not read nativeMethodsPool at all.
        sendMessageInMainThread(resp, currentResult);
        // Removed right after the first invocation because a Result can be answered only once. The
        // posted Runnable captures resp and currentResult, not the callback, so this removal does
        // not affect delivery. The available-memory query reports again and again, so its callback
        // stays referenced; each repeated invocation reaches sendMessageInMainThread, and the catch
        // there absorbs it.
        if (!"nvGetAvailableMemoryData".equals(methodName)) nativeMethodsCallbackPool.remove(callbackId);
      }
    };
    // MethodChannel callbacks are registered only in nativeMethodsCallbackPool, to keep them
    // reachable. nativeMethodsPool gets no entry for them, because their replies need no
    // requestKey.
    String callbackId = callBack.hashCode() + "";
    LogUtils.i(TAG, "MethodName:  " + methodName + "CallThreadName: " + Thread.currentThread().getName() + "CallThreadID: " + Thread.currentThread().getId() + " callbackId: " + callbackId);

    nativeMethodsCallbackPool.put(callbackId, callBack);

    return callBack;
  }

  /**
   * Posts the send to the main looper and returns at once. The message goes out after any
   * Runnables already queued there. Successive reports from one callback keep their order, because
   * the Handler runs posts in the order they were queued. The one-argument send asks Dart for no
   * reply.
   */
  public void sendBasicMessageInMainThread(final Object message) {
    mMainHandler.post(new Runnable() {
      @Override
      public void run() {
          basicMessageChannel.send(message);
      }
    });
  }

  /**
   * Completes a MethodChannel Result on the main thread. Flutter lets a Result be completed only
   * once, so the first success wins. Any later value for the same Result reaches the catch, is
   * logged and dropped, and never reaches Dart.
   */
  public void sendMessageInMainThread(final Object message, final MethodChannel.Result result) {
    mMainHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          result.success(message);
        } catch (IllegalStateException e) {//避免同一个结果回传两次 exception
          LogUtils.e(TAG, "Callback already submitted : IllegalStateException " + e);
        }
      }
    });
  }

  /**
   * Looks up the requestKey registered for callbackId and packs the three values into a new
   * HashMap for the codec. With no entry, get returns null and the map carries requestKey null
   * instead of failing. Example: ("12345", "0", "ok") with the entry "12345" -> "k1" yields {code:
   * "0", requestKey: "k1", data: "ok"}.
   */
  private Map generateRespData(String callbackId, String code, String data) {
    String uniqueKey = nativeMethodsPool.get(callbackId);
    //{code:xxx, requestKey:xxx, data:xxx}

    Map resp = new HashMap();
    resp.put("code", code);
    resp.put("requestKey", uniqueKey);
    resp.put("data", data);
    return resp;
  }

  /**
   * Dispatches MethodChannel calls by name. Two names are answered immediately. Every other listed
   * name reads its options string and hands the Result to a callback, which leaves the Result
   * pending until native code reports. Unlisted names get notImplemented. Each case completes the
   * Result either directly or through its callback, never both.
   */
  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    LogUtils.d(TAG, "onMethodCall: ");
    // Kept so that generateResultCallback can log the name and recognize nvGetAvailableMemoryData,
    // the one name whose callback stays registered.
    String methodName = call.method;
    // Declared once and reassigned in each case, since all cases of a switch share one scope.
    String requestData;
    switch (call.method) {
      // Answered synchronously with the OS release string, for example "Android 13" when the
      // release is 13.
      case "getPlatformVersion":
        result.success("Android " + Build.VERSION.RELEASE);
        break;
      // The only native call answered synchronously. Whatever nvInit returns is turned into a
      // string by concatenation and returned at once; if it returns 0, Dart receives "0". It is
      // also the only case that passes two arguments, options and credentials.
      case "nvInitSDK":
        // call.argument returns null when the key is missing, and that null is passed straight to
        // nvInit.
        String requestData_InitSDK = call.argument("options");
        String credentials =  call.argument("credentials");
        // logEnable is only overwritten when the caller sends it, so omitting it keeps the current
        // setting for later calls. The value must have the runtime type of LogUtils.logEnable, or
        // the assignment fails with ClassCastException.
        if(call.argument("logEnable")!=null){
          LogUtils.logEnable = call.argument("logEnable");
        }

        LogUtils.d(TAG, "nvInitSDK: options " + requestData_InitSDK);
        result.success(viplexCore.nvInit(requestData_InitSDK, credentials) + "");
        break;
      // From here on every case has the same shape: read the "options" string, log it, and call
      // the native method with a callback from generateResultCallback. The Result stays open until
      // that callback fires. If native code never calls back, the Dart Future never completes.
      case "nvGetScreenBrightness":
        // A missing options key gives null, which is forwarded to native code unchanged. Nothing
        // on this side checks the content.
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetScreenBrightness: options " + requestData);
        // The callback is created and registered while the argument list is evaluated, before the
        // native method starts. A callback that fires synchronously during the call is therefore
        // already retained.
        viplexCore.nvGetScreenBrightnessAsync(requestData, generateResultCallback(methodName, result));
        break;
      // Some case labels keep the Async suffix of the native name and others drop it. The label is
      // what Dart must send; the call names the ViplexCore method. Both must be kept in step when
      // either is renamed.
      case"nvGetHardwareCalibrateSupporInforAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetHardwareCalibrateSupporInforAsync: options " + requestData);
        viplexCore.nvGetHardwareCalibrateSupporInforAsync(requestData, generateResultCallback(methodName, result));
        break;
      case"nvGetBoardSizeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetBoardSizeAsync: options " + requestData);
        viplexCore.nvGetBoardSizeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetVideoControlInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetVideoControlInfo: options " + requestData);
        viplexCore.nvGetVideoControlInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetVideoSourceZoomAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetVideoSourceZoomAsync: options " + requestData);
        viplexCore.nvGetVideoSourceZoomAsync(requestData, generateResultCallback(methodName, result));
        break;
      case"nvSetVideoSourceZoomAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetVideoSourceZoomAsync: options " + requestData);
        viplexCore.nvSetVideoSourceZoomAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetVideoEDIDAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetVideoEDIDAsync: options " + requestData);
        viplexCore.nvGetVideoEDIDAsync(requestData, generateResultCallback(methodName, result));
        break;
      case"nvSetVideoEDIDAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetVideoEDIDAsync: options " + requestData);
        viplexCore.nvSetVideoEDIDAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetVideoControlInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetVideoControlInfo: options " + requestData);
        viplexCore.nvSetVideoControlInfoAsync(requestData, generateResultCallback(methodName, result));
        break;

      // A set and a get on the same setting may be in flight together. Each has its own callback
      // and Result, and this class imposes no order between their replies.
      case "nvSetScreenBrightness":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetScreenBrightness: options " + requestData);
        viplexCore.nvSetScreenBrightnessAsync(requestData, generateResultCallback(methodName, result));
        break;
      // Example: if native code reports code 0 with data "{…}", Dart receives
      // {"code":"0","data":"{…}"}. A failure arrives the same way with its own code number,
      // because nothing here calls result.error. Dart must check the code to tell success from
      // failure.
      case "nvGetEnvironmentBrightness":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetEnvironmentBrightness: options " + requestData);
        viplexCore.nvGetEnvironmentBrightnessAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetCurrentResolution":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetCurrentResolution: options " + requestData);
        viplexCore.nvGetCurrentResolutionAsync(requestData, generateResultCallback(methodName, result));
        break;

      // The Dart label is nvSetCurrentResolution and the native method is spelled
      // nvSetCurrentResolutioAsync. Search by the label when tracing a call from Dart.
      case "nvSetCurrentResolution":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetCurrentResolution: options " + requestData);
        viplexCore.nvSetCurrentResolutioAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetTimeZone":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetTimeZone: options " + requestData);
        viplexCore.nvGetTimeZoneAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetBrightnessPolicy":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetBrightnessPolicy: options " + requestData);
        viplexCore.nvSetBrightnessPolicyAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetBrightnessPolicy":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetBrightnessPolicy: options " + requestData);
        viplexCore.nvGetBrightnessPolicyAsync(requestData, generateResultCallback(methodName, result));
        break;
      // A request that changes the device's network reports through the same single callback as a
      // query. The Future completes on the first report, whatever code that report carries.
      case "nvConnectWifiNetwork":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvConnectWifiNetwork: options " + requestData);
        viplexCore.nvConnectWifiNetworkAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDisconnectWifiNetwork":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDisconnectWifiNetwork: options " + requestData);
        viplexCore.nvDisconnectWifiNetworkAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvForceStopApp":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvForceStopApp: options " + requestData);
        viplexCore.nvForceStopAppAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetWifiEnabled":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetWifiEnabled: options " + requestData);
        viplexCore.nvSetWifiEnabledAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetWifiApStationSwitch":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetWifiApStationSwitch: options " + requestData);
        viplexCore.nvSetWifiApStationSwitchAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetAPNetwork":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetAPNetwork: options " + requestData);
        viplexCore.nvSetAPNetworkAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetAPNetwork":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetAPNetwork: options " + requestData);
        viplexCore.nvGetAPNetworkAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetEthernetInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetEthernetInfo: options " + requestData);
        viplexCore.nvGetEthernetInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetEthernetInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetEthernetInfo: options " + requestData);
        viplexCore.nvSetEthernetInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetWifiCurrentStatus":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetWifiCurrentStatus: options " + requestData);
        viplexCore.nvGetWifiCurrentStatusAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetConnectStationConfigInfoAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetConnectStationConfigInfoAsync: options " + requestData);
        viplexCore.nvSetConnectStationConfigInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetMobileNetwork":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetMobileNetwork: options " + requestData);
        viplexCore.nvGetMobileNetworkAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetMobileNetwork":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetMobileNetwork: options " + requestData);
        viplexCore.nvSetMobileNetworkAsync(requestData, generateResultCallback(methodName, result));
        break;
      // Native methods without the Async suffix, such as this one, still take a callback and reply
      // through it. The suffix says nothing about how the result comes back.
      case "nvGetTerminalInfoFunc":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetTerminalInfoFunc: options " + requestData);
        viplexCore.nvGetTerminalInfoFunc(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetTerminalInfoDiagnosis":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetTerminalInfoDiagnosis: options " + requestData);
        viplexCore.nvGetTerminalInfoDiagnosis(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetIcareConfigInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetIcareConfigInfo: options " + requestData);
        viplexCore.nvGetIcareConfigInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetTerminalInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetTerminalInfo: options " + requestData);
        viplexCore.nvSetTerminalInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDelTerminalInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDelTerminalInfo: options " + requestData);
        viplexCore.nvDelTerminalInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetSystemLanguageAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetSystemLanguageAsync: options " + requestData);
        viplexCore.nvGetSystemLanguageAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetTerminalFontAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetTerminalFontAsync: options " + requestData);
        viplexCore.nvGetTerminalFontAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetScreenRotationAngleAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetScreenRotationAngleAsync: options " + requestData);
        viplexCore.nvSetScreenRotationAngleAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetScreenRotationAngleAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetScreenRotationAngleAsync: options " + requestData);
        viplexCore.nvGetScreenRotationAngleAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetStandAloneModeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetStandAloneModeAsync: options " + requestData);
        viplexCore.nvGetStandAloneModeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetSyncPlay":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetSyncPlay: options " + requestData);
        viplexCore.nvGetSyncPlayAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetSyncPlay":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetSyncPlay: options " + requestData);
        viplexCore.nvSetSyncPlayAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetStandAloneModeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetStandAloneModeAsync: options " + requestData);
        viplexCore.nvSetStandAloneModeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetScreenLogInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetScreenLogInfo: options " + requestData);
        viplexCore.nvGetScreenLogInfo(requestData, generateResultCallback(methodName, result));
        break;
      // The node server cases map Info in the Dart label to List in the native name: Add goes to
      // nvAddNodeServerListAsync and Delete to nvDeleteNodeServerListAsync. Update goes to
      // nvChangeNodeServerListAsync, and a plain get goes to nvGetNodeServerListAsync.
      case "nvAddNodeServerInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvAddNodeServerInfo: options " + requestData);
        viplexCore.nvAddNodeServerListAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDeleteNodeServerInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeleteNodeServerInfo: options " + requestData);
        viplexCore.nvDeleteNodeServerListAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvUpdateNodeServerInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvUpdateNodeServerInfo: options " + requestData);
        viplexCore.nvChangeNodeServerListAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetNodeServerList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetNodeServerList: options " + requestData);
        viplexCore.nvGetNodeServerListAsync(requestData, generateResultCallback(methodName, result));
        break;
      // The page and widget cases call native methods without the Async suffix but follow the same
      // callback-to-Result contract as every other case.
      case "nvSetPageParam":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetPageParam: options " + requestData);
        viplexCore.nvSetPageParam(requestData, generateResultCallback(methodName, result));
        break;
      case "nvAddPage":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvAddPage: options " + requestData);
        viplexCore.nvAddPage(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDeletePage":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeletePage: options " + requestData);
        viplexCore.nvDeletePage(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetPageItem":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetPageItem: options " + requestData);
        viplexCore.nvGetPageItem(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetAutoSplice":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetAutoSplice: options " + requestData);
        viplexCore.nvSetAutoSplice(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetAutoSplice":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetAutoSplice: options " + requestData);
        viplexCore.nvGetAutoSplice(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetSpliceInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetSpliceInfo: options " + requestData);
        viplexCore.nvGetSpliceInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetSpliceInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetSpliceInfo: options " + requestData);
        viplexCore.nvSetSpliceInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvAddNetTimingInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvAddNetTimingInfo: options " + requestData);
        viplexCore.nvAddNetTimingInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      // nvSetNetTimingInfo and nvUpdateNetTimingInfo are distinct labels that reach distinct
      // native methods. Keep them apart when adding or renaming cases.
      case "nvSetNetTimingInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetNetTimingInfo: options " + requestData);
        viplexCore.nvSetNetTimingInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvAddNetTimingInfoList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvAddNetTimingInfoList: options " + requestData);
        viplexCore.nvAddNetTimingInfoListAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetNetTimingInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetNetTimingInfo: options " + requestData);
        viplexCore.nvGetNetTimingInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvUpdateNetTimingInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvUpdateNetTimingInfo: options " + requestData);
        viplexCore.nvUpdateNetTimingInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDeleteNetTimingInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeleteNetTimingInfo: options " + requestData);
        viplexCore.nvDeleteNetTimingInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      // The Dart label nvGetNetTimingList is served by nvGetNetTimingListInfoAsync, which is named
      // differently.
      case "nvGetNetTimingList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetNetTimingList: options " + requestData);
        viplexCore.nvGetNetTimingListInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetWidgetParam":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetWidgetParam: options " + requestData);
        viplexCore.nvSetWidgetParam(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetWidgetParam":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetWidgetParam: options " + requestData);
        viplexCore.nvGetWidgetParam(requestData, generateResultCallback(methodName, result));
        break;
      case "nvAddWidget":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvAddWidget: options " + requestData);
        viplexCore.nvAddWidget(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDeleteWidget":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeleteWidget: options " + requestData);
        viplexCore.nvDeleteWidget(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetCustomResolutionListAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetCustomResolutionListAsync: options " + requestData);
        viplexCore.nvGetCustomResolutionListAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvUpdateScreenName":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvUpdateScreenName: options " + requestData);
        viplexCore.nvUpdateScreenName(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetReBootTask":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetReBootTask: options " + requestData);
        viplexCore.nvSetReBootTaskAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetReBootTask":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetReBootTask: options " + requestData);
        viplexCore.nvGetReBootTaskAsync(requestData, generateResultCallback(methodName, result));
        break;
      // String switch labels are case-sensitive, so Dart must send nvGetconfiguration with the
      // lowercase c exactly as written here.
      case "nvGetconfiguration":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetconfiguration: options " + requestData);
        viplexCore.nvGetconfigurationAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvMakeProgram":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvMakeProgram: options " + requestData);
        viplexCore.nvMakeProgramAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvFinishData":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvFinishData: options " + requestData);
        viplexCore.nvFinishDataAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetWifiList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetWifiList: options " + requestData);
        viplexCore.nvGetWifiListAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetPixClockAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetPixClockAsync: options " + requestData);
        viplexCore.nvGetPixClockAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetWifiEnabled":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetWifiEnabled: options " + requestData);
        viplexCore.nvGetWifiEnabledAsync(requestData, generateResultCallback(methodName, result));
        break;
      // Even a notification-like call gets a callback here, and its Result completes only when
      // native code reports. Dart code that awaits it waits for that report.
      case "nvOnAppInactive":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvOnAppInactive: options " + requestData);
        viplexCore.nvOnAppInactive(requestData, generateResultCallback(methodName, result));
        break;
      case "nvLogoutVnnox":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvLogoutVnnox: options " + requestData);
        viplexCore.nvLogoutVnnox(requestData, generateResultCallback(methodName, result));
        break;
      case "nvLoginVnnox":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvLoginVnnox: options " + requestData);
        viplexCore.nvLoginVnnox(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSaveSearchDataAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSaveSearchDataAsync: options " + requestData);
        viplexCore.nvSaveSearchDataAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvRegisterVnnox":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvRegisterVnnox: options " + requestData);
        viplexCore.nvRegisterVnnox(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetMeetingOrPlayModelAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetMeetingOrPlayModelAsync: options " + requestData);
        viplexCore.nvGetMeetingOrPlayModelAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetMeetingOrPlayModelAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetMeetingOrPlayModelAsync: options " + requestData);
        viplexCore.nvSetMeetingOrPlayModelAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetSoftJointConfigAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetSoftJointConfigAsync: options " + requestData);
        viplexCore.nvGetSoftJointConfigAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetSoftJointConfigAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetSoftJointConfigAsync: options " + requestData);
        viplexCore.nvSetSoftJointConfigAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDeleteSoftJointConfigAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeleteSoftJointConfigAsync: options " + requestData);
        viplexCore.nvDeleteSoftJointConfigAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetSoftJointMappingSwitchAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetSoftJointMappingSwitchAsync: options " + requestData);
        viplexCore.nvGetSoftJointMappingSwitchAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetSoftJointMappingSwitchAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetSoftJointMappingSwitchAsync: options " + requestData);
        viplexCore.nvSetSoftJointMappingSwitchAsync(requestData, generateResultCallback(methodName, result));
        break;
      // nvRestoreTraces and nvSendTracesAsync form a pair of native calls with different suffix
      // styles. Each has its own case and Result.
      case "nvRestoreTraces":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvRestoreTraces: options " + requestData);
        viplexCore.nvRestoreTraces(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSendTraces":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSendTraces: options " + requestData);
        viplexCore.nvSendTracesAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetFirmwareInfos":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetFirmwareInfos: options " + requestData);
        viplexCore.nvGetFirmwareInfosAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetProductInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetProductInfo: options " + requestData);
        viplexCore.nvGetProductInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvCheckNetwork":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvCheckNetwork: options " + requestData);
        viplexCore.nvCheckNetworkAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetVideoSourceAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetVideoSourceAsync: options " + requestData);
        viplexCore.nvGetVideoSourceAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetVideoSourceAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetVideoSourceAsync: options " + requestData);
        viplexCore.nvSetVideoSourceAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetVideoSourceStateAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetVideoSourceStateAsync: options " + requestData);
        viplexCore.nvSetVideoSourceStateAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetCustomVideoSourceModeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetCustomVideoSourceModeAsync: options " + requestData);
        viplexCore.nvGetCustomVideoSourceModeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetCustomVideoSourceModeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetCustomVideoSourceModeAsync: options " + requestData);
        viplexCore.nvSetCustomVideoSourceModeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetNewVnnoxBindedScreenListAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetNewVnnoxBindedScreenListAsync: options " + requestData);
        viplexCore.nvGetNewVnnoxBindedScreenListAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetVnnoxUserInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetVnnoxUserInfo: options " + requestData);
        viplexCore.nvGetVnnoxUserInfo(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetConnectStationConfigInfoAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetConnectStationConfigInfoAsync: options " + requestData);
        viplexCore.nvGetConnectStationConfigInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetSupportedResolution":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetSupportedResolution: options " + requestData);
        viplexCore.nvGetSupportedResolutionAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetCalibrationStatusAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetCalibrationStatusAsync: options " + requestData);
        viplexCore.nvSetCalibrationStatusAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetFixedCalibrationCoefAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetFixedCalibrationCoefAsync: options " + requestData);
        viplexCore.nvSetFixedCalibrationCoefAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetCalibrationSwitchStatusAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetCalibrationSwitchStatusAsync: options " + requestData);
        viplexCore.nvSetCalibrationSwitchStatusAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSolidColorTestAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSolidColorTestAsync: options " + requestData);
        viplexCore.nvSolidColorTestAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGradualChangeColorTestAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGradualChangeColorTestAsync: options " + requestData);
        viplexCore.nvGradualChangeColorTestAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvCloseTestAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvCloseTestAsync: options " + requestData);
        viplexCore.nvCloseTestAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetTouchAssistStatusAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetTouchAssistStatusAsync: options " + requestData);
        viplexCore.nvSetTouchAssistStatusAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvCancellationVnnox":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvCancellationVnnox: options " + requestData);
        viplexCore.nvCancellationVnnox(requestData, generateResultCallback(methodName, result));
        break;
      // The Dart label nvReSetScreenLoginPassWord is served by the native nvChangePassWordAsync.
      // Nothing in the names links them, so this case is the only place where the mapping is
      // recorded.
      case "nvReSetScreenLoginPassWord":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvReSetScreenLoginPassWord: options " + requestData);
        viplexCore.nvChangePassWordAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvAddTpl":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvAddTpl: options " + requestData);
        viplexCore.nvAddTplAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetJointPageParamAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetJointPageParamAsync: options " + requestData);
        viplexCore.nvSetJointPageParamAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetScreenAttribute":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetScreenAttribute: options " + requestData);
        viplexCore.nvGetScreenAttributeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetScreenAttribute":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetScreenAttribute: options " + requestData);
        viplexCore.nvSetScreenAttributeAsync(requestData, generateResultCallback(methodName, result));
        break;
      // Both the label and the native method are spelled nvGetGroupTimiingAsync, and the setter
      // below likewise. Dart callers must use that exact spelling.
      case "nvGetGroupTimiingAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetGroupTimiingAsync: options " + requestData);
        viplexCore.nvGetGroupTimiingAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetGroupTimiingAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetGroupTimiingAsync: options " + requestData);
        viplexCore.nvSetGroupTimiingAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetRecvCardParamAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetRecvCardParamAsync: options " + requestData);
        viplexCore.nvSetRecvCardParamAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetRecvCardFile":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetRecvCardFile: options " + requestData);
        viplexCore.nvSetRecvCardFileAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetDisplayConfigAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetDisplayConfigAsync: options " + requestData);
        viplexCore.nvSetDisplayConfigAsync(requestData, generateResultCallback(methodName, result));
        break;
      // The Dart label nvGetAvailableMemoryData is served by nvStartGetAvailableMemoryDataAsync.
      // Its callback is the one generateResultCallback keeps registered. Only the first report
      // completes the Result; every later report reaches the catch in sendMessageInMainThread and
      // never reaches Dart.
      case "nvGetAvailableMemoryData":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetAvailableMemoryData: options " + requestData);
        viplexCore.nvStartGetAvailableMemoryDataAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetAvailableStorageData":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetAvailableStorageData: options " + requestData);
        viplexCore.nvGetAvailableStorageDataAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetRunningPackageInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetRunningPackageInfo: options " + requestData);
        viplexCore.nvGetRunningPackageInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetInstalledPackageInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetInstalledPackageInfo: options " + requestData);
        viplexCore.nvGetInstalledPackageInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvUninstallPackage":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvUninstallPackage: options " + requestData);
        viplexCore.nvUninstallPackageAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetInstalledPackageVersions":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetInstalledPackageVersions: options " + requestData);
        viplexCore.nvGetInstalledPackageVersionsAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGridTestAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGridTestAsync: options " + requestData);
        viplexCore.nvGridTestAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetVnnoxMediaList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetVnnoxMediaList: options " + requestData);
        viplexCore.nvGetVnnoxMediaList(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetFileMD5":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetFileMD5: options " + requestData);
        viplexCore.nvGetFileMD5Async(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetsCloudUpgradePackageList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetsCloudUpgradePackageList: options " + requestData);
        viplexCore.nvGetsCloudUpgradePackageList(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetBackupFileInformation":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetBackupFileInformation: options " + requestData);
        viplexCore.nvGetBackupFileInformation(requestData, generateResultCallback(methodName, result));
        break;
      case "nvBindScreen":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvBindScreen: options " + requestData);
        viplexCore.nvBindScreen(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetBindingScreenList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetBindingScreenList: options " + requestData);
        viplexCore.nvGetBindingScreenList(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetAccountAssociation":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetAccountAssociation: options " + requestData);
        viplexCore.nvGetAccountAssociation(requestData, generateResultCallback(methodName, result));
        break;

      case "nvSetRelayPowerStatusAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetRelayPowerStatusAsync: options " + requestData);
        viplexCore.nvSetRelayPowerStatusAsync(requestData, generateResultCallback(methodName, result));
        break;

      case "nvGetRelayPowerStatusAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetRelayPowerStatusAsync: options " + requestData);
        viplexCore.nvGetRelayPowerStatusAsync(requestData, generateResultCallback(methodName, result));
        break;

      case "nvDeletePlayList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeletePlayList: options " + requestData);
        viplexCore.nvDeletePlayListAsync(requestData, generateResultCallback(methodName, result));
        break;

      case "nvIsCommonCloud":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvIsCommonCloud: options " + requestData);
        viplexCore.nvIsCommonCloudAsync(requestData, generateResultCallback(methodName, result));
        break;

      case "nvDownLoadScreenshot":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDownLoadScreenshot: options " + requestData);
        viplexCore.nvDownLoadScreenshotAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDownLoadFiles":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDownLoadFiles: options " + requestData);
        viplexCore.nvDownLoadFilesAsync(requestData, generateResultCallback(methodName, result));
        break;
      // These two program-operation cases call native methods of the same names as their labels,
      // without the Async suffix. They reply through the usual single Result.
      case "nvUploadProgramOperationData":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvConnectWifiNetwork: options " + requestData);
        viplexCore.nvUploadProgramOperationData(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGenerateProgramOperationData":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvConnectWifiNetwork: options " + requestData);
        viplexCore.nvGenerateProgramOperationData(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetDownloadedFirmwarePackagesList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetDownloadedFirmwarePackagesList: options " + requestData);
        viplexCore.nvGetDownloadedFirmwarePackagesList(requestData, generateResultCallback(methodName, result));
        break;

      case "nvGetDeviceSpecsInfoAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetDeviceSpecsInfoAsync: options " + requestData);
        viplexCore.nvGetDeviceSpecsInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetScreenSizeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetScreenSizeAsync: options " + requestData);
        viplexCore.nvGetScreenSizeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetScreenSizeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetScreenSizeAsync: options " + requestData);
        viplexCore.nvSetScreenSizeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetScreenPowerState":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetScreenPowerState: options " + requestData);
        viplexCore.nvGetScreenPowerStateAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetScreenPowerState":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetScreenPowerState: options " + requestData);
        viplexCore.nvSetScreenPowerStateAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetPlayerIdentifer":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetPlayerIdentifer: options " + requestData);
        viplexCore.nvGetPlayerIdentiferAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvIsExistPlayerName":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvIsExistPlayerName: options " + requestData);
        viplexCore.nvIsExistPlayerNameAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetPowerInfoStatusAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetPowerInfoStatusAsync: options " + requestData);
        viplexCore.nvGetPowerInfoStatusAsync(requestData, generateResultCallback(methodName, result));
        break;

      case "nvSetPowerInfoManualAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetPowerInfoManualAsync: options " + requestData);
        viplexCore.nvSetPowerInfoManualAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetScreenPixelTypeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetScreenPixelTypeAsync: options " + requestData);
        viplexCore.nvGetScreenPixelTypeAsync(requestData, generateResultCallback(methodName, result));
        break;
      // The options string is passed through untouched. Any path inside it is read by the native
      // side, not by this class.
      case "nvReadFileContentFromZipFile":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvReadFileContentFromZipFile: options " + requestData);
        viplexCore.nvReadFileContentFromZipFileAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetToken":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetToken: options " + requestData);
        viplexCore.nvGetTokenAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetVerifyCode":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetVerifyCode: options " + requestData);
        viplexCore.nvGetVerifyCode(requestData, generateResultCallback(methodName, result));
        break;
      case "nvUpdateVerify":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvUpdateVerify: options " + requestData);
        viplexCore.nvUpdateVerifyAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetImageVerificationCodeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetImageVerificationCodeAsync: options " + requestData);
        viplexCore.nvGetImageVerificationCodeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetSMSVerificationCodeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetSMSVerificationCodeAsync: options " + requestData);
        viplexCore.nvGetSMSVerificationCodeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvVerifyImageVerificationCodeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvVerifyImageVerificationCodeAsync: options " + requestData);
        viplexCore.nvVerifyImageVerificationCodeAsync(requestData, generateResultCallback(methodName, result));
        break;
      // The Dart label nvLogOut differs in case from the native nvLogoutAsync. It is also distinct
      // from nvLogoutVnnox, which has its own case above.
      case "nvLogOut":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvLogOut: options " + requestData);
        viplexCore.nvLogoutAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvLoginPingBoss":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvLoginPingBoss: options " + requestData);
        viplexCore.nvLoginPingBoss(requestData, generateResultCallback(methodName, result));
        break;
      // options is read here only for the log line. The native method takes just the callback,
      // unlike the streaming nvSearchTerminal, which also sends no request data but reports under
      // a requestKey.
      case "nvFindAllTerminals":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvFindAllTerminals: options " + requestData);
        viplexCore.nvFindAllTerminalsAsync(generateResultCallback(methodName, result));
        break;
      case "nvGetPingBossNodeList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetPingBossNodeList: options " + requestData);
        viplexCore.nvGetPingBossNodeList(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetUserInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetUserInfo: options " + requestData);
        viplexCore.nvSetUserInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetUserInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetUserInfo: options " + requestData);
        viplexCore.nvGetUserInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetBindPlayer":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetBindPlayer: options " + requestData);
        viplexCore.nvGetBindPlayerAsync(requestData, generateResultCallback(methodName, result));
        break;

      // nvSetBindPlayer and nvNewSetBindPlayer reach two different native methods. Neither is an
      // alias of the other.
      case "nvSetBindPlayer":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetBindPlayer: options " + requestData);
        viplexCore.nvSetBindPlayerAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvNewSetBindPlayer":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvNewSetBindPlayer: options " + requestData);
        viplexCore.nvNewSetBindPlayerAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDeleteScreen":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeleteScreen: options " + requestData);
        viplexCore.nvDeleteScreen(requestData, generateResultCallback(methodName, result));
        break;

      case "nvDeleteBackupFile":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeleteBackupFile: options " + requestData);
        viplexCore.nvDeleteBackupFile(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetColorTemperature":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetColorTemperature: options " + requestData);
        viplexCore.nvSetColorTemperatureAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetColorTemperature":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetColorTemperature: options " + requestData);
        viplexCore.nvGetColorTemperatureAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvCheckScreenStatus":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvCheckScreenStatus: options " + requestData);
        viplexCore.nvCheckScreenStatus(requestData, generateResultCallback(methodName, result));
        break;
      case "nvStartPlay":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvStartPlay: options " + requestData);
        viplexCore.nvStartPlayAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvPausePlay":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvPausePlay: options " + requestData);
        viplexCore.nvPausePlayAsync(requestData, generateResultCallback(methodName, result));
        break;
      // The label nvStopPlayAsync keeps its suffix, while nvStartPlay, nvPausePlay and
      // nvResumePlay drop theirs. Dart must send each label exactly as written.
      case "nvStopPlayAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvStopPlayAsync: options " + requestData);
        viplexCore.nvStopPlayAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvResumePlay":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvResumePlay: options " + requestData);
        viplexCore.nvResumePlayAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvCreateNewVnnoxProgram":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvCreateNewVnnoxProgram: options " + requestData);
        viplexCore.nvCreateNewVnnoxProgram(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDeleteVnnoxProgram":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeleteVnnoxProgram: options " + requestData);
        viplexCore.nvDeleteVnnoxProgram(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSendVnnoxProgram":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSendVnnoxProgram: options " + requestData);
        viplexCore.nvSendVnnoxProgram(requestData, generateResultCallback(methodName, result));
        break;
      case "nvEditVnnoxProgram":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvEditVnnoxProgram: options " + requestData);
        viplexCore.nvEditVnnoxProgram(requestData, generateResultCallback(methodName, result));
        break;
      case "nvUpdateProgramName":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvUpdateProgramName: options " + requestData);
        viplexCore.nvUpdateProgramName(requestData, generateResultCallback(methodName, result));
        break;
      // Cancelling goes through its own MethodChannel call with its own Result. A streaming
      // operation that is being cancelled keeps its pool entries until its own callback reports
      // 65534.
      case "nvCancelTask":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvCancelTask: options " + requestData);
        viplexCore.nvCancelTask(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDeleteMedia":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeleteMedia: options " + requestData);
        viplexCore.nvDeleteMedia(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetPowerOnOffConfigAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetPowerOnOffConfigAsync: options " + requestData);
        viplexCore.nvSetPowerOnOffConfigAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetPowerOnOffConfigAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetPowerOnOffConfigAsync: options " + requestData);
        viplexCore.nvGetPowerOnOffConfigAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetCPUUsage":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetCPUUsage: options " + requestData);
        viplexCore.nvGetCPUUsageAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetCPUTempAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetCPUTempAsync: options " + requestData);
        viplexCore.nvGetCPUTempAsync(requestData, generateResultCallback(methodName, result));
        break;

      case "nvSetScreenPowerPolicy":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetScreenPowerPolicy: options " + requestData);
        viplexCore.nvSetScreenPowerPolicyAsync(requestData, generateResultCallback(methodName, result));
        break;

      // Stopping is a single-reply call. The nvGetVnnoxSendStatus stream started through
      // messageController stays registered until its own callback reports 65534.
      case "nvStopVnnoxSendStatus":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvStopVnnoxSendStatus: options " + requestData);
        viplexCore.nvStopVnnoxSendStatus(requestData, generateResultCallback(methodName, result));
        break;
      case "nvReboot":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvReboot: options " + requestData);
        viplexCore.nvRebootAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetReBootWipeUserData":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetReBootWipeUserData: options " + requestData);
        viplexCore.nvSetReBootWipeUserDataAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvUnZipFileAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvUnZipFileAsync: options " + requestData);
        viplexCore.nvUnZipFileAsync(requestData, generateResultCallback(methodName, result));
        break;
      // nvStartTransferProgram runs on the streaming path, while this stop request is answered
      // once through its Result. The transfer's requestKey entry is released only by the
      // transfer's own 65534 report.
      case "nvStopProgramTransfer":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvStopProgramTransfer: options " + requestData);
        viplexCore.nvStopProgramTransferAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvClearAllMedias":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvClearAllMedias: options " + requestData);
        viplexCore.nvClearAllMediasAsync(requestData, generateResultCallback(methodName, result));
        break;

      case "nvSetBrightnessAdjustMode":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetBrightnessAdjustMode: options " + requestData);
        viplexCore.nvSetBrightnessAdjustModeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetBrightnessAdjustMode":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetBrightnessAdjustMode: options " + requestData);
        viplexCore.nvGetBrightnessAdjustModeAsync(requestData, generateResultCallback(methodName, result));
        break;

      case "nvGetReceivingCardWidthAndHeightAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetReceivingCardWidthAndHeightAsync: options " + requestData);
        viplexCore.nvGetReceivingCardWidthAndHeightAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetRecvCardVersionAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetRecvCardVersionAsync: options " + requestData);
        viplexCore.nvGetRecvCardVersionAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvCalibrateTime":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvCalibrateTime: options " + requestData);
        viplexCore.nvCalibrateTimeAsync(requestData, generateResultCallback(methodName, result));
        break;

      case "nvSetOTGUSBMode":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetOTGUSBMode: options " + requestData);
        viplexCore.nvSetOTGUSBModeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetOTGUSBMode":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetOTGUSBMode: options " + requestData);
        viplexCore.nvGetOTGUSBModeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetVplayerLCDVersionAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetVplayerLCDVersionAsync: options " + requestData);
        viplexCore.nvGetVplayerLCDVersionAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetCloudFontList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetCloudFontList: options " + requestData);
        viplexCore.nvGetCloudFontList(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDataBaseMigration":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDataBaseMigration: options " + requestData);
        viplexCore.nvDataBaseMigrationAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvEditTpl":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvEditTpl: options " + requestData);
        viplexCore.nvEditTplAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvIsMobileModuleExisted":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvIsMobileModuleExisted: options " + requestData);
        viplexCore.nvIsMobileModuleExistedAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetCustomerTpl":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetCustomerTpl: options " + requestData);
        viplexCore.nvGetCustomerTplAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetScreenDeviceInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetScreenDeviceInfo: options " + requestData);
        viplexCore.nvGetScreenDeviceInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetProgram":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetProgram: options " + requestData);
        viplexCore.nvGetProgramAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetMaxHPixsAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetMaxHPixsAsync: options " + requestData);
        viplexCore.nvGetMaxHPixsAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetupScreenControlAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetupScreenControlAsync: options " + requestData);
        viplexCore.nvSetupScreenControlAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetScreenUnitTemp":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetScreenUnitTemp: options " + requestData);
        viplexCore.nvGetScreenUnitTempAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetCloudPlayerList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetCloudPlayerList: options " + requestData);
        viplexCore.nvGetCloudPlayerListAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetRecommendCustomResolutionAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetRecommendCustomResolutionAsync: options " + requestData);
        viplexCore.nvSetRecommendCustomResolutionAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDeleteProgram":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeleteProgram: options " + requestData);
        viplexCore.nvDeleteProgramAsync(requestData, generateResultCallback(methodName, result));
        break;
      // The Dart label nvOnlineUpgradeFile is served by nvGetOnlineUpgradeFileAsync, which is
      // named differently.
      case "nvOnlineUpgradeFile":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvOnlineUpgradeFile: options " + requestData);
        viplexCore.nvGetOnlineUpgradeFileAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetSystemBackupFileList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetSystemBackupFileList: options " + requestData);
        viplexCore.nvGetSystemBackupFileList(requestData, generateResultCallback(methodName, result));
        break;
      // A cancel with a single reply, paired with the streaming nvUploadPingBossOfflineBackupFile
      // in messageController. The upload's callback entries remain until that callback ends with
      // 65534.
      case "nvCancelUploadPingBossOfflineBackupFile":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvCancelUploadPingBossOfflineBackupFile: options " + requestData);
        viplexCore.nvCancelUploadPingBossOfflineBackupFile(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetScreenInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetScreenInfo: options " + requestData);
        viplexCore.nvSetScreenInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetLedPortLinkAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetLedPortLinkAsync: options " + requestData);
        viplexCore.nvGetLedPortLinkAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetTerminalInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetTerminalInfo: options " + requestData);
        viplexCore.nvGetTerminalInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSendForgetWifiCommand":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSendForgetWifiCommand: options " + requestData);
        viplexCore.nvSendForgetWifiCommandAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvCancelSetProgram":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvCancelSetProgram: options " + requestData);
        viplexCore.nvCancelSetProgram(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetMaxVFreqAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetMaxVFreqAsync: options " + requestData);
        viplexCore.nvGetMaxVFreqAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDeleteTpl":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeleteTpl: options " + requestData);
        viplexCore.nvDeleteTplAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvQueryFileByType":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvQueryFileByType: options " + requestData);
        viplexCore.nvQueryFileByTypeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetSystemTplInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetSystemTplInfo: options " + requestData);
        viplexCore.nvSetSystemTplInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvCancelFunction":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvCancelFunction: options " + requestData);
        viplexCore.nvCancelFunctionAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetScreenPowerMode":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetScreenPowerMode: options " + requestData);
        viplexCore.nvGetScreenPowerModeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetMaxVPixsAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetMaxVPixsAsync: options " + requestData);
        viplexCore.nvGetMaxVPixsAsync(requestData, generateResultCallback(methodName, result));
        break;
      // The options string goes through to the native call as is, like every other case. This
      // class adds no wrapping, routing or checks of its own.
      case "nvCallTerminalInterfaceAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvCallTerminalInterfaceAsync: options " + requestData);
        viplexCore.nvCallTerminalInterfaceAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetScreenPlayTypeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetScreenPlayTypeAsync: options " + requestData);
        viplexCore.nvGetScreenPlayTypeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetBindedScreenList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetBindedScreenList: options " + requestData);
        viplexCore.nvGetBindedScreenList(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetTestWidgetInfoAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetTestWidgetInfoAsync: options " + requestData);
        viplexCore.nvSetTestWidgetInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvDeleteSpecifiedFirmwarePackage":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvDeleteSpecifiedFirmwarePackage: options " + requestData);
        viplexCore.nvDeleteSpecifiedFirmwarePackage(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetSystemInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetSystemInfo: options " + requestData);
        viplexCore.nvSetSystemInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetCurrentTimeAndZone":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetCurrentTimeAndZone: options " + requestData);
        viplexCore.nvGetCurrentTimeAndZoneAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvStopCurrentUpdateTask":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvStopCurrentUpdateTask: options " + requestData);
        viplexCore.nvStopCurrentUpdateTaskAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetProgramInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetProgramInfo: options " + requestData);
        viplexCore.nvGetProgramInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetScreenPowerMode":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetScreenPowerMode: options " + requestData);
        viplexCore.nvSetScreenPowerModeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetVolume":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetVolume: options " + requestData);
        viplexCore.nvSetVolumeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetMappingStateAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetMappingStateAsync: options " + requestData);
        viplexCore.nvSetMappingStateAsync(requestData, generateResultCallback(methodName, result));
        break;
      // A single-reply stop for the streaming nvDownloadUpgradeFile. Whether the download then
      // reports 65534 is decided by native code, and only that report removes its pool entries.
      case "nvStopDownloadUpgradeFile":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvStopDownloadUpgradeFile: options " + requestData);
        viplexCore.nvStopDownloadUpgradeFileAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetVolume":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetVolume: options " + requestData);
        viplexCore.nvGetVolumeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetRecvCardSizeAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetRecvCardSizeAsync: options " + requestData);
        viplexCore.nvSetRecvCardSizeAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetIcareConfigInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetIcareConfigInfo: options " + requestData);
        viplexCore.nvSetIcareConfigInfoAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvMoveMedia":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvMoveMedia: options " + requestData);
        viplexCore.nvMoveMedia(requestData, generateResultCallback(methodName, result));
        break;
      case "nvClearLocalVnnoxMedia":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvClearLocalVnnoxMedia: options " + requestData);
        viplexCore.nvClearLocalVnnoxMedia(requestData, generateResultCallback(methodName, result));
        break;
      case "nvCreateProgram":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvCreateProgram: options " + requestData);
        viplexCore.nvCreateProgramAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetVnnoxProgramInfo":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetVnnoxProgramInfo: options " + requestData);
        viplexCore.nvGetVnnoxProgramInfo(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetVnnoxProgramList":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetVnnoxProgramList: options " + requestData);
        viplexCore.nvGetVnnoxProgramList(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetVnnoxControlPlan":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetVnnoxControlPlan: options " + requestData);
        viplexCore.nvSetVnnoxControlPlan(requestData, generateResultCallback(methodName, result));
        break;
      case "nvSetMappingContentAsync":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvSetMappingContentAsync: options " + requestData);
        viplexCore.nvSetMappingContentAsync(requestData, generateResultCallback(methodName, result));
        break;
      case "nvGetScreenPowerPolicy":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvGetScreenPowerPolicy: options " + requestData);
        viplexCore.nvGetScreenPowerPolicyAsync(requestData, generateResultCallback(methodName, result));
        break;
      // A single-reply stop for the streaming nvUploadProgram, which is handled only in
      // messageController.
      case "nvStopUploadProgram":
        requestData = call.argument("options");
        LogUtils.d(TAG, "nvStopUploadProgram: options " + requestData);
        viplexCore.nvStopUploadProgram(requestData, generateResultCallback(methodName, result));
        break;
      default:
        // Dart receives MissingPluginException for any name not listed above. This includes names
        // handled only by messageController, such as nvUploadProgram, when they are sent over the
        // MethodChannel.
        result.notImplemented();
        break;
    }
  }

  /**
   * Unregisters both handlers so this instance receives no further channel messages. Results still
   * pending and Runnables already queued on mMainHandler are not cancelled here.
   */
  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    basicMessageChannel.setMessageHandler(null);
    // Only the requestKey table is emptied. nativeMethodsCallbackPool is left as is, so callbacks
    // still held by native code stay reachable.
    nativeMethodsPool.clear();
  }
}
