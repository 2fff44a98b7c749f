/*
 * Binds the three views of a font list row into a FontAdepter.ClipArtHolder by id, and clears them
 * again. The constructor finds the clip image, the card and the progress spinner inside the
 * inflated row and stores them in the holder's fields. unbind sets those fields to null and drops
 * the holder.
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

public class FontAdepter$ClipArtHolder_ViewBinding implements Unbinder {
  private FontAdepter.ClipArtHolder target;

  @UiThread
  public FontAdepter$ClipArtHolder_ViewBinding(FontAdepter.ClipArtHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found in source; the quoted field name is
    // used in that error message.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.clip_img, "field 'imageView'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_clip_recycle, "field 'cardView'", CardView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FontAdepter.ClipArtHolder target = this.target;
    // After the first call target is null, so a second unbind on the same binding throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.cardView = null;
    target.progress = null;
  }
}
