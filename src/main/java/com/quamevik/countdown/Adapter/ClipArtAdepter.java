/*
 * Shows downloadable clip-art items, each loaded by Glide from its image URL, and highlights and
 * downloads the one the user taps. Rows come from clip_recycle_list through ClipArtHolder.
 * bindHolder starts the image load, hides the spinner when the load ends, sets the tap listener
 * and paints the card by comparing the row with selectedPosition. A tap stores the position, sets
 * AppUtils.initialized, rebinds every row so the highlight moves, and starts a DpDownloadTask
 * tagged "dp" that is given the URL, savePath, a file name and the StoreListener.
 */
package com.quamevik.countdown.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.quamevik.countdown.Classes.Common.AppUtils;
import com.quamevik.countdown.Classes.Common.DpDownloadTask;
import com.quamevik.countdown.Classes.data.StoreListener;
import com.quamevik.countdown.Classes.model.ClipArtItem;
import com.quamevik.countdown.R;

import java.util.List;

public class ClipArtAdepter extends RecyclerView.Adapter {
    List<ClipArtItem> clips;
    Context context;
    /**
     * This is the row whose card is drawn highlighted. A value of -1 means none, so every card
     * starts transparent.
     */
    int selectedPosition = -1;
    StoreListener callback;
    /**
     * Passed as the second execute argument of each DpDownloadTask.
     */
    String savePath;

    public ClipArtAdepter(List<ClipArtItem> clips, Context context, StoreListener callback, String savePath) {
        this.clips = clips;
        this.context = context;
        this.callback = callback;
        this.savePath = savePath;
    }

    @NonNull
    @Override
    public ClipArtHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view1 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.clip_recycle_list, null);
        return new ClipArtHolder(view1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindHolder((ClipArtHolder) holder, position);
    }

    public void bindHolder(@NonNull final ClipArtHolder holder, final int position) {

    // Logs the URL at error level on every bind.
    Log.e("---adepter---","-------adepter----CCCCCC--->"+ clips.get(position).getImageUrl());
    Glide.with(context)
                .load(clips.get(position).getImageUrl()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean first) {
                holder.progress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean first) {
                holder.progress.setVisibility(View.GONE);
                return false;
            }
        })
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // The rebind is what moves the highlight: the new row turns yellow and the old one
                // transparent.
                notifyDataSetChanged();
                AppUtils.initialized = true;
                // file name is the part after the last slash of the url
                String baseDp = clips.get(position).getImageUrl();
                // For example, "clips/star.png" gives "star.png". With no slash, lastIndexOf
                // returns -1, so the start is 0 and the whole URL becomes the name.
                String fileName = baseDp.substring(baseDp.lastIndexOf('/') + 1, baseDp.length());
                Log.e("^^^^^^^^^^^", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX------clip_data_list---------> " + clips.get(position).getImageUrl());
                // execute gets the URL, savePath, the file name and two empty strings, in that
                // order. The task also holds the context and the listener.
                new DpDownloadTask(context, callback, "dp").execute(clips.get(position).getImageUrl(), savePath, fileName, "", "");

                }
        });
        if (selectedPosition == position) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#FFC600"));
        }else {
            // This branch is needed because a recycled holder keeps the colour it had for its last
            // row.
            holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public int getItemCount() {
        return clips.size();
    }

    class ClipArtHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.clip_img)
        ImageView imageView;
        @BindView(R.id.card_clip_recycle)
        CardView cardView;

        @BindView(R.id.progress)
        ProgressBar progress;

        public ClipArtHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }

    }

}
