/*
 * Attaches a calculator-icon settings activity to its layout: the constructor looks up an image
 * and two buttons in the given source view, stores them in the activity's fields and routes both
 * buttons' clicks to the activity's onViewClicked. unbind reverses this once, clearing those
 * fields and listeners.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvatra.anzenbokusuxposed.R;

public class FakeCalculatorIconSettingActivity_ViewBinding implements Unbinder {

  private FakeCalculatorIconSettingActivity target;

  /**
   * Kept so unbind can detach the click listener after the activity's own field has been cleared.
   */
  private View openFakeIconBtnView;

  private View closeFakeIconBtnView;

  @UiThread
  public FakeCalculatorIconSettingActivity_ViewBinding(final FakeCalculatorIconSettingActivity target,
      View source) {
    this.target = target;

    View view;
    target.mFakeIconLogoIv = Utils.findRequiredViewAsType(source, R.id.jk, "field 'mFakeIconLogoIv'", ImageView.class);
    // findRequiredView throws if the id is absent from source; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.sg, "field 'mOpenFakeIconBtn' and method 'onViewClicked'");
    target.mOpenFakeIconBtn = Utils.castView(view, R.id.sg, "field 'mOpenFakeIconBtn'", Button.class);
    openFakeIconBtnView = view;
    // Both buttons call the same onViewClicked, so the activity must tell them apart by the
    // clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.el, "field 'mCloseFakeIconBtn' and method 'onViewClicked'");
    target.mCloseFakeIconBtn = Utils.castView(view, R.id.el, "field 'mCloseFakeIconBtn'", Button.class);
    closeFakeIconBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FakeCalculatorIconSettingActivity target = this.target;
    // A second unbind call fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFakeIconLogoIv = null;
    target.mOpenFakeIconBtn = null;
    target.mCloseFakeIconBtn = null;

    // Removing the listeners drops the anonymous classes' captured reference to the activity.
    openFakeIconBtnView.setOnClickListener(null);
    openFakeIconBtnView = null;
    closeFakeIconBtnView.setOnClickListener(null);
    closeFakeIconBtnView = null;
  }
}
