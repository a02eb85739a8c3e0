/*
 * Wires the views of a fake-icon premium settings screen into its activity, then releases them
 * when unbind is called. The constructor looks up the logo image and two buttons in the source
 * view, stores them in the activity's fields, and sends both buttons' clicks to the same
 * onViewClicked method. unbind must run only once, after the constructor.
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

public class FakeIconPremiumSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a later unbind call can detect that the bindings are already
   * cleared.
   */
  private FakeIconPremiumSettingActivity target;

  /**
   * Kept only so that unbind can remove this button's click listener.
   */
  private View openFakeIconBtnView;

  private View closeFakeIconBtnView;

  @UiThread
  public FakeIconPremiumSettingActivity_ViewBinding(final FakeIconPremiumSettingActivity target,
      View source) {
    this.target = target;

    View view;
    target.mFakeIconLogoIv = Utils.findRequiredViewAsType(source, R.id.jk, "field 'mFakeIconLogoIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.sg, "field 'mOpenFakeIconBtn' and method 'onViewClicked'");
    target.mOpenFakeIconBtn = Utils.castView(view, R.id.sg, "field 'mOpenFakeIconBtn'", Button.class);
    openFakeIconBtnView = view;
    // Clicks from both buttons reach the same onViewClicked method, so that method must tell them
    // apart by the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.el, "field 'mCloseFakeIconBtn' and method 'onViewClicked'");
    target.mCloseFakeIconBtn = Utils.castView(view, R.id.el, "field 'mCloseFakeIconBtn'", Button.class);
    closeFakeIconBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FakeIconPremiumSettingActivity target = this.target;
    // A second unbind fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFakeIconLogoIv = null;
    target.mOpenFakeIconBtn = null;
    target.mCloseFakeIconBtn = null;

    // Removing the listener drops the anonymous listener's hold on the activity, which the
    // listener captured as target.
    openFakeIconBtnView.setOnClickListener(null);
    openFakeIconBtnView = null;
    closeFakeIconBtnView.setOnClickListener(null);
    closeFakeIconBtnView = null;
  }
}
