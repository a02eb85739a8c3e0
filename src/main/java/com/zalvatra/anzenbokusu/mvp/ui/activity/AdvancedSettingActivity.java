/*
 * Runs an advanced-settings screen whose labels and two switches reflect boolean preferences, and
 * whose rows toggle those switches or open the mock-space and intruder-shoot screens. getLayoutId,
 * setupViews, enforceIntegrityCheck and verifyIntegrity each repeat the same block of checks: an
 * MD5 hex string of the first signing certificate, version code 330, the version name, the runtime
 * class name of the application context and the signature string are each compared with the second
 * '|' field of an embedded Base64 string. Any mismatch starts an ACTION_VIEW intent for a decoded
 * URI and then exits the process, with a different exit status in each method. onResume rereads
 * the preferences so the labels stay current.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalvatra.anzenbokusu.App;
import com.zalvatra.anzenbokusu.base.BaseActivity;
import com.zalvatra.anzenbokusu.utils.ToastUtils;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusu.utils.ThemeUtils;
import com.zalvatra.anzenbokusuxposed.R;

import java.security.MessageDigest;

/**
 * 高级设置界面
 */
public class AdvancedSettingActivity extends BaseActivity {

    /**
     * Filled in by refreshIntruderShootStatus on every onResume.
     */
    @BindView(R.id.fq)
    TextView mCurrentIntruderShootStatusTv;
    /**
     * Filled in by refreshMockSpaceStatus on every onResume.
     */
    @BindView(R.id.fu)
    TextView mCurrentMockSpaceStatusTv;
    /**
     * Hidden in setupViews, but onClick still handles taps on it by id.
     */
    @BindView(R.id.ml)
    RelativeLayout mInstallDefendGroup;
    @BindView(R.id.mm)
    View mInstallDefendLine;
    @BindView(R.id.mn)
    Switch mInstallDefendSwitch;
    @BindView(R.id.wl)
    Switch mScreenshotsForbidSwitch;

    /**
     * Returns the layout only after all four checks pass; on any mismatch the method never
     * returns, because the process exits with status 64.
     */
    @Override
    public int getLayoutId() {
        Context context = App.getAppContext();
        String sign = null;

        try {
            // Only the first certificate in the array is hashed; GET_SIGNATURES is needed or the
            // signatures field is not filled in.
            Signature appSign = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            byte[] data = appSign.toByteArray();
            StringBuilder hexString = new StringBuilder();
            // MD5 gives 16 bytes, so the loop below builds a 32-character lowercase hex string.
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.reset();
            mDigest.update(data);
            byte[] res = mDigest.digest();

            // Masking with 0xFF turns a negative byte into 0..255, so byte -1 gives "ff" rather
            // than "ffffffff"; a value below 16, such as 0x0A, gives "a" and is padded to "0a".
            for (int i = 0; i < res.length; i++) {
                if (Integer.toHexString(0xFF & res[i]).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & res[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & res[i]));
                }
            }

            sign = hexString.toString();
        } catch (Exception ex) {
            // Catches every exception, including name-not-found and no-such-algorithm, and
            // rethrows it unchanged through sneakyThrow, so the method need not declare checked
            // exceptions.
            throw sneakyThrow(ex);
        }


