/*
 * Connects AdvancedSettingActivity's fields and click handler to views inside source, and unbind
 * undoes it. The constructor looks up each view by id, stores it on the target, and attaches a
 * debouncing listener to four views. All four listeners call target.onClick with the clicked view,
 * so the activity must tell them apart by id. Those four views are also kept here so unbind can
 * remove their listeners. After unbind the target's fields are null, and a second unbind throws.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvatra.anzenbokusuxposed.R;

public class AdvancedSettingActivity_ViewBinding implements Unbinder {
    private AdvancedSettingActivity target;

    /**
     * Kept only so unbind can detach the listeners; each anonymous listener holds the target, so a
     * listener left attached keeps the activity reachable from its view.
     */
    private View viewMl;
    private View viewWj;
    private View viewQq;
    private View viewMo;

    @UiThread
    public AdvancedSettingActivity_ViewBinding(final AdvancedSettingActivity target, View source) {
        this.target = target;

        View view;
        // A lookup throws IllegalStateException when source has no view with that id or the view
        // has another type; the quoted text only names the field in that message.
        target.mCurrentIntruderShootStatusTv = Utils.findRequiredViewAsType(source, R.id.fq, "field 'mCurrentIntruderShootStatusTv'", TextView.class);
        target.mCurrentMockSpaceStatusTv = Utils.findRequiredViewAsType(source, R.id.fu, "field 'mCurrentMockSpaceStatusTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ml, "field 'mInstallDefendGroup' and method 'onClick'");
        // A single lookup serves both the field and the listener, so castView only narrows the
        // view already found.
        target.mInstallDefendGroup = Utils.castView(view, R.id.ml, "field 'mInstallDefendGroup'", RelativeLayout.class);
        viewMl = view;
        // DebouncingOnClickListener ignores further clicks until the main thread resets it, so a
        // quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mInstallDefendLine = Utils.findRequiredViewAsType(source, R.id.mm, "field 'mInstallDefendLine'", View.class);
        target.mInstallDefendSwitch = Utils.findRequiredViewAsType(source, R.id.mn, "field 'mInstallDefendSwitch'", Switch.class);
        target.mScreenshotsForbidSwitch = Utils.findRequiredViewAsType(source, R.id.wl, "field 'mScreenshotsForbidSwitch'", Switch.class);
        // R.id.wj, R.id.qq and R.id.mo are click-only, so no target field receives them.
        view = Utils.findRequiredView(source, R.id.wj, "method 'onClick'");
        viewWj = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.qq, "method 'onClick'");
        viewQq = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mo, "method 'onClick'");
        viewMo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AdvancedSettingActivity target = this.target;
        // The target is read, checked and cleared before any other work, so any later call fails
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCurrentIntruderShootStatusTv = null;
        target.mCurrentMockSpaceStatusTv = null;
        target.mInstallDefendGroup = null;
        target.mInstallDefendLine = null;
        target.mInstallDefendSwitch = null;
        target.mScreenshotsForbidSwitch = null;

        // Listeners are removed after the fields are nulled so that neither the views nor the
        // activity keep the other alive.
        viewMl.setOnClickListener(null);
        viewMl = null;

        viewWj.setOnClickListener(null);
        viewWj = null;

        viewQq.setOnClickListener(null);
        viewQq = null;

        viewMo.setOnClickListener(null);
        viewMo = null;
    }
}
