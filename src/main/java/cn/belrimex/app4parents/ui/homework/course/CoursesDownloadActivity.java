/*
 * Reads a homework from a JSON intent extra, turns each of its courses into an object-storage URI
 * and hands them, with a download directory chosen by the homework date, to
 * CoursesDownloadViewModel, which starts downloading when the provider first creates it. The
 * activity then observes the model's progress, state, success and error streams on the UI thread.
 * Progress fills the bar and state switches the prompt text. Success opens the exercise room with
 * the same homework, and an error shows a toast and closes the screen. onCreate's order matters:
 * extras must be parsed before the factory reads mOssUris and mDate, and views must exist before
 * the streams are bound.
 */
package cn.belrimex.app4parents.ui.homework.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.util.NavigationUtils;

import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.google.android.material.appbar.AppBarLayout;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.enhancedlayout.ScrimInsetsFrameLayout;
import me.galrara.repository.State;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.view.ViewUtils;

import static cn.belrimex.app4parents.util.AuthenticationUtils.requireAuthorized;
import static cn.belrimex.app4parents.util.EnvironmentUtils.getDldLocationDir;
import static com.uber.autodispose.AutoDispose.autoDisposable;
import static me.galrara.repository.provider.SchedulerProvider.ui;
import static me.galrara.utils.json.JSONUtils.fromJsonNoThrow;

public class CoursesDownloadActivity extends AutoDisposeActivity {

	public static final String EXTRA_HOMEWORK = AppIntents.EXTRA("HOMEWORK.JSON");

	/**
	 * Together these let the layout extend under the status bar while keeping insets stable;
	 * applySystemUiTheme then adds the inset back as app bar padding.
	 */
	private static final int SYSTEM_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	private Homework mHomework;
	private Uri[] mOssUris;
	private List<Homework.Course> mCourses;
	private Date mDate;

	private CoursesDownloadViewModel mViewModel;
	private ProgressBar mProgressBar;
	private TextView mProgressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeworkcourses_download_activity);
		applySystemUiTheme();
		applyActionBar();
		ensureExtras();
		initViewModel();
		initViews();
		bindViewModel();
	}

	/**
	 * The app bar's padding is captured once, and each insets callback starts again from that copy
	 * rather than from the last result: a base top padding of 8 and an inset of 24 always give 32,
	 * never 56 after a second callback.
	 */
	private void applySystemUiTheme() {
		final AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
		Rect viewPadding = ViewUtils.getViewPadding(appBarLayout);
		Rect rect = new Rect();
		ScrimInsetsFrameLayout rootView = findViewById(R.id.root_view);
		rootView.setSystemUiVisibility(SYSTEM_UI_FLAGS);
		rootView.setWillMeasureByDefault(true);
		rootView.setOnInsetsCallback(insets -> {
			rect.set(viewPadding);
			rect.top += insets.top;
			ViewUtils.setViewPadding(appBarLayout, rect);
		});
	}

	private void applyActionBar() {
		final Toolbar toolbar = findViewById(R.id.ab_toolbar);
		AppBarCompat.setActionBar(this, toolbar);
		findViewById(R.id.exit).setOnClickListener(v -> onSupportNavigateUp());
	}

	/**
	 * Each requireNonNull turns a missing or unparsable extra, a missing date or a missing course
	 * list into a NullPointerException here. mOssUris has one URI per course, in course order; an
	 * empty course list gives an empty array.
	 */
	private void ensureExtras() {
		Intent intent = getIntent();
		mHomework = fromJsonNoThrow(intent.getStringExtra(EXTRA_HOMEWORK), Homework.class);
		Objects.requireNonNull(mHomework);
		mDate = mHomework.tvDate;
		Objects.requireNonNull(mDate);
		mCourses = mHomework.courses;
		Objects.requireNonNull(mCourses);
		mOssUris = new Uri[mCourses.size()];
		int i = 0;
		for (Homework.Course course : mCourses) {
			mOssUris[i++] = course.toUri();
		}
	}

	/**
	 * ViewModelProvider runs this factory only when no CoursesDownloadViewModel is stored for this
	 * activity, so the download starts once and a recreated activity gets the model with its
	 * running task. The factory ignores modelClass and captures the directory computed here
	 * together with mOssUris.
	 */
	private void initViewModel() {
		Context context = this;
		File targetLocationDir = getTargetLocationDir();

		ViewModelProvider provider = new ViewModelProvider(this, new ViewModelProvider.Factory() {

			@Override
			public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
				CoursesDownloadViewModel viewModel = CoursesDownloadViewModel.create(context);
				viewModel.startDownload(targetLocationDir, mOssUris);
				//noinspection unchecked
				return (T) viewModel;
			}

		});

		mViewModel = provider.get(CoursesDownloadViewModel.class);
	}

	@NonNull
	private File getTargetLocationDir() {
		// The directory depends only on the homework date, and the exercise room reads the video
		// from the same place.
		return getDldLocationDir(this, mDate);
	}

	private void initViews() {
		TextView title = findViewById(R.id.homework);
		title.setText(mHomework.content.title);
		BlurView blurView = findViewById(R.id.blur_view);
		ViewGroup rootView = findViewById(R.id.root_view);
		Drawable windowBackground = getWindow().getDecorView().getBackground();

		// Blurs the content drawn beneath blurView, clearing each frame with the window
		// background; auto update keeps the blur in step as that content changes.
		blurView.setupWith(rootView)
				.setFrameClearDrawable(windowBackground)
				.setBlurAlgorithm(new SupportRenderScriptBlur(this))
				.setBlurRadius(20f)
				.setBlurAutoUpdate(true)
				.setHasFixedTransformationMatrix(true)
				.setBlurEnabled(true);

		mProgressBar = findViewById(android.R.id.progress);
		mProgressText = findViewById(android.R.id.text1);
	}

	/**
	 * Every subscription is disposed with the activity lifecycle. Because the model's streams
	 * replay their latest value, a success or error emitted while no activity was subscribed is
	 * still delivered here.
	 */
	private void bindViewModel() {
		mViewModel.getProgress()
				.observeOn(ui())
				.as(autoDisposable(this))
				.subscribe(this::setProgress);

		mViewModel.getState()
				.observeOn(ui())
				.filter(requireAuthorized(this))
				.as(autoDisposable(this))
				.subscribe(this::applyState);

		mViewModel.getSuccessToast()
				.observeOn(ui())
				.as(autoDisposable(this))
				.subscribe(__ -> startHomework());

		mViewModel.getErrorToast()
				.observeOn(ui())
				.as(autoDisposable(this))
				.subscribe(t -> {
					AppErrors.toast(this, t);
					finish();
				});
	}

	private void applyState(@NonNull State state) {
		// A running task shows the bar and the download prompt. Any other state hides the bar with
		// INVISIBLE, which keeps its space in the layout, and shows the prepare prompt.
		if (state.isRunning()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressText.setText(R.string.prompt_homework_download);
		} else {
			mProgressBar.setVisibility(View.INVISIBLE);
			mProgressText.setText(R.string.prompt_homework_prepare);
		}
	}

	private void setProgress(@NonNull Float progress) {
		// The value is scaled by 100 and truncated, e.g. 0.427f becomes 42.
		mProgressBar.setProgress((int) (progress * 100));
	}

	private void startHomework() {
		NavigationUtils.startExerciseRoomActivity(this, mHomework);
	}

}
