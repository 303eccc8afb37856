/*
 * Runs the splash and routing flow: a countdown that lasts for DELAY_MILLIS and survives pauses,
 * then a chain of checks. The chain shows the terms dialog, makes a one-time permission request,
 * and handles a forced-logout extra. It then starts sign-in, goes straight to MainActivity, or
 * asks LauncherViewModel for the user's watchlist. Any step that must wait for the user (a dialog,
 * permission prompt or sign-in) returns early. Its callback then re-enters
 * prepareStartRequiredActivity, which re-checks every step from the top. Watchlist state drives a
 * progress bar and a retry dialog, and the loaded watchlist is handed to NavigationUtils.
 */
package cn.belrimex.app4parents.ui.launcher;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.ui.account.SignInActivity;
import cn.belrimex.app4parents.ui.common.AnonymouslyAccessible;
import cn.belrimex.app4parents.ui.main.MainActivity;
import cn.belrimex.app4parents.util.AuthenticationUtils;
import cn.belrimex.app4parents.util.NavigationUtils;
import cn.belrimex.app4parents.util.SharedPreferencesFactory;

import com.mob.MobSDK;
import com.uber.autodispose.AutoDispose;

import io.github.erehmi.countdown.CountDownTask;
import io.github.erehmi.countdown.CountDownTimers;

import java.util.List;

import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.fragment.AlertDialogFragment;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.Preconditions;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.text.DateFormats;

import pub.devrel.easypermissions.EasyPermissions;

