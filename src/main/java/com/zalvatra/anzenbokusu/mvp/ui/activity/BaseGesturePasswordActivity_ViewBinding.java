/*
 * Binds the views declared on BaseGesturePasswordActivity: title, pattern view, background,
 * fingerprint and password groups. Two views are both fields and click sources, and one is
 * click-only; all three call onViewClicked with the clicked view, so the handler has to branch on
 * its id. unbind nulls the eight fields, removes the three listeners and throws if it was already
 * run.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andrognito.patternlockview.PatternLockView;
import com.zalvatra.anzenbokusuxposed.R;

public class BaseGesturePasswordActivity_ViewBinding implements Unbinder {
    private BaseGesturePasswordActivity target;

    private View viewJ9;
    private View viewDq;
    private View viewQ1;

    @UiThread
    public BaseGesturePasswordActivity_ViewBinding(final BaseGesturePasswordActivity target, View source) {
        this.target = target;

        View view;
        // Every lookup throws when source lacks the id or holds a different widget type there, so
        // a layout missing any of these views fails during binding.
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.xg, "field 'mTitleTv'", TextView.class);
        target.mPatternLockView = Utils.findRequiredViewAsType(source, R.id.r6, "field 'mPatternLockView'", PatternLockView.class);
        target.mBackground = Utils.findRequiredViewAsType(source, R.id.cg, "field 'mBackground'", RelativeLayout.class);
        // The quoted text names both uses, so a failure message points at the field and at the
        // handler.
        view = Utils.findRequiredView(source, R.id.j9, "field 'mForgetPasswordTv' and method 'onViewClicked'");
        target.mForgetPasswordTv = Utils.castView(view, R.id.j9, "field 'mForgetPasswordTv'", TextView.class);
        viewJ9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // castView narrows the view already found, so mChangeThemeIv and its listener share one
        // lookup.
        view = Utils.findRequiredView(source, R.id.dq, "field 'mChangeThemeIv' and method 'onViewClicked'");
        target.mChangeThemeIv = Utils.castView(view, R.id.dq, "field 'mChangeThemeIv'", ImageView.class);
        viewDq = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // These plain field lookups get no listeners and so are not kept in this class.
        target.mFingerprintGroup = Utils.findRequiredViewAsType(source, R.id.ix, "field 'mFingerprintGroup'", LinearLayout.class);
        target.mTitleFingerprintTv = Utils.findRequiredViewAsType(source, R.id.xc, "field 'mTitleFingerprintTv'", TextView.class);
        target.mPasswordGroup = Utils.findRequiredViewAsType(source, R.id.r0, "field 'mPasswordGroup'", LinearLayout.class);
        // R.id.q1 is click-only: no target field receives it, and only viewQ1 holds it for unbind.
        view = Utils.findRequiredView(source, R.id.q1, "method 'onViewClicked'");
        viewQ1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseGesturePasswordActivity target = this.target;
        // The target is cleared right after this check, so a second unbind throws instead of
        // touching fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTv = null;
        target.mPatternLockView = null;
        target.mBackground = null;
        target.mForgetPasswordTv = null;
        target.mChangeThemeIv = null;
        target.mFingerprintGroup = null;
        target.mTitleFingerprintTv = null;
        target.mPasswordGroup = null;

        // Each listener captures the target, so removing them lets the views drop their hold on
        // the activity.
        viewJ9.setOnClickListener(null);
        viewJ9 = null;

        viewDq.setOnClickListener(null);
        viewDq = null;

        viewQ1.setOnClickListener(null);
        viewQ1 = null;
    }
}
