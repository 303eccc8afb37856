/*
 * Resolves and creates the app's storage directories for pictures, DCIM, cache and temporary
 * files. Each lookup uses external storage only when the caller prefers it, the external storage
 * state is "mounted" and the write-storage permission is granted; otherwise it falls back to
 * internal files or cache. Every resolved path passes through createFilesDirLocked, which creates
 * missing directories and, for hidden ones, adds a .nomedia marker. Subdirectory variants first
 * resolve the parent, which creates it, and then create the child.
 */
package cn.belrimex.app4parents;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AppEnvironment {
    public static final String DIRECTORY_IMAGES_CACHE = "images_cache";
    /**
     * Folder that getTemporaryDirectory places under the internal or external files directory, and
     * it is always marked hidden.
     */
    private static final String DIRECTORY_TEMP = "temp";
    public static final String DIRECTORY_THUMBNAILS = "thumbnails";
    public static final String DIRECTORY_UPLOAD_TEMP = "upload_temp";
    public static final String DIRECTORY_WEB_CACHE = "web_cache";
    /**
     * Checked through checkCallingOrSelfPermission, so both the app itself and a calling process
     * count.
     */
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String TAG = "AppEnvironment";

    public static File getPicturesDirectory(Context context, String subdir, boolean preferExternal) {
        // The subfolder is created without .nomedia, like its Pictures parent.
        return createFilesDirLocked(new File(getPicturesDirectory(context, preferExternal), subdir), false);
    }

    public static File getPicturesDirectory(Context context, boolean preferExternal) {
        return getDirectory(context, Environment.DIRECTORY_PICTURES, preferExternal, false);
    }

    public static File getDCIMDirectory(Context context, String subdir, boolean preferExternal) {
        return createFilesDirLocked(new File(getDCIMDirectory(context, preferExternal), subdir), false);
    }

    public static File getDCIMDirectory(Context context, boolean preferExternal) {
        return getDirectory(context, Environment.DIRECTORY_DCIM, preferExternal, false);
    }

    /**
     * The external branch asks for the app-specific external files directory of this type. The
     * internal branch builds type as a plain child of getFilesDir, so type "temp" yields
     * files/temp.
     */
    public static File getDirectory(Context context, String type, boolean preferExternal, boolean isHidden) {
        File dir;
        if (shouldUserExternalStorage(context, preferExternal)) {
            dir = context.getExternalFilesDir(type);
        } else {
            dir = new File(context.getFilesDir(), type);
        }
        return createFilesDirLocked(dir, isHidden);
    }

    /**
     * Defaults preferExternal to true, so the external cache is used whenever it is mounted and
     * permitted.
     */
    public static File getCacheDirectory(Context context, String subdir) {
        return getCacheDirectory(context, subdir, true);
    }

    public static File getCacheDirectory(Context context, String subdir, boolean preferExternal) {
        // Cache subfolders are always created hidden, so each new one gets its own .nomedia file.
        return createFilesDirLocked(new File(getCacheDirectory(context, preferExternal), subdir), true);
    }

    public static File getCacheDirectory(Context context) {
        return getCacheDirectory(context, true);
    }

    /**
     * Uses the platform cache directories themselves rather than a named child, and marks the
     * result hidden.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File dir;
        if (shouldUserExternalStorage(context, preferExternal)) {
            dir = context.getExternalCacheDir();
        } else {
            dir = context.getCacheDir();
        }
        return createFilesDirLocked(dir, true);
    }

    public static File getTemporaryDirectory(Context context, String subdir) {
        return getTemporaryDirectory(context, subdir, true);
    }

    public static File getTemporaryDirectory(Context context, String subdir, boolean preferExternal) {
        return createFilesDirLocked(new File(getTemporaryDirectory(context, preferExternal), subdir), true);
    }

    public static File getTemporaryDirectory(Context context) {
        return getTemporaryDirectory(context, true);
    }

    public static File getTemporaryDirectory(Context context, boolean preferExternal) {
        // Temporary files live under the files directory, not the cache directory, in a hidden
        // temp folder.
        return getDirectory(context, DIRECTORY_TEMP, preferExternal, true);
    }

    private static boolean shouldUserExternalStorage(Context context, boolean preferExternal) {
        // All three conditions must hold. Short-circuit order means storage state and permission
        // are checked only when external storage is preferred.
        return preferExternal && "mounted".equals(getExternalStorageStateCompat()) && hasExternalStoragePermission(context);
    }

    private static boolean hasExternalStoragePermission(Context context) {
        // 0 is PackageManager.PERMISSION_GRANTED; any other result sends callers to internal
        // storage.
        return context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION) == 0;
    }

    private static String getExternalStorageStateCompat() {
        // A NullPointerException from the platform call becomes an empty string, which fails the
        // mounted check, so storage falls back to internal.
        try {
            return Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            return "";
        }
    }

    /**
     * Shorthand that creates the directory without the .nomedia marker.
     */
    public static File createFilesDirLocked(File dir) {
        return createFilesDirLocked(dir, false);
    }

    /**
     * Acts only when the directory is missing, so an existing directory is returned unchanged and
     * gets no .nomedia. A failed mkdirs is only logged and the path is still returned, so callers
     * cannot assume it exists. The .nomedia file is written only right after a successful
     * creation, and an IOException there is only logged at info level.
     */
    public static File createFilesDirLocked(File dir, boolean isHidden) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.w(TAG, "Unable to create files subdir " + dir.getPath());
            } else if (isHidden) {
                try {
                    new File(dir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    Log.i(TAG, "Can't create \".nomedia\" file in application external cache directory");
                }
            }
        }
        return dir;
    }
}
