/*
 * Wires a CustomWidgetAdepter.ClipArtHolder to its widget_recycle_list row. The image, card and
 * spinner are looked up by id when the holder is built and dropped on unbind. A missing id or a
 * view of another type makes the lookup throw.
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

public class CustomWidgetAdepter$ClipArtHolder_ViewBinding implements Unbinder {
  private CustomWidgetAdepter.ClipArtHolder target;

  @UiThread
  public CustomWidgetAdepter$ClipArtHolder_ViewBinding(CustomWidgetAdepter.ClipArtHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.widget_img, "field 'imageView'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_widget_recycle, "field 'cardView'", CardView.class);
    // The spinner field here is progress_widget, bound from widget_progress rather than progress.
    target.progress_widget = Utils.findRequiredViewAsType(source, R.id.widget_progress, "field 'progress_widget'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomWidgetAdepter.ClipArtHolder target = this.target;
    // Unbinding twice throws, since target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.cardView = null;
    target.progress_widget = null;
  }
}
