/*
 * Bridges Flutter's "nv_base" method channel to Android services: each call name selects a branch
 * in onMethodCall, which either answers at once on the platform thread or hands the work to a
 * shared thread pool and sends the result back through a main-looper Handler. onAttachedToEngine
 * must run first, since it builds the pool, the handler, this channel and a second "nv_base_media"
 * channel served by NvMediaPlugin. onDetachedFromEngine shuts the pool down and clears the
 * context. Media listings, thumbnails, album and document queries and time-zone labels run in the
 * background, while Wi-Fi, disk-space, analytics and crash-report setup run inline.
 */
package com.cydatra.nv_base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydatra.nv_base.media_new.NvMediaPlugin;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * NvBasePlugin
 */
public class NvBasePlugin implements FlutterPlugin, MethodCallHandler {
    static String TAG = "NvBasePlugin";
    /**
     * Application context taken at attach time; onDetachedFromEngine sets it to null, so every
     * handler that uses it depends on being called between attach and detach.
     */
    private Context context;
    /**
     * Bound to the main looper, so anything posted through it runs on the platform thread where
     * Flutter replies are delivered.
     */
    private Handler mHandler;
    /**
     * Created in onAttachedToEngine and nulled on detach; every background branch of onMethodCall
     * shares this one pool.
     */
    private ThreadPoolExecutor mThreadPool;
    private NvMediaPlugin nvMediaPlugin;

    /**
     * Callers may only use this after onAttachedToEngine and before onDetachedFromEngine, because
     * the pool exists only in that window; a task the pool cannot take makes execute throw
     * RejectedExecutionException on the caller's thread.
     */
    public void runInBackground(Runnable runnable) {
        mThreadPool.execute(runnable);
    }

