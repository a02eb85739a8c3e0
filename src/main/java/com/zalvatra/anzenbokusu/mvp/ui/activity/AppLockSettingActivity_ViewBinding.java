/*
 * Binds AppLockSettingActivity. Three fields are looked up by id, and three other views send their
 * clicks to target.onViewClicked with the clicked view. unbind reverses both and fails if it runs
 * twice.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvatra.anzenbokusuxposed.R;

public class AppLockSettingActivity_ViewBinding implements Unbinder {
    private AppLockSettingActivity target;

    private View viewBy;
    private View viewC1;
    private View viewC4;

    @UiThread
    public AppLockSettingActivity_ViewBinding(final AppLockSettingActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if source has no view with that id of the requested type, so the
        // layout must hold all of them before the activity uses its fields.
        target.mCurrentLockMechanism = Utils.findRequiredViewAsType(source, R.id.fs, "field 'mCurrentLockMechanism'", TextView.class);
        target.mAppLockFakeSwitch = Utils.findRequiredViewAsType(source, R.id.c0, "field 'mAppLockFakeSwitch'", Switch.class);
        target.mAppLockFakeUnlockSwitch = Utils.findRequiredViewAsType(source, R.id.c2, "field 'mAppLockFakeUnlockSwitch'", Switch.class);
        // These three views are not stored on the target and exist only for their clicks, so this
        // class keeps them in order to detach the listeners later.
        view = Utils.findRequiredView(source, R.id.by, "method 'onViewClicked'");
        viewBy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.c1, "method 'onViewClicked'");
        viewC1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.c4, "method 'onViewClicked'");
        viewC4 = view;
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
        // Fields are nulled before the listeners are removed; both steps are needed so the
        // activity and its views stop referring to each other after destroy.
        AppLockSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCurrentLockMechanism = null;
        target.mAppLockFakeSwitch = null;
        target.mAppLockFakeUnlockSwitch = null;

        viewBy.setOnClickListener(null);
        viewBy = null;

        viewC1.setOnClickListener(null);
        viewC1 = null;

        viewC4.setOnClickListener(null);
        viewC4 = null;
    }
}
