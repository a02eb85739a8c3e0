/*
 * Sets the unlock screen background. Wallpaper type 2 with an existing file at wallpaper_path uses
 * that file, decoded at full size. Any other case, including a missing file, falls back to the
 * accent colour or R.color.ce.
 */
package com.zalvatra.anzenbokusu.utils;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zalvatra.anzenbokusuxposed.R;

import java.io.File;

/** 解锁界面的背景：选了自己的壁纸（类型 2）就用它，否则用主题色 */
public class UnlockThemeUtils {
    public static void applyBackground(View background) {
        String path = PrefsUtils.getString("wallpaper_path", "");
        if (PrefsUtils.getInt("wallpaper_type", 0) == 2 && new File(path).isFile()) {
            background.setBackground(new BitmapDrawable(background.getResources(), BitmapFactory.decodeFile(path)));
        } else {
            background.setBackgroundColor(PrefsUtils.getInt("accent_color",
                    background.getResources().getColor(R.color.ce)));
        }
    }
}
