/*
 * Binds HomeActivity's ad placeholder and touch layout fields from a view tree in the ButterKnife
 * way. The constructor looks up both views by id, and the lookup fails if either one is absent or
 * has the wrong type. unbind clears both fields again.
 */
package com.quamevik.countdown.Activites;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamevik.countdown.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fl_adplaceholder, "field 'frameLayout'", FrameLayout.class);
    target.relativeLayout_touch = Utils.findRequiredViewAsType(source, R.id.fabMenuView, "field 'relativeLayout_touch'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // The target is dropped on the first unbind, so a second call throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
    target.relativeLayout_touch = null;
  }
}
