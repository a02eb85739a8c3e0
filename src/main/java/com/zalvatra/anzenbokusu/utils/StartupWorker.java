/*
 * Re-applies the launcher icon state from prefs. When the icon is hidden, both entries are
 * disabled. Otherwise exactly one is enabled, the fake one if open_fake_icon is set.
 */
package com.zalvatra.anzenbokusu.utils;

import com.zalvatra.anzenbokusu.App;

/** 让桌面图标与设置一致：隐藏时都不显示，否则显示正常或伪装图标 */
public class StartupWorker {
    public static void run() {
        boolean hidden = PrefsUtils.getBoolean("hide_app_icon", false);
        boolean fake = PrefsUtils.getBoolean("open_fake_icon", false);
        ThemeUtils.applyIconMode(App.getAppContext(), !hidden && !fake, !hidden && fake);
    }
}
