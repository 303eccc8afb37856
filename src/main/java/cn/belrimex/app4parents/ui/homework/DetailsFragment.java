/*
 * Homework details screen built on the row-based BaseDetailsFragment. onCreateRows registers
 * binders and lays out keyed rows and groups. When DetailsViewModel emits a DetailsSpecs, setSpecs
 * fills those rows by key through findRow. The monitoring-device row is updated on its own stream
 * and reloaded after MonitoringDeviceActivity returns. The base fragment's list is wrapped in a
 * layout with a start button, which opens CoursesDownloadActivity with the loaded homework. Course
 * items open CoursePreviewActivity.
 */
package cn.belrimex.app4parents.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.rowspec.ContentsItemSpec;
import cn.belrimex.app4parents.model.homework.rowspec.ContentsTitleSpec;
import cn.belrimex.app4parents.model.homework.rowspec.CoursesSpec;
import cn.belrimex.app4parents.model.homework.rowspec.MonitoringDeviceSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowGroupSpec;
import cn.belrimex.app4parents.model.rowspec.media.PreviewSpec;
import cn.belrimex.app4parents.ui.homework.course.CoursePreviewActivity;
import cn.belrimex.app4parents.ui.homework.course.CoursesDownloadActivity;
import cn.belrimex.app4parents.ui.monitoringdevice.MonitoringDeviceActivity;
import cn.belrimex.app4parents.ui.util.Fragments;

import java.util.Date;

import me.galrara.autodispose.fragment.AutoDisposeDetailsFragment;
import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.ListUtils;
import me.galrara.utils.json.JSONUtils;

import static cn.belrimex.app4parents.util.AuthenticationUtils.requireAuthorized;
import static com.uber.autodispose.AutoDispose.autoDisposable;

public class DetailsFragment extends AutoDisposeDetailsFragment implements BaseDetailsFragment.OnRowClickListener {
    public static final String ARG_DATE = "date";

    /**
     * Row and group keys link the rows built in onCreateRows to the findRow lookups in setSpecs
     * and setMonitoringDeviceSpec, so a rename must be made in both places.
     */
    private static final String GROUP_MONITORING_DEVICE = "group.monitoring_device";
    private static final String GROUP_CONTENTS = "group.contents";

    private static final String ROW_PREVIEW = "video_preview";
    private static final String ROW_MONITORING_DEVICE = "monitoring_device";
    private static final String ROW_GOAL = "goal";
    private static final String ROW_PURPOSE = "purpose";
    private static final String ROW_CONTENT = "content";
    private static final String ROW_COURSES = "courses";

    /**
     * Request code for MonitoringDeviceActivity; onActivityResult matches on it.
     */
    private static final int REQUEST_MONITORING_DEVICE = 256;

    private DetailsViewModel mViewModel;
    private Button mStartButton;

    private Homework mHomework;