        try {
            PackageInfo mInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
            String vName = mInfo.versionName;
            int vCode = mInfo.versionCode;

            // The version code has to be exactly 330; any other value takes the exit path.
            if (330 != vCode) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                // split takes a regex, so the pipe is escaped; index 1 is the text after the first
                // '|' and is used as the URI to open.
                it.setData(android.net.Uri.parse(new String(Base64.decode("NDE3OTY2OTc1fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(it);
                // Each method exits with its own status, here 64; the others use 52, 9 and 34, so
                // the status shows which method failed its check.
                System.exit(64);
            }

            // The call is made on the decoded constant, so a null versionName yields false and
            // takes the exit path instead of throwing.
            if (!new String(Base64.decode("LTM0NTIxMTY2N3w4LjYuMA==", Base64.DEFAULT)).split("\\|")[1].equals(vName)) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(android.net.Uri.parse(new String(Base64.decode("NDE3OTY2OTc1fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(it);
                System.exit(64);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw sneakyThrow(e);
        }

        // Compares the concrete class of the application context object, so a different
        // Application subclass fails this check.
        if (!new String(Base64.decode("NzU2MzQyNDMzfGNvbS5obGQuYW56ZW5ib2t1c3UuQXBw", Base64.DEFAULT)).split("\\|")[1].equals(App.getAppContext().getClass().getName())) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(android.net.Uri.parse(new String(Base64.decode("NDE3OTY2OTc1fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(it);
            System.exit(64);
        }

        // sign holds the lowercase hex string built above, so the expected value has to match it
        // exactly.
        if (!new String(Base64.decode("LTEyNDk0MzMzMTF8YzBkOTU0ZjUxZDhhNDFhOWYwMmMyNjYyMzg1OTI5NTQ=", Base64.DEFAULT)).split("\\|")[1].equals(sign)) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(android.net.Uri.parse(new String(Base64.decode("NDE3OTY2OTc1fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(it);
            System.exit(64);
        }

        // Reached only if none of the checks above exited.
        return R.layout.a7;
    }

    /**
     * Sets the title, loads both switches from preferences, hides the install-protection row, then
     * repeats the checks with exit status 52.
     */
    @Override
    public void setupViews() {
        mToolbar.setTitle(getString(R.string.bf));

        // Both switches get their state and listeners even though the install-protection row is
        // hidden right after.
        initInstallDefendSwitch();
        initScreenshotsForbidSwitch();

        // 不显示安装防护
        mInstallDefendGroup.setVisibility(View.GONE);
        mInstallDefendLine.setVisibility(View.GONE);

        // Same signature, version, class-name and signature-string checks as in getLayoutId; only
        // the Base64 strings and the exit status 52 differ.
        Context context = App.getAppContext();
        String sign = null;

        try {
            Signature appSign = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            byte[] data = appSign.toByteArray();
            StringBuilder hexString = new StringBuilder();
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.reset();
            mDigest.update(data);
            byte[] res = mDigest.digest();

            for (int i = 0; i < res.length; i++) {
                if (Integer.toHexString(0xFF & res[i]).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & res[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & res[i]));
                }
            }

            sign = hexString.toString();
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }


        try {
            PackageInfo mInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
            String vName = mInfo.versionName;
            int vCode = mInfo.versionCode;

            // A version code other than 330 ends the process with status 52.
            if (330 != vCode) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(android.net.Uri.parse(new String(Base64.decode("NTc3NTk1OTU4fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(it);
                System.exit(52);
            }

            if (!new String(Base64.decode("MTYyOTU3NDAyMnw4LjYuMA==", Base64.DEFAULT)).split("\\|")[1].equals(vName)) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(android.net.Uri.parse(new String(Base64.decode("NTc3NTk1OTU4fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(it);
                System.exit(52);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw sneakyThrow(e);
        }

        // Class-name check against the application context, as in getLayoutId.
        if (!new String(Base64.decode("MTUwNTkyMzMxOHxjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==", Base64.DEFAULT)).split("\\|")[1].equals(App.getAppContext().getClass().getName())) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(android.net.Uri.parse(new String(Base64.decode("NTc3NTk1OTU4fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(it);
            System.exit(52);
        }

        if (!new String(Base64.decode("MjMzOTc5OTgwfGMwZDk1NGY1MWQ4YTQxYTlmMDJjMjY2MjM4NTkyOTU0", Base64.DEFAULT)).split("\\|")[1].equals(sign)) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(android.net.Uri.parse(new String(Base64.decode("NTc3NTk1OTU4fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(it);
            System.exit(52);
        }
    }

    /**
     * Same checks again; a failure opens the decoded URI and exits with status 9.
     */
    @Override
    public void enforceIntegrityCheck() {
        Context context = App.getAppContext();
        String sign = null;

        try {
            Signature appSign = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            byte[] data = appSign.toByteArray();
            StringBuilder hexString = new StringBuilder();
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.reset();
            mDigest.update(data);
            byte[] res = mDigest.digest();

            for (int i = 0; i < res.length; i++) {
                if (Integer.toHexString(0xFF & res[i]).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & res[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & res[i]));
                }
            }

            sign = hexString.toString();
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }


        try {
            PackageInfo mInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
            String vName = mInfo.versionName;
            int vCode = mInfo.versionCode;

            // Version-code check, exiting with status 9 on mismatch.
            if (330 != vCode) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(android.net.Uri.parse(new String(Base64.decode("LTg4NTkyNTYzMnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(it);
                System.exit(9);
            }

            if (!new String(Base64.decode("MTkzNTc0MjEyNHw4LjYuMA==", Base64.DEFAULT)).split("\\|")[1].equals(vName)) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(android.net.Uri.parse(new String(Base64.decode("LTg4NTkyNTYzMnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(it);
                System.exit(9);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw sneakyThrow(e);
        }

        if (!new String(Base64.decode("LTEyODk0MzkxOHxjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==", Base64.DEFAULT)).split("\\|")[1].equals(App.getAppContext().getClass().getName())) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(android.net.Uri.parse(new String(Base64.decode("LTg4NTkyNTYzMnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(it);
            System.exit(9);
        }

        // Signature-string check, the last of the four in this method.
        if (!new String(Base64.decode("LTEwNDA5MTYxMTF8YzBkOTU0ZjUxZDhhNDFhOWYwMmMyNjYyMzg1OTI5NTQ=", Base64.DEFAULT)).split("\\|")[1].equals(sign)) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(android.net.Uri.parse(new String(Base64.decode("LTg4NTkyNTYzMnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(it);
            System.exit(9);
        }
    }

    /**
     * Same checks again; a failure exits with status 34.
     */
    @Override
    public void verifyIntegrity() {
        Context context = App.getAppContext();
        String sign = null;

        try {
            Signature appSign = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            byte[] data = appSign.toByteArray();
            StringBuilder hexString = new StringBuilder();
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.reset();
            mDigest.update(data);
            byte[] res = mDigest.digest();

            for (int i = 0; i < res.length; i++) {
                if (Integer.toHexString(0xFF & res[i]).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & res[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & res[i]));
                }
            }

            sign = hexString.toString();
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }


        try {
            PackageInfo mInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
            String vName = mInfo.versionName;
            int vCode = mInfo.versionCode;

            // Version-code check, exiting with status 34 on mismatch.
            if (330 != vCode) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(android.net.Uri.parse(new String(Base64.decode("MTk3NjU3NTI0MHxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(it);
                System.exit(34);
            }

            if (!new String(Base64.decode("LTE5OTAyNTc1MTR8OC42LjA=", Base64.DEFAULT)).split("\\|")[1].equals(vName)) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(android.net.Uri.parse(new String(Base64.decode("MTk3NjU3NTI0MHxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(it);
                System.exit(34);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw sneakyThrow(e);
        }

        if (!new String(Base64.decode("LTY4MzI4Mzk1fGNvbS5obGQuYW56ZW5ib2t1c3UuQXBw", Base64.DEFAULT)).split("\\|")[1].equals(App.getAppContext().getClass().getName())) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(android.net.Uri.parse(new String(Base64.decode("MTk3NjU3NTI0MHxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(it);
            System.exit(34);
        }

        // Signature-string check, the last of the four in this method.
        if (!new String(Base64.decode("LTkwNjkzMjg1OHxjMGQ5NTRmNTFkOGE0MWE5ZjAyYzI2NjIzODU5Mjk1NA==", Base64.DEFAULT)).split("\\|")[1].equals(sign)) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(android.net.Uri.parse(new String(Base64.decode("MTk3NjU3NTI0MHxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(it);
            System.exit(34);
        }
    }

    /**
     * Runs on every return to the screen, so changes made in the screens opened from onClick show
     * up without recreating the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshIntruderShootStatus();
        refreshMockSpaceStatus();
        // When canToggleSwitch returns false, direct taps on the switches do nothing, but row taps
        // in onClick can still flip them through setChecked.
        mInstallDefendSwitch.setClickable(ThemeUtils.canToggleSwitch());
        mScreenshotsForbidSwitch.setClickable(ThemeUtils.canToggleSwitch());
    }

    /**
     * A missing key reads as false, so the label then shows the second of the two strings.
     */
    private void refreshIntruderShootStatus() {
        mCurrentIntruderShootStatusTv.setText(getString((PrefsUtils.getBoolean("intruder_shoot", false)
                ? R.string.c4 : R.string.vn)));
    }

    /**
     * Counts as enabled if either the gesture-password key or the number-password key is true.
     */
    private void refreshMockSpaceStatus() {
        mCurrentMockSpaceStatusTv.setText(getString((PrefsUtils.getBoolean("open_mock_space_gesture_password", false)
                || PrefsUtils.getBoolean("open_mock_space_number_password", false)
                ? R.string.c4 : R.string.vn)));
    }

    /**
     * The initial state is set before the listener is attached, so loading the saved value does
     * not write it back.
     */
    private void initInstallDefendSwitch() {
        mInstallDefendSwitch.setChecked(PrefsUtils.getBoolean("install_defend", false));
        mInstallDefendSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Saves the value under two keys: the normal preference and a separate key written
            // through putXposedBoolean.
            PrefsUtils.putBoolean("install_defend", isChecked);
            // 单独做一个开关给Xposed用
            PrefsUtils.putXposedBoolean("install_defend_xposed", isChecked);
        });
    }

    /**
     * Same order as the install switch: read state first, then attach the listener, so the toast
     * does not show on load.
     */
    private void initScreenshotsForbidSwitch() {
        mScreenshotsForbidSwitch.setChecked(PrefsUtils.getBoolean("screenshots_forbid", false));
        mScreenshotsForbidSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The toast shows on every change, both when turning on and when turning off.
            ToastUtils.show(getString(R.string.fj));
            PrefsUtils.putBoolean("screenshots_forbid", isChecked);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Row taps go through setChecked, so the switch listeners still persist the new value.
     */
    @OnClick({R.id.ml, R.id.wj, R.id.qq, R.id.mo})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ml:
                // Flipping the state fires the change listener, which writes both preference keys.
                mInstallDefendSwitch.setChecked(!mInstallDefendSwitch.isChecked());
                break;
            case R.id.wj:
                // Turning the screenshot ban off is always allowed; turning it on is skipped when
                // canToggleScreenshotsForbid returns false, and the switch then stays off.
                if (!mScreenshotsForbidSwitch.isChecked() && !canToggleScreenshotsForbid()) {
                    break;
                }
                mScreenshotsForbidSwitch.setChecked(!mScreenshotsForbidSwitch.isChecked());
                break;
            case R.id.qq:
                // Changes made in that screen show up through refreshMockSpaceStatus when this
                // activity resumes.
                openActivity(MockSpaceActivity.class);
                break;
            case R.id.mo:
                // Changes made in that screen show up through refreshIntruderShootStatus when this
                // activity resumes.
                openActivity(IntruderShootActivity.class);
                break;
            default:
                break;
        }
    }

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and not checked at run time, so the original exception, checked
        // or not, is thrown as it is; the RuntimeException return type is never produced and only
        // lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
