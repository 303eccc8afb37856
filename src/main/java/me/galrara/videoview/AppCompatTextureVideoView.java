/*
 * Wraps a TextureVideoView so that it drives an AppCompatMediaController from player events and
 * touches. In init the view installs its own prepared, info and error listeners on the superclass.
 * Those listeners update the controller, report buffering to a PlaybackCallback, and then forward
 * to the listeners callers passed through the overridden setters, which only store them. start,
 * pause and ACTION_DOWN touches also show or hide the attached controller. Every controller action
 * is skipped while no controller is attached.
 */
package me.galrara.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sprylab.android.widget.TextureVideoView;

public class AppCompatTextureVideoView extends TextureVideoView {

    /**
     * Told of buffering start and end by mInfoListener, but only while a controller is attached,
     * because that listener checks the controller first.
     */
    private PlaybackCallback mPlaybackCallback;

    private AppCompatMediaController mMediaController;

    /**
     * Installed on the superclass by init; it enables the controller, applies the
     * show-when-prepared choice and then hands off to the caller's prepared listener.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }

            // Both branches behave alike, except that a player that is not playing gets show(0)
            // and one already playing gets show().
            if (!isPlaying()) {
                if (mMediaController != null) {
                    // When the flag is false the controller is not made visible; if it is already
                    // shown, only its pause/play state is refreshed.
                    if (mWillMediaControllerShowWhenPrepared) {
                        mMediaController.show(0);
                    } else if (mMediaController.isShown()) {
                        mMediaController.updatePausePlay();
                    }
                }
            } else if (mMediaController != null) {
                if (mWillMediaControllerShowWhenPrepared) {
                    mMediaController.show();
                } else if (mMediaController.isShown()) {
                    mMediaController.updatePausePlay();
                }
            }

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
        }
    };

    /**
     * Reaches the player only from API 17 up (see init); below that, neither buffering callbacks
     * nor the caller's info listener ever run.
     */
    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mMediaController != null) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (mPlaybackCallback != null) {
                            mPlaybackCallback.onBufferingStart();
                        }
                        mMediaController.show(0);
                        break;
                    // The first rendered frame counts as the end of buffering, so a buffering
                    // state started before playback is cleared once video appears.
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (mPlaybackCallback != null) {
                            mPlaybackCallback.onBufferingEnd();
                        }
                        mMediaController.show();
                        break;
                }
                // Runs for every info code, including codes the switch does not handle.
                mMediaController.updatePausePlay();
            }

            // The caller's return value is not used; this listener returns true whatever it says.
            if (mOnInfoListener != null) {
                if (mOnInfoListener.onInfo(mp, what, extra)) {
                    // manually handle
                }
            }

            return true;
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // On error the controller is shown with show(0) and its pause/play state refreshed
            // before the caller hears of it.
            if (mMediaController != null) {
                mMediaController.show(0);
                mMediaController.updatePausePlay();
            }

            // With no caller error listener, false is returned to the player.
            return mOnErrorListener != null ? mOnErrorListener.onError(mp, what, extra) : false;
        }
    };

    /**
     * Filled only by the overridden setters below; null means nothing is forwarded.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public AppCompatTextureVideoView(Context context) {
        super(context);
        // Java runs the field initializers after super returns, so the anonymous listeners already
        // exist when init registers them.
        init();
    }

    public AppCompatTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppCompatTextureVideoView(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Taking over handling the callback from MediaPlayer
     */
    private void init() {
        // The super. calls skip this class's overrides, which would only store the listener
        // instead of registering it with the player.
        super.setOnPreparedListener(mPreparedListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.setOnInfoListener(mInfoListener);
        }

        super.setOnErrorListener(mErrorListener);
    }

    /**
     * Links both ways: the controller gets this view as its player. Passing null detaches only on
     * this side.
     */
    public void setAppCompatMediaController(AppCompatMediaController controller) {

        mMediaController = controller;

        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    @Override
    public void start() {
        super.start();
        // Playing uses the plain show(); pause passes true to get show(0).
        updateMediaControllerState(false);
    }

    private void updateMediaControllerState(boolean showLonger) {
        if (mMediaController != null) {
            if (showLonger) {
                mMediaController.show(0);
            } else {
                mMediaController.show();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        updateMediaControllerState(true);
    }

    /**
     * Controlling the visibility of the copy of media control
     *
     * @param event motion event
     * @return super class' method's return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press toggles the controller; every event still goes to the superclass,
        // whose result is returned.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mMediaController != null) {
                toggleMediaControlsCompatVisibility();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called only when mMediaController is non-null. While playing it toggles hide()/show(); when
     * not playing it always calls show(0) and never hides.
     */
    private void toggleMediaControlsCompatVisibility() {
        if (isPlaying() && mMediaController.isShowing()) {
            mMediaController.hide();
        } else if (isPlaying()) {
            mMediaController.show();
        } else {
            mMediaController.show(0);
        }
    }

    /**
     * Defaults to false and is read only in mPreparedListener, so it must be set before
     * preparation completes to take effect.
     */
    private boolean mWillMediaControllerShowWhenPrepared;

    public void setWillMediaControllerShowWhenPrepared(boolean willShow) {
        mWillMediaControllerShowWhenPrepared = willShow;
    }

    /* Listeners */

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Stores instead of registering, so the internal listener stays installed and passes
        // events on to this one.
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        mPlaybackCallback = callback;
    }

    public interface PlaybackCallback {
        void onBufferingStart();
        void onBufferingEnd();
    }
}
