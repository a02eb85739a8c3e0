/*
 * Binds the guide activity's TextView R.id.li to mGuideTv when constructed, and clears that field
 * again on unbind.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvatra.anzenbokusuxposed.R;

public class AccessibilityGuideActivity_ViewBinding implements Unbinder {
  private AccessibilityGuideActivity target;

  @UiThread
  public AccessibilityGuideActivity_ViewBinding(AccessibilityGuideActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if R.id.li is absent from source or is not a TextView; the
    // quoted field name is used in that error message.
    target.mGuideTv = Utils.findRequiredViewAsType(source, R.id.li, "field 'mGuideTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccessibilityGuideActivity target = this.target;
    // A second unbind throws here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGuideTv = null;
  }
}
