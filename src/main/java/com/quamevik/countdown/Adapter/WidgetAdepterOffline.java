/*
 * Lists widget designs as thumbnails loaded by Glide, with a progress bar on each row until its
 * load ends. RecyclerView creates rows through inflateViewHolder and binds them through bindItem.
 * A tap stores the tapped position, rebinds every row, then passes three of that item's values, in
 * a fixed order, to the StoreListener given at construction.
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
import com.quamevik.countdown.Classes.model.WidgetItem;
import com.quamevik.countdown.R;

import java.util.List;

/**
 * Shows selectable widget images; a tap records the position and reports the item's background,
 * font colour and font to the listener.
 */
public class WidgetAdepterOffline extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    StoreListener selectionListener;
    List<WidgetItem> items;
    Context context;
    /**
     * -1 stands for no tapped row; the click handler overwrites it with the tapped row's position.
     */
    int selectedPosition = -1;


    public WidgetAdepterOffline(List<WidgetItem> items, Context context, StoreListener selectionListener) {
        this.items = items;
        this.context = context;
        this.selectionListener = selectionListener;
    }


    /**
     * Every row uses the same layout; viewType does not change it.
     */
    @NonNull
    public CustomWidgetHolderOffline inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the item layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_recycle_list, null);
        return new CustomWidgetHolderOffline(view);
    }

    class CustomWidgetHolderOffline extends RecyclerView.ViewHolder {
        @BindView(R.id.widget_img)
        ImageView imageView;
        @BindView(R.id.card_widget_recycle)
        CardView cardView;
        @BindView(R.id.widget_progress)
        ProgressBar progress_widget;


        public CustomWidgetHolderOffline(View itemView) {
            super(itemView);
            // Fills the three fields through
            // WidgetAdepterOffline$CustomWidgetHolderOffline_ViewBinding, which fails if the
            // layout lacks one of the ids.
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * The progress bar hides once the load ends, whether it failed or succeeded.
     */
    public void bindItem(@NonNull final CustomWidgetHolderOffline holder, final int position) {
        // The thumbnail link only feeds the row image; a tap reports the background and font links
        // instead.
        String image_url = items.get(position).getThumbnailLink();


        Glide.with(context).load(image_url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                holder.progress_widget.setVisibility(View.GONE);
                // Returning false from both callbacks lets Glide go on as usual and set the error
                // drawable or the loaded drawable into imageView itself.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                holder.progress_widget.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.imageView);



        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was last bound.
                selectedPosition = position;
                // Rebinds every visible row, which starts a fresh Glide load of each thumbnail.
                notifyDataSetChanged();

                // The same values WidgetAdepter hands the listener: the background path, the font
                // colour and the font path of the downloaded design.
                selectionListener.onBackgroundPicked(items.get(position).getBackgroundLink());
                selectionListener.onFontColorPicked(items.get(position).getFontColor());
                selectionListener.onFontPicked(items.get(position).getFontLink());
            }
        });



    }



    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates CustomWidgetHolderOffline
        // instances.
        bindItem((CustomWidgetHolderOffline) viewHolder, i);
    }

}
