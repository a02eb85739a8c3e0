/*
 * Returns a Context whose resources use the saved language code. An empty code returns the
 * original context unchanged.
 */
package com.zalvatra.anzenbokusu.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils {
    /** 按给定语言显示文字；语言为空时不变 */
    public static Context wrapContext(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        // The current configuration is copied so that only the locale changes and settings such as
        // font scale carry over.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}
