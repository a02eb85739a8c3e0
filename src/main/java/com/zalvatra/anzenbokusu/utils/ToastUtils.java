/*
 * Shows a short toast on the application context, so it works without an Activity.
 */
package com.zalvatra.anzenbokusu.utils;

import android.widget.Toast;

import com.zalvatra.anzenbokusu.App;

public class ToastUtils {
    public static void show(String text) {
        Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
