/*
 * Wraps a private SharedPreferences file that holds one flag telling whether the app is being
 * launched for the first time.
 */
package com.quamevik.countdown.Classes.Common;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstLaunchPrefs {

    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;

    public FirstLaunchPrefs(Context context)
    {
        this.context = context;
        // The private mode keeps the file readable only by this app.
        prefs = context.getSharedPreferences("intoslider-welcome", mode);
        editor = prefs.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime){
        editor.putBoolean("IsFirstTimeLaunch",isFirstTime);
        // commit writes to disk synchronously before returning; its success result is ignored.
        editor.commit();
    }

    public boolean isFirstTimeLaunch(){
        // With no stored value, as on a fresh install, the default of true makes the launch count
        // as the first one.
        return prefs.getBoolean("IsFirstTimeLaunch",true);
    }
}
