/*
 * Lists image paths, loads each with Glide, and passes the tapped one to the StoreListener's
 * onPicturePicked. Views come from clip_recycle_list through ClipArtHolderOffline. bindHolder
 * starts the load, hides the row spinner once it finishes either way, and attaches a tap listener
 * that records the position and rebinds all rows before reporting.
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
import com.quamevik.countdown.Classes.data.StoreListener;
import com.quamevik.countdown.R;

import java.util.List;

public class ClipArtAdepterOffline extends RecyclerView.Adapter {

    /**
     * Each entry makes one row and is handed to Glide.load as is.
     */
    List<String> paths;
    Context context;
    /**
     * Set on each tap; it is -1 before any tap.
     */
    int selectedPosition = -1;
    StoreListener callback;

    public ClipArtAdepterOffline(List<String> paths, Context context, StoreListener callback) {
        this.paths = paths;
        this.context = context;
        this.callback = callback;

    }

    @NonNull
    @Override
    public ClipArtHolderOffline onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating without a parent drops the root's layout_ attributes against the list.
        View view1 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.clip_recycle_list, null);
        return new ClipArtHolderOffline(view1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast is valid since onCreateViewHolder builds only ClipArtHolderOffline.
        bindHolder((ClipArtHolderOffline) holder, position);
    }

    public void bindHolder(@NonNull final ClipArtHolderOffline holder, final int position) {

        Glide.with(context)
                .load(paths.get(position)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean first) {
                holder.progress.setVisibility(View.GONE);
                // Returning false leaves Glide's default failure handling in place.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean first) {
                holder.progress.setVisibility(View.GONE);
                // False lets Glide set the drawable on the image view.
                return false;
            }
        })
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                notifyDataSetChanged();
                // The path goes out through onPicturePicked. The position was captured at bind
                // time.
                callback.onPicturePicked(paths.get(position));
            }
        });
    }


    @Override
    public int getItemCount() {
        return paths.size();
    }

    class ClipArtHolderOffline extends RecyclerView.ViewHolder {


        @BindView(R.id.clip_img)
        ImageView imageView;
        @BindView(R.id.progress)
        ProgressBar progress;

        public ClipArtHolderOffline(View view) {
            super(view);

            // Runs the generated binding, which throws if clip_img or progress is missing from the
            // row.
            ButterKnife.bind(this, view);
        }

    }


}
