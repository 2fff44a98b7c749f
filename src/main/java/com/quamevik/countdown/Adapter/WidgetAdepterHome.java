/*
 * Shows each event as a list row with a title, an image, a background, a chosen font and colour,
 * and a countdown to the event's date that updates once a second. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which hand off to inflateViewHolder and bindItem.
 * bindItem styles the row and calls startCountdown, which keeps one Handler for all rows. A tap
 * either hands the event to a home-screen widget of the type given at construction and closes the
 * activity, or, with no valid widget id, opens AddNewWidget to edit the event.
 */
package com.quamevik.countdown.Adapter;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quamevik.countdown.Activites.AddNewWidget;
import com.quamevik.countdown.Classes.Common.EventItem;
import com.quamevik.countdown.R;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProvider;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProviderMedium;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProviderSmall;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WidgetAdepterHome extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's own list, not a copy; positions index straight into it, so changes should go
     * through removeItem and insertItem or be followed by a notify call.
     */
    List<EventItem> events;
    /**
     * Created on the first startCountdown call and reused after that, so one message queue carries
     * every row's ticks, on the looper of the thread that first binds a row.
     */
    private Handler timerHandler;
    /**
     * Holds only the most recently created ticker; each row's own ticker lives in the tag of its
     * days view.
     */
    private Runnable tickRunnable;
    Activity activity;

    /**
     * Two-digit year: "24-05-01 09:30:00" parses only if getDescription() and getLocation()
     * together match this pattern exactly.
     */
    private String dateFormatPattern = "yy-MM-dd HH:mm:ss";
    /**
     * A valid id means the activity configures a widget and a tap picks that widget's event;
     * AppWidgetManager.INVALID_APPWIDGET_ID means a tap opens the editor instead.
     */
    int widgetId;
    /**
     * Chooses which preferences key and provider a tap updates: "widget", "widgetMedium" or
     * "widgetSmall"; any other value saves nothing but still returns the result and closes.
     */
    String widgetType;

    public WidgetAdepterHome(List<EventItem> events, Activity activity, int widgetId, String widgetType) {
        this.events = events;
        this.activity = activity;
        this.widgetId = widgetId;
        this.widgetType = widgetType;

        Log.e("---------> ","XXXXXXXXXXXXXXXXXX---------------------------------> "+events.size());
        Log.e("---------> ","XXXXXXXXXXXXXXXXXX---------------------------------> "+activity);

    }



    /**
     * Every row uses the same layout whatever viewType is; the holder binds its views in its
     * constructor.
     */
    @NonNull
    public WidgetViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the item layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_recycle_item, null);
        return new WidgetViewHolder(view);
    }

    public class WidgetViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.relative_layout)
        LinearLayout layout;

        @BindView(R.id.background_layout)
        public RelativeLayout relativeBackground;
        @BindView(R.id.relative_home_item)
        public RelativeLayout relativeLayout;
        @BindView(R.id.dp_item)
        ImageView dp;

        @BindViews({R.id.widgetname, R.id.days, R.id.hrs, R.id.mins, R.id.sec,R.id.col_1,R.id.col_2,R.id.col_3,R.id.complate})
        List<TextView> textViewsList;

        @BindView(R.id.complate_layout)
        RelativeLayout complate_layout;

        @BindView(R.id.R_count_down)
        LinearLayout count_down_layout;


        public WidgetViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields through WidgetAdepterHome$WidgetViewHolder_ViewBinding,
            // which fails here if the layout lacks any bound id.
            ButterKnife.bind(this, itemView);
        }

    }

    // remove item
    public void removeItem(int position) {
        // The list shrinks before the notice, so getItemCount already gives the new size when
        // RecyclerView reacts to it.
        events.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Reads the event at position: getTime() is the image source for dp, getRepeat() the
     * background image, getReminder() a font file path, getColor() the text colour, and
     * getDescription() with getLocation() the target date.
     */
    public void bindItem(@NonNull final WidgetViewHolder holder, final int position) {

        Glide.with(activity).load(events.get(position).getTime()).into(holder.dp);

        String time = "";
        try {
            // If getDescription() or getLocation() throws, time stays empty; parsing then fails every tick
            // and the countdown views are never filled.
            time = events.get(position).getDescription() + " " + events.get(position).getLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Glide.with(activity)
                .load(events.get(position).getTime())
                .into(holder.dp);

        Typeface typeface;
           // A non-empty reminder path is loaded as a font file from that path; an empty one falls
           // back to the DS-DIGI font bundled in assets.
           if (!TextUtils.isEmpty(events.get(position).getReminder())) {
               typeface = Typeface.createFromFile(events.get(position).getReminder());
           }else {
               typeface = Typeface.createFromAsset(activity.getAssets(),"fonts/DS-DIGI.TTF");
           }

        // Only the name gets its text here; views 1 to 4 get theirs from the countdown ticks.
        holder.textViewsList.get(0).setText(events.get(position).getTitle());
        holder.textViewsList.get(0).setTypeface(typeface);
        holder.textViewsList.get(1).setTypeface(typeface);
        holder.textViewsList.get(2).setTypeface(typeface);
        holder.textViewsList.get(3).setTypeface(typeface);
        holder.textViewsList.get(4).setTypeface(typeface);
        holder.textViewsList.get(5).setTypeface(typeface);
        holder.textViewsList.get(6).setTypeface(typeface);
        holder.textViewsList.get(7).setTypeface(typeface);
        holder.textViewsList.get(8).setTypeface(typeface);

            String color = events.get(position).getColor();
            // An empty colour gives all nine views the default_font_color resource; any other
            // string goes to Color.parseColor, which takes forms such as "#RRGGBB" and
            // "#AARRGGBB".
            if (color.equals("")) {
                holder.textViewsList.get(0).setTextColor(activity.getResources().getColor(R.color.default_font_color));
                holder.textViewsList.get(1).setTextColor(activity.getResources().getColor(R.color.default_font_color));
                holder.textViewsList.get(2).setTextColor(activity.getResources().getColor(R.color.default_font_color));
                holder.textViewsList.get(3).setTextColor(activity.getResources().getColor(R.color.default_font_color));
                holder.textViewsList.get(4).setTextColor(activity.getResources().getColor(R.color.default_font_color));
                holder.textViewsList.get(5).setTextColor(activity.getResources().getColor(R.color.default_font_color));
                holder.textViewsList.get(6).setTextColor(activity.getResources().getColor(R.color.default_font_color));
                holder.textViewsList.get(7).setTextColor(activity.getResources().getColor(R.color.default_font_color));
                holder.textViewsList.get(8).setTextColor(activity.getResources().getColor(R.color.default_font_color));
            } else {

    holder.textViewsList.get(0).setTextColor(Color.parseColor(color));
    holder.textViewsList.get(1).setTextColor(Color.parseColor(color));
    holder.textViewsList.get(2).setTextColor(Color.parseColor(color));
    holder.textViewsList.get(3).setTextColor(Color.parseColor(color));
    holder.textViewsList.get(4).setTextColor(Color.parseColor(color));
    holder.textViewsList.get(5).setTextColor(Color.parseColor(color));
    holder.textViewsList.get(6).setTextColor(Color.parseColor(color));
    holder.textViewsList.get(7).setTextColor(Color.parseColor(color));
    holder.textViewsList.get(8).setTextColor(Color.parseColor(color));
}


            // The background loads asynchronously, so a bitmap that arrives after the holder was
            // rebound to another background is dropped.
            final String background = events.get(position).getRepeat();
            holder.layout.setTag(background);
            if (!TextUtils.isEmpty(events.get(position).getRepeat())) {

                // SimpleTarget asks Glide for a 300 by 200 pixel bitmap rather than one sized to
                // the view.
                Glide.with(activity)
                        .load(events.get(position).getRepeat())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>(300,200) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                                BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                                // setBackground needs API 16 (JELLY_BEAN); on older devices the
                                // loaded bitmap is not applied, and the row keeps whatever
                                // background it had.
                                if (background.equals(holder.layout.getTag()) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    holder.layout.setBackground(drawable);
                                }
                            }
                        });
            } else {
                // Rows with no background image get the default drawable, which also replaces a
                // bitmap left on a recycled holder by an earlier event.
                holder.layout.setBackgroundResource(R.drawable.backgroun_widget);
            }



        // Views 1 to 4 take days, hours, minutes and seconds, and the two layouts let each tick
        // switch between the countdown and the completed text.
        startCountdown(time, holder.textViewsList.get(1), holder.textViewsList.get(2), holder.textViewsList.get(3), holder.textViewsList.get(4),events.get(position).getCategory(),holder.complate_layout,holder.count_down_layout);



        // Each bind sets a new listener, replacing the one left from the row's earlier event.
        holder.layout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position now, as removeItem and insertItem shift rows without rebinding.
                int position = holder.getAdapterPosition();

                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
                    // An event whose completed layout is visible cannot be picked for a widget.
                    if (holder.complate_layout.getVisibility() != View.VISIBLE) {
                        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                        if (widgetType.equals("widget")) {
                            // apply() updates the in-memory preferences at once and writes to disk
                            // later, so a read of these preferences in this process during
                            // sendUpdate already sees the new value.
                            SharedPreferences.Editor prf = activity.getSharedPreferences(
                                    "widget_shared", Context.MODE_PRIVATE).edit();
                            // The getEndYear() value is what the widget stores to find its event;
                            // the same value goes to the editor as DB_ID.
                            prf.putInt("wid_id", events.get(position).getEndYear());
                            prf.apply();
                            CountWidgetProvider.sendUpdate(activity, appWidgetManager, widgetId);
                        } else if (widgetType.equals("widgetMedium")) {
                            SharedPreferences.Editor prf = activity.getSharedPreferences(
                                    "widget_shared", Context.MODE_PRIVATE).edit();
                            prf.putInt("wid_id_med", events.get(position).getEndYear());
                            prf.apply();
                            CountWidgetProviderMedium.sendUpdate(activity, appWidgetManager, widgetId);
                        }else if (widgetType.equals("widgetSmall")) {
                            // The small widget keeps its choice in a separate preferences file,
                            // widget_shared_small, under its own key.
                            SharedPreferences.Editor prf = activity.getSharedPreferences(
                                    "widget_shared_small", Context.MODE_PRIVATE).edit();
                            prf.putInt("wid_id_sml", events.get(position).getEndYear());
                            prf.apply();
                            CountWidgetProviderSmall.sendUpdate(activity, appWidgetManager, widgetId);
                        }else if (widgetType.equals("")){
                        }

                        // Make sure we pass back the original appWidgetId
                        Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        // The widget host needs RESULT_OK with the widget id to keep the new
                        // widget; finish() then returns control to the host.
                        activity.setResult(Activity.RESULT_OK, resultValue);
                        activity.finish();

                    }else {
                        // No result is set and the activity stays open, so another event can still
                        // be chosen.
                        Toast.makeText(activity, "This event is Complated", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Nine fields in a fixed order: title, description, location, time, repeat,
                    // reminder, color, category, icon.
                    String[] editwid = new String[]{events.get(position).getTitle(),
                            events.get(position).getDescription(),
                            events.get(position).getLocation(),
                            events.get(position).getTime(),
                            events.get(position).getRepeat(),
                            events.get(position).getReminder(),
                            events.get(position).getColor(),
                            events.get(position).getCategory(),
                            events.get(position).getIcon(),
                    };

                    Intent intent = new Intent(activity, AddNewWidget.class);
                    intent.putExtra("edit", editwid);
                    intent.putExtra("Action", "EDIT");
                    // The intent also carries four ids from the event: getEndYear() as DB_ID,
                    // getStartYear() as sw_id, getEndDay() as swm_id and getStartDay() as sws_id.
                    intent.putExtra("DB_ID", events.get(position).getEndYear());
                    intent.putExtra("sw_id", events.get(position).getStartYear());
                    intent.putExtra("swm_id", events.get(position).getEndDay());
                    intent.putExtra("sws_id", events.get(position).getStartDay());


                    activity.startActivity(intent);

                }


            }
        });


    }



    /**
     * position may run from 0 to the list size; outside that range List.add throws
     * IndexOutOfBoundsException before any notice is sent.
     */
    public void insertItem(EventItem item, int position) {
        events.add(position, item);
        notifyItemInserted(position);

    }

    // Updates the countdown views once a second until the given date is reached
    public void startCountdown(String time, TextView textVD, TextView textVH, TextView textViewM, TextView textViewS,String type,RelativeLayout complete_layout,LinearLayout count_down_layout) {
        // One handler serves every row; the runnable is kept as the days view's tag, so a rebind
        // of the same views stops the earlier event's ticks.
        if (timerHandler == null) {
            timerHandler = new Handler();
        }
        timerHandler.removeCallbacks((Runnable) textVD.getTag());
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // The ticks end with the activity that shows them.
                if (activity.isDestroyed()) {
                    return;
                }
                // The next tick is queued before the parse, so ticks go on after a parse failure
                // or after the event completes, and they stop only when the activity is destroyed.
                timerHandler.postDelayed(this, 1000);
                try {

                    // The string is parsed afresh on each tick in the device's default time zone;
                    // a string that does not match the pattern throws ParseException, which the
                    // catch below prints.
                    Date dateSpecified = new SimpleDateFormat(dateFormatPattern).parse(time);
                    Date currentDate = new Date();
                    // The current time being at or before the target takes this branch, so the
                    // exact target moment still gets a difference of zero here.
                    if (!currentDate.after(dateSpecified)) {

                        long diff = dateSpecified.getTime() - currentDate.getTime();
                        // convert milliseconds to days, hours, minutes and seconds

                        long daysInMilli = 1000 * 60 * 60 * 24;
                        long hoursInMilli = daysInMilli / 24;
                        long minutesInMilli = hoursInMilli / 60;
                        // Derived units: 86,400,000 ms in a day, 3,600,000 in an hour, 60,000 in a
                        // minute and 1,000 in a second; the day product fits in an int before it
                        // widens to long.
                        long secondsInMilli = minutesInMilli / 60;


                        // Each step divides by one unit and keeps the remainder for the next.
                        // Example: a diff of 90,061,000 gives 1 day with 3,661,000 left, then 1
                        // hour with 61,000 left, 1 minute with 1,000 left and 1 second, shown as
                        // 01 01 01 01.
                        long diffDays = diff / daysInMilli;
                        diff = diff % daysInMilli;

                        long diffHours = diff / hoursInMilli;
                        diff = diff % hoursInMilli;

                        long diffMinutes = diff / minutesInMilli;
                        diff = diff % minutesInMilli;

                        long diffSeconds = diff / secondsInMilli;

                        // All four parts are zero only when less than a second remains, so the
                        // completed layout already shows during that last second.
                        if (diffDays == 0 && diffHours==0 && diffMinutes == 0 && diffSeconds == 0) {
                            complete_layout.setVisibility(View.VISIBLE);
                            count_down_layout.setVisibility(View.GONE);
                        }else {
                            complete_layout.setVisibility(View.GONE);
                            count_down_layout.setVisibility(View.VISIBLE);
                        }


                        // %02d pads to two digits but never cuts digits: 5 days shows as 05 and
                        // 123 days as 123.
                        textVD.setText("" + String.format("%02d", diffDays));
                        textVH.setText("" + String.format("%02d", diffHours));
                        textViewM.setText("" + String.format("%02d", diffMinutes));
                        textViewS.setText("" + String.format("%02d", diffSeconds));


                    } else {

                        // Once past the target, the completed layout shows, also in views that
                        // showed a count before.
                        complete_layout.setVisibility(View.VISIBLE);
                        count_down_layout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first tick comes one second later, so until then a recycled row's views show what
        // they held before.
        textVD.setTag(tickRunnable);
        timerHandler.postDelayed(tickRunnable, 1000);
    }




    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // viewType is passed on, but the adapter has only one row type.
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates WidgetViewHolder instances.
        bindItem((WidgetViewHolder) viewHolder, i);
    }
}
