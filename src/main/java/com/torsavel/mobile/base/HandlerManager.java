/*
 * Process-wide registry of handlers keyed by the hash code of a Class object, so code can message
 * one screen by class key or broadcast to all. Keys come from getClazzHashCode, which reads a
 * class name from the call stack and also records a simple-name mapping used only to make log
 * lines readable. Base activities and fragments add their handler when created and remove it when
 * destroyed or gone.
 */
package com.torsavel.mobile.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.torsavel.mobile.utils.LogS;

import java.util.HashMap;
import java.util.Map;

public class HandlerManager {
    static final String TAG = "HandlerManager";

    /**
     * Holder class: the instance is built on the first getInstance call, and JVM class
     * initialization creates it only once.
     */
    private static final class HandlerManagerHolder {
        private static final HandlerManager instance = new HandlerManager();
    }

    public static HandlerManager getInstance() {
        return HandlerManagerHolder.instance;
    }

    private HandlerManager() {
    }

    /**
     * At most one handler per key; adding under an existing key replaces the old handler.
     */
    private SparseArray<Handler> handlerManager = new SparseArray<Handler>();
    /**
     * Simple class name to hash code, used only by getHolderkey; entries are never removed, and
     * two classes with the same simple name overwrite each other.
     */
    private HashMap<String, Integer> handlerHolder = new HashMap<String, Integer>();//for log

    public void addHandler(int clsHashCode, Handler handler) {
        handlerManager.put(clsHashCode, handler);
        LogS.d("Holder=" + getHolderkey(clsHashCode));
    }

    public void removeHandler(Handler handler) {
        LogS.d();
        // SparseArray.indexOfValue compares by reference and finds only the first match; a handler
        // already replaced under its key is not found, and the call does nothing.
        int index = handlerManager.indexOfValue(handler);
        if (index >= 0)
            handlerManager.removeAt(index);
    }

    public void removeMessages(int what) {
        for (int i = 0; i < handlerManager.size(); i++) {
            Handler handler = handlerManager.valueAt(i);
            if (handler != null)
                handler.removeMessages(what);
        }
    }

    public void sendMessage(int clsHashCode, Message message) {
        sendMessageDelayed(clsHashCode, message, 0);
    }

    public void sendEmptyMessageDelayed(int clsHashCode, int what, long delayMillis) {
        // Unknown keys are ignored; a key mapped to null also sends nothing.
        if (handlerManager.indexOfKey(clsHashCode) >= 0) {
            Log.d(TAG, "sendEmptyMessageDelayed : clsHashCode = " + clsHashCode + ", what = " + what);
            Handler handler = handlerManager.get(clsHashCode);
            if (handler == null) {
                return;
            }
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        // Sends the same empty message code to every registered handler.
        for (int i = 0; i < handlerManager.size(); i++) {
            Handler handler = handlerManager.valueAt(i);
            if (handler != null)
                handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public void sendMessageDelayed(int clsHashCode, Message message, long delayMillis) {
        if (handlerManager.indexOfKey(clsHashCode) >= 0) {
            Log.d(TAG, "sendMessageDelayed : clsHashCode = " + clsHashCode + ", message.what = " + message.what);
            Handler handler = handlerManager.get(clsHashCode);
            if (handler == null) {
                return;
            }
            // The caller's Message is queued as is, so it must not already be queued elsewhere.
            handler.sendMessageDelayed(message, delayMillis);
        }
    }

    public void sendMessage(Message message) {
        sendMessageDelayed(message, 0);
    }

    public void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        sendMessage(message);
    }

    public void sendMessage(int clsHashCode, int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        sendMessage(clsHashCode, message);
    }

    public void sendEmptyMessage(int what) {
        sendEmptyMessageDelayed(what, 0);
    }

    public void sendEmptyMessage(int clsHashCode, int what) {
        sendEmptyMessageDelayed(clsHashCode, what, 0);
    }

    public void sendMessageDelayed(Message message, long delayMillis) {
        for (int i = 0; i < handlerManager.size(); i++) {
            Handler handler = handlerManager.valueAt(i);
            if (handler != null)
                handler.sendMessageDelayed(Message.obtain(message), delayMillis);
        }
    }

    /**
     * Reverse lookup by linear scan; when no name was recorded, the number itself is returned as
     * text, e.g. 12345 gives "12345".
     */
    public String getHolderkey(int clsHashCode) {
        for (Map.Entry<String, Integer> entry : handlerHolder.entrySet()) {
            if (clsHashCode == entry.getValue()) {
                return entry.getKey();
            }
        }
        return clsHashCode + "";
    }

    public int getClazzHashCode(int layer) {
        //layer=0:getClazzHashCode,layer=1:getHandler,layer=2:the caller of getHandler
        int hashcode = 0;
        // Frame index follows the call chain, so from getHandler layer 2 names the class whose
        // method called getHandler, e.g. "com.x.MainActivity".
        String classPathName = new Throwable().getStackTrace()[layer].getClassName();
        try {
            // Class does not override hashCode, so the key is the identity hash of the Class
            // object: shared by all instances of a class, stable within one process, not across
            // runs.
            hashcode = Class.forName(classPathName).hashCode();
            int index = classPathName.lastIndexOf(".");
            String className = classPathName.substring(index < 0 ? 0 : (index + 1));
            handlerHolder.put(className, hashcode);
            LogS.d("className=%s,hashCode=%s", className, hashcode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Stays 0 if the class cannot be loaded, so such callers would all share key 0.
        return hashcode;
    }

}
