/*
 * Checks that settings screens opened on a package signed by Screens.signPackage stop during
 * setup, each asking for its own exit status and opening a web page. It also covers
 * HideAppIconActivity's number rule and how StartupWorker enables or disables the normal and fake
 * launcher entries from two preferences. It checks that ThemeUtils.canToggleSwitch follows the
 * signed-in account's VIP level, and that ProcessXposedWriteService with type 0 clears the
 * temporary unlock list. refusal is shared with SelectEncryptFileTest.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalvatra.anzenbokusu.ExitTrap;
import com.zalvatra.anzenbokusu.Screens;
import com.zalvatra.anzenbokusu.mvp.entity.MyUser;
import com.zalvatra.anzenbokusu.service.ProcessXposedWriteService;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusu.utils.StartupWorker;
import com.zalvatra.anzenbokusu.utils.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

@RunWith(RobolectricTestRunner.class)
public class IntegrityCheckedScreensTest {

    /** Opens the screen on a signed package, as on a device, and returns the exit status it asked for. */
    static int refusal(Class<? extends Activity> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signing comes before the build so that the screen's check already sees the signed
        // package when setup runs.
        Screens.signPackage();
        // status is null when setup finishes without the screen asking to exit, and the assertion
        // below turns that into a failure.
        Integer status = ExitTrap.run(() -> Robolectric.buildActivity(screen).setup());
        assertNotNull("the screen must stop at its check", status);
        // Besides exiting, the screen must have started an ACTION_VIEW intent that carries a URI;
        // this reads the first activity the application recorded as started.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertNotNull(page.getData());
        return status;
    }

    @Test
    public void accessibilityGuideRefuses() throws Exception {
        // Each screen's expected status is fixed, so a change to one screen's check fails only its
        // own test; two screens share 73.
        assertEquals(59, refusal(AccessibilityGuideActivity.class));
    }

    @Test
    public void advancedSettingRefuses() throws Exception {
        assertEquals(64, refusal(AdvancedSettingActivity.class));
    }

    @Test
    public void appLockSettingRefuses() throws Exception {
        assertEquals(73, refusal(AppLockSettingActivity.class));
    }

    @Test
    public void fakeLockSettingRefuses() throws Exception {
        assertEquals(97, refusal(FakeLockSettingActivity.class));
    }

    @Test
    public void hideAppIconRefuses() throws Exception {
        assertEquals(73, refusal(HideAppIconActivity.class));
    }

    @Test
    public void openNumberRule() {
        // The cases accept 5 to 8 characters made of digits, '#' or '*', reject 3 and 9 digits on
        // length, and reject a 4-character value on its letter.
        assertTrue(HideAppIconActivity.isValidNumber("#1111"));
        assertTrue(HideAppIconActivity.isValidNumber("*123*"));
        assertTrue(HideAppIconActivity.isValidNumber("12345678"));
        assertFalse(HideAppIconActivity.isValidNumber("123"));
        assertFalse(HideAppIconActivity.isValidNumber("123456789"));
        assertFalse(HideAppIconActivity.isValidNumber("12a4"));
    }

    /**
     * Returns a COMPONENT_ENABLED_STATE_* constant for the named component of the app's own
     * package.
     */
    private static int state(String component) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component));
    }

    @Test
    public void launcherIconFollowsTheHideAndFakeSettings() {
        PrefsUtils.putBoolean("open_fake_icon", true);
        // With only the fake-icon preference on, the run disables the normal launcher entry and
        // enables the fake one.
        StartupWorker.run();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ThemeUtils.NORMAL_ICON));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ThemeUtils.FAKE_ICON));

        // Hiding takes priority over the fake icon: with both preferences on, both entries end up
        // disabled.
        PrefsUtils.putBoolean("hide_app_icon", true);
        StartupWorker.run();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ThemeUtils.NORMAL_ICON));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ThemeUtils.FAKE_ICON));
    }

    @Test
    public void paidSwitchesNeedAVipAccount() {
        // With no signed-in user the switches stay locked, and a plain account just after sign-up
        // is still locked.
        assertFalse(ThemeUtils.canToggleSwitch());
        MyUser user = new MyUser();
        user.setUsername("a@example.com");
        user.setPassword("secret1");
        user.signUp(new SaveListener<MyUser>() {
            @Override
            public void done(MyUser result, BmobException e) {
            }
        });
        assertFalse(ThemeUtils.canToggleSwitch());
        // The VIP level is raised by a separate update keyed by the user's object id, and
        // canToggleSwitch sees it without a new sign-in; level 1 is enough.
        MyUser vip = new MyUser(null);
        vip.setVipLevel(1);
        vip.update(user.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        assertTrue(ThemeUtils.canToggleSwitch());
        BmobUser.logOut();
        assertFalse(ThemeUtils.canToggleSwitch());
        Screens.idle();
    }

    @Test
    public void mechanismZeroServiceClearsTheTemporaryUnlocks() {
        // Type 0 must remove the key from both the PrefsUtils store and Screens.xposedPrefs, so a
        // copy left in either fails the test.
        PrefsUtils.putXposedString("lock_apps_xposed_temp", "{\"lockAppMaps\":[]}");
        Intent intent = new Intent().putExtra("extra_process_type_xposed", 0);
        // startCommand calls onStartCommand at once with flags 0 and start id 1, which is why the
        // assertions follow without any waiting.
        Robolectric.buildService(ProcessXposedWriteService.class, intent).create().startCommand(0, 1);
        assertNull(PrefsUtils.getString("lock_apps_xposed_temp", null));
        assertNull(Screens.xposedPrefs().getString("lock_apps_xposed_temp", null));
    }
}
