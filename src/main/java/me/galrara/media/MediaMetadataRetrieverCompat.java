/*
 * Reads a video frame or the duration of a media file with FFmpegMediaMetadataRetriever. Each call
 * creates its own retriever and releases it in a finally block, and an exception thrown by release
 * is only logged. Thumbnails follow the MediaStore kinds: MINI_KIND caps the longer side at 512
 * px, MICRO_KIND crops and scales to 96 by 96, and any other kind returns the frame as decoded.
 */
package me.galrara.media;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MediaMetadataRetrieverCompat {

    private static final int TARGET_SIZE_MINI_THUMBNAIL = 320;
    private static final int TARGET_SIZE_MICRO_THUMBNAIL = 96;

    public static Bitmap createVideoThumbnail(String filePath, @KIND int kind)
            throws IllegalArgumentException, IOException{
        // Passes a time of -1 to the overload below; which frame that selects is left to the
        // retriever.
        return createVideoThumbnail(filePath, kind, -1);
    }

    public static Bitmap createVideoThumbnail(String filePath, @KIND int kind, long time)
            throws IllegalArgumentException, IOException {
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        Bitmap bitmap;
        try {
            retriever.setDataSource(filePath);

            bitmap = retriever.getFrameAtTime(time);
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // When the retriever yields no frame, null is returned, so callers must handle null.
        if (bitmap == null) {
            return null;
        }

        if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            // Scale down the bitmap if it's too large.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            if (max > 512) {
                // Example: a 1920x1080 frame has max 1920, giving scale 0.2667, and becomes
                // 512x288. A frame of at most 512 px on each side is left as is.
                float scale = 512f / max;
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        Math.round(width * scale), Math.round(height * scale), true);
            }
        } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the full frame after cropping, so
            // the original bitmap must not be used afterwards.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                    TARGET_SIZE_MICRO_THUMBNAIL, TARGET_SIZE_MICRO_THUMBNAIL,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }

        return bitmap;
    }

    public static long getDuration(String filePath) throws IllegalArgumentException, IOException {
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        // The result stays -1 when the duration metadata is missing or not a number.
        // Long.valueOf(null) throws NumberFormatException, which is caught below.
        long duration = -1;
        try {
            retriever.setDataSource(filePath);
    
            String s = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                duration = Long.valueOf(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                duration = -1;
            } catch (Exception e) {
                e.printStackTrace();
                duration = -1;
            }
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        return duration;
    }

    /**
     * A marker for the kind parameter that is kept in source only; it lists no allowed values, so
     * nothing is checked.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Retention(RetentionPolicy.SOURCE)
    public @interface KIND {}
}
