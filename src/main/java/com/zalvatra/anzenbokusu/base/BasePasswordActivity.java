/*
 * Shared base for password screens. It creates a FingerprintHelper in initData, starts fingerprint
 * checking on each resume when the screen wants it, and stops it on pause. The loading dialog
 * doubles as a busy flag that blocks pattern and login input. A successful unlock opens
 * SafeBoxActivity and closes this screen, and each wrong entry is counted per instance and logged.
 */
package com.zalvatra.anzenbokusu.base;

import android.widget.TextView;

import com.zalvatra.anzenbokusu.mvp.ui.activity.SafeBoxActivity;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import unnamed.FingerprintHelper;
import unnamed.Logger;

/**
 * 输入密码界面的基类：指纹验证、密码提示、解锁后进入主界面
 */
public abstract class BasePasswordActivity extends BaseActivity {
    protected TextView mTitleView;
    protected String mGesturePassword;
    protected FingerprintHelper mFingerprintHelper;
    /**
     * True from startFingerprint in onResume until stop in onPause; it keeps the helper from being
     * started twice while the screen stays resumed.
     */
    protected boolean mIsFingerprintVerifying;
    /**
     * Mirrors the loading dialog: set by showLoadingDialog, cleared by hideLoadingDialog, and read
     * by isPatternValid and isLoginFieldsReady.
     */
    protected boolean isLoading;
    /**
     * Only ever grows; for example, three wrong entries log "password error times: 3", and nothing
     * here resets it.
     */
    private int mErrorTimes;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    public void initData() {
        // Subclasses that override initData must call super, or onPause would call stop on a null
        // helper once fingerprint checking has started.
        mFingerprintHelper = new FingerprintHelper(this);
    }

    /** 此界面是否要输入密码（注册登录界面不用） */
    public boolean isPasswordRequired() {
        return true;
    }

    public boolean isFingerprintEnabled() {
        return false;
    }

    public void startFingerprint() {
    }

    public void showPasswordHint() {
    }

    public void forgetPassword() {
        showPasswordHint();
    }

    public void toMainActivity() {
        openActivity(SafeBoxActivity.class);
        // Finishing keeps the back button from returning to the password screen after unlock.
        finish();
    }

    /** 用伪装密码解锁后进入伪装空间 */
    public void enterMockSpace() {
        toMainActivity();
    }

    public boolean isMockSpaceEnabled() {
        // True when either flag is set; false is passed as the default, so an unset preference
        // counts as off.
        return PrefsUtils.getBoolean("open_mock_space_gesture_password", false)
                || PrefsUtils.getBoolean("open_mock_space_number_password", false);
    }

    /** 正在处理时不接受绘制的图案 */
    public boolean isPatternValid() {
        return !isLoading;
    }

    /** 正在登录时不再提交 */
    public boolean isLoginFieldsReady() {
        return !isLoading;
    }

    public void showPatternError() {
        onLoginPasswordError();
    }

    public void onLoginPasswordError() {
        mErrorTimes++;
        Logger.w("password error times: " + mErrorTimes);
    }

    public void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    @Override
    public void showLoadingDialog(String text) {
        super.showLoadingDialog(text);
        isLoading = true;
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
        isLoading = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPasswordRequired() && isFingerprintEnabled() && !mIsFingerprintVerifying) {
            mIsFingerprintVerifying = true;
            startFingerprint();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsFingerprintVerifying) {
            mFingerprintHelper.stop();
            mIsFingerprintVerifying = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy has already hidden the dialog; clearing disposes everything added
        // through addDisposable, so no pending work calls back into this destroyed screen.
        mDisposables.clear();
    }
}
