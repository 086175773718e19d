/*
 * Reports an SDK level through getSdkLevel, which returns JELLY_BEAN_MR1 on every call whatever
 * the device brand.
 */
package com.torsavel.mobile.utils;

import android.os.Build;

public class DeviceProfile {

    private static int cachedSdkLevel;

    static {
        cachedSdkLevel = -1;
    }

    /**
     * @return sdk level on devices
     */
    public static int getSdkLevel() {
        // -1 marks the cache as unfilled; the static block sets it before any call, so only the
        // first call runs the brand check.
        if (cachedSdkLevel == -1) {
            if (Build.BRAND.equalsIgnoreCase("ADOC")) {
                cachedSdkLevel = Build.VERSION_CODES.BASE;
            } else {
                cachedSdkLevel = Build.VERSION_CODES.JELLY_BEAN;
            }
        }
        // the detected value is always overridden
        cachedSdkLevel = Build.VERSION_CODES.JELLY_BEAN_MR1;
        return Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