    public static DetailsFragment newInstance(Date date) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATE, date);

        DetailsFragment fragment = new DetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        initViewModel();
    }

    /**
     * The student id and date are read when the fragment is created. They are applied only inside
     * the factory, which runs only when no DetailsViewModel is stored for this fragment yet. A
     * recreated fragment reuses the existing view model and ignores new arguments.
     */
    private void initViewModel() {
        final Context context = requireContext();
        final String initialStudentId = DefaultUserUtils.getWatchingStudentId(context);
        final Date initialDate = getDateFromArgs();

        mViewModel = new ViewModelProvider(this,
                new ViewModelProvider.Factory() {
                    @NonNull
                    @Override
                    @SuppressWarnings("unchecked")
                    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                        DetailsViewModel viewModel = DetailsViewModel.create(context);
                        viewModel.setStudentId(initialStudentId);
                        viewModel.show(initialDate);

                        return (T) viewModel;
                    }
                }).get(DetailsViewModel.class);
    }

    private Date getDateFromArgs() {
        Bundle args = requireArguments();
        return (Date) args.getSerializable(ARG_DATE);
    }

    @Override
    public void onCreateRows(Bundle savedInstanceState) {
        // Binders are registered before any row is added, so each spec type set on a row has a
        // binder to render it.
        registerRowBinders(
                PreviewSpec.createBinder(),
                RowGroupSpec.createBinder(R.layout.homeworkdetails_row_group),
                MonitoringDeviceSpec.createBinder(),
                ContentsTitleSpec.createBinder(),
                ContentsItemSpec.createBinder(),
                CoursesSpec.createBinder((course, index) -> onCourseItemClicked(course)));

        // Rows show in the order they are added: preview, the monitoring-device group, then the
        // contents group.
        BaseDetailsFragment.Row rowPreview = new BaseDetailsFragment.Row(ROW_PREVIEW);
        rowPreview.setUseDefaultDecorator(true);
        addRow(rowPreview);

        // Monitoring Device
        BaseDetailsFragment.RowGroup groupMd = new BaseDetailsFragment.RowGroup(GROUP_MONITORING_DEVICE);
        RowGroupSpec groupMdSpec = RowGroupSpec.create();
        groupMdSpec.setTitle(R.string.monitoring_device_of_mine);
        groupMdSpec.setLayoutResource(R.layout.homeworkdetails_row_group);
        groupMd.set(groupMdSpec);
        addRow(groupMd);

        // This is the only row with a click listener, so onRowClicked only ever sees this key.
        BaseDetailsFragment.Row rowMd = new BaseDetailsFragment.Row(ROW_MONITORING_DEVICE);
        rowMd.setOnRowClickListener(this);
        rowMd.setUseDefaultDecorator(false);
        groupMd.addRow(rowMd);

        // Homework Contents
        BaseDetailsFragment.RowGroup groupContents =
                new BaseDetailsFragment.RowGroup(GROUP_CONTENTS);
        addRow(groupContents);

        BaseDetailsFragment.Row rowGoal = new BaseDetailsFragment.Row(ROW_GOAL);
        rowGoal.setUseDefaultDecorator(true);
        groupContents.addRow(rowGoal);

        BaseDetailsFragment.Row rowPurpose = new BaseDetailsFragment.Row(ROW_PURPOSE);
        rowPurpose.setUseDefaultDecorator(true);
        groupContents.addRow(rowPurpose);

        BaseDetailsFragment.Row rowContent = new BaseDetailsFragment.Row(ROW_CONTENT);
        rowContent.setUseDefaultDecorator(true);
        groupContents.addRow(rowContent);

        BaseDetailsFragment.Row rowCourses = new BaseDetailsFragment.Row(ROW_COURSES);
        rowCourses.setUseDefaultDecorator(true);
        groupContents.addRow(rowCourses);
    }

    @Override
    public void onRowClicked(BaseDetailsFragment.Row row) {
        Context context = requireContext();

        // MonitoringDeviceActivity is started for a result so that onActivityResult can refresh
        // the device row afterwards.
        if(TextUtils.equals(ROW_MONITORING_DEVICE, row.getKey())) {
            Intent intent = new Intent(context, MonitoringDeviceActivity.class);
            startActivityForResult(intent, REQUEST_MONITORING_DEVICE);
        }
    }

    /**
     * Reads mHomework.tvDate without a null check. This relies on setSpecs, which sets mHomework
     * and also fills the courses row, having run before any course item can be clicked. The course
     * is passed as JSON.
     */
    private void onCourseItemClicked(Homework.Course course) {
        Context context = requireContext();

        Intent intent = new Intent(context, CoursePreviewActivity.class);
        intent.putExtra(CoursePreviewActivity.EXTRA_DATE, mHomework.tvDate);
        intent.putExtra(CoursePreviewActivity.EXTRA_COURSE, JSONUtils.toJson(course));
        startActivity(intent);
    }

    /**
     * The base fragment's view is placed inside content_container of homeworkdetails_fragment, so
     * that layout, with its start button, wraps the list. The inner view is attached by addView,
     * which is why inflate uses attachToRoot false.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.homeworkdetails_fragment, container, false);

        ViewGroup completeContainer = view.findViewById(R.id.content_container);
        completeContainer.addView(fragmentView);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ensureViews(view);
        bindViewModel();
    }

    /**
     * Children and padding are not clipped, so content can draw outside item bounds. A change
     * duration of 0 stops rows from cross-fading when a spec is set again, for example a
     * monitoring-device update. The error button retries through syncFromRemote. The start button
     * stays hidden until setSpecs shows it.
     */
    private void ensureViews(View view) {
        RecyclerView recyclerView = getListView();
        recyclerView.setClipChildren(false);
        recyclerView.setClipToPadding(false);

        // Disable change animation.
        recyclerView.getItemAnimator().setChangeDuration(0);

        setOnErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.syncFromRemote();
            }
        });

        mStartButton = view.findViewById(R.id.start);
        mStartButton.setOnClickListener(v -> startHomework());

        mStartButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing until a homework with at least one course has been loaded. The whole homework
     * is handed over as JSON.
     */
    private void startHomework() {
        if(mHomework == null || ListUtils.isEmpty(mHomework.courses)) {
            return;
        }

        Context context = requireContext();

        Intent intent = new Intent(context, CoursesDownloadActivity.class);
        intent.putExtra(CoursesDownloadActivity.EXTRA_HOMEWORK, JSONUtils.toJson(mHomework));
        startActivity(intent);
    }

    /**
     * All four streams are observed on the UI thread and are auto-disposed with this fragment.
     * Loading states also pass the requireAuthorized filter. The error toast uses the context
     * captured at bind time.
     */
    private void bindViewModel() {
        Context context = requireContext();

        mViewModel.getMonitoringDevice()
                .observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(this::setMonitoringDeviceSpec);

        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(requireAuthorized(context))
                .as(autoDisposable(this))
                .subscribe(this::applyLoadingState);

        mViewModel.getResult()
                .observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(this::setSpecs);

        mViewModel.getToastMessage()
                .observeOn(SchedulerProvider.ui())
                .as(autoDisposable(this))
                .subscribe(e -> AppErrors.toast(context, e));
    }

    public void applyLoadingState(State loadingState) {
        Fragments.applyLoadingStateFor(this, loadingState, true);
    }

    public void setMonitoringDeviceSpec(MonitoringDeviceSpec monitoringDevice) {
        findRow(ROW_MONITORING_DEVICE).set(monitoringDevice);
    }

    /**
     * Stores the homework for startHomework and course clicks, then fills each row by key. The
     * courses row gets a spec only when there are two or more courses: null, empty or a single
     * course all set null. For example, one course leaves the row without a spec, and the start
     * button is then the way in. The details and the start button become visible on the first
     * result.
     */
    public void setSpecs(DetailsSpecs details) {
        mHomework = details.homework;

        findRow(ROW_PREVIEW).set(details.videoPreview);

        findRow(GROUP_CONTENTS).set(details.title);

        findRow(ROW_GOAL).set(details.goal);

        findRow(ROW_PURPOSE).set(details.purpose);

        findRow(ROW_CONTENT).set(details.content);

        if(details.courses == null
                || ListUtils.isEmpty(details.courses.courseList)
                || details.courses.courseList.size() <= 1) {
            findRow(ROW_COURSES).set(null);
        } else {
            findRow(ROW_COURSES).set(details.courses);
        }

        setDetailsVisible(true);
        mStartButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_MONITORING_DEVICE:
                mViewModel.reloadMonitoringDevicesInfos();
                break;
            default:
                break;
        }
    }
}
