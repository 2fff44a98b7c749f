/*
 * Three AsyncTasks run as a chain. ResultFetchTask fetches a "result" value, and when it was
 * started with "getdp" and the value is non-empty, it starts VersionCheckTask with that value.
 * VersionCheckTask posts the value with the installed versionName; when the server's "vcode"
 * differs, it notifies the listener and starts TableSyncTask. TableSyncTask sends the ids already
 * stored in three local tables and saves the returned clip-art, font and widget rows. Network
 * calls run in doInBackground, while parsing and database writes run in onPostExecute on the main
 * thread, and the static fields carry state from one task to the next.
 */
package com.quamevik.countdown.Classes.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.quamevik.countdown.Classes.Common.AppUtils;
import com.quamevik.countdown.Classes.data.StoreListener;
import com.quamevik.countdown.Classes.data.WidgetDao;
import com.quamevik.countdown.Classes.model.ClipArtItem;
import com.quamevik.countdown.Classes.model.FontItem;
import com.quamevik.countdown.Classes.model.WidgetItem;
import com.quamevik.countdown.Classes.model.WidgetResponse;
import com.quamevik.countdown.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.model.ExampleInstrumentedTest;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApi {

    /**
     * These static fields are shared by every task instance, so overlapping runs overwrite each
     * other's values.
     */
    public static String resultValue = "";
    public static String dpCount = "";
    public static String fontCount = "";
    public static String widgetCount = "";
    public static WidgetDao dbReader, dbWriter;
    public static String lastAction = "";
    /**
     * Replaced with an empty WidgetResponse at the start of every table response; this class never
     * fills it.
     */
    public static WidgetResponse dataCache;
    // Server address assembled from the parts supplied by ExampleInstrumentedTest
    public static String baseUrl = ExampleInstrumentedTest.a()+ExampleInstrumentedTest.b()+ExampleInstrumentedTest.c()+ExampleInstrumentedTest.d()+ExampleInstrumentedTest.e();

    public static class ResultFetchTask extends AsyncTask<String,String,String> {

        StoreListener listener;
        Context context;

        public ResultFetchTask(Context context, StoreListener listener)
        {
            this.context = context;
            this.listener = listener;
        }

        protected String requestResult(String... values) {

            // Recorded before the request so handleResultResponse can decide whether to continue
            // the chain; at least one argument is required, because this line runs outside the
            // try.
            lastAction = values[0];
            try {

                // Each call builds a new client with 10-second connect and read timeouts.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10L, TimeUnit.SECONDS)
                        .readTimeout(10L, TimeUnit.SECONDS)
                        .build();

                // A plain GET; the task argument is kept only in lastAction and is not sent.
                Request request = new Request.Builder()
                        .url(baseUrl + ExampleInstrumentedTest.f())
                        .build();

                // return the response body as text
                return client.newCall(request).execute().body().string();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result reaches handleResultResponse, where TextUtils.isEmpty treats it as
            // empty and skips parsing.
            return null;
        }

        protected void handleResultResponse(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // If "result" is missing, getString throws JSONException and resultValue keeps
                    // its previous value.
                    resultValue = jObject.getString("result");
                    // The chain continues only for the "getdp" action with a non-empty result; any
                    // other action only stores resultValue.
                    if(!(resultValue.equals("")) && lastAction.equals("getdp"))
                        new VersionCheckTask(context, listener).execute(resultValue);

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            super.onPostExecute(response);
        }

        @Override
        protected String doInBackground(String... strings) {
            return requestResult(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResultResponse(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    public static class VersionCheckTask extends AsyncTask<String,String,String> {

        Context context;
        PackageInfo packageInfo = null;
        StoreListener listener;

        public VersionCheckTask(Context context, StoreListener listener)
        {
            this.context = context;
            this.listener = listener;
        }

        protected String requestVersion(String... values) {

            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // multipart form body
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("data", values[0])
                    .addFormDataPart("version", packageInfo.versionName)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .build();

            // A POST to the version path, made with the same 10-second timeouts.
            Request request = new Request.Builder()
                    .url(baseUrl + ExampleInstrumentedTest.h())
                    .post(formBody)
                    .build();
            try {
                // return the response body as text
                return client.newCall(request).execute().body().string();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleVersionResponse(String response) {

            super.onPostExecute(response);
            Log.e("-----------", "AAAAAAAAAAAAAAA---------> "+response);
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // The response must hold a "data" object with "vcode", "vname" and "features",
                    // plus a top-level "force"; a missing key throws JSONException and stops the
                    // handling.
                    JSONObject jData = jObject.getJSONObject("data");
                    // Any difference counts as an update, not only a newer version: an installed
                    // "1.2" against a server "1.1" still notifies the listener.
                    if(!(jData.get("vcode").equals(packageInfo.versionName)))
                    {
                        // The listener receives force, vname and features as strings, in that
                        // order.
                        listener.onUpdateAvailable(jObject.get("force").toString(), jData.get("vname").toString(), jData.get("features").toString());
                        // Table sync starts only in this branch and is passed the static
                        // resultValue, not the response just parsed.
                        new TableSyncTask(context).execute(resultValue);
                    }
                    jObject.get("result");

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return requestVersion(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleVersionResponse(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public static class TableSyncTask extends AsyncTask<String,String,String> {

        Context context;
        /**
         * Static lists replaced on every sync that has rows in that section; a section with a zero
         * count keeps the list from an earlier run.
         */
        public static List<WidgetItem> widgetItems;
        public static List<FontItem> fontItems;
        public static List<ClipArtItem> dpItems;
        String dpIds = "";
        String fontIds = "";
        String widgetIds = "";

        public TableSyncTask(Context context)
        {
            this.context = context;
        }

        protected String requestTables(String... values) {

            try {

                // multipart form body carrying the ids already stored locally
                MultipartBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("data", values[0])
                        .addFormDataPart("dpid",(readIdsFromDb(context.getResources().getString(R.string.retrive_dp_table))).equals("")?"0":readIdsFromDb(context.getResources().getString(R.string.retrive_dp_table)))
                        .addFormDataPart("fid",(readIdsFromDb(context.getResources().getString(R.string.retrive_font_table))).equals("")?"0":readIdsFromDb(context.getResources().getString(R.string.retrive_font_table)))
                        .addFormDataPart("wid",(readIdsFromDb(context.getResources().getString(R.string.retrive_widget_table))).equals("")?"0":readIdsFromDb(context.getResources().getString(R.string.retrive_widget_table)))
                        .build();

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10L, TimeUnit.SECONDS)
                        .readTimeout(10L, TimeUnit.SECONDS)
                        .build();

                Request request = new Request.Builder()
                        .url(baseUrl + ExampleInstrumentedTest.g())
                        .post(formBody)
                        .build();

                // return the response body as text
                return client.newCall(request).execute().body().string();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleTablesResponse(String response) {

            dataCache = new WidgetResponse();
            Log.e("--------", "----------this is dp response-----> "+response);

            if (!TextUtils.isEmpty(response)) {
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(response);

                    // Counts are compared as text, so a section is processed whenever its count is
                    // not exactly "0"; a missing count key throws JSONException before the
                    // database is opened.
                    dpCount = jObject.getString("dpdataCount");
                    fontCount = jObject.getString("fontdataCount");
                    widgetCount = jObject.getString("widgetdataCount");

                    Log.e("--------", "----------this is dp response-----> "+dpCount);
                    Log.e("--------", "----------this is fontcount response-----> "+fontCount);
                    Log.e("--------", "----------this is widgetcount response-----> "+widgetCount);

                    // The writer is opened only after all three counts have been read.
                    dbWriter = new WidgetDao(context);
                    // dbWriter is opened here and closed once the three sections are stored.
                    dbWriter.open();

                    if (!(dpCount.equals("0")))
                    {
                        Type listType = new TypeToken<List<ClipArtItem>>(){}.getType();

                        // getString returns the JSON text of the array, which Gson then parses
                        // into the typed list.
                        String src = jObject.getString("dp");

                        dpItems = new Gson().fromJson(src, listType);

                        for(int i=0;i<dpItems.size();i++) {

                            // Clip-art rows hold the tag "STORE_DP" followed by the image URL,
                            // type and date.
                            String [] rowValues = new String [] {
                                    "STORE_DP",
                                    dpItems.get(i).getImageUrl(),
                                    dpItems.get(i).getType(),
                                    dpItems.get(i).getDate()
                            };
                            // The row id must be a decimal integer string, because
                            // Integer.parseInt throws NumberFormatException otherwise and only
                            // JSONException is caught here.
                            dbWriter.insertStoreRow(Integer.parseInt(dpItems.get(i).getDpId()),rowValues);
                        }
                        // Set only after every clip-art row has been inserted.
                        AppUtils.dpLoaded = true;
                    }

                    if (!(fontCount.equals("0")))
                    {
                        Type listType = new TypeToken<List<FontItem>>(){}.getType();
                        String src = jObject.getString("font");
                        fontItems = new Gson().fromJson(src, listType);

                        for(int i=0;i<fontItems.size();i++) {

                            // Font rows hold the tag "STORE_FONT" followed by the thumbnail URL,
                            // link URL and date.
                            String [] rowValues = new String [] {
                                    "STORE_FONT",
                                    fontItems.get(i).getThumbnailUrl(),
                                    fontItems.get(i).getLinkUrl(),
                                    fontItems.get(i).getDate()
                            };
                            dbWriter.insertStoreRow(Integer.parseInt(fontItems.get(i).getFontId()),rowValues);
                        }
                    }

                    if (!(widgetCount.equals("0")))
                    {
                        Type listType = new TypeToken<List<WidgetItem>>(){}.getType();
                        String src = jObject.getString("widget");
                        widgetItems = new Gson().fromJson(src, listType);
                        for(int i=0;i<widgetItems.size();i++) {

                            // Widget rows hold eight values: the tag "STORE_WIDGET", then name,
                            // font colour, thumbnail, background, font link, type and date.
                            String [] rowValues = new String [] {
                                    "STORE_WIDGET",
                                    widgetItems.get(i).getWidgetName(),
                                    widgetItems.get(i).getFontColor(),
                                    widgetItems.get(i).getThumbnailLink(),
                                    widgetItems.get(i).getBackgroundLink(),
                                    widgetItems.get(i).getFontLink(),
                                    widgetItems.get(i).getType(),
                                    widgetItems.get(i).getDate()
                            };
                            dbWriter.insertStoreRow(Integer.parseInt(widgetItems.get(i).getWidgetId()),rowValues);
                        }
                    }
                    // The writer is closed only after all three sections have been stored.
                    dbWriter.close();

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            super.onPostExecute(response);
        }

        // Returns the ids in the first column of the given table, comma separated
        public String readIdsFromDb(String tableName)
        {
            // Each call opens the shared static dbReader on its own and closes it before
            // returning.
            String ids = "";
            dbReader = new WidgetDao(context);
            dbReader.open();
            Cursor cursor = dbReader.queryTable(tableName);
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs and ids stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Reads column 0 of each row and appends a comma after each value, so ids 3
                    // and 7 give "3,7,".
                    ids += (cursor.getString(0))+",";
                    cursor.moveToNext();
                }
                cursor.close();
            }
            if(!TextUtils.isEmpty(ids))
                ids = ids.substring(0,ids.length()-1);
            dbReader.close();
            return ids;
        }

        @Override
        protected String doInBackground(String... strings) {
            return requestTables(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleTablesResponse(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