    /**
     * Background tasks end here: posting to the main-looper Handler moves the success call onto
     * the platform thread, where Flutter's Result expects to be answered, and the object is passed
     * on unchanged.
     */
    public void runInMainThread(Object o, Result result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                result.success(o);
            }
        });
    }


    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();
        int corePoolSize = 15;//核心线程数量
        int maximumPoolSize = 500;//线程池最大线程数
        int keepAliveTime = 200;//表示线程没有任务的时候最多保持多少时间后会终止
        TimeUnit keepAliveTimeUnit = TimeUnit.MINUTES;//参数keepAliveTime的单位
        ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(15);//线程缓冲队列
        // With 15 core threads and a 15-slot bounded queue, the first 15 tasks each get a thread,
        // the next 15 wait in the queue, and only then are extra threads started, up to 500; idle
        // extra threads end after 200 minutes, so at most 515 tasks are held before execute
        // rejects one.
        mThreadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, keepAliveTimeUnit, workQueue);
        mHandler = new Handler(Looper.getMainLooper());
        // Both channels use the same Dart executor but different names, so calls to "nv_base"
        // reach onMethodCall and calls to "nv_base_media" reach NvMediaPlugin.
        MethodChannel methodChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "nv_base");
        methodChannel.setMethodCallHandler(this);
        nvMediaPlugin = new NvMediaPlugin();
        MethodChannel mediaChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "nv_base_media");
        mediaChannel.setMethodCallHandler(nvMediaPlugin);
        // The media plugin is registered as its channel's handler and then given the application
        // context and that channel; onDetachedFromEngine later tells it of the detach.
        nvMediaPlugin.onAttachedToEngine(flutterPluginBinding.getApplicationContext(), mediaChannel);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final Result result) {
        Log.i(TAG, "onMethodCall: " + context);
        // Dispatch is a plain string match on call.method; a name matching no branch falls through
        // to notImplemented at the end.
        if (call.method.equals("getPlatformVersion")) {
            // Reports the API level as a string, for example "33" on a device whose SDK_INT is 33.
            result.success("" + Build.VERSION.SDK_INT);
        } else if (call.method.equals("querySystemGIFPictures")) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The unpaged queries pass -1 for both start and page size to the same helper
                    // that the ByRange branches call with the caller's values.
                    JSONArray jsonArray = MediaQueryHelper.querySystemGIFPicturesForJSONArray(context, -1, -1);
                    Log.i(TAG, "querySystemGIFPictures: " + jsonArray);
                    runInMainThread(jsonArray, result);
                }
            });
        } else if (call.method.equals("querySystemPicturesExceptGIF")) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = MediaQueryHelper.querySystemPicturesExceptGIFForJSONArray(context, -1, -1);
                    Log.i(TAG, "querySystemPicturesExceptGIF: " + jsonArray);
                    runInMainThread(jsonArray, result);
                }
            });
        } else if (call.method.equals("querySystemPictures")) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = MediaQueryHelper.querySystemPicturesForJSONArray(context, -1, -1);
                    Log.i(TAG, "querySystemPictures: " + jsonArray);
                    runInMainThread(jsonArray, result);
                }
            });
        } else if (call.method.equals("querySystemVideos")) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = MediaQueryHelper.querySystemVideosForJSONArray(context, -1, -1);
                    Log.i(TAG, "querySystemVideos: " + jsonArray);
                    runInMainThread(jsonArray, result);
                }
            });
        } else if (call.method.equals("querySystemGIFPicturesByRange")) {
            // start and pageSize are read on the platform thread before the task is queued; both
            // must be sent as integers, since unboxing a missing argument into int throws before
            // any work starts.
            final int start = call.argument("start");
            final int pageSize = call.argument("pageSize");
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = MediaQueryHelper.querySystemGIFPicturesForJSONArray(context, start, pageSize);
                    Log.i(TAG, "querySystemGIFPicturesByRange: " + jsonArray);
                    runInMainThread(jsonArray, result);
                }
            });
        } else if (call.method.equals("querySystemPicturesExceptGIFByRange")) {
            final int start = call.argument("start");
            final int pageSize = call.argument("pageSize");
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = MediaQueryHelper.querySystemPicturesExceptGIFForJSONArray(context, start, pageSize);
                    Log.i(TAG, "querySystemPicturesExceptGIFByRange: " + jsonArray);
                    runInMainThread(jsonArray, result);
                }
            });
        } else if (call.method.equals("querySystemPicturesByRange")) {
            final int start = call.argument("start");
            final int pageSize = call.argument("pageSize");
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = MediaQueryHelper.querySystemPicturesForJSONArray(context, start, pageSize);
                    Log.i(TAG, "querySystemPicturesByRange: " + jsonArray);
                    runInMainThread(jsonArray, result);
                }
            });
        } else if (call.method.equals("querySystemVideosByRange")) {
            final int start = call.argument("start");
            final int pageSize = call.argument("pageSize");
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = MediaQueryHelper.querySystemVideosForJSONArray(context, start, pageSize);
                    Log.i(TAG, "querySystemVideosByRange: " + jsonArray);
                    runInMainThread(jsonArray, result);
                }
            });
        } else if (call.method.equals("getThumbById")) {
            // All five arguments are unboxed or read here, before queuing, so each must be present
            // in the call.
            final String id = call.argument("id");
            final int width = call.argument("width");
            final int height = call.argument("height");
            final int format = call.argument("format");
            final int quality = call.argument("quality");
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "getThumbByID: " + id);
                    // The helper gets both the Result and the main-looper Handler, so it sends its
                    // own reply instead of going through runInMainThread.
                    ThumbnailHelper.getThumbByID(context, id, width, height, format, quality, result, mHandler);
                }
            });
        } else if (call.method.equals("getVideoThumbById")) {
            final String id = call.argument("id");
            final int width = call.argument("width");
            final int height = call.argument("height");
            final int format = call.argument("format");
            final int quality = call.argument("quality");
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "getThumbByID: " + id);
                    // Same flow as the picture thumbnail branch, but through the video thumbnail
                    // helper.
                    ThumbnailHelper.getVideoThumbById(context, id, width, height, format, quality, result, mHandler);
                }
            });
        } else if (call.method.equals("getTimezoneOffSetByIDs")) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Unlike most branches, this argument list is read inside the background task
                    // rather than before it is queued.
                    ArrayList<String> timeZoneIds = call.argument("timeZoneIds");
                    // One timestamp serves every ID, so each offset, daylight saving included, is
                    // taken at the same instant.
                    long now = System.currentTimeMillis();
                    JSONObject result_json = new JSONObject();
                    for (int i = 0; i < timeZoneIds.size(); i++) {
                        String timeZoneId = timeZoneIds.get(i);
                        // An ID that TimeZone does not recognize yields GMT, so it is labelled
                        // "(UTC+00:00)".
                        TimeZone tz = TimeZone.getTimeZone(timeZoneId);
                        int offsetSeconds = tz.getOffset(now) / 1000;
                        // Integer division and remainder keep the sign of the offset: 19800 s
                        // gives hours 5 and minutes 30, while -12600 s gives hours -3 and minutes
                        // -30.
                        int hours = offsetSeconds / 3600;
                        int minutes = (offsetSeconds % 3600) / 60;
                        // Zero counts as positive, so UTC itself prints "(UTC+00:00)"; keys are
                        // the requested IDs, so a duplicate ID collapses into one entry.
                        if (offsetSeconds >= 0) {
                            // For example, "Asia/Kolkata" at 19800 s becomes "Asia/Kolkata
                            // (UTC+05:30)".
                            result_json.put(timeZoneId, timeZoneId + " (UTC+" + String.format("%02d:%02d)", hours, minutes));
                        } else {
                            // Negative offsets print the sign once and the absolute parts, so
                            // -12600 s becomes "(UTC-03:30)" rather than carrying minus signs
                            // inside the digits.
                            result_json.put(timeZoneId, timeZoneId + " (UTC-" + String.format("%02d:%02d)", Math.abs(hours), Math.abs(minutes)));
                        }
                    }
                    runInMainThread(result_json, result);
                }
            });
        } else if (call.method.equals("getAllAlbums")) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = MediaQueryHelper.getAllAlbums(context);
                    Log.i(TAG, "getAllAlbums: " + jsonArray);
                    runInMainThread(jsonArray, result);
                }
            });
        } else if (call.method.equals("queryAllMediasFromAlbumID")) {
            final String albumID = call.argument("albumID");
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = MediaQueryHelper.queryAllMediasFromAlbumID(context, albumID, -1, -1);
                    Log.i(TAG, "queryAllMediasFromAlbumID: " + jsonArray);
                    runInMainThread(jsonArray, result);
                }
            });
        } else if (call.method.equals("queryAllMediasFromAlbumIDByRange")) {
            final String albumID = call.argument("albumID");
            final int start = call.argument("start");
            final int pageSize = call.argument("pageSize");
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = MediaQueryHelper.queryAllMediasFromAlbumID(context, albumID, start, pageSize);
                    Log.i(TAG, "queryAllMediasFromAlbumIDByRange: " + jsonArray);
                    runInMainThread(jsonArray, result);
                }
            });
        } else if (call.method.equals("querySpecificTypeOfFile")) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The type list is read in the background task and passed straight to the
                    // helper, which returns a JSON object rather than an array.
                    ArrayList<String> types = call.argument("types");
                    JSONObject jsonObject = MediaQueryHelper.querySpecificTypeOfFile(context, types);
                    Log.i(TAG, "querySpecificTypeOfFile: " + jsonObject);
                    runInMainThread(jsonObject, result);
                }
            });
        } else if(call.method.equals("settingWifi")) {
            // The settings screen is started from the application context, which is not an
            // Activity, so FLAG_ACTIVITY_NEW_TASK is needed; if starting it throws, the Wi-Fi
            // picker action is tried instead.
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.d(TAG, "Exception for : " + e.getMessage());
                Intent intent = new Intent();
                intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            Log.i(TAG, "settingWifi: ");
            // The reply is the literal "sucess" whichever intent was used, so it does not report
            // whether a screen actually opened.
            result.success("sucess");
        } else if (call.method.equals("getWifiName")) {

            String wifiName = "";
            // On API 27 only, the name comes from the active network's extra info; all other
            // levels read the SSID from WifiInfo, which can come back wrapped in double quotes or
            // as "<unknown ssid>" when the system withholds it.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connectManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectManager != null) {
                    NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
                    Log.i(TAG, "networkInfo: " + networkInfo);
                    if (networkInfo != null) {
                        wifiName = networkInfo.getExtraInfo();
                    }
                }
                Log.i(TAG, "networkInfo.getExtraInfo: " + wifiName);
            } else {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                Log.i(TAG, "wifiInfo: " + wifiInfo);
                if (wifiInfo != null) {
                    wifiName = wifiInfo.getSSID();
                }
                Log.i(TAG, "wifiInfo.getSSID: " + wifiName);
            }


            // Fall back to looking up the SSID among the configured networks
            if ((TextUtils.isEmpty(wifiName) || TextUtils.equals(wifiName, "<unknown ssid>"))) {
                Log.i(TAG, "getSSIDByNetworkId: " + wifiName);
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    Log.i(TAG, "wifiInfo: " + wifiInfo);
                    // The current network ID is matched against the configured networks; the first
                    // entry with the same ID supplies its SSID, and a null list leaves the name
                    // unchanged.
                    int netid = wifiInfo.getNetworkId();
                    List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
                    Log.i(TAG, "wifiConfigurationList: " + wifiConfigurationList);
                    if (wifiConfigurationList != null)
                    for (WifiConfiguration configuration : wifiConfigurationList) {
                        if (configuration.networkId == netid) {
                            Log.i(TAG, "configuration.networkId: " + configuration.networkId);
                            wifiName = configuration.SSID;
                            break;
                        }
                    }
                }
            }

            // Dart receives the string "null", not a null value, when no name was found by either
            // route.
            if (TextUtils.isEmpty(wifiName) || TextUtils.equals(wifiName, "<unknown ssid>")) {
                Log.e(TAG, "null");
                result.success("null");
            } else {
                if (wifiName.contains("\"")) {
                    // Every double quote is removed, so an SSID reported as "HomeNet" with
                    // surrounding quotes reaches Dart as HomeNet.
                    wifiName = wifiName.replace("\"", "");
                }
                result.success(wifiName);
            }

        } else if(call.method.equals("enableDataCollect")) {
                // Answers exactly as an unknown method would.
                result.notImplemented();
        } else if (call.method.equals("initSensorsData")) {

            final String appName = call.argument("appName");
            final String serverUrl = call.argument("serverUrl");
            // logEnable is unboxed to boolean, so it must be sent; serverUrl goes straight into
            // the options used to start the SDK.
            final boolean logEnable = call.argument("logEnable");
            final String platform_type = "app";
            final SAConfigOptions   mConfigOptions = new SAConfigOptions(serverUrl);
// 打开自动采集
            mConfigOptions.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START | SensorsAnalyticsAutoTrackEventType.APP_END |
                    SensorsAnalyticsAutoTrackEventType.APP_CLICK | SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN);
