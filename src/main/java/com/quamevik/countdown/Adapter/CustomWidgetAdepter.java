/*
 * Shows downloadable widget backgrounds, loads each background link with Glide, and highlights and
 * downloads the tapped one. Rows are inflated from widget_recycle_list into a ClipArtHolder.
 * bindHolder starts the load, hides progress_widget when it ends, sets the tap listener and
 * colours the card by comparing the row with selectedPosition. A tap stores the position, rebinds
 * all rows so the highlight moves, and starts a DpDownloadTask tagged "widget" with the link,
 * savePath and a file name taken from the link.
 */
package com.quamevik.countdown.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quamevik.countdown.Classes.Common.DpDownloadTask;
import com.quamevik.countdown.Classes.data.StoreListener;
import com.quamevik.countdown.Classes.model.WidgetItem;
import com.quamevik.countdown.R;

import java.util.List;

public class CustomWidgetAdepter extends RecyclerView.Adapter {
    List<WidgetItem> widgets;
    Context context;
    /**
     * Holds the highlighted row, or -1 for none. Every bind reads it to pick the card colour.
     */
    int selectedPosition = -1;
    StoreListener callback;
    /**
     * Handed to each DpDownloadTask as its second argument.
     */
    String savePath;

    public CustomWidgetAdepter(List<WidgetItem> widgets, Context context, StoreListener callback, String savePath) {
        this.widgets = widgets;
        this.context = context;
        this.callback = callback;
        this.savePath = savePath;
    }

    @NonNull
    @Override
    public ClipArtHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With no parent at inflate time, the root's layout_ attributes are not applied.
        View view1 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_recycle_list, null);
        return new ClipArtHolder(view1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindHolder((ClipArtHolder) holder, position);
    }

    public void bindHolder(@NonNull final ClipArtHolder holder, final int position) {
        Glide.with(context)
                .load(widgets.get(position).getBackgroundLink()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean first) {
                // The spinner is hidden on failure too, so a broken link does not leave it
                // spinning.
                holder.progress_widget.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean first) {
                holder.progress_widget.setVisibility(View.GONE);
                // False keeps Glide's normal handling, which sets the drawable on the image view.
                return false;
            }
        })
                .into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // Rebinding every row repaints the cards, and only the new selectedPosition gets
                // the yellow fill.
                notifyDataSetChanged();
                // file name is the part after the last slash of the link
                String baseDp = widgets.get(position).getBackgroundLink();
                // For example, "bg/night.jpg" gives "night.jpg". A link with no '/' is kept whole
                // because lastIndexOf returns -1.
                String fileName = baseDp.substring(baseDp.lastIndexOf('/') + 1, baseDp.length());
                new DpDownloadTask(context, callback, "widget").
                        execute(widgets.get(position).getBackgroundLink(), savePath, fileName, "", "");
            }
        });
        if (selectedPosition == position) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#FFC600"));
        } else {
            // Resetting to transparent matters because recycled holders keep their last colour.
            holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return widgets.size();
    }

    class ClipArtHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.widget_img)
        ImageView imageView;
        @BindView(R.id.card_widget_recycle)
        CardView cardView;
        @BindView(R.id.widget_progress)
        ProgressBar progress_widget;

        public ClipArtHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }

    }
}
