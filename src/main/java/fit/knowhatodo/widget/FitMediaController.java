/*
 * Custom playback controller that wraps an inflated control layout and keeps it in step with a
 * MediaPlayerControl and a StopwatchControl. onFinishInflate builds the controls. setMediaPlayer
 * and setStopwatch must then be called before show(), touches or the pause button are used,
 * because those paths call into both directly. show() fades the pause button in, refreshes
 * progress, icon and stopwatch text, starts a 10 ms progress loop and schedules hide() after a
 * timeout; hide() fades the button out. The seek bar works in per-mille of the duration, and
 * dragging it seeks the player while the progress loop is held off.
 */
package fit.knowhatodo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.belrimex.app4parents.R;

public class FitMediaController extends FrameLayout {

    /**
     * Playback source, queried for position, duration, buffering and playing state. It is null
     * until setMediaPlayer; setProgress and onTouchEvent check for null, while the other paths
     * call it directly.
     */
    private MediaController.MediaPlayerControl mPlayer;

    private TextView mDurationText;
    private CharSequence mPlayDescription;
    private CharSequence mPauseDescription;
    private Drawable mPlayDrawable;
    private Drawable mPauseDrawable;
    private ImageButton mPauseButton;
    private ImageButton mNextButton;
    private ImageButton mPrevButton;
    private ProgressBar mProgress;

    /**
     * Supplies the text shown in the duration view. The pause button pauses or starts it together
     * with the player.
     */
    private StopwatchControl mStopwatch;

    /**
     * Logical shown state. Only the pause button fades; the rest of the controls stay on screen.
     */
    private boolean mShowing;
    /**
     * True while the user drags the seek bar. setProgress then returns 0 without touching the bar,
     * so the thumb isn't pulled back under the finger.
     */
    private boolean mDragging;
    /**
     * Milliseconds before hide() runs after show() while playing.
     */
    private static final int sDefaultTimeout = 3000;

    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    /**
     * The running fade, kept so the next fade can start from its current alpha. The base duration
     * is the platform's short animation time.
     */
    private ObjectAnimator mVisibilityAnimator;
    private long mVisibilityAnimatorDuration;

    /**
     * Set by setPrevNextListeners. If that ran before inflation, initControllerView leaves next
     * and prev visible instead of hiding them.
     */
    private boolean mListenersSet;
    private View.OnClickListener mNextListener;
    private View.OnClickListener mPrevListener;

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    /**
     * Caller-supplied clock shown beside the progress bar. getFormattedMillis is read on every
     * show and on each 10 ms progress tick while playing.
     */
    public interface StopwatchControl {

        /**
         * @return the stopwatch time, in milliseconds.
         */
        long getMillis();

        /**
         * Get formatted time value to display continuously.
         *
         * @return a formatted time string to be displayed by {@link TextView}
         */
        CharSequence getFormattedMillis();

        void pause();

        void start();
    }

    public FitMediaController(Context context) {
        super(context);
        init(context);
    }

    public FitMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FitMediaController(Context context, AttributeSet attrs, int definedStyleAttr) {
        super(context, attrs, definedStyleAttr);
        init(context);
    }

    public FitMediaController(Context context, AttributeSet attrs, int definedStyleAttr, int definedStyleRes) {
        super(context, attrs, definedStyleAttr, definedStyleRes);
        init(context);
    }

    private void init(Context context) {
        Resources resources = getResources();
        mVisibilityAnimatorDuration = resources.getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * The control fields stay null until this runs, so setters that touch views must be called
     * after inflation.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        View v = makeControllerView();
        initControllerView(v);
        addView(v);
    }

    /**
     * The pause/play icon is refreshed at once, so a non-null player is expected when the layout
     * has a pause button.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * The duration text is updated immediately, so the stopwatch must be non-null and the view
     * already inflated.
     */
    public void setStopwatch(StopwatchControl stopwatch) {
        mStopwatch = stopwatch;
        setStopwatchDuration();
    }

    public void setStopwatchDuration() {
        mDurationText.setText(mStopwatch.getFormattedMillis());
    }

