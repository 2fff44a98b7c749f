/*
 * Binds a CustomWidgetHolderOffline's image, card and spinner fields by view id when the holder is
 * built, and clears them on unbind. Each findRequiredViewAsType call also checks the view's type
 * and throws on a mismatch.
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

/**
 * Holds the holder only between construction and the first unbind.
 */
public class CustomWidgetAdepterOffline$CustomWidgetHolderOffline_ViewBinding implements Unbinder {
  private CustomWidgetAdepterOffline.CustomWidgetHolderOffline target;

  @UiThread
  public CustomWidgetAdepterOffline$CustomWidgetHolderOffline_ViewBinding(
      CustomWidgetAdepterOffline.CustomWidgetHolderOffline target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.widget_img, "field 'imageView'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_widget_recycle, "field 'cardView'", CardView.class);
    // A missing widget_progress view makes holder creation fail.
    target.progress_widget = Utils.findRequiredViewAsType(source, R.id.widget_progress, "field 'progress_widget'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomWidgetAdepterOffline.CustomWidgetHolderOffline target = this.target;
    // Guards against a second unbind: target is null by then, so the call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the holder's references to its views.
    target.imageView = null;
    target.cardView = null;
    target.progress_widget = null;
  }
}
