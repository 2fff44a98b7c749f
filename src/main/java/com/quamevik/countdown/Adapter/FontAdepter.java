/*
 * Shows downloadable fonts as thumbnails; tapping one records it in the local store, highlights it
 * and downloads it in the background. bindHolder loads each thumbnail with Glide, paints the
 * selected card and sets the tap handler. The tap inserts a store row and starts a
 * FontDownloadTask. That task saves the thumbnail and the font file under the app storage
 * directory and stores the thumbnail path. Back on the UI thread, it passes the font path to the
 * callback and starts a DpDownloadTask with the arguments the tap prepared.
 */
package com.quamevik.countdown.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.quamevik.countdown.Classes.data.WidgetDao;
import com.quamevik.countdown.Classes.model.FontItem;
import com.quamevik.countdown.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FontAdepter extends RecyclerView.Adapter {
    /**
     * Backs the rows one to one; every position from the RecyclerView indexes it directly.
     */
    List<FontItem> items;
    Context context;
    StoreListener callback;
    /**
     * Reassigned on every tap and opened and closed within that same handler.
     */
    WidgetDao store;
    /**
     * Index of the last tapped row, or -1 when none has been tapped; only that row's card is
     * painted yellow.
     */
    int selectedPosition = -1;
    /**
     * Used as the sub folder under OFFLINE_FONTS for both downloads and as the category of the
     * follow-up download.
     */
    String category;

    public FontAdepter(List<FontItem> items, Context context, StoreListener callback, String category) {
        this.items = items;
        this.context = context;
        this.callback = callback;
        this.category = category;
    }

    @NonNull
    public ClipArtHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same clip layout; the holder constructor fills its fields with
        // ButterKnife.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clip_recycle_list, null);
        return new ClipArtHolder(view);
    }

    public void bindHolder(@NonNull ClipArtHolder holder, int position) {
        // Both listeners hide the spinner and return false so Glide still sets the image, or its
        // failure, on the view.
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
                // A fresh WidgetDao is opened only around this one insert and closed straight
                // after.
                store = new WidgetDao(context);
                store.open();
                String storeData[] = {"STORE_FONT__OFFLINE", "", ""};
                // The row is keyed by the font id parsed as an int, so a non-numeric id throws
                // here on the UI thread before any download starts.
                int storeId = Integer.parseInt(items.get(position).getFontId());
                store.insertStoreRow(storeId, storeData);
                store.close();

                // Shared static flag in AppUtils; taps in the widget list set it back to true.
                AppUtils.visible = false;
                selectedPosition = position;
                // Rebinding every row moves the highlight: the old card turns transparent and this
                // one turns yellow.
                notifyDataSetChanged();
                String linklocation = items.get(position).getLinkUrl();
                // Keeps the text after the last slash, so "a/b/c.ttf" gives "c.ttf"; with no
                // slash, lastIndexOf is -1 and the whole link is kept.
                String linkName = linklocation.substring(linklocation.lastIndexOf('/') + 1, linklocation.length());
                String fontId = items.get(position).getFontId();
                String thumbUrl = items.get(position).getThumbnailUrl();
                String thumbName = thumbUrl.substring(thumbUrl.lastIndexOf('/') + 1, thumbUrl.length());
                Log.e("**************", "@@@@@@@@@@@@@@@------------ " + thumbName);
                // Handed to the task for handleResult: element 0 is the DpDownloadTask type, and
                // elements 1 to 5 are passed to its execute in order.
                String followUpDownload[] = {"font", items.get(position).getLinkUrl(), category, linkName, "OFFLINE_FONTS", fontId};
                // Execute arguments are in the order loadFont takes them: fontUrl, subFolder,
                // fileName, folderName, thumbUrl, thumbName, fontId; the font is saved as
                // linkName, beside its thumbnail.
                new FontDownloadTask(context, callback, followUpDownload).execute(items.get(position).getLinkUrl(), category, linkName, "OFFLINE_FONTS", thumbUrl, thumbName, fontId);
            }
        });
        // This runs on every bind, so a recycled card that was highlighted before is reset unless
        // it is the selected row.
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
     * Runs loadFont on a background thread, then handleResult on the UI thread; params carries the
     * follow-up download that the tap built.
     */
    class FontDownloadTask extends AsyncTask<String, String, String> {
        Context context;
        StoreListener callback;
        WidgetDao store;
        String params[];

        public FontDownloadTask(Context context, StoreListener callback, String[] params) {
            this.context = context;
            this.callback = callback;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Needs all seven execute arguments; with fewer, the array access throws on the
            // background thread.
            return loadFont(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5], strings[6]);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        /**
         * Downloads the thumbnail and stores its path under the font id, then downloads the font
         * into the same folder and returns that path.
         */
        protected String loadFont(String fontUrl, String subFolder, String fileName, String folderName, String thumbUrl, String thumbName, String fontId) {
            store = new WidgetDao(context);
            store.open();
            int id = Integer.parseInt(fontId);
            // downloadFile returns null on any failure; the font is fetched all the same.
            String thumb = downloadFile(thumbUrl, subFolder, thumbName, folderName, "font");
            store.setFontImageLinkOffline(id, thumb);
            store.close();
            return downloadFile(fontUrl, subFolder, fileName, folderName, fontId);
        }

        /**
         * Builds the path storage/folderName/subFolder/fileName, creates each directory level with
         * mkdir, and streams the GET response into the file. It returns the absolute path, or null
         * if any exception is thrown. For example, OFFLINE_FONTS, "serif" and "c.ttf" give
         * <storage>/OFFLINE_FONTS/serif/c.ttf.
         */
        private String downloadFile(String fontUrl, String subFolder, String fileName, String folderName, String typeStr) {
            try {
                URL url = new URL(fontUrl);
                String baseStr = AppUtils.getStorageDir(context).getAbsolutePath();
                File baseDir = new File(baseStr, folderName);
                if (!baseDir.exists()) {
                    baseDir.mkdir();
                }
                File locationDir = new File(baseDir, subFolder);
                if (!locationDir.exists()) {
                    locationDir.mkdir();
                }
                File file = new File(locationDir, fileName);
                // Any earlier copy with the same name is removed before the new one is written.
                if (file.exists()) {
                    file.delete();
                }
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream inputStream = null;
                // Only a 200 response yields a stream; any other code leaves inputStream null, the
                // read below throws, and the catch makes the method return null.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // stream.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
                fileOutputStream.close();
                return file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Passes the font path, which may be null, to the callback, then starts the DpDownloadTask
         * with the type in params[0] and the five remaining arguments.
         */
        protected void handleResult(String s) {
            super.onPostExecute(s);
            callback.onFontPicked(s);
            new DpDownloadTask(context, callback, params[0]).execute(params[1], params[2], params[3], params[4], params[5]);

        }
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
