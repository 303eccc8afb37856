package me.galrara.videoview;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Playback controls laid out in the view tree (unlike the platform MediaController, which lives in
 * its own window): a play/pause button, a seek bar and the current and total time. The whole
 * controller shows and hides, and tells its listeners when it does.
 */
public class AppCompatMediaController extends FrameLayout {

    /**
     * Milliseconds of inactivity before show() hides the controller again.
     */
    private static final int sDefaultTimeout = 3000;

    private MediaController.MediaPlayerControl mPlayer;

    private ImageView mPauseButton;
    private ProgressBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;

    private boolean mShowing;
    private boolean mDragging;

    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public AppCompatMediaController(Context context) {
        super(context);
        init();
    }

    public AppCompatMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppCompatMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The controls come from R.layout.audiocontroller: pause (ImageView or ImageButton), progress
     * (ProgressBar or SeekBar), time and time_current (TextView); each one is optional. The
     * controller starts hidden.
     */
    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.audiocontroller, this, false);
        addView(root);

        mPauseButton = root.findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(v -> doPauseResume());
        }

        mProgress = root.findViewById(R.id.progress);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                ((SeekBar) mProgress).setOnSeekBarChangeListener(mSeekListener);
            }
            // A fixed 0–1000 scale; setProgress and the seek listener convert to milliseconds.
            mProgress.setMax(1000);
        }

        mEndTime = root.findViewById(R.id.time);
        mCurrentTime = root.findViewById(R.id.time_current);

        setVisibility(GONE);
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Show the controller with the default timeout.
     */
    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * Show the controller; it hides after timeout milliseconds, or stays until hide() when the
     * timeout is 0. Every call restarts the timeout.
     */
    public void show(int timeout) {
        if (!mShowing) {
            setVisibility(VISIBLE);
            disableUnsupportedButtons();
            mShowing = true;
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
        setProgress();
        updatePausePlay();
        // Restarts the progress loop, which stops by itself while paused.
        post(mShowProgress);

        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        if (mShowing) {
            removeCallbacks(mShowProgress);
            removeCallbacks(mFadeOut);
            setVisibility(GONE);
            mShowing = false;
            if (mHiddenListener != null) {
                mHiddenListener.onHidden();
            }
        }
    }

    private final Runnable mFadeOut = this::hide;

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            setProgress();
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                postDelayed(mShowProgress, 1000 - (mPlayer.getCurrentPosition() % 1000));
            }
        }
    };

    private void disableUnsupportedButtons() {
        if (mPlayer == null) {
            return;
        }
        if (mPauseButton != null && !mPlayer.canPause()) {
            mPauseButton.setEnabled(false);
        }
        if (mProgress != null && !mPlayer.canSeekBackward() && !mPlayer.canSeekForward()) {
            mProgress.setEnabled(false);
        }
    }

    private void setProgress() {
        if (mPlayer == null || mDragging) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                // long avoids overflow: 90000 of 180000 ms gives 500.
                mProgress.setProgress((int) (1000L * position / duration));
            }
            mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        }
        if (mEndTime != null) {
            mEndTime.setText(stringForTime(duration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }
    }

    private static String stringForTime(int millis) {
        return DateUtils.formatElapsedTime(Math.max(millis, 0) / 1000);
    }

    public void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.pause);
            mPauseButton.setContentDescription(
                    getContext().getString(R.string.lockscreen_transport_pause_description));
        } else {
            mPauseButton.setImageResource(R.drawable.play);
            mPauseButton.setContentDescription(
                    getContext().getString(R.string.lockscreen_transport_play_description));
        }
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            // Paused controls stay up; resuming brings back the timeout.
            show(0);
        } else {
            mPlayer.start();
            show(sDefaultTimeout);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Kept up while touched.
                show(0);
                break;
            case MotionEvent.ACTION_UP:
                if (mPlayer != null && mPlayer.isPlaying()) {
                    show(sDefaultTimeout);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mPlayer != null && mPlayer.isPlaying()) {
                    hide();
                }
                break;
            default:
                break;
        }
        // Touches on the controls never reach the video underneath.
        return true;
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            show(0);
            mDragging = true;
            removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            long newPosition = (long) mPlayer.getDuration() * progress / 1000L;
            mPlayer.seekTo((int) newPosition);
            if (mCurrentTime != null) {
                mCurrentTime.setText(stringForTime((int) newPosition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            // show() resets the progress, the button and the timeout.
            show(sDefaultTimeout);
        }
    };

    /**
     * The video views enable the controller once their media is prepared.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        if (enabled) {
            disableUnsupportedButtons();
        }
        super.setEnabled(enabled);
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }
}