public class LauncherActivity extends AutoDisposeActivity implements AnonymouslyAccessible,
        EasyPermissions.PermissionCallbacks,
        AccountManagerCallback<Boolean>,
        CountDownTimers.OnCountDownListener,
        AlertDialogFragment.OnClickListener {

    /**
     * The two dialog tags are how onClick tells the terms dialog apart from the
     * initialization-failure dialog.
     */
    private static final String FRAGMENT_TAG_FRIENDLY_TIPS =
            "alert.friendly_tips";
    private static final String FRAGMENT_TAG_INITIALIZE =
            "alert.initialize";

    /**
     * Matched in onActivityResult to pick out the SignInActivity result.
     */
    private static final int REQUEST_AUTHENTICATE = 0x0100;

    /**
     * Requested together on first run. onPermissionsGranted compares the granted count with this
     * array's length, so adding an entry changes when that path continues.
     */
    private final String[] PERMISSIONS_REQUIRED = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static final int REQUEST_PERMISSIONS = 0x0100;

    /**
     * Splash length in milliseconds.
     */
    private static final int DELAY_MILLIS = 1500;

    public static final String EXTRA_FORCE_LOGOUT_INTENT = AppIntents.EXTRA("FORCE_LOGOUT_INTENT");

    private LauncherViewModel mViewModel;

    private ContentLoadingProgressBar mContentProgressBar;

    private CountDownTask mCountDownTask;
    /**
     * Remaining splash time. It starts at 1500, is updated by onTick, and is set to 0 once the
     * countdown finishes, so a later onResume does not restart it.
     */
    private long mDelayMillis = DELAY_MILLIS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);
        adjustTaskDescription(this);

        initViewModel();
        initViews();
        bindViewModel();
    }

    private void initViewModel() {
        // The factory ignores modelClass and always builds LauncherViewModel.create(this).
        // ViewModelProvider keeps that instance across configuration changes, so the watchlist
        // request isn't repeated on rotation.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) LauncherViewModel.create(LauncherActivity.this);
            }
        }).get(LauncherViewModel.class);
    }

    private void initViews() {
        mContentProgressBar = findViewById(android.R.id.progress);
        // Hidden until a running state arrives. ContentLoadingProgressBar's show and hide apply
        // their own short delays, so a fast load may never show it.
        mContentProgressBar.setVisibility(View.INVISIBLE);
    }

    private void bindViewModel() {
        // State updates are moved to the UI thread and filtered through requireAuthorized before
        // they reach applyWatchlistState. Both subscriptions end with this activity's lifecycle.
        mViewModel.getWatchlistState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(this))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyWatchlistState);

        // Each loaded watchlist is passed to NavigationUtils, which decides whether to open the
        // watchlist screen.
        mViewModel.getWatchlist()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(students -> NavigationUtils.startWatchlistActivityOrNot(this,
                        students, true));
    }

    /**
     * A running state shows the progress bar, and an error state hides it and shows a retry
     * dialog. Any other state changes nothing here.
     */
    private void applyWatchlistState(State state) {
        if (state.isRunning()) {
            mContentProgressBar.show();
        } else if (state.hasError()) {
            // Tagged FRAGMENT_TAG_INITIALIZE, so its only button, try_again, lands in onClick and
            // calls prepareStartMainActivity to reissue the request.
            AlertDialogFragment fragment = AlertDialogFragment.newInstance();
            fragment.setMessage(getString(R.string.prompt_initialize_failed_f,
                    AppErrors.getMessage(this, state.getErrorCause())));
            fragment.setPositive(getString(R.string.try_again));
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), FRAGMENT_TAG_INITIALIZE);

            mContentProgressBar.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ensureCountDownTask();

        // Restarts the countdown only while some delay remains. For example, if the last tick
        // stored 500 before the app was paused, resuming waits about 500 ms more rather than the
        // full 1500.
        if (mDelayMillis > 0) {
            // Cancelling first keeps a second resume from running two timers that would both call
            // onFinish.
            mCountDownTask.cancel();
            // Ticks every 1000 ms against the decor view. The end time uses elapsedRealtime, so
            // wall-clock changes don't affect it.
            mCountDownTask.until(getWindow().getDecorView(), CountDownTask.elapsedRealtime() + mDelayMillis, 1000, this);
        }

    }

    private void ensureCountDownTask() {
        if (mCountDownTask == null) {
            mCountDownTask = CountDownTask.create();
        }
    }

    @Override
    public void onTick(View view, long millis) {
        // The value stored here becomes the delay for the next onResume.
        mDelayMillis = millis;
    }

    @Override
    public void onFinish(View view) {
        mDelayMillis = 0;
        prepareStartRequiredActivity();
    }

    /**
     * Runs the steps in a fixed order: terms, permissions, forced logout, then routing. Each call
     * re-evaluates all of them, so repeated entries from callbacks skip the steps already settled.
     */
    private void prepareStartRequiredActivity() {
        if (checkFriendlyTipsVisibility()) {
            return;
        }

        if (!checkRequiredPermissions()) {
            return;
        }

        if (checkForceLogoutIntent()) {
            return;
        }

        startRequiredActivity();
    }

    private boolean checkFriendlyTipsVisibility() {
        SharedPreferences pref = SharedPreferencesFactory.getDefault(this);
        // The key is missing on first launch, so the default VISIBLE shows the tips. Accepting
        // stores GONE, and the dialog does not come back.
        int visibility = pref.getInt("app.friendly_tips_visibility", View.VISIBLE);
        if (visibility == View.VISIBLE) {
            // show the friendly tips.
            FriendlyTipsAlertDialogFragment fragment =
                    FriendlyTipsAlertDialogFragment.newInstance();
            fragment.show(getSupportFragmentManager(), FRAGMENT_TAG_FRIENDLY_TIPS);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(AlertDialogFragment dialogFragment, DialogInterface dialogInterface,
                        int which) {
        String tag = dialogFragment.getTag();
        if (FRAGMENT_TAG_FRIENDLY_TIPS.equals(tag)) {
            // Rejecting the terms ends the activity. Any button other than the negative one counts
            // as acceptance.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                // user doesn't agree the terms & services, finish the activity.
                finish();
                return;
            }

            // The GONE value must be saved before re-entering the chain, or
            // checkFriendlyTipsVisibility would show the dialog again straight away.
            SharedPreferences pref = SharedPreferencesFactory.getDefault(this);
            pref.edit()
                    .putInt("app.friendly_tips_visibility", View.GONE)
                    .apply();
            // user agrees & continues!
            prepareStartRequiredActivity();

            // Submit policy status to MobTech SDK.
            MobSDK.submitPolicyGrantResult(true, null);
        } else if (FRAGMENT_TAG_INITIALIZE.equals(tag)) {
            // Retrying the failed initialization reloads the watchlist for the default user.
            prepareStartMainActivity();
        }
    }

    private boolean checkRequiredPermissions() {
        SharedPreferences pref = SharedPreferencesFactory.getDefault(this);
        // An empty or missing "app.first_run" marks the first pass through this check.
        if (TextUtils.isEmpty(pref.getString("app.first_run", null))) {
            // Permissions are only requested on the first run.
            DateFormats.applyDateFormatPattern("yyyy-MM-dd HH:mm");
            String datetime = DateFormats.format(CalendarUtils.timestamp());
            // The timestamp is stored before the request is made, so permissions are asked for at
            // most once, whatever the user answers. On the next pass this method returns true.
            pref.edit().putString("app.first_run", datetime).apply();
            if (!EasyPermissions.hasPermissions(this, PERMISSIONS_REQUIRED)) {
                EasyPermissions.requestPermissions(this,
                        getString(R.string.prompt_permissions_required),
                        REQUEST_PERMISSIONS, PERMISSIONS_REQUIRED);
                // Returns false only while the system prompt is pending. The EasyPermissions
                // callbacks resume the chain.
                return false;
            }
        }

        return true;
    }

    /**
     * Removes the default account when the launching intent carries the force-logout flag. It
     * always returns false, so routing continues, and with the account removed
     * startRequiredActivity usually falls through to sign-in.
     */
    private boolean checkForceLogoutIntent() {
        if (isForceLogoutIntent()) {
            String defaultUserName = Accounts.getDefaultUserName(this);
            if (!TextUtils.isEmpty(defaultUserName)) {
                Accounts.removeAccount(this, defaultUserName);
            }
        }

        return false;
    }

    private boolean isForceLogoutIntent() {
        return getIntent().getBooleanExtra(EXTRA_FORCE_LOGOUT_INTENT, false);
    }

    @Override
    public void run(AccountManagerFuture<Boolean> future) {
        try {
            if (future.isDone() && future.getResult()) {
                prepareStartRequiredActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRequiredActivity() {
        // Chooses between the main flow and sign-in by whether an authenticated default user
        // exists.
        if (Accounts.hasAuthenticatedUser(this)) {
            // DefaultUser is signed in.
            prepareStartMainActivity();
        } else {
            // SignInActivity should be shown.
            startSignInActivity();
        }
    }

    private void prepareStartMainActivity() {
        String userId = Accounts.getDefaultUserId(this);
        // The main flow needs a non-empty default user id. The check guards both the direct
        // MainActivity start and the watchlist request.
        Preconditions.checkStringNotEmpty(userId);

        // If a watched student id is already stored, the watchlist is skipped and MainActivity
        // opens at once. Otherwise the view model loads the watchlist.
        if (isInStudentWatching()) {
            startMainActivity();
            return;
        }

        mViewModel.showWatchlist(userId);
    }

    private boolean isInStudentWatching() {
        String studentId = DefaultUserUtils.getWatchingStudentId(this);
        return !TextUtils.isEmpty(studentId);
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // The launcher finishes so that back from MainActivity doesn't return to the splash.
        finish();
    }

    private void startSignInActivity() {
        startActivityForResult(new Intent(this, SignInActivity.class), REQUEST_AUTHENTICATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Continues from here only when every one of the four permissions was granted, so a
        // partial grant doesn't move on from this callback.
        if (requestCode == REQUEST_PERMISSIONS && perms.size() == PERMISSIONS_REQUIRED.length) {
            // Start prepare activities...
            prepareStartRequiredActivity();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial doesn't block the app; the chain goes on without the permissions.
        if (requestCode == REQUEST_PERMISSIONS) {
            // Continue anyway.
            prepareStartRequiredActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTHENTICATE) {
            onAuthenticateResult(resultCode, data);
        }
    }

    private void onAuthenticateResult(int resultCode, Intent data) {
        // A cancelled or failed sign-in leaves the launcher on screen with back disabled. Nothing
        // restarts sign-in from here.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Saves the signed-in account name as the default user before prepareStartMainActivity
        // reads that user's id.
        String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        Accounts.setDefaultUserName(this, accountName);

        prepareStartMainActivity();
    }

    /**
     * Leaving this empty keeps back from finishing the launcher. The terms reject button or a
     * completed route are the ways out.
     */
    @Override
    public void onBackPressed() {
        // Disable back button
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the timer keeps onFinish from routing while the activity is in the background.
        // mDelayMillis still holds the remaining time for onResume.
        mCountDownTask.cancel();
    }
}
