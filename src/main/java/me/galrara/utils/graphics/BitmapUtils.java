/*
 * Handles photo files: it reads the EXIF rotation, rotates a Bitmap to match and writes a Bitmap
 * to disk as JPEG. After a successful write, save registers the file through
 * MediaStoreUtils.scanFile. The shorter save overloads default quality to 100 and the listener to
 * null.
 */
package me.galrara.utils.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import me.galrara.utils.mediastore.MediaStoreUtils;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Flips, an absent tag (default 1) and the other non-rotation orientations all yield 0. An
     * unreadable file also yields 0, because the IOException is only logged.
     */
    public static int readRotateDegree(String path) {
        int degree = 0;
        try {
            // Read EXIF data at given path
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return degree;
    }

    public static Bitmap rotate(Bitmap bmp, int degree) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix m = new Matrix();
        m.postRotate(degree);
        // filter=true smooths the resampled pixels; for 90 or 270 degrees the returned bitmap has
        // its width and height swapped.
        return Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);
    }

    public static boolean save(Context context, File file, Bitmap bitmap) {
        return save(context, file, bitmap, 100);
    }

    public static boolean save(Context context, File file, Bitmap bitmap, int quality) {
        return save(context, file, bitmap, quality, null);
    }

    public static boolean save(Context context, File file, Bitmap bitmap, int quality,
                               MediaScannerConnection.OnScanCompletedListener listener) {
        FileOutputStream fos = null;
        try {
            // The mkdirs result is ignored; if the directory cannot be made, the stream
            // constructor throws FileNotFoundException and save returns false.
            file.getParentFile().mkdirs();
            fos = new FileOutputStream(file);
            // The output is JPEG whatever the file's extension, the scan runs only after compress
            // succeeds, and the finally block closes the stream on every path.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                MediaStoreUtils.scanFile(context, file, listener);
                return true;
            }
            return false;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }
}
