/*
 * Runs the sign-up and sign-in screen: a staged entrance animation, then a welcome, register or
 * login mode chosen by login_or_register_mode. The primary button validates the typed email and
 * password, morphs into a progress circle and calls the Bmob user service. A login also checks the
 * account's stored device-id list against this device and may append, replace or clear entries.
 * Any success goes through onLoginSuccess, which saves the account in preferences and opens a sync
 * dialog that is locked for a countdown. Confirming the dialog reassigns local records to the
 * account on a background thread and then finishes the activity.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.animation.SpringAnimation;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.blankj.utilcode.utils.ConvertUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.zalvatra.anzenbokusu.App;
import com.zalvatra.anzenbokusu.base.BasePasswordActivity;
import com.zalvatra.anzenbokusu.db.entity.FileInfo;
import com.zalvatra.anzenbokusu.db.entity.HideApp;
import com.zalvatra.anzenbokusu.db.entity.IntruderShoot;
import com.zalvatra.anzenbokusu.db.entity.Note;
import com.zalvatra.anzenbokusu.db.entity.SafeBox;
import com.zalvatra.anzenbokusu.mvp.entity.MyUser;
import com.zalvatra.anzenbokusu.utils.CommonUtils;
import com.zalvatra.anzenbokusu.utils.NetUtils;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusu.utils.RxUtils;
import com.zalvatra.anzenbokusu.utils.SnackbarHelper;
import com.zalvatra.anzenbokusu.utils.ToastUtils;
import com.zalvatra.anzenbokusuxposed.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import unnamed.AccountSyncEvent;
import unnamed.DataManager;
import unnamed.Logger;
import unnamed.MorphAnimator;

/**
 * Welcome page, you can register, login
 */
public class WelcomeActivity extends BasePasswordActivity {

    /**
     * The views below are bound by ButterKnife from the layout returned by getLayoutId, so they
     * are usable only after binding, from initView onward.
     */
    @BindView(R.id.m2)
    ImageView mLogoOuterIv;
    @BindView(R.id.m0)
    ImageView mLogoInnerIv;
    @BindView(R.id.lz)
    LinearLayout mLogoGroup;
    @BindView(R.id.xd)
    LinearLayout mTitleGroup;
    @BindView(R.id.zr)
    LinearLayout mWelcomeDescGroup;
    @BindView(R.id.ly)
    TextView mLoginTv;
    @BindView(R.id.lu)
    Button mLoginOrRegisterBtn;
    @BindView(R.id.lv)
    FrameLayout mLoginOrRegisterDescGroup;
    @BindView(R.id.s0)
    TextView mPrivacyPolicyTv;
    @BindView(R.id.z1)
    TextView mUserAgreementTv;
    @BindView(R.id.lx)
    ProgressBar mLoginOrRegisterPb;
    @BindView(R.id.v3)
    TextView mSloganTv;
    @BindView(R.id.h2)
    LinearLayout mEmailPasswordGroup;
    @BindView(R.id.df)
    ImageView mCancelIv;
    @BindView(R.id.h1)
    MaterialEditText mEmailEt;
    @BindView(R.id.h3)
    TextView mEmailUseExplanationTv;
    @BindView(R.id.qz)
    MaterialEditText mPasswordEt;
    @BindView(R.id.j9)
    TextView mForgetPasswordTv;
    @BindView(R.id.uz)
    ImageView mShowPasswordIv;
    @BindView(R.id.ss)
    LinearLayout mRegisterDescGroup;
    @BindView(R.id.rz)
    TextView mPrivacyPolicy2Tv;
    @BindView(R.id.xe)
    LinearLayout mTitleSloganGroup;
    /**
     * A Handler created in a field initializer uses the looper of the thread that builds the
     * activity, so the countdown ticks run on the main thread and can touch dialog buttons.
     */
    private Handler countdownHandler = new Handler();
    /**
     * Seconds left before the sync dialog's positive button unlocks; startCountdown resets it to
     * 10 before each run.
     */
    private int countdownSeconds = 10;
    /**
     * Each tick lowers the count, and the first tick runs at once. Starting from 10 the button
     * shows 9 immediately and reaches 0 about nine seconds later. At 0 the tick enables the
     * button, restores full opacity and sets its final label. It reads countdownDialog, so
     * startCountdown must only be called after that dialog exists.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;

            if (countdownSeconds == 0) {
                stopCountdown();
                countdownDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                countdownDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1f);
                countdownDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.a1a);
            } else {
                countdownDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(getString(R.string.a1r, countdownSeconds));
                // Re-posts itself once a second until the count hits 0. stopCountdown removes the
                // pending post.
                countdownHandler.postDelayed(countdownRunnable, 1000);
            }
        }
    };
    /**
     * Created by showSyncDialog and shared with countdownRunnable.
     */
    private AlertDialog countdownDialog;
    /**
     * The_passwd and the_email hold the field contents as read at the last click. The asynchronous
     * callbacks use them later for the sign-up user, the login call and the stored preferences.
     */
    private String the_passwd;
    private String the_email;
    /**
     * 0 is welcome, 1 is register and 2 is login. The back button, the primary button and
     * submitAuth all branch on this value.
     */
    private int login_or_register_mode;
    private SpringAnimation logoOuterSpring;
    private SpringAnimation logoInnerSpring;
    private ValueAnimator logoAlphaAnimator;
    private ValueAnimator sloganAlphaAnimator;
    private ValueAnimator titleSloganAlphaAnimator;
    /**
     * One spring per child of mTitleGroup, in child order; startEntranceAnimation staggers them by
     * their index.
     */
    private ArrayList<SpringAnimation> titleSprings;
    private SpringAnimation loginBtnSpring;
    private SpringAnimation loginDescSpring;
    private SpringAnimation sloganSpring;
    private SpringAnimation emailGroupAnimation;
    /**
     * Tracks whether the password field currently shows plain text; flipped only by
     * togglePasswordVisibility.
     */
    private boolean passwordVisible;
    /**
     * The accent colour read in initView. It tints the edit texts and the show-password icon.
     */
    private int themeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void initView() {
        // Falls back to the colour resource when no accent colour has been stored.
        themeColor = PrefsUtils.getInt(
                "accent_color", getResources().getColor(R.color.ce));
        mEmailEt.setPrimaryColor(themeColor);
        mEmailEt.setFloatingLabelTextColor(themeColor);

        mPasswordEt.setPrimaryColor(themeColor);
        mPasswordEt.setFloatingLabelTextColor(themeColor);

        // The animations must be built first, because createSpring moves every target view to its
        // offset start position. startEntranceAnimation only starts animations that already exist.
        initAnimations();

        //entrance animations
        startEntranceAnimation();

        //privacy policy
        String locale = getResources().getConfiguration().locale.getCountry();
        Logger.d("locale" + locale);
        // The second privacy-policy view is shown only when the device locale's country code is
        // exactly "JP".
        if ("JP".equals(locale)) {
            mPrivacyPolicy2Tv.setVisibility(View.VISIBLE);
        }

        mLogoOuterIv.setImageResource(R.mipmap.ce);
        mLogoInnerIv.setImageResource(R.mipmap.cc);
    }

