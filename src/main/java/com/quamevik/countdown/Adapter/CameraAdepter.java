/*
 * Shows a list of image sources in a RecyclerView and reports the one the user taps.
 * onCreateViewHolder inflates clip_recycle_list and ButterKnife fills the holder's views.
 * onBindViewHolder hands each row to bindHolder, which starts a Glide load into the row's image
 * and hides its spinner when the load ends. A tap clears AppUtils.visible, records the position,
 * asks for every row to be redrawn and passes the source string to the StoreListener.
 */
package com.quamevik.countdown.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.quamevik.countdown.Classes.Common.AppUtils;
import com.quamevik.countdown.Classes.data.StoreListener;
import com.quamevik.countdown.R;

import java.util.List;

public class CameraAdepter extends RecyclerView.Adapter {

    /**
     * Each entry is passed to Glide.load as is and makes one row, so getItemCount follows the
     * list's size.
     */
    List<String> items;
    Context context;
    /**
     * Stays -1 until the first tap; after that it holds the last tapped position.
     */
    int selectedPosition = -1;
    StoreListener callback;

    public CameraAdepter(List<String> items, Context context, StoreListener callback) {
        this.items = items;
        this.context = context;
        this.callback = callback;

    }

    @NonNull
    @Override
    public CameraHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the layout's own root layout_ attributes are not applied against the
        // RecyclerView.
        View view1 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.clip_recycle_list, null);
        return new CameraHolder(view1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates CameraHolder.
        bindHolder((CameraHolder) holder, position);
    }

    public void bindHolder(@NonNull final CameraHolder holder, final int position) {

        Glide.with(context)
                .load(items.get(position)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean first) {
                holder.progress.setVisibility(View.GONE);
                // Returning false leaves Glide to do its usual failure handling on the image view.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean first) {
                holder.progress.setVisibility(View.GONE);
                // False lets Glide put the loaded drawable into the image view itself.
                return false;
            }
        })
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.visible = false;
                selectedPosition = position;
                // Asks the RecyclerView to rebind every visible row.
                notifyDataSetChanged();
                // The tapped source goes out through onPicturePicked. The captured position can be
                // stale if the list changed after this bind.
                callback.onPicturePicked(items.get(position));
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class CameraHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.clip_img)
        ImageView imageView;
        @BindView(R.id.progress)
        ProgressBar progress;

        public CameraHolder(View view) {
            super(view);

            // ButterKnife runs the generated CameraHolder binding here, so the annotated fields
            // must not be private.
            ButterKnife.bind(this, view);
        }

    }


}
