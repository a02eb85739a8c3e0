/*
 * Robolectric tests for FakeLockActivity opened for a locked app in fake mode. Each test opens it
 * with the app name Maps, the locked package and the fake flag, then acts on the dialog it shows:
 * a plain OK press or the back key sends the user home, while a long press on OK either opens a
 * password screen or, with fake unlock off, marks the app unlocked in the stored state and
 * launches it. Preferences are set through PrefsUtils before open, since the activity reads them
 * as it starts.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import static com.zalvatra.anzenbokusu.Screens.idle;
import static com.zalvatra.anzenbokusu.Screens.latestDialog;
import static com.zalvatra.anzenbokusu.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalvatra.anzenbokusu.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FinishActivityEvent;

@RunWith(RobolectricTestRunner.class)
public class FakeLockActivityTest {
    private static final String LOCKED = "com.example.maps";
    /**
     * Lock state in the shape the tests store; only the maps entry should change when that app is
     * unlocked.
     */
    private static final String LOCK_TEMPS = "{\"lockAppMaps\":[{\"packageName\":\"com.example.mail\",\"locked\":true},"
            + "{\"packageName\":\"com.example.maps\",\"locked\":true}]}";

    private static FakeLockActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FakeLockActivity.class)
                .putExtra("extra_app_name", "Maps")
                .putExtra("extra_package_name", LOCKED)
                .putExtra("extra_lock_fake", true);
        return Robolectric.buildActivity(FakeLockActivity.class, intent).setup().get();
    }

    /**
     * Each call takes the next started intent off the queue, so a given launch is reported once.
     */
    private static Intent nextStarted(FakeLockActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void longPressOk() {
        // A long click, not a click, is what leads past the fake message.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performLongClick();
        idle();
    }

    /** Installs the locked app with a launcher screen. */
    private static void installLockedApp() {
        // Registers a launcher activity for the locked package so a launch intent for it can be
        // resolved.
        ComponentName launcher = new ComponentName(LOCKED, LOCKED + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void showsTheFakeMessageAndOkOrAnyKeyEndsTheLock() {
        FakeLockActivity activity = open();
        assertEquals("Unfortunately, Maps has stopped.",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // Pressing OK starts the home screen and closes this one; the back key below does the
        // same.
        assertTrue(nextStarted(activity).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());

        activity = open();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(nextStarted(activity).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOpensThePasswordScreenOfTheLockType() {
        FakeLockActivity activity = open();
        longPressOk();
        Intent password = nextStarted(activity);
        // With no gesture password stored, the number-password lock screen opens for the locked
        // package with the fake flag kept.
        assertEquals(NumberPasswordAppLockActivityN.class.getName(), password.getComponent().getClassName());
        assertEquals(LOCKED, password.getStringExtra("extra_package_name"));
        assertTrue(password.getBooleanExtra("extra_lock_fake", false));
        assertTrue(activity.isFinishing());

        // Storing a gesture password switches the long press to the gesture lock screen.
        PrefsUtils.putString("gesture_password", "0124");
        activity = open();
        longPressOk();
        assertEquals(GesturePasswordAppLockActivityN.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void withoutFakeUnlockLongPressOpensTheLockedApp() {
        installLockedApp();
        PrefsUtils.putBoolean("app_lock_fake_unlock", false);
        PrefsUtils.putString("lock_apps_xposed_temp", LOCK_TEMPS);
        FakeLockActivity activity = open();
        longPressOk();

        // Only the maps entry flips to unlocked; the mail entry and the JSON layout stay the same.
        assertEquals(LOCK_TEMPS.replace("\"com.example.maps\",\"locked\":true", "\"com.example.maps\",\"locked\":false"),
                PrefsUtils.getString("lock_apps_xposed_temp", ""));
        // The unlock time is written under its own key in the anzenbokusu_prefs file.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("anzenbokusu_prefs", 0)
                .getLong("last_unlock_app_time_xposed", 0) > 0);
        assertEquals(LOCKED, nextStarted(activity).getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mechanismZeroAndMissingStateLeaveTheStateAlone() {
        installLockedApp();
        PrefsUtils.putBoolean("app_lock_fake_unlock", false);
        // With mechanism 0 the stored lock state is not rewritten by the long press.
        PrefsUtils.putInt("app_lock_mechanism_xposed", 0);
        PrefsUtils.putString("lock_apps_xposed_temp", LOCK_TEMPS);
        open();
        longPressOk();
        assertEquals(LOCK_TEMPS, PrefsUtils.getString("lock_apps_xposed_temp", ""));

        PrefsUtils.putInt("app_lock_mechanism_xposed", 1);
        // With mechanism 1 and the state removed, the stored value afterwards reads back as the
        // text null and the app still launches.
        PrefsUtils.putString("lock_apps_xposed_temp", null);
        FakeLockActivity activity = open();
        longPressOk();
        assertEquals("null", PrefsUtils.getString("lock_apps_xposed_temp", ""));
        assertEquals(LOCKED, nextStarted(activity).getComponent().getPackageName());
    }

    @Test
    public void finishEventClosesItAndTheInAppLanguageIsUsed() {
        // The in-app language setting, not the device locale, picks the message text.
        PrefsUtils.putString("language", "zh");
        FakeLockActivity activity = open();
        assertEquals("很抱歉，“Maps”已停止运行。",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        // Posting the event on the default bus finishes the open screen.
        EventBus.getDefault().post(new FinishActivityEvent());
        assertTrue(activity.isFinishing());
    }
}
