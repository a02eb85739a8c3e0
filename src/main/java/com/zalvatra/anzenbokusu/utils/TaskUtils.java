/*
 * Creates the encrypted folder, with any missing parents, under internal files; an existing folder
 * is left as it is.
 */
package com.zalvatra.anzenbokusu.utils;

import android.content.Context;

import java.io.File;

public class TaskUtils {
    /** 加密任务开始前准备好存放加密文件的目录 */
    public static void prepare(Context context) {
        new File(context.getFilesDir(), "encrypted").mkdirs();
    }
}
