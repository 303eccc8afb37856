/*
 * Shows a student's location track history as a paged, pull-to-refresh list. The fragment builds a
 * MapTrackHistoryViewModel from the watched student id and the timestamp argument. In
 * onViewCreated it hands the adapter to the list and binds three view model streams on the UI
 * scheduler. Refresh state drives the loading, error and swipe indicators through Fragments,
 * load-more state goes to the adapter, and each new PagedList is submitted to the adapter. The
 * swipe gesture, the error button and the adapter's callback all lead to the same view model
 * refresh.
 */
package cn.belrimex.app4parents.ui.tracking;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.ui.util.Fragments;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.uber.autodispose.AutoDispose;

import me.galrara.autodispose.fragment.AutoDisposeSwipeRefreshListFragment;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.view.ViewUtils;

public class MapTrackHistoryFragment
        extends AutoDisposeSwipeRefreshListFragment<RecyclerView.ViewHolder> {

    public static final String ARG_TIMESTAMP = "timestamp";

    private MapTrackHistoryAdapter mAdapter;
    private MapTrackHistoryViewModel mViewModel;

    /**
     * The timestamp is boxed into a Long and stored as a Serializable, which is why
     * getTimestampFromArgs casts it back to Long.
     */
    public static MapTrackHistoryFragment newInstance(long timestamp) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TIMESTAMP, timestamp);

        MapTrackHistoryFragment fragment = new MapTrackHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWillDrawDefaultDivider(false);

        // The adapter is built before the view model, but its callback reads mViewModel only when
        // it is invoked, and initViewModel has assigned it by then.
        initAdapter();
        initViewModel();
    }

    private void initAdapter() {
        mAdapter = new MapTrackHistoryAdapter(() -> {
            mViewModel.refresh();
        });
    }

    private void initViewModel() {
        final Context context = requireContext();
        String studentId = DefaultUserUtils.getWatchingStudentId(context);
        Long timestamp = getTimestampFromArgs();
        // The factory runs only when this fragment's ViewModelStore has no
        // MapTrackHistoryViewModel yet. After a configuration change the retained instance is
        // returned, and the student id and timestamp are not pushed again.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // The student id is set before the timestamp; the view model combines the latest
                // of each, so the list is requested only once both have been pushed.
                MapTrackHistoryViewModel viewModel = MapTrackHistoryViewModel.create(context);
                viewModel.setStudentId(studentId);
                viewModel.showHomework(timestamp);
                return (T) viewModel;
            }
        }).get(MapTrackHistoryViewModel.class);
    }

    private Long getTimestampFromArgs() {
        Bundle args = getArguments();
        // Yields null when the fragment was created without arguments or without this key.
        return args != null ? (Long) args.getSerializable(ARG_TIMESTAMP) : null;
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setOnErrorButtonClickListener(v -> mViewModel.refresh());
        setEmptyMessage(R.string.prompt_student_tracking_history_empty);

        RecyclerView recyclerView = getRecyclerView();
        Rect padding = ViewUtils.getViewPadding(recyclerView);
        // Rect.offset adds the first value to left and right and the second to top and bottom, so
        // a padding of (4, 4, 4, 4) offset by 10 and 2 becomes (14, 6, 14, 6).
        padding.offset(
                getResources().getDimensionPixelSize(R.dimen.margin_xxlarge),
                getResources().getDimensionPixelSize(R.dimen.margin));
        ViewUtils.setViewPadding(recyclerView, padding);

        setAdapter(mAdapter);

        // Binding is done for each new view; because the view model's streams are
        // BehaviorSubjects, a recreated view at once receives the latest list and states.
        bindViewModel();
    }

    @Override
    protected void onRefresh() {
        mViewModel.refresh();
    }

    private void bindViewModel() {
        final Context context = requireContext();
        // Both state streams pass through AuthenticationUtils.requireAuthorized before they reach
        // the UI, while the list stream below does not.
        mViewModel.getRefreshState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(state -> Fragments.applyRefreshStateFor(this, state));

        mViewModel.getLoadMoreState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mAdapter::setLoadingState);

        mViewModel.getList()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mAdapter::submitList);
    }
}