    /**
     * Builds every spring and fade used on this screen. Each spring places its view off position
     * now, and the springs animate translationY back to 0 later.
     */
    private void initAnimations() {
        initTitleAnimations();

        //从最底部开始动画
        int startVelocity = -ConvertUtils.dp2px(App.getAppContext(), 650);

        int sloganTranslationY = ConvertUtils.dp2px(App.getAppContext(), 135);
        int allTextTranslationY = ConvertUtils.dp2px(App.getAppContext(), 165);

        logoOuterSpring = createSpring(mLogoOuterIv, startVelocity, sloganTranslationY, 0);
        logoInnerSpring = createSpring(mLogoInnerIv, startVelocity, sloganTranslationY, 0);

        // The slogan also starts fully transparent; sloganAlphaAnimator fades it in while the
        // spring lifts it.
        sloganSpring = createSpring(mSloganTv, 0, allTextTranslationY, 0);
        loginBtnSpring = createSpring(mLoginOrRegisterBtn, 0, allTextTranslationY, 1);
        loginDescSpring = createSpring(mLoginOrRegisterDescGroup, 0, allTextTranslationY, 1);

        logoAlphaAnimator = createLogoAlphaAnimator();
        sloganAlphaAnimator = createSloganAnimator();
        titleSloganAlphaAnimator = createTitleSloganAnimator();

        // The email and password group is moved 165 dp down here but is only animated when
        // showLoginMode or showRegisterMode starts this spring.
        emailGroupAnimation = createSpring(mEmailPasswordGroup, 0, allTextTranslationY, 1);
    }

    /**
     * Timeline after the 500 ms delay: the outer logo, the title letters and the logo fade start
     * at 500 ms, and the inner logo follows at 650 ms. The slogan fade and the slogan, button and
     * description springs start at 800 ms.
     */
    private void startEntranceAnimation() {
        mLogoInnerIv.postDelayed(() -> {
            logoOuterSpring.start();
            mLogoInnerIv.postDelayed(() -> logoInnerSpring.start(), 150);
            for (SpringAnimation animation : titleSprings) {
                // Staggers title children by 18 ms each; the child at index 3 starts 54 ms after
                // the first.
                mTitleGroup.postDelayed(animation::start, titleSprings.indexOf(animation) * 18);
            }

            mSloganTv.postDelayed(() -> {
                sloganAlphaAnimator.start();
                sloganSpring.start();
                loginBtnSpring.start();
                loginDescSpring.start();
            }, 300);

            logoAlphaAnimator.start();
        }, 500);
    }

