/*
 * Reads the in-app language code, returning an empty string when none is saved.
 */
package com.zalvatra.anzenbokusu.utils;

public class LanguageUtils {
    /** 应用内设置的语言，空表示跟随系统 */
    public static String getLanguage() {
        return PrefsUtils.getString("language", "");
    }
}
