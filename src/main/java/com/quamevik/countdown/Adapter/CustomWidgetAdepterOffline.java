/*
 * Lists stored background paths, loads each into a card with Glide, and reports the tapped one.
 * onCreateViewHolder inflates widget_recycle_list and ButterKnife fills the holder. bindHolder
 * starts the load with a listener that hides progress_widget. It then installs a tap listener that
 * stores the position, rebinds all rows and calls the StoreListener.
 */
package com.quamevik.countdown.Adapter;

import android.content.Context;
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
import com.quamevik.countdown.Classes.data.StoreListener;
import com.quamevik.countdown.R;

import java.util.List;

/**
 * Grid of locally stored widget backgrounds. A tap sends the path to onBackgroundPicked.
 */
public class CustomWidgetAdepterOffline extends RecyclerView.Adapter {
    /**
     * Each path is passed to Glide.load unchanged, and the list size is the row count.
     */
    List<String> paths;
    Context context;
    /**
     * Stays -1 until the first tap.
     */
    int selectedPosition = -1;
    StoreListener callback;

    public CustomWidgetAdepterOffline(List<String> paths, Context context, StoreListener callback) {
        this.paths = paths;
        this.context = context;
        this.callback = callback;
    }

    @NonNull
    @Override
    public CustomWidgetHolderOffline onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes are not applied against the
        // list.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_recycle_list, null);
        return new CustomWidgetHolderOffline(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only CustomWidgetHolderOffline.
        bindHolder((CustomWidgetHolderOffline) holder, position);
    }

    public void bindHolder(@NonNull final CustomWidgetHolderOffline holder, final int position) {
        Glide.with(context)
                .load(paths.get(position)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean first) {
                // The spinner goes once the load ends, whether it failed or succeeded.
                holder.progress_widget.setVisibility(View.GONE);
                // False leaves Glide's default error handling for the image view in place.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean first) {
                holder.progress_widget.setVisibility(View.GONE);
                // False lets Glide set the loaded drawable on the image view.
                return false;
            }
        })
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // Every visible row is rebound after the tap.
                notifyDataSetChanged();
                // This adapter is the only one here that reports through onBackgroundPicked, not
                // onPicturePicked.
                callback.onBackgroundPicked(paths.get(position));
                }
        });

    }

    @Override
    public int getItemCount() {
        // A list with zero paths shows no rows.
        return paths.size();
    }

    class CustomWidgetHolderOffline extends RecyclerView.ViewHolder {
        @BindView(R.id.widget_img)
        ImageView imageView;
        @BindView(R.id.card_widget_recycle)
        CardView cardView;
        @BindView(R.id.widget_progress)
        ProgressBar progress_widget;

        public CustomWidgetHolderOffline(View view) {
            super(view);
            // Runs the generated binding for this holder; the three fields need package access so
            // it can assign them.
            ButterKnife.bind(this, view);
        }
    }
}