    private void initTitleAnimations() {
        // Each title child starts one full screen height below its place, so it rises in from off
        // screen.
        int animationPadding = getResources().getDisplayMetrics().heightPixels;
        titleSprings = new ArrayList<>();
        for (int i = 0; i < mTitleGroup.getChildCount(); i++) {
            SpringAnimation titleSpring = createSpring(mTitleGroup.getChildAt(i), 0, animationPadding, 1);
            titleSprings.add(titleSpring);
        }
    }

    @NonNull
    private ValueAnimator createLogoAlphaAnimator() {
        // Fades both logo images together from 0 to 1 over 600 ms; the springs start them at alpha
        // 0.
        ValueAnimator logoAlphaAnimator = ObjectAnimator.ofFloat(0f, 1);
        logoAlphaAnimator.setDuration(600);
        logoAlphaAnimator.addUpdateListener(animation -> {
            mLogoOuterIv.setAlpha((Float) animation.getAnimatedValue());
            mLogoInnerIv.setAlpha((Float) animation.getAnimatedValue());
        });
        return logoAlphaAnimator;
    }

    @NonNull
    private SpringAnimation createSpring(View target, int startVelocity, float translationY, float alpha) {
        target.setTranslationY(translationY);
        target.setAlpha(alpha);
        SpringAnimation logoAnimation = new SpringAnimation(target, SpringAnimation.TRANSLATION_Y, 0);
        logoAnimation.getSpring().setStiffness(200f);
        //slow damping.
        logoAnimation.getSpring().setDampingRatio(0.75f);
        logoAnimation.setStartVelocity(startVelocity);
        return logoAnimation;
    }

    @NonNull
    private ValueAnimator createSloganAnimator() {
        // Fades only mSloganTv from 0 to 1 over 300 ms.
        ValueAnimator sloganAlphaAnimator = ObjectAnimator.ofFloat(0f, 1);
        sloganAlphaAnimator.setDuration(300);
        sloganAlphaAnimator.addUpdateListener(animation -> mSloganTv.setAlpha((Float) animation.getAnimatedValue()));
        return sloganAlphaAnimator;
    }

