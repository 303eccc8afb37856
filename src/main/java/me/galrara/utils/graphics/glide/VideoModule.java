/*
 * Registers a Glide library module that puts VideoUriLoader's factory in charge of turning
 * VideoUri models into InputStream data.
 */
package me.galrara.utils.graphics.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.LibraryGlideModule;

import java.io.InputStream;

public class VideoModule extends LibraryGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace removes any loaders already registered for the VideoUri-to-InputStream pair, so
        // only this factory serves them.
        registry.replace(VideoUri.class, InputStream.class, new VideoUriLoader.Factory());
    }
}
