/*
 * A thin static wrapper over two private SharedPreferences files on the application context. The
 * main file holds app settings; the second holds copies of the values the Xposed module reads.
 * Plain getters and putters touch only the main file. The Xposed putters write the main file first
 * and then the copy under the same key, so the ordinary getters read those values back. Every
 * write uses apply, which updates memory at once and writes to disk in the background.
 */
package com.zalvatra.anzenbokusu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvatra.anzenbokusu.App;

/**
 * 应用设置；带 Xposed 的写法同时另存一份到 Xposed 模块读取的设置文件
 */
public class PrefsUtils {
    private static final String PREFS_NAME = "anzenbokusu_prefs";
    private static final String XPOSED_PREFS_NAME = "anzenbokusu_xposed_prefs";

    /**
     * Looked up on each call rather than cached; the platform returns the same instance for the
     * same name, so each call costs only a lookup.
     */
    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences xposedPrefs() {
        return App.getAppContext().getSharedPreferences(XPOSED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putXposedBoolean(String key, boolean value) {
        putBoolean(key, value);
        xposedPrefs().edit().putBoolean(key, value).apply();
    }

    public static void putXposedInt(String key, int value) {
        putInt(key, value);
        xposedPrefs().edit().putInt(key, value).apply();
    }

    /**
     * Passing null removes the key from both files, which is how ProcessXposedWriteService clears
     * the temporary unlock state.
     */
    public static void putXposedString(String key, String value) {
        putString(key, value);
        xposedPrefs().edit().putString(key, value).apply();
    }
}
