/*
 * Initializes the BigImageViewer library with a Glide-based image loader created from the given
 * context.
 */
package me.galrara.gallery;

import android.content.Context;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;

public class BigImageSupport {

    public static void initialize(Context context) {
        BigImageViewer.initialize(GlideImageLoader.with(context));
    }
}
