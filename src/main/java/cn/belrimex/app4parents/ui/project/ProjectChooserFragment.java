/*
 * Lets the user pick a project from the list loaded by ProjectChooserViewModel and stores the pick
 * as the default in ServerProvider. Loading state and projects arrive as two streams observed on
 * the UI scheduler; each new list is swapped into ProjectAdapter and the stored project is
 * reapplied as the selection. Selection changes come back through onSelectionChanged, which
 * updates the tracker text and writes the project's name and base URL to ServerProvider. Adapter
 * and view model are made in onCreate, views and subscriptions are bound in onViewCreated, and
 * view references are dropped in onDestroyView.
 */
package cn.belrimex.app4parents.ui.project;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.model.project.Project;
import cn.belrimex.app4parents.ui.util.Fragments;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.uber.autodispose.AutoDispose;

import me.galrara.autodispose.fragment.AutoDisposeListFragment;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.ListUtils;
import me.galrara.utils.view.ViewUtils;

public class ProjectChooserFragment extends AutoDisposeListFragment<ProjectAdapter.ViewHolder>
        implements ProjectAdapter.OnSelectionChangeListener {
    private ProjectChooserViewModel mViewModel;

    private ProjectAdapter mAdapter;

    private TextView mSelectionTrackerText;
    private TextView mSelectionTrackerHint;
    private View mSelectionTrackerLayout;

    public static ProjectChooserFragment newInstance() {
        return new ProjectChooserFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAdapter();
        initViewModel();
    }

    private void initAdapter() {
        mAdapter = new ProjectAdapter(this);
    }

    private void initViewModel() {
        final Context context = requireContext();
        // The factory runs only when this fragment has no ProjectChooserViewModel yet, so list()
        // starts one load per view model rather than one per view recreation.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                ProjectChooserViewModel viewModel = ProjectChooserViewModel.create(context);
                viewModel.list();
                return (T) viewModel;
            }
        };
        ViewModelProvider provider = new ViewModelProvider(this, factory);
        mViewModel = provider.get(ProjectChooserViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The base class's list view goes inside content_container, so the returned view is the
        // wrapper holding the selection tracker around the list.
        View wrapper = inflater.inflate(R.layout.fragment_project_chooser, container, false);
        FrameLayout contentContainer = wrapper.findViewById(R.id.content_container);
        contentContainer.addView(root);
        return wrapper;
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, container, savedInstanceState);
        Rect padding = ViewUtils.getViewPadding(recyclerView);
        // Adds margin_large to the existing top padding instead of replacing it.
        padding.top += getResources().getDimensionPixelSize(R.dimen.margin_large);
        ViewUtils.setViewPadding(recyclerView, padding);
        return recyclerView;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        Context context = requireContext();
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.cardview_divider_2));
        return itemDecoration;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSelectionTrackerLayout = view.findViewById(R.id.selection_tracker_layout);
        // Stays hidden until a non-empty project list arrives.
        mSelectionTrackerLayout.setVisibility(View.GONE);
        mSelectionTrackerText = view.findViewById(R.id.selection_tracker);
        mSelectionTrackerHint = view.findViewById(R.id.selection_tracker_hint);
        setOnErrorButtonClickListener(v -> mViewModel.retrySyncFromRemote());
        setEmptyMessage(R.string.prompt_projects_empty);
        setAdapter(mAdapter);
        // Runs after the tracker views are looked up, since the project subscriber uses them.
        bindViewModel();
    }

    private void bindViewModel() {
        Context context = requireContext();
        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(state -> Fragments.applyLoadingStateFor(this, state));
        mViewModel.getProjects()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(projects -> {
                    mSelectionTrackerLayout.setVisibility(ListUtils.isEmpty(projects) ? View.GONE : View.VISIBLE);
                    mAdapter.swap(projects);
                    // Reapplied after every swap; this also fires onSelectionChanged, which writes
                    // the same project back to ServerProvider.
                    mAdapter.setSelection(getSavedProject());
                });
    }

    private Project getSavedProject() {
        ServerProvider provider = ServerProvider.getDefault(requireContext());
        String baseUrl = provider.getDefaultBaseUrl();
        String projectName = provider.getDefaultName();
        // With no stored base URL there is no saved project, and a null selection leaves every row
        // unchecked.
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        // Only baseUrl and name are set, so it matches a listed project only as far as
        // Project.equals uses those fields.
        Project project = new Project();
        project.baseUrl = baseUrl;
        project.name = projectName;
        return project;
    }

    @Override
    public void onSelectionChanged() {
        Project project = mAdapter.getSelection();
        // A null selection shows the prompt_projects text, hides the hint and writes nothing to
        // ServerProvider.
        if (project != null) {
            mSelectionTrackerText.setText(project.name);
            mSelectionTrackerHint.setVisibility(View.VISIBLE);
            applyProject(project);
        } else {
            mSelectionTrackerText.setText(R.string.prompt_projects);
            mSelectionTrackerHint.setVisibility(View.GONE);
        }
    }

    private void applyProject(Project project) {
        ServerProvider provider = ServerProvider.getDefault(requireContext());
        // getSavedProject reads these two values back to rebuild the selection.
        provider.setDefaultName(project.name);
        provider.setDefaultBaseUrl(project.baseUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment keeps no references to destroyed views.
        mSelectionTrackerLayout = null;
        mSelectionTrackerText = null;
        mSelectionTrackerHint = null;
    }
}
