/*
 * Drives WelcomeActivity, a screen for registering and logging in, with accounts held through
 * BmobUser calls and the Screens helpers. The screen opens on a welcome view: ly switches to the
 * log-in form, the first press of lu switches to the register form and later presses submit, and
 * df or back returns to the welcome view. The tests cover field checks and the case with no
 * network. They also cover registration, which stores the name and a PBKDF2 hash of the password
 * and moves locked local data to the new account after a sync dialog. Finally they cover log-in,
 * which binds device ids to accounts, with the VIP level deciding unbinding and how many devices
 * one account may hold.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import static com.zalvatra.anzenbokusu.Screens.click;
import static com.zalvatra.anzenbokusu.Screens.idle;
import static com.zalvatra.anzenbokusu.Screens.idleFor;
import static com.zalvatra.anzenbokusu.Screens.latestDialog;
import static com.zalvatra.anzenbokusu.Screens.press;
import static com.zalvatra.anzenbokusu.Screens.snackbarText;
import static com.zalvatra.anzenbokusu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.zalvatra.anzenbokusu.mvp.entity.MyUser;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusuxposed.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import unnamed.AccountSyncEvent;
import unnamed.DataManager;
import java.util.Arrays;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Tables whose rows carry an account column; the registration test seeds each one with a row
     * per old account value.
     */
    private static final String[] TABLES = {"safe_box", "file_info", "intruder_shoot", "hide_app", "note"};

    /**
     * setup() takes the activity through create, start and resume until it is visible.
     */
    private static WelcomeActivity open() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * The field at h1 takes the email and the one at qz the password; setText replaces any earlier
     * text.
     */
    private static void enter(WelcomeActivity activity, String email, String password) {
        ((MaterialEditText) activity.findViewById(R.id.h1)).setText(email);
        ((MaterialEditText) activity.findViewById(R.id.qz)).setText(password);
    }

    /** Presses the main button and waits out the button's morph and the service's answer. */
    private static void submit(WelcomeActivity activity) {
        click(activity, R.id.lu);
        idleFor(500);
    }

    private static CharSequence error(WelcomeActivity activity, int id) {
        return ((MaterialEditText) activity.findViewById(id)).getError();
    }

    /** An account kept by the sign-in stand-in, signed out; returns its id. */
    private static String account(String email, String password, String imei, int vipLevel, int unbindTimes) {
        MyUser user = new MyUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(password);
        user.signUp(new SaveListener<MyUser>() {
            @Override
            public void done(MyUser result, BmobException e) {
            }
        });
        // The device ids, VIP level and unbind count are written in a second update keyed by the
        // object id that signUp assigned; the device id value is a comma-separated list.
        MyUser changes = new MyUser(null);
        changes.setImei(imei);
        changes.setVipLevel(vipLevel);
        changes.setUnbindTimes(unbindTimes);
        changes.update(user.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        // Idling lets both listener calls finish before the log-out, so the account stays stored
        // but nobody is signed in.
        idle();
        BmobUser.logOut();
        return user.getObjectId();
    }

    /**
     * Reads back the account as stored after the screen changed it; it leaves that user signed in,
     * which is why tests log out before the next log-in.
     */
    private static MyUser stored(String email, String password) {
        BmobUser.loginByAccount(email, password, new cn.bmob.v3.listener.LogInListener<MyUser>() {
            @Override
            public void done(MyUser user, BmobException e) {
            }
        });
        idle();
        return BmobUser.getCurrentUser(MyUser.class);
    }

    /**
     * Grants READ_PHONE_STATE and sets the telephony device id; tests that skip this run with no
     * device id.
     */
    private static void deviceId(String imei) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(imei);
    }

    /**
     * ly switches to the log-in form before the fields are filled, so that submit logs in rather
     * than registers.
     */
    private static WelcomeActivity logIn(String email, String password) {
        WelcomeActivity activity = open();
        click(activity, R.id.ly);
        enter(activity, email, password);
        submit(activity);
        return activity;
    }

    /**
     * The sync dialog is recognised as the latest dialog, still showing, that has a positive
     * button; any other dialog like that would match as well.
     */
    private static boolean syncDialogShown() {
        return latestDialog() != null && latestDialog().isShowing()
                && latestDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null;
    }

    @Test
    public void backAndCancelReturnToWelcomeFromLogInAndRegister() {
        // A user is already signed in when the screen opens, and backing out of the welcome view
        // at the end must sign that user out.
        account("a@example.com", "secret1", "", 0, 0);
        stored("a@example.com", "secret1");
        WelcomeActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.df).getVisibility());

        click(activity, R.id.ly);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.h2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.df).getVisibility());
        assertEquals(activity.getString(R.string.qm), ((Button) activity.findViewById(R.id.lu)).getText().toString());
        // Back from a form returns to the welcome view instead of finishing.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.h2).getVisibility());

        click(activity, R.id.lu);
        assertEquals(activity.getString(R.string.xr), ((Button) activity.findViewById(R.id.lu)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ss).getVisibility());
        click(activity, R.id.df);
        assertEquals(View.GONE, activity.findViewById(R.id.h2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.df).getVisibility());

        // Back on the welcome view finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(BmobUser.getCurrentUser(MyUser.class));
    }

    @Test
    public void registerRejectsBadInput() {
        WelcomeActivity activity = open();
        // The first press only opens the register form. Each later submit checks the fields in
        // order and stops at the first failure: empty email, malformed email, empty password, then
        // a five-character password that is too short.
        click(activity, R.id.lu);
        submit(activity);
        assertEquals(activity.getString(R.string.o0), error(activity, R.id.h1));
        enter(activity, "not-an-email", "");
        submit(activity);
        assertEquals(activity.getString(R.string.jf), error(activity, R.id.h1));
        enter(activity, "a@example.com", "");
        submit(activity);
        assertEquals(activity.getString(R.string.oa), error(activity, R.id.qz));
        enter(activity, "a@example.com", "12345");
        submit(activity);
        assertEquals(activity.getString(R.string.vb), error(activity, R.id.qz));
        assertNull(BmobUser.getCurrentUser(MyUser.class));
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        // A null active network means no connection, and the screen must then neither sign anyone
        // up nor store the account name.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WelcomeActivity activity = open();
        click(activity, R.id.lu);
        enter(activity, "a@example.com", "secret1");
        submit(activity);
        assertNull(BmobUser.getCurrentUser(MyUser.class));
        assertEquals("", PrefsUtils.getString("account_name", ""));
    }

    /** a salted PBKDF2 hash of the password ("salt:hash"), not the password itself */
    private static boolean isHashOf(String stored, String password) throws Exception {
        // stored is split at ':' into salt and hash, each Base64 without wrapping. The hash is
        // recomputed with PBKDF2-HMAC-SHA1 over the password, 10000 iterations and a 256-bit key,
        // then compared byte for byte.
        String[] parts = stored.split(":");
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
                password.toCharArray(), Base64.decode(parts[0], Base64.NO_WRAP), 10000, 256)).getEncoded();
        return parts.length == 2 && Arrays.equals(hash, Base64.decode(parts[1], Base64.NO_WRAP));
    }

    /**
     * Records whether an AccountSyncEvent was posted on the default EventBus while it was
     * registered.
     */
    public static class SyncListener {
        boolean received;

        @Subscribe
        public void onEvent(AccountSyncEvent event) {
            received = true;
        }
    }

    @Test
    public void registerStoresTheAccountAndSyncsTheLockedData() throws Exception {
        // Each table gets three rows in this order: the gesture value, the number value, then the
        // old account name. After registration, rows at index 0 and 1 must carry the new account,
        // while the row at index 2 keeps the old name.
        PrefsUtils.putString("gesture_password", "0124");
        PrefsUtils.putString("number_password", "5678");
        PrefsUtils.putString("account_name", "old@example.com");
        PrefsUtils.putString("account_avatar_path", "/data/avatar");
        ContentValues row = new ContentValues();
        for (String account : new String[]{"0124", "5678", "old@example.com"}) {
            row.put("account", account);
            for (String table : TABLES) {
                DataManager.getInstance().getWritableDatabase().insert(table, null, row);
            }
        }
        SyncListener listener = new SyncListener();
        EventBus.getDefault().register(listener);
        try {
            WelcomeActivity activity = open();
            click(activity, R.id.lu);
            enter(activity, "new@example.com", "secret1");
            submit(activity);

            assertEquals("new@example.com", PrefsUtils.getString("account_name", ""));
            assertEquals("new@example.com", PrefsUtils.getString("account_name_latest", ""));
            assertTrue(isHashOf(PrefsUtils.getString("account_password", ""), "secret1"));
            // Registration sets the avatar path to empty rather than removing it, which is why the
            // default read here is null.
            assertEquals("", PrefsUtils.getString("account_avatar_path", null));
            assertTrue(syncDialogShown());
            Button ok = latestDialog().getButton(DialogInterface.BUTTON_POSITIVE);
            // OK starts disabled and is enabled once up to 10 seconds of idle time pass; pressing
            // it leads to the AccountSyncEvent awaited below.
            assertFalse(ok.isEnabled());
            idleFor(10_000);
            assertTrue(ok.isEnabled());
            press(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> listener.received);

            // The default of true makes the test fail unless the sync explicitly wrote false.
            assertFalse(PrefsUtils.getBoolean("pending_sync", true));
            DataManager data = DataManager.getInstance();
            assertEquals("new@example.com", data.getSafeBoxes().get(0).getAccount());
            assertEquals("new@example.com", data.getFileInfos().get(1).getAccount());
            assertEquals("new@example.com", data.getIntruderShoots().get(0).getAccount());
            assertEquals("new@example.com", data.getHideApps().get(1).getAccount());
            assertEquals("new@example.com", data.getNotes().get(0).getAccount());
            assertEquals("old@example.com", data.getNotes().get(2).getAccount());
            assertTrue(activity.isFinishing());
        } finally {
            // Unregistering in finally keeps the listener off the default bus even when an
            // assertion fails.
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void registerWithATakenEmailSaysSo() {
        account("a@example.com", "secret1", "", 0, 0);
        WelcomeActivity activity = open();
        click(activity, R.id.lu);
        // The password differs from the stored one, so only the taken email can explain the
        // refusal.
        enter(activity, "a@example.com", "other12");
        submit(activity);
        assertEquals(activity.getString(R.string.je), snackbarText(activity));
        assertEquals("", PrefsUtils.getString("account_name", ""));
    }

    @Test
    public void logInStopsOnEmptyFieldsAndAWrongPassword() throws Exception {
        account("a@example.com", "secret1", "", 0, 0);
        // Log-in with empty fields stops at the email check, as registration does.
        WelcomeActivity activity = logIn("", "");
        assertEquals(activity.getString(R.string.o0), error(activity, R.id.h1));

        enter(activity, "a@example.com", "wrong12");
        submit(activity);
        assertEquals(activity.getString(R.string.ar), snackbarText(activity));
        // A failed log-in stores a salt:hash of the wrong password under error_unlock_msg, in the
        // same form as the account password.
        assertTrue(isHashOf(PrefsUtils.getString("error_unlock_msg", ""), "wrong12"));
        assertEquals("", PrefsUtils.getString("account_name", ""));
    }

    @Test
    public void firstLogInBindsThisDeviceAndAnUnboundAccountMovesToIt() {
        deviceId("imei-1");
        // The account starts with an empty device id, so the first log-in writes this device's id
        // and shows the sync dialog.
        account("a@example.com", "secret1", "", 0, 0);
        logIn("a@example.com", "secret1");
        assertEquals("imei-1", stored("a@example.com", "secret1").getImei());
        assertTrue(syncDialogShown());
        assertEquals("a@example.com", PrefsUtils.getString("account_name", ""));

        // A level-0 account already bound to one device is rebound to the new device on the next
        // log-in instead of being refused.
        BmobUser.logOut();
        deviceId("imei-2");
        logIn("a@example.com", "secret1");
        assertEquals("imei-2", stored("a@example.com", "secret1").getImei());
    }

    @Test
    public void vipAccountBoundElsewhereOffersToUnbindUntilTheLimit() {
        deviceId("imei-2");
        // A level-1 account bound to another device, with 2 unbinds used, is refused with the ak
        // snackbar. Its action opens a dialog whose confirmation clears the device id and raises
        // the count to 3.
        account("a@example.com", "secret1", "imei-1", 1, 2);
        WelcomeActivity activity = logIn("a@example.com", "secret1");
        assertEquals(activity.getString(R.string.ak), snackbarText(activity));
        assertEquals("", PrefsUtils.getString("account_name", ""));

        activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        idle();
        MyUser user = stored("a@example.com", "secret1");
        assertEquals(3, user.getUnbindTimes());
        assertEquals("", user.getImei());

        BmobUser.logOut();
        // An account whose count is already 3 gets the same refusal, and nobody stays signed in.
        account("b@example.com", "secret1", "imei-1", 1, 3);
        activity = logIn("b@example.com", "secret1");
        assertEquals(activity.getString(R.string.ak), snackbarText(activity));
        assertNull(BmobUser.getCurrentUser(MyUser.class));
    }

    @Test
    public void levelThreeAccountsBindUpToThreeDevices() {
        deviceId("imei-3");
        // Level 3 keeps a list of device ids: with two bound, a third is appended, and a fourth
        // device is refused with the list unchanged.
        account("a@example.com", "secret1", "imei-1,imei-2", 3, 0);
        logIn("a@example.com", "secret1");
        assertEquals("imei-1,imei-2,imei-3", stored("a@example.com", "secret1").getImei());

        BmobUser.logOut();
        deviceId("imei-4");
        WelcomeActivity activity = logIn("a@example.com", "secret1");
        assertEquals(activity.getString(R.string.ak), snackbarText(activity));
        assertEquals("imei-1,imei-2,imei-3", stored("a@example.com", "secret1").getImei());
    }

    @Test
    public void withoutADeviceIdTheAppSettingsOpen() {
        // No device id is set here, so log-in shows the n2 toast, opens this app's details in the
        // system settings and signs nobody in.
        account("a@example.com", "secret1", "", 0, 0);
        WelcomeActivity activity = logIn("a@example.com", "secret1");
        assertEquals(activity.getString(R.string.n2), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertNull(BmobUser.getCurrentUser(MyUser.class));
    }

    private static String openedDocument(WelcomeActivity activity, int link) {
        click(activity, link);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // A link click starts a chooser, and the document address sits on the wrapped intent in
        // EXTRA_INTENT, not on the chooser itself.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString();
    }

    @Test
    public void linksAndThePasswordEye() {
        WelcomeActivity activity = open();
        click(activity, R.id.lu);
        assertEquals("https://docs.example/terms-of-service-en.md", openedDocument(activity, R.id.z1));
        assertEquals("https://docs.example/privacy-policy-en.md", openedDocument(activity, R.id.s0));

        // uz switches the password field between visible and hidden input types on each click.
        click(activity, R.id.uz);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((MaterialEditText) activity.findViewById(R.id.qz)).getInputType());
        click(activity, R.id.uz);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((MaterialEditText) activity.findViewById(R.id.qz)).getInputType());

        // Back returns to the welcome view so that ly can open log-in, where j9 starts
        // ForgetPasswordActivity.
        activity.onBackPressed();
        click(activity, R.id.ly);
        click(activity, R.id.j9);
        assertEquals(ForgetPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
