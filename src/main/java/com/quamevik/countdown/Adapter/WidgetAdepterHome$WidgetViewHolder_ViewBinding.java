/*
 * Finds each view of a WidgetAdepterHome row by id and writes it into the matching
 * WidgetViewHolder field, and unbind clears those fields again. ButterKnife.bind in the holder's
 * constructor finds this class by the holder's binary name with _ViewBinding added, so the class
 * name must follow the holder's name. A lookup fails at once, with the quoted field name in its
 * message, when an id is missing or its view has another type.
 */
package com.quamevik.countdown.Adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamevik.countdown.R;

public class WidgetAdepterHome$WidgetViewHolder_ViewBinding implements Unbinder {
  private WidgetAdepterHome.WidgetViewHolder target;

  @UiThread
  public WidgetAdepterHome$WidgetViewHolder_ViewBinding(WidgetAdepterHome.WidgetViewHolder target,
      View source) {
    this.target = target;

    // The relative_layout id is bound as a LinearLayout, so the layout element and the field type
    // must agree or this lookup fails.
    target.layout = Utils.findRequiredViewAsType(source, R.id.relative_layout, "field 'layout'", LinearLayout.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relative_home_item, "field 'relativeLayout'", RelativeLayout.class);
    target.relativeBackground = Utils.findRequiredViewAsType(source, R.id.background_layout, "field 'relativeBackground'", RelativeLayout.class);
    target.dp = Utils.findRequiredViewAsType(source, R.id.dp_item, "field 'dp'", ImageView.class);
    target.complate_layout = Utils.findRequiredViewAsType(source, R.id.complate_layout, "field 'complate_layout'", RelativeLayout.class);
    target.count_down_layout = Utils.findRequiredViewAsType(source, R.id.R_count_down, "field 'count_down_layout'", LinearLayout.class);
    
    // The list order here sets the indexes bindItem and startCountdown use: name, days, hours,
    // minutes, seconds, the three col_ views, then the completed text.
    target.textViewsList = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.widgetname, "field 'textViewsList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.days, "field 'textViewsList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.hrs, "field 'textViewsList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.mins, "field 'textViewsList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.sec, "field 'textViewsList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.col_1, "field 'textViewsList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.col_2, "field 'textViewsList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.col_3, "field 'textViewsList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.complate, "field 'textViewsList'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    WidgetAdepterHome.WidgetViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second call hits the check above instead of
    // clearing them again.
    this.target = null;

    target.layout = null;
    target.relativeLayout = null;
    target.relativeBackground = null;
    target.dp = null;
    target.complate_layout = null;
    target.count_down_layout = null;
    target.textViewsList = null;
  }
}
