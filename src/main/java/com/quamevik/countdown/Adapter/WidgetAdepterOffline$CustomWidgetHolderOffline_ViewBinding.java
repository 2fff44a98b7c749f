/*
 * Finds the image, the card and the progress bar of a CustomWidgetHolderOffline row by id and
 * assigns them to the holder's fields. ButterKnife.bind in the holder's constructor finds this
 * class by the holder's binary name plus _ViewBinding. unbind clears the fields and may run only
 * once.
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

public class WidgetAdepterOffline$CustomWidgetHolderOffline_ViewBinding implements Unbinder {
  private WidgetAdepterOffline.CustomWidgetHolderOffline target;

  @UiThread
  public WidgetAdepterOffline$CustomWidgetHolderOffline_ViewBinding(WidgetAdepterOffline.CustomWidgetHolderOffline target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.widget_img, "field 'imageView'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_widget_recycle, "field 'cardView'", CardView.class);
    target.progress_widget = Utils.findRequiredViewAsType(source, R.id.widget_progress, "field 'progress_widget'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WidgetAdepterOffline.CustomWidgetHolderOffline target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.cardView = null;
    target.progress_widget = null;
  }
}
