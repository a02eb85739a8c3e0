/*
 * Binds WelcomeActivity's logo, title, slogan, login-or-register, email/password and policy views,
 * and routes seven of them to target.onClick with the clicked view. Views that are both fields and
 * click sources are found once and narrowed with castView; the rest are plain field lookups. The
 * seven listened views are kept in this object only so unbind can detach them. unbind nulls all
 * twenty-two fields, then removes the listeners, and throws if the binding was already cleared.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.zalvatra.anzenbokusuxposed.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
    private WelcomeActivity target;

    /**
     * One field per listened view; their declared order differs from the lookup order in the
     * constructor, which does not matter because each is set exactly once.
     */
    private View viewLy;
    private View viewLu;
    private View viewDf;
    private View viewUz;
    private View viewJ9;
    private View viewZ1;
    private View viewS0;

    /**
     * Must run on the main thread. Every lookup throws when source lacks the id or the view has
     * another type, so a layout that drops any of these views fails here, before the activity uses
     * them.
     */
    @UiThread
    public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
        this.target = target;

        View view;
        target.mLogoOuterIv = Utils.findRequiredViewAsType(source, R.id.m2, "field 'mLogoOuterIv'", ImageView.class);
        target.mLogoInnerIv = Utils.findRequiredViewAsType(source, R.id.m0, "field 'mLogoInnerIv'", ImageView.class);
        target.mLogoGroup = Utils.findRequiredViewAsType(source, R.id.lz, "field 'mLogoGroup'", LinearLayout.class);
        target.mTitleGroup = Utils.findRequiredViewAsType(source, R.id.xd, "field 'mTitleGroup'", LinearLayout.class);
        target.mWelcomeDescGroup = Utils.findRequiredViewAsType(source, R.id.zr, "field 'mWelcomeDescGroup'", LinearLayout.class);
        // The login text, the login-or-register button and the five other listened views all call
        // the same onClick, so the activity's handler must branch on p0's id.
        view = Utils.findRequiredView(source, R.id.ly, "field 'mLoginTv' and method 'onClick'");
        target.mLoginTv = Utils.castView(view, R.id.ly, "field 'mLoginTv'", TextView.class);
        viewLy = view;
        // Debouncing lets one click through and ignores repeats until the main thread resets it,
        // so a fast double tap on login fires once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.lu, "field 'mLoginOrRegisterBtn' and method 'onClick'");
        target.mLoginOrRegisterBtn = Utils.castView(view, R.id.lu, "field 'mLoginOrRegisterBtn'", Button.class);
        viewLu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Field-only lookup: this view gets no listener, so unbind only nulls it.
        target.mLoginOrRegisterDescGroup = Utils.findRequiredViewAsType(source, R.id.lv, "field 'mLoginOrRegisterDescGroup'", FrameLayout.class);
        // The two policy texts also report to onClick; mPrivacyPolicy2Tv further down is bound as
        // a field only and gets no listener here.
        view = Utils.findRequiredView(source, R.id.s0, "field 'mPrivacyPolicyTv' and method 'onClick'");
        target.mPrivacyPolicyTv = Utils.castView(view, R.id.s0, "field 'mPrivacyPolicyTv'", TextView.class);
        viewS0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.z1, "field 'mUserAgreementTv' and method 'onClick'");
        target.mUserAgreementTv = Utils.castView(view, R.id.z1, "field 'mUserAgreementTv'", TextView.class);
        viewZ1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The progress bar, slogan and email/password group are plain fields with no listeners and
        // are not kept in this class.
        target.mLoginOrRegisterPb = Utils.findRequiredViewAsType(source, R.id.lx, "field 'mLoginOrRegisterPb'", ProgressBar.class);
        target.mSloganTv = Utils.findRequiredViewAsType(source, R.id.v3, "field 'mSloganTv'", TextView.class);
        target.mEmailPasswordGroup = Utils.findRequiredViewAsType(source, R.id.h2, "field 'mEmailPasswordGroup'", LinearLayout.class);
        // The cancel icon is found once and used both as mCancelIv and as a click source.
        view = Utils.findRequiredView(source, R.id.df, "field 'mCancelIv' and method 'onClick'");
        target.mCancelIv = Utils.castView(view, R.id.df, "field 'mCancelIv'", ImageView.class);
        viewDf = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The email and password inputs are MaterialEditText; the lookup fails if the layout puts
        // another widget type under these ids.
        target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.h1, "field 'mEmailEt'", MaterialEditText.class);
        target.mEmailUseExplanationTv = Utils.findRequiredViewAsType(source, R.id.h3, "field 'mEmailUseExplanationTv'", TextView.class);
        target.mPasswordEt = Utils.findRequiredViewAsType(source, R.id.qz, "field 'mPasswordEt'", MaterialEditText.class);
        // Lookups resolve inside source only, so this id does not reach views in other layouts.
        view = Utils.findRequiredView(source, R.id.j9, "field 'mForgetPasswordTv' and method 'onClick'");
        target.mForgetPasswordTv = Utils.castView(view, R.id.j9, "field 'mForgetPasswordTv'", TextView.class);
        viewJ9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Clicking this icon only reaches onClick; this class changes nothing on mPasswordEt.
        view = Utils.findRequiredView(source, R.id.uz, "field 'mShowPasswordIv' and method 'onClick'");
        target.mShowPasswordIv = Utils.castView(view, R.id.uz, "field 'mShowPasswordIv'", ImageView.class);
        viewUz = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The last three views are plain fields, bound after the listened ones because lookup
        // order has no effect on the result.
        target.mRegisterDescGroup = Utils.findRequiredViewAsType(source, R.id.ss, "field 'mRegisterDescGroup'", LinearLayout.class);
        target.mPrivacyPolicy2Tv = Utils.findRequiredViewAsType(source, R.id.rz, "field 'mPrivacyPolicy2Tv'", TextView.class);
        target.mTitleSloganGroup = Utils.findRequiredViewAsType(source, R.id.xe, "field 'mTitleSloganGroup'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WelcomeActivity target = this.target;
        // The target is cleared before any other work, so a second unbind throws here instead of
        // acting on a released target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All twenty-two fields are nulled so that the activity no longer holds views from a
        // destroyed layout.
        target.mLogoOuterIv = null;
        target.mLogoInnerIv = null;
        target.mLogoGroup = null;
        target.mTitleGroup = null;
        target.mWelcomeDescGroup = null;
        target.mLoginTv = null;
        target.mLoginOrRegisterBtn = null;
        target.mLoginOrRegisterDescGroup = null;
        target.mPrivacyPolicyTv = null;
        target.mUserAgreementTv = null;
        target.mLoginOrRegisterPb = null;
        target.mSloganTv = null;
        target.mEmailPasswordGroup = null;
        target.mCancelIv = null;
        target.mEmailEt = null;
        target.mEmailUseExplanationTv = null;
        target.mPasswordEt = null;
        target.mForgetPasswordTv = null;
        target.mShowPasswordIv = null;
        target.mRegisterDescGroup = null;
        target.mPrivacyPolicy2Tv = null;
        target.mTitleSloganGroup = null;

        // Listeners are removed after the fields are nulled; each captures the target, so
        // detaching them lets the views stop referring to the activity.
        viewLy.setOnClickListener(null);
        viewLy = null;

        viewLu.setOnClickListener(null);
        viewLu = null;

        viewDf.setOnClickListener(null);
        viewDf = null;

        viewUz.setOnClickListener(null);
        viewUz = null;

        viewJ9.setOnClickListener(null);
        viewJ9 = null;

        viewZ1.setOnClickListener(null);
        viewZ1 = null;

        viewS0.setOnClickListener(null);
        viewS0 = null;
    }
}
