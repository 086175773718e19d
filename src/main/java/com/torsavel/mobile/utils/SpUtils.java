/*
 * Keeps settings in one private SharedPreferences file, storing every value as its string form and
 * parsing it back on read by the type of the default the caller supplies. The preferences object
 * is looked up once and cached, so later calls do not use their context for that lookup. The
 * overloads without a Context use the application context from ClientApplication.getInstance().
 */
package com.torsavel.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsavel.mobile.ui.ClientApplication;

/**
 * 数据存储的类，主要是存储在sharepref中
 */

public class SpUtils {

    /**
     * Filled on first use by getSpfs; all reads and writes go through it.
     */
    private static SharedPreferences mSp;
    private static final String FILE_NAME = "TouPingTransmit";

    /**
     * 根据常量类中的常量名、默认的值， 获取常量值
     *
     * @param defaultValue 默认值
     * @return 存放的时候是string， 因为根据default类型来判断转化为什么类型
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParam(Context context, String packageKey, T defaultValue) {
        // A missing key falls back to the default's own string form. For example, after
        // setParam("n", 5) stores "5", getParam("n", 0) returns Integer 5. Text that does not
        // parse, such as "abc" read with an Integer default, throws NumberFormatException, while
        // Boolean.parseBoolean turns anything but "true" in any case into false.
        String strNewValue = getSpfs(context).getString(packageKey, defaultValue + "");
        Class clazz = String.class;
        Object object = strNewValue;
        if (defaultValue != null) {
            clazz = defaultValue.getClass();
        }
        if (defaultValue instanceof String) {
            return (T) clazz.cast(object);
        } else if (defaultValue instanceof Boolean) {
            object = Boolean.parseBoolean(strNewValue);
            return (T) clazz.cast(object);
        } else if (defaultValue instanceof Integer) {
            object = Integer.parseInt(strNewValue);
            return (T) clazz.cast(object);
        } else if (defaultValue instanceof Double) {
            object = Double.parseDouble(strNewValue);
            return (T) clazz.cast(object);
        } else if (defaultValue instanceof Float) {
            object = Float.parseFloat(strNewValue);
            return (T) clazz.cast(object);
        } else if (defaultValue instanceof Long) {
            object = Long.parseLong(strNewValue);
            return (T) clazz.cast(object);
        }
        // A null default or an unlisted type such as Short returns the default and ignores the
        // stored value.
        return defaultValue;
    }

    public static <T> T getParam(String packageKey, T defaultValue) {
        Context context = ClientApplication.getInstance().getApplicationContext();
        return getParam(context, packageKey, defaultValue);
    }

    public static boolean getBooleanParam(String key) {
        return SpUtils.getParam(key, Boolean.FALSE);
    }

    public static String getParam(String key) {
        Context context = ClientApplication.getInstance().getApplicationContext();
        return getSpfs(context).getString(key, "");
    }

    public static int getIntParam(String key) {
        return SpUtils.getParam(key, 0);
    }

    private static SharedPreferences getSpfs(Context context) {
        if (mSp == null) {
            mSp = context.getApplicationContext().getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
        }
        return mSp;
    }

    /**
     * 根据常量类中的常量名和值，存储进sharepref中
     *
     * @param value string
     */
    public static void setParam(Context context, String packageKey, Object value) {
        SharedPreferences.Editor edit = getSpfs(context).edit();
        // A null value is stored as the text "null"; commit writes synchronously before returning.
        edit.putString(packageKey, value + "");
        edit.commit();
    }

    /**
     * 保存SharedPreference里面数据
     */
    public static void setParam(String packagekey, Object value) {
        Context context = ClientApplication.getInstance().getApplicationContext();
        setParam(context, packagekey, value);
    }
}
