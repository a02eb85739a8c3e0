/*
 * Shows a disguise dialog in front of a locked app, naming the app from the intent extras. A tap
 * on the positive button ends the lock and closes the screen. A long press either opens the
 * gesture or number password screen, or marks the app unlocked in the stored temporary lock list
 * and launches it. The activity stays registered on EventBus from onCreate to onDestroy, so a
 * FinishActivityEvent can close it.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;

import com.google.gson.Gson;
import com.zalvatra.anzenbokusu.mvp.entity.LockAppMap;
import com.zalvatra.anzenbokusu.mvp.entity.LockAppTemps;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusu.utils.ThemeUtils;
import com.zalvatra.anzenbokusu.utils.LanguageUtils;
import com.zalvatra.anzenbokusu.utils.LocaleUtils;
import com.zalvatra.anzenbokusuxposed.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.FinishActivityEvent;
import unnamed.Logger;

/**
 * 功能：假锁界面，显示伪装的提示对话框，长按确认按钮进入解锁
 */
public class FakeLockActivity extends AppCompatActivity {
    /**
     * Kept as a field so onDestroy can dismiss the dialog if it is still showing when the activity
     * goes away.
     */
    private AlertDialog fakeLockDialog;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero enter and exit animations make the disguise appear without a visible transition.
        overridePendingTransition(0, 0);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        packageName = getIntent().getStringExtra("extra_package_name");
        showLockDialog();
    }

    private void showLockDialog() {
        Intent intent = getIntent();
        String appName = intent.getStringExtra("extra_app_name");
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog,
        // which would leave this activity with no visible content.
        fakeLockDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.cm, appName))
                .setPositiveButton(R.string.a5z, (dialog, which) -> {
                    ThemeUtils.finishLock(FakeLockActivity.this);
                    finish();
                })
                .setCancelable(false)
                .create();
        fakeLockDialog.show();
        // The dialog's button views exist only after show(), so the long-press listener is
        // attached here rather than on the builder.
        Button positiveButton = fakeLockDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnLongClickListener(v -> {
            Logger.trace();
            // Defaults to true, so with no stored preference a long press goes to the password
            // screen.
            if (PrefsUtils.getBoolean("app_lock_fake_unlock", true)) {
                Intent passwordIntent = createPasswordIntent();
                passwordIntent.putExtra("extra_package_name", packageName);
                passwordIntent.putExtra("extra_lock_fake", getIntent().getBooleanExtra("extra_lock_fake", false));
                startActivity(passwordIntent);
                finish();
            } else {
                launchUnlockedApp();
            }
            // Returning true consumes the long press, so the ordinary click handler, which ends
            // the lock, does not also run.
            return true;
        });
    }

    public void launchUnlockedApp() {
        Logger.d("lock packageName: " + packageName);
        // The app's temporary lock state and the unlock time are saved before the target app is
        // brought to the front.
        updateTempLockState();
        PrefsUtils.putLong("last_unlock_app_time_xposed", System.currentTimeMillis());
        try {
            PackageManager packageManager = getPackageManager();
            // 根据包名获取目标应用程序的入口Intent对象
            Intent launchIntent = packageManager.getLaunchIntentForPackage(getIntent().getStringExtra("extra_package_name"));
            // Any exception from the launch, such as a package with no launch intent, is only
            // logged, and the activity has already finished.
            finish();
            startActivity(launchIntent);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    private void updateTempLockState() {
        // For mechanism value 0 the stored list is left untouched; the default when unset is 1.
        int lockType = PrefsUtils.getInt("app_lock_mechanism_xposed", 1);
        if (lockType == 0) {
            return;
        }
        String lockAppTempsStr = PrefsUtils.getString("lock_apps_xposed_temp", null);
        // A missing preference gives a null string, so Gson returns null and the else branch runs;
        // toJson(null) then writes the text "null" back.
        LockAppTemps lockAppTemps = new Gson().fromJson(lockAppTempsStr, LockAppTemps.class);
        if (lockAppTemps != null) {
            List<LockAppMap> lockAppMaps = lockAppTemps.getLockAppMaps();
            for (LockAppMap lockAppMap : lockAppMaps) {
                // Only the first entry matching the package is unlocked.
                if (lockAppMap.getPackageName().equals(packageName)) {
                    lockAppMap.setLocked(false);
                    break;
                }
            }
            lockAppTemps.setLockAppMaps(lockAppMaps);
        } else {
            Logger.w("lockAppTemps is null");
        }
        String lockAppTempsJson = new Gson().toJson(lockAppTemps);
        Logger.d("lockAppTemps json: " + lockAppTempsJson);
        PrefsUtils.putString("lock_apps_xposed_temp", lockAppTempsJson);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (fakeLockDialog != null && fakeLockDialog.isShowing()) {
            fakeLockDialog.dismiss();
        }
    }

    @Subscribe
    public void onEvent(FinishActivityEvent event) {
        finish();
    }

    private Intent createPasswordIntent() {
        // Picks the password screen that matches the configured lock style.
        if (ThemeUtils.isGestureLock()) {
            return new Intent(this, GesturePasswordAppLockActivityN.class);
        } else {
            return new Intent(this, NumberPasswordAppLockActivityN.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, including back, ends the lock and closes the screen; returning true consumes
        // the event.
        ThemeUtils.finishLock(FakeLockActivity.this);
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context in the chosen language so resources such as the dialog strings resolve
        // in that locale.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase, LanguageUtils.getLanguage()));
    }
}
