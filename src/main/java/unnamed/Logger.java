/*
 * Static helpers that send messages to the Android log under one shared tag, plus trace, which
 * logs the caller's class, method and line.
 */
package unnamed;

import android.util.Log;

/**
 * 日志工具
 */
public class Logger {
    private static final String TAG = "Anzenbokusu";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /** 记录调用者所在的方法 */
    public static void trace() {
        // Index 0 of a fresh Throwable's stack is trace itself, so index 1 is the method that
        // called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getLineNumber() + ")");
    }
}
