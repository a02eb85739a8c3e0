/*
 * Settings screen that hides the launcher icon and sets the number used to open the app without
 * it. Turning the switch on does not hide the icon straight away: the listener flips the switch
 * back off and asks for one permission. After that, syncHideState reads three entry-way
 * preferences, and only hideAppIcon sets the switch and "hide_app_icon" to true. Turning the
 * switch off clears that flag and reapplies an icon mode from the fake-icon preference. The number
 * dialog checks input against isValidNumber and stores it under two keys. getLayoutId,
 * initEventAndData and both verify overrides run the same integrity checks, and any mismatch ends
 * the process.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.util.Base64;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalvatra.anzenbokusu.App;
import com.zalvatra.anzenbokusu.base.BaseActivity;
import com.zalvatra.anzenbokusu.utils.SnackbarHelper;
import com.zalvatra.anzenbokusu.utils.ToastUtils;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusu.utils.StartupWorker;
import com.zalvatra.anzenbokusu.utils.ThemeUtils;
import com.zalvatra.anzenbokusu.utils.KeyboardUtils;
import com.zalvatra.anzenbokusuxposed.R;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionItem;
import me.weyye.hipermission.PermissionCallback;

import unnamed.Logger;

public class HideAppIconActivity extends BaseActivity {

    /**
     * Shows and drives the "hide_app_icon" preference. Its checked state is changed without firing
     * the listener only through setSwitchChecked.
     */
    @BindView(R.id.lv)
    Switch mHideAppIconSwitch;

    @BindView(R.id.m1)
    TextView mHideWayBrowserExplanationTv;

    /**
     * Shows the current open number, formatted by refreshOpenNumber. Tapping it (fv) opens the
     * edit dialog.
     */
    @BindView(R.id.fv)
    TextView mCurrentStartNumberTv;

    /**
     * Only made visible in initEventAndData. No text is set on it in this class.
     */
    @BindView(R.id.fw)
    TextView mCurrentOpenNumberTv2;

    /**
     * Last value read from "open_number" by refreshOpenNumber. It prefills the edit dialog, so it
     * must be refreshed after every save.
     */
    private String openNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume starts a new thread for StartupWorker.run, so the work runs once per resume
        // and off the UI thread.
        new Thread(StartupWorker::run).start();
    }

    @Override
    public int getLayoutId() {
        // Checks signature, version and application class; opens a page and exits on mismatch.
        try {
            Context context = App.getAppContext();
            // Only the first signing certificate is hashed. Any further signatures on the package
            // are ignored.
            byte[] bytes = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder builder = new StringBuilder();
            MessageDigest mDige = null;

            try {
                // MD5 yields a 16-byte digest, which the loop below turns into 32 hex characters.
                mDige = MessageDigest.getInstance("MD5");
                mDige.reset();
                mDige.update(bytes);
                byte[] bytData = mDige.digest();

                // Each byte is masked to 0..255 and then written as two lowercase hex digits. For
                // example, byte -5 becomes 251, giving "fb". Byte 10 gives "a", which is padded to
                // "0a" so that every byte takes exactly two characters.
                for (int i = 0; i < bytData.length; ++i) {
                    if (Integer.toHexString(255 & bytData[i]).length() == 1) {
                        builder.append("0");
                        builder.append(Integer.toHexString(255 & bytData[i]));
                    } else {
                        builder.append(Integer.toHexString(255 & bytData[i]));
                    }
                }

                try {
                    PackageInfo pi = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
                    String currentVersionName = pi.versionName;
                    int versionCode = pi.versionCode;
                    // The version code must be exactly 330. Any other value opens the page and
                    // exits.
                    if (330 != versionCode) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                new String(Base64.decode("MjU1NTY5NDQzfGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT))
                                        .split("\\|")[1]));
                        // The view intent is started before System.exit, so the page is shown by
                        // whatever activity handles it while this process ends with status 73.
                        context.startActivity(browserIntent);
                        System.exit(73);
                    }

                    // Each encoded constant decodes to text with a '|' separator, and only the
                    // part after it (index 1) is compared. Here that part is matched against
                    // versionName with equals, which is case-sensitive.
                    if (!new String(Base64.decode("LTE1MTk3MzAyNzF8OC42LjA=", Base64.DEFAULT)).split("\\|")[1].equals(currentVersionName)) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("MjU1NTY5NDQzfGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                        context.startActivity(browserIntent);
                        System.exit(73);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Rethrown as is, so it reaches the outer Throwable handler and leaves through
                    // sneakyThrow.
                    throw e;
                }
            } catch (Exception e) {
                throw e;
            }

            // Compares against the runtime class name of the application context object, not
            // against this activity's package.
            if (!new String(Base64.decode("MTQ4MzE2OTM0NXxjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==", Base64.DEFAULT)).split("\\|")[1].equals(App.getAppContext().getClass().getName())) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("MjU1NTY5NDQzfGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(browserIntent);
                System.exit(73);
            }

            // The digest string is lowercase, so the expected value must also be lowercase for
            // equals to match.
            if (!new String(Base64.decode("LTgzOTc3NzU3MHxjMGQ5NTRmNTFkOGE0MWE5ZjAyYzI2NjIzODU5Mjk1NA==", Base64.DEFAULT)).split("\\|")[1].equals(builder.toString())) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("MjU1NTY5NDQzfGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(browserIntent);
                System.exit(73);
            }
        } catch (Throwable throwable) {
            // NameNotFoundException and NoSuchAlgorithmException are checked exceptions.
            // sneakyThrow lets them leave this method undeclared. The throw keyword tells the
            // compiler that this path never reaches the return.
            throw sneakyThrow(throwable);
        }
        // The layout id is returned only after every check has passed without exiting.
        return R.layout.av;
    }

    @Override
    public void verifyAppIntegrity() {
        // Checks signature, version and application class; opens a page and exits on mismatch.
        try {
            Context context = App.getAppContext();
            byte[] bytes = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder builder = new StringBuilder();
            MessageDigest mDige = null;

            try {
                mDige = MessageDigest.getInstance("MD5");
                mDige.reset();
                mDige.update(bytes);
                byte[] bytData = mDige.digest();

                for (int i = 0; i < bytData.length; ++i) {
                    if (Integer.toHexString(255 & bytData[i]).length() == 1) {
                        builder.append("0");
                        builder.append(Integer.toHexString(255 & bytData[i]));
                    } else {
                        builder.append(Integer.toHexString(255 & bytData[i]));
                    }
                }

                try {
                    PackageInfo pi = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
                    String currentVersionName = pi.versionName;
                    int versionCode = pi.versionCode;
                    // Same version-code rule as in getLayoutId, with exit status 20.
                    if (330 != versionCode) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                new String(Base64.decode("MTAyMjk2MzUxfGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT))
                                        .split("\\|")[1]));
                        context.startActivity(browserIntent);
                        System.exit(20);
                    }

                    if (!new String(Base64.decode("MTI5MDU4MzAzMHw4LjYuMA==", Base64.DEFAULT)).split("\\|")[1].equals(currentVersionName)) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("MTAyMjk2MzUxfGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                        context.startActivity(browserIntent);
                        System.exit(20);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    throw e;
                }
            } catch (Exception e) {
                throw e;
            }

            if (!new String(Base64.decode("LTE3ODE1MDExMTl8Y29tLmhsZC5hbnplbmJva3VzdS5BcHA=", Base64.DEFAULT)).split("\\|")[1].equals(App.getAppContext().getClass().getName())) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("MTAyMjk2MzUxfGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(browserIntent);
                System.exit(20);
            }

            if (!new String(Base64.decode("NTYxNjMwOTY5fGMwZDk1NGY1MWQ4YTQxYTlmMDJjMjY2MjM4NTkyOTU0", Base64.DEFAULT)).split("\\|")[1].equals(builder.toString())) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("MTAyMjk2MzUxfGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(browserIntent);
                System.exit(20);
            }
        } catch (Throwable throwable) {
            // Same rethrow path as in getLayoutId. No value is returned because the method is
            // void.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void verifyAppIntegrityAlt() {
        // Checks signature, version and application class; opens a page and exits on mismatch.
        try {
            Context context = App.getAppContext();
            byte[] bytes = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder builder = new StringBuilder();
            MessageDigest mDige = null;

            try {
                mDige = MessageDigest.getInstance("MD5");
                mDige.reset();
                mDige.update(bytes);
                byte[] bytData = mDige.digest();

                for (int i = 0; i < bytData.length; ++i) {
                    if (Integer.toHexString(255 & bytData[i]).length() == 1) {
                        builder.append("0");
                        builder.append(Integer.toHexString(255 & bytData[i]));
                    } else {
                        builder.append(Integer.toHexString(255 & bytData[i]));
                    }
                }

                try {
                    PackageInfo pi = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
                    String currentVersionName = pi.versionName;
                    int versionCode = pi.versionCode;
                    // Same version-code rule, exit status 29.
                    if (330 != versionCode) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                new String(Base64.decode("ODQwMzQ1ODI1fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT))
                                        .split("\\|")[1]));
                        context.startActivity(browserIntent);
                        System.exit(29);
                    }

                    if (!new String(Base64.decode("MTkzNTgzMTk1OXw4LjYuMA==", Base64.DEFAULT)).split("\\|")[1].equals(currentVersionName)) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("ODQwMzQ1ODI1fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                        context.startActivity(browserIntent);
                        System.exit(29);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    throw e;
                }
            } catch (Exception e) {
                throw e;
            }

            if (!new String(Base64.decode("MTEzOTIwNzU2NXxjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==", Base64.DEFAULT)).split("\\|")[1].equals(App.getAppContext().getClass().getName())) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("ODQwMzQ1ODI1fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(browserIntent);
                System.exit(29);
            }

            if (!new String(Base64.decode("LTkyMDEzMjA4NHxjMGQ5NTRmNTFkOGE0MWE5ZjAyYzI2NjIzODU5Mjk1NA==", Base64.DEFAULT)).split("\\|")[1].equals(builder.toString())) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("ODQwMzQ1ODI1fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(browserIntent);
                System.exit(29);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void initEventAndData() {

        // Sets the title and then loads the stored number into the text view and the openNumber
        // field.
        mToolbar.setTitle(R.string.p7);
        refreshOpenNumber();

        // The highlight color is the stored accent color, or R.color.cf when none is stored.
        int buttonColor = PrefsUtils.getInt("accent_color", getResources().getColor(R.color.cf));
        // Builds the explanation text from a5h and a5i, with a5i colored using the accent color.
        // a5i is also the text that copyNumberToClipboard copies.
        SpannableString spannableStr = ThemeUtils.buildHighlightedText(
                getString(R.string.a5h),
                getString(R.string.a5i),
                buttonColor,
                0,
                0);
        mHideWayBrowserExplanationTv.setText(spannableStr);

        // The saved state is applied before setupSwitchListener runs, so restoring the switch here
        // triggers no permission request or dialog.
        mHideAppIconSwitch.setChecked(PrefsUtils.getBoolean("hide_app_icon", false));
        setupSwitchListener();

        mCurrentOpenNumberTv2.setVisibility(View.VISIBLE);

        // Checks signature, version and application class; opens a page and exits on mismatch.
        try {
            // Same checks, run after the views are set up, exiting with status 17.
            Context context = App.getAppContext();
            byte[] bytes = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder builder = new StringBuilder();
            MessageDigest mDige = null;

            try {
                mDige = MessageDigest.getInstance("MD5");
                mDige.reset();
                mDige.update(bytes);
                byte[] bytData = mDige.digest();

                for (int i = 0; i < bytData.length; ++i) {
                    if (Integer.toHexString(255 & bytData[i]).length() == 1) {
                        builder.append("0");
                        builder.append(Integer.toHexString(255 & bytData[i]));
                    } else {
                        builder.append(Integer.toHexString(255 & bytData[i]));
                    }
                }

                try {
                    PackageInfo pi = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
                    String currentVersionName = pi.versionName;
                    int versionCode = pi.versionCode;
                    // Same version-code rule, exit status 17.
                    if (330 != versionCode) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                new String(Base64.decode("MTE4OTE1NzkxOXxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT))
                                        .split("\\|")[1]));
                        context.startActivity(browserIntent);
                        System.exit(17);
                    }

                    if (!new String(Base64.decode("MTMzNDUyOTA5OXw4LjYuMA==", Base64.DEFAULT)).split("\\|")[1].equals(currentVersionName)) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("MTE4OTE1NzkxOXxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                        context.startActivity(browserIntent);
                        System.exit(17);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    throw e;
                }
            } catch (Exception e) {
                throw e;
            }

            if (!new String(Base64.decode("LTE4MjA5MDUwNTR8Y29tLmhsZC5hbnplbmJva3VzdS5BcHA=", Base64.DEFAULT)).split("\\|")[1].equals(App.getAppContext().getClass().getName())) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("MTE4OTE1NzkxOXxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(browserIntent);
                System.exit(17);
            }

            if (!new String(Base64.decode("MTMyNjAzMjIzNXxjMGQ5NTRmNTFkOGE0MWE5ZjAyYzI2NjIzODU5Mjk1NA==", Base64.DEFAULT)).split("\\|")[1].equals(builder.toString())) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("MTE4OTE1NzkxOXxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(browserIntent);
                System.exit(17);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private void setupSwitchListener() {
        // Rebuilt by setSwitchChecked every time that method runs. Any other listener set on the
        // switch is replaced.
        mHideAppIconSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                Logger.d("checked");

                // The switch is turned back off at once, before the permission request. The only
                // place that sets it on is hideAppIcon. setSwitchChecked keeps this listener out.
                setSwitchChecked(false);
                // From here, whether the icon is hidden depends on the permission callback
                // reaching syncHideState.
                requestPermissions();
            } else {
                Logger.d("unchecked");

                // Turning off takes effect at once, with no permission request.
                PrefsUtils.putBoolean("hide_app_icon", false);

                boolean isUsedFakeIcon = PrefsUtils.getBoolean("open_fake_icon", false);
                // The two flags are complements of the stored fake-icon setting. Stored false
                // gives (true, false), and stored true gives (false, true).
                ThemeUtils.applyIconMode(this, !isUsedFakeIcon, isUsedFakeIcon);

                // Shown on every switch-off, after the icon mode has been applied.
                showBrowserTipDialog();
            }
        });
    }

    private void requestPermissions() {
        List<PermissionItem> permissionItems = new ArrayList<>();
        // PROCESS_OUTGOING_CALLS is the only permission requested. a00 and the dj mipmap are its
        // label and icon in the request dialog.
        permissionItems.add(new PermissionItem(Manifest.permission.PROCESS_OUTGOING_CALLS, getString(R.string.a00), R.mipmap.dj));

        HiPermission.create(this)
                .title(getString(R.string.xg))
                .msg(getString(com.just.library.R.string.app_name))
                .permissions(permissionItems)
                .confirmText(getString(R.string.us))
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Logger.trace();
                    }

                    // Only this callback goes on to syncHideState. onClose, onDeny and onGuarantee
                    // just log, so the switch stays off as the listener left it.
                    @Override
                    public void onFinish() {
                        Logger.trace();
                        syncHideState();
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Logger.trace();
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Logger.trace();
                    }
                });
    }

    /**
     * Decides the outcome of a switch-on from three stored flags: "open_from_dial",
     * "open_from_browser" and "open_from_manage_space".
     */
    private void syncHideState() {
        boolean isUsedDial = PrefsUtils.getBoolean("open_from_dial", false);
        Logger.d("isUsedDial: " + isUsedDial);

        boolean isUsedBrowser = PrefsUtils.getBoolean("open_from_browser", false);
        Logger.d("isUsedBrowser: " + isUsedBrowser);

        boolean isUsedManageSpace = PrefsUtils.getBoolean("open_from_manage_space", false);
        Logger.d("isUsedManageSpace: " + isUsedManageSpace);

        // With no entry way enabled, the icon stays visible and the notice dialog explains why.
        // The switch is left unchecked.
        if (!isUsedDial && !isUsedBrowser && !isUsedManageSpace) {
            mHideAppIconSwitch.setChecked(false);
            showNoticeDialog();
            return;
        }

        // Any one enabled flag is enough. For example, dial=false and browser=true still reaches
        // hideAppIcon below.
        if (isUsedDial) {
            hideAppIcon();
            return;
        }

        hideAppIcon();
    }

    /**
     * Removing the listener first keeps setChecked from calling back into the listener, which
     * would otherwise request permissions or reapply icon modes.
     */
    private void setSwitchChecked(boolean checked) {
        mHideAppIconSwitch.setOnCheckedChangeListener(null);
        mHideAppIconSwitch.setChecked(checked);
        // Reattaches the listener so that later user taps are handled again.
        setupSwitchListener();
    }

    private void hideAppIcon() {
        // The only place where the switch is set on. It is done silently so that the listener does
        // not loop back into requestPermissions.
        setSwitchChecked(true);
        PrefsUtils.putBoolean("hide_app_icon", true);

        // All three fake-icon flags are cleared, so a hidden icon and a fake icon are never stored
        // as active together by this path.
        PrefsUtils.putBoolean("open_fake_icon", false);
        PrefsUtils.putBoolean("open_fake_calculator_icon", false);
        PrefsUtils.putBoolean("open_fake_icon_premium", false);
        // Passes false for both flags, unlike the switch-off path, which passes one true flag.
        ThemeUtils.applyIconMode(this, false, false);

        showHelpDialog();
    }

    private void showHelpDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.xg))
                .setMessage(R.string.xi)
                .setPositiveButton(R.string.a5z, null)
                .create()
                .show();
    }

    private void showBrowserTipDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.g8))
                .setMessage(R.string.g9)
                .setPositiveButton(R.string.a5z, null)
                .create()
                .show();
    }

    private void showNoticeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.p7))
                .setMessage(R.string.p8)
                .setPositiveButton(R.string.a5z, null)
                .create()
                .show();
    }

    private void refreshOpenNumber() {
        // "#1111" is used when no number has been saved. Its five characters pass isValidNumber.
        openNumber = PrefsUtils.getString("open_number", "#1111");
        // The number is inserted into the hq format string, so that resource must take one
        // argument.
        mCurrentStartNumberTv.setText(getString(R.string.hq, openNumber));
    }

    @OnClick({R.id.fv, R.id.yv})
    public void onViewClicked(View view) {
        // fv is the number view, which opens the editor. yv copies the a5i text, which a long
        // press on yv also does.
        switch (view.getId()) {
            case R.id.fv:
                showNumberInputDialog();
                break;
            case R.id.yv:
                copyNumberToClipboard();
                break;
            default:
                break;
        }
    }

    protected void showNumberInputDialog() {
        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        View cornerView = getLayoutInflater().inflate(R.layout.db, null);
        TextInputEditText textInputEditText = cornerView.findViewById(R.id.bi);
        textInputEditText.setText(openNumber);

        // The dialog must already be shown before bindConfirmClick, because getButton finds the
        // positive button only after show.
        AlertDialog dialog = createNumberDialog(cornerView);
        bindConfirmClick(textInputEditText, dialog);
        // Opens the soft keyboard on the field so that editing can start without a tap.
        KeyboardUtils.showKeyboard(textInputEditText);
    }

    @NonNull
    private AlertDialog createNumberDialog(View cornerView) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.ce)
                .setView(cornerView)
                .setPositiveButton(R.string.a5z, null)
                .setNegativeButton(R.string.f0, null)
                .create();

        // Shown here, before the confirm listener is bound, so that getButton can return the
        // positive button.
        dialog.show();

        return dialog;
    }

    private void bindConfirmClick(TextInputEditText textInputEditText, AlertDialog dialog) {
        // Replacing the positive button's click handler keeps the dialog open when input fails.
        // With the null listener from setPositiveButton alone, any press would close it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String input = textInputEditText.getText().toString();

            // Empty input gets its own message (q_), checked before the pattern, which an empty
            // string would also fail.
            if (input.isEmpty()) {
                showInputError(textInputEditText, getString(R.string.q_));
                return;
            }

            if (!isValidNumber(input)) {
                showInputError(textInputEditText, getString(R.string.q7));
                return;
            }

            // Stored under two keys, "open_number" through putString and "open_number_xposed"
            // through putXposedString, and both always receive the same value.
            PrefsUtils.putString("open_number", input);
            PrefsUtils.putXposedString("open_number_xposed", input);

            ToastUtils.show(getString(R.string.cf));
            // Re-reads the saved value, so both the text view and openNumber reflect it before the
            // dialog closes.
            refreshOpenNumber();
            dialog.dismiss();
        });
    }

    private void showInputError(TextInputEditText textInputEditText, String message) {
        textInputEditText.setError(message);
        // Sets the field's error text and plays a 700 ms shake on the field. The dialog stays
        // open.
        YoYo.with(Techniques.Shake)
                .duration(700)
                .playOn(textInputEditText);
    }

    /**
     * matches() tests the whole string. "#1111" and "*12#" pass, while "12" (too short),
     * "123456789" (nine characters) and "12a4" fail.
     */
    public static boolean isValidNumber(String number) {
        String pattern = "[0-9#*]{4,8}";

        return Pattern.compile(pattern).matcher(number).matches();
    }

    /**
     * Returning true consumes the long press, so no click is delivered after it.
     */
    @OnLongClick(R.id.yv)
    public boolean onLongClick() {
        copyNumberToClipboard();
        return true;
    }

    private void copyNumberToClipboard() {
        // getSystemService can return null. In that case nothing is copied and no snackbar is
        // shown.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Copies the a5i string resource, not the stored open number.
            ClipData clip = ClipData.newPlainText("data", getString(R.string.a5i));
            clipboard.setPrimaryClip(clip);

            SnackbarHelper.showSuccess(this, mToolbar, getString(R.string.b9));
        }
    }

    @OnClick(R.id.m3)
    public void onViewClicked() {
        // Tapping the m3 row toggles the switch, which runs the same listener as tapping the
        // switch itself.
        mHideAppIconSwitch.setChecked(!mHideAppIconSwitch.isChecked());
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The caller's T is inferred as RuntimeException, so no throws clause is needed. The cast
        // is erased at run time, so the original throwable propagates unchanged and the method
        // never actually returns.
        throw (T) thrown;
    }

}
