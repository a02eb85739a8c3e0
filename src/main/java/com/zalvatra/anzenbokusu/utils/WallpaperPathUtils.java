/*
 * Builds fixed paths under internal files for the chosen wallpapers and avatar, and turns a file
 * into a content Uri that other apps can open. These methods only compute paths; they do not
 * create the files.
 */
package com.zalvatra.anzenbokusu.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.zalvatra.anzenbokusu.App;

import java.io.File;

/** 自选壁纸和头像在应用目录下的文件 */
public class WallpaperPathUtils {
    public static String getWallpaperFile() {
        return getFile("wallpaper");
    }

    public static String getAppHideWallpaperFile() {
        return getFile("app_hide_wallpaper");
    }

    public static String getBlackHoleWallpaperFile() {
        return getFile("black_hole_wallpaper");
    }

    public static String getAvatarFile() {
        return getFile("avatar");
    }

    /** 交给其他应用（裁剪）读写的文件地址 */
    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException when no provider matches that authority or when the file lies
        // outside the provider's configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static String getFile(String name) {
        return new File(App.getAppContext().getFilesDir(), name).getPath();
    }
}
