/*
 * Wraps a non-null Uri in its own model type so Glide can route it to a dedicated loader;
 * equality, hashing and text all defer to the wrapped Uri.
 */
package me.galrara.utils.graphics.glide;

import android.net.Uri;

import com.bumptech.glide.util.Preconditions;

public class VideoUri {
    private static final String TAG = "VideoUri";

    private final Uri mUri;
    private volatile byte[] cacheKeyBytes;

    public VideoUri(Uri key) {
        // checkNotNull throws on null, so equals and hashCode never need a null guard.
        this.mUri = Preconditions.checkNotNull(key);
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public String toString() {
        return mUri.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoUri && mUri.equals(((VideoUri) o).mUri);
    }

    @Override
    public int hashCode() {
        return mUri.hashCode();
    }
}
