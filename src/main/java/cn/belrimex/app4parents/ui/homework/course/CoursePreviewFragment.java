/*
 * Shows one course's title, details and looping, muted video. The video is played from a local
 * file that a CoursesDownloadViewModel downloads first. Arguments hold the date and the course
 * JSON, and they are decoded lazily by ensureArgs. The download directory comes from the date and
 * the source URI comes from the course. The view model's state drives an EmptyLayout overlay. When
 * the download finishes, the overlay is hidden and the video starts, provided the fragment is
 * resumed. Later lifecycle callbacks pause, resume and stop playback.
 */
package cn.belrimex.app4parents.ui.homework.course;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.repository.oss.OSSUtils;
import cn.belrimex.app4parents.util.AuthenticationUtils;
import cn.belrimex.app4parents.util.EnvironmentUtils;

import com.sprylab.android.widget.TextureVideoView;
import com.uber.autodispose.AutoDispose;

import java.io.File;
import java.util.Date;

import me.galrara.autodispose.fragment.AutoDisposeFragment;
import me.galrara.emptylayout.EmptyLayout;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.json.JSONUtils;

public class CoursePreviewFragment extends AutoDisposeFragment {
    public static final String ARG_DATE = "date";
    public static final String ARG_COURSE = "course.json";

    private CoursesDownloadViewModel mViewModel;

    private Date mDate;
    private Homework.Course mCourse;

    private TextureVideoView mVideoView;
    private EmptyLayout mEmptyLayout;
    private TextView mTitleText;
    private TextView mSummaryText;

    public static CoursePreviewFragment newInstance(Date date, Homework.Course course) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATE, date);
        // The course is stored as a JSON String; a String is Serializable, so ensureArgs can read
        // it back with getString.
        args.putSerializable(ARG_COURSE, JSONUtils.toJson(course));

        CoursePreviewFragment fragment = new CoursePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_preview_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ensureViews(view);

        initViewModel();

        bindViewModel();
    }

    private void ensureViews(View view) {
        ensureArgs();

        mVideoView = view.findViewById(R.id.video_view);
        // Every prepared video is muted and looped.
        mVideoView.setOnPreparedListener((mp) -> {
            mp.setVolume(0, 0);
            mp.setLooping(true);
        });

        mEmptyLayout = view.findViewById(android.R.id.empty);
        mEmptyLayout.setOnErrorButtonClickListener((v) -> mViewModel.retryDownload());

        mTitleText = view.findViewById(android.R.id.title);
        mTitleText.setText(mCourse.name);

        mSummaryText = view.findViewById(android.R.id.summary);
        mSummaryText.setText(mCourse.details);
    }

    private void initViewModel() {
        ensureArgs();

        Context context = requireContext();

        File targetLocationDir = getTargetLocationDir();
        Uri ossUri = getOSSUriFromArgs();
        // ViewModelProvider calls this factory only when no CoursesDownloadViewModel is stored for
        // this fragment yet. The download therefore starts once, not again after a configuration
        // change, which reuses the existing view model.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                CoursesDownloadViewModel viewModel = CoursesDownloadViewModel.create(context);
                viewModel.startDownload(targetLocationDir, ossUri);
                return (T) viewModel;
            }
        };
        mViewModel = new ViewModelProvider(this, factory)
                .get(CoursesDownloadViewModel.class);
    }

    private void ensureArgs() {
        Bundle args = requireArguments();

        if (mDate == null) {
            mDate = (Date) args.getSerializable(ARG_DATE);
        }

        if (mCourse == null) {
            mCourse = JSONUtils.fromJson(args.getString(ARG_COURSE), Homework.Course.class);
        }
    }

    private File getTargetLocationDir() {
        return EnvironmentUtils.getDldLocationDir(requireContext(), mDate);
    }

    private Uri getOSSUriFromArgs() {
        return mCourse.toUri();
    }

    /**
     * State changes are handled on the UI thread, pass through
     * AuthenticationUtils.requireAuthorized before reaching the UI, and stop when the fragment is
     * disposed.
     */
    private void bindViewModel() {
        Context context = requireContext();

        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe((state) -> applyLoadingState(state));
    }

    /**
     * A running state shows the loading view and an error shows the mapped message with a retry
     * button. Only a finished state hides the overlay and loads the video.
     */
    private void applyLoadingState(State state) {
        if (state.isRunning()) {
            mEmptyLayout.showLoading();
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else if (state.hasError()) {
            Context context = requireContext();
            Throwable error = state.getErrorCause();
            mEmptyLayout.setErrorMessage(AppErrors.getMessage(context, error));
            mEmptyLayout.showError();
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else if (state.isFinished()) {
            mEmptyLayout.setVisibility(View.GONE);

            mVideoView.setVideoURI(Uri.fromFile(getDownloadedFile()));
            // If the fragment is not resumed, the video is only given its URI here; onResume
            // starts it later.
            if (isResumed()) {
                mVideoView.start();
            }
        }
    }

    /**
     * Builds the path from the same date directory and course URI that were given to
     * startDownload, using the object name taken from that URI.
     */
    public File getDownloadedFile() {
        ensureArgs();
        File targetLocationDir = getTargetLocationDir();
        String objectName = OSSUtils.getObjectName(mCourse.toUri());
        return new File(targetLocationDir, objectName);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mVideoView.canSeekForward()) {
            mVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mVideoView.canPause()) {
            mVideoView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Playback is stopped together with the view so that the player does not outlive the
        // layout it draws into.
        mVideoView.stopPlayback();
    }
}
