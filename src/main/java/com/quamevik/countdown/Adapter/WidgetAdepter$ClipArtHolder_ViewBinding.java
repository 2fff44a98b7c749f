/*
 * Binds the three views of a widget list row into a WidgetAdepter.ClipArtHolder by id, and clears
 * them again. The constructor finds the widget image, its card and its progress spinner inside the
 * row and stores them in the holder. unbind sets those fields to null and drops the holder.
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

public class WidgetAdepter$ClipArtHolder_ViewBinding implements Unbinder {
  private WidgetAdepter.ClipArtHolder target;

  @UiThread
  public WidgetAdepter$ClipArtHolder_ViewBinding(WidgetAdepter.ClipArtHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found in source; the quoted field name is
    // used in that error message.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.widget_img, "field 'imageView'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_widget_recycle, "field 'cardView'", CardView.class);
    target.progress_widget = Utils.findRequiredViewAsType(source, R.id.widget_progress, "field 'progress_widget'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WidgetAdepter.ClipArtHolder target = this.target;
    // After the first call target is null, so a second unbind on the same binding throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.cardView = null;
    target.progress_widget = null;
  }
}
