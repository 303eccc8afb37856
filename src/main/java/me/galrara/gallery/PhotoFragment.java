/*
 * Shows a single gallery item, either a video that replays on completion or a zoomable image,
 * depending on what the path in the fragment arguments points to. onViewCreated inflates only one
 * of two view stubs, and later lifecycle and visibility callbacks look up the video view only when
 * isVideo() is true. Video playback follows getUserVisibleHint(): it starts when the page becomes
 * visible or resumes, pauses when it is hidden, and restarts on completion only while visible.
 * Clicks toggle the app bar together with immersive-sticky system UI, and the host activity is
 * notified when it implements OnImmersiveStickyModeListener.
 */
package me.galrara.gallery;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentActivity;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.piasy.biv.indicator.ProgressIndicator;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.github.piasy.biv.view.GlideImageViewFactory;
import com.sprylab.android.widget.TextureVideoView;

import java.io.File;

import me.galrara.appcompat.BaseActivity;
import me.galrara.fragment.BaseFragment;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.app.SystemUiVisibilityCompat;
import me.galrara.utils.net.Uris;

public class PhotoFragment extends BaseFragment {
    private static final String TAG = "PhotoFragment";

    /**
     * Keys the caller puts into the arguments bundle; the getters below read them back.
     */
    public static final String ARG_PHOTO_PATH = "photo_path";
    public static final String ARG_THUMBNAIL_PATH = "thumbnail_path";
    public static final String ARG_ALLOW_IMMERSIVE_STICKY_MODE = "allow_immersive_sticky_mode";

    /**
     * Set in onAttach only when the host activity implements the interface; otherwise it stays
     * null and toggles skip the callbacks.
     */
    private OnImmersiveStickyModeListener mOnImmersiveStickyModeListener;
    /**
     * Created lazily and kept across view recreations; it stays null when immersive mode is
     * disallowed, so the video delegate then gets a null click listener.
     */
    @Nullable private View.OnClickListener mVideoClickListener;
    @Nullable private MediaPlayer.OnCompletionListener mOnCompletionListener;

    /**
     * Returns null when the fragment has no arguments.
     */
    public String getPhotoPath() {
        Bundle args = getArguments();
        return args != null ? args.getString(ARG_PHOTO_PATH) : null;
    }

    public String getThumbnailPath() {
        Bundle args = getArguments();
        return args != null ? args.getString(ARG_THUMBNAIL_PATH) : null;
    }

    /**
     * Defaults to true both when there is no arguments bundle and when the key is absent.
     */
    public boolean allowImmersiveStickyMode() {
        Bundle args = getArguments();
        return args == null || args.getBoolean(ARG_ALLOW_IMMERSIVE_STICKY_MODE, true);
    }

    /**
     * Recomputed on every call from the photo path, which is parsed without throwing; it decides
     * which stub is inflated and whether visibility or resume calls touch a video view.
     */
    public boolean isVideo() {
        return Uris.isVideoUri(getContext(), Uris.parseNoThrow(getPhotoPath()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof OnImmersiveStickyModeListener) {
            mOnImmersiveStickyModeListener = (OnImmersiveStickyModeListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Exactly one stub is inflated, so R.id.videoView exists only on this branch.
        if (isVideo()) {
            ((ViewStub) view.findViewById(R.id.videoViewStub)).inflate();
            final TextureVideoView videoView = view.findViewById(R.id.videoView);
            videoView.setVideoPath(getPhotoPath());

            ensureOnCompletionListener();
            videoView.setOnCompletionListener(mOnCompletionListener);

            // Clicks go to a separate delegate view rather than to the video view itself.
            View delegate = view.findViewById(R.id.videoViewDelegate);
            ensureVideoClickListener();
            delegate.setOnClickListener(mVideoClickListener);

            // An off-screen page does not start here; setUserVisibleHint(true) or onResume starts
            // it later.
            if (getUserVisibleHint()) {
                videoView.start();
            }
        } else {
            ((ViewStub) view.findViewById(R.id.photoViewStub)).inflate();
            final BigImageView photoView = view.findViewById(R.id.photoView);
            String photoPath = getPhotoPath();
            String thumbnailPath = getThumbnailPath();
            final Uri uri = Uris.parseNoThrow(photoPath);
            final Uri thumbnailUri = Uris.parseNoThrow(thumbnailPath);
            photoView.setImageViewFactory(new GlideImageViewFactory());
            photoView.setImageLoaderCallback(new ImageLoader.Callback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCacheHit(int imageType, File image) {

                }

                @Override
                public void onCacheMiss(int imageType, File image) {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFinish() {
                    // Both onFinish and onSuccess switch the subsampling view to EXIF orientation,
                    // so rotated photos display upright once loading ends.
                    photoView.getSSIV().setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
                }

                @Override
                public void onSuccess(File image) {
                    photoView.getSSIV().setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
                }

                @Override
                public void onFail(Exception error) {

                }
            });
            photoView.setProgressIndicator(new DefaultProgressIndicator());
            // The thumbnail Uri is passed first and the full image second; either may be null if
            // its path was missing or unparsable.
            photoView.showImage(thumbnailUri, uri);

            // When immersive mode is disallowed, the image gets no click listener at all.
            if (allowImmersiveStickyMode()) {
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleImmersiveStickyState();
                    }
                });
            }
        }
    }

