/*
 * Shows a full-screen guide that closes on any touch or on Back, with both the opening and the
 * closing animation suppressed. Before the layout is handed out, and again in three verify hooks,
 * the same four checks run against the installed package in a fixed order: version code, version
 * name, the runtime class of the application context, and the MD5 of the first signing
 * certificate. Each check compares against a fixed expected value, and any mismatch starts a view
 * intent and then ends the process with System.exit. Exceptions raised while reading package data
 * reach the caller unchanged through sneakyThrow.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.TextView;

import butterknife.BindView;

import com.zalvatra.anzenbokusu.App;
import com.zalvatra.anzenbokusu.base.BaseActivity;
import com.zalvatra.anzenbokusuxposed.R;

import java.security.MessageDigest;

public class AccessibilityGuideActivity extends BaseActivity {

    /**
     * AccessibilityGuideActivity_ViewBinding fills this with the required TextView R.id.li and
     * sets it back to null on unbind.
     */
    @BindView(R.id.li)
    TextView mGuideTv;

    // Checks the version, application class and signing certificate MD5 before handing out the layout;
    // on a mismatch the statement page is opened and the process exits.
    @Override
    public int getLayoutId() {
        // R.layout.a3 is returned only when all four checks pass. The first failing check ends the
        // process with status 59, so later checks never run. The nested catch blocks only rethrow,
        // so a failure such as a missing package entry or a missing MD5 provider reaches the
        // caller with its original exception type.
        try {
            Context context = App.getAppContext();
            try {
                // GET_SIGNATURES fills packageInfo.signatures. Only element 0 is hashed, so a null
                // or empty array throws at signs[0], and that exception propagates.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signs = packageInfo.signatures;
                Signature sign = signs[0];
                StringBuilder md5Builder = new StringBuilder();
                // MD5 yields 16 bytes, which the loop below turns into a 32-character hex string.
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(sign.toByteArray());
                byte[] digest = messageDigest.digest();
                for (int i = 0; i < digest.length; i++) {
                    // The mask & 0xff widens the signed byte to 0..255, so -1 becomes "ff" rather
                    // than "ffffffff". A one-digit result such as 0x0a giving "a" gets a leading
                    // zero to become "0a", which keeps every byte at exactly two characters. For
                    // example, the bytes 0x0a, 0xff produce "0aff".
                    String hex = Integer.toHexString(digest[i] & 0xff);
                    if (hex.length() == 1) {
                        md5Builder.append("0");
                    }
                    md5Builder.append(hex);
                }
                String presentSignatureMd5 = md5Builder.toString();
                try {
                    // A second lookup with flags 0 is enough here because only the version fields
                    // are read.
                    PackageInfo packInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
                    String versionName = packInfo.versionName;
                    int versionCode = packInfo.versionCode;
                    // The version code must equal 330 exactly; any other value, higher or lower,
                    // fails the check.
                    if (330 != versionCode) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The decoded Base64 text is split on the pipe character, and only the
                        // part after the first pipe becomes the URI; the leading part is ignored.
                        // The intent is started from the application context, and System.exit(59)
                        // then ends the process, so the method does not return on this path.
                        intent.setData(Uri.parse(new String(Base64.decode("LTE4MTc1ODgwMDJ8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT)).split("\\|")[1]));
                        context.startActivity(intent);
                        System.exit(59);
                    }
                    // The same split rule yields the expected version name. Because equals is
                    // called on the decoded value, a null versionName fails the check instead of
                    // throwing.
                    if (!new String(Base64.decode("LTEyODk2MDEyMjN8OC42LjA=", Base64.DEFAULT)).split("\\|")[1].equals(versionName)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(new String(Base64.decode("LTE4MTc1ODgwMDJ8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT)).split("\\|")[1]));
                        context.startActivity(intent);
                        System.exit(59);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // The rethrow keeps the checked NameNotFoundException as it is. The outer
                    // catch of Throwable plus sneakyThrow is what lets it leave a method that
                    // declares no checked exceptions.
                    throw e;
                }
                // This compares the fully qualified class name of the object returned by
                // App.getAppContext() with the decoded expected name. A replaced or subclassed
                // application class reports a different name and fails.
                if (!new String(Base64.decode("MjE0NjM2MTIyOXxjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==", Base64.DEFAULT)).split("\\|")[1].equals(App.getAppContext().getClass().getName())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("LTE4MTc1ODgwMDJ8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT)).split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(59);
                }
                // presentSignatureMd5 contains only lowercase digits, because Integer.toHexString
                // emits lowercase. String.equals is case-sensitive, so the expected value has to
                // match in case as well.
                if (!new String(Base64.decode("LTg3NzY1ODk0NXxjMGQ5NTRmNTFkOGE0MWE5ZjAyYzI2NjIzODU5Mjk1NA==", Base64.DEFAULT)).split("\\|")[1].equals(presentSignatureMd5)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("LTE4MTc1ODgwMDJ8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT)).split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(59);
                }
                // This line is reached only when none of the four checks has exited.
                return R.layout.a3;
            } catch (Exception e) {
                throw e;
            }
        } catch (Throwable thrown) {
            // The type parameter of sneakyThrow is inferred as unchecked, so the original
            // Throwable, checked or not, leaves this method undeclared and unwrapped. The throw
            // keyword is there only for the compiler, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs the same four checks as getLayoutId, in the same order, but returns nothing. On any
     * mismatch it opens a view intent and exits with status 76; when every check passes it returns
     * with no side effect.
     */
    @Override
    public void verifyFirstLevelIntegrity() {
        try {
            Context context = App.getAppContext();
            try {
                // These hashing and lookup steps copy those in getLayoutId, and the four methods
                // share no helper. A change to how the fingerprint or version is read must
                // therefore be made in every copy, or the methods will disagree.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signs = packageInfo.signatures;
                Signature sign = signs[0];
                StringBuilder md5Builder = new StringBuilder();
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(sign.toByteArray());
                byte[] digest = messageDigest.digest();
                for (int i = 0; i < digest.length; i++) {
                    String hex = Integer.toHexString(digest[i] & 0xff);
                    if (hex.length() == 1) {
                        md5Builder.append("0");
                    }
                    md5Builder.append(hex);
                }
                String presentSignatureMd5 = md5Builder.toString();
                try {
                    PackageInfo packInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
                    String versionName = packInfo.versionName;
                    int versionCode = packInfo.versionCode;
                    // Failure paths in this method use exit status 76, which differs from the 59
                    // used in getLayoutId.
                    if (330 != versionCode) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(new String(Base64.decode("OTA2NDYyNjU4fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                        context.startActivity(intent);
                        System.exit(76);
                    }
                    if (!new String(Base64.decode("NzcxMDY5MzA1fDguNi4w", Base64.DEFAULT)).split("\\|")[1].equals(versionName)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(new String(Base64.decode("OTA2NDYyNjU4fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                        context.startActivity(intent);
                        System.exit(76);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    throw e;
                }
                if (!new String(Base64.decode("MTcxNTI4MzUzNnxjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==", Base64.DEFAULT)).split("\\|")[1].equals(App.getAppContext().getClass().getName())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("OTA2NDYyNjU4fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(76);
                }
                if (!new String(Base64.decode("LTcyOTc1NDQ3N3xjMGQ5NTRmNTFkOGE0MWE5ZjAyYzI2NjIzODU5Mjk1NA==", Base64.DEFAULT)).split("\\|")[1].equals(presentSignatureMd5)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("OTA2NDYyNjU4fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(76);
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs the same four checks as the other hooks, in the same order, and exits with status 81 on
     * any mismatch. Exceptions from the package lookups propagate unchanged, as they do in the
     * sibling methods.
     */
    @Override
    public void verifySecondLevelIntegrity() {
        try {
            Context context = App.getAppContext();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signs = packageInfo.signatures;
                Signature sign = signs[0];
                StringBuilder md5Builder = new StringBuilder();
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(sign.toByteArray());
                byte[] digest = messageDigest.digest();
                for (int i = 0; i < digest.length; i++) {
                    String hex = Integer.toHexString(digest[i] & 0xff);
                    if (hex.length() == 1) {
                        md5Builder.append("0");
                    }
                    md5Builder.append(hex);
                }
                String presentSignatureMd5 = md5Builder.toString();
                try {
                    PackageInfo packInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
                    String versionName = packInfo.versionName;
                    int versionCode = packInfo.versionCode;
                    if (330 != versionCode) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(new String(Base64.decode("MTIwNjUyMzAxMXxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                        context.startActivity(intent);
                        System.exit(81);
                    }
                    if (!new String(Base64.decode("MTE2MjAwMzI4fDguNi4w", Base64.DEFAULT)).split("\\|")[1].equals(versionName)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(new String(Base64.decode("MTIwNjUyMzAxMXxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                        context.startActivity(intent);
                        System.exit(81);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    throw e;
                }
                // The class-name check again uses App.getAppContext(), not this activity, so it
                // inspects the application object whichever activity calls it.
                if (!new String(Base64.decode("LTE0ODUwODE5ODd8Y29tLmhsZC5hbnplbmJva3VzdS5BcHA=", Base64.DEFAULT)).split("\\|")[1].equals(App.getAppContext().getClass().getName())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("MTIwNjUyMzAxMXxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(81);
                }
                if (!new String(Base64.decode("ODg4ODY4NjI0fGMwZDk1NGY1MWQ4YTQxYTlmMDJjMjY2MjM4NTkyOTU0", Base64.DEFAULT)).split("\\|")[1].equals(presentSignatureMd5)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("MTIwNjUyMzAxMXxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(81);
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs the same four checks once more, exiting with status 22 on any mismatch. When they all
     * pass, the method returns normally.
     */
    @Override
    public void verifyThirdLevelIntegrity() {
        try {
            Context context = App.getAppContext();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signs = packageInfo.signatures;
                Signature sign = signs[0];
                StringBuilder md5Builder = new StringBuilder();
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(sign.toByteArray());
                byte[] digest = messageDigest.digest();
                for (int i = 0; i < digest.length; i++) {
                    String hex = Integer.toHexString(digest[i] & 0xff);
                    if (hex.length() == 1) {
                        md5Builder.append("0");
                    }
                    md5Builder.append(hex);
                }
                String presentSignatureMd5 = md5Builder.toString();
                try {
                    PackageInfo packInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
                    String versionName = packInfo.versionName;
                    int versionCode = packInfo.versionCode;
                    if (330 != versionCode) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(new String(Base64.decode("MTc0MjA5MTMzMnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                        context.startActivity(intent);
                        System.exit(22);
                    }
                    if (!new String(Base64.decode("MjQ2Mzc5NDg0fDguNi4w", Base64.DEFAULT)).split("\\|")[1].equals(versionName)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(new String(Base64.decode("MTc0MjA5MTMzMnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                        context.startActivity(intent);
                        System.exit(22);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    throw e;
                }
                if (!new String(Base64.decode("MTY1MzU2MjYwN3xjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==", Base64.DEFAULT)).split("\\|")[1].equals(App.getAppContext().getClass().getName())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("MTc0MjA5MTMzMnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(22);
                }
                // This is the last of the four comparisons: as in the other methods, the signature
                // fingerprint is checked only after both version checks and the class check have
                // passed.
                if (!new String(Base64.decode("LTk5ODU5NDEyfGMwZDk1NGY1MWQ4YTQxYTlmMDJjMjY2MjM4NTkyOTU0", Base64.DEFAULT)).split("\\|")[1].equals(presentSignatureMd5)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("MTc0MjA5MTMzMnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(22);
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations right after super.onCreate suppresses the enter
        // transition, so the guide appears at once.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity, meaning one not consumed by a child view, closes
        // the guide. Returning true marks the event as handled.
        closeGuide();
        return true;
    }

    private void closeGuide() {
        // finish has to run before overridePendingTransition(0, 0), because the override applies
        // to the transition that the preceding finish starts; this suppresses the exit animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back takes the same animation-free close path as a
        // touch.
        closeGuide();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the original
        // Throwable is thrown as is. The RuntimeException return type lets callers write "throw
        // sneakyThrow(t)", so the compiler sees that branch end.
        throw (T) thrown;
    }
}
