/*
 * Builds a composite video widget by inflating a layout that holds a thumbnail, a buffering
 * indicator and an AppCompatVideoView. Most public methods just delegate to that video view. The
 * layout installs its own PlaybackCallback on the video view. That callback shows the buffering
 * indicator while buffering, hides it afterwards, and relays both events to a caller's callback.
 * Those events arrive only when an AppCompatMediaController is attached and the device runs API 17
 * or higher, because the video view's info listener requires both. Presses on the layout itself
 * are forwarded to the video view so they toggle the controller too.
 */
package me.galrara.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

public class VideoLayout extends FrameLayout {

    private final static String TAG = "VideoLayout";

    private AppCompatVideoView mVideoView;

    private View mBufferingView;
    private ImageView mThumbnailImage;

    /**
     * The caller's callback, told after the buffering indicator changes; null means only the
     * indicator reacts.
     */
    private AppCompatVideoView.PlaybackCallback mPlaybackCallback;

    public VideoLayout(Context context) {
        super(context);
        init();
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoLayout(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoLayout(Context context, AttributeSet attrs,
                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The inflated layout must contain these ids with matching types, or the casts throw; a
     * missing video view fails with a null dereference at setPlaybackCallback.
     */
    private void init() {
        // layout
        View.inflate(getContext(), R.layout.video_layout, this);
        mThumbnailImage = (ImageView) findViewById(R.id.video_thumbnail);
        mBufferingView = findViewById(R.id.video_buffering);

        mVideoView = (AppCompatVideoView) findViewById(R.id.video_view);
        // mMyPlaybackCallback is already set here: its field initializer runs before any
        // constructor body, though it appears later in the class.
        mVideoView.setPlaybackCallback(mMyPlaybackCallback);
        // for toggling media controller's visibility at VideoLayout's onTouchEvent()
        mVideoView.setClickable(true);
    }

    public void setVideoURI(Uri uri) {
        mVideoView.setVideoURI(uri);
    }

    public void setVideoPath(String path) {
        mVideoView.setVideoPath(path);
    }

    private MediaController mMediaController;
    private AppCompatMediaController mAppCompatMediaController;

    /**
     * Hands the platform MediaController to the video view; the buffering indicator does not
     * depend on it.
     */
    public void setMediaController(MediaController mediaController) {
        mVideoView.setMediaController(mediaController);
        mMediaController = mediaController;
    }

    /**
     * This controller is what enables buffering callbacks, and so the buffering indicator, in the
     * video view.
     */
    public void setAppCompatMediaController(AppCompatMediaController mediaController) {
        mVideoView.setAppCompatMediaController(mediaController);
        mAppCompatMediaController = mediaController;
    }

    /**
     * The video view stores this and calls it after its own prepared handling; the info and error
     * setters below work the same way.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        mVideoView.setOnPreparedListener(onPreparedListener);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        mVideoView.setOnInfoListener(onInfoListener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        mVideoView.setOnErrorListener(onErrorListener);
    }

    public void setPlaybackCallback(AppCompatVideoView.PlaybackCallback callback) {
        mPlaybackCallback = callback;
    }

    /**
     * mBufferingView is assigned in init before the video view can report buffering, so the
     * visibility calls below have a target.
     */
    private AppCompatVideoView.PlaybackCallback mMyPlaybackCallback =
            new AppCompatVideoView.PlaybackCallback() {
        @Override
        public void onBufferingStart() {
            mBufferingView.setVisibility(VISIBLE);
            // call back inner callback
            if (mPlaybackCallback != null) {
                mPlaybackCallback.onBufferingStart();
            }
        }

        @Override
        public void onBufferingEnd() {
            // GONE rather than INVISIBLE, so the indicator takes no layout space once buffering
            // ends.
            mBufferingView.setVisibility(GONE);
            // call back inner callback
            if (mPlaybackCallback != null) {
                mPlaybackCallback.onBufferingEnd();
            }
        }
    };

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        mVideoView.setOnCompletionListener(onCompletionListener);
    }

    public int getDuration() { return mVideoView.getDuration(); }

    public int getCurrentPosition() { return mVideoView.getCurrentPosition(); }

    public int getBufferPercentage() { return mVideoView.getBufferPercentage(); }

    public int getAudioSessionId() { return mVideoView.getAudioSessionId(); }

    public boolean isPlaying() { return mVideoView.isPlaying(); }

    public boolean canPause() { return mVideoView.canPause(); }

    public boolean canSeekBackward() { return mVideoView.canSeekBackward(); }

    public boolean canSeekForward() { return mVideoView.canSeekForward(); }

    public void seekTo(int msec) { mVideoView.seekTo(msec); }

    public void start() { mVideoView.start(); }

    public void resume() { mVideoView.resume(); }

    public void stopPlayback() { mVideoView.stopPlayback(); }

    public void pause() { mVideoView.pause(); }

    public void suspend() { mVideoView.suspend(); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is forwarded, unchanged; if the video view consumes it, which its
        // clickable flag from init lets VideoView report, the layout stops there.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mVideoView.onTouchEvent(event)) {
                return true;
            }
        }

        // Every other action, and any press the video view did not consume, goes to FrameLayout's
        // own handling.
        return super.onTouchEvent(event);
    }
}
