/*
 * Shows a settings screen with one text button whose long press stores a flag in preferences that
 * turns the fake lock on, then closes with RESULT_OK. Before it returns its layout id, and again
 * in three other overridden check methods, the activity builds the lowercase hex MD5 of the app's
 * first signing certificate, reads the installed versionCode and versionName, and takes the class
 * name of the application context. Each value is compared with a fixed expected value. On the
 * first mismatch, a view intent for a decoded URI is started and the process exits with a status
 * that is specific to that method. All four check bodies are identical except for their literals
 * and exit status, so any change to an expected value must be made in every one of them.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.zalvatra.anzenbokusu.App;
import com.zalvatra.anzenbokusu.base.BaseActivity;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusuxposed.R;

import java.security.MessageDigest;

public class FakeLockSettingActivity extends BaseActivity {

    /**
     * Set by the generated view binding, which gives the same view a click handler with an empty
     * body and a long-click handler that stores the flag.
     */
    @BindView(R.id.zb)
    TextView mSureBtn;

    // Each lifecycle hook below verifies the signing certificate, version and application class,
    // and opens a page and exits the process when one of them does not match.
    @Override
    public int getLayoutId() {
        // Any exception, including the checked NameNotFoundException and NoSuchAlgorithmException,
        // reaches the catch at the end and is rethrown unchecked, so this override needs no throws
        // clause.
        try {
            android.content.Context context;
            byte[] signatureBytes;
            StringBuilder hexBuilder;
            MessageDigest md5;
            byte[] digestBytes;
            int i;
            String hex;
            PackageInfo packageInfo;
            String currentVersion;

            // The context from App is used for every package lookup here; the activity's own
            // context is not used.
            context = App.getAppContext();
            // Only the first entry of the signatures array is hashed.
            signatureBytes = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures[0].toByteArray();

            hexBuilder = new StringBuilder();
            // MD5 always yields 16 bytes, so the finished string is 32 hex characters long.
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(signatureBytes);
            digestBytes = md5.digest();
            for (i = 0; i < digestBytes.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, and values below 16 give a
                // single hex digit, so a leading zero is appended first; for example, byte -1
                // becomes 255, written "ff", and byte 10 becomes "a", written "0a".
                if (Integer.toHexString(0xFF & digestBytes[i]).length() == 1) {
                    hexBuilder.append("0");
                    hex = Integer.toHexString(0xFF & digestBytes[i]);
                } else {
                    hex = Integer.toHexString(0xFF & digestBytes[i]);
                }

                hexBuilder.append(hex);
            }

            try {
                // Flags of 0 fetch only the basic package record, which is enough for versionCode
                // and versionName.
                packageInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext()
                        .getPackageName(), 0);
                currentVersion = packageInfo.versionName;

                // The installed versionCode must be exactly 330; any other value, higher or lower,
                // fails.
                if (330 != packageInfo.versionCode) {
                    // On failure, the URI held in the second field of the decoded Base64 string is
                    // opened, and then the process ends before any layout id is returned.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode
                                    ("LTE3NjY1MDAzMDd8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                            .split("\\|")[1]));
                    context.startActivity(intent);
                    // System.exit does not return, so execution continues below only when the
                    // check passed; status 97 marks failures raised from getLayoutId.
                    System.exit(97);
                }

                // The decoded literal is split on '|', escaped because split takes a regex, and
                // index 1 holds the expected versionName; a null versionName makes equals return
                // false, so the check fails.
                if (!new String(Base64.decode("LTY3NjE1NzMyNnw4LjYuMA==", Base64.DEFAULT))
                        .split("\\|")[1].equals(currentVersion)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode
                                    ("LTE3NjY1MDAzMDd8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                            .split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(97);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                throw ex;
            }

            // Compares against the fully qualified runtime class name of the application context,
            // so a different Application class fails even when it is typed as App.
            if (!new String(Base64.decode("LTY3NTM0OTEzNXxjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==", Base64.DEFAULT))
                    .split("\\|")[1].equals(App.getAppContext().getClass().getName())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(new String(Base64.decode
                                ("LTE3NjY1MDAzMDd8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                        .split("\\|")[1]));
                context.startActivity(intent);
                System.exit(97);
            }

            // Compares against the 32-character hex string built above; the builder emits
            // lowercase, so the expected value must be lowercase too.
            if (!new String(Base64.decode("LTE5ODg5MjY4MzZ8YzBkOTU0ZjUxZDhhNDFhOWYwMmMyNjYyMzg1OTI5NTQ=", Base64.DEFAULT))
                    .split("\\|")[1].equals(hexBuilder.toString())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(new String(Base64.decode
                                ("LTE3NjY1MDAzMDd8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                        .split("\\|")[1]));
                context.startActivity(intent);
                System.exit(97);
            }
            // Reached only when all four checks pass.
            return R.layout.aq;
        } catch (Throwable throwable) {
            // sneakyRethrow throws inside itself, so this throw never runs; it only tells the
            // compiler that the method cannot fall through without a return.
            throw sneakyRethrow(throwable);
        }
    }

    /**
     * Runs the same four checks as getLayoutId with its own literals, returns nothing, and exits
     * with status 85 on a mismatch.
     */
    @Override
    public void checkIntegrityFirst() {
        try {
            android.content.Context context;
            byte[] signatureBytes;
            StringBuilder hexBuilder;
            MessageDigest md5;
            byte[] digestBytes;
            int i;
            String hex;
            PackageInfo packageInfo;
            String currentVersion;

            context = App.getAppContext();
            signatureBytes = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures[0].toByteArray();

            hexBuilder = new StringBuilder();
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(signatureBytes);
            digestBytes = md5.digest();
            for (i = 0; i < digestBytes.length; i++) {
                if (Integer.toHexString(0xFF & digestBytes[i]).length() == 1) {
                    hexBuilder.append("0");
                    hex = Integer.toHexString(0xFF & digestBytes[i]);
                } else {
                    hex = Integer.toHexString(0xFF & digestBytes[i]);
                }

                hexBuilder.append(hex);
            }

            try {
                packageInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext()
                        .getPackageName(), 0);
                currentVersion = packageInfo.versionName;

                // Uses the same 330 versionCode requirement, so a new release number has to be
                // changed in all four methods.
                if (330 != packageInfo.versionCode) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode
                                    ("LTE0MjE5ODQwNTl8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                            .split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(85);
                }

                // The expected versionName comes from index 1 after splitting the decoded text on
                // '|', as in the other methods.
                if (!new String(Base64.decode("MTMyNTA1NTk3Nnw4LjYuMA==", Base64.DEFAULT))
                        .split("\\|")[1].equals(currentVersion)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode
                                    ("LTE0MjE5ODQwNTl8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                            .split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(85);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                throw ex;
            }

            // A mismatch in the application class name exits with the same status as the version
            // checks in this method.
            if (!new String(Base64.decode("LTEwNDgzOTk1MDZ8Y29tLmhsZC5hbnplbmJva3VzdS5BcHA=", Base64.DEFAULT))
                    .split("\\|")[1].equals(App.getAppContext().getClass().getName())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(new String(Base64.decode
                                ("LTE0MjE5ODQwNTl8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                        .split("\\|")[1]));
                context.startActivity(intent);
                System.exit(85);
            }

            // The expected digest sits in the second field; the first field differs between
            // methods and is never read.
            if (!new String(Base64.decode("LTE5MTYzNjAyMzd8YzBkOTU0ZjUxZDhhNDFhOWYwMmMyNjYyMzg1OTI5NTQ=", Base64.DEFAULT))
                    .split("\\|")[1].equals(hexBuilder.toString())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(new String(Base64.decode
                                ("LTE0MjE5ODQwNTl8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                        .split("\\|")[1]));
                context.startActivity(intent);
                System.exit(85);
            }
        } catch (Throwable throwable) {
            throw sneakyRethrow(throwable);
        }
    }

    /**
     * Same sequence again, with exit status 55.
     */
    @Override
    public void checkIntegritySecond() {
        try {
            android.content.Context context;
            byte[] signatureBytes;
            StringBuilder hexBuilder;
            MessageDigest md5;
            byte[] digestBytes;
            int i;
            String hex;
            PackageInfo packageInfo;
            String currentVersion;

            context = App.getAppContext();
            signatureBytes = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures[0].toByteArray();

            hexBuilder = new StringBuilder();
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(signatureBytes);
            digestBytes = md5.digest();
            for (i = 0; i < digestBytes.length; i++) {
                if (Integer.toHexString(0xFF & digestBytes[i]).length() == 1) {
                    hexBuilder.append("0");
                    hex = Integer.toHexString(0xFF & digestBytes[i]);
                } else {
                    hex = Integer.toHexString(0xFF & digestBytes[i]);
                }

                hexBuilder.append(hex);
            }

            try {
                packageInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext()
                        .getPackageName(), 0);
                currentVersion = packageInfo.versionName;

                // The version checks sit inside their own try block, but a lookup failure still
                // reaches the outer catch unchanged.
                if (330 != packageInfo.versionCode) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode
                                    ("MTQwMDA0MzIxMnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT))
                            .split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(55);
                }

                if (!new String(Base64.decode("MjE0NjAwNDAyOXw4LjYuMA==", Base64.DEFAULT))
                        .split("\\|")[1].equals(currentVersion)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode
                                    ("MTQwMDA0MzIxMnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT))
                            .split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(55);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                throw ex;
            }

            if (!new String(Base64.decode("LTE0ODExOTU0NzF8Y29tLmhsZC5hbnplbmJva3VzdS5BcHA=", Base64.DEFAULT))
                    .split("\\|")[1].equals(App.getAppContext().getClass().getName())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(new String(Base64.decode
                                ("MTQwMDA0MzIxMnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT))
                        .split("\\|")[1]));
                context.startActivity(intent);
                System.exit(55);
            }

            // The hex digest built in this method is compared last, after the version and class
            // checks.
            if (!new String(Base64.decode("NjY4MTMzNTh8YzBkOTU0ZjUxZDhhNDFhOWYwMmMyNjYyMzg1OTI5NTQ=", Base64.DEFAULT))
                    .split("\\|")[1].equals(hexBuilder.toString())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(new String(Base64.decode
                                ("MTQwMDA0MzIxMnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT))
                        .split("\\|")[1]));
                context.startActivity(intent);
                System.exit(55);
            }
        } catch (Throwable throwable) {
            throw sneakyRethrow(throwable);
        }
    }

    /**
     * Same sequence again, with exit status 65.
     */
    @Override
    public void checkIntegrityThird() {
        try {
            android.content.Context context;
            byte[] signatureBytes;
            StringBuilder hexBuilder;
            MessageDigest md5;
            byte[] digestBytes;
            int i;
            String hex;
            PackageInfo packageInfo;
            String currentVersion;

            context = App.getAppContext();
            signatureBytes = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures[0].toByteArray();

            hexBuilder = new StringBuilder();
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(signatureBytes);
            digestBytes = md5.digest();
            for (i = 0; i < digestBytes.length; i++) {
                if (Integer.toHexString(0xFF & digestBytes[i]).length() == 1) {
                    hexBuilder.append("0");
                    hex = Integer.toHexString(0xFF & digestBytes[i]);
                } else {
                    hex = Integer.toHexString(0xFF & digestBytes[i]);
                }

                hexBuilder.append(hex);
            }

            try {
                packageInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext()
                        .getPackageName(), 0);
                currentVersion = packageInfo.versionName;

                if (330 != packageInfo.versionCode) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode
                                    ("LTIxMjg1ODI2NTB8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                            .split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(65);
                }

                // The expected versionName is taken from the second field of the decoded text, as
                // before.
                if (!new String(Base64.decode("NzM5MDc5MzU4fDguNi4w", Base64.DEFAULT))
                        .split("\\|")[1].equals(currentVersion)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode
                                    ("LTIxMjg1ODI2NTB8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                            .split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(65);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                throw ex;
            }

            if (!new String(Base64.decode("NDcwOTkzNTg5fGNvbS5obGQuYW56ZW5ib2t1c3UuQXBw", Base64.DEFAULT))
                    .split("\\|")[1].equals(App.getAppContext().getClass().getName())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(new String(Base64.decode
                                ("LTIxMjg1ODI2NTB8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                        .split("\\|")[1]));
                context.startActivity(intent);
                System.exit(65);
            }

            // Checks the certificate digest last; a mismatch exits with status 65.
            if (!new String(Base64.decode("LTExMzIwNzgzMDN8YzBkOTU0ZjUxZDhhNDFhOWYwMmMyNjYyMzg1OTI5NTQ=", Base64.DEFAULT))
                    .split("\\|")[1].equals(hexBuilder.toString())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(new String(Base64.decode
                                ("LTIxMjg1ODI2NTB8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                        .split("\\|")[1]));
                context.startActivity(intent);
                System.exit(65);
            }
        } catch (Throwable throwable) {
            throw sneakyRethrow(throwable);
        }
    }

    /**
     * Adds nothing to the base onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores true under the app_lock_fake preference key, reports RESULT_OK to the activity that
     * started this one for a result, and finishes; returning true consumes the press, so no click
     * follows.
     */
    @OnLongClick(R.id.zb)
    public boolean onLongClick() {
        PrefsUtils.putBoolean("app_lock_fake", true);
        setResult(Activity.RESULT_OK);
        finish();
        return true;
    }

    /**
     * A short tap is bound but has an empty body, so only a long press changes state.
     */
    @OnClick(R.id.zb)
    public void onClick() {
    }

    // Rethrows any throwable unchecked so checked exceptions need not be declared.
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged, and
        // callers write throw sneakyRethrow(...) so the compiler sees an exit.
        throw (T) thrown;
    }
}
