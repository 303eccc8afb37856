/*
 * Deletes a named preferences file, using the platform call from API 24 and a manual
 * clear-and-delete before that.
 */
package me.galrara.utils.app;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;

public class SharedPreferencesCompat {

    private static final String TAG = "SharedPreferencesCompat";

    private SharedPreferencesCompat() {}



    public static void deleteSharedPreferences(Context context, String name) {
        if (Build.VERSION.SDK_INT >= 24) {
            context.deleteSharedPreferences(name);
        } else {
            // Clearing through the editor with a synchronous commit empties any cached instance
            // before the backing file is removed.
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
                    .edit().clear().commit();

            File prefs = new File(context.getFilesDir().getParent() + "/shared_prefs/");
            // Builds <app data dir>/shared_prefs/<name>.xml from the parent of the files
            // directory.
            File history = new File(prefs, name + ".xml");

            if (history.exists()) {
                if (history.delete()) {
                    Log.v(TAG, "shared prefs[" + name + "] deleted");
                } else {
                    Log.w(TAG, "delete shared prefs[" + name + "] failed");
                }
            }
        }
    }

}
