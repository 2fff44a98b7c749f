/*
 * Static helpers and flags shared across the process. Some helpers pick a storage directory, check
 * runtime permissions and report whether a network is connected. Another loads the native library
 * "imports", and if the system loader fails it extracts the library from the APK with ZipUtils.
 * The month names, reminder labels and hex colours are lookup arrays read by position. The boolean
 * flags are mutable static state; UpdateApi.TableSyncTask sets dpLoaded after it stores clip-art
 * rows.
 */
package com.quamevik.countdown.Classes.Common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.io.File;
import java.io.IOException;

public class AppUtils {

    public static boolean initialized = false;
    public static boolean dpLoaded = false;
    public static boolean visible = false;
    public static boolean enabled = false;

    public static String [] monthNames = new String [] { "Jan", "Feb", "Mar",
            "Apr", "May", "Jun", "Jul", "Aug", "Sep",
            "Oct", "Nov", "Dec" };

    public static String [] reminderLabels = new String [] { "At time of event", "5 Minute", "15 Minute", "30 Minute",
            "1 Day", "1 Week", "1 Month" };

    public static String [] colorHexes = new String [] { "#FFFF00", "#FF0000", "#00FF00", "#00FFFF",
            "#FF00FF", "#9D00FF", "#099FFF", "#33FF00",
            "#FF6600", "#9900FF" };

    public static File getStorageDir(Context context) {
        // Prefers the app-specific external directory and falls back to internal storage when
        // getExternalFilesDir returns null, which happens while external storage is unavailable;
        // getExternalFilesDir is called a second time to get the value it returns.
        return context.getExternalFilesDir(null) == null ?
                context.getFilesDir() : context.getExternalFilesDir(null);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install, so the method returns true without
        // checking; it also returns true for a null context, a null array or an empty list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Stops at the first permission that is not granted, so one denial among
                    // several makes the whole result false.
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both no network and a
        // network that is not yet connected give false.
        return networkInfo != null && networkInfo.isConnected();
    }

    // Falls back to extracting the library from the APK when the system loader cannot find it
    public static void loadNativeLibs(Context context) {
        try {
            System.loadLibrary("imports");
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String path = context.getFilesDir().toString();
            try {
                String filename = path + File.separator + "libimports.so";
                // A copy left from an earlier run is deleted first; if the entry is not in the APK
                // nothing is written, and System.load then fails with UnsatisfiedLinkError instead
                // of loading an outdated file.
                new File(filename).delete();
                // The entry path uses the primary ABI only, for example
                // "lib/arm64-v8a/libimports.so"; ZipUtils writes it under its last name component,
                // which matches filename.
                ZipUtils.extractFromZip(appInfo.sourceDir, "lib/" + Build.CPU_ABI + "/libimports.so", path);
                System.load(filename);
            } catch (IOException | UnsatisfiedLinkError e) {
                // Retries the extraction in the cache directory when writing to or loading from the
                // files directory fails; where no APK holds the library both fail and nothing is
                // loaded.
                path = context.getCacheDir().toString();
                String filename = path + File.separator + "libimports.so";
                new File(filename).delete();
                try {
                    ZipUtils.extractFromZip(appInfo.sourceDir, "lib/" + Build.CPU_ABI + "/libimports.so", path);
                    System.load(filename);
                } catch (IOException | UnsatisfiedLinkError ee) {
                    // When this last attempt fails, only a stack trace is printed and the caller
                    // gets no exception, so later native calls are the first sign of the failure.
                    ee.printStackTrace();
                }
            }
        }
    }

}
