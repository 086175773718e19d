/*
 * Two unrelated static helpers: one hides the soft keyboard for an activity's window, the other
 * finds a local address of the wanted IP family.
 */
package com.torsavel.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class InputMethodUtils {

    public static void hideSoftInput(Activity activity, View view) {
        // With no view given, the decor view's token is used, which belongs to the activity's own
        // window.
        View v = view != null ? view : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /** This device's first address (IPv4, or IPv6 when ipv6) on an interface that is up and not loopback; "" if none. */
    public static String getIpAddress(boolean ipv6) {
        try {
            // Interfaces and addresses are tried in the order the system lists them, and the first
            // match wins, so with several networks up the result depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (ipv6 ? address instanceof Inet6Address : address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is printed and ends in the empty-string result
            // below.
            e.printStackTrace();
        }
        return "";
    }
}
