/*
 * Android Application subclass that, at process start, reads the real screen size and density,
 * stores device name, OS version and a tablet flag in GlobalData, and seeds two preference
 * defaults. getApplicationContext is overridden to return appContext, which init2 sets, so every
 * getSystemService call in the class works only after init2 has run from onCreate. The static
 * helpers compare current and previous values in GlobalData and move current into previous when
 * they differ, so each change is reported once. updateRecordResolution turns the real screen size,
 * a stored resolution mode and any receiver-imposed size into the recording width and height in
 * GlobalData.
 */
package com.torsavel.mobile.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.component.play.ScreenRecordService;
import com.torsavel.mobile.utils.LogS;
import com.torsavel.mobile.utils.SpUtils;
import com.torsavel.mobile.utils.TFFLogUtil;

import java.util.Arrays;

public class ClientApplication extends Application {
	/**
	 * Set in onCreate; getInstance builds a new object only if it is read before then.
	 */
	private static ClientApplication instance;
	public UdpService udpService;
	public ScreenRecordService screenRecordService;
	public Context appContext;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(base);
		TFFLogUtil.e("ClientApplication","attachBaseContext()");
	}

	@Override
	public Context getApplicationContext() {
		// Returns null until init2 assigns appContext.
		return appContext;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the real size is refreshed on a configuration change; RECORD_WIDTH and
		// RECORD_HEIGHT stay as they were until updateRecordResolution runs.
		WindowManager wm = (WindowManager)ClientApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		Display display =wm.getDefaultDisplay();

		Point outSize = new Point();
		display.getRealSize(outSize);
		GlobalData.REALSIZE_WIDTH = outSize.x;
		GlobalData.REALSIZE_HEIGHT = outSize.y;
		TFFLogUtil.e("ClientApplication","onConfigurationChanged()  REALSIZE_WIDTH="+outSize.x+", REALSIZE_HEIGHT="+outSize.y);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		init2(this);
	}

	public void init2(Context context){
		TFFLogUtil.e("ClientApplication","init() context="+context);
		appContext = context;

		// Works because instance was set in onCreate and appContext was assigned just above.
		WindowManager wm = (WindowManager)ClientApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display =wm.getDefaultDisplay();

		int[] m_whd = new int[3];
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Point outSize = new Point();
		display.getRealSize(outSize);
		int realW = outSize.x;
		int realH = outSize.y;
		// Recording size is stored long side first whatever the orientation, so a 1080x2400
		// portrait screen gives RECORD_WIDTH 2400 and RECORD_HEIGHT 1080.
		int longSide = Math.max(realW, realH);
		int shortSide = Math.min(realW, realH);

		m_whd[0] = longSide;
		m_whd[1] = shortSide;
		m_whd[2] = metrics.densityDpi;

		GlobalData.REALSIZE_WIDTH = realW;
		GlobalData.REALSIZE_HEIGHT = realH;


		GlobalData.DEVICE_NAME = android.os.Build.BRAND + " "+android.os.Build.MODEL;
		GlobalData.DEVICE_OS_VERSION = android.os.Build.VERSION.RELEASE;

		GlobalData.DEVICE_DPI_v2 = m_whd[2];
		GlobalData.RECORD_WIDTH = m_whd[0];
		GlobalData.RECORD_HEIGHT = m_whd[1];

		LogS.e("ClientApplication","getDeviceInfo() info:"
				+"DEVICE_DPI_v2="+GlobalData.DEVICE_DPI_v2
				+"DEVICE_NAME="+GlobalData.DEVICE_NAME
				+",DEVICE_OS_VERSION="+GlobalData.DEVICE_OS_VERSION
				+"\nRECORD_WIDTH="+GlobalData.RECORD_WIDTH
				+",RECORD_HEIGHT="+GlobalData.RECORD_HEIGHT+"\n");

		// Both the large and xlarge screen size classes count as a tablet.
		if ((getInstance().getApplicationContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			GlobalData.is_PadDevice = true;
		} else {
			GlobalData.is_PadDevice = false;
		}

		// A stored 0 is replaced, giving 1 for the first key and 2 for the second; other values
		// are left alone.
		int hd_switch = SpUtils.getIntParam("spkey_hd_switch");
		int screenon_switch = SpUtils.getIntParam("spkey_screenon_switch");
		if (hd_switch == 0) {
			SpUtils.setParam("spkey_hd_switch", 1);
		}
		if (screenon_switch == 0) {
			SpUtils.setParam("spkey_screenon_switch", 2);
		}

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	public static ClientApplication getInstance() {
		if (instance == null) {
			instance = new ClientApplication();
		}
		return instance;
	}
	
	/**
	 * Both calls only ask the VM to collect garbage and run pending finalizers; neither blocks
	 * until memory is freed.
	 */
	public static void forceGc() {
		System.gc();
		System.runFinalization();
	}
	
	/**
	 * Returns true at most once per change, because it copies current into previous. A second call
	 * with no new size returns false.
	 */
	public static boolean checkAppointSizeChanged() {
		if (GlobalData.cur_AppointWidth == GlobalData.pre_AppointWidth 
				&& GlobalData.cur_AppointHeight == GlobalData.pre_AppointHeight) {
			return false;
		} else {
			GlobalData.pre_AppointWidth = GlobalData.cur_AppointWidth;
			GlobalData.pre_AppointHeight = GlobalData.cur_AppointHeight;
			return true;
		}
	}
	
	
	/**
	 * Returns 0 when nothing changed or the previous count was 0, 1 when the count crosses 3 in
	 * either direction, and 2 when it changes without crossing. For example, 2 to 4 gives 1, 3 to
	 * 5 gives 2, and 0 to 4 gives 0 but still stores 4 as previous.
	 */
	public static int checkScreenCountChanged() {
		int isChanged = 0;
		
		if (GlobalData.cur_receiverScreenCount != GlobalData.pre_receiverScreenCount) {
			if (GlobalData.pre_receiverScreenCount == 0) {
				isChanged = 0;
			} else {
				if (GlobalData.pre_receiverScreenCount >= 3
						&& GlobalData.cur_receiverScreenCount < 3) {
					isChanged = 1;
				} else if (GlobalData.pre_receiverScreenCount < 3
						&& GlobalData.cur_receiverScreenCount >= 3) {
					isChanged = 1;
				} else {
					isChanged = 2;
				}
	        }
			Log.i("screen_count", "isScreenCountChaged() "
					+ "isChaged=" + isChanged
					+ ", pre_receiverScreenCount=" + GlobalData.pre_receiverScreenCount
					+ ", cur_receiverScreenCount=" + GlobalData.cur_receiverScreenCount);
			GlobalData.pre_receiverScreenCount = GlobalData.cur_receiverScreenCount;
		} else {
			isChanged = 0;
		}
		
		return isChanged;
	}
	
	public void updateRecordResolution() {
		int m_whd[] = new int[3];
		TFFLogUtil.e("tag_portrait", "setResolutionSet_v2() "
				+ "enter"
				+ ": RECORD_WIDTH = " + GlobalData.RECORD_WIDTH
				+ ", RECORD_HEIGHT = " + GlobalData.RECORD_HEIGHT);
		
		// The mode is read with a default of 1 when no value is stored.
		int resolution_mode = SpUtils.getParam("spkey_resolution", 1);

		int x, y;
		Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		Point outSize = new Point();
		display.getRealSize(outSize);
		x = outSize.x;
		y = outSize.y;
		int w, h, x2, y2;
		int cur_AppointWidth = GlobalData.cur_AppointWidth;
		int cur_AppointHeight = GlobalData.cur_AppointHeight;
		// Only the values 1 and 2 mean the receiver appointed a size.
		boolean isReceiverAppointWH = (GlobalData.receiver_has_AppointSenderWH == 1 
						|| GlobalData.receiver_has_AppointSenderWH == 2) ? true : false;
		if (isReceiverAppointWH || GlobalData.receiver_atv == 1
				|| GlobalData.adjust_bitrate == 1 || resolution_mode == 3) {
			// With an appointed size, h is its short side on a landscape screen and its long side
			// on a portrait one. The appointed size also becomes the bounding box x2 by y2.
			h = (x > y) ? Math.min(cur_AppointWidth, cur_AppointHeight) : Math.max(cur_AppointWidth, cur_AppointHeight);
			x2 = cur_AppointWidth;
			y2 = cur_AppointHeight;
		} else {
			// Mode 0 on a 1920x1080 landscape screen gives h = 1080*960/1920 = 540. Portrait
			// screens use a fixed h of 960.
			if (resolution_mode == 0) {
				if (x > y) {
					if (x > 960) {
						h = y * 960/x;
					} else {
						h = y;
					}
				} else {
					h = 960;
				}
				x2 = 960;
				y2 = 540;
			} else if (resolution_mode == 1) {
				// On a 2400x1080 landscape screen this gives h = 1080*1600/2400 = 720. Portrait
				// gives 1280 when the height exceeds 1280 and 1080 otherwise.
				if (x > y) {
					if (x > 1600) {
						h = y * 1600/x;
					} else {
						h = y;
					}
				} else {
					if (y > 1280) {
						h = 1280;
					} else {
						h = 1080;
					}
				}
				x2 = 1920;
				y2 = 1080;
			} else if (resolution_mode == 2) {
				if (x > y) {
					if (x > 1920) {
						h = y * 1920/x;
					} else {
						h = y;
					}
				} else {
					if (y > 1920) {
						h = 1920;
					} else {
						h = y;
					}
					// This overrides the 1920 cap above. A 1440x3200 portrait screen gives h =
					// 3200*1080/1440 = 2400.
					if (x > 1080) {
						h = y * 1080/x;
					}
				}
				x2 = 1920;
				y2 = 1080;
			} else {
				// Reached only for modes outside 0 to 3, because mode 3 takes the first branch.
				// With h = 0, w becomes (0+15) & ~15 = 0, so the size stays 0x0.
				h = 0;
				x2 = cur_AppointWidth;
				y2 = cur_AppointHeight;
			}
		}
		// width keeps the screen's aspect ratio, rounded up to a multiple of 16
		w = (x * h / y + 15) &~ 0x0000000F;
		// A 1920x1080 screen with h = 540 gives w = (960+15) & ~15 = 960, so the long side is 960
		// and the short side 540.
		m_whd[0] = Math.max(w, h);
		m_whd[1] = Math.min(w, h);
		m_whd[2] = 1;
		
		// Scales the size down to fit the bounding box and keeps the aspect ratio. For example,
		// 1920x1080 inside a 1280x720 box becomes 1280 by 1280*1080/1920 = 720. The w > 0 and h >
		// 0 check keeps the divisions from dividing by zero.
		if (w > 0 && h > 0 && (isReceiverAppointWH || resolution_mode == 3)) {
			if (Math.max(w, h) > Math.max(x2, y2)) {
				m_whd[0] = Math.max(x2, y2);
				m_whd[1] = Math.max(x2, y2) * Math.min(w, h)/Math.max(w, h);
			} else if (Math.min(w, h) > Math.min(x2, y2)) {
				m_whd[0] = Math.min(x2, y2) *Math.max(w, h)/Math.min(w, h);
				m_whd[1] = Math.min(x2, y2);
			}
		}
		// These caps hold the long side at 1920 and the short side at 1080. Each rescales the
		// other side from the w:h ratio.
		if (m_whd[0] > 1920) {
			m_whd[0] = 1920;
			m_whd[1] = 1920 * Math.min(w, h)/Math.max(w, h);
		}
		if (m_whd[1] > 1080) {
			m_whd[1] = 1080;
			m_whd[0] = 1080 * Math.max(w, h)/Math.min(w, h);
		}
		// The long side is floored to a multiple of 16 and the short side to an even number, so
		// 1278x719 becomes 1264x718.
		m_whd[0] = m_whd[0] - m_whd[0]%16;
		m_whd[1] = m_whd[1] - m_whd[1]%2;
		
		Log.i("print_wh", "resolution_mode="+resolution_mode 
				+ "isReceiverAppointWH=" + isReceiverAppointWH
				+ ", x=" + x + ", y=" + y
				+ ", x2=" + x2 + ", y2=" + y2
				+ ", w=" + w + ", h=" + h
				+ ", m_whd=" + Arrays.toString(m_whd));

		TFFLogUtil.e("tag_portrait", "setResolutionSet_v2() "
				+ "before call isScreenOriatationPortrait()");

		boolean is_portrait = false;

		// In portrait the short side becomes the width. Otherwise the long side stays the width.
		if ((getInstance().getApplicationContext().getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT)) {
			is_portrait = true;
		} else {
			is_portrait = false;
		}

		TFFLogUtil.e("tag_portrait", "setResolutionSet_v2() "
				+ "after call isScreenOriatationPortrait()"
				+ " is_portrait=" + is_portrait);

		if (is_portrait) {
			GlobalData.RECORD_WIDTH = m_whd[1];
			GlobalData.RECORD_HEIGHT = m_whd[0];
		} else {
			GlobalData.RECORD_WIDTH = m_whd[0];
			GlobalData.RECORD_HEIGHT = m_whd[1];
		}
		// Always 1 here, replacing the densityDpi that init2 stored.
		GlobalData.DEVICE_DPI_v2 = m_whd[2];

		TFFLogUtil.e("tag_portrait", "setResolutionSet_v2() "
				+ "exit:"
				+ " RECORD_WIDTH=" + GlobalData.RECORD_WIDTH
				+ ",RECORD_HEIGHT=" + GlobalData.RECORD_HEIGHT
				+ ",isShuPing=" + is_portrait
				+ ",DEVICE_DPI_v2=" + GlobalData.DEVICE_DPI_v2);
	}
	
}
