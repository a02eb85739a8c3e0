/*
 * Keeps the Application object in a static field, so code without its own Context can reach one,
 * and initializes the Bmob SDK with it when the process starts.
 */
package com.zalvatra.anzenbokusu;

import android.app.Application;
import android.content.Context;

import cn.bmob.v3.Bmob;

public class App extends Application {
    private static Context sContext;
    // 本次进程中是否已验证过密码
    private static boolean sVerified;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        Bmob.initialize(this);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {
        return sContext;
    }

    public static void setVerified(boolean verified) {
        sVerified = verified;
    }
}
