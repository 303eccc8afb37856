/*
 * Shows the watched student's profile as a card list of avatar, details, step goal, calories goal,
 * school time and actions rows, and turns taps on them into edits sent to a
 * StudentProfilesViewModel. The view model is built with the default user and watching student ids
 * and synced from the server; its streams feed the row specs, the progress HUDs for editing,
 * switching and unwatching, navigation to the watchlist, and error toasts. All of these are
 * observed on the UI scheduler and disposed with the fragment's lifecycle. Edits come back either
 * from picker dialogs, told apart by the tag they were shown with, or from activities started for
 * result and routed by request code. A new avatar goes through a storage permission check, an
 * action sheet, the camera or gallery, and a square UCrop crop before reaching editAvatar.
 */
package cn.belrimex.app4parents.ui.studentprofiles;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.model.role.rowspec.StudentActionsSpec;
import cn.belrimex.app4parents.model.role.rowspec.StudentAvatarSpec;
import cn.belrimex.app4parents.model.role.rowspec.StudentProfilesSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowGroupSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowSpec;
import cn.belrimex.app4parents.ui.sport.bmi.BMIActivity;
import cn.belrimex.app4parents.ui.util.Fragments;
import cn.belrimex.app4parents.ui.watchlist.WatchStudentActivity;
import cn.belrimex.app4parents.ui.watchlist.WatchlistActivity;
import cn.belrimex.app4parents.util.AuthenticationUtils;
import cn.belrimex.app4parents.util.NavigationUtils;

import com.uber.autodispose.AutoDispose;
import com.yalantis.ucrop.UCrop;

import fit.knowhatodo.app.ActionSheetDialogFragment;
import fit.knowhatodo.app.ProgressHUDFragment;
import fit.knowhatodo.app.picker.NumberPickerDialogFragment;
import fit.knowhatodo.app.picker.SchoolTimePickerDialogFragment;
import fit.knowhatodo.app.picker.SimpleDatePickerDialogFragment;
import fit.knowhatodo.app.picker.TimeRangePickerDialogFragment;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.galrara.autodispose.fragment.AutoDisposeDetailsFragment;
import me.galrara.fragment.AlertDialogFragment;
import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.ListUtils;
import me.galrara.utils.app.DocumentCompat;
import me.galrara.utils.app.IntentUtils;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.json.JSONUtils;
import me.galrara.utils.text.DateFormats;
import me.galrara.utils.view.ToastUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the listener for every row, picker, dialog and permission callback itself. Dialogs are
 * shown through the child fragment manager, so their callbacks and the "already open" checks both
 * rely on the FRAGMENT_TAG_* values.
 */
