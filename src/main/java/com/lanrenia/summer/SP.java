/*
 * Static helpers that read and write single values in one private SharedPreferences file. Each put
 * opens its own editor and commits synchronously, so each value is on disk when the call returns.
 * remove and clear use apply, which writes in the background. The getters return the given default
 * when the key is absent.
 */
package com.lanrenia.summer;

import android.content.Context;
import android.content.SharedPreferences;

public class SP {

    /**
     * Every caller shares this one file, so the same key used by two callers refers to the same
     * stored value.
     */
    private static String FILE_NAME = "file_name";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    public static SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * A null value throws NullPointerException, because it is unboxed for putBoolean.
     */
    public static void putBoolean(Context context, String key, Boolean value) {
        SharedPreferences.Editor et = getSharedPreference(context).edit();
        et.putBoolean(key, value);
        // commit blocks until the write finishes. Its success result is ignored.
        et.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor et = getSharedPreference(context).edit();
        et.putInt(key, value);
        et.commit();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences.Editor et = getSharedPreference(context).edit();
        et.putFloat(key, value);
        et.commit();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor et = getSharedPreference(context).edit();
        et.putLong(key, value);
        et.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor et = getSharedPreference(context).edit();
        et.putString(key, value);
        et.commit();
    }

    /**
     * A key stored with a different type makes the SharedPreferences getter throw
     * ClassCastException.
     */
    public static String getString(Context context, String key, String defValue) {
        return getSharedPreference(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSharedPreference(context).getInt(key, defValue);
    }

    /**
     * defValue must not be null, since it is unboxed. The same rule applies to getBoolean.
     */
    public static float getFloat(Context context, String key, Float defValue) {
        return getSharedPreference(context).getFloat(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        return getSharedPreference(context).getBoolean(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getSharedPreference(context).getLong(key, defValue);
    }

    public static void remove(Context context, String key) {
        // apply returns before the write reaches disk, unlike the commit used by the put methods.
        getSharedPreference(context).edit().remove(key).apply();
    }

    public static void clear(Context context) {
        getSharedPreference(context).edit().clear().apply();
    }
}
