package cn.belrimex.app4parents.model.rowspec.media;

import android.net.Uri;

import me.galrara.repository.State;

/**
 * Row data for a video preview (see VideoPreviewBinder): the local video, its download state and
 * the position to resume playback from.
 */
public class VideoPreviewSpec {

    public Uri videoUri;

    public State state = State.FINISHED;

    public int expectedPlaybackPosition;

    public VideoPreviewSpec(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public static VideoPreviewSpec create(Uri videoUri) {
        return new VideoPreviewSpec(videoUri);
    }
}
