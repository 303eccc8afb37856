/*
 * Plays the first course video of a homework from the local download directory in immersive full
 * screen, timing the watch with a stopwatch that is paused and resumed together with the video.
 * Closing with less than five minutes on the stopwatch asks for confirmation. Otherwise, and
 * whenever the video completes, the watch is saved as a pending record through
 * ExerciseRoomViewModel, and a result with a positive duration opens ExerciseReportActivity. A
 * list of suspend records, such as an open dialog or a pause made before the activity paused,
 * stops lifecycle and dialog callbacks from restarting playback while any record remains. Start
 * time, playback position and elapsed time survive recreation through the saved instance state.
 */
package cn.belrimex.app4parents.ui.homework.exerciseroom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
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

import fit.knowhatodo.utils.Stopwatch;
import fit.knowhatodo.widget.FitMediaController;
import fit.knowhatodo.widget.FitTextureVideoView;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.Objects;

import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.fragment.AlertDialogFragment;
import me.galrara.utils.app.SystemUiVisibilityCompat;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.json.JSONUtils;

import static com.uber.autodispose.AutoDispose.autoDisposable;
import static me.galrara.repository.provider.SchedulerProvider.ui;
import static me.galrara.utils.json.JSONUtils.fromJsonNoThrow;

public class DefaultExerciseRoomActivity extends AutoDisposeActivity implements
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		Stopwatch.Listener,

		AlertDialogFragment.OnDismissListener,
		AlertDialogFragment.OnShowListener,
		AlertDialogFragment.OnClickListener,
		AlertDialogFragment.OnCancelListener {

	private static final String SAVED_STATE_START_DATETIME = "START_DATETIM";
	private static final String SAVED_STATE_EXPECTED_PLAYBACK_POSITION = "PLAYBACK_POSITION";
	private static final String SAVED_STATE_ELAPSED_DURATION = "ELAPSED_DURATION";
	private static final String FRAGMENT_TAG_EARLY_FINISH = "alert.finish";
	/**
	 * Five minutes in milliseconds: 1000 × 60 × 5 = 300000.
	 */
	private static final long REQUIRED_DURATION_MIN = 1000L * 60 * 5;

	public static final String EXTRA_HOMEWORK = AppIntents.EXTRA("HOMEWORK.JSON");

	private Homework mHomework;

	private Date mStartDatetime;
	private int mExpectedPlaybackPosition;
	private Stopwatch mStopwatch;

	private ExerciseRoomViewModel mViewModel;
	private FitTextureVideoView mVideoView;
	private FitMediaController mMediaController;

	/**
	 * Holds the reasons playback must stay paused; playback and the stopwatch resume only when it
	 * is null or empty.
	 */
	private LinkedList<Object> mSuspendComponents;

	/**
	 * Set in onStop after the player is suspended, and cleared in onStart once it has been resumed
	 * and seeked.
	 */
	private boolean mShouldReopenVideoOnActivityStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyImmersiveStickyMode();
		setContentView(R.layout.homework_exerciseroom_default_activity);
		ensureExtras();
		long elapsedDuration = 0;
		// On recreation the original start time, position and elapsed time are restored; a fresh
		// start uses the current time and zero elapsed.
		if (savedInstanceState != null) {
			mStartDatetime = (Date) savedInstanceState.getSerializable(SAVED_STATE_START_DATETIME);
			mExpectedPlaybackPosition = savedInstanceState.getInt(SAVED_STATE_EXPECTED_PLAYBACK_POSITION);
			elapsedDuration = savedInstanceState.getLong(SAVED_STATE_ELAPSED_DURATION);
		} else {
			mStartDatetime = CalendarUtils.getCalendar(this).getTime();
		}
		ensureStopwatch(elapsedDuration);
		ensureViews();
		// Opened before the view model exists; openVideo seeks to the restored position if there
		// is one.
		openVideo();
		initViewModel();
		bindViewModel();
	}

	private void applyImmersiveStickyMode() {
		Window window = getWindow();
		SystemUiVisibilityCompat.applyImmersiveStickyMode(window);
		SystemUiVisibilityCompat.setImmersiveStickyEnabled(window, true);
	}

	private void ensureExtras() {
		Intent intent = getIntent();
		mHomework = fromJsonNoThrow(intent.getStringExtra(EXTRA_HOMEWORK), Homework.class);
		Objects.requireNonNull(mHomework);
	}

	private void ensureViews() {
		View hidden;

		mMediaController = findViewById(R.id.media_controller);
		mMediaController.setStopwatch(mStopwatchControl);
		mMediaController.setProgress();
		mMediaController.setStopwatchDuration();

		mVideoView = findViewById(R.id.video_view);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);

		hidden = findViewById(R.id.close);
		hidden.setOnClickListener(v -> {
			// Before 300000 ms of stopwatch time the user must confirm leaving early; from then on
			// closing saves the record and goes on to the report.
			if (mStopwatch.getMillis() < REQUIRED_DURATION_MIN) {
				confirmEarlyFinish();
			} else {
				attemptReport();
			}
		});
	}

	public Date getDate() {
		return Objects.requireNonNull(mHomework.tvDate);
	}

	private Homework.Course getCourse() {
		// Only the first course is played; an empty course list throws here.
		return Objects.requireNonNull(mHomework.courses).get(0);
	}

	private String getCourseName() {
		return getCourse().name;
	}

	private Long getDuration() {
		return getCourse().duration;
	}

	private void ensureStopwatch(long elapsed) {
		mStopwatch = new Stopwatch.Builder()
				.setElapsed(elapsed)
				.setListener(this)
				.build();
	}

	private void openVideo() {
		File videoFile = getVideoFile();
		mVideoView.setVideoURI(Uri.fromFile(videoFile));
		seekExpectedPosition();
	}

	@NonNull
	private File getVideoFile() {
		// Resolves the video inside the date's download directory by the course's object name, the
		// same directory CoursesDownloadActivity downloads into.
		return new File(getTargetLocationDir(), getCourse().objectName);
	}

	@NonNull
	private File getTargetLocationDir() {
		return EnvironmentUtils.getDldLocationDir(this, getDate());
	}

	private void initViewModel() {
		Context context = this;
		String studentId = DefaultUserUtils.getWatchingStudentId(context);
		// The factory runs only when no model is stored, so a pending record with start and end
		// equal to the start time and a zero duration is saved once per activity, not on each
		// recreation.
		mViewModel = new ViewModelProvider(this,
				new ViewModelProvider.Factory() {

					@Override
					@SuppressWarnings({"unchecked"})
					public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
						ExerciseRoomViewModel viewModel = ExerciseRoomViewModel.create(context);
						viewModel.setStudentId(studentId);
						viewModel.savePendingRecord(mStartDatetime, mStartDatetime, 0L);
						return (T) viewModel;
					}

				}).get(ExerciseRoomViewModel.class);
	}

	private void bindViewModel() {
		mViewModel.getResult()
				.observeOn(ui())
				.filter(homework -> homework.duration > 0)
				.as(autoDisposable(this))
				.subscribe(this::finishReport);

		mViewModel.getErrorToast()
				.observeOn(ui())
				.as(autoDisposable(this))
				.subscribe(t -> {
					AppErrors.toast(this, t);
					finish();
				});
	}

	private boolean canResumeOrPause() {
		return mSuspendComponents == null || mSuspendComponents.size() == 0;
	}

	private void addSuspendComponentRecord(@NonNull Object r) {
		ensureSuspendComponents();
		mSuspendComponents.add(r);
	}

	private void ensureSuspendComponents() {
		if (mSuspendComponents == null) {
			mSuspendComponents = new LinkedList<>();
		}
	}

	private void removeSuspendComponentRecord(Object r) {
		if (mSuspendComponents != null) {
			mSuspendComponents.remove(r);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mStopwatch.stop();
		attemptReport();
	}

	private void confirmEarlyFinish() {
		// The pause must come before the record is added: once the fragment is recorded,
		// canResumeOrPause returns false and the pause would be skipped.
		DialogFragment fragment = Dialogs.showDialog(this, FRAGMENT_TAG_EARLY_FINISH, () -> {
			AlertDialogFragment f = AlertDialogFragment.newInstance();
			f.setTitle(getString(R.string.homework_video));
			f.setMessage(getString(R.string.prompt_homework_early_finish));
			f.setPositive(getString(R.string.homework_continue));
			f.setNegative(getString(R.string.homework_finish));
			f.setCancelable(false);
			return f;
		});
		pauseIfNotSuspended();
		addSuspendComponentRecord(fragment);
	}

	private void attemptReport() {
		// Ends the record at the current time with the stopwatch's elapsed milliseconds; the saved
		// result reaches finishReport through bindViewModel.
		mViewModel.savePendingRecord(mStartDatetime, CalendarUtils.getCalendar(this).getTime(), mStopwatch.getMillis());
	}

	private void finishReport(PendingHomework homework) {
		Intent intent = new Intent(this, ExerciseReportActivity.class);
		intent.putExtra(ExerciseReportActivity.EXTRA_HOMEWORK, JSONUtils.toJson(mHomework));
		intent.putExtra(ExerciseReportActivity.EXTRA_START_DATETIME, new Date(homework.start));
		intent.putExtra(ExerciseReportActivity.EXTRA_DURATION, homework.duration);
		startActivity(intent);
		finish();
	}

	/**
	 * Leaving the room is only possible through the close button, the early-finish dialog or a
	 * report.
	 */
	@Override
	public void onBackPressed() {
		// disable the back button
	}

	private void pauseIfNotSuspended() {
		if (canResumeOrPause()) {
			mStopwatch.stop();
			mVideoView.pause();
		}
	}

	private void resumeIfNotSuspended() {
		if (canResumeOrPause()) {
			mVideoView.start();
			mStopwatch.start();
		}
	}

	@Override
	public void onDismiss(AlertDialogFragment fragment, DialogInterface dialog) {
		// Dialogs can drop immersive mode, so it is re-enabled before playback resumes, and the
		// controller is shown again.
		SystemUiVisibilityCompat.setImmersiveStickyEnabled(getWindow(), true);
		removeSuspendComponentRecord(fragment);
		resumeIfNotSuspended();
		mMediaController.show();
	}

	@Override
	public void onShow(AlertDialogFragment fragment, DialogInterface dialog) {
	}

	@Override
	public void onClick(AlertDialogFragment fragment, DialogInterface dialog, int which) {
		if (FRAGMENT_TAG_EARLY_FINISH.equals(fragment.getTag())) {
			// The negative button finishes without saving a report. The positive button only
			// dismisses, and playback then resumes through onDismiss.
			if (which != DialogInterface.BUTTON_POSITIVE) {
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					finish();
				}
			}
		}
	}

	@Override
	public void onCancel(AlertDialogFragment fragment, DialogInterface dialog) {
		removeSuspendComponentRecord(fragment);
		resumeIfNotSuspended();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The player was suspended in onStop, so it is resumed and then seeked to the position
		// captured there; the flag is cleared so the next onStart does nothing.
		if (mShouldReopenVideoOnActivityStart) {
			mVideoView.resume();
			seekExpectedPosition();
			mShouldReopenVideoOnActivityStart = false;
		}
	}

	private void seekExpectedPosition() {
		if (mExpectedPlaybackPosition > 0) {
			mVideoView.seekTo(mExpectedPlaybackPosition);
			// reset the position to prevent seeking twice
			mExpectedPlaybackPosition = 0;
		}
	}

	/**
	 * A marker meaning the video was already paused when the activity paused, so the next onResume
	 * must not restart it.
	 */
	private final Object mOnActivityPaused = new Object();

	@Override
	protected void onResume() {
		super.onResume();
		SystemUiVisibilityCompat.setImmersiveStickyEnabled(getWindow(), true);
		// Resuming comes before removing the marker. If the user had paused before leaving, the
		// marker blocks this resume and is then cleared, so the video stays paused until the user
		// starts it.
		resumeIfNotSuspended();
		removeSuspendComponentRecord(mOnActivityPaused);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SAVED_STATE_START_DATETIME, mStartDatetime);
		// Live position while the player is open, even if paused. After onStop it is the one taken
		// there, still waiting to be applied.
		if (mVideoView != null && (mVideoView.isPlaying() || !mShouldReopenVideoOnActivityStart)) {
			outState.putInt(SAVED_STATE_EXPECTED_PLAYBACK_POSITION, mVideoView.getCurrentPosition());
		} else {
			outState.putInt(SAVED_STATE_EXPECTED_PLAYBACK_POSITION, mExpectedPlaybackPosition);
		}
		if (mStopwatch != null) {
			// Saved as elapsed time and fed back into the new stopwatch by ensureStopwatch in
			// onCreate.
			outState.putLong(SAVED_STATE_ELAPSED_DURATION, mStopwatch.getMillis());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read before pausing, since pausing would make isPlaying false.
		final boolean isPlaying = mVideoView.isPlaying();
		pauseIfNotSuspended();
		if (!isPlaying) {
			// The video was not playing, so keep it paused when the activity resumes.
			addSuspendComponentRecord(mOnActivityPaused);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Captured before suspend releases the player; onStart and onSaveInstanceState use it as
		// the position to restore.
		mExpectedPlaybackPosition = mVideoView.getCurrentPosition();
		mVideoView.suspend();
		mShouldReopenVideoOnActivityStart = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
		// Releases the player and ends the stopwatch after the activity is destroyed.
		mStopwatch.finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Lets the media controller's play and pause controls drive the stopwatch and show its
	 * formatted time, so timing follows the user's own play and pause.
	 */
	private final FitMediaController.StopwatchControl mStopwatchControl = new FitMediaController.StopwatchControl() {

		@Override
		public void start() {
			DefaultExerciseRoomActivity.this.mStopwatch.start();
		}

		@Override
		public void pause() {
			DefaultExerciseRoomActivity.this.mStopwatch.stop();
		}

		@Override
		public long getMillis() {
			return DefaultExerciseRoomActivity.this.mStopwatch.getMillis();
		}

		@Override
		public CharSequence getFormattedMillis() {
			return DefaultExerciseRoomActivity.this.mStopwatch.getFormattedMillis();
		}

	};

	@Override
	public void onTick(long elapsed, long interval) {}

}
