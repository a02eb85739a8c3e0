/*
 * A short-lived service that, on each start command, may clear the temporary unlock state shared
 * with the Xposed side and then stops itself. On API 26 and later it first runs in the foreground
 * with a minimal-importance notification. Creating a channel that already exists has no effect, so
 * doing it on every start is harmless.
 */
package com.zalvatra.anzenbokusu.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusuxposed.R;

/**
 * 给 Xposed 一侧写数据的服务。类型 0（不保留临时解锁状态的机制）时清掉临时解锁状态。
 */
public class ProcessXposedWriteService extends Service {
    private static final String CHANNEL_ID = "process_xposed_write";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ce)
                    .setContentTitle(getString(R.string.app_name))
                    .build());
        }
        // Only an intent whose extra_process_type_xposed is 0 clears lock_apps_xposed_temp, in
        // both preference files. A missing extra reads as -1, and a null intent does nothing.
        if (intent != null && intent.getIntExtra("extra_process_type_xposed", -1) == 0) {
            PrefsUtils.putXposedString("lock_apps_xposed_temp", null);
        }
        // Stopping by startId ends the service only if no newer start arrived in the meantime.
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