public class StudentProfilesFragment extends AutoDisposeDetailsFragment
        implements BaseDetailsFragment.OnRowClickListener,
                   StudentAvatarSpec.Listener,
                   StudentProfilesSpec.Listener,
                   SimpleDatePickerDialogFragment.OnDateSetListener,
                   NumberPickerDialogFragment.OnNumberSetListener,
                   TimeRangePickerDialogFragment.OnTimeRangeSetListener,
                   StudentActionsSpec.Listener,
                   ProgressHUDFragment.OnDismissListener,
                   AlertDialogFragment.OnClickListener,
                   ActionSheetDialogFragment.OnClickListener,
                   EasyPermissions.PermissionCallbacks {

    /**
     * Row keys: each is added once in onCreateRows and found again by findRow in setSpecBundle and
     * getWatchingStudent, and matched in onRowClicked. All of these uses must change together.
     */
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_DETAILS = "details";
    private static final String KEY_STEP_GOAL = "step_goal";
    private static final String KEY_CALORIES_GOAL = "calories_goal";
    private static final String KEY_SCHOOL_TIME = "school_time";
    private static final String KEY_ACTIONS = "actions";

    private static final String GROUP_KEY_STEP_GOAL = "group.step_goal";
    private static final String GROUP_KEY_CALORIES_GOAL = "group.calories_goal";

    /**
     * Goal picker request codes share the onActivityResult switch with the avatar codes 256 to
     * 258, so they must not collide with those values.
     */
    private static final int REQUEST_PICK_STEP_GOAL = 512;
    private static final int REQUEST_PICK_CALORIES_GOAL = 513;

    // Request code for pick image used for avatar.
    private static final int REQUEST_PICK_IMAGE_FOR_AVATAR = 256;
    // Request code for capture image used for avatar.
    private static final int REQUEST_CAPTURE_IMAGE_FOR_AVATAR = 257;
    // Request code for cropping image used for avatar.
    private static final int REQUEST_CROP_IMAGE_FOR_AVATAR = 258;

    /**
     * Passed only to EasyPermissions and matched in onPermissionsGranted. Permission results
     * arrive through onRequestPermissionsResult, not onActivityResult, so sharing 256 with the
     * pick-image code does not mix the two.
     */
    private static final int REQUEST_PERMISSIONS = 256;

    /**
     * Before showing a dialog or HUD, the code looks it up by its tag and skips showing it if one
     * is already open, so a double tap cannot open a second copy. The tags also route shared
     * callbacks such as onNumberSet and onDismiss.
     */
    private static final String FRAGMENT_TAG_AVATAR_ACTION_SHEET = "mds.avatar.action_sheet";
    private static final String FRAGMENT_TAG_BIRTHDAY_PICKER = "mds.birthday_picker";
    private static final String FRAGMENT_TAG_HEIGHT_PICKER = "mds.height_picker";
    private static final String FRAGMENT_TAG_WEIGHT_PICKER = "mds.weight_picker";
    private static final String FRAGMENT_TAG_SCHOOL_TIME_PICKER = "mds.school_time";
    private static final String FRAGMENT_TAG_EDIT_PROFILES_HUD = "mds.edit_profiles.hud";
    private static final String FRAGMENT_TAG_SWITCH_WATCHING_HUD = "mds.switch_watching.hud";
    private static final String FRAGMENT_TAG_UNWATCH_HUD = "mds.unwatch.hud";
    private static final String FRAGMENT_TAG_UNWATCH_DONE_HUD = "mds.unwatch_done.hud";
    private static final String FRAGMENT_TAG_UNWATCH_PROMPT = "mds.unwatch.prompt";
    private static final String FRAGMENT_TAG_SWITCH_WATCHING_PROMPT = "mds.switch_watching.prompt";

    /**
     * Bounds for the weight NumberPicker. WEIGHT_MIN is also the starting value when the student
     * has no body index.
     */
    private static final int WEIGHT_MIN = 30;
    private static final int WEIGHT_MAX = 100;

    /**
     * Bounds for the height NumberPicker. HEIGHT_MIN is also the starting value when the student
     * has no body index.
     */
    private static final int HEIGHT_MIN = 100;
    private static final int HEIGHT_MAX = 300;

    /**
     * Bundle key that carries mCaptureImageOutputUri across recreation, so a camera result can
     * still find its file.
     */
    private static final String STATE_CAPTURE_IMAGE_OUTPUT_URI = "capture_image_output_uri";

    // The output uri used to capture an image from camera.
    private Uri mCaptureImageOutputUri;
    /**
     * Assigned in onCreate, which runs before onViewCreated subscribes to its streams in
     * bindViewModel.
     */
    private StudentProfilesViewModel mViewModel;
    /**
     * Remaining watchlist, stored by showWatchlistForUnwatch and read by onUnwatchResult once the
     * success HUD is dismissed. It stays null until an unwatch completes.
     */
    private List<Student> mWatchlist;

    public static StudentProfilesFragment newInstance() {
        return new StudentProfilesFragment();
    }

    /**
     * The saved capture Uri is restored before anything else, because the camera activity can
     * return after this fragment was recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCaptureImageOutputUri = savedInstanceState.getParcelable(STATE_CAPTURE_IMAGE_OUTPUT_URI);
        }
        setDetailsVisible(true);
        initViewModel();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAPTURE_IMAGE_OUTPUT_URI, mCaptureImageOutputUri);
    }

    /**
     * The factory runs only when ViewModelProvider holds no instance for this fragment yet. The
     * user and student ids are therefore captured, and syncFromServer called, once per view model
     * rather than on every configuration change.
     */
    private void initViewModel() {
        final Context context = requireContext();
        final String userId = Accounts.getDefaultUserId(context);
        final String studentId = DefaultUserUtils.getWatchingStudentId(context);
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @SuppressWarnings("unchecked")
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                StudentProfilesViewModel viewModel = StudentProfilesViewModel.create(context);
                viewModel.setUserId(userId);
                viewModel.setStudentId(studentId);
                viewModel.syncFromServer();
                return (T) viewModel;
            }
        }).get(StudentProfilesViewModel.class);
    }

    /**
     * Binders are registered before any row is added. The order of the addRow calls fixes the
     * on-screen order of the six rows, which are served by the five binders.
     */
    @Override
    public void onCreateRows(Bundle savedInstanceState) {
        registerRowBinders(
                RowGroupSpec.createBinder(),
                RowSpec.createBinder(R.layout.row_cardview_highlight),
                StudentAvatarSpec.createBinder(this),
                StudentProfilesSpec.createBinder(this),
                StudentActionsSpec.createBinder(this)
        );

        // The avatar row gets no row click listener. Its taps arrive through onAvatarClick from
        // the StudentAvatarSpec binder.
        BaseDetailsFragment.Row avatarRow = new BaseDetailsFragment.Row(KEY_AVATAR);
        avatarRow.setUseDefaultDecorator(true);
        addRow(avatarRow);

        BaseDetailsFragment.Row profilesRow = new BaseDetailsFragment.Row(KEY_DETAILS);
        profilesRow.setUseDefaultDecorator(true);
        // onRowClicked ignores this key. Birthday, height, weight and BMI taps come through the
        // StudentProfilesSpec.Listener methods instead.
        profilesRow.setOnRowClickListener(this);
        addRow(profilesRow);

        BaseDetailsFragment.Row stepsGoalRow = new BaseDetailsFragment.Row(KEY_STEP_GOAL);
        stepsGoalRow.setUseDefaultDecorator(true);
        stepsGoalRow.setOnRowClickListener(this);
        addRow(stepsGoalRow);

        BaseDetailsFragment.Row caloriesGoalRow = new BaseDetailsFragment.Row(KEY_CALORIES_GOAL);
        caloriesGoalRow.setUseDefaultDecorator(true);
        caloriesGoalRow.setOnRowClickListener(this);
        addRow(caloriesGoalRow);

        BaseDetailsFragment.Row schoolTimeRow = new BaseDetailsFragment.Row(KEY_SCHOOL_TIME);
        schoolTimeRow.setUseDefaultDecorator(true);
        schoolTimeRow.setOnRowClickListener(this);
        addRow(schoolTimeRow);

        // The actions row has no decorator or row listener. Its buttons report through the
        // StudentActionsSpec.Listener methods onWatchButtonClick, onUnwatchButtonClick and
        // onSwitchWatchingButtonClick.
        BaseDetailsFragment.Row actionsRow = new BaseDetailsFragment.Row(KEY_ACTIONS);
        addRow(actionsRow);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView container = getRecyclerView();
        // Turning off clipping lets row content draw past the RecyclerView's padding and past its
        // own child bounds.
        container.setClipChildren(false);
        container.setClipToPadding(false);
        // A zero change duration makes each setSpecBundle update redraw the changed rows without
        // the change animation.
        container.getItemAnimator().setChangeDuration(0);

        // Placeholder specs are set before the streams are bound. This gives every row a spec
        // before the first profiles emission, so getWatchingStudent can always read the details
        // row.
        initDefaultSpecBundle();
        bindViewModel();
    }

    private void initDefaultSpecBundle() {
        // Builds the placeholder bundle from Student.EMPTY, so the rows render with empty values
        // until real profiles arrive.
        setSpecBundle(StudentProfilesSpecsFactory.create(requireContext()).createSpecs(Student.EMPTY));
    }

    /**
     * Each stream switches to the UI scheduler before touching views, and AutoDispose ends the
     * subscription with the fragment's lifecycle. The loading, switch and unwatch state streams
     * also pass through the AuthenticationUtils.requireAuthorized predicate before reaching their
     * handlers.
     */
    private void bindViewModel() {
        final Context context = requireContext();

        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(state -> Fragments.applyLoadingStateFor(this, state, true));

        mViewModel.getProfiles()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::setSpecBundle);

        mViewModel.getProfilesEditState()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyProfilesEditState);

        mViewModel.getWatchingSwitchState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyWatchlistSwitchState);

        mViewModel.getWatchlistForSwitch()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::showWatchlistForSwitch);

        mViewModel.getUnwatchState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyUnwatchlistState);

        mViewModel.getWatchlistForUnwatch()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::showWatchlistForUnwatch);

        mViewModel.getToastMessage()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(e -> AppErrors.toast(context, e));
    }

    /**
     * Pushes each spec into the row with the matching key. findRow expects all six rows from
     * onCreateRows, so this must not run before they exist.
     */
    public void setSpecBundle(StudentProfilesSpecs specs) {
        Row avatarRow = findRow(KEY_AVATAR);
        avatarRow.set(specs.avatar);

        Row detailsRow = findRow(KEY_DETAILS);
        detailsRow.set(specs.details);

        Row stepsGoalRow = findRow(KEY_STEP_GOAL);
        stepsGoalRow.set(specs.stepGoal);

        Row caloriesGoalRow = findRow(KEY_CALORIES_GOAL);
        caloriesGoalRow.set(specs.caloriesGoal);

        Row schoolTimeRow = findRow(KEY_SCHOOL_TIME);
        schoolTimeRow.set(specs.schoolTime);

        Row actionsRow = findRow(KEY_ACTIONS);
        actionsRow.set(specs.actions);
    }

    /**
     * Reads the student from the details row's spec, not from the view model, so it returns
     * whatever bundle was set last: the Student.EMPTY placeholder before the first load. The cast
     * assumes the details row always holds a StudentProfilesSpec.
     */
    public Student getWatchingStudent() {
        Row detailsRow = findRow(KEY_DETAILS);
        StudentProfilesSpec detailsSpec = (StudentProfilesSpec) detailsRow.get();
        return detailsSpec.student;
    }

    /**
     * Any running state shows a single non-cancelable HUD, and any other state dismisses it.
     * showNow commits the transaction at once, so a second running state right after the first
     * already finds the HUD by tag and returns.
     */
    public void applyProfilesEditState(State state) {
        if (state.isRunning()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment opened = fragmentManager.findFragmentByTag(FRAGMENT_TAG_EDIT_PROFILES_HUD);
            if (opened instanceof ProgressHUDFragment) {
                return;
            }

            ProgressHUDFragment progressHUD = ProgressHUDFragment.newInstance();
            progressHUD.setMessage(R.string.prompt_waiting);
            progressHUD.setCancelable(false);
            progressHUD.showNow(fragmentManager, FRAGMENT_TAG_EDIT_PROFILES_HUD);
        } else {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_EDIT_PROFILES_HUD);
            if (fragment instanceof ProgressHUDFragment) {
                ((ProgressHUDFragment) fragment).dismiss();
            }
        }
    }

    /**
     * Uses the same HUD pattern as applyProfilesEditState. A separate tag lets the switch HUD be
     * shown and dismissed independently of the edit HUD.
     */
    public void applyWatchlistSwitchState(State state) {
        if (state.isRunning()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment opened = fragmentManager.findFragmentByTag(FRAGMENT_TAG_SWITCH_WATCHING_HUD);
            if (opened instanceof ProgressHUDFragment) {
                return;
            }

            ProgressHUDFragment progressHUD = ProgressHUDFragment.newInstance();
            progressHUD.setMessage(R.string.prompt_waiting);
            progressHUD.setCancelable(false);
            progressHUD.showNow(fragmentManager, FRAGMENT_TAG_SWITCH_WATCHING_HUD);
        } else {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_SWITCH_WATCHING_HUD);
            if (fragment instanceof ProgressHUDFragment) {
                ((ProgressHUDFragment) fragment).dismiss();
            }
        }
    }

    /**
     * If there is someone to switch to, opens WatchlistActivity with the students serialized as
     * JSON. Otherwise it shows an OK-only notice, which onClick ignores.
     */
    public void showWatchlistForSwitch(List<Student> students) {
        Context context = requireContext();

        if (allowSwitchWatching(students)) {
            Intent intent = new Intent(context, WatchlistActivity.class);
            intent.putExtra(WatchlistActivity.EXTRA_STUDENTS, JSONUtils.toJson(students));
            intent.putExtra(WatchlistActivity.EXTRA_BY_USER, true);
            startActivity(intent);
        } else {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance();
            dialog.setTitle(getString(R.string.watchlist_switch));
            dialog.setMessage(getString(R.string.prompt_watchlist_switch));
            dialog.setPositive(getString(R.string.ok));
            dialog.show(getChildFragmentManager(), FRAGMENT_TAG_SWITCH_WATCHING_PROMPT);
        }
    }

    /**
     * Worked cases: a null or empty list gives false. One student whose id equals the stored
     * watching id gives false, since switching would change nothing. One different student gives
     * true, and two or more students give true without checking ids.
     */
    private boolean allowSwitchWatching(List<Student> students) {
        Context context = requireContext();

        if (ListUtils.isEmpty(students)) {
            return false;
        }

        if (students.size() == 1) {
            String current = DefaultUserUtils.getWatchingStudentId(context);
            return !TextUtils.equals(students.get(0).id, current);
        }

        return true;
    }

    /**
     * Uses the same HUD pattern as applyProfilesEditState, under the unwatch tag.
     */
    public void applyUnwatchlistState(State state) {
        if (state.isRunning()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment opened = fragmentManager.findFragmentByTag(FRAGMENT_TAG_UNWATCH_HUD);
            if (opened instanceof ProgressHUDFragment) {
                return;
            }

            ProgressHUDFragment progressHUD = ProgressHUDFragment.newInstance();
            progressHUD.setMessage(R.string.prompt_waiting);
            progressHUD.setCancelable(false);
            progressHUD.showNow(fragmentManager, FRAGMENT_TAG_UNWATCH_HUD);
        } else {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_UNWATCH_HUD);
            if (fragment instanceof ProgressHUDFragment) {
                ((ProgressHUDFragment) fragment).dismiss();
            }
        }
    }

    /**
     * Clears the stored watching id and keeps the remaining list, then shows a toast-style success
     * HUD. Navigation waits until that HUD is dismissed (see onDismiss). The id and list are
     * updated even when a success HUD is already showing. The HUD is shown with show rather than
     * showNow, so its transaction is committed asynchronously.
     */
    public void showWatchlistForUnwatch(List<Student> students) {
        Context context = requireContext();

        DefaultUserUtils.setWatchingStudentId(context, "");
        mWatchlist = students;

        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment opened = fragmentManager.findFragmentByTag(FRAGMENT_TAG_UNWATCH_DONE_HUD);
        if (opened instanceof ProgressHUDFragment) {
            return;
        }

        ProgressHUDFragment progressHUD = ProgressHUDFragment.newInstance();
        progressHUD.setHUDStyle(ProgressHUDFragment.HUD_STYLE_TOAST);
        progressHUD.setIcon(R.drawable.ic_success);
        progressHUD.setMessage(R.string.prompt_unwatchlist_ok);
        progressHUD.show(fragmentManager, FRAGMENT_TAG_UNWATCH_DONE_HUD);
    }

    /**
     * Only the step goal, calories goal and school time rows lead anywhere. The other keys are
     * listed only so every row key has a case.
     */
    @Override
    public void onRowClicked(@NonNull Row row) {
        String key = row.getKey().toString();
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (key) {
            case KEY_AVATAR:
                break;
            case KEY_DETAILS:
                break;
            case KEY_STEP_GOAL:
                onStepsGoalRowClick();
                break;
            case KEY_CALORIES_GOAL:
                onCaloriesGoalRowClick();
                break;
            case KEY_SCHOOL_TIME:
                onSchoolTimeRowClick();
                break;
            case KEY_ACTIONS:
                break;
        }
    }

    @Override
    public void onAvatarClick(View v) {
        showActionSheetDialogForAvatar();
    }

    /**
     * When storage permission is missing, this requests it and returns. onPermissionsGranted calls
     * back here once it is granted, so the original tap still opens the sheet.
     */
    private void showActionSheetDialogForAvatar() {
        if (!checkRequiredPermissions()) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment opened = fragmentManager.findFragmentByTag(FRAGMENT_TAG_AVATAR_ACTION_SHEET);
        if (opened instanceof ActionSheetDialogFragment) {
            return;
        }

        ActionSheetDialogFragment dialog =
                ActionSheetDialogFragment.newInstance(getResources().getStringArray(R.array.media_action_items));
        dialog.setCancelAction(getString(R.string.cancel));
        dialog.show(fragmentManager, FRAGMENT_TAG_AVATAR_ACTION_SHEET);
    }

    /**
     * Write access is needed because the camera option saves its photo under the public Pictures
     * directory.
     */
    private final String[] PERMISSIONS_REQUIRED = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns true only when every listed permission is already held. Otherwise it starts the
     * system request with the rationale text and returns false, leaving the caller to continue
     * from onPermissionsGranted.
     */
    private boolean checkRequiredPermissions() {
        Context context = requireContext();
        if (EasyPermissions.hasPermissions(context, PERMISSIONS_REQUIRED)) {
            return true;
        } else {
            EasyPermissions.requestPermissions(
                    this, getString(R.string.prompt_permissions_required),
                    REQUEST_PERMISSIONS, PERMISSIONS_REQUIRED
            );
            return false;
        }
    }

    /**
     * The picker starts from the CalendarUtils calendar. If the stored birthday parses as
     * yyyy-MM-dd, that date replaces it, and a parse failure keeps the default date.
     */
    @Override
    public void onBirthdayRowClick(View v) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment opened = fragmentManager.findFragmentByTag(FRAGMENT_TAG_BIRTHDAY_PICKER);
        if (opened instanceof SimpleDatePickerDialogFragment) {
            return;
        }

        Calendar calendar = CalendarUtils.getCalendar(requireContext());

        Student student = getWatchingStudent();
        if (student != null && !TextUtils.isEmpty(student.birthday)) {
            try {
                String birthday = student.birthday;
                // DateFormats keeps one current pattern that onSchoolTimeRowClick switches to
                // HH:mm. The pattern must therefore be set right before each parse or format.
                DateFormats.applyDateFormatPattern("yyyy-MM-dd");
                calendar.setTime(DateFormats.getDateFormat().parse(birthday));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        SimpleDatePickerDialogFragment dialog = SimpleDatePickerDialogFragment.newInstance(calendar);
        dialog.setTitle(getString(R.string.birthday_picker_title));
        dialog.show(fragmentManager, FRAGMENT_TAG_BIRTHDAY_PICKER);
    }

    /**
     * Opens a 100 to 300 picker labeled with the centimetre unit. It starts at the stored height,
     * or at HEIGHT_MIN when the student has no body index.
     */
    @Override
    public void onHeightRowClick(View v) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment opened = fragmentManager.findFragmentByTag(FRAGMENT_TAG_HEIGHT_PICKER);
        if (opened instanceof NumberPickerDialogFragment) {
            return;
        }

        Student student = getWatchingStudent();
        int initial = HEIGHT_MIN;
        if (student != null && student.bodyIndex != null) {
            initial = student.bodyIndex.height;
        }

        NumberPickerDialogFragment dialog = NumberPickerDialogFragment.newInstance(
                HEIGHT_MIN, HEIGHT_MAX, initial, getString(R.string.height_centimetre)
        );
        dialog.setTitle(getString(R.string.height_picker_title));
        dialog.show(fragmentManager, FRAGMENT_TAG_HEIGHT_PICKER);
    }

    /**
     * The cast truncates the stored weight, so 42.7 starts the picker at 42. onNumberSet sends
     * back a whole number, so any fractional part is lost once the weight is edited.
     */
    @Override
    public void onWeightRowClick(View v) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment opened = fragmentManager.findFragmentByTag(FRAGMENT_TAG_WEIGHT_PICKER);
        if (opened instanceof NumberPickerDialogFragment) {
            return;
        }

        Student student = getWatchingStudent();
        int initial = WEIGHT_MIN;
        if (student != null && student.bodyIndex != null) {
            initial = (int) student.bodyIndex.weight;
        }

        NumberPickerDialogFragment dialog = NumberPickerDialogFragment.newInstance(
                WEIGHT_MIN, WEIGHT_MAX, initial, getString(R.string.weight_kilo)
        );
        dialog.setTitle(getString(R.string.weight_picker_title));
        dialog.show(fragmentManager, FRAGMENT_TAG_WEIGHT_PICKER);
    }

    @Override
    public void onBmiRowClick(View v) {
        startActivity(new Intent(requireContext(), BMIActivity.class));
    }

    /**
     * Opens the step goal picker activity, starting at 0 when the student has no exercise goal.
     * The chosen value returns in onStepGoalPickResult under REQUEST_PICK_STEP_GOAL.
     */
    public void onStepsGoalRowClick() {
        final Student student = getWatchingStudent();
        int initial = 0;
        if (student != null && student.exerciseGoal != null) {
            initial = student.exerciseGoal.steps;
        }

        Intent intent = new Intent(requireContext(), StepGoalPickerActivity.class);
        intent.putExtra(StepGoalPickerActivity.EXTRA_INITIAL_VALUE, initial);
        startActivityForResult(intent, REQUEST_PICK_STEP_GOAL);
    }

    /**
     * Opens the calories goal picker activity, starting at 0 when the student has no exercise
     * goal. The chosen value returns in onCaloriesGoalPickResult under REQUEST_PICK_CALORIES_GOAL.
     */
    public void onCaloriesGoalRowClick() {
        final Student student = getWatchingStudent();
        int initial = 0;
        if (student != null && student.exerciseGoal != null) {
            initial = student.exerciseGoal.calories;
        }

        Intent intent = new Intent(requireContext(), CaloriesGoalPickerActivity.class);
        intent.putExtra(CaloriesGoalPickerActivity.EXTRA_INITIAL_VALUE, initial);
        startActivityForResult(intent, REQUEST_PICK_CALORIES_GOAL);
    }

    /**
     * The start and end times are parsed separately, so one bad value resets only its own pair to
     * 00:00. For example, start "07:30" becomes startHour 7 and startMinute 30.
     */
    public void onSchoolTimeRowClick() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment opened = fragmentManager.findFragmentByTag(FRAGMENT_TAG_SCHOOL_TIME_PICKER);
        if (opened instanceof SchoolTimePickerDialogFragment) {
            return;
        }

        int startHour = 0, startMinute = 0, endHour = 0, endMinute = 0;

        Student student = getWatchingStudent();
        if (student != null && student.schoolTime != null) {
            String start = student.schoolTime.start;
            String end = student.schoolTime.end;

            Context context = requireContext();
            // This one pattern serves both parses below, and it matches the "%02d:%02d" strings
            // written back by onTimeRangeSet.
            DateFormats.applyDateFormatPattern("HH:mm");
            try {
                Date date = DateFormats.getDateFormat().parse(start);
                if (date != null) {
                    Calendar calendar = CalendarUtils.getCalendar(context);
                    calendar.setTime(date);
                    startHour = calendar.get(Calendar.HOUR_OF_DAY);
                    startMinute = calendar.get(Calendar.MINUTE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                Date date = DateFormats.getDateFormat().parse(end);
                if (date != null) {
                    Calendar calendar = CalendarUtils.getCalendar(context);
                    calendar.setTime(date);
                    endHour = calendar.get(Calendar.HOUR_OF_DAY);
                    endMinute = calendar.get(Calendar.MINUTE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        SchoolTimePickerDialogFragment dialog = SchoolTimePickerDialogFragment.newInstance(
                startHour, startMinute, endHour, endMinute
        );
        dialog.setTitle(getString(R.string.school_time_picker_title));
        dialog.show(fragmentManager, FRAGMENT_TAG_SCHOOL_TIME_PICKER);
    }

    @Override
    public void onWatchButtonClick(View v) {
        Context context = requireContext();

        Intent intent = new Intent(context, WatchStudentActivity.class);
        intent.putExtra(WatchStudentActivity.EXTRA_BY_USER, true);
        startActivity(intent);
    }

    /**
     * Only asks for confirmation, naming the student. The unwatch itself runs in onClick, and only
     * when the positive button is pressed.
     */
    @Override
    public void onUnwatchButtonClick(View v) {
        Student student = getWatchingStudent();
        if (student == null) {
            return;
        }

        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setTitle(getString(R.string.unwatch));
        dialog.setMessage(getString(R.string.prompt_unwatch_student_f, student.name));
        dialog.setPositive(getString(R.string.ok));
        dialog.setNegative(getString(R.string.cancel));

        dialog.show(getChildFragmentManager(), FRAGMENT_TAG_UNWATCH_PROMPT);
    }

    @Override
    public void onSwitchWatchingButtonClick(View v) {
        // The outcome arrives asynchronously through getWatchingSwitchState, which drives the HUD,
        // and getWatchlistForSwitch, which drives showWatchlistForSwitch.
        mViewModel.switchWatching();
    }

    /**
     * Height and weight share this callback, and the dialog tag picks the field. Weight is widened
     * to float for editWeight.
     */
    @Override
    public void onNumberSet(NumberPickerDialogFragment dialog, int number) {
        String tag = dialog.getTag();
        if (FRAGMENT_TAG_HEIGHT_PICKER.equals(tag)) {
            mViewModel.editHeight(number);
        } else if (FRAGMENT_TAG_WEIGHT_PICKER.equals(tag)) {
            mViewModel.editWeight((float) number);
        }
    }

    /**
     * Calendar.set takes a zero-based month, so year 2015, month 5, day 9 formats as "2015-06-09".
     * That is the same yyyy-MM-dd form onBirthdayRowClick parses.
     */
    @Override
    public void onDateSet(SimpleDatePickerDialogFragment dialog, int year, int month, int dayOfMonth) {
        Context context = requireContext();

        String tag = dialog.getTag();
        if (FRAGMENT_TAG_BIRTHDAY_PICKER.equals(tag)) {
            Calendar calendar = CalendarUtils.getCalendar(context);
            calendar.set(year, month, dayOfMonth);
            DateFormats.applyDateFormatPattern("yyyy-MM-dd");
            String date = DateFormats.format(calendar.getTimeInMillis());
            mViewModel.editBirthday(date);
        }
    }

    @Override
    public void onTimeRangeSet(TimeRangePickerDialogFragment dialog,
                               int startHour, int startMinute,
                               int endHour, int endMinute) {
        requireContext();

        String tag = dialog.getTag();
        // The picker was shown under the school time tag in onSchoolTimeRowClick. The times are
        // zero-padded, so hour 7 and minute 5 become "07:05".
        if (FRAGMENT_TAG_SCHOOL_TIME_PICKER.equals(tag)) {
            mViewModel.editSchoolTime(
                    String.format(Locale.getDefault(), "%02d:%02d", startHour, startMinute),
                    String.format(Locale.getDefault(), "%02d:%02d", endHour, endMinute)
            );
        }
    }

    /**
     * Only closing the unwatch success HUD leads anywhere. Dismissals of the edit, switch and
     * unwatch progress HUDs are ignored here.
     */
    @Override
    public void onDismiss(ProgressHUDFragment progressHUD) {
        String tag = progressHUD.getTag();
        if (FRAGMENT_TAG_UNWATCH_DONE_HUD.equals(tag)) {
            onUnwatchResult();
        }
    }

    private void onUnwatchResult() {
        // Passes the list stored by showWatchlistForUnwatch to
        // NavigationUtils.startWatchlistActivityOrNot, which decides the next screen from it.
        NavigationUtils.startWatchlistActivityOrNot(requireActivity(), mWatchlist, false);
    }

    /**
     * Acts only on the positive button of the unwatch prompt. The switch-watching notice and the
     * negative button do nothing.
     */
    @Override
    public void onClick(AlertDialogFragment dialog, DialogInterface dialogInterface, int button) {
        String tag = dialog.getTag();
        if (FRAGMENT_TAG_UNWATCH_PROMPT.equals(tag)) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                mViewModel.unwatchCurrent();
            }
        }
    }

    @Override
    public void onClick(ActionSheetDialogFragment dialog, DialogInterface dialogInterface, int index) {
        Context context = requireContext();

        String tag = dialog.getTag();
        if (FRAGMENT_TAG_AVATAR_ACTION_SHEET.equals(tag)) {
            // Index 0 takes a photo with the camera and index 1 picks an existing image. This must
            // follow the item order in media_action_items.
            switch (index) {
                case 0: {
                    File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File outputDir = new File(rootDir, getString(R.string.app_name));
                    // The result of mkdirs is not checked, and the call leaves an existing
                    // directory as it is.
                    outputDir.mkdirs();

                    long timestamp = CalendarUtils.timestamp();
                    String filename = timestamp + ".jpg";
                    // The file name is the timestamp plus ".jpg", wrapped by the avatar_f format
                    // string, which keeps each capture in its own file.
                    String fullname = getString(R.string.avatar_f, filename);
                    File file = new File(outputDir, fullname);

                    // Kept in a field, and saved in onSaveInstanceState, because
                    // onCaptureImageForAvatarResult crops this Uri rather than reading anything
                    // from the result intent.
                    mCaptureImageOutputUri = Uri.fromFile(file);

                    Intent intent = IntentUtils.createImageCaptureIntent(context, mCaptureImageOutputUri);
                    startActivityForResult(intent, REQUEST_CAPTURE_IMAGE_FOR_AVATAR);
                    break;
                }

                case 1: {
                    Intent intent = IntentUtils.createImagePickerIntent(context);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE_FOR_AVATAR);
                    break;
                }
            }
        }
    }

    /**
     * Routes each result by request code. Codes not listed here, such as UCrop's other outcomes,
     * fall through with no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_IMAGE_FOR_AVATAR:
                onPickImageForAvatarResult(resultCode, data);
                break;
            case REQUEST_CAPTURE_IMAGE_FOR_AVATAR:
                onCaptureImageForAvatarResult(resultCode, data);
                break;
            case REQUEST_CROP_IMAGE_FOR_AVATAR:
                onCropImageForAvatarResult(resultCode, data);
                break;

            case REQUEST_PICK_STEP_GOAL:
                onStepGoalPickResult(resultCode, data);
                break;
            case REQUEST_PICK_CALORIES_GOAL:
                onCaloriesGoalPickResult(resultCode, data);
                break;
        }
    }

    /**
     * On success, the picked image's Uri comes from the result intent's data and goes straight to
     * cropping.
     */
    public void onPickImageForAvatarResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            cropImageForAvatar(uri);
        }
    }

    /**
     * On success, ignores the returned intent and crops the file whose Uri was stored before the
     * camera started.
     */
    public void onCaptureImageForAvatarResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            cropImageForAvatar(mCaptureImageOutputUri);
        }
    }

    /**
     * Writes the cropped copy beside the source file. "photo.jpg" gives "photo_cropped.jpg",
     * "photo" with no dot gives "photo_cropped.jpg", and "a.b.png" gives "a.b_cropped.jpg". The
     * crop is a fixed square, scaled down to at most max_size_avatar on each side and saved as
     * JPEG at quality 100. The result returns under REQUEST_CROP_IMAGE_FOR_AVATAR.
     */
    private void cropImageForAvatar(Uri uri) {
        Context context = requireContext();

        File file = DocumentCompat.getFile(context, uri);

        // Write the cropped image to a separate file next to the original one.
        String filename = file.getName();
        int dotIndex = filename.lastIndexOf(".");
        if (dotIndex != -1) {
            filename = filename.substring(0, dotIndex);
        }
        filename += "_cropped.jpg";

        File cropped = new File(file.getParent(), filename);
        Uri destUri = Uri.fromFile(cropped);

        int maxSize = getResources().getInteger(R.integer.max_size_avatar);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);

        UCrop.of(uri, destUri)
                .withAspectRatio(1f, 1f) // Crop to square
                .withMaxResultSize(maxSize, maxSize) // Resize to max size.
                .withOptions(options)
                .start(context, this, REQUEST_CROP_IMAGE_FOR_AVATAR);
    }

    /**
     * A success without an output Uri and UCrop.RESULT_ERROR both show the crop error toast, while
     * a cancel shows nothing. The output is resolved to a File and turned back into a file Uri
     * before editAvatar.
     */
    private void onCropImageForAvatarResult(int resultCode, Intent data) {
        Context context = requireContext();

        if (resultCode == Activity.RESULT_OK) {
            Uri uri = UCrop.getOutput(data);
            if (uri == null) {
                ToastUtils.show(context, R.string.error_crop_image);
                return;
            }

            File file = DocumentCompat.getFile(context, uri);
            mViewModel.editAvatar(Uri.fromFile(file));

        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtils.show(context, R.string.error_crop_image);
        }
    }

    /**
     * A missing result extra becomes a goal of 0, which is sent to editStepsGoal unchanged.
     */
    private void onStepGoalPickResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int goal = data.getIntExtra(AppIntents.EXTRA_RESULT, 0);
            mViewModel.editStepsGoal(goal);
        }
    }

    /**
     * A missing result extra becomes a goal of 0, which is sent to editCaloriesGoal unchanged.
     */
    private void onCaloriesGoalPickResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int goal = data.getIntExtra(AppIntents.EXTRA_RESULT, 0);
            mViewModel.editCaloriesGoal(goal);
        }
    }

    /**
     * Forwarding to EasyPermissions is what makes it call onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Checks again that every required permission is held before reopening the avatar action
     * sheet. This completes the tap that triggered the request.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_PERMISSIONS) {
            if (EasyPermissions.hasPermissions(requireContext(), PERMISSIONS_REQUIRED)) {
                showActionSheetDialogForAvatar();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
