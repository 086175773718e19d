/*
 * Bridges Flutter requests to a native library loaded through JNA. A MethodChannel carries
 * one-reply requests, and a BasicMessageChannel carries transcoding requests whose callbacks are
 * pushed back to Dart as messages. The work for each request runs on Dispatchers.Default through
 * runInBackground, and every reply or send is posted on Dispatchers.Main. The shared state is
 * overSpec, which stays null until an nInitCBBCtrl call loads the library. Every other
 * method-channel call first checks it and answers with initFailedCode when it is absent.
 */
package com.cydatra.nv_over_spec

import android.util.Log
import com.cydatra.nv_over_spec.nativeKt.OverSpecNative
import com.sun.jna.Native
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.StandardMessageCodec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class OverSpecPlugin: FlutterPlugin, MethodCallHandler, BasicMessageChannel.MessageHandler<Any?> {
  // The MethodChannel that will the communication between Flutter and native Android
  //
  // This local reference serves to register the plugin with the Flutter Engine and unregister it
  // when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Assigned only in onAttachedToEngine, so it must not be used before attachment; the transcoding
   * callbacks in onMessage send their results through it.
   */
  lateinit var messageChannel :BasicMessageChannel<Any?>
  /**
   * Handle to the JNA-mapped library; null means not loaded. It is written only on the main
   * dispatcher in the nInitCBBCtrl branch and read from background coroutines by every other
   * request.
   */
  var overSpec: OverSpecNative? = null
  /**
   * Code put in the reply map whenever overSpec is null, either after a failed load or before
   * nInitCBBCtrl has succeeded.
   */
  private val initFailedCode = -9999


  /**
   * SupervisorJob keeps a failed child from cancelling the scope, so later requests can still
   * launch in it; this class never cancels the scope.
   */
  val mainScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)


  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {

    // The channel name must match the one used on the Dart side.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "nv_over_spec")
    channel.setMethodCallHandler(this)

    // StandardMessageCodec lets Dart send a map with methodName, requestData and requestKey, which
    // onMessage reads.
    messageChannel = BasicMessageChannel(flutterPluginBinding.binaryMessenger, "nv_over_spec_basic_message_channel", StandardMessageCodec())
    messageChannel.setMessageHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {

    // The whole dispatch, including the native calls, runs on Dispatchers.Default so onMethodCall
    // returns to the platform thread at once.
    runInBackground {
      when(call.method){
        "nInitCBBCtrl" -> {
          // Stays null when the library is already loaded, so a repeated init skips loading, keeps
          // the existing overSpec and still reports success.
          var tmpOverSpec: OverSpecNative? = null
          if (overSpec == null) {
            try {
              tmpOverSpec = Native.load("overspecificcbb", OverSpecNative::class.java)
              tmpOverSpec?.apply {
                // Missing arguments become empty strings rather than nulls before they reach
                // native code.
                val metaData = call.argument<String>("metaData")?:""
                val rootDir = call.argument<String>("rootDir")?:""
                this.nInitCBBCtrl(metaData, rootDir)
              }
            } catch (e: Throwable) {
              // On a thrown exception or link error overSpec stays null, so every later call fails
              // cbbInitialized with initFailedCode.
              e.printStackTrace()
              cbbInitFailedCallback(result)
              return@runInBackground
            }

          }

          //  切换到主线程赋值
          mainScope.launch(Dispatchers.Main){
            // overSpec is set in the same main-thread coroutine, before code 0 is sent back to
            // Dart.
            if (tmpOverSpec != null) {
              overSpec = tmpOverSpec
            }
            result.success(mapOf("code" to 0, "data" to "cbb init success"))
          }

        }
        "nGetSpecMediaInfoParseExp" ->{

          // Each native-backed branch follows the same pattern: it rejects the call if the library
          // is not loaded, reads one string argument that defaults to empty, and answers Flutter
          // from the callback.
          if (!cbbInitialized(result)){
            return@runInBackground
          }
          overSpec?.apply {
            val filePath = call.argument<String>("filePath")?:""
            this.nGetSpecMediaInfoParseExp(filePath, object : OverSpecNative.CallBack {
              override fun dataCallBack(code: Int, data: String?) {
                // Whichever thread invokes the callback, runInMainQueue posts the reply on the
                // main dispatcher.
                runInMainQueue(result, mapOf("code" to code, "data" to data))
              }
            })
          }
        }
        "nSpecMediaTranscodingExp"->{
          if (!cbbInitialized(result)){
            return@runInBackground
          }
          overSpec?.apply {
            val transcodeInfo = call.argument<String>("transcodeInfo")?:""
            this.nSpecMediaTranscodingExp(transcodeInfo, object : OverSpecNative.CallBack {
              override fun dataCallBack(code: Int, data: String?) {
                runInMainQueue(result, mapOf("code" to code, "data" to data))
              }
            })
          }
        }
        "nOverSpecProgramRulingExp"->{
          if (!cbbInitialized(result)){
            return@runInBackground
          }
          overSpec?.apply {
            val programInfo = call.argument<String>("programInfo")?:""
            this.nOverSpecProgramRulingExp(programInfo, object : OverSpecNative.CallBack {
              override fun dataCallBack(code: Int, data: String?) {
                runInMainQueue(result, mapOf("code" to code, "data" to data))
              }
            })
          }
        }
        "nCancelMediaTranscodingExp"->{
          if (!cbbInitialized(result)){
            return@runInBackground
          }
          overSpec?.apply {
            // The cancel flag travels as a string and defaults to empty when it is absent.
            val isCancelTranscode = call.argument<String>("isCancelTranscode")?:""
            this.nCancelMediaTranscodingExp(isCancelTranscode, object : OverSpecNative.CallBack {
              override fun dataCallBack(code: Int, data: String?) {
                runInMainQueue(result, mapOf("code" to code, "data" to data))
              }
            })
          }
        }
        "nGetMediaSpecCBBVersionExp"->{
          if (!cbbInitialized(result)){
            return@runInBackground
          }
          overSpec?.apply {
            this.nGetMediaSpecCBBVersionExp(object : OverSpecNative.CallBack {
              override fun dataCallBack(code: Int, data: String?) {
                // Unlike the other branches, a null version string is replaced with an empty
                // string before it is sent.
                runInMainQueue(result, mapOf("code" to code, "data" to (data?:"")))
              }
            })
          }
        }
        "nGetSpecPictureInfoParseExp"->{
          if (!cbbInitialized(result)){
            return@runInBackground
          }
          overSpec?.apply {
            val filePath = call.argument<String>("filePath")?:""
            this.nGetSpecPictureInfoParseExp(filePath, object : OverSpecNative.CallBack {
              override fun dataCallBack(code: Int, data: String?) {
                runInMainQueue(result, mapOf("code" to code, "data" to data))
              }
            })
          }
        }
        "nSpecPictureTranscodingExp"->{
          if (!cbbInitialized(result)){
            return@runInBackground
          }
          overSpec?.apply {
            val transcodeInfo = call.argument<String>("transcodeInfo")?:""
            this.nSpecPictureTranscodingExp(transcodeInfo, object : OverSpecNative.CallBack {
              override fun dataCallBack(code: Int, data: String?) {
                runInMainQueue(result, mapOf("code" to code, "data" to data))
              }
            })
          }
        }
        else -> {
          // Unknown methods get a plain string through success rather than notImplemented, so Dart
          // receives text instead of a code/data map.
          runInMainQueue(result, "FlutterMethod ${call.method} Not Implemented")
        }
      }
    }
  }


  private fun runInBackground(block: () -> Unit){
    mainScope.launch(Dispatchers.Default) {
      block.invoke()
    }
  }

  /**
   * The try/catch logs the error instead of letting it escape if success throws, for example when
   * the same Result is answered a second time.
   */
  fun runInMainQueue(result: Result, obj: Any?){
    mainScope.launch(Dispatchers.Main) {
      try {
        result.success(obj)
      } catch (e: Exception) {
        Log.e("CoroutineException", "Caught in IO context: $e obj: $obj")
      }
    }
  }

  /**
   * Returns false and sends the failure reply itself, so callers only need to return early.
   */
  private fun cbbInitialized(result: Result): Boolean{
    val isInitialized = overSpec != null
    if (!isInitialized) {
      cbbInitFailedCallback(result)
    }
    return isInitialized
  }

  private fun cbbInitFailedCallback(result: Result){
    runInMainQueue(result, mapOf("code" to initFailedCode, "data" to "cbb is not init!!!"))
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clears the method-channel handler so the engine stops routing method calls to this instance.
    channel.setMethodCallHandler(null)
  }

  /**
   * Messages that are not maps are ignored. requestKey is read before switching threads and is
   * echoed in every callback map, so Dart can match results to their requests.
   */
  override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      if (message !is Map<*, *>) return
      val requestKey = message["requestKey"] as? String

      runInBackground {

        // Only nSpecMediaTranscodingExp is handled here. Any other method name, or a request
        // arriving while overSpec is null, produces no send.
        if (message["methodName"] == "nSpecMediaTranscodingExp"){


          // The local copy keeps a non-null handle for the whole call, even if overSpec is
          // reassigned meanwhile.
          val tmpOverSpec = overSpec ?: return@runInBackground
          // requestData is converted with toString, so a non-string value is passed in its string
          // form.
          val transcodeInfo = (message["requestData"]?.toString())?:""

          tmpOverSpec.nSpecMediaTranscodingExp(transcodeInfo, object : OverSpecNative.CallBack {
            override fun dataCallBack(code: Int, data: String?) {

              // Results go out through send rather than a Result, so one request can deliver any
              // number of callback maps.
              val map = hashMapOf<String, Any?>("code" to code, "data" to data, "requestKey" to requestKey)

              mainScope.launch(Dispatchers.Main) {
                messageChannel.send(map)
              }
            }
          })
        }
      }

  }
}
