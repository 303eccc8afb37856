/*
 * Loads images through Glide, either into ImageViews or synchronously as Bitmaps. Every load
 * overload, whether it takes a resource id, a URL string or a Uri, fills in defaults and funnels
 * into a six-argument form, which builds a request with createRequest and passes it to execute.
 * execute supplies placeholder and error drawables and drops animations for views that opt out
 * through ViewFeatures. It then binds straight to the view or wraps it in a target that forwards
 * each lifecycle callback to an OnLoadListener. Remote video Uris are wrapped in VideoUri in both
 * the Drawable and the Bitmap paths.
 */
package me.galrara.utils.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.concurrent.ExecutionException;

import me.galrara.utils.graphics.glide.VideoUri;
import me.galrara.utils.net.Uris;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * These mutable defaults are used by execute whenever a caller passes a null placeholder or
     * error drawable, so changing them affects every later load in the process.
     */
    public static int DEFAULT_PLACEHOLDER_DRAWABLE = R.color.lighter_gray;
    public static int DEFAULT_ERROR_DRAWABLE = R.color.lighter_gray;

    /**
     * Callbacks relayed from the Glide target, each paired with the ImageView being loaded:
     * onLoadStarted and onLoadCleared receive the placeholder, and onLoadFailed receives the error
     * drawable.
     */
    public interface OnLoadListener {
        void onLoadStarted(ImageView imageView, Drawable placeholderDrawable);
        void onLoadFailed(ImageView imageView, Drawable errorDrawable);
        void onLoadCleared(ImageView imageView, Drawable placeholderDrawable);
        void onResourceReady(ImageView imageView, Drawable resource);
    }

    /**
     * A no-op base class, so callers override only the callbacks they need.
     */
    public static class SimpleOnLoadListener implements OnLoadListener {

        @Override
        public void onLoadStarted(ImageView imageView, Drawable placeholderDrawable) {}

        @Override
        public void onLoadFailed(ImageView imageView, Drawable errorDrawable) {}

        @Override
        public void onLoadCleared(ImageView imageView, Drawable placeholderDrawable) {}

        @Override
        public void onResourceReady(ImageView imageView, Drawable resource) {}
    }

    /**
     * -1 is the sentinel for no thumbnail, and the resource createRequest checks for it.
     */
    public static void load(ImageView imageView, @DrawableRes int resId) {
        load(imageView, resId, -1);
    }

    /**
     * Placeholder and error stay null here and are replaced by the class defaults in execute.
     */
    public static void load(ImageView imageView, @DrawableRes int resId, @DrawableRes int thumbnailResId) {
        load(imageView, resId, thumbnailResId, null, null);
    }

    public static void load(ImageView imageView, @DrawableRes int resId,
                            @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
        load(imageView, resId, -1, placeholderResId, errorResId);
    }

    /**
     * Both resource ids are resolved to drawables right away, before any request is built.
     */
    public static void load(ImageView imageView, @DrawableRes int resId, @DrawableRes int thumbnailResId,
                            @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
        Context context = imageView.getContext();
        load(imageView, resId, thumbnailResId, ContextCompat.getDrawable(context, placeholderResId),
                ContextCompat.getDrawable(context, errorResId));
    }

    public static void load(ImageView imageView, @DrawableRes int resId,
                            Drawable placeholderDrawable, Drawable errorDrawable) {
        load(imageView, resId, -1, placeholderDrawable, errorDrawable);
    }

    public static void load(ImageView imageView, @DrawableRes int resId, @DrawableRes int thumbnailResId,
                            Drawable placeholderDrawable, Drawable errorDrawable) {
        load(imageView, resId, thumbnailResId, placeholderDrawable, errorDrawable, null);
    }

    /**
     * The resource-id overloads all end here.
     */
    public static void load(ImageView imageView, @DrawableRes int resId, @DrawableRes int thumbnailResId,
                            Drawable placeholderDrawable, Drawable errorDrawable, OnLoadListener listener) {
        execute(createRequest(imageView.getContext(), resId, thumbnailResId),
                imageView, placeholderDrawable, errorDrawable, listener);
    }

    public static void load(ImageView imageView, String url) {
        load(imageView, url, null);
    }

    public static void load(ImageView imageView, String url, String thumbnailUrl) {
        load(imageView, url, thumbnailUrl, null, null);
    }

    public static void load(ImageView imageView, String url,
                            @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
        load(imageView, url, null, placeholderResId, errorResId);
    }

    public static void load(ImageView imageView, String url, String thumbnailUrl,
                            @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
        Context context = imageView.getContext();
        load(imageView, url, thumbnailUrl,
                ContextCompat.getDrawable(context, placeholderResId),
                ContextCompat.getDrawable(context, errorResId));
    }

    public static void load(ImageView imageView, String url,
                            Drawable placeholderDrawable, Drawable errorDrawable) {
        load(imageView, url, null, placeholderDrawable, errorDrawable);
    }

    public static void load(ImageView imageView, String url, String thumbnailUrl,
                            Drawable placeholderDrawable, Drawable errorDrawable) {
        load(imageView, url, thumbnailUrl, placeholderDrawable, errorDrawable, null);
    }

    /**
     * The string overloads end here. An empty or null thumbnail URL becomes a null Uri, so
     * createRequest adds no thumbnail request.
     */
    public static void load(ImageView imageView, String url, String thumbnailUrl,
                            Drawable placeholderDrawable, Drawable errorDrawable, OnLoadListener listener) {
        Uri uri = Uris.parseNoThrow(url);
        Uri thumbnailUri = !TextUtils.isEmpty(thumbnailUrl) ? Uris.parseNoThrow(thumbnailUrl) : null;
        execute(createRequest(imageView.getContext(), uri, thumbnailUri),
                imageView, placeholderDrawable, errorDrawable, listener);
    }

    public static void load(ImageView imageView, Uri uri) {
        load(imageView, uri, null);
    }

    public static void load(ImageView imageView, Uri uri, Uri thumbnailUri) {
        load(imageView, uri, thumbnailUri, null, null);
    }

    public static void load(ImageView imageView, Uri uri,
                            @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
        load(imageView, uri, null, placeholderResId, errorResId);
    }

    public static void load(ImageView imageView, Uri uri, Uri thumbnailUri,
                            @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
        Context context = imageView.getContext();
        load(imageView, uri, thumbnailUri,
                ContextCompat.getDrawable(context, placeholderResId),
                ContextCompat.getDrawable(context, errorResId));
    }

    public static void load(ImageView imageView, Uri uri,
                            Drawable placeholderDrawable, Drawable errorDrawable) {
        load(imageView, uri, null, placeholderDrawable, errorDrawable);
    }

    public static void load(ImageView imageView, Uri uri, Uri thumbnailUri,
                            Drawable placeholderDrawable, Drawable errorDrawable) {
        load(imageView, uri, thumbnailUri, placeholderDrawable, errorDrawable, null);
    }

    /**
     * The Uri overloads end here, and so does the string path once its strings are parsed.
     */
    public static void load(ImageView imageView, Uri uri, Uri thumbnailUri,
                            Drawable placeholderDrawable, Drawable errorDrawable, OnLoadListener listener) {
        execute(createRequest(imageView.getContext(), uri, thumbnailUri),
                imageView, placeholderDrawable, errorDrawable, listener);
    }

    /**
     * Glide is bound to the application context, so the request is not tied to an Activity's
     * lifecycle.
     */
    private static RequestBuilder<Drawable> createRequest(Context context, Uri uri, Uri thumbnailUri) {
        RequestManager manager = Glide.with(context.getApplicationContext());

        // Both checks must hold, so a local video Uri takes the plain load path; the early return
        // means any thumbnail Uri is ignored for a remote video.
        if (Uris.isUrl(context, uri) && Uris.isVideoUri(context, uri)) {
            return manager.load(new VideoUri(uri));
        }

        RequestBuilder<Drawable> request = manager.load(uri);
        if (thumbnailUri != null) {
            return request.thumbnail(manager.load(thumbnailUri));
        }
        return request;
    }

    /**
     * Only -1 means no thumbnail; any other value, including 0, is loaded as a thumbnail resource.
     */
    private static RequestBuilder<Drawable> createRequest(Context context,
                                                    @DrawableRes int resId,
                                                    @DrawableRes int thumbnailResId) {
        RequestManager manager = Glide.with(context.getApplicationContext());
        RequestBuilder<Drawable> request = manager.load(resId);
        if (thumbnailResId != -1) {
            return request.thumbnail(manager.load(thumbnailResId));
        }
        return request;
    }

    private static void execute(RequestBuilder<Drawable> request,
                                final ImageView imageView,
                                Drawable placeholderDrawable, Drawable errorDrawable,
                                @Nullable final OnLoadListener listener) {
        Context context = imageView.getContext();

        // Null drawables are swapped for the class defaults, resolved with the view's own context
        // and therefore its theme.
        if (placeholderDrawable == null) {
            placeholderDrawable = ContextCompat.getDrawable(context, DEFAULT_PLACEHOLDER_DRAWABLE);
        }

        if (errorDrawable == null) {
            errorDrawable = ContextCompat.getDrawable(context, DEFAULT_ERROR_DRAWABLE);
        }

        request = request.placeholder(placeholderDrawable).error(errorDrawable);
        if (!isAnimationSupported(imageView)) {
            // skip animations for views that don't support them
            request = request.dontAnimate();
        }

        // With a listener, a DrawableImageViewTarget subclass is used in which each callback calls
        // super first. Glide has therefore updated the view before the listener sees the same
        // drawable, and getView() returns the wrapped ImageView.
        if (listener != null) {
            request.into(new DrawableImageViewTarget(imageView) {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    listener.onLoadStarted(getView(), placeholder);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    listener.onLoadFailed(getView(), errorDrawable);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    listener.onLoadCleared(getView(), placeholder);
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    super.onResourceReady(resource, transition);
                    listener.onResourceReady(getView(), resource);
                }
            });
        } else {
            // Without a listener, Glide's own ImageView target is used, which also applies options
            // matching the view's scale type.
            request.into(imageView);
        }
    }

    /**
     * Views that do not implement ViewFeatures are treated as supporting animation; only views
     * that implement it can opt out.
     */
    private static boolean isAnimationSupported(ImageView imageView) {
        return !(imageView instanceof ViewFeatures) || ((ViewFeatures) imageView).isAnimationSupported();
    }

    /**
     * Blocks the calling thread until the Bitmap is decoded and returns null on interruption or
     * failure; Glide's future rejects this wait on the main thread.
     */
    public static Bitmap loadAsBitmap(Context context, @DrawableRes int resId) {
        return executeSync(createBitmapRequest(context, resId));
    }

    private static RequestBuilder<Bitmap> createBitmapRequest(Context context, @DrawableRes int resId) {
        return Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(resId);
    }

    public static Bitmap loadAsBitmap(Context context, String url) {
        // The URL string goes through Uris.parseNoThrow, as in the ImageView path.
        return executeSync(createBitmapRequest(context, Uris.parseNoThrow(url)));
    }

    public static Bitmap loadAsBitmap(Context context, Uri uri) {
        return executeSync(createBitmapRequest(context, uri));
    }

    /**
     * Mirrors the Drawable path by wrapping a remote video Uri in VideoUri; no thumbnail applies
     * here.
     */
    private static RequestBuilder<Bitmap> createBitmapRequest(Context context, Uri uri) {
        RequestManager manager = Glide.with(context.getApplicationContext());

        if (Uris.isUrl(context, uri) && Uris.isVideoUri(context, uri)) {
            return manager.asBitmap()
                    .load(new VideoUri(uri));
        }

        return manager.asBitmap()
                .load(uri);
    }

    /**
     * SIZE_ORIGINAL in both dimensions asks Glide for the source's full size rather than a
     * view-fitted one, so large images cost memory in proportion.
     */
    private static Bitmap executeSync(RequestBuilder<Bitmap> request) {
        try {
            return request.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // This line is reached only after a logged exception, so callers must handle null.
        return null;
    }
}
