/*
 * Binds HideAppIconActivity. Four fields are looked up by id, and three views get debounced click
 * listeners, one of which also gets a long-click listener. Two click listeners pass the clicked
 * view to onViewClicked(View), while the third calls the no-argument onViewClicked overload.
 * unbind nulls the fields, removes every listener and fails if it runs twice.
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

public class HideAppIconActivity_ViewBinding implements Unbinder {
    private HideAppIconActivity target;

    private View viewFv;
    private View viewYv;
    private View viewM3;

    @UiThread
    public HideAppIconActivity_ViewBinding(final HideAppIconActivity target, View source) {
        this.target = target;

        View view;
        // A lookup throws if source has no view with that id of the requested type; the quoted
        // text names the field only for that message.
        target.mHideAppIconSwitch = Utils.findRequiredViewAsType(source, R.id.lv, "field 'mHideAppIconSwitch'", Switch.class);
        target.mHideWayBrowserExplanationTv = Utils.findRequiredViewAsType(source, R.id.m1, "field 'mHideWayBrowserExplanationTv'", TextView.class);
        // Found once, then narrowed by castView, so this view serves both as mCurrentStartNumberTv
        // and as a click source.
        view = Utils.findRequiredView(source, R.id.fv, "field 'mCurrentStartNumberTv' and method 'onViewClicked'");
        target.mCurrentStartNumberTv = Utils.castView(view, R.id.fv, "field 'mCurrentStartNumberTv'", TextView.class);
        viewFv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mCurrentOpenNumberTv2 = Utils.findRequiredViewAsType(source, R.id.fw, "field 'mCurrentOpenNumberTv2'", TextView.class);
        // R.id.yv is not a field; it is kept only so unbind can clear both of its listeners.
        view = Utils.findRequiredView(source, R.id.yv, "method 'onViewClicked' and method 'onLongClick'");
        viewYv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Returning true from onLongClick consumes the press, so Android delivers no click after
        // it; the result comes straight from target.onLongClick().
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.m3, "method 'onViewClicked'");
        viewM3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // This listener calls the no-argument onViewClicked, a different overload from the
                // other two, so the clicked view is not passed on.
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HideAppIconActivity target = this.target;
        // The target is cleared right after this check, so any second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHideAppIconSwitch = null;
        target.mHideWayBrowserExplanationTv = null;
        target.mCurrentStartNumberTv = null;
        target.mCurrentOpenNumberTv2 = null;

        viewFv.setOnClickListener(null);
        viewFv = null;

        viewYv.setOnClickListener(null);
        // Both listeners on this view capture the target, so both must be removed.
        viewYv.setOnLongClickListener(null);
        viewYv = null;

        viewM3.setOnClickListener(null);
        viewM3 = null;
    }
}