    /**
     * The view is inflated without attaching, since onFinishInflate adds the returned view itself.
     */
    protected View makeControllerView() {
        return ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fit_media_controller, this, false);
    }

    protected void initControllerView(View root) {
        Context context = getContext();

        mPlayDescription = context.getString(R.string.play);
        mPauseDescription = context.getString(R.string.pause);
        mPlayDrawable = ContextCompat.getDrawable(context, R.drawable.ic_mediacontroller_play);
        mPauseDrawable = ContextCompat.getDrawable(context, R.drawable.ic_mediacontroller_pause);

        // The button starts GONE and only appears through the fade started in show().
        mPauseButton = root.findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.setVisibility(GONE);
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mNextButton = root.findViewById(R.id.next);
        if (mNextButton != null && !mListenersSet) {
            mNextButton.setVisibility(View.GONE);
        }

        mPrevButton = root.findViewById(me.galrara.webkit.R.id.prev);
        if (mPrevButton != null && !mListenersSet) {
            mPrevButton.setVisibility(View.GONE);
        }

        // A max of 1000 makes progress per-mille: 30000 ms of a 120000 ms track gives 250, and a
        // 50% buffer gives a secondary value of 500.
        mProgress = root.findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            mProgress.setMax(1000);
        }

        mDurationText = root.findViewById(R.id.duration);

        // Wires any listeners set earlier. A button without a listener stays disabled.
        installPrevNextListeners();
    }

    /**
     * Show the controller with the default timeout.
     */
    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * Disable pause or seek buttons if the stream cannot be paused or seeked.
     */
    private void disableUnsupportedButtons() {
        // This only ever disables; re-enabling a control goes through setEnabled. The bar is
        // disabled only when neither seek direction is supported.
        try {
            if (mPauseButton != null && !mPlayer.canPause()) {
                mPauseButton.setEnabled(false);
            }
            if (mProgress != null && !mPlayer.canSeekBackward() && !mPlayer.canSeekForward()) {
                mProgress.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError e) {
            // We were given an old version of the interface, that doesn't have
            // the canPause/canSeekXYZ methods. This is OK, it just means we
            // assume the media can be paused and seeked, and so we don't disable
            // the buttons.
        }
    }

    /**
     * Show the controller on screen. It will go away
     * automatically after 'timeout' milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show
     *                the controller until hide() is called.
     */
    public void show(int timeout) {
        // The one-time steps (focus, unsupported-button checks, fade-in, shown callback) run only
        // on a hidden-to-shown change; the refresh below runs on every call.
        if (!mShowing) {
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            disableUnsupportedButtons();

            ensurePauseButtonShowAnimatorListener();
            startPauseButtonVisibilityAnimator(View.VISIBLE, mShowAnimatorListener);

            mShowing = true;
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
        setProgress();
        setStopwatchDuration();
        updatePausePlay();

        // cause the progress bar to be updated even if mShowing
        // was already true.  This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        post(mShowProgress);

        // Each call cancels the pending hide and starts a new countdown: show() at 0 ms and again
        // at 2000 ms hides at 5000 ms.
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    private Animator.AnimatorListener mShowAnimatorListener;

    /**
     * Created once and reused. It makes the button visible when the fade starts, since a finished
     * fade-out left it GONE.
     */
    private void ensurePauseButtonShowAnimatorListener() {
        if (mShowAnimatorListener == null) {
            mShowAnimatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mPauseButton.setVisibility(VISIBLE);
                }
            };
        }
    }

    private Animator.AnimatorListener mHideAnimatorListener;

    /**
     * Keeps the button visible while it fades, then sets it GONE so it takes no space and gets no
     * clicks.
     */
    private void ensurePauseButtonHideAnimatorListener() {
        if (mHideAnimatorListener == null) {
            mHideAnimatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mPauseButton.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mPauseButton.setVisibility(GONE);
                }
            };
        }
    }

    /**
     * A fade-in runs from the current alpha to 1 and a fade-out from 1 to 0, unless a fade is
     * already running.
     */
    private void startPauseButtonVisibilityAnimator(int newVisibility, Animator.AnimatorListener listener) {
        float current = mPauseButton.getAlpha();
        float delta = 1f;
        long duration = mVisibilityAnimatorDuration;

        float from = newVisibility == View.VISIBLE ? current : delta;
        float to = newVisibility == View.VISIBLE ? delta : 0f;

        // The previous animation may still be running; continue from its current value
        ObjectAnimator old = mVisibilityAnimator;
        mVisibilityAnimator = null;
        // Starting from the interrupted value avoids a jump. Listeners are removed before cancel
        // because cancel also fires onAnimationEnd, and an old hide listener would then set the
        // button GONE during a new fade-in.
        if (old != null) {
            float interrupted = (float) old.getAnimatedValue();
            old.removeAllListeners();
            old.cancel();
            // The duration is scaled by the remaining distance: with a 200 ms base, a fade-in
            // stopped at alpha 0.3 fades out in 200 * 0.3 = 60 ms.
            from = interrupted;
            // Calculate animation duration based on interrupted position and desired position
            duration = (long) (duration * Math.abs(to - from) / delta);
        }

        // Now we can start a new animation
        final ObjectAnimator animator = ObjectAnimator.ofFloat(mPauseButton, View.ALPHA,
                from, to);
        mVisibilityAnimator = animator;
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        if (mShowing) {
            // An IllegalArgumentException from the fade is printed, and the state still becomes
            // hidden, so the hidden callback fires either way.
            try {
                ensurePauseButtonHideAnimatorListener();
                startPauseButtonVisibilityAnimator(GONE, mHideAnimatorListener);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            mShowing = false;
            if (mHiddenListener != null) {
                mHiddenListener.onHidden();
            }
        }
    }

    /**
     * Posted by show() with its timeout and removed by each later show().
     */
    private final Runnable mFadeOut = this::hide;

    /**
     * Refreshes the bar and the stopwatch text, then reposts itself every 10 ms while playing and
     * not dragging. Once playback pauses the loop stops, until show() or the end of a drag posts
     * it again.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            setStopwatchDuration();
            if (!mDragging && mPlayer.isPlaying()) {
                postDelayed(mShowProgress, 10);
            }
        }
    };

    /**
     * Returns the player position in ms, or 0 when there is no player or during a drag.
     */
    public int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            // With a duration of 0 or less the main bar keeps its old value, but the buffer bar is
            // still updated. Long math matters here: 3000000 ms times 1000 is beyond the int
            // range.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            mProgress.setSecondaryProgress(percent * 10);
        }
        return position;
    }

    /**
     * Every touch is consumed, so the whole gesture reaches here. A press shows the controller
     * with no timeout; a release starts the default timeout only while playing; a cancel hides it
     * only while playing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                show(0);
                break;
            case MotionEvent.ACTION_UP:
                if (mPlayer != null && mPlayer.isPlaying()) {
                    show(sDefaultTimeout);
                } else {
                    show(0);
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
        return true;
    }

    /**
     * Shows the action a tap would perform: the pause icon while playing and the play icon
     * otherwise, each with a matching content description.
     */
    public void updatePausePlay() {
        if (mPauseButton == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPauseButton.setImageDrawable(mPauseDrawable);
            mPauseButton.setContentDescription(mPauseDescription);
        } else {
            mPauseButton.setImageDrawable(mPlayDrawable);
            mPauseButton.setContentDescription(mPlayDescription);
        }
    }

    /**
     * The stopwatch is paused and started with the player so its time matches playback. Pausing
     * keeps the controller up, resuming starts the default timeout, and show() refreshes the icon.
     */
    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mStopwatch.pause();
            show(0);
        } else {
            mPlayer.start();
            mStopwatch.start();
            show(sDefaultTimeout);
        }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // By removing these pending progress messages we make sure
            // that a) we won't update the progress while the user adjusts
            // the seekbar and b) once the user is done dragging the thumb
            // we will post one of these messages to the queue again and
            // this ensures that there will be exactly one message queued up.
            removeCallbacks(mShowProgress);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Maps the per-mille bar back to milliseconds: progress 250 on a 120000 ms track seeks
            // to 30000 ms. The player seeks on every step of the drag.
            long newPosition = (long) mPlayer.getDuration() * progress / 1000L;
            mPlayer.seekTo((int) newPosition);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared first so that the setProgress call below actually updates the bar.
            mDragging = false;
            setProgress();
            updatePausePlay();
            setStopwatchDuration();

            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            post(mShowProgress);
        }
    };

    /**
     * Next and prev stay disabled without a listener. disableUnsupportedButtons runs last, so
     * enabling never turns back on a control the player cannot support.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mNextButton != null) {
            mNextButton.setEnabled(enabled && mNextListener != null);
        }
        if (mPrevButton != null) {
            mPrevButton.setEnabled(enabled && mPrevListener != null);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return FitMediaController.class.getName();
    }

    /**
     * Each button's enabled state follows whether its listener is non-null.
     */
    private void installPrevNextListeners() {
        if (mNextButton != null) {
            mNextButton.setOnClickListener(mNextListener);
            mNextButton.setEnabled(mNextListener != null);
        }

        if (mPrevButton != null) {
            mPrevButton.setOnClickListener(mPrevListener);
            mPrevButton.setEnabled(mPrevListener != null);
        }
    }

    /**
     * Both buttons become visible even with a null listener, in which case they show but stay
     * disabled. The flag keeps a later inflation from hiding them.
     */
    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        mNextListener = next;
        mPrevListener = prev;
        mListenersSet = true;

        installPrevNextListeners();

        if (mNextButton != null) {
            mNextButton.setVisibility(View.VISIBLE);
        }
        if (mPrevButton != null) {
            mPrevButton.setVisibility(View.VISIBLE);
        }
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }

    /**
     * Field initializers run before the constructor body, so this is set by the time
     * onFinishInflate attaches it.
     */
    private final OnClickListener mPauseListener = v -> doPauseResume();

}
