/*
 * Runs a timed exercise session that plays a homework's course videos one after another from
 * downloaded files, while a stopwatch counts the time spent exercising. Video and stopwatch are
 * paused together when the first suspending component (the pause overlay or an alert dialog)
 * appears, and resumed when the last one goes away; activity pause and resume do the same. Ending
 * the session, by finishing the last video or by the overlay's finish button, sends start, end and
 * elapsed time to ExerciseRoomViewModel, whose saved result opens ExerciseReportActivity and
 * closes this screen. Start time, course index, playback position, stopwatch time and overlay
 * visibility are carried across recreation through the saved-state bundle.
 */
package cn.belrimex.app4parents.ui.homework.exerciseroom;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.PendingHomework;
import cn.belrimex.app4parents.ui.homework.report.ExerciseReportActivity;
import cn.belrimex.app4parents.ui.util.Dialogs;
import cn.belrimex.app4parents.util.EnvironmentUtils;

import com.sprylab.android.widget.TextureVideoView;
import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.utils.Stopwatch;
import fit.knowhatodo.widget.OverlaySheet;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.fragment.AlertDialogFragment;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.app.SystemUiVisibilityCompat;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.json.JSONUtils;

@SuppressWarnings("WeakerAccess")
public class EffectiveExerciseRoomActivity extends AutoDisposeActivity
        implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        Stopwatch.Listener, OverlaySheet.Listener, AlertDialogFragment.OnDismissListener,
        AlertDialogFragment.OnShowListener, AlertDialogFragment.OnClickListener, AlertDialogFragment.OnCancelListener {

    @SuppressWarnings("RedundantSuppression")
    public static final String EXTRA_HOMEWORK = AppIntents.EXTRA("HOMEWORK.JSON");

    /**
     * Minimum stopwatch time, 300000 ms (five minutes), below which the finish button asks for
     * confirmation instead of reporting.
     */
    private static final long REQUIRED_DURATION_MIN = 5 * 60 * 1000;

    /**
     * Keys for the saved-state bundle; onCreate reads back exactly what onSaveInstanceState
     * writes.
     */
    private static final String SAVED_STATE_START_DATETIME = "START_DATETIM";
    private static final String SAVED_STATE_COURSE_POSITION = "COURSE_POSITION";
    private static final String SAVED_STATE_EXPECTED_PLAYBACK_POSITION = "PLAYBACK_POSITION";
    private static final String SAVED_STATE_SUSPENDED_BY_USER = "SUSPENDED_BY_USER";
    private static final String SAVED_STATE_ELAPSED_DURATION = "ELAPSED_DURATION";

    private static final String FRAGMENT_TAG_EARLY_FINISH = "alert.finish";

    private TextureVideoView mVideoView;
    private TextView mDurationText;
    private TextView mHeartRateText;
    private ImageView mPrevButton;
    private ImageView mNextButton;
    private ImageView mPauseButton;
    private TextView mProgressText;
    private TextView mTitleText;

    /**
     * Parsed from the EXTRA_HOMEWORK JSON; its courses list and tvDate decide which video files
     * are played.
     */
    private Homework mHomework;

    /**
     * Set once on first creation and restored afterwards, so a recreated activity still reports
     * the original session start.
     */
    private Date mStartDatetime;

    /**
     * Index into getCourses() of the loaded video, kept between 0 and count - 1 by the hasPrevious
     * and hasNext checks.
     */
    private int mCurrent;

    /**
     * Playback position in milliseconds to seek to when the player is next opened or resumed; 0
     * means none, and seekExpectedPosition resets it to 0 once applied.
     */
    private int mExpectedPlaybackPosition;
    /**
     * Set in onStop after the player is suspended, so onStart knows it must resume the player and
     * seek back.
     */
    private boolean mShouldReopenVideoOnActivityStart;

    private Stopwatch mStopwatch;

    /**
     * Overlays and dialogs currently showing; while it is non-empty, pause and resume requests are
     * ignored, so closing one of two open components does not restart playback.
     */
    private LinkedList<Object> mSuspendComponents;
    private OverlaySheet mSuspendOverlay;

    private ExerciseRoomViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: views must exist before the media controller and duration text are
        // filled, mStartDatetime must be set before initViewModel uses it, and the video is opened
        // without auto-play because onResume starts it unless a suspending component is recorded.
        super.onCreate(savedInstanceState);
        applyImmersiveStickyMode();
        setContentView(R.layout.homework_exerciseroom_effective_activity);

        ensureExtras();

        // Defaults for a fresh start: not suspended and no elapsed time.
        boolean suspendedByUser = false;
        long elapsed = 0;
        if (savedInstanceState != null) {
            mStartDatetime = (Date) savedInstanceState.getSerializable(SAVED_STATE_START_DATETIME);
            mCurrent = savedInstanceState.getInt(SAVED_STATE_COURSE_POSITION);
            mExpectedPlaybackPosition = savedInstanceState.getInt(SAVED_STATE_EXPECTED_PLAYBACK_POSITION);
            suspendedByUser = savedInstanceState.getBoolean(SAVED_STATE_SUSPENDED_BY_USER);
            elapsed = savedInstanceState.getLong(SAVED_STATE_ELAPSED_DURATION);
        } else {
            mStartDatetime = CalendarUtils.getCalendar(this).getTime();
        }

        ensureViews();

        updateMediaController();

        ensureStopwatch(elapsed);
        updateStopwatchDurationView();

        if (suspendedByUser) {
            // Brings back the pause overlay that was visible when state was saved; once its onShow
            // callback records it, onResume leaves playback paused.
            showSuspendOverlay();
        }

        openVideo(false);

        initViewModel();
        bindViewModel();
    }

    /**
     * Hides the status and navigation bars and lays content out behind them; sticky immersive mode
     * keeps the screen full size when the bars are swiped in.
     */
    private void applyImmersiveStickyMode() {
        Window window = getWindow();
        SystemUiVisibilityCompat.layoutStable(window, true);
        SystemUiVisibilityCompat.layoutFullscreen(window, true);
        SystemUiVisibilityCompat.fullscreen(window, true);
        SystemUiVisibilityCompat.layoutHideNavigation(window, true);
        SystemUiVisibilityCompat.hideNavigation(window, true);
        SystemUiVisibilityCompat.immersiveSticky(window, true);
    }

    private void ensureExtras() {
        // Throws NullPointerException when parsing yields null, so the rest of the class can
        // assume mHomework is set.
        mHomework = Objects.requireNonNull(JSONUtils.fromJsonNoThrow(getIntent().getStringExtra(EXTRA_HOMEWORK), Homework.class));
    }

    private void ensureViews() {
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);

        mDurationText = findViewById(R.id.duration);
        mHeartRateText = findViewById(R.id.heart_rate);

        mPrevButton = findViewById(R.id.mediacontroller_prev);
        mPrevButton.setOnClickListener(this);
        mNextButton = findViewById(R.id.mediacontroller_next);
        mNextButton.setOnClickListener(this);
        mPauseButton = findViewById(R.id.mediacontroller_pause);
        mPauseButton.setOnClickListener(this);

        mProgressText = findViewById(android.R.id.progress);
        mTitleText = findViewById(android.R.id.title);
    }

    private void updateMediaController() {
        // Shows a one-based position: with mCurrent 0 and 3 courses the format gets 1 and 3.
        mProgressText.setText(getString(R.string.fraction_f, mCurrent + 1, getCount()));
        mTitleText.setText(getCourseName());

        // With a single course both the previous and the next button are hidden.
        if (isFirst()) {
            mPrevButton.setVisibility(View.GONE);
        } else {
            mPrevButton.setVisibility(View.VISIBLE);
        }

        if (isLast()) {
            mNextButton.setVisibility(View.GONE);
        } else {
            mNextButton.setVisibility(View.VISIBLE);
        }
    }

    private void ensureStopwatch(long elapsed) {
        // Starts from the restored elapsed time, 0 on a fresh start, so exercise time keeps
        // accumulating across recreation; onTick updates arrive at this activity.
        mStopwatch = new Stopwatch.Builder()
                .setElapsed(elapsed)
                .setListener(this)
                .build();
    }

    private void updateStopwatchDurationView() {
        mDurationText.setText(mStopwatch.getFormattedMillis());
    }

    /**
     * autoPlay is true when switching courses and false from onCreate, where onResume starts
     * playback instead.
     */
    private void openVideo(boolean autoPlay) {
        File file = getVideoFile();
        mVideoView.setVideoURI(Uri.fromFile(file));
        // A pending saved position is applied right after the new URI is set.
        seekExpectedPosition();
        if (autoPlay) {
            mVideoView.start();
        }
    }

    private void initViewModel() {
        final EffectiveExerciseRoomActivity context = this;
        final String studentId = DefaultUserUtils.getWatchingStudentId(this);
        // ViewModelProvider calls this factory only when no model is retained for the activity, so
        // the student id and the placeholder record are sent once per session rather than after
        // every rotation.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @SuppressWarnings("unchecked")
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                ExerciseRoomViewModel viewModel = ExerciseRoomViewModel.create(context);
                viewModel.setStudentId(studentId);
                // Placeholder record from start to start with 0 ms; the duration > 0 filter in
                // bindViewModel keeps it from opening the report.
                viewModel.savePendingRecord(mStartDatetime, mStartDatetime, 0);
                return (T) viewModel;
            }
        }).get(ExerciseRoomViewModel.class);
    }

    private void bindViewModel() {
        final EffectiveExerciseRoomActivity context = this;
        // Results arrive on the UI thread; only a record with a positive duration, such as one
        // from attemptReport after the stopwatch has run, leads to finishReport.
        mViewModel.getResult()
                .observeOn(SchedulerProvider.ui())
                .filter(homework -> homework.duration > 0)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::finishReport);
        // A failed save shows the error and closes the screen without a report.
        mViewModel.getErrorToast()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(throwable -> {
                    AppErrors.toast(context, throwable);
                    finish();
                });
    }

    /**
     * The stopwatch is left untouched; the newly loaded video starts playing at once.
     */
    private void switchPrevious() {
        if (hasPrevious()) {
            mCurrent--;
            updateMediaController();
            openVideo(true);
        }
    }

    private boolean isFirst() {
        return !hasPrevious();
    }

    private boolean hasPrevious() {
        return mCurrent > 0;
    }

    private void switchNext() {
        if (hasNext()) {
            mCurrent++;
            updateMediaController();
            openVideo(true);
        }
    }

    public List<Homework.Course> getCourses() {
        return Objects.requireNonNull(mHomework.courses);
    }

    private int getCount() {
        return getCourses().size();
    }

    private boolean isLast() {
        return !hasNext();
    }

    /**
     * For 3 courses, indices 0 and 1 have a next one and 2 does not; an empty list gives count - 1
     * = -1, so no index has a next.
     */
    private boolean hasNext() {
        return mCurrent < getCount() - 1;
    }

    public Date getDate() {
        return Objects.requireNonNull(mHomework.tvDate);
    }

    private int getCurrent() {
        return mCurrent;
    }

    private Homework.Course getCurrentCourse() {
        return getCourses().get(getCurrent());
    }

    private String getCourseName() {
        return getCurrentCourse().name;
    }

    private Long getDuration() {
        return getCurrentCourse().duration;
    }

    /**
     * The video is the file named by the course's objectName inside the download directory for the
     * homework's tvDate.
     */
    private File getVideoFile() {
        File dir = getTargetLocationDir();
        Homework.Course current = getCurrentCourse();
        return new File(dir, current.objectName);
    }

    private File getTargetLocationDir() {
        return EnvironmentUtils.getDldLocationDir(this, getDate());
    }

    /**
     * Builds the overlay on first use and reuses it afterwards; its continue and finish buttons
     * report to onClick, and its show and hide events to onShow and onHidden.
     */
    private void showSuspendOverlay() {
        if (mSuspendOverlay == null) {
            View overlayView = View.inflate(this, R.layout.homework_exerciseroom_suspend_overlay, null);
            View continues = overlayView.findViewById(R.id.continues);
            continues.setOnClickListener(this);
            View finish = overlayView.findViewById(R.id.finish);
            finish.setOnClickListener(this);

            mSuspendOverlay = new OverlaySheet.Builder(this)
                    .setAnchorView(findViewById(R.id.root_view))
                    .setOverlayView(overlayView)
                    .setListener(this)
                    .build();
        }
        mSuspendOverlay.show();
    }

    private void hideSuspendOverlay() {
        mSuspendOverlay.hide();
    }

    /**
     * True when nothing is suspending playback; a null list counts as empty because it is created
     * only on the first add.
     */
    private boolean canResumeOrPause() {
        return mSuspendComponents == null || mSuspendComponents.size() == 0;
    }

    private void addSuspendComponentRecord(Object comp) {
        ensureSuspendComponents();
        mSuspendComponents.add(comp);
    }

    private void ensureSuspendComponents() {
        if (mSuspendComponents == null) {
            mSuspendComponents = new LinkedList<>();
        }
    }

    /**
     * Removing an object that is not listed does nothing, so onDismiss and onCancel can both
     * remove the same dialog and the second call has no effect.
     */
    private void removeSuspendComponentRecord(Object comp) {
        if (mSuspendComponents != null) {
            mSuspendComponents.remove(comp);
        }
    }

    @Override
    public void onBackPressed() {
        // disable back
    }

    /**
     * Leaving the screen goes through the overlay's finish button or the early-finish dialog
     * instead.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled here, so the video view's own error handling
        // applies.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback rolls into the next course; after the last one the stopwatch is stopped before
        // its time is read, so the reported duration ends with the video.
        if (hasNext()) {
            switchNext();
        } else {
            mStopwatch.stop();
            attemptReport();
        }
    }

    private void confirmEarlyFinish() {
        // The tag lets onClick recognise this dialog; positive keeps exercising, negative closes
        // the screen without saving a report, and since it is not cancelable only these buttons
        // close it.
        Dialogs.showDialog(this, FRAGMENT_TAG_EARLY_FINISH, () -> {
            AlertDialogFragment fragment = AlertDialogFragment.newInstance();
            fragment.setTitle(getString(R.string.homework_video));
            fragment.setMessage(getString(R.string.prompt_homework_early_finish));
            fragment.setPositive(getString(R.string.homework_continue));
            fragment.setNegative(getString(R.string.homework_finish));
            fragment.setCancelable(false);
            return fragment;
        });
    }

    private void attemptReport() {
        // Sends the span from mStartDatetime to now plus the stopwatch time; the report opens only
        // when getResult later delivers the saved record.
        mViewModel.savePendingRecord(mStartDatetime, CalendarUtils.getCalendar(this).getTime(), mStopwatch.getMillis());
    }

    private void finishReport(PendingHomework pendingHomework) {
        // Passes the homework as JSON plus the saved record's start and duration to the report,
        // then closes this screen so it is not returned to.
        Intent intent = new Intent(this, ExerciseReportActivity.class);
        intent.putExtra(ExerciseReportActivity.EXTRA_HOMEWORK, JSONUtils.toJson(mHomework));
        intent.putExtra(ExerciseReportActivity.EXTRA_START_DATETIME, new Date(pendingHomework.start));
        intent.putExtra(ExerciseReportActivity.EXTRA_DURATION, pendingHomework.duration);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.mediacontroller_prev) {
            switchPrevious();
        } else if (id == R.id.mediacontroller_next) {
            switchNext();
        } else if (id == R.id.mediacontroller_pause) {
            // Pausing is done by showing the overlay; its onShow callback pauses video and
            // stopwatch.
            showSuspendOverlay();
        } else if (id == R.id.continues) {
            hideSuspendOverlay();
        } else if (id == R.id.finish) {
            // Example: 299000 ms elapsed is below 300000, so the confirmation appears; at 300000
            // or more the record is saved directly.
            if (mStopwatch.getMillis() < REQUIRED_DURATION_MIN) {
                confirmEarlyFinish();
            } else {
                attemptReport();
            }
        }
    }

    @Override
    public void onTick(long millis, long elapsedSinceLastTick) {
        mDurationText.setText(mStopwatch.getFormattedMillis());
    }

    @Override
    public void onShow(OverlaySheet overlaySheet) {
        // Pausing happens before adding, so only the first component to appear pauses; a dialog
        // opened over the overlay just adds itself.
        pauseIfNotSuspended();
        addSuspendComponentRecord(overlaySheet);
    }

    private void pauseIfNotSuspended() {
        if (canResumeOrPause()) {
            mStopwatch.stop();
            mVideoView.pause();
        }
    }

    @Override
    public void onHidden(OverlaySheet overlaySheet) {
        // Removal comes before the check, so playback resumes only once the last component is
        // gone.
        removeSuspendComponentRecord(overlaySheet);
        resumeIfNotSuspended();
    }

    private void resumeIfNotSuspended() {
        if (canResumeOrPause()) {
            mVideoView.start();
            mStopwatch.start();
        }
    }

    @Override
    public void onDismiss(AlertDialogFragment alertDialogFragment, DialogInterface dialogInterface) {
        // Re-enables immersive mode after the dialog closes.
        SystemUiVisibilityCompat.setImmersiveStickyEnabled(getWindow(), true);
        removeSuspendComponentRecord(dialogInterface);
        resumeIfNotSuspended();
    }

    @Override
    public void onShow(AlertDialogFragment alertDialogFragment, DialogInterface dialogInterface) {
        pauseIfNotSuspended();
        addSuspendComponentRecord(dialogInterface);
    }

    @Override
    public void onClick(AlertDialogFragment fragment, DialogInterface dialog, int which) {
        final String tag = fragment.getTag();
        final int action = which;
        if (FRAGMENT_TAG_EARLY_FINISH.equals(tag)) {
            // Continue needs no action here; closing the dialog triggers onDismiss, which resumes
            // playback.
            if (action == DialogInterface.BUTTON_POSITIVE) {
                // do nothing
            } else if (action == DialogInterface.BUTTON_NEGATIVE) {
                finish();
            }
        }
    }

    @Override
    public void onCancel(AlertDialogFragment alertDialogFragment, DialogInterface dialogInterface) {
        removeSuspendComponentRecord(dialogInterface);
        resumeIfNotSuspended();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After onStop suspended the player, resume reopens it and the position captured in onStop
        // is applied.
        if (mShouldReopenVideoOnActivityStart) {
            mVideoView.resume();
            seekExpectedPosition();
            mShouldReopenVideoOnActivityStart = false;
        }
    }

    private void seekExpectedPosition() {
        if (mExpectedPlaybackPosition > 0) {
            mVideoView.seekTo(mExpectedPlaybackPosition);
            mExpectedPlaybackPosition = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUiVisibilityCompat.setImmersiveStickyEnabled(getWindow(), true);
        // Starts or continues video and stopwatch on every resume, including the first, unless an
        // overlay or dialog is recorded.
        resumeIfNotSuspended();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(SAVED_STATE_START_DATETIME, mStartDatetime);
        outState.putInt(SAVED_STATE_COURSE_POSITION, mCurrent);

        // Live position while the player is open, even if paused. After onStop it is the one taken
        // there, still waiting to be applied.
        if (mVideoView != null && (mVideoView.isPlaying() || !mShouldReopenVideoOnActivityStart)) {
            outState.putInt(SAVED_STATE_EXPECTED_PLAYBACK_POSITION, mVideoView.getCurrentPosition());
        } else {
            outState.putInt(SAVED_STATE_EXPECTED_PLAYBACK_POSITION, mExpectedPlaybackPosition);
        }

        // Only a visible overlay is saved; otherwise the key is left unset and reads back as
        // false.
        if (mSuspendOverlay != null && (mSuspendOverlay.isShowing() || mSuspendOverlay.isShown())) {
            outState.putBoolean(SAVED_STATE_SUSPENDED_BY_USER, true);
        }

        if (mStopwatch != null) {
            outState.putLong(SAVED_STATE_ELAPSED_DURATION, mStopwatch.getMillis());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops video and stopwatch when the activity leaves the foreground, unless a component
        // has already paused them.
        pauseIfNotSuspended();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The position is captured before suspend releases the player, so onStart and
        // onSaveInstanceState can restore it.
        mExpectedPlaybackPosition = mVideoView.getCurrentPosition();
        mVideoView.suspend();
        mShouldReopenVideoOnActivityStart = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and ends the stopwatch together with the activity.
        mVideoView.stopPlayback();
        mStopwatch.finish();
    }

}
