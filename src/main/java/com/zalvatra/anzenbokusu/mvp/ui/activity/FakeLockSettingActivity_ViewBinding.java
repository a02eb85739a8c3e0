/*
 * Connects the activity to its layout: the constructor finds the required view, casts it into
 * mSureBtn, and attaches click and long-click listeners that forward to the activity; unbind
 * reverses all of this and may run only once.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvatra.anzenbokusuxposed.R;

public class FakeLockSettingActivity_ViewBinding implements Unbinder {
    private FakeLockSettingActivity target;

    private View sureBtnView;

    @UiThread
    public FakeLockSettingActivity_ViewBinding(final FakeLockSettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing, and its message lists every binding that
        // depends on that view.
        view = Utils.findRequiredView(source, R.id.zb, "field 'mSureBtn', method 'onClick', and method 'onLongClick'");
        target.mSureBtn = Utils.castView(view, R.id.zb, "field 'mSureBtn'", TextView.class);
        sureBtnView = view;
        // The debouncing listener drops rapid repeated taps before it calls onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns the activity's result, so true consumes the long press.
                return target.onLongClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FakeLockSettingActivity target = this.target;
        // A null target means unbind has already run, so a second call throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSureBtn = null;

        // Removing both listeners stops the view from holding the anonymous classes that reference
        // the activity.
        sureBtnView.setOnClickListener(null);
        sureBtnView.setOnLongClickListener(null);
        sureBtnView = null;
    }
}
