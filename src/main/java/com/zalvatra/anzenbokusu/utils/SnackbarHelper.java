/*
 * Shows a long Snackbar on the given view with a coloured background. Success uses the saved
 * accent colour, falling back to R.color.ce, and errors use a fixed colour. The activity only
 * supplies the resources for the fallback colour.
 */
package com.zalvatra.anzenbokusu.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.zalvatra.anzenbokusuxposed.R;

/**
 * 在界面底部显示提示：成功用主题色，失败用红色
 */
public class SnackbarHelper {
    public static void showSuccess(Activity activity, View view, String text) {
        show(view, text, PrefsUtils.getInt("accent_color", activity.getResources().getColor(R.color.ce)));
    }

    public static void showError(Activity activity, View view, String text) {
        show(view, text, Color.parseColor("#FFE53935"));
    }

    private static void show(View view, String text, int color) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(color);
        snackbar.show();
    }
}
