/*
 * Fills a ClipArtHolder's image, card and spinner fields from the row view, and clears them again
 * on unbind. Each lookup fails at once if its id is missing or the view is not of the expected
 * widget type.
 */
package com.quamevik.countdown.Adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamevik.countdown.R;

public class ClipArtAdepter$ClipArtHolder_ViewBinding implements Unbinder {
  private ClipArtAdepter.ClipArtHolder target;

  @UiThread
  public ClipArtAdepter$ClipArtHolder_ViewBinding(ClipArtAdepter.ClipArtHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.clip_img, "field 'imageView'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_clip_recycle, "field 'cardView'", CardView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClipArtAdepter.ClipArtHolder target = this.target;
    // Only the first unbind succeeds; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to its views.
    target.imageView = null;
    target.cardView = null;
    target.progress = null;
  }
}
