/*
 * Robolectric tests for BaseGesturePasswordActivity, driven through its pattern view with the
 * shared Screens helpers. They cover first-run setup, unlocking with the right, wrong or
 * mock-space pattern, changing the password with and without an account, the set modes,
 * fingerprint unlock and lock-out, the forgot-password hint, links to other screens and reapplying
 * the wallpaper on a theme change. A saved pattern is the drawn dot ids joined as digits, so dots
 * 0, 1, 2, 4 are stored as 0124, and each test seeds PrefsUtils before opening the screen.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import static com.zalvatra.anzenbokusu.Screens.click;
import static com.zalvatra.anzenbokusu.Screens.dotColor;
import static com.zalvatra.anzenbokusu.Screens.draw;
import static com.zalvatra.anzenbokusu.Screens.latestDialog;
import static com.zalvatra.anzenbokusu.Screens.idle;
import static com.zalvatra.anzenbokusu.Screens.press;
import static com.zalvatra.anzenbokusu.Screens.snackbarText;
import static com.zalvatra.anzenbokusu.Screens.waitFor;
import static com.zalvatra.anzenbokusu.Screens.xposedPrefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.zalvatra.anzenbokusu.Screens;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusuxposed.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import unnamed.DataManager;
import unnamed.PasswordChangedEvent;
import unnamed.ThemeChangedEvent;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordActivityTest {

    /**
     * A non-null extra is put on the intent as true; null opens the screen in its default mode.
     */
    private BaseGesturePasswordActivity open(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseGesturePasswordActivity.class);
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        return Robolectric.buildActivity(BaseGesturePasswordActivity.class, intent).setup().get();
    }

    private static PatternLockView pattern(Activity activity) {
        return activity.findViewById(R.id.r6);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.xg)).getText().toString();
    }

    /**
     * Reads the application's queue of started intents; returns null when nothing started or the
     * intent has no component.
     */
    private static Class<?> nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stores a pattern together with the unlock flag; a stored pattern without that flag skips
     * this screen, as a later test shows.
     */
    private static void storePassword(String password) {
        PrefsUtils.putString("gesture_password", password);
        PrefsUtils.putBoolean("unlock", true);
    }

    @Test
    public void launcherIsTheGestureScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo;
        // targetActivity is set only on an activity alias, so the launcher entry is an alias that
        // points at this screen.
        assertEquals(BaseGesturePasswordActivity.class.getName(), info.targetActivity);
        assertEquals("Draw an unlock pattern", title(open(null)));
    }

    @Test
    public void firstRunSavesTheTwiceDrawnPatternAndAsksForASecurityQuestion() {
        BaseGesturePasswordActivity activity = open(null);
        draw(pattern(activity), 0, 1, 2, 4);
        assertEquals(activity.getString(R.string.gm), title(activity));
        // The second, matching drawing confirms the pattern.
        draw(pattern(activity), 0, 1, 2, 4);

        assertEquals("0124", PrefsUtils.getString("gesture_password", ""));
        // The same pattern is mirrored into the anzenbokusu_xposed_prefs file under its own key.
        assertEquals("0124", xposedPrefs().getString("gesture_password_xposed", ""));
        // First-run saving sets the unlock flag to false; with no security question stored, the
        // question screen opens next.
        assertFalse(PrefsUtils.getBoolean("unlock", true));
        assertEquals(SetSecurityQuestionActivity.class, nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunWithASecurityQuestionOpensTheMainScreen() {
        PrefsUtils.putString("security_question", "pet");
        BaseGesturePasswordActivity activity = open(null);
        draw(pattern(activity), 0, 1, 2, 4);
        draw(pattern(activity), 0, 1, 2, 4);
        // With a question already stored, confirming the pattern goes to SafeBoxActivity instead.
        assertEquals(SafeBoxActivity.class, nextStarted());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstRunRejectsShortAndMismatchedPatterns() {
        BaseGesturePasswordActivity activity = open(null);
        // Three dots are too few: the title switches to string go and dot 0 is painted 0xFFF4511E,
        // which can only be read back under native graphics.
        draw(pattern(activity), 0, 1, 2);
        assertEquals(activity.getString(R.string.go), title(activity));
        assertEquals(0xFFF4511E, dotColor(pattern(activity), 0));

        // idle lets the screen's queued reset after an error run before the next drawing.
        idle();
        draw(pattern(activity), 0, 1, 2, 4);
        // A second drawing that differs from the first sets the title to string vi.
        draw(pattern(activity), 0, 1, 2, 5);
        assertEquals(activity.getString(R.string.vi), title(activity));
        idle();
        draw(pattern(activity), 0, 1, 2, 5);
        // After a mismatch the next drawing is treated as a new first one, so the title returns to
        // string gm and nothing is saved.
        assertEquals(activity.getString(R.string.gm), title(activity));
        assertEquals("", PrefsUtils.getString("gesture_password", ""));
    }

    @Test
    public void rightPatternUnlocksWrongOneShowsTheError() {
        storePassword("0124");
        BaseGesturePasswordActivity activity = open(null);
        assertEquals(activity.getString(R.string.j9), title(activity));
        // A wrong pattern sets the title to string va and stores string ke as the unlock error
        // message, while the screen stays open.
        draw(pattern(activity), 3, 4, 5, 8);
        assertEquals(activity.getString(R.string.va), title(activity));
        assertEquals(activity.getString(R.string.ke), PrefsUtils.getString("error_unlock_msg", ""));
        assertFalse(activity.isFinishing());
        idle();
        // After the queued reset runs, the title is back to string j9.
        assertEquals(activity.getString(R.string.j9), title(activity));

        draw(pattern(activity), 0, 1, 2, 4);
        assertEquals(SafeBoxActivity.class, nextStarted());
        // A normal unlock leaves mock_space false.
        assertFalse(PrefsUtils.getBoolean("mock_space", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutUnlockTheScreenGoesStraightToTheMainScreen() {
        // No unlock flag is stored here, only the pattern.
        PrefsUtils.putString("gesture_password", "0124");
        BaseGesturePasswordActivity activity = open(null);
        assertEquals(SafeBoxActivity.class, nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mockSpacePatternEntersMockSpace() {
        storePassword("0124");
        PrefsUtils.putBoolean("open_mock_space_gesture_password", true);
        PrefsUtils.putString("mock_space_gesture_password", "3678");
        BaseGesturePasswordActivity activity = open(null);
        // Drawing the mock-space pattern instead of the main one sets mock_space and still opens
        // SafeBoxActivity.
        draw(pattern(activity), 3, 6, 7, 8);
        assertTrue(PrefsUtils.getBoolean("mock_space", false));
        assertEquals(SafeBoxActivity.class, nextStarted());
    }

    /**
     * EventBus requires public subscriber methods; received stays true once any
     * PasswordChangedEvent arrives.
     */
    public static class PasswordChangedListener {
        boolean received;

        @Subscribe
        public void onEvent(PasswordChangedEvent event) {
            received = true;
        }
    }

    @Test
    public void alterMovesTheOldPasswordsRowsToTheNewOne() throws Exception {
        storePassword("0124");
        ContentValues row = new ContentValues();
        row.put("account", "0124");
        // One row per table carries the old password as its account; a second note row with
        // another account must be left alone.
        for (String table : new String[]{"safe_box", "file_info", "intruder_shoot", "hide_app", "note"}) {
            DataManager.getInstance().getWritableDatabase().insert(table, null, row);
        }
        row.put("account", "someone@example.com");
        DataManager.getInstance().getWritableDatabase().insert("note", null, row);
        PasswordChangedListener listener = new PasswordChangedListener();
        EventBus.getDefault().register(listener);
        try {
            // In alter mode the old pattern is asked for first: a wrong one gives string va, the
            // right one leads to string ja and then the new pattern twice.
            BaseGesturePasswordActivity activity = open("extra_alter_gesture_unlock_password");
            assertEquals(activity.getString(R.string.gk), title(activity));
            draw(pattern(activity), 3, 4, 5, 8);
            assertEquals(activity.getString(R.string.va), title(activity));
            idle();
            draw(pattern(activity), 0, 1, 2, 4);
            idle();
            assertEquals(activity.getString(R.string.ja), title(activity));
            draw(pattern(activity), 3, 6, 7, 8);
            draw(pattern(activity), 3, 6, 7, 8);
            // Confirming the dialog starts moving the rows; the test waits for
            // PasswordChangedEvent, running posted work, before checking them.
            press(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> listener.received);

            assertEquals("3678", PrefsUtils.getString("gesture_password", ""));
            assertEquals("3678", xposedPrefs().getString("gesture_password_xposed", ""));
            DataManager data = DataManager.getInstance();
            assertEquals("3678", data.getSafeBoxes().get(0).getAccount());
            assertEquals("3678", data.getFileInfos().get(0).getAccount());
            assertEquals("3678", data.getIntruderShoots().get(0).getAccount());
            assertEquals("3678", data.getHideApps().get(0).getAccount());
            assertEquals("3678", data.getNotes().get(0).getAccount());
            // Rows whose account is not the old password keep their account.
            assertEquals("someone@example.com", data.getNotes().get(1).getAccount());
            assertTrue(activity.isFinishing());
        } finally {
            // The default bus is shared by all tests, so the listener is removed even when an
            // assertion fails.
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void alterWithAnAccountSavesAtOnce() {
        storePassword("0124");
        // With an account name stored, the new pattern is saved at once without a dialog, and the
        // title changes to string v9.
        PrefsUtils.putString("account_name", "someone@example.com");
        BaseGesturePasswordActivity activity = open("extra_alter_gesture_unlock_password");
        draw(pattern(activity), 0, 1, 2, 4);
        idle();
        draw(pattern(activity), 3, 6, 7, 8);
        draw(pattern(activity), 3, 6, 7, 8);
        assertEquals(activity.getString(R.string.v9), title(activity));
        assertEquals("3678", PrefsUtils.getString("gesture_password", ""));
        // The screen finishes within 700 ms of looper time after saving.
        Screens.idleFor(700);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setAndMockSpaceSetSaveUnderTheirKeys() {
        BaseGesturePasswordActivity activity = open("extra_set_gesture_password");
        draw(pattern(activity), 0, 1, 2, 4);
        draw(pattern(activity), 0, 1, 2, 4);
        assertEquals("0124", PrefsUtils.getString("gesture_password", ""));
        assertEquals("0124", xposedPrefs().getString("gesture_password_xposed", ""));
        // The set mode reports RESULT_OK to its caller and closes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        activity = open("extra_set_mock_space_gesture_password");
        // Mock-space set first asks for the current pattern (title j8, then rb after it is drawn),
        // then takes the new one twice and saves it under the mock-space key.
        assertEquals(activity.getString(R.string.j8), title(activity));
        draw(pattern(activity), 0, 1, 2, 4);
        assertEquals(activity.getString(R.string.rb), title(activity));
        idle();
        draw(pattern(activity), 3, 6, 7, 8);
        draw(pattern(activity), 3, 6, 7, 8);
        assertEquals("3678", PrefsUtils.getString("mock_space_gesture_password", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static ShadowFingerprintManager fingerprintWithOneFinger() {
        // Reports fingerprint hardware present with one enrolled finger, so the screen offers
        // fingerprint unlock.
        ShadowFingerprintManager manager = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.FINGERPRINT_SERVICE));
        manager.setIsHardwareDetected(true);
        manager.setDefaultFingerprints(1);
        return manager;
    }

    @Test
    public void fingerprintUnlocks() {
        storePassword("0124");
        PrefsUtils.putBoolean("fingerprint_lock", true);
        ShadowFingerprintManager manager = fingerprintWithOneFinger();
        BaseGesturePasswordActivity activity = open(null);
        // With fingerprint lock on, view ix shows and view r0 is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ix).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.r0).getVisibility());
        manager.authenticationSucceeds();
        assertEquals(SafeBoxActivity.class, nextStarted());
    }

    @Test
    public void fingerprintFailuresCountDownToTheLockOut() {
        storePassword("0124");
        PrefsUtils.putBoolean("fingerprint_lock", true);
        ShadowFingerprintManager manager = fingerprintWithOneFinger();
        BaseGesturePasswordActivity activity = open(null);
        TextView fingerprintTitle = activity.findViewById(R.id.xc);
        manager.authenticationFails();
        // After one failure string ln is formatted with 4; after four failures in all string lo
        // shows, and from the fifth on string dm, also as a snackbar.
        assertEquals(activity.getString(R.string.ln, 4), fingerprintTitle.getText().toString());
        for (int i = 0; i < 3; i++) {
            manager.authenticationFails();
        }
        assertEquals(activity.getString(R.string.lo), fingerprintTitle.getText().toString());
        manager.authenticationFails();
        assertEquals(activity.getString(R.string.dm), fingerprintTitle.getText().toString());
        manager.authenticationFails();
        assertEquals(activity.getString(R.string.dm), fingerprintTitle.getText().toString());
        assertEquals(activity.getString(R.string.dm), snackbarText(activity));

        // Clicking j9 now brings back view r0 and relabels j9 with string m4.
        click(activity, R.id.j9);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.r0).getVisibility());
        assertEquals(activity.getString(R.string.m4), ((TextView) activity.findViewById(R.id.j9)).getText().toString());
    }

    @Test
    public void forgetPasswordShowsTheHintAndDrawsThePattern() {
        storePassword("0124");
        BaseGesturePasswordActivity activity = open(null);
        click(activity, R.id.j9);
        // The hint's first argument is each stored dot id plus one, so 0124 becomes 1235; the
        // pattern view also shows the four stored dots.
        assertEquals(activity.getString(R.string.a4m, "1235", 1, 9),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(4, pattern(activity).getPattern().size());
    }

    @Test
    public void themeAndNumberLinksOpenTheirScreens() {
        storePassword("0124");
        BaseGesturePasswordActivity activity = open(null);
        click(activity, R.id.dq);
        assertEquals(UnlockThemeActivity.class, nextStarted());
        click(activity, R.id.q1);
        assertEquals(NumberPasswordActivity.class, nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themeChangeReappliesTheWallpaper() throws Exception {
        storePassword("0124");
        BaseGesturePasswordActivity activity = open(null);
        View background = activity.findViewById(R.id.cg);
        // With no wallpaper set, the background of view cg is a plain colour.
        assertTrue(background.getBackground() instanceof ColorDrawable);

        File wallpaper = new File(activity.getFilesDir(), "wallpaper");
        try (FileOutputStream out = new FileOutputStream(wallpaper)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Wallpaper type 2 with a path to a real 4 by 4 PNG; the event makes the screen reload it
        // as a bitmap background.
        PrefsUtils.putInt("wallpaper_type", 2);
        PrefsUtils.putString("wallpaper_path", wallpaper.getPath());
        EventBus.getDefault().post(new ThemeChangedEvent());
        assertTrue(background.getBackground() instanceof BitmapDrawable);
    }
}