    @NonNull
    private ValueAnimator createTitleSloganAnimator() {
        // Fades mTitleSloganGroup from 0 to 1 over 300 ms; started when entering login or register
        // mode.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0f, 1);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(animation -> mTitleSloganGroup.setAlpha((Float) animation.getAnimatedValue()));
        return valueAnimator;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a sign-up, login or imei update is in progress, so the morphed
        // button and progress bar are not left half-shown.
        if (isLoading) {
            return;
        }
        switch (login_or_register_mode) {
            case 0:
                // From the welcome mode back leaves the screen and also ends any Bmob session. A
                // logOut failure is only printed.
                super.onBackPressed();
                try {
                    BmobUser.logOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
            case 2:
                // From register or login mode back returns to the welcome mode, which also clears
                // both text fields.
                showWelcomeMode();
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.ly, R.id.lu, R.id.df, R.id.uz, R.id.j9, R.id.z1, R.id.s0})
    public void onClick(View v) {
        // The fields are read before dispatch on every click, so the later steps use what was
        // typed when the button was pressed.
        the_email = mEmailEt.getText().toString();
        the_passwd = mPasswordEt.getText().toString();
        switch (v.getId()) {
            case R.id.ly:
                showLoginMode();
                break;
            case R.id.lu:
                onPrimaryButtonClick();
                break;
            case R.id.df:
                onBackPressed();
                break;
            case R.id.j9:
                // Forget-password opens its own activity and leaves this screen's mode unchanged.
                openActivity(ForgetPasswordActivity.class);
                break;
            case R.id.z1:
                // Passes a title string and two document addresses to CommonUtils.openDocument,
                // once for the terms and once for the privacy policy.
                CommonUtils.openDocument(this, getString(R.string.dh),
                        "https://docs.example/terms-of-service-zh.md",
                        "https://docs.example/terms-of-service-en.md");
                break;
            case R.id.s0:
                CommonUtils.openDocument(this, getString(R.string.dd),
                        "https://docs.example/privacy-policy-zh.md",
                        "https://docs.example/privacy-policy-en.md");
                break;
            case R.id.uz:
                togglePasswordVisibility();
                break;
            default:
                break;
        }
    }

    /**
     * In welcome mode the primary button only switches to register mode. In the other modes it
     * validates and submits, and the validators return true when they have shown an error and the
     * submission must stop.
     */
    private void onPrimaryButtonClick() {
        switch (login_or_register_mode) {
            case 0:
                showRegisterMode();
                break;
            case 1:
                if (validateRegisterInput(the_email, the_passwd)) {
                    return;
                }
                submitAuth();
                break;
            case 2:
                // Login mode first requires isLoginFieldsReady(); when it returns false the click
                // does nothing further.
                if (!isLoginFieldsReady()) {
                    return;
                }
                if (validateLoginInput(the_email, the_passwd)) {
                    return;
                }
                submitAuth();
                break;
            default:
                break;
        }
    }

    private boolean validateRegisterInput(String email, String password) {
        if (TextUtils.isEmpty(email)) {
            mEmailEt.setError(getString(R.string.o0));
            return true;
        } else if (!RegexUtils.isEmail(email)) {
            mEmailEt.setError(getString(R.string.jf));
            return true;
        } else if (TextUtils.isEmpty(password)) {
            mPasswordEt.setError(getString(R.string.oa));
            return true;
        } else if (password.length() < 6) {
            mPasswordEt.setError(getString(R.string.vb));
            return true;
        }
        return false;
    }

    /**
     * Login only checks that both fields are non-empty; the server judges the rest.
     */
    private boolean validateLoginInput(String email, String password) {
        if (TextUtils.isEmpty(email)) {
            mEmailEt.setError(getString(R.string.o0));
            return true;
        } else if (TextUtils.isEmpty(password)) {
            mPasswordEt.setError(getString(R.string.oa));
            return true;
        }
        return false;
    }

    private void submitAuth() {
        // Without a network it returns before isLoading is set, so the button and back navigation
        // stay usable.
        if (NetUtils.isNetworkUnavailable(this)) {
            return;
        }
        isLoading = true;
        // The button shrinks to a circle whose radius is half the progress bar's height, so it
        // matches the spinner. The network call starts only after the morph finishes, chosen by
        // the current mode.
        MorphAnimator.morphToCircle(mLoginOrRegisterBtn).radius(mLoginOrRegisterPb.getHeight() / 2).startThen(() -> {
            mLoginOrRegisterPb.setVisibility(View.VISIBLE);
            if (login_or_register_mode == 1) {
                signUp();
            } else if (login_or_register_mode == 2) {
                logIn();
            }
        });
    }

    /**
     * Signing up
     */
    private void signUp() {
        // The signed-up object is passed back as Object and cast to MyUser; isLoading is cleared
        // whatever the outcome.
        MyUser user = buildSignUpUser();
        user.signUp(new SaveListener() {
            @Override
            public void done(Object o, BmobException e) {
                onSignUpDone((MyUser) o, e);
            }

            public void onSignUpDone(MyUser user, BmobException e) {
                isLoading = false;
                if (e == null) {
                    Logger.i("注册成功:" + user.toString());
                    onLoginSuccess();
                } else {
                    Logger.w("注册失败: " + e.toString());
                    // On failure the button is morphed back and the mapped message is shown in a
                    // snackbar.
                    showError(getRegisterErrorMessage(e));
                }
            }
        });
    }

    @NonNull
    private MyUser buildSignUpUser() {
        MyUser user = new MyUser();
        user.setUsername(the_email);
        user.setPassword(the_passwd);
        user.setEmail(the_email);
        try {
            //User channel
            user.setChannel("kuanXposed7.1.0");
        } catch (Exception e) {
            Logger.e(e.toString());
        }

        try {
            //Use IMEI as unique device identification
            user.setImei(CommonUtils.getDeviceId(this));
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return user;
    }

    private void logIn() {
        // On success the callback gets a non-null user, and only that case runs the device-binding
        // checks. Otherwise the exception is turned into a message.
        BmobUser.loginByAccount(the_email, the_passwd, new LogInListener() {
            @Override
            public void done(Object o, BmobException e) {
                onLoginDone((MyUser) o, e);
            }

            public void onLoginDone(MyUser user, BmobException e) {
                isLoading = false;
                if (user != null) {
                    Logger.i("用户登录成功:" + user.toString());
                    try {
                        String imeiStr;
                        try {
                            // The device id of this phone is compared below against the account's
                            // stored imei value, which may hold several ids joined by commas.
                            imeiStr = CommonUtils.getDeviceId(WelcomeActivity.this);
                        } catch (Exception e2) {
                            Logger.e(e2.toString());
                            // no device id: log out and open the app's settings page
                            try {
                                ToastUtils.show(getString(R.string.n2));
                                MorphAnimator.morphBack(mLoginOrRegisterBtn).start();
                                mLoginOrRegisterPb.setVisibility(View.GONE);
                                BmobUser.logOut();
                                // The "package:" URI makes the application-details settings action
                                // open this app's own page.
                                Uri uri = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                startActivity(intent);
                            } catch (Exception e3) {
                                Logger.e(e3.toString());
                            }
                            return;
                        }
                        // NewUser is the object that updateImei writes to the server under the
                        // original user's objectId.
                        MyUser newUser = new MyUser(user);

                        // An empty stored imei skips straight to the final else, which binds this
                        // device as the first one.
                        if (!TextUtils.isEmpty(user.getImei())) {
                            // When binding is not required and the ids differ, the whole stored
                            // value is replaced by this device's id. For example "A,B" with
                            // current id "C" becomes "C".
                            if (!CommonUtils.isDeviceBindingRequired() && !user.getImei().equals(imeiStr)) {
                                //替换设备IMEI
                                updateImei(user, newUser, imeiStr);
                                return;
                            }
                            // VIP level 3 accounts keep a comma-separated list of up to three ids.
                            // Every other level is handled by the else branch below.
                            if (3 == user.getVipLevel()) {
                                // 最多三台设备
                                if (user.getImei().contains(",")) {
                                    String[] imeis = user.getImei().split(",");
                                    boolean hasAdded = false; //当前设备已添加
                                    boolean hasChanged = false; //有设备被替换
                                    String newImei = "";
                                    // Walks the stored ids, stops early if this device is found
                                    // and otherwise rebuilds the list in newImei. Ids of 32 or
                                    // more characters are swapped for the current id. For example
                                    // "A,XX…" (second id 32+ characters) with current "C" gives
                                    // "A,C" with hasChanged set. The early break leaves newImei
                                    // incomplete, but newImei is only used when the device was not
                                    // found.
                                    for (String im : imeis) {
                                        if (im.equals(imeiStr)) {
                                            // 当前设备已添加
                                            hasAdded = true;
                                            break;
                                        }
                                        //IMEI长度>=32时替换为当前设备
                                        if (im.length() >= 32) {
                                            hasChanged = true;
                                            im = imeiStr;
                                        }

                                        //避免多一个逗号，逗号在前
                                        if ("".equals(newImei)) {
                                            newImei = im;
                                        } else {
                                            newImei += ("," + im);
                                        }

                                    }

                                    // 当前设备未添加 & 有设备被替换
                                    if (!hasAdded && hasChanged) {
                                        // Replacing a long id takes priority over appending, so
                                        // the list does not grow in that case.
                                        updateImei(user, newUser, newImei);
                                        return;
                                    }

                                    if (!hasAdded) {
                                        // With fewer than three ids the current one is appended,
                                        // so "A,B" becomes "A,B,C". With three ids and no long
                                        // one, the user is offered an unbind while fewer than 3
                                        // unbinds have been used; otherwise login is refused and
                                        // the session is ended.
                                        if (imeis.length < 3) {
                                            // 还没添加够三台设备
                                            //添加新设备IMEI
                                            updateImei(user, newUser, user.getImei() + "," + imeiStr);
                                            return;
                                        } else {
                                            // 三台设备已满
                                            if (user.getUnbindTimes() < 3) {
                                                // 解绑设备次数小于3次，提供点击事件解绑
                                                showRetrySnackbar(user);
                                                return;
                                            } else {
                                                //解绑次数用完
                                                showError(getString(R.string.rl));
                                                BmobUser.logOut();
                                                return;
                                            }
                                        }
                                    } else {
                                        // 当前设备就是之前若干台中的某一台
                                        PrefsUtils.putBoolean("FIRST_LOGIN", false);
                                        onLoginSuccess();
                                        return;
                                    }
                                } else {
                                    // 仅有一台设备
                                    if (!user.getImei().equals(imeiStr)) {
                                        //IMEI长度>=32时替换设备IMEI
                                        if (user.getImei().length() >= 32) {
                                            updateImei(user, newUser, imeiStr);
                                            return;
                                        }
                                        //添加新设备IMEI
                                        updateImei(user, newUser, user.getImei() + ","
                                                + imeiStr);
                                        return;
                                    } else {
                                        //设备添加过
                                        PrefsUtils.putBoolean("FIRST_LOGIN", false);
                                        onLoginSuccess();
                                        return;
                                    }
                                }
                            } else {
                                // Other levels only reach this check with matching ids or with
                                // binding required. If binding is required and the ids differ, a
                                // long stored id is replaced. Otherwise the user is offered an
                                // unbind or refused once 3 unbinds are used. Every other case
                                // falls through to a normal login.
                                if (CommonUtils.isDeviceBindingRequired() && !user.getImei().equals(imeiStr)) {
                                    //未添加设备时
                                    if (user.getImei().length() >= 32) {
                                        //替换设备IMEI
                                        updateImei(user, newUser, imeiStr);
                                        return;
                                    } else {
                                        if (user.getUnbindTimes() < 3) {
                                            // 解绑设备次数小于3次，提供点击事件解绑
                                            showRetrySnackbar(user);
                                            return;
                                        } else {
                                            //解绑次数用完
                                            showError(getString(R.string.ak));
                                            BmobUser.logOut();
                                            return;
                                        }
                                    }

                                }
                                // 已添加设备时
                                PrefsUtils.putBoolean("FIRST_LOGIN", false);
                                onLoginSuccess();
                                return;
                            }
                        } else {
                            //初次添加设备
                            updateImei(user, newUser, imeiStr);
                            return;
                        }

                    } catch (Exception e1) {
                        Logger.e(e1.toString());
                        showError(e1.toString());
                        BmobUser.logOut();
                    }
                } else {
                    Logger.w("登录失败: " + e.toString());
                    showError(getLoginErrorMessage(e));
                }
            }


            // Restores the button before showing a long snackbar whose action opens
            // showUnbindDialog for this account.
            private void showRetrySnackbar(MyUser user) {
                MorphAnimator.morphBack(mLoginOrRegisterBtn).start();
                mLoginOrRegisterPb.setVisibility(View.GONE);
                Snackbar.make(mLoginOrRegisterBtn, getString(R.string.ak), Snackbar.LENGTH_LONG)
                        .setAction(R.string.a2l, view -> {
                            //unbind device
                            showUnbindDialog(user);
                        }).show();
            }

            // Writes the new imei string to the account. Only a successful update clears
            // FIRST_LOGIN and completes the login; a failure shows the mapped error and the user
            // stays on this screen.
            private void updateImei(MyUser user, MyUser newUser, String imei) {
                newUser.setImei(imei);
                newUser.update(user.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if (e == null) {
                            Logger.i("update account imei success!");
                            PrefsUtils.putBoolean("FIRST_LOGIN", false);
                            onLoginSuccess();
                        } else {
                            Logger.e("update account imei failed:" + e.toString());
                            showError(CommonUtils.getBmobErrorMessage(WelcomeActivity.this, e));
                        }
                    }
                });
            }
        });
    }

