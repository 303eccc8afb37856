/*
 * Static helpers for file names, for writing a byte array to a file and then passing it to
 * MediaStoreUtils for a media scan, and for MD5 checks that delegate hashing to
 * MessageDigestUtils. The private constructor prevents instances.
 */
package me.galrara.utils.io;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.galrara.utils.mediastore.MediaStoreUtils;
import me.galrara.utils.security.MessageDigestUtils;
import me.galrara.utils.text.TextUtilsEx;

public final class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Only the last path segment is returned, and the path is not checked against the file system.
     */
    public static String getFileName(String path) {
        File file = new File(path);
        return file.getName();
    }

    public static void saveTo(Context context, byte[] data, File file) throws IOException {
        // Saves with no scan-completion callback.
        saveTo(context, data, file, null);
    }

    /**
     * save data to file, and scan resulting file to media store
     *
     * @param data data to save
     * @param file result file
     * @param scanListener media scanner callback
     * @throws IOException
     */
    public static void saveTo(Context context, byte[] data, File file,
        MediaScannerConnection.OnScanCompletedListener scanListener) throws IOException {
        FileOutputStream fos = null;
        try {
            // currentThreadTimeMillis measures this thread's running time in milliseconds, so the
            // logged duration excludes any time the thread spent blocked.
            long startNs = SystemClock.currentThreadTimeMillis();
            fos = new FileOutputStream(file);
            fos.write(data);

            long endNs = SystemClock.currentThreadTimeMillis();
            Log.d(TAG, "save to [" + file.getAbsolutePath()
                + " ] takes: " + (endNs - startNs));

            MediaStoreUtils.scanFile(context, file, scanListener);
        } finally {
            // The stream is closed whether the write, the log or the scan throws, and the
            // exception still reaches the caller.
            if (fos != null) fos.close();
        }
    }

    public static String md5(File file) {
        return MessageDigestUtils.md5(file);
    }

    public static boolean checkMD5(String md5, File file) {
        String fileMd5 = md5(file);
        // The comparison runs only when hasEmptyStrings reports false for both the expected and
        // the computed value.
        if (TextUtilsEx.hasEmptyStrings(md5, fileMd5)) return false;
        // TextUtils.equals compares the two strings exactly, including letter case.
        return TextUtils.equals(md5, fileMd5);
    }

    private FileUtils() {
    }
}
