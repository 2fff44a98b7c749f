/*
 * Assigns a ClipArtHolderOffline's image and spinner by view id when the holder is built, and
 * clears them on unbind. A lookup throws if the id is absent from the row view or names another
 * widget type.
 */
package com.quamevik.countdown.Adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamevik.countdown.R;

public class ClipArtAdepterOffline$ClipArtHolderOffline_ViewBinding implements Unbinder {
  private ClipArtAdepterOffline.ClipArtHolderOffline target;

  @UiThread
  public ClipArtAdepterOffline$ClipArtHolderOffline_ViewBinding(
      ClipArtAdepterOffline.ClipArtHolderOffline target, View source) {
    this.target = target;

    // Both ids are looked up in the clip_recycle_list row that ClipArtAdepterOffline inflates.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.clip_img, "field 'imageView'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClipArtAdepterOffline.ClipArtHolderOffline target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.progress = null;
  }
}