    /**
     * The message shows the unbinds left as 3 minus the used count, so an account with 1 used
     * shows 2.
     */
    private void showUnbindDialog(MyUser user) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.a2g)
                .setMessage(getString(R.string.dq, 3 - user.getUnbindTimes()))
                .setPositiveButton(R.string.a2l, (dialog, which) -> {
                    // The update object carries only an empty imei and an incremented unbind
                    // count. The next login then takes the empty-imei branch and binds the device
                    // that logs in. Success only shows a snackbar, so the user must press login
                    // again.
                    MyUser newUser = new MyUser(null);
                    newUser.setImei("");
                    newUser.setUnbindTimes(user.getUnbindTimes() + 1);
                    showLoadingDialog(getString(R.string.x3));
                    newUser.update(user.getObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            hideLoadingDialog();
                            if (e == null) {
                                Logger.i("update account unbindTimes success!");
                                SnackbarHelper.showSuccess(WelcomeActivity.this, mLoginOrRegisterBtn, getString(R.string.a2m));
                            } else {
                                Logger.e("update account unbindTimes failed:" + e.toString());
                                SnackbarHelper.showError(WelcomeActivity.this, mLoginOrRegisterBtn, CommonUtils.getBmobErrorMessage(WelcomeActivity.this, e));
                            }
                        }
                    });
                })
                .setNegativeButton(R.string.ep, null)
                .create()
                .show();
    }

    /**
     * Runs for sign-up, direct login and after an imei update, always after isLoading was cleared.
     * It reads the_email and the_passwd captured at the click.
     */
    private void onLoginSuccess() {
        // a different account was signed in before
        String oldAccount = PrefsUtils.getString("account_name", "");
        // The account-changed handling runs only when a different, non-empty account name was
        // stored before; a first login on the device skips it.
        if (!TextUtils.isEmpty(oldAccount) && !the_email.equals(oldAccount)) {
            onAccountChanged();
        }
        PrefsUtils.putString("account_name", the_email);
        PrefsUtils.putString("account_name_latest", the_email);
        // Stores the value returned by CommonUtils.hashPassword for the typed password, not the
        // typed text.
        PrefsUtils.putString("account_password", CommonUtils.hashPassword(the_passwd));

        MorphAnimator.morphBack(mLoginOrRegisterBtn).start();
        mLoginOrRegisterPb.setVisibility(View.GONE);

        showSyncDialog();
    }

    /** 换了账户：上一个账户的头像不再显示，本机数据等待同步到新账户 */
    private void onAccountChanged() {
        PrefsUtils.putString("account_avatar_path", "");
        // The pending-sync flag stays set until syncAccountData completes.
        DataManager.setPendingSync(true);
    }

    /**
     * The dialog cannot be cancelled, so leaving it is only possible through the positive button.
     * That button starts disabled and at half opacity, and countdownRunnable unlocks it.
     */
    private void showSyncDialog() {
        countdownDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.nt)
                .setMessage(R.string.eu)
                .setPositiveButton(R.string.a1a, (dialog, which) -> {
                    Logger.trace();
                    syncAccountData();
                })
                .setCancelable(false) // Disable touch event
                .show();

        countdownDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        countdownDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);

        // Must follow show(), because the countdown ticks read countdownDialog's button.
        startCountdown();
    }

    /**
     * On a background thread, reassigns every safe box, encrypted file, intruder record, hidden
     * app and note. A record is moved when its account equals the value stored under
     * "gesture_password" or "number_password"; it gets the account name just saved by
     * onLoginSuccess. Each changed record is written back through its DataManager update call.
     */
    private void syncAccountData() {
        Observable.create(emitter -> {
            String newAccount = PrefsUtils.getString("account_name", "");
            String oldGestureAccount = PrefsUtils.getString("gesture_password", "");
            String oldNumberAccount = PrefsUtils.getString("number_password", "");

            //加密箱
            for (SafeBox box : DataManager.getInstance().getSafeBoxes()) {
                if (oldGestureAccount.equals(box.getAccount())
                        || oldNumberAccount.equals(box.getAccount())) {
                    box.setAccount(newAccount);
                    DataManager.getInstance().updateSafeBox(box);
                }
            }
            //加密文件
            for (FileInfo info : DataManager.getInstance().getFileInfos()) {
                if (oldGestureAccount.equals(info.getAccount())
                        || oldNumberAccount.equals(info.getAccount())) {
                    info.setAccount(newAccount);
                    DataManager.getInstance().updateFileInfo(info);
                }
            }
            //入侵者记录
            for (IntruderShoot shoot : DataManager.getInstance().getIntruderShoots()) {
                if (oldGestureAccount.equals(shoot.getAccount())
                        || oldNumberAccount.equals(shoot.getAccount())) {
                    shoot.setAccount(newAccount);
                    DataManager.getInstance().updateIntruderShoot(shoot);
                }
            }
            //隐藏应用
            for (HideApp hideApp : DataManager.getInstance().getHideApps()) {
                if (oldGestureAccount.equals(hideApp.getAccount())
                        || oldNumberAccount.equals(hideApp.getAccount())) {
                    hideApp.setAccount(newAccount);
                    DataManager.getInstance().updateHideApp(hideApp);
                }
            }
            //笔记
            for (Note note : DataManager.getInstance().getNotes()) {
                if (oldGestureAccount.equals(note.getAccount())
                        || oldNumberAccount.equals(note.getAccount())) {
                    note.setAccount(newAccount);
                    DataManager.getInstance().updateNote(note);
                }
            }
            // No items are emitted; completion alone signals that every table was processed.
            emitter.onComplete();
        }).compose(RxUtils.ioToMain()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registers the subscription through addDisposable and shows the loading dialog
                // before the work begins.
                addDisposable(d);
                showLoadingDialog(getString(R.string.f2));
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e.toString());
                hideLoadingDialog();
                ToastUtils.show(getString(R.string.kb, e.toString()));
                //sync failed, log out
                try {
                    // A failed sync ends the Bmob session, and the activity stays open.
                    BmobUser.logOut();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                hideLoadingDialog();
                // Clears the pending-sync flag, tells EventBus subscribers through
                // AccountSyncEvent and then closes this screen.
                DataManager.setPendingSync(false);
                // 数据同步成功
                EventBus.getDefault().post(new AccountSyncEvent());
                finish();
            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    private void startCountdown() {
        // Removes any earlier chain first so only one countdown ticks, then restarts from 10 with
        // an immediate first tick.
        stopCountdown();
        countdownSeconds = 10;
        countdownHandler.post(countdownRunnable);
    }

    private void stopCountdown() {
        countdownHandler.removeCallbacks(countdownRunnable);
    }

    /**
     * Common failure exit: undoes the button morph, hides the spinner and shows the message in a
     * snackbar anchored to the button.
     */
    private void showError(String error) {
        MorphAnimator.morphBack(mLoginOrRegisterBtn).start();
        mLoginOrRegisterPb.setVisibility(View.GONE);
        SnackbarHelper.showError(this, mLoginOrRegisterBtn, error);
    }

    private String getRegisterErrorMessage(BmobException e) {
        // Error codes 202 and 203 both map to the same string; any other code uses
        // CommonUtils.getBmobErrorMessage.
        if (202 == e.getErrorCode() || 203 == e.getErrorCode()) {
            return getString(R.string.je);
        } else {
            return CommonUtils.getBmobErrorMessage(this, e);
        }
    }

    private String getLoginErrorMessage(BmobException e) {
        // Code 101 calls onLoginPasswordError, stores the hashPassword value of the attempted
        // password under "error_unlock_msg" and returns a fixed message.
        if (101 == e.getErrorCode()) {
            onLoginPasswordError();
            PrefsUtils.putString("error_unlock_msg", CommonUtils.hashPassword(the_passwd));
            return getString(R.string.ar);
        } else {
            return CommonUtils.getBmobErrorMessage(this, e);
        }
    }

    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        mShowPasswordIv.setImageResource(passwordVisible ? R.mipmap.dg : R.mipmap.c1);
        if (passwordVisible) {
            // Visible-password type shows plain text and the icon is tinted with the theme colour;
            // the password type masks it and removes the tint.
            mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mShowPasswordIv.setColorFilter(themeColor);
        } else {
            mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mShowPasswordIv.clearColorFilter();
        }
        // Places the cursor at the end of the text after the input type changes.
        mPasswordEt.setSelection(mPasswordEt.getText().length());
    }

    /**
     * Back to mode 0: the title and welcome text return, the form, register text, cancel icon and
     * forget link are hidden, and both fields are cleared.
     */
    private void showWelcomeMode() {
        login_or_register_mode = 0;
        mTitleSloganGroup.setVisibility(View.VISIBLE);
        mEmailPasswordGroup.setVisibility(View.GONE);
        mWelcomeDescGroup.setVisibility(View.VISIBLE);
        mRegisterDescGroup.setVisibility(View.GONE);
        mForgetPasswordTv.setVisibility(View.GONE);

        mLoginOrRegisterBtn.setText(R.string.xq);
        mCancelIv.setVisibility(View.GONE);
        mEmailEt.setText("");
        mPasswordEt.setText("");
    }

    private void showLoginMode() {
        // Mode 2. It slides the form in, fades the title group and fills in the last account used,
        // if any, so focus can move straight to the password.
        login_or_register_mode = 2;
        mTitleSloganGroup.setVisibility(View.GONE);
        mEmailPasswordGroup.setVisibility(View.VISIBLE);
        mRegisterDescGroup.setVisibility(View.GONE);
        mWelcomeDescGroup.setVisibility(View.GONE);
        mForgetPasswordTv.setVisibility(View.VISIBLE);
        emailGroupAnimation.start();
        titleSloganAlphaAnimator.start();

        mLoginOrRegisterBtn.setText(R.string.qm);
        mEmailEt.setHint(R.string.jd);
        mEmailEt.requestFocus();
        mCancelIv.setVisibility(View.VISIBLE);
        mEmailUseExplanationTv.setVisibility(View.GONE);
        String latestAccount = PrefsUtils.getString("account_name_latest", "");
        if (!"".equals(latestAccount)) {
            mEmailEt.setText(latestAccount);
            mPasswordEt.requestFocus();
        }
    }

    private void showRegisterMode() {
        // Mode 1. It is the same form as login, but with the register description and email-use
        // explanation shown and without the forget-password link.
        login_or_register_mode = 1;
        mTitleSloganGroup.setVisibility(View.GONE);
        mEmailPasswordGroup.setVisibility(View.VISIBLE);
        mRegisterDescGroup.setVisibility(View.VISIBLE);
        mWelcomeDescGroup.setVisibility(View.GONE);
        mForgetPasswordTv.setVisibility(View.GONE);
        emailGroupAnimation.start();
        titleSloganAlphaAnimator.start();

        mLoginOrRegisterBtn.setText(R.string.xr);
        mEmailEt.setHint(R.string.jd);
        mEmailEt.requestFocus();
        mCancelIv.setVisibility(View.VISIBLE);
        mEmailUseExplanationTv.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bl;
    }

    @Override
    public void initInjector() {

    }

    @Override
    public void initData() {

    }

    /**
     * Reports to BasePasswordActivity that this screen does not require a password.
     */
    @Override
    public boolean isPasswordRequired() {
        return false;
    }

    @Override
    public void initObservers() {

    }

    @Override
    public void initListener() {

    }
}