// 将配置项设置
            mConfigOptions.enableLog(logEnable);
// 初始化 SDK
            SensorsDataAPI.startWithConfigOptions(context, mConfigOptions);
            // Super properties registered after start are attached by the SDK to later events, so
            // app_name and platform_type "app" tag each one; a failure while building them is
            // swallowed and the call still succeeds.
            try {
                org.json.JSONObject disProperties = new org.json.JSONObject();
                disProperties.put("app_name", appName);
                disProperties.put("platform_type", platform_type);
                SensorsDataAPI.sharedInstance().registerSuperProperties(disProperties);
            } catch (Exception e) {
            }
            result.success(null);

        } else if (call.method.equals("getFreeDiskSpace")) {
            // Reads the primary external storage volume; available bytes are block size times
            // available blocks, divided by 1024 twice, so 4096-byte blocks times 262144 free
            // blocks, 1073741824 bytes, report 1024.0.
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            float megabytesAvailable = (float)bytesAvailable/1024/1024;
            result.success((double)megabytesAvailable);
        } else if (call.method.equals("getTotalDiskSpace")) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Same volume and arithmetic as the free-space branch, but over the total block count.
            long bytesTotal = stat.getBlockSizeLong() * stat.getBlockCountLong();
            float megabytesTotal = (float)bytesTotal/1024/1024;
            result.success((double)megabytesTotal);
        } else if (call.method.equals("queryDocuments")) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = MediaQueryHelper.queryDocuments(context);
                    Log.i(TAG, "queryDocuments: " + jsonArray);
                    runInMainThread(jsonArray, result);
                }
            });
        } else if (call.method.equals("initBugly")) {
            final String buglyAppID = call.argument("appID");
            // Starts crash reporting with the application context and the app ID sent from Dart;
            // the reply is null once the call returns.
            CrashReport.initCrashReport(context.getApplicationContext(), buglyAppID, false);
            result.success(null);
        } else if (call.method.equals("getWifiBroadcast")) {
            ConnectivityManager connectManager = null;
            // A ConnectivityManager is looked up only on API 27; on every other level
            // NvNetworkInfo is built with null for it alongside the WifiManager.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                connectManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            NvNetworkInfo nvNetworkInfo = new NvNetworkInfo(wifiManager,connectManager);
            String ip = nvNetworkInfo.getBroadcastIP();
            result.success(ip);

        }
        else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // The media plugin is detached first, then the pool is shut down, which refuses new tasks
        // while queued ones still run and may still post replies through mHandler.
        if (nvMediaPlugin != null) {
            nvMediaPlugin.onDetachedFromEngine();
        }
        Log.i(TAG, "onDetachedFromEngine: ");
        if (mThreadPool != null) {
            mThreadPool.shutdown();
        }
        // With the pool and context nulled, the plugin must be attached again before it can serve
        // calls that use them.
        mThreadPool = null;
        context = null;
    }
}
