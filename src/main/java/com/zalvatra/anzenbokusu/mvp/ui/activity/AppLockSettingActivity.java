/*
 * Runs the app-lock settings screen, which has a switch for the fake lock, a switch for fake
 * unlock and a dialog for choosing the lock mechanism. Each choice is saved through PrefsUtils,
 * and the fake lock and mechanism are also saved under separate "_xposed" keys. getLayoutId and
 * the three checkIntegrity methods each hash the first signing certificate to MD5 hex, read the
 * package version code and name, and check these and the Application class name against fixed
 * values. On any mismatch they start a view intent and end the process with System.exit.
 * checkIntegrityThird also fills the toolbar title, the two switches and the mechanism label, so
 * the bound views must exist before it runs. The isActiveOpen flag links onActivityResult with the
 * fake-lock switch listener, so the listener does not read a checked state set in code as a new
 * user request.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvatra.anzenbokusu.App;
import com.zalvatra.anzenbokusu.base.BaseActivity;
import com.zalvatra.anzenbokusu.service.ProcessXposedWriteService;
import com.zalvatra.anzenbokusu.utils.SnackbarHelper;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusu.utils.ThemeUtils;
import com.zalvatra.anzenbokusuxposed.R;

import java.security.MessageDigest;

import lombok.SneakyThrows;
import unnamed.Logger;

public class AppLockSettingActivity extends BaseActivity {


    /**
     * Shows the name from getMechanismName; it is set during checkIntegrityThird and again after
     * each choice in the mechanism dialog.
     */
    @BindView(R.id.fs)
    TextView mCurrentLockMechanism;
    /**
     * Turning this on by tap or row click never saves it directly; it only becomes checked through
     * onActivityResult after FakeLockSettingActivity returns RESULT_OK.
     */
    @BindView(R.id.c0)
    Switch mAppLockFakeSwitch;
    /**
     * Every change to this switch is written straight to "app_lock_fake_unlock" by the listener
     * set in initFakeUnlockSwitch.
     */
    @BindView(R.id.c2)
    Switch mAppLockFakeUnlockSwitch;

    //为true时，Switch监听只重置此标志，跳过一次处理
    private boolean isActiveOpen;

    /**
     * 各检查方法核对签名MD5、版本号、版本名和Application类名，
     * 不一致时打开指定链接并退出程序。
     **/

    @SneakyThrows
    @Override
    public int getLayoutId() {
        //获取到签名并转换成MD5
        Context cxt = App.getAppContext();
        // Only signatures[0] is hashed. getPackageInfo can throw the checked
        // NameNotFoundException, which @SneakyThrows rethrows without a throws clause.
        byte[] certificateBytes = cxt.getPackageManager()
                .getPackageInfo(cxt.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        //sb用来接收MD5加签名信息
        StringBuilder sb = new StringBuilder();

        //信息摘要的获取
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update(certificateBytes);
        // MD5 always yields 16 bytes, so the loop below builds a 32-character lowercase hex string
        // to compare with the stored value.
        byte[] result = digest.digest();
        int pro;
        for (int i = 0; i < result.length; i++) {
            // The & 0xff maps the signed byte into 0..255. For example, byte -1 becomes 255 and
            // gives "ff"; without the mask, toHexString would give "ffffffff".
            pro = result[i] & 0xff;
            //如果小于16，加上一个0，然后把获得数据追加
            if (Integer.toHexString(pro).length() == 1) {
                // Pads single-digit values so every byte takes two characters, e.g. pro = 10 gives
                // "a", which becomes "0a". Without this the hex string would be shorter and never
                // match.
                sb.append("0");
                sb.append(Integer.toHexString(pro));
            } else {
                sb.append(Integer.toHexString(pro));
            }
        }

        // A second lookup with flags 0 is enough here, because only versionCode and versionName
        // are read from it.
        PackageInfo pi = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
        // 当前版本
        String Current_VersionName = pi.versionName;

        // The installed version code must be exactly 330; any other value takes the exit path
        // below.
        if (330 != pi.versionCode) {
            // Each failure branch builds an ACTION_VIEW intent whose URI is the text after the
            // first '|' of a Base64-decoded constant. split takes a regex, so the pipe must be
            // escaped as "\\|".
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MjA0MzI4NTkzN3xodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            // Ends the process with status 73, so the layout id below is returned only if all four
            // checks pass. Each check method uses its own exit status: 73, 1, 0 or 42.
            System.exit(73);
        }
        //检查当前版本
        if (!new String(Base64.decode("LTEyMzkwMDk1MzR8OC42LjA=", 0)).split("\\|")[1].equals(Current_VersionName)) {
            // Reached when versionName differs from the text after the pipe in the decoded
            // constant above. The comparison is exact and case-sensitive.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MjA0MzI4NTkzN3xodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(73);//关掉程序
        }

        /*
          0、检查Application类名
        */
        if (!new String(Base64.decode("ODk5MTI2Mzh8Y29tLmhsZC5hbnplbmJva3VzdS5BcHA=", 0)).split("\\|")[1]
                .equals(App.getAppContext().getClass().getName())) {
            // Reached when the runtime class of the application context has a different fully
            // qualified name from the decoded constant.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MjA0MzI4NTkzN3xodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(73);//关掉程序
        }

        /*
           1、检查签名信息的MD5
        */
        if (!new String(Base64.decode("LTIyNDgzMTQ3OXxjMGQ5NTRmNTFkOGE0MWE5ZjAyYzI2NjIzODU5Mjk1NA==", 0))
                .split("\\|")[1].equals(sb.toString())) {
            // Reached when the 32-character hex digest built above differs from the decoded
            // constant.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MjA0MzI4NTkzN3xodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(73);//关掉程序
        }

        // Returned only after the version code, version name, Application class name and
        // certificate digest all match.
        return R.layout.aa;
    }


    /**
     * Repeats the same four checks as getLayoutId in the same order, but ends the process with
     * status 1 on a mismatch.
     */
    @SneakyThrows
    @Override
    public void checkIntegrityFirst() {
        //获取到签名并转换成MD5
        Context cxt = App.getAppContext();
        byte[] certificateBytes = cxt.getPackageManager()
                .getPackageInfo(cxt.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        //sb用来接收MD5加签名信息
        StringBuilder sb = new StringBuilder();

        //信息摘要的获取
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update(certificateBytes);
        byte[] result = digest.digest();
        int pro;
        for (int i = 0; i < result.length; i++) {
            pro = result[i] & 0xff;
            //如果小于16，加上一个0，然后把获得数据追加
            if (Integer.toHexString(pro).length() == 1) {
                sb.append("0");
                sb.append(Integer.toHexString(pro));
            } else {
                sb.append(Integer.toHexString(pro));
            }
        }

        PackageInfo pi = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
        // 当前版本
        String Current_VersionName = pi.versionName;

        if (330 != pi.versionCode) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The URI constant here is a different Base64 string from the one in getLayoutId; only
            // the part after the pipe is used.
            intent.setData(Uri.parse(new String(Base64.decode("LTI1MjI5OTI4OHxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(1);
        }
        //检查当前版本
        if (!new String(Base64.decode("LTExMTU0OTA5NDB8OC42LjA=", 0)).split("\\|")[1].equals(Current_VersionName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("LTI1MjI5OTI4OHxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(1);//关掉程序
        }

        /*
          0、检查Application类名
        */
        if (!new String(Base64.decode("MTIzMDM0NzcwNnxjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==", 0)).split("\\|")[1]
                .equals(App.getAppContext().getClass().getName())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("LTI1MjI5OTI4OHxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(1);//关掉程序
        }

        /*
           1、检查签名信息的MD5
        */
        if (!new String(Base64.decode("MjA1OTAzOTg4fGMwZDk1NGY1MWQ4YTQxYTlmMDJjMjY2MjM4NTkyOTU0", 0))
                .split("\\|")[1].equals(sb.toString())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("LTI1MjI5OTI4OHxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(1);//关掉程序
        }

    }

    /**
     * Repeats the same four checks again, but ends the process with status 0 on a mismatch.
     */
    @SneakyThrows
    @Override
    public void checkIntegritySecond() {
        //获取到签名并转换成MD5
        Context cxt = App.getAppContext();
        byte[] certificateBytes = cxt.getPackageManager()
                .getPackageInfo(cxt.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        //sb用来接收MD5加签名信息
        StringBuilder sb = new StringBuilder();

        //信息摘要的获取
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update(certificateBytes);
        byte[] result = digest.digest();
        int pro;
        for (int i = 0; i < result.length; i++) {
            pro = result[i] & 0xff;
            //如果小于16，加上一个0，然后把获得数据追加
            if (Integer.toHexString(pro).length() == 1) {
                sb.append("0");
                sb.append(Integer.toHexString(pro));
            } else {
                sb.append(Integer.toHexString(pro));
            }
        }

        PackageInfo pi = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
        // 当前版本
        String Current_VersionName = pi.versionName;

        if (330 != pi.versionCode) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MzM4NDkwOTExfGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(0);
        }
        //检查当前版本
        if (!new String(Base64.decode("MzY4MDE4NzE3fDguNi4w", 0)).split("\\|")[1].equals(Current_VersionName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MzM4NDkwOTExfGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(0);//关掉程序
        }

        /*
          0、检查Application类名
        */
        if (!new String(Base64.decode("LTkwODk2NTM2N3xjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==", 0)).split("\\|")[1]
                .equals(App.getAppContext().getClass().getName())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MzM4NDkwOTExfGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(0);//关掉程序
        }


        /*
           1、检查签名信息的MD5
        */
        if (!new String(Base64.decode("MTk3OTcyNzU4NnxjMGQ5NTRmNTFkOGE0MWE5ZjAyYzI2NjIzODU5Mjk1NA==", 0))
                .split("\\|")[1].equals(sb.toString())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MzM4NDkwOTExfGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(0);//关掉程序
        }
    }

    /**
     * Sets up the screen first and then runs the four checks, so on a mismatch the views are
     * already filled in before the process exits with status 42.
     */
    @SneakyThrows
    @Override
    public void checkIntegrityThird() {
        mToolbar.setTitle(getString(R.string.da));
        initFakeSwitch();//初始化“开启假装应用锁”Switch
        initFakeUnlockSwitch();//初始化“假装应用锁解锁”Switch

        // Reads "app_lock_mechanism" once to show the current choice before the user opens the
        // dialog.
        refreshMechanismText();

        //获取到签名并转换成MD5
        Context cxt = App.getAppContext();
        byte[] certificateBytes = cxt.getPackageManager()
                .getPackageInfo(cxt.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        //sb用来接收MD5加签名信息
        StringBuilder sb = new StringBuilder();

        //信息摘要的获取
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update(certificateBytes);
        byte[] result = digest.digest();
        int pro;
        for (int i = 0; i < result.length; i++) {
            pro = result[i] & 0xff;
            //如果小于16，加上一个0，然后把获得数据追加
            if (Integer.toHexString(pro).length() == 1) {
                sb.append("0");
                sb.append(Integer.toHexString(pro));
            } else {
                sb.append(Integer.toHexString(pro));
            }
        }

        PackageInfo pi = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
        // 当前版本
        String Current_VersionName = pi.versionName;

        if (330 != pi.versionCode) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MTMyOTc2NDM0NnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(42);
        }
        //检查当前版本
        if (!new String(Base64.decode("MjA5NDE5MzQ0MHw4LjYuMA==", 0)).split("\\|")[1].equals(Current_VersionName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MTMyOTc2NDM0NnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(42);//关掉程序
        }

        /*
          0、检查Application类名
        */
        if (!new String(Base64.decode("LTg4NjU5MzYwM3xjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==", 0)).split("\\|")[1]
                .equals(App.getAppContext().getClass().getName())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MTMyOTc2NDM0NnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(42);//关掉程序
        }

        /*
           1、检查签名信息的MD5
        */
        if (!new String(Base64.decode("MjEzMzU4NDI2MXxjMGQ5NTRmNTFkOGE0MWE5ZjAyYzI2NjIzODU5Mjk1NA==", 0))
                .split("\\|")[1].equals(sb.toString())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MTMyOTc2NDM0NnxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                    0)).split("\\|")[1]));
            cxt.startActivity(intent);
            System.exit(42);//关掉程序
        }
    }

    /**
     * 刷新当前应用锁机制的文字显示
     */
    private void refreshMechanismText() {
        // Called at setup and from the dialog callback after each choice is saved.
        mCurrentLockMechanism.setText(getMechanismName());
    }

    /**
     * 获取当前应用锁机制的文字
     *
     * @return 机制0到4对应的R资源字符串，其他值返回空字符串
     */
    @NonNull
    private String getMechanismName() {
        String mechanismString;
        // If the key has never been written, mechanism 1 is the default; showMechanismDialog uses
        // the same default for its preselected item.
        int mechanismInt = PrefsUtils.getInt("app_lock_mechanism", 1);
        // The case order matches the items array in showMechanismDialog, so the saved dialog index
        // maps back to the same label. For example, a stored 3 selects R.string.d6, which is also
        // items[3].
        switch (mechanismInt) {
            case 0:
                mechanismString = getString(R.string.d7);
                break;
            case 1:
                mechanismString = getString(R.string.d9);
                break;
            case 2:
                mechanismString = getString(R.string.d4);
                break;
            case 3:
                mechanismString = getString(R.string.d6);
                break;
            case 4:
                mechanismString = getString(R.string.d5);
                break;
            default:
                // Values outside 0..4 show an empty label, so the method keeps its @NonNull
                // return.
                mechanismString = "";
        }
        return mechanismString;
    }

    /**
     * 初始化“开启假装应用锁”Switch
     */
    private void initFakeSwitch() {
        // An absent key reads as false, so the switch starts off on a first run.
        boolean isFakeLock = PrefsUtils.getBoolean("app_lock_fake", false);
        mAppLockFakeSwitch.setChecked(isFakeLock);
        // The listener also fires for setChecked calls made in code, not only for taps. This is
        // why isActiveOpen exists.
        mAppLockFakeSwitch.setOnCheckedChangeListener((switchButton, checked) -> {
            Logger.d("checked: " + checked + ",mIsActiveOpen: " + isActiveOpen);
            // Turning the switch on is never saved here. It launches FakeLockSettingActivity with
            // request code 0 and flips the switch back off. That setChecked(false) runs this
            // listener again with checked false, which writes false to both keys.
            if (checked) {//当为true时
                //不是由onActivityResult()打开时
                if (!isActiveOpen) {
                    //开启FakeLockSettingActivity，有可能成功的情况只在onActivityResult()回调里处理
                    startActivityForResult(new Intent(this,
                            FakeLockSettingActivity.class), 0);
                    //将改变重新设为false
                    mAppLockFakeSwitch.setChecked(false);
                } else {
                    // Uses up the one-shot flag set in onActivityResult, so the setChecked(true)
                    // made there does not launch the settings activity again.
                    isActiveOpen = false;
                }
            } else {//当为false时
                //将 PrefsUtils中存的对应字段重置为false
                PrefsUtils.putBoolean("app_lock_fake", false);
                // Turning off clears both the normal key and the Xposed-side key, so the two stay
                // in step.
                PrefsUtils.putXposedBoolean("app_lock_fake_xposed", false);
            }
        });
    }

    /**
     * 初始化“假装应用锁解锁”Switch
     */
    private void initFakeUnlockSwitch() {
        //获取是否上次已经存为解锁状态
        boolean isFakeUnlock = PrefsUtils.getBoolean("app_lock_fake_unlock", true);
        // Unlike the fake-lock switch, an absent key reads as true here.
        mAppLockFakeUnlockSwitch.setChecked(isFakeUnlock);
        //添加监听改变并存入pref
        mAppLockFakeUnlockSwitch.setOnCheckedChangeListener((switchButton, checked) ->
                PrefsUtils.putBoolean("app_lock_fake_unlock", checked));
    }

    /**
     * 处理FakeLockSettingActivity成功返回的情况
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out, leaves the switch off as
        // it was rolled back in the listener.
        if (resultCode != RESULT_OK) return;
        // Request code 0 is the one used by startActivityForResult in initFakeSwitch.
        if (requestCode == 0) {
            SnackbarHelper.showSuccess(this, mToolbar,
                    getString(R.string.d_));
            //禁用一次Switch点击监听
            isActiveOpen = true;

            // isActiveOpen must be set before this line, because setChecked runs the listener at
            // once and the listener checks the flag. Without it the listener would launch
            // FakeLockSettingActivity again and uncheck the switch.
            mAppLockFakeSwitch.setChecked(true);
            // Writes the Xposed-side key to true; the off branch of the listener clears the same
            // key.
            PrefsUtils.putXposedBoolean("app_lock_fake_xposed", true);
            Logger.i("锁伪装开启成功");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates; view setup happens in checkIntegrityThird.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume, so direct taps on the switch can be turned off. Row clicks
        // through onViewClicked can still toggle it.
        mAppLockFakeSwitch.setClickable(ThemeUtils.canToggleSwitch());
    }

    /**
     * Handles row clicks by toggling the matching switch, which runs that switch's listener, or by
     * opening the mechanism dialog.
     */
    @OnClick({R.id.by, R.id.c1, R.id.c4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.by:
                // Turning the switch on is blocked when canToggleFake returns false. Turning it
                // off is always allowed, because the left operand is false whenever the switch is
                // checked.
                if (!mAppLockFakeSwitch.isChecked() && !canToggleFake()) {
                    return;
                }
                // Turning the switch on here goes through the listener, which starts
                // FakeLockSettingActivity rather than saving the change.
                mAppLockFakeSwitch.setChecked(!mAppLockFakeSwitch.isChecked());
                break;
            case R.id.c1:
                // The unlock switch listener saves the new state at once, so a row click is saved
                // just like a direct tap.
                mAppLockFakeUnlockSwitch.setChecked(!mAppLockFakeUnlockSwitch.isChecked());
                break;
            case R.id.c4:
                showMechanismDialog();
                break;
        }
    }


    /**
     * 显示选择应用锁机制的对话框
     */
    private void showMechanismDialog() {
        //机制的名字列表
        String[] items = {getString(R.string.d7),
                getString(R.string.d9),
                getString(R.string.d4),
                getString(R.string.d6),
                getString(R.string.d5)};

        // 当前选择的机制
        int currentMechanism = PrefsUtils.getInt("app_lock_mechanism", 1);

        // The single-choice dialog preselects the stored index. which is the position in items,
        // 0..4, and matches the switch in getMechanismName.
        new MaterialDialog.Builder(this)
                .title(getString(R.string.d3))
                .items(items)
                .itemsCallbackSingleChoice(currentMechanism, (dialog, itemView, which, text) -> {
                    Logger.d("which: " + which + " ,text: " + text);
                    // 改变机制
                    PrefsUtils.putInt("app_lock_mechanism",
                            which);
                    // The mechanism is stored under both the normal key and the Xposed-side key,
                    // so the two always receive the same index.
                    PrefsUtils.putXposedInt("app_lock_mechanism_xposed",
                            which);

                    //选择第0项时启动ProcessXposedWriteService
                    if (which == 0) {
                        // Only mechanism 0 starts ProcessXposedWriteService, passing process type
                        // 0 as an extra. Other choices start no service.
                        Intent writeService = new Intent(this, ProcessXposedWriteService.class);
                        writeService.putExtra("extra_process_type_xposed", 0);
                        // From Android O on, the service is started with startForegroundService,
                        // which on that platform expects the service to call startForeground soon
                        // after it starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(writeService);
                        }else{
                            startService(writeService);
                        }
                    }

                    // Updates the label right away so it shows the mechanism just saved.
                    refreshMechanismText();//刷新当前应用锁机制的文字显示
                    // Returning true accepts the selection in the MaterialDialog single-choice
                    // callback.
                    return true;
                })
                .positiveText(getString(R.string.a5z))
                .show();
    }
}
