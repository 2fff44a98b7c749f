/*
 * Lists fonts as thumbnails from the link each item carries; tapping one hands that link to the
 * callback's onFontPicked. bindHolder loads each thumbnail with Glide, hides the spinner when the
 * load ends, sets the tap handler and colours the card of selectedPosition. Unlike the online font
 * list, nothing here writes to the store or downloads a file.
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
import com.quamevik.countdown.Classes.data.StoreListener;
import com.quamevik.countdown.Classes.model.FontItem;
import com.quamevik.countdown.R;

import java.util.List;

public class FontAdepterOffline extends RecyclerView.Adapter {
    /**
     * Backs the rows one to one; every position from the RecyclerView indexes it directly.
     */
    List<FontItem> items;
    Context context;
    StoreListener callback;
    /**
     * Row to highlight, or -1 for none; bindHolder compares each row's position against it.
     */
    int selectedPosition = -1;

    public FontAdepterOffline(List<FontItem> items, Context context, StoreListener callback) {
        this.items = items;
        this.context = context;
        this.callback = callback;
    }

    @NonNull
    public ClipArtHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same row layout as the online font list, so the holder finds the same view ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clip_recycle_list, null);
        return new ClipArtHolder(view);
    }

    public void bindHolder(@NonNull ClipArtHolder holder, int position) {
        // Same thumbnail load as the online list: the spinner hides once the load ends.
        Glide.with(context).load(items.get(position).getThumbnailUrl()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromCache, boolean isFirstResource) {
                holder.progress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                holder.progress.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the link is reported; the selection, the store and the highlight are left
                // as they are.
                callback.onFontPicked(items.get(position).getLinkUrl());
            }
        });
        // This runs on every bind, so a recycled card takes the colour that matches its current
        // position.
        if (selectedPosition == position) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#FFC600"));
        } else {
            holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ClipArtHolder instances.
        bindHolder((ClipArtHolder) holder, position);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Holds one row's image, card and spinner; ButterKnife.bind fills the fields marked with
     * BindView.
     */
    class ClipArtHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.clip_img)
        ImageView imageView;
        @BindView(R.id.card_clip_recycle)
        CardView cardView;
        @BindView(R.id.progress)
        ProgressBar progress;

        public ClipArtHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
