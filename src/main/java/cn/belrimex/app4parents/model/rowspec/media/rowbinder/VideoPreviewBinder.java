/*
 * Shows a muted, looping video preview under a loading or error overlay driven by a State. The
 * binder wires the overlay's error button to a caller-supplied retry action; on bind a holder
 * applies the spec's state, then plays from the spec's saved position if the video file exists.
 * suspend saves the position and flags the holder, and resume reopens only when that flag is set.
 */
package cn.belrimex.app4parents.model.rowspec.media.rowbinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.rowspec.media.VideoPreviewSpec;

import me.galrara.emptylayout.EmptyLayout;
import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.repository.State;
import me.galrara.utils.app.DocumentCompat;
import me.galrara.videoview.AppCompatTextureVideoView;

import mva3.adapter.ItemViewHolder;

public class VideoPreviewBinder extends BaseDetailsFragment.RowBinder<VideoPreviewSpec, VideoPreviewBinder.ViewHolder> {

    private final Runnable mRetryDownload;

    public VideoPreviewBinder(Runnable retryDownload) {
        mRetryDownload = retryDownload;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        final ViewHolder holder = ViewHolder.create(parent);
        // Wired once per holder, since the retry action does not depend on which spec is shown.
        holder.emptyLayout.setOnErrorButtonClickListener(v -> mRetryDownload.run());
        return holder;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, VideoPreviewSpec item) {
        holder.bind(item);
    }

    @Override
    public boolean canBindData(Object data) {
        return data instanceof VideoPreviewSpec;
    }

    // static function
    public static VideoPreviewBinder create(Runnable retryDownload) {
        return new VideoPreviewBinder(retryDownload);
    }

    public static class ViewHolder extends ItemViewHolder<VideoPreviewSpec> {

        VideoPreviewSpec spec;

        boolean shouldReopenVideo;

        AppCompatTextureVideoView videoPreview;
        EmptyLayout emptyLayout;

        static ViewHolder create(ViewGroup parent) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_video_preview, parent, false);
            return new ViewHolder(itemView);
        }

        ViewHolder(View itemView) {
            super(itemView);

            videoPreview = itemView.findViewById(R.id.preview);
            // Mute and loop are set when the player is handed over on prepare, so they apply to
            // every video this view loads.
            videoPreview.setOnPreparedListener(mp -> {
                mp.setVolume(0F, 0F);
                mp.setLooping(true);
            });

            emptyLayout = itemView.findViewById(android.R.id.empty);
        }

        void bind(VideoPreviewSpec spec) {
            this.spec = spec;

            // setState writes the state back into the spec, so here it only refreshes the overlay.
            setState(spec.state);

            final Context context = itemView.getContext();
            final File videoFile = DocumentCompat.getFile(context, spec.videoUri);
            // If the file is absent, nothing plays and the row shows only the overlay.
            if (videoFile.exists()) {
                videoPreview.setVideoURI(spec.videoUri);
                videoPreview.seekTo(spec.expectedPlaybackPosition);
                videoPreview.start();
            }
        }

        public void start() {
            videoPreview.start();
        }

        public void pause() {
            videoPreview.pause();
        }

        public void resume() {
            // Without a prior suspend this does nothing; after reopening, the saved position is
            // reset to 0 so a later bind starts from the beginning.
            if (shouldReopenVideo) {
                videoPreview.resume();
                videoPreview.seekTo(spec.expectedPlaybackPosition);
                shouldReopenVideo = false;
                spec.expectedPlaybackPosition = 0;
            }
        }

        public void suspend() {
            // The position goes into the spec before suspending so resume can seek back to it, for
            // example 4500 ms.
            spec.expectedPlaybackPosition = videoPreview.getCurrentPosition();
            videoPreview.suspend();
            shouldReopenVideo = true;
        }

        public void stopPlayback() {
            videoPreview.stopPlayback();
        }

        public void setState(State state) {
            spec.state = state;
            // Running wins over error: a state that is both shows loading, and only when neither
            // holds is the overlay hidden.
            if (state.isRunning()) {
                emptyLayout.showLoading();
            } else if (state.hasError()) {
                emptyLayout.showError();
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }
}
