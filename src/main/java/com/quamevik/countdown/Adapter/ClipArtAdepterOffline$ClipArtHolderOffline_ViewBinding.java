package com.quamevik.countdown.Adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamevik.countdown.R;

/**
 * Binds the offline clip art holder. It uses the same ids as the online clip art row.
 */
public class ClipArtAdepterOffline$ClipArtHolderOffline_ViewBinding implements Unbinder {
  private ClipArtAdepterOffline.ClipArtHolderOffline target;

  @UiThread
  public ClipArtAdepterOffline$ClipArtHolderOffline_ViewBinding(
      ClipArtAdepterOffline.ClipArtHolderOffline target, View source) {
    this.target = target;

    // Each id must be present in clip_recycle_list with the matching widget type.
    target.imageView = Utils.a(source, R.id.clip_img, "field 'imageView'", ImageView.class);
    target.progress = Utils.a(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }
}