    private void ensureVideoClickListener() {
        // Needs both conditions, so a disallowed fragment never creates the listener.
        if (allowImmersiveStickyMode() && mVideoClickListener == null) {
            mVideoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleImmersiveStickyState();
                }
            };
        }
    }

    private void ensureOnCompletionListener() {
        if (mOnCompletionListener == null) {
            // Replays the video while this page is visible.
            mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    View view = getView();
                    // getView() is null after the view is destroyed, and the hint check keeps a
                    // hidden page from replaying.
                    if (getUserVisibleHint() && view != null) {
                        ((TextureVideoView) view.findViewById(R.id.videoView)).start();
                    }
                }
            };
        }
    }

    /**
     * Uses app bar visibility as the current state: if the bar is showing, hide it, enable
     * immersive sticky and notify enter; otherwise do the reverse. The host must be a BaseActivity
     * for the cast.
     */
    private void toggleImmersiveStickyState() {
        BaseActivity activity = (BaseActivity) getActivity();
        Window window = activity.getWindow();
        if (AppBarCompat.isShowing(activity)) {
            AppBarCompat.hide(activity);
            SystemUiVisibilityCompat.setImmersiveStickyEnabled(window, true);
            if (mOnImmersiveStickyModeListener != null) {
                mOnImmersiveStickyModeListener.enterImmersiveStickyMode();
            }
        } else {
            AppBarCompat.show(activity);
            SystemUiVisibilityCompat.setImmersiveStickyEnabled(window, false);
            if (mOnImmersiveStickyModeListener != null) {
                mOnImmersiveStickyModeListener.exitImmersiveStickyMode();
            }
        }
    }

    /**
     * May run before the view exists; then nothing happens, and onViewCreated starts playback if
     * the page is visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        View v = getView();
        if (v != null && isVideo()) {
            TextureVideoView videoView = v.findViewById(R.id.videoView);
            if (isVisibleToUser) {
                videoView.start();
            } else {
                videoView.pause();
            }
        }
    }

    /**
     * Restarts playback when returning to the screen, but only for the visible video page.
     */
    @Override
    public void onResume() {
        super.onResume();
        View v = getView();
        if (v != null && getUserVisibleHint() && isVideo()) {
            TextureVideoView videoView = v.findViewById(R.id.videoView);
            videoView.start();
        }
    }

    /**
     * getView must run before onStart because it is what assigns mProgressBar.
     */
    private static class DefaultProgressIndicator implements ProgressIndicator {
        private ContentLoadingProgressBar mProgressBar;

        @Override
        public View getView(BigImageView parent) {
            return mProgressBar = (ContentLoadingProgressBar) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.photo_view_loading_indicator, parent, false);
        }

        @Override
        public void onStart() {
            mProgressBar.show();
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Implemented by the host activity to learn when the fragment enters or leaves immersive
     * sticky mode.
     */
    public interface OnImmersiveStickyModeListener {
        void enterImmersiveStickyMode();
        void exitImmersiveStickyMode();
    }

}
