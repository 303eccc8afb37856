/*
 * Extends a texture-backed video view so that an optional FitMediaController follows playback. At
 * construction the view installs its own prepared, info and error listeners on the superclass.
 * Listeners set by callers are kept in fields, and the internal listeners call them after updating
 * the controller. A touch-down toggles the controller, and prepare, info and error events show or
 * refresh it. setMediaController links the two both ways by handing the controller this view as
 * its player.
 */
package fit.knowhatodo.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sprylab.android.widget.TextureVideoView;

public class FitTextureVideoView extends TextureVideoView {

    /**
     * Null until setMediaController is called, and every use checks for null, so playback works
     * without a controller.
     */
    private FitMediaController mMediaController;

    /**
     * Caller-supplied listener, stored instead of being passed to the superclass so the internal
     * wrapper stays registered; null means nothing is forwarded.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public FitTextureVideoView(Context context) {
        super(context);
        init();
    }

    public FitTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FitTextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from every constructor. The calls go to super explicitly because the overridden setters
     * below only store caller listeners. The info listener is attached only on API 17 and up, so
     * on older devices neither the controller refresh nor mOnInfoListener fires for info events.
     */
    private void init() {
        super.setOnPreparedListener(mPreparedListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.setOnInfoListener(mInfoListener);
        }

        super.setOnErrorListener(mErrorListener);
    }

    public void setMediaController(FitMediaController controller) {
        mMediaController = controller;

        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles, so a tap toggles once rather than once per move event; the
        // event still reaches super.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
            toggleMediaControlsCompatVisibility();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Three cases: playing with the controller showing hides it; playing with it not showing calls
     * show(); paused or stopped calls show(0).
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

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The controller is enabled here, once the media is prepared.
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
                mMediaController.show();
            }

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
        }
    };

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mMediaController != null) {
                // 3: video rendering started, 702: buffering ended
                if ((what == 3 || what == 702) && mMediaController.isShowing()) {
                    mMediaController.show();
                }
                mMediaController.updatePausePlay();
            }

            if (mOnInfoListener != null) {
                if (mOnInfoListener.onInfo(mp, what, extra)) {
                }
            }

            // Reports the event as handled whatever the caller's listener returns.
            return true;
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mMediaController != null) {
                mMediaController.show(0);
                mMediaController.updatePausePlay();
            }

            // Returns false when no caller listener is set, and otherwise the caller's result.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    /**
     * Stores the listener only; the wrapper installed in init forwards to it after updating the
     * controller.
     */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }
}
