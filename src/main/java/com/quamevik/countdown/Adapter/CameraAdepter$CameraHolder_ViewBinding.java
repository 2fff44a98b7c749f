package com.quamevik.countdown.Adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamevik.countdown.R;

/**
 * Binds the holder's fields by view id. A missing view or a wrong widget type makes
 * Utils.findRequiredViewAsType fail while the holder is being built.
 */
public class CameraAdepter$CameraHolder_ViewBinding implements Unbinder {
  private CameraAdepter.CameraHolder target;

  @UiThread
  public CameraAdepter$CameraHolder_ViewBinding(CameraAdepter.CameraHolder target, View source) {
    this.target = target;

    // The id and the type must match the views in clip_recycle_list.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.clip_img, "field 'imageView'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraAdepter.CameraHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.progress = null;
  }
}
