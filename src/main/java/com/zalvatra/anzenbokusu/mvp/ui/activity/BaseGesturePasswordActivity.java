/*
 * Runs the pattern-lock screen in one of four modes: unlocking, first-time setup, changing the
 * pattern, or setting the pattern for the decoy (mock) space. Intent extras chosen in initData
 * pick the mode, and isGestureUnlockMode separates unlocking from every setup flow. Each finished
 * drawing goes to the onComplete listener, which checks it against stored preferences or records
 * it as the first of two matching drawings. Errors and retries share one delayed reset runnable
 * that clears the pattern and restores the title. When a pattern changes and an account name is
 * stored, records tagged with the old pattern are moved to the new one on a background thread
 * before it is saved.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalvatra.anzenbokusu.App;
import com.zalvatra.anzenbokusu.base.BasePasswordActivity;
import com.zalvatra.anzenbokusu.db.entity.FileInfo;
import com.zalvatra.anzenbokusu.db.entity.HideApp;
import com.zalvatra.anzenbokusu.db.entity.IntruderShoot;
import com.zalvatra.anzenbokusu.db.entity.Note;
import com.zalvatra.anzenbokusu.db.entity.SafeBox;
import com.zalvatra.anzenbokusu.utils.UnlockThemeUtils;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusu.utils.SnackbarHelper;
import com.zalvatra.anzenbokusu.utils.ToastUtils;
import com.zalvatra.anzenbokusu.utils.RxUtils;
import com.zalvatra.anzenbokusuxposed.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import unnamed.DataManager;
import unnamed.PasswordChangedEvent;
import unnamed.ThemeChangedEvent;
import unnamed.Logger;
import unnamed.FingerprintHelper;

/**
 * Shared base for the pattern screens; a GesturePasswordAppLockActivity subclass gets slightly
 * different handling in onCreate and in the forget-password button.
 */
public class BaseGesturePasswordActivity extends BasePasswordActivity {
    @BindView(R.id.xg)
    TextView mTitleTv;
    @BindView(R.id.r6)
    PatternLockView mPatternLockView;
    @BindView(R.id.cg)
    RelativeLayout mBackground;
    @BindView(R.id.j9)
    TextView mForgetPasswordTv;
    @BindView(R.id.dq)
    ImageView mChangeThemeIv;
    /**
     * Shown instead of mPasswordGroup when fingerprint unlock is active; code throughout checks
     * its visibility to decide which title view to update.
     */
    @BindView(R.id.ix)
    LinearLayout mFingerprintGroup; //指纹
    @BindView(R.id.xc)
    TextView mTitleFingerprintTv;
    @BindView(R.id.r0)
    LinearLayout mPasswordGroup;

    private boolean mIsSetGesture; //是否设置手势密码
    private boolean mIsAlterPassword; //是否修改密码
    private boolean mIsSetMockSpace; //是否设置mock空间密码
    private boolean mOldPasswordVerified; //是否验证过旧密码

    /**
     * First drawing of a setup or change flow; the second drawing must equal it. An empty value
     * means the next drawing is treated as a first attempt.
     */
    private String mFirstPattern;
    private Handler mHandler;
    /**
     * Clears the drawn pattern and restores the title. It is posted with a delay after errors and
     * removed again in onStarted and onDestroy.
     */
    private Runnable mResetRunnable;

    @Override
    public int getLayoutId() {
        return R.layout.as;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        super.initData();
        //获取TitleView
        mTitleView = mTitleTv;

        mIsSetGesture = getIntent().getBooleanExtra("extra_set_gesture_password", false);
        mIsAlterPassword = getIntent().getBooleanExtra("extra_alter_gesture_unlock_password", false);
        mIsSetMockSpace = getIntent().getBooleanExtra("extra_set_mock_space_gesture_password", false);
        // The saved pattern is a string of dot indices; an empty value means no pattern exists
        // yet, which makes isGestureUnlockMode false.
        mGesturePassword = PrefsUtils.getString("gesture_password", "");

        // Any setup flow, or no saved pattern, hides the forget-password and theme buttons, so
        // those actions exist only on the real unlock screen.
        if (!isGestureUnlockMode() || mIsAlterPassword || mIsSetMockSpace || mIsSetGesture) {
            //不是解锁界面
            mForgetPasswordTv.setVisibility(View.GONE);
            mChangeThemeIv.setVisibility(View.GONE);
        } else {
            // The fingerprint panel replaces the pattern grid only if fingerprint lock is on and
            // fingerprint_show, which defaults to true, is not turned off. This must run before
            // updateTitle, which reads the panel's visibility.
            if (PrefsUtils.getBoolean("fingerprint_lock", false) &&
                    PrefsUtils.getBoolean("fingerprint_show", true)) {
                mPasswordGroup.setVisibility(View.GONE);
                mFingerprintGroup.setVisibility(View.VISIBLE);
                mForgetPasswordTv.setText(R.string.vd);
            }
        }

        updateTitle();
        initPatternLock();

        // The handler and runnable are created here, after the first updateTitle call; the
        // listener callbacks that post them run only after drawing starts.
        mHandler = new Handler();
        mResetRunnable = () -> {
            mPatternLockView.clearPattern();
            updateTitle();
        };
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isGestureUnlockMode reads fields that initData fills in. When "unlock" is false on the
        // unlock screen of any class other than the app-lock subclass, the user is sent straight
        // to the main screen without drawing, and the background is not applied.
        if (!PrefsUtils.getBoolean("unlock", false)
                && isGestureUnlockMode()
                && !(this instanceof GesturePasswordAppLockActivity)) {
            toMainActivity();
        } else {
            UnlockThemeUtils.applyBackground(mBackground);
        }
    }

