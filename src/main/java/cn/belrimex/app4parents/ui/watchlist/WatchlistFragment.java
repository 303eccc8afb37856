/*
 * Shows the students passed in as JSON arguments, or an empty view offering to watch a student or
 * log out. Tapping a student stores its id as the watched student and opens the main screen. The
 * watch button opens WatchStudentActivity as a user-started screen. The logout button shows a
 * confirm dialog whose positive answer removes the account. onViewCreated attaches the adapter
 * built in onCreate and pushes the toolbar below the system insets.
 */
package cn.belrimex.app4parents.ui.watchlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import cn.belrimex.app4parents.BelriMexApp;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.util.NavigationUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.galrara.autodispose.fragment.AutoDisposeListFragment;
import me.galrara.emptylayout.EmptyLayout;
import me.galrara.enhancedlayout.ScrimInsetsFrameLayout;
import me.galrara.fragment.AlertDialogFragment;
import me.galrara.recyclerviewadapter.OnItemClickListener;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.json.JSONUtils;

public class WatchlistFragment extends AutoDisposeListFragment<WatchlistAdapter.ViewHolder>
        implements OnItemClickListener<Student>, AlertDialogFragment.OnClickListener {
    public static final String ARG_STUDENTS = "students.json";
    public static final String ARG_START_FROM_LAUNCHER = "start_from_launcher";
    public static final String ARG_BY_USER = "by_user";

    /**
     * Tag for the logout dialog; onClick uses it to tell which dialog a button press came from.
     */
    private static final String FRAGMENT_TAG_LOGOUT = "fragment.logout";

    private WatchlistAdapter mAdapter;

    /**
     * Values go through the arguments bundle, which the framework keeps when it recreates the
     * fragment, so the getters below read them from there rather than from fields.
     */
    public static WatchlistFragment newInstance(
            String studentsJson, boolean startFromLauncher, boolean byUser) {
        Bundle args = new Bundle();
        args.putString(ARG_STUDENTS, studentsJson);
        args.putBoolean(ARG_START_FROM_LAUNCHER, startFromLauncher);
        args.putBoolean(ARG_BY_USER, byUser);

        WatchlistFragment fragment = new WatchlistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWillDrawDefaultDivider(false);

        // The list is null when there are no arguments, and it is given to the adapter as is.
        List<Student> students = getStudentsFromArgs();
        mAdapter = new WatchlistAdapter(students, this);
    }

    @SuppressWarnings("unchecked")
    private List<Student> getStudentsFromArgs() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }

        String studentsJson = arguments.getString(ARG_STUDENTS);
        // TypeToken captures the generic List<Student> type so that Gson reads the JSON as Student
        // objects rather than plain maps.
        Type listType = new TypeToken<List<Student>>() {}.getType();
        return (List<Student>) JSONUtils.fromJsonNoThrow(studentsJson, listType);
    }

    private boolean startFromLauncher() {
        Bundle arguments = getArguments();
        return arguments != null
                && arguments.getBoolean(ARG_START_FROM_LAUNCHER, false);
    }

    private boolean startByUser() {
        Bundle arguments = getArguments();
        return arguments != null
                && arguments.getBoolean(ARG_BY_USER, false);
    }

    @Override
    public void onItemClick(Student student, int pos) {
        FragmentActivity activity = requireActivity();

        // The chosen id is stored first, then the main screen is started with the launcher flag
        // from the arguments.
        DefaultUserUtils.setWatchingStudentId(activity, student.id);
        NavigationUtils.startMainActivity(activity, startFromLauncher());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base list view is placed in the content_container frame of this fragment's own
        // layout, and that layout becomes the fragment's view.
        View listView = super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_watchlist, container, false);
        ((FrameLayout) rootView.findViewById(R.id.content_container)).addView(listView);
        return rootView;
    }

    @Override
    public EmptyLayout onCreateEmptyLayout(LayoutInflater inflater,
                                           ViewGroup container, Bundle savedInstanceState) {
        EmptyLayout rootView = super.onCreateEmptyLayout(inflater, container, savedInstanceState);
        // Replaces the default empty view with one holding watch and logout buttons, stretched to
        // the parent in both directions (-1 is MATCH_PARENT).
        rootView.setEmptyView(R.layout.include_watchlist_state_empty);

        View group = rootView.findViewById(R.id.empty_view_content);
        group.setLayoutParams(new EmptyLayout.LayoutParams(-1, -1));

        rootView.findViewById(R.id.watch).setOnClickListener(v -> startWatchStudentActivity());
        rootView.findViewById(R.id.logout).setOnClickListener(v -> confirmLogout());

        return rootView;
    }

    private void startWatchStudentActivity() {
        Context context = requireContext();

        Intent watchIntent = new Intent(context, WatchStudentActivity.class);
        // By-user true makes WatchStudentActivity show the up indicator, and launcher false is
        // what it passes on to navigation after a submit.
        watchIntent.putExtra(WatchStudentActivity.EXTRA_START_FROM_LAUNCHER, false);
        watchIntent.putExtra(WatchStudentActivity.EXTRA_BY_USER, true);

        startActivity(watchIntent);
    }

    private void confirmLogout() {
        // Shown through the child fragment manager under FRAGMENT_TAG_LOGOUT, which onClick
        // matches to recognise this dialog's buttons.
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance();
        dialogFragment.setTitle(getString(R.string.logout));
        dialogFragment.setMessage(getString(R.string.prompt_logout));
        dialogFragment.setPositive(getString(R.string.ok));
        dialogFragment.setNegative(getString(R.string.cancel));

        dialogFragment.show(getChildFragmentManager(), FRAGMENT_TAG_LOGOUT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppBarLayout appBarLayout = view.findViewById(R.id.appbar_layout);
        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.ab_toolbar_layout);
        Toolbar appBarToolbar = view.findViewById(R.id.ab_toolbar);

        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        AppBarCompat.setActionBar(activity, appBarToolbar);

        ViewGroup.MarginLayoutParams toolbarMlp
                = (ViewGroup.MarginLayoutParams) appBarToolbar.getLayoutParams();
        // Read once, before any insets callback, so the margin is always the original plus the
        // current top inset and never grows on repeated callbacks; for example, 0 plus a 24px
        // inset gives 24 on every callback.
        final int originTopMargin = toolbarMlp.topMargin;

        ScrimInsetsFrameLayout rootView = view.findViewById(R.id.root_view);
        rootView.setWillMeasureByDefault(true);
        rootView.setOnInsetsCallback(insets -> {
            ViewGroup.MarginLayoutParams mlp
                    = (ViewGroup.MarginLayoutParams) appBarToolbar.getLayoutParams();
            mlp.topMargin = originTopMargin + insets.top;
            appBarToolbar.setLayoutParams(mlp);
        });

        setAdapter(mAdapter);
        showEmptyView();
    }

    @Override
    public void onClick(AlertDialogFragment dialogFragment, DialogInterface dialog, int which) {
        String tag = dialogFragment.getTag();
        // Only the positive button of the logout dialog triggers logout; cancel and other dialogs
        // do nothing.
        if (FRAGMENT_TAG_LOGOUT.equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
            logout();
        }
    }

    private void logout() {
        Context context = getContext();
        // The current watched id is kept so it can be restored if removing the account fails.
        String studentId = DefaultUserUtils.getWatchingStudentId(context);

        // The watched id is cleared before the account is removed, so a successful removal leaves
        // no watched student behind.
        DefaultUserUtils.setWatchingStudentId(context, "");

        String userName = Accounts.getDefaultUserName(context);

        // On success the whole app restarts; on failure the account stays and the earlier watched
        // id is put back.
        if (Accounts.removeAccount(context, userName)) {
            BelriMexApp.restart(context);
        } else {
            // Recover students id.
            DefaultUserUtils.setWatchingStudentId(context, studentId);
        }
    }
}
