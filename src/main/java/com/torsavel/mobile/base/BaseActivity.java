/*
 * Abstract base activity that wires one broadcast receiver for connectivity and Wi-Fi events into
 * the overridable hooks networkChanged, networkOnConnection and wifiOn. It also keeps an optional
 * message handler, registered in HandlerManager under the caller's class hash code, whose messages
 * reach handleMessages. onCreate must run initHandler (where a subclass usually calls getHandler),
 * then register the receiver and the ActivityTracker entry, all before super.onCreate. onDestroy
 * undoes each of these. Lifecycle flags and a list of shown toasts are kept for subclasses.
 */
package com.torsavel.mobile.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.torsavel.mobile.R;
import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.common.ActivityTracker;
import com.torsavel.mobile.common.What;
import com.torsavel.mobile.utils.LogS;
import com.torsavel.mobile.utils.InputMethodUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set true in onResume and false in onPause, so it is true only while the activity is resumed.
     */
    public boolean isInFront = false;
    /**
     * Codes passed to networkOnConnection from the NETWORK_STATE_CHANGED_ACTION branch of the
     * receiver.
     */
    public static final int NETWORK_CONNECTING = 1;
    public static final int NETWORK_COMPLETED = 2;
    public static final int NETWORK_UNCONNECTED = 3;

    private Toast mToast;
    /**
     * Every toast from showToast is added here, and the list is emptied only by clearToast.
     */
    private List<Toast> toastList = new ArrayList<>();
    private BaseActivityHandler mHandler;
    private String childName;
    /**
     * Set in onDestroy and reset in onResume; while true the receiver drops every broadcast.
     */
    private boolean isDestroy;
    protected boolean isWifiConnected;

    /**
     * This class only reads it: a Wi-Fi enabled broadcast shows its toast and calls wifiOn only
     * when the value is above zero, so a subclass must set it first.
     */
    protected long wifiOpenTime = 0;


    /**
     * Set only after super.onStop returns and cleared in onStart.
     */
    public boolean isStoped;


    /**
     * Forwards to handleMessages, which sees What.ACTIVITY_GONE in place of the real code once
     * BaseHandler finds the activity finishing or collected.
     */
    private final class BaseActivityHandler extends BaseHandler {
        public BaseActivityHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, int what) {
            BaseActivity.this.handleMessages(msg, what);
        }
    }


    /**
     * Handles the three actions added in registerReceiver, each in its own branch.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Detailed state from the previous NETWORK_STATE_CHANGED_ACTION broadcast; it persists
        // across calls because the receiver object lives as long as the activity.
        DetailedState lastDetailedState;
        // Receiver-local copy of the Wi-Fi check from getNetworkStatus, used only in the log line;
        // it does not reach isWifiConnected.
        boolean wifiConnected;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts still queued after onDestroy are ignored.
            if (isDestroy)
                return;
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean status = getNetworkStatus();
                Log.i("network_receiver", "onReceive() case1 action=" + action + ", wifiConnectState=" + wifiConnected + ", state=" + status);
                if (status != wifiConnected) {
                    wifiConnected = status;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Log.i("network_receiver", "onReceive() case2 " + "action=" + action);
                // A broadcast without network info leaves every flag and lastDetailedState
                // unchanged.
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    DetailedState state = networkInfo.getDetailedState();
                    Log.i("network_receiver", "onReceive() case2.1 getDetailedState()=" + state);
                    // DISCONNECTED and CONNECTED first update the flags through networkChanged and
                    // then notify the subclass; CONNECTING only notifies.
                    if (state == DetailedState.DISCONNECTED) {
                        networkChanged(false);
                        BaseActivity.this.networkOnConnection(NETWORK_UNCONNECTED);
                    } else if (state == DetailedState.CONNECTING) {
                        BaseActivity.this.networkOnConnection(NETWORK_CONNECTING);
                    } else if (state == DetailedState.CONNECTED) {
                        networkChanged(true);
                        BaseActivity.this.networkOnConnection(NETWORK_COMPLETED);

                    } else if (state == DetailedState.DISCONNECTED && lastDetailedState == DetailedState.AUTHENTICATING) {
                        BaseActivity.this.networkOnConnection(NETWORK_UNCONNECTED);
                    }
                    // Recorded for every broadcast that carries network info, whichever branch
                    // ran.
                    lastDetailedState = state;
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.i("network_receiver", "onReceive() case3 action=" + action + ", wifiState=" + wifiState + ", wifiOpenTime=" + wifiOpenTime);
                // Wi-Fi states other than disabled and enabled show nothing.
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        showToast(getString(R.string.wifi_state_disabled));
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        if (wifiOpenTime > 0) {
                            showToast(getString(R.string.wifi_state_enabled));
                            wifiOn();
                        }
                        break;
                }
            } else {
                Log.i("network_receiver", "onReceive() case4 action=" + action + ", childName=" + childName);
            }
        }
    };

    /**
     * Keeps the instance flag and the process-wide GlobalData flag equal, so an override should
     * call super.
     */
    protected void networkChanged(boolean isWifiConnected) {
        this.isWifiConnected = isWifiConnected;
        GlobalData.isWiFiConnected = isWifiConnected;
        LogS.d("isWifiConnected=" + isWifiConnected);
    }

    protected void wifiOn() {
    }

    protected void networkOnConnection(int networkState) {
    }

    protected void loadingDialogOnDismiss(int from) {
    }


    /**
     * Called from onCreate before the receiver is registered and before super.onCreate.
     */
    public abstract void initHandler();

    /**
     * Creates a new short toast on each call, shows it and records it for clearToast; mToast
     * points only to the latest one.
     */
    protected void showToast(String text) {
        mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        mToast.show();
        toastList.add(mToast);
    }

    protected void showToast(int id) {
        mToast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
        mToast.show();
        toastList.add(mToast);
    }

    protected void clearToast() {
        for (Toast toast : toastList) {
            if (toast != null) {
                toast.cancel();
            }
        }
        toastList.clear();
    }


    protected void sendHandlerMessage(int what, Object obj) {
        // Takes a pooled Message and sends it with no delay through the chain below.
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        sendHandlerMessage(message);
    }

    protected void sendHandlerPost(Runnable r) {
        sendHandlerPostDelayed(r, 0);
    }

    protected void sendHandlerPostDelayed(Runnable r, long delayMillis) {
        // Without a handler (getHandler never called, or dropped after ACTIVITY_GONE or onDestroy)
        // the runnable is silently discarded.
        if (mHandler == null)
            return;
        mHandler.postDelayed(r, delayMillis);
    }

    protected void sendHandlerMessage(Message message) {
        sendHandlerMessageDelayed(message, 0);
    }

    protected void sendHandlerMessageDelayed(Message message, long delayMillis) {
        if (mHandler == null)
            return;
        mHandler.sendMessageDelayed(message, delayMillis);
    }

    protected void sendHandlerEmptyMessage(int what) {
        sendHandlerEmptyMessageDelayed(what, 0);
    }

    protected void sendHandlerEmptyMessageDelayed(int what, long delayMillis) {
        if (mHandler == null)
            return;
        mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * An override that skips super loses the finish on EXIT_APP and the handler cleanup on
     * ACTIVITY_GONE.
     */
    public void handleMessages(Message msg, int what) {
        // 4097 asks the activity to finish
        if (what == What.EXIT_APP) {
            finish();
            return;
        }
        // -1 means the owner of the handler is gone
        if (what == What.ACTIVITY_GONE) {
            // Same cleanup as onDestroy; afterwards every sendHandler call is a no-op until
            // getHandler creates a new handler.
            if (mHandler != null) {
                LogS.d("removeCallbacksAndMessages && removeHandler");
                mHandler.removeCallbacksAndMessages(null);
                HandlerManager.getInstance().removeHandler(mHandler);
                mHandler = null;
            }
            return;
        }
    }

    /**
     * Lazily creates the handler once. getClazzHashCode(2) reads the stack frame of getHandler's
     * caller, so a call from MainActivity.initHandler registers under MainActivity's class hash
     * code. A second live instance of the same class replaces the first one's entry.
     */
    protected Handler getHandler() {
        if (mHandler == null) {
            mHandler = new BaseActivityHandler(this);
            int hashcode = HandlerManager.getInstance().getClazzHashCode(2);
            HandlerManager.getInstance().addHandler(hashcode, mHandler);
        }
        return mHandler;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Frame 1 is the method that called this onCreate, normally a subclass's onCreate calling
        // super, e.g. "com.x.MainActivity" becomes "MainActivity" after the last dot; a name
        // without a dot gives index -1 and is kept whole.
        childName = new Throwable().getStackTrace()[1].getClassName();
        int index = childName.lastIndexOf(".");
        childName = childName.substring(index < 0 ? 0 : (index + 1));
        LogS.d("childName=" + childName);
        initHandler();
        registerReceiver();
        ActivityTracker.registerActivity(this);
        super.onCreate(savedInstanceState);
    }

    protected void onStart() {
        LogS.d("childName=" + childName);
        isStoped = false;
        super.onStart();
    }

    protected void onResume() {
        LogS.d("childName=" + childName);
        isDestroy = false;
        // Points the shared GlobalData reference at the most recently resumed activity; nothing
        // here clears it.
        GlobalData.AliveActivity = this;
        isInFront = true;
        super.onResume();
    }

    protected void onPause() {
        LogS.d("childName=" + childName);
        isInFront = false;
        super.onPause();
    }

    protected void onStop() {
        LogS.d("childName=" + childName);
        super.onStop();
        isStoped = true;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on this activity's own context, so it must be unregistered in onDestroy.
        registerReceiver(mReceiver, filter);
    }

    protected void onDestroy() {
        LogS.d("childName=" + childName);
        isDestroy = true;
        // Removing all callbacks and messages (null matches all) stops queued work from running
        // after destruction.
        if (mHandler != null) {
            LogS.d("removeCallbacksAndMessages && removeHandler");
            mHandler.removeCallbacksAndMessages(null);
            HandlerManager.getInstance().removeHandler(mHandler);
            mHandler = null;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is ignored so destruction always reaches super.onDestroy.
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException ex) {
        }
        ActivityTracker.unregisterActivity(this);
        super.onDestroy();
    }

    public void finish() {
        LogS.d("childName=" + childName);
        // Hides the keyboard for the focused view before the activity closes.
        InputMethodUtils.hideSoftInput(this, getCurrentFocus());
        super.finish();
    }

    /**
     * True only when an active network exists and its type is Wi-Fi; mobile data or no network
     * gives false.
     */
    protected boolean getNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        boolean isWiFi = activeNetInfo != null && ConnectivityManager.TYPE_WIFI == activeNetInfo.getType();
        return isWiFi;
    }


}