    @Override
    public boolean isFingerprintEnabled() {
        // Fingerprint is offered only when unlocking. It is never offered while setting or
        // changing a pattern.
        return PrefsUtils.getBoolean("fingerprint_lock", false) && isGestureUnlockMode();
    }

    @Override
    public void showPasswordHint() {
        // A stored pattern made only of digits, each one a dot index from 0, is shown 1-based. For
        // example, "0145" becomes "1256", and 1 and 9 are passed as the range arguments. Any
        // non-digit character throws in Integer.valueOf, so the raw string is shown with 0 and 8
        // instead.
        boolean gestureFormat = true;
        String password = PrefsUtils.getString("gesture_password", "");
        try {
            // 将每个点位序号转换为从1开始的数字
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < password.length(); i++) {
                builder.append(Integer.valueOf(password.substring(i, i + 1)) + 1);
            }
            password = builder.toString();
        } catch (Exception e) {
            Logger.trace();
            gestureFormat = false;
            password = PrefsUtils.getString("gesture_password", "");
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.a3u)
                .setMessage(getString(R.string.a4m, password, gestureFormat ? 1 : 0, gestureFormat ? 9 : 8))
                .setPositiveButton(R.string.a1a, null)
                .setCancelable(false)
                .show();
        // Besides the text hint, the saved pattern is replayed on the grid in auto-draw mode.
        mPatternLockView.setPattern(PatternLockView.PatternViewMode.AUTO_DRAW,
                PatternLockUtils.stringToPattern(mPatternLockView, PrefsUtils.getString("gesture_password", "")));
    }

    @Override
    public void startFingerprint() {
        mFingerprintHelper.authenticate(6, new FingerprintHelper.Callback() {
            @Override
            public void onSucceed() {
                Logger.i("验证指纹成功");
                unlockSuccess();
            }

            @Override
            public void onFailed(int times) {
                Logger.e("指纹不匹配，剩余尝试次数: " + times);
                // The remaining-count label is one less than the value reported. For example,
                // times 3 shows the plural message with 2, times 2 shows the singular message, and
                // times 1 gives retry 0, which shows the same text used when the device is locked.
                updateRetryState(times - 1);
            }

            @Override
            public void onStopped(boolean deviceLocked) {
                Logger.w("验证指纹错误次数达到上限或者API报错停止了验证 , isDeviceLocked: " + deviceLocked);
                if (deviceLocked) {
                    SnackbarHelper.showError(BaseGesturePasswordActivity.this, mTitleTv, getString(R.string.dm));
                }
                // Clearing this flag when verification stops lets fingerprint verification be
                // started again later.
                mIsFingerprintVerifying = false;
            }

            @Override
            public void onLocked() {
                Logger.w("Device Locked!");
                SnackbarHelper.showError(BaseGesturePasswordActivity.this, mTitleTv, getString(R.string.dm));
                mIsFingerprintVerifying = false;
            }

            private void updateRetryState(int retry) {
                if (retry == 0) {
                    // Writes to the fingerprint title while that panel is showing; otherwise it
                    // writes to the pattern title, which the user would otherwise not see.
                    if (mFingerprintGroup.getVisibility()==View.VISIBLE) {
                        mTitleFingerprintTv.setText(R.string.dm);
                    } else mTitleTv.setText(R.string.dm);
                } else {
                    if (mFingerprintGroup.getVisibility()==View.VISIBLE) {
                        mTitleFingerprintTv.setText(retry == 1 ? getString(R.string.lo) : getString(R.string.ln, retry));
                    } else
                        mTitleTv.setText(retry == 1 ? getString(R.string.lo) : getString(R.string.ln, retry));
                }
                YoYo.with(Techniques.Shake).duration(700)
                        .playOn(mFingerprintGroup.getVisibility()==View.VISIBLE ? mTitleFingerprintTv : mTitleTv);
                // After the 700 ms shake, the shared reset restores the normal title.
                mHandler.postDelayed(mResetRunnable, 700);
            }
        });
    }

    private void unlockSuccess() {
        // A correct real pattern always leaves mock-space mode, even if an earlier unlock entered
        // it.
        DataManager.setMockSpace(false);
        mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        toMainActivity();
    }

    @OnClick({R.id.j9, R.id.dq, R.id.q1})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.j9:
                // In fingerprint mode this button switches to pattern entry instead of starting
                // password recovery. The app-lock subclass then hides the button, so
                // forgetPassword is never reached from it there.
                if (mFingerprintGroup.getVisibility()==View.VISIBLE) {
                    mFingerprintGroup.setVisibility(View.GONE);
                    mPasswordGroup.setVisibility(View.VISIBLE);
                    mForgetPasswordTv.setText(R.string.m4);
                    if (this instanceof GesturePasswordAppLockActivity) {
                        mForgetPasswordTv.setVisibility(View.GONE);
                    }
                } else {
                    forgetPassword();
                }
                break;
            case R.id.dq:
                openActivity(UnlockThemeActivity.class);
                break;
            case R.id.q1:
                openActivity(NumberPasswordActivity.class);
                // Finishing makes the number-password screen replace this one instead of stacking
                // on top of it.
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In any setup or change flow, every key, not only Back, closes the screen without saving.
        if (mIsAlterPassword || mIsSetMockSpace || mIsSetGesture) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving a setup or change flow abandons it, so mFirstPattern never survives to a later
        // visit.
        if (mIsAlterPassword || mIsSetMockSpace || mIsSetGesture) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHandler is created only in initData. Removing the runnable stops a delayed reset from
        // touching views after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacks(mResetRunnable);
        }
    }

    @Subscribe
    public void onEvent(ThemeChangedEvent event) {
        UnlockThemeUtils.applyBackground(mBackground);
    }

    private boolean isGestureUnlockMode() {
        // True only when no setup flag is set and a pattern is already saved. With no saved
        // pattern, the screen acts as first-time setup.
        return !mIsAlterPassword && !mIsSetMockSpace && !mIsSetGesture && !TextUtils.isEmpty(mGesturePassword);
    }

    /**
     * The checks are ordered by priority: fingerprint panel, then an unverified old pattern during
     * a change, then unlocking, then the first or the confirming drawing of a new pattern.
     */
    private void updateTitle() {
    	if (mFingerprintGroup.getVisibility()==View.VISIBLE) {
        	mTitleFingerprintTv.setText(R.string.a3f);
        } else if (mIsAlterPassword && !mOldPasswordVerified) {
            mTitleTv.setText(R.string.gk);
        } else if (isGestureUnlockMode()) {
            mTitleTv.setText(R.string.j9);
        } else if (TextUtils.isEmpty(mFirstPattern)) {
            if (!mIsSetMockSpace) {
                mTitleTv.setText(R.string.ja);
            } else {
                mTitleTv.setText(R.string.j8);
            }
        } else {
            mTitleTv.setText(R.string.gm);
        }
    }

    private void initPatternLock() {
        configurePatternLockView();
        setPatternListener();
    }

    private void configurePatternLockView() {
        // Setup flows always vibrate-off; the grid's stealth mode is left untouched, so it is only
        // changed on the unlock screen.
        if (mIsAlterPassword || mIsSetMockSpace || mIsSetGesture) {
            mPatternLockView.setTactileFeedbackEnabled(false);  // 在添加和修改状态不进行振动反馈
        } else if (isGestureUnlockMode()) {
            if (PrefsUtils.getBoolean("vibrate_feedback", false)) {
                mPatternLockView.setTactileFeedbackEnabled(true);
            } else {
                mPatternLockView.setTactileFeedbackEnabled(false);
            }

            // pattern_visible defaults to true, so the drawn lines show unless the user hid them.
            if (PrefsUtils.getBoolean("pattern_visible", true)) {
                mPatternLockView.setInStealthMode(false);
            } else {
                mPatternLockView.setInStealthMode(true);
            }
        } else {
            mPatternLockView.setTactileFeedbackEnabled(false);  // 在添加和修改状态不进行振动反馈
        }
    } 

    private void setPatternListener() {
        mPatternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
                Logger.d("Pattern drawing started");
                //显示错误动画后立即重新绘制
                if (mHandler != null) {
                    mHandler.removeCallbacks(mResetRunnable);
                }
                mTitleTv.setText(R.string.xt);
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
                Logger.d("Pattern progress");
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // Rejected drawings are cleared at once, without the error animation or a delayed
                // reset.
                if (!isPatternValid()) {
                    mPatternLockView.clearPattern();
                    updateTitle();
                    return;
                }
                // The drawing is compared as the same index string stored under gesture_password.
                String patternPassword = PatternLockUtils.patternToString(mPatternLockView, pattern);
                Logger.d("Pattern complete");
                if (isGestureUnlockMode()) {
                    if (patternPassword.equals(mGesturePassword)) {
                        unlockSuccess();
                    } else if (isMockSpaceEnabled() && PrefsUtils.getBoolean("open_mock_space_gesture_password", false)
                            && patternPassword.equals(PrefsUtils.getString(
                            "mock_space_gesture_password", "abcdefg"))) {
                        mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                        DataManager.setMockSpace(true);
                        enterMockSpace();
                    } else {
                        showPatternError();
                        // Stores an error message in preferences before the wrong-pattern
                        // feedback.
                        PrefsUtils.putString("error_unlock_msg", getString(R.string.ke));
                        showError(R.string.va, 700);
                    }
                } else {
                    // While a change still awaits the old pattern, no length check applies. A
                    // three-dot drawing is compared against the old pattern instead of being
                    // rejected as too short.
                    if ((mIsAlterPassword && mOldPasswordVerified && patternPassword.length() < 4)
                            || (!mIsAlterPassword && patternPassword.length() < 4)) {
                        showError(R.string.go, 700);
                    } else if (mIsAlterPassword && !mOldPasswordVerified) {
                        if (!patternPassword.equals(mGesturePassword)) {
                            showError(R.string.va, 700);
                        } else {
                            mOldPasswordVerified = true;
                            // Posted without delay so the grid clears and the title switches to
                            // the new-pattern prompt at once.
                            mHandler.post(mResetRunnable);
                        }
                    } else if (TextUtils.isEmpty(mFirstPattern)) {
                        // The decoy pattern may not equal the real one; the longer 1500 ms delay
                        // leaves this message up longer.
                        if (mIsSetMockSpace
                                && patternPassword.equals(PrefsUtils.getString("gesture_password", ""))) {
                            showError(R.string.rb, 1500);
                        } else if (!mIsAlterPassword || !patternPassword
                                .equals(PrefsUtils.getString("mock_space_gesture_password", ""))) {
                            mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                            mTitleTv.setText(R.string.gm);

                            mPatternLockView.clearPattern();
                            // Stored after clearPattern, so the next onComplete is compared
                            // against this drawing.
                            mFirstPattern = patternPassword;
                        } else {
                            showError(R.string.mn, 1500);
                        }
                    } else if (mFirstPattern.equals(patternPassword)) {
                        mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);

                        if (mIsAlterPassword) {
                            mTitleTv.setText(R.string.v9);
                            //检查是否已经添加用户
                            String accountName = PrefsUtils.getString("account_name", "");
                            // Without an account name there is nothing tied to a user, so the
                            // confirmation dialog leads to migrateAccount. With an account name,
                            // the pattern is saved directly and the screen closes after 700 ms so
                            // the correct state stays visible.
                            if (TextUtils.isEmpty(accountName)) {
                                mPatternLockView.clearPattern();
                                showConfirmSaveDialog();
                            } else {
                                PrefsUtils.putString("gesture_password", mFirstPattern);
                                PrefsUtils.putXposedString("gesture_password_xposed", mFirstPattern);
                                new Handler().postDelayed(() -> finish(), 700);
                            }
                        } else if (mIsSetGesture) {
                            // Both the regular and the xposed preference copies are updated, and
                            // RESULT_OK tells the caller that setup succeeded.
                            PrefsUtils.putXposedString("gesture_password_xposed", mFirstPattern);
                            saveAndFinish("gesture_password"); 
                        } else if (mIsSetMockSpace) { 
                            // Only the mock-space key is written. The xposed copy and
                            // gesture_password are left untouched.
                            saveAndFinish("mock_space_gesture_password"); 
                        } else { 
                            // First-time setup marks the session verified and opens the next
                            // screen: security-question setup if none is saved, otherwise
                            // SafeBoxActivity.
                            PrefsUtils.putString("gesture_password", mFirstPattern); 
                            PrefsUtils.putXposedString("gesture_password_xposed", mFirstPattern); 
                            PrefsUtils.putBoolean("unlock", false); 
                            DataManager.setMockSpace(false); 
                            App.setVerified(true); 
                            if (TextUtils.isEmpty(PrefsUtils.getString("security_question", ""))) { 
                                openActivity(SetSecurityQuestionActivity.class); 
                            } else { 
                                openActivity(SafeBoxActivity.class); 
                            } 
                            finish(); 
                        } 
                    } else { 
                        // A mismatch discards the first drawing, so the user must enter both
                        // drawings again.
                        mFirstPattern = ""; 
                        showError(R.string.vi, 700); 
                    } 
                }
            }

            @Override
            public void onCleared() {
                Logger.d("Pattern has been cleared");
            }

            private void showError(int strId, int delay) {
                mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                mTitleTv.setText(strId);
                YoYo.with(Techniques.Shake).duration(700).playOn(mTitleTv);
                // The shared reset runs after the given delay unless a new drawing starts first
                // and onStarted cancels it.
                mHandler.postDelayed(mResetRunnable, delay);
            }

            // key is the preference the confirmed pattern goes to; the activity returns RESULT_OK
            // and closes.
            private void saveAndFinish(String key) {
                PrefsUtils.putString(key, mFirstPattern);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void showConfirmSaveDialog() {
        // Not cancelable, and only a positive button, so once shown the only way forward is the
        // migration.
        new AlertDialog.Builder(this)
                .setTitle(R.string.a49)
                .setMessage(R.string.xv)
                .setPositiveButton(R.string.a1a, (dialog, which) -> migrateAccount(mGesturePassword, mFirstPattern))
                .setCancelable(false)
                .show();
    }
    //将旧密码关联的数据迁移到新密码
    private void migrateAccount(String oldAccount, String newAccount) {
        Observable.create(emitter -> {
            // If the pattern did not change, no record is touched and the stream goes straight to
            // completion.
            if (!oldAccount.equals(newAccount)) {
                List<SafeBox> safeBoxes = DataManager.getInstance().getSafeBoxes();
                for (SafeBox safeBox : safeBoxes) {
                    if (oldAccount.equals(safeBox.getAccount())) {
                        safeBox.setAccount(newAccount);
                        DataManager.getInstance().updateSafeBox(safeBox);
                    }
                }

                List<FileInfo> fileInfos = DataManager.getInstance().getFileInfos();
                for (FileInfo fileInfo : fileInfos) {
                    if (oldAccount.equals(fileInfo.getAccount())) {
                        fileInfo.setAccount(newAccount);
                        DataManager.getInstance().updateFileInfo(fileInfo);
                    }
                }

                List<IntruderShoot> intruderShoots = DataManager.getInstance().getIntruderShoots();
                for (IntruderShoot intruderShoot : intruderShoots) {
                    if (oldAccount.equals(intruderShoot.getAccount())) {
                        intruderShoot.setAccount(newAccount);
                        DataManager.getInstance().updateIntruderShoot(intruderShoot);
                    }
                }

                List<HideApp> hideApps = DataManager.getInstance().getHideApps();
                for (HideApp hideApp : hideApps) {
                    if (oldAccount.equals(hideApp.getAccount())) {
                        hideApp.setAccount(newAccount);
                        DataManager.getInstance().updateHideApp(hideApp);
                    }
                }

                List<Note> notes = DataManager.getInstance().getNotes();
                for (Note note : notes) {
                    if (oldAccount.equals(note.getAccount())) {
                        note.setAccount(newAccount);
                        DataManager.getInstance().updateNote(note);
                    }
                }
            }
            emitter.onComplete();
        }).compose(RxUtils.ioToMain())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onComplete() {
                        hideLoadingDialog();
                        //保存新密码
                        PrefsUtils.putString("gesture_password", mFirstPattern);
                        PrefsUtils.putXposedString("gesture_password_xposed", mFirstPattern);
                        DataManager.setMockSpace(false);
                        // Other screens subscribed to PasswordChangedEvent learn of the new
                        // pattern before this one closes.
                        EventBus.getDefault().post(new PasswordChangedEvent());
                        finish();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the disposable hands the subscription to the base class's
                        // disposable handling; the loading dialog covers the whole migration.
                        addDisposable(d);
                        showLoadingDialog(getString(R.string.f2));
                    }

                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is logged, the loading dialog is closed and a toast shows the
                        // exception text. The screen stays open, so the user can retry.
                        Logger.e(e.toString());
                        hideLoadingDialog();
                        ToastUtils.show(getString(R.string.kb, e.toString()));
                    }
                });
    }

}
