/*
 * Abstract base fragment with the same handler and toast helpers as the base activity, plus a
 * connectivity receiver registered on the host activity. onCreate runs initHandler and registers
 * the receiver before super.onCreate, and onDestroy removes both. The receiver forwards events
 * only while isNeedReceiveNetworkStatus is true. Connection progress comes from Wi-Fi supplicant
 * states mapped to the NETWORK_ codes. Hiding the fragment cancels its toasts.
 */
package com.torsavel.mobile.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torsavel.mobile.common.What;
import com.torsavel.mobile.utils.LogS;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {
    public static final int NETWORK_CONNECTING = 1;
    public static final int NETWORK_COMPLETED = 2;
    public static final int NETWORK_UNCONNECTED = 3;
    private String childName;
    private Toast mToast;
    protected boolean isWifiConnected;
    /**
     * False by default, so a subclass must set it to receive any network callback, even though the
     * receiver is always registered.
     */
    protected boolean isNeedReceiveNetworkStatus;
    /**
     * Mirrors the last value given to onHiddenChanged.
     */
    protected boolean isHiden;
    /**
     * Stored by setRootView; this class does not read it.
     */
    public View root;

    private BaseFragmentHandler mHandler;

    private final class BaseFragmentHandler extends BaseHandler {
        public BaseFragmentHandler(Fragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg, int what) {
            BaseFragment.this.handleMessages(msg, what);
        }
    }

    /**
     * Every toast from showToast, emptied by clearToast, which runs whenever the fragment is
     * hidden.
     */
    private List<Toast> toastList = new ArrayList<>();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (!isNeedReceiveNetworkStatus)
                return;
            // 网络状态变化
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Unlike the base activity receiver, a connectivity change here updates
                // isWifiConnected directly through networkChanged.
                networkChanged(getNetworkStatus());
            }
            // wifi状态变化
            else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                SupplicantState state = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                LogS.d("SUPPLICANT_STATE_CHANGED_ACTION:state=" + state);
                // Associating and handshake steps report connecting, GROUP_HANDSHAKE or COMPLETED
                // report completed, DISCONNECTED or SCANNING report unconnected; any other state,
                // such as AUTHENTICATING, is ignored.
                if (state == SupplicantState.ASSOCIATING || state == SupplicantState.ASSOCIATED || state == SupplicantState.FOUR_WAY_HANDSHAKE) {
                    networkOnConnection(NETWORK_CONNECTING);
                } else if (state == SupplicantState.GROUP_HANDSHAKE || state == SupplicantState.COMPLETED) {
                    networkOnConnection(NETWORK_COMPLETED);
                } else if (state == SupplicantState.DISCONNECTED || state == SupplicantState.SCANNING) {
                    networkOnConnection(NETWORK_UNCONNECTED);
                }

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Frame 1 is normally the subclass onCreate that called super; the package prefix is cut
        // off at the last dot, as in the base activity.
        childName = new Throwable().getStackTrace()[1].getClassName();
        int index = childName.lastIndexOf(".");
        childName = childName.substring(index < 0 ? 0 : (index + 1));
        LogS.d("childName=" + childName);
        // The handler and receiver are set up before super.onCreate; the receiver uses
        // getActivity(), so the fragment must already be attached.
        initHandler();
        registerReceiver();
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        LogS.d("childName=" + childName);
        super.onResume();
    }

    @Override
    public void onPause() {
        LogS.d("childName=" + childName);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHiden = hidden;
        // Cancels every pending toast when the fragment is hidden; showing it again does not
        // restore them.
        if (hidden) {
            clearToast();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        LogS.d("childName=" + childName);
        // Drops queued messages and the HandlerManager entry so nothing reaches a destroyed
        // fragment.
        if (mHandler != null) {
            LogS.d("removeCallbacksAndMessages && removeHandler");
            mHandler.removeCallbacksAndMessages(null);
            HandlerManager.getInstance().removeHandler(mHandler);
            mHandler = null;
        }
        try {
            if (mReceiver != null) {
                // Unregisters from the same host activity used in registerReceiver; an
                // IllegalArgumentException for a receiver that is not registered is ignored.
                getActivity().unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException ex) {
        }
        super.onDestroy();
    }

    /**
     * Listens for general connectivity changes and Wi-Fi supplicant state changes only.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(mReceiver, filter);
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
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        sendHandlerMessage(message);
    }

    protected void sendHandlerPost(Runnable r) {
        sendHandlerPostDelayed(r, 0);
    }

    protected void sendHandlerPostDelayed(Runnable r, long delayMillis) {
        // Without a handler the runnable is discarded without error.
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

    protected void showToast(String text) {
        // Uses the host activity as context, records the toast for clearToast and keeps the latest
        // in mToast.
        mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        mToast.show();
        toastList.add(mToast);
    }

    protected void showToast(int id) {
        mToast = Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT);
        mToast.show();
        toastList.add(mToast);
    }


    /**
     * True only when the active network exists and is Wi-Fi.
     */
    protected boolean getNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        boolean isWiFi = activeNetInfo != null && ConnectivityManager.TYPE_WIFI == activeNetInfo.getType();
        return isWiFi;
    }

    /**
     * Updates only this fragment's flag, not GlobalData.
     */
    protected void networkChanged(boolean isWifiConnected) {
        this.isWifiConnected = isWifiConnected;
        LogS.d("isWifiConnected=" + isWifiConnected);
    }

    protected void networkOnConnection(int networkState) {
    }

    /**
     * Only ACTIVITY_GONE is handled here; an override should call super to keep the handler
     * cleanup.
     */
    protected void handleMessages(Message msg, int what) {
        // -1 means the owner of the handler is gone
        if (what == What.ACTIVITY_GONE) {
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
     * The stack frame two levels above getClazzHashCode is getHandler's caller, usually the
     * subclass's initHandler, so that class's hash code becomes the registry key.
     */
    protected Handler getHandler() {
        if (mHandler == null) {
            mHandler = new BaseFragmentHandler(this);
            int hashcode = HandlerManager.getInstance().getClazzHashCode(2);
            HandlerManager.getInstance().addHandler(hashcode, mHandler);
        }
        return mHandler;
    }

    public abstract void initHandler();

    public void setRootView(View root) {
        this.root = root;
    }
}
