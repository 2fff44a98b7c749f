/*
 * Binds the two views the activity needs: the constructor finds home_frame and frame_snack in the
 * given view tree, checks their types and stores them in the activity's fields, failing when
 * either is absent. unbind nulls both fields and the stored activity, and a second call throws.
 */
package com.quamevik.countdown.Activites;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamevik.countdown.R;

public class WidgetSmallSelect_ViewBinding implements Unbinder {
  private WidgetSmallSelect target;

  @UiThread
  public WidgetSmallSelect_ViewBinding(WidgetSmallSelect target, View source) {
    this.target = target;

    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.home_frame, "field 'frameLayout'",
        FrameLayout.class);
    target.relativeLayout_touch = Utils.findRequiredViewAsType(source, R.id.frame_snack, "field "
        + "'relativeLayout_touch'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WidgetSmallSelect target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
    target.relativeLayout_touch = null;
  }
}
