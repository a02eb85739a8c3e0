/*
 * Binds SelectEncryptFileActivity: the floating button is both a field and a click source, and the
 * progress group and list are plain fields. unbind nulls the three fields, removes the one
 * listener, and throws if the binding was already cleared.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvatra.anzenbokusuxposed.R;

public class SelectEncryptFileActivity_ViewBinding implements Unbinder {
    private SelectEncryptFileActivity target;

    private View viewJf;

    @UiThread
    public SelectEncryptFileActivity_ViewBinding(final SelectEncryptFileActivity target, View source) {
        this.target = target;

        View view;
        // One lookup feeds both the field and the listener; it throws if source has no view with
        // that id or the view is not a FloatingActionButton.
        view = Utils.findRequiredView(source, R.id.jf, "field 'mFabBtn' and method 'onClick'");
        target.mFabBtn = Utils.castView(view, R.id.jf, "field 'mFabBtn'", FloatingActionButton.class);
        viewJf = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Calls the no-argument onClick, so the activity does not learn which view was
                // clicked; only this one view is wired to it.
                target.onClick();
            }
        });
        target.mProgressGroup = Utils.findRequiredViewAsType(source, R.id.uf, "field 'mProgressGroup'", LinearLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.v9, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectEncryptFileActivity target = this.target;
        // The target is read, checked and cleared first, so a repeated unbind fails here before
        // nulling anything.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFabBtn = null;
        target.mProgressGroup = null;
        target.mRecyclerView = null;

        // The listener captures the target, so removing it releases the activity from the button.
        viewJf.setOnClickListener(null);
        viewJf = null;
    }
}
