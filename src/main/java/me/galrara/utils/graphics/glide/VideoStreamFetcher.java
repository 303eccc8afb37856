package me.galrara.utils.graphics.glide;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.galrara.media.MediaMetadataRetrieverCompat;

/**
 * Fetches a thumbnail of a (usually remote) video as a JPEG stream: a frame of the video, scaled
 * to at most 512 pixels on its longest side.
 */
public class VideoStreamFetcher implements DataFetcher<InputStream> {

    private final VideoUri mVideoUri;

    public VideoStreamFetcher(VideoUri videoUri) {
        mVideoUri = videoUri;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            Bitmap frame = MediaMetadataRetrieverCompat.createVideoThumbnail(
                    mVideoUri.toString(), MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame == null) {
                callback.onLoadFailed(new IOException("No frame decoded from " + mVideoUri));
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            frame.recycle();
            callback.onDataReady(new ByteArrayInputStream(out.toByteArray()));
        } catch (IOException | IllegalArgumentException e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        // The stream is in memory; nothing to release.
    }

    @Override
    public void cancel() {
        // A frame grab cannot be interrupted.
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
