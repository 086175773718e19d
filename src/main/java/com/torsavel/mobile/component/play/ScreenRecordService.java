/*
 * Runs as a foreground service that holds the screen-capture MediaProjection and reports screen
 * on/off and configuration changes to VideoRecordThread through its static fields. onStartCommand
 * posts the foreground notification, publishes the service on ClientApplication, and creates the
 * projection right away when the start intent carries result data. acquireMediaProjection can
 * rebuild the projection later from the stored data. stopMediaProjection releases it, and on API
 * levels above 33 it also discards that data, so a new permission result is needed. When the
 * system stops the projection, a callback stops mirroring through the UDP service and releases the
 * projection.
 */
package com.torsavel.mobile.component.play;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.torsavel.mobile.R;
import com.torsavel.mobile.ui.ClientApplication;
import com.torsavel.mobile.utils.LogS;
import com.torsavel.mobile.utils.TFFLogUtil;

public class ScreenRecordService extends Service {

	final String logTag = "ScreenRecordService";

	private MediaProjectionManager projectionManager;
	/**
	 * Result intent from the capture permission request. It is kept so the projection can be
	 * recreated without asking again, until stopMediaProjection clears it.
	 */
	private Intent projectionResultData;

	public MediaProjection mediaProjection;

	/**
	 * Registered in onCreate and set to null after unregistering in onDestroy, so unregistering
	 * happens once.
	 */
	LockScreenBroadcastReceiver screenReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		TFFLogUtil.d(logTag, "--onCreate--");

		screenReceiver = new LockScreenBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 释放锁屏监听广播
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
		TFFLogUtil.d(logTag, "--onDestroy--");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TFFLogUtil.d(logTag, "--onStartCommand--");
		// With START_NOT_STICKY the system does not recreate the service by itself after killing
		// it.
		int rstCode = Service.START_NOT_STICKY;

		// Android 8+ needs a notification channel for the foreground notification
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			TFFLogUtil.e(logTag, "startForegroundForAndroid8() enter");
			String channelId = "channel_id";
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(channelId, "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);

			Notification.Builder builder = new Notification.Builder(this, channelId);
			String strContentTitle = "" + this.getText(this.getApplicationInfo().labelRes) + this.getText(R.string.app_notification_service_running);
			builder.setContentTitle(strContentTitle);
			String strContentText = null;
			builder.setContentText(strContentText);
			PendingIntent contentIntent = null;
			builder.setContentIntent(contentIntent);
			builder.setSmallIcon(getApplicationInfo().icon);
			Bitmap bitmapIcon = null;
			int iconId = this.getApplicationInfo().icon;
			bitmapIcon = BitmapFactory.decodeResource(this.getResources(), iconId);
			builder.setLargeIcon(bitmapIcon);
			builder.setOngoing(false);
			builder.setAutoCancel(false);

			Notification notification = builder.build(); // 获取构建好的Notification
			// Both branches use the same notification id, so a repeated start replaces the
			// notification instead of adding another.
			this.startForeground(99999, notification);
			TFFLogUtil.e(logTag, "startForegroundForAndroid8() exit");

		} else {
			//start notification
			NotificationCompat.Builder builder = new NotificationCompat.Builder(ScreenRecordService.this).setSmallIcon(this.getApplicationInfo().icon)
					.setContentText(this.getText(this.getApplicationInfo().labelRes) + this.getText(R.string.app_notification_service_running).toString()).setContentIntent(null);
			Notification notification = builder.build();
			startForeground(99999, notification);
		}
		// Set before the projection is created, so other components can reach this service even
		// when the intent carries no data.
		ClientApplication.getInstance().screenRecordService = this;

		if(intent!= null) {
			int resultCode = intent.getIntExtra("result_code", -1);
			projectionResultData = intent.getParcelableExtra("result_data");

			projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			ensureMediaProjection();
		}
		return rstCode;
	}

	/**
	 * Returns 0 on success, 2 when no permission result is stored and 3 when getMediaProjection
	 * throws. On success, mediaProjection is overwritten with the new instance.
	 */
	public int acquireMediaProjection(){
		int rstCode = 0;
		if(projectionResultData == null){
			LogS.e(logTag,"getMediaProjection failed, mProjectionResultData == null");
			return 2;
		}
		try {
			mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, projectionResultData);
			rstCode = 0;
			// The stop callback is registered only above API level 33, the same levels on which
			// stopMediaProjection clears the stored data.
			if(Build.VERSION.SDK_INT > 33) {
				ScreenRecordService.MediaProjectionCallback callback = new ScreenRecordService.MediaProjectionCallback();
				mediaProjection.registerCallback(callback, null);
			}
		} catch (Exception e) {
			LogS.e(logTag,"getMediaProjection failed, rstCode=3,e="+e.toString());
			e.printStackTrace();
			rstCode = 3;
		}
		return rstCode;
	}

	/**
	 * Skips the call when no data is stored and drops the return code.
	 */
	public void ensureMediaProjection(){
		if(projectionResultData != null) {
			acquireMediaProjection();
		}
	}

	public void stopMediaProjection() {
		TFFLogUtil.e(logTag, "mediaProjection.stop()");
		if(mediaProjection != null){
			mediaProjection.stop();
			mediaProjection = null;
		}
		// With the data cleared, acquireMediaProjection returns 2 until onStartCommand delivers a
		// new result.
		if(Build.VERSION.SDK_INT > 33) {
			projectionResultData = null;
			LogS.e(logTag,"stopMediaProjection: Build.VERSION.SDK_INT > 33, clear mProjectionResultData and request next time!!!");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return  null;
	}

	// 监听横竖屏切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TFFLogUtil.d(logTag, "--onConfigurationChanged-- call VideoRecordThread.isResolutionChanged = true");
		// Waits 600 ms on the calling thread before setting the flag, so VideoRecordThread sees
		// the change only after that delay.
		SystemClock.sleep(600);
		VideoRecordThread.isResolutionChanged = true;
	}

	public class LockScreenBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			TFFLogUtil.d(logTag, "LockScreenBroadcastReceiver -- onReceive action = " + action);
			if (action != null && action.equals(Intent.ACTION_SCREEN_OFF)) {
				// 1 marks the screen as off and 0 as on. Other or null actions leave the value
				// unchanged.
				VideoRecordThread.screenLockState = 1;
			} else if (action != null && action.equals(Intent.ACTION_SCREEN_ON)) {
				VideoRecordThread.screenLockState = 0;
			}
		}
	}

	private class MediaProjectionCallback extends MediaProjection.Callback {

		@Override
		public void onStop() {
			TFFLogUtil.e(logTag, "MediaProjectionCallback --- onStop, need stop Mirror and release MediaProjection");

			if (ClientApplication.getInstance().udpService != null) {
				ClientApplication.getInstance().udpService.stopMirror();
			}
			// stopMediaProjection nulls mediaProjection, so a later stop finds nothing left to
			// stop.
			stopMediaProjection();
		}
	}
}
