/*
 * Helpers for lock flow, premium gating and appearance. They leave a lock screen by sending the
 * user home, choose gesture or PIN unlock from prefs, and gate switches on the Bmob user's vip
 * level. They also colour part of a string, enable one launcher entry or the other, and build a
 * crop request whose output goes through a FileProvider Uri. StartupWorker relies on applyIconMode
 * to bring the launcher in line with the prefs.
 */
package com.zalvatra.anzenbokusu.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zalvatra.anzenbokusu.mvp.entity.MyUser;

import java.io.File;

import cn.bmob.v3.BmobUser;

public class ThemeUtils {
    /** 桌面上的正常图标和伪装图标入口 */
    public static final String NORMAL_ICON = "com.zalvatra.anzenbokusu.NormalIcon";
    public static final String FAKE_ICON = "com.zalvatra.anzenbokusu.FakeIcon";

    /** 结束加锁：回到桌面，被锁的应用不会露出来 */
    public static void finishLock(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed because the home screen is started as its own task, not on top of the
        // caller's task.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
    }

    /** 设置了手势密码时用手势解锁，否则用数字密码 */
    public static boolean isGestureLock() {
        // A missing or empty gesture_password means PIN unlock.
        return !TextUtils.isEmpty(PrefsUtils.getString("gesture_password", ""));
    }

    /** 付费功能的开关：登录账户是会员才能切换 */
    public static boolean canToggleSwitch() {
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        // No logged-in user counts as no access, and so does a vip level of 0 or below.
        return user != null && user.getVipLevel() > 0;
    }

    /** 文字中的 highlight 部分用 color 显示，前后可各多染 extraStart / extraEnd 个字 */
    public static SpannableString buildHighlightedText(String text, String highlight, int color, int extraStart, int extraEnd) {
        SpannableString spannable = new SpannableString(text);
        // Only the first occurrence is coloured; if highlight is absent, the text is returned
        // uncoloured.
        int start = text.indexOf(highlight);
        if (start >= 0) {
            // Clamping keeps the span inside the text. For text "Tap here now", highlight "here",
            // extraStart 1 and extraEnd 10, start is 4 and the span runs from 3 to min(12, 18) =
            // 12.
            spannable.setSpan(new ForegroundColorSpan(color), Math.max(0, start - extraStart),
                    Math.min(text.length(), start + highlight.length() + extraEnd), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** 桌面上显示正常图标、伪装图标，或都不显示 */
    public static void applyIconMode(Context context, boolean showNormal, boolean showFake) {
        setComponentEnabled(context, NORMAL_ICON, showNormal);
        setComponentEnabled(context, FAKE_ICON, showFake);
    }

    private static void setComponentEnabled(Context context, String className, boolean enabled) {
        // DONT_KILL_APP keeps the running process alive while a launcher entry is toggled.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, className),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /** 裁剪图片的请求，aspect 为宽高比（1 为正方形） */
    public static Intent createIntent(Activity activity, Uri source, String destFile, int aspect) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // The grant flags let the crop app read the source Uri and write the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // aspectY is fixed at 1, so aspect 2 asks for a 2:1 crop and aspect 1 asks for a square.
        intent.putExtra("aspectX", aspect);
        intent.putExtra("aspectY", 1);
        // return-data false asks the crop app to write into the output Uri instead of returning a
        // bitmap inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, WallpaperPathUtils.getFileUri(activity, new File(destFile)));
        return intent;
    }
}
