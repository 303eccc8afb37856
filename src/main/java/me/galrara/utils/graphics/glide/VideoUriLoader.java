/*
 * Turns each VideoUri into Glide load data: the wrapper itself, through ObjectKey, becomes the
 * source cache key, and a VideoStreamFetcher supplies the InputStream. Factory builds a fresh,
 * stateless loader each time, and VideoModule registers that factory with Glide.
 */
package me.galrara.utils.graphics.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class VideoUriLoader implements ModelLoader<VideoUri, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(VideoUri videoUri, int width, int height,
            Options options) {
        // The source key depends only on the wrapped Uri, since width, height and options play no
        // part here.
        return new LoadData<>(new ObjectKey(videoUri), new VideoStreamFetcher(videoUri));
    }

    @Override
    public boolean handles(VideoUri videoUri) {
        // Accepts every VideoUri without inspecting it.
        return true;
    }

    static class Factory implements ModelLoaderFactory<VideoUri, InputStream> {
        @Override
        public ModelLoader<VideoUri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new VideoUriLoader();
        }

        @Override
        public void teardown() {
        }
    }

}
