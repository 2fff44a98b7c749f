package com.quamevik.countdown.Classes.Common;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.quamevik.countdown.Classes.data.StoreListener;
import com.quamevik.countdown.Classes.data.WidgetDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one store file off the UI thread, run as execute(url, subFolder, fileName, folderName,
 * id); the file is saved as storage dir/folderName/subFolder/fileName. On the UI thread the type
 * then says what was fetched: "dp" a picture, "widget" a background and "font" a font; for the
 * last two a given id is the downloaded design or font whose row records the path. The path handed
 * on is null when the download failed.
 */
public class DpDownloadTask extends AsyncTask<String, String, String> {

    Context context;
    StoreListener callback;
    String type;
    String id = "";

    public DpDownloadTask(Context context, StoreListener callback, String type) {
        this.context = context;
        this.callback = callback;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... strings) {
        id = strings[4];
        return downloadFile(strings[0], strings[1], strings[2], strings[3]);
    }

    private String downloadFile(String fileUrl, String subFolder, String fileName, String folderName) {
        try {
            URL url = new URL(fileUrl);
            File baseDir = new File(AppUtils.getStorageDir(context), folderName);
            if (!baseDir.exists()) {
                baseDir.mkdir();
            }
            File locationDir = new File(baseDir, subFolder);
            if (!locationDir.exists()) {
                locationDir.mkdir();
            }
            File file = new File(locationDir, fileName);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream inputStream = urlConnection.getInputStream();
            file.delete();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int bufferLength;
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.close();
            inputStream.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String path) {
        if (type.equals("dp")) {
            callback.onPicturePicked(path);
        } else if (type.equals("widget")) {
            if (path != null && !TextUtils.isEmpty(id)) {
                WidgetDao store = new WidgetDao(context).open();
                store.setWidgetBackLinkOffline(Integer.parseInt(id), path);
                store.close();
            }
            callback.onBackgroundPicked(path);
        } else if (type.equals("font")) {
            if (path != null && !TextUtils.isEmpty(id)) {
                WidgetDao store = new WidgetDao(context).open();
                store.setFontLinkOffline(Integer.parseInt(id), path);
                store.close();
            }
            callback.onFontPicked(path);
        }
    }
}
