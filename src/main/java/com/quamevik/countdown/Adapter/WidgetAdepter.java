/*
 * Shows downloadable widget designs as thumbnails; tapping one stores the widget, highlights it,
 * reports its font colour and downloads its files. The tap inserts a store row and starts a
 * WidgetDownloadTask. On a background thread, that task saves the thumbnail and stores its path,
 * then saves the font and stores that path too. On the UI thread, handleResult passes the font
 * path to the callback and starts a DpDownloadTask for the background image. downloaded becomes
 * true after that step; selectedPosition and category are shared by taps and binds.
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
import com.quamevik.countdown.Classes.model.WidgetItem;
import com.quamevik.countdown.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class WidgetAdepter extends RecyclerView.Adapter {
    List<WidgetItem> items;
    Context context;
    StoreListener callback;
    WidgetDao store;
    String category;
    /**
     * Set to true once a download task reaches onPostExecute; no code here sets it back to false.
     */
    public boolean downloaded =false;

    public WidgetAdepter(List<WidgetItem> items, Context context, StoreListener callback, String category) {
        this.items = items;
        this.context = context;
        this.callback = callback;
        this.category = category;
    }
    /**
     * Index of the last tapped row, or -1 when none has been tapped; only that card is painted
     * yellow.
     */
    int selectedPosition = -1;

    @NonNull
    public ClipArtHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the widget row layout, whose ids differ from the font rows.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_recycle_list, null);
        return new ClipArtHolder(view);
    }

    public void bindHolder(@NonNull ClipArtHolder holder, int position) {
        // Both listeners hide the spinner and return false, so Glide still puts the image, or its
        // failure, on the view.
        Glide.with(context).load(items.get(position).getThumbnailLink()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromCache, boolean isFirstResource) {
                holder.progress_widget.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                holder.progress_widget.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                store = new WidgetDao(context);
                store.open();
                // Six entries: the type tag, the widget name, the font colour and three empty
                // strings.
                String storeData[] = {"STORE_WIDGET_OFFLINE", items.get(position).getWidgetName(), items.get(position).getFontColor(),"", "", ""};
                // The widget id is parsed as an int, so a non-numeric id throws here on the UI
                // thread before anything is downloaded.
                int storeId = Integer.parseInt(items.get(position).getWidgetId());
                store.insertStoreRow(storeId, storeData);
                store.close();

                // Shared static flag in AppUtils; taps in the online font list set it to false.
                AppUtils.visible = true;
                selectedPosition = position;
                // Rebinding every row moves the yellow highlight from the old card to this one.
                notifyDataSetChanged();
                String backLink = items.get(position).getBackgroundLink();
                // Keeps the text after the last slash, so "x/y/bg.png" gives "bg.png"; the font
                // and thumbnail names are cut the same way.
                String backName = backLink.substring(backLink.lastIndexOf('/') + 1, backLink.length());
                String fontLink = items.get(position).getFontLink();
                String fontName = fontLink.substring(fontLink.lastIndexOf('/') + 1, fontLink.length());
                String thumbLink = items.get(position).getThumbnailLink();
                String thumbName = thumbLink.substring(thumbLink.lastIndexOf('/') + 1, thumbLink.length());
               // The adapter field is overwritten, so from now on the widget name, not the
               // constructor's category, is the sub folder for every download.
               category = items.get(position).getWidgetName();
                String widgetId = items.get(position).getWidgetId();

                // Handed to the task for handleResult: a "widget" DpDownloadTask fetches the
                // background link as backName into PeeDefine under the widget name.
                String followUpDownload[] = {"widget", items.get(position).getBackgroundLink(), category, backName , "PeeDefine", widgetId};
                // Arguments follow loadFont's order. The widget id comes last, so downloadFile
                // receives it as its type and stores the font path under that id.
                new WidgetDownloadTask(context, callback, followUpDownload).execute(items.get(position).getFontLink(), category, fontName, "PeeDefine",thumbLink,thumbName,widgetId);
                // Runs straight after the task is started, so the colour is reported before any
                // download has finished.
                callback.onFontColorPicked(items.get(position).getFontColor());
            }
        });
        // This runs on every bind, so recycled cards are reset unless they are the selected row.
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
        @BindView(R.id.widget_img)
        ImageView imageView;
        @BindView(R.id.card_widget_recycle)
        CardView cardView;
        @BindView(R.id.widget_progress)
        ProgressBar progress_widget;

        public ClipArtHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Runs loadFont on a background thread and handleResult on the UI thread; params carries the
     * background image download that the tap built.
     */
    class WidgetDownloadTask extends AsyncTask<String, String, String> {
        Context context;
        StoreListener callback;
        WidgetDao store;
        String[] params;

        public WidgetDownloadTask(Context context, StoreListener callback, String[] params) {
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
            return loadFont(strings[0], strings[1], strings[2], strings[3],strings[4],strings[5],strings[6]);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
            // Set only after handleResult has already passed on the font path and started the
            // background image download.
            downloaded = true;
        }

        /**
         * The thumbnail path is stored first; downloadFile returns null on failure, and the font is
         * fetched all the same.
         */
        protected String loadFont(String fontUrl, String subFolder, String fileName, String folderName, String thumbUrl, String thumbName, String widgetId) {
            store = new WidgetDao(context);
            store.open();
            int id = Integer.parseInt(widgetId);
            String thumb = downloadFile(thumbUrl, subFolder, thumbName, folderName, "font");
            store.setWidgetThumbLinkOffline(id, thumb);
            store.close();
            return downloadFile(fontUrl, subFolder, fileName, folderName,widgetId);
        }

        /**
         * Builds the path storage/folderName/subFolder/fileName, creates each directory level with
         * mkdir, and streams the GET response into the file. It returns the absolute path, or null
         * if any exception is thrown. For example, PeeDefine, "Neon" and "n.ttf" give
         * <storage>/PeeDefine/Neon/n.ttf.
         */
        private String downloadFile(String fontUrl, String subFolder, String fileName, String folderName, String type) {
            try {
                URL url = new URL(fontUrl);
                String baseStr = AppUtils.getStorageDir(context).getAbsolutePath();
                File baseDir = new File(baseStr, folderName);
                if (!baseDir.exists()) {
                    baseDir.mkdir();
                    Log.e("", "inside mkdir" + baseDir);
                }
                File locationDir = new File(baseDir, subFolder);
                if (!locationDir.exists()) {
                    locationDir.mkdir();
                    Log.e("", "inside mkdir" + locationDir);
                }
                Log.e("%%%%%%", "^^^^^^^^^^^^^^^^^^^^^^^^^^^- SubDir -^^^^^^^^^^^^^^^^^^^^^^> " + locationDir.getAbsolutePath());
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
                // any type other than "font" is the widget id whose font link is stored
                if(!type.equals("font")){
                    store = new WidgetDao(context);
                    store.open();
                    // The font path is stored only after the whole file has been written, and it
                    // uses a WidgetDao of its own.
                    store.setWidgetFontLinkOffline(Integer.parseInt(type), file.getAbsolutePath());
                    store.close();
                }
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
}
