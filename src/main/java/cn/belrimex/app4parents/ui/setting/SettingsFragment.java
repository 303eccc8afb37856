/*
 * Shows the settings screen as a preference list: the watched student's card, the monitoring
 * device status, the cache size, the newest app version, document links and logout. On creation it
 * builds one FileObserver per cache directory and obtains a SettingsViewModel seeded with the
 * watched student id, those directories and the installed version. Once the view exists it
 * subscribes to the model's streams and writes each value into a preference summary or the student
 * card. Each resume or un-hide starts the observers and asks the model to refresh every source,
 * and each pause or hide stops the observers. Clicks open the app store, web documents or
 * confirmation dialogs, and a dialog's positive button, matched by its fragment tag, clears the
 * cache or logs out.
 */
package cn.belrimex.app4parents.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.BelriMexApp;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.common.VersionInfo;
import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.network.web.Website;
import cn.belrimex.app4parents.provider.DefaultWebsiteProvider;
import cn.belrimex.app4parents.ui.util.Activities;

import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.app.StyledPreferenceFragment;

import java.io.File;
import java.util.List;

import me.galrara.fragment.AlertDialogFragment;
import me.galrara.preference.BindViewDelegate;
import me.galrara.preference.PreferenceCompat;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.ListUtils;
import me.galrara.utils.app.AppUtils;
import me.galrara.utils.app.ThemeCompat;
import me.galrara.utils.graphics.ImageUtils;
import me.galrara.utils.io.FileSizeUtils;
import me.galrara.utils.view.ToastUtils;
import me.galrara.utils.view.ViewUtils;
import me.galrara.website.ResourceRequest;

/**
 * Acts as the bind delegate that draws the watched-student row, and as the listener that receives
 * button presses from the confirmation dialogs.
 */
public class SettingsFragment extends StyledPreferenceFragment
        implements BindViewDelegate, AlertDialogFragment.OnClickListener {
    /**
     * Keys are looked up with findPreference and compared in onPreferenceTreeClick, so they have
     * to equal the keys declared in R.xml.prefs_settings.
     */
    private static final String KEY_WATCHING_STUDENT = "watching_student";
    private static final String KEY_STUDENT_PROFILES = "student_profiles";
    private static final String KEY_MONITORING_DEVICE = "monitoring_device";
    private static final String KEY_CACHE = "cache";
    private static final String KEY_HELP = "help";
    private static final String KEY_TOS = "tos";
    private static final String KEY_PRIVACY = "privacy";
    private static final String KEY_FEEDBACK = "feedback";
    private static final String KEY_LOGOUT = "logout";
    private static final String KEY_LATEST_VERSION = "latest_version";

    private static final int AVATAR_DEFAULT = R.drawable.ic_avatar_default;

    private static final int REQUEST_PERMISSION_FOR_UPDATE = 0x100;
    /**
     * Tags of child dialogs; onClick tells the confirmations apart only by these tags, so each
     * dialog must be shown under its own tag.
     */
    private static final String FRAGMENT_TAG_LOGOUT = "fragment.logout";
    private static final String FRAGMENT_TAG_UPDATE_DLD = "fragment.update_dld";
    private static final String FRAGMENT_TAG_CLEAR_TEMP = "fragment.clear_temp";

    private SettingsViewModel mViewModel;

    /**
     * Cache directories that are watched, measured and cleared; the observer at index i watches
     * the directory at index i.
     */
    private File[] mTempFileDirs;
    private FileObserver[] mTempFileDirsObservers;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observers, and with them mTempFileDirs, must exist before initViewModel, because the
        // factory hands mTempFileDirs to the model.
        initTempFileDirsObservers();
        initViewModel();
    }

    private void initTempFileDirsObservers() {
        final Context context = requireContext();

        // getExternalCacheDir returns null when external storage is unavailable; only the internal
        // cache is then watched, so the arrays hold one entry instead of two.
        final File externalCacheDir = context.getExternalCacheDir();
        mTempFileDirs = externalCacheDir != null
                ? new File[] { context.getCacheDir(), externalCacheDir }
                : new File[] { context.getCacheDir() };

        mTempFileDirsObservers = new FileObserver[mTempFileDirs.length];
        for (int i = 0; i < mTempFileDirs.length; i++) {
            mTempFileDirsObservers[i] = new DirectoryObserver(mTempFileDirs[i]);
        }
    }

    /**
     * Student id and version are read here, outside the factory. The factory runs only when this
     * fragment's ViewModelStore holds no SettingsViewModel yet, so a recreated fragment gets the
     * existing model with its original seed values.
     */
    private void initViewModel() {
        final Context context = requireContext();

        final String studentId = DefaultUserUtils.getWatchingStudentId(context);
        final String versionName = AppUtils.getVersionName(context);
        final int versionCode = AppUtils.getVersionCode(context);

        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                SettingsViewModel viewModel = SettingsViewModel.create(getContext());
                viewModel.setStudentId(studentId);
                viewModel.setTempFileDirs(mTempFileDirs);
                viewModel.setCurrentVersion(versionName, versionCode);
                //noinspection unchecked
                return (T) viewModel;
            }
        };

        // Scoped to this fragment, so the model outlives configuration changes but not the
        // fragment itself.
        mViewModel = new ViewModelProvider(this, factory).get(SettingsViewModel.class);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_settings, rootKey);
        // The student row is a PreferenceCompat whose views are filled by onBindViewHolder below
        // instead of a plain title and summary.
        final PreferenceCompat student = (PreferenceCompat) findPreference(KEY_WATCHING_STUDENT);
        student.setBindViewDelegate(this);

        // set default summary
        setPreferenceSummary(KEY_LATEST_VERSION, getString(R.string.
                version_f, AppUtils.getVersionName(getContext())));
    }

    /**
     * The data argument is whatever setWatchingStudent last passed to setData. Anything that is
     * not a Student clears the code and name and shows the default avatar, so a missing student
     * leaves an empty card.
     */
    @Override
    public void onBindViewHolder(Preference preference, PreferenceViewHolder holder, Object data) {
        final TextView code = (TextView) holder.findViewById(R.id.student_code);
        // The name is shown as the title of a Toolbar, not as a TextView text.
        final Toolbar name = (Toolbar) holder.findViewById(R.id.student_name);
        final ImageView avatar = (ImageView) holder.findViewById(R.id.avatar);

        if (data instanceof Student) {
            final Student student = (Student) data;
            // A student without a school roll record shows no code.
            code.setText(student.schoolRoll != null ? student.schoolRoll.studentCode : null);
            name.setTitle(student.name);
            ImageUtils.load(avatar, student.avatar, AVATAR_DEFAULT, AVATAR_DEFAULT);
        } else {
            code.setText(null);
            name.setTitle(null);
            avatar.setImageResource(AVATAR_DEFAULT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = requireContext();
        mStyledUI.setTitle(R.string.mine);
        // The collapsed toolbar height is the theme's action bar size plus the margin_xxsmall
        // dimension.
        mStyledUI.setCollapsedToolbarHeight(ThemeCompat.getActionBarSize(context)
                + getResources().getDimensionPixelSize(R.dimen.margin_xxsmall));
        // keep paddings of list view
        final RecyclerView listView = getListView();
        // Only the bottom padding is enlarged, by the margin dimension; the other three sides keep
        // their current values.
        final Rect padding = ViewUtils.getViewPadding(listView);
        padding.bottom += getResources().getDimensionPixelSize(R.dimen.margin);
        ViewUtils.setViewPadding(listView, padding);

        // Subscriptions are made here, after the view and its preferences exist, because each
        // callback writes into preferences.
        bindViewModel();
    }

    /**
     * Every stream switches to the UI scheduler before touching preferences, and each subscription
     * is scoped to this fragment through AutoDispose.
     */
    private void bindViewModel() {
        //noinspection ResultOfMethodCallIgnored
        mViewModel.getStudent()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::setWatchingStudent);

        //noinspection ResultOfMethodCallIgnored
        mViewModel.getTempFilesSize()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(t -> this.setTempFilesSize(t));

        //noinspection ResultOfMethodCallIgnored
        mViewModel.getDevice()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(device -> this.setMonitoringDevice(device));

        //noinspection ResultOfMethodCallIgnored
        mViewModel.getLatestVersion()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(version -> this.setLatestVersion(version));

        //noinspection ResultOfMethodCallIgnored
        mViewModel.getToastMessage()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(e -> AppErrors.toast(requireContext(), e));
    }

    /**
     * Hands the student to the row; onBindViewHolder draws it.
     */
    private void setWatchingStudent(Student student) {
        ((PreferenceCompat) findPreference(KEY_WATCHING_STUDENT)).setData(student);
    }

    private void setTempFilesSize(long size) {
        // The byte count is turned into readable text by FileSizeUtils and shown as the cache
        // row's summary.
        setPreferenceSummary(KEY_CACHE, FileSizeUtils.toHumanReadableString(size));
    }

    /**
     * TextUtils.isEmpty treats a null MAC address like an empty one, so a device record without an
     * address is shown as unbound.
     */
    private void setMonitoringDevice(MonitoringDevice device) {
        final Preference monitor = findPreference(KEY_MONITORING_DEVICE);
        if (TextUtils.isEmpty(device.macAddress)) {
            monitor.setSummary(R.string.monitoring_device_unbound);
        } else {
            monitor.setSummary(R.string.monitoring_device_bound);
        }
    }

    /**
     * Only a strictly newer build changes the summary; otherwise the version text set in
     * onCreatePreferences stays. The whole prompt is colored with the theme accent.
     */
    private void setLatestVersion(VersionInfo version) {
        if (!isLatestVersionFound(version)) {
            return;
        }
        final Context context = requireContext();

        final CharSequence summary = getString(R.string.prompt_latest_version_found);
        SpannableString ss = SpannableString.valueOf(summary);
        int colorAccent = ThemeCompat.getColorAccent(context);
        ss.setSpan(new ForegroundColorSpan(colorAccent), 0, summary.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setPreferenceSummary(KEY_LATEST_VERSION, ss);
    }

    private boolean isLatestVersionFound(VersionInfo version) {
        // Compares version codes, not names: with installed code 12, a remote code of 13 returns
        // true, and 12 or 11 returns false.
        return version.versionCode > AppUtils.getVersionCode(getContext());
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Each handled key returns true to consume the click; any other key goes to the superclass
        // handling.
        switch (preference.getKey()) {
            case KEY_LATEST_VERSION:
                updateLatestVersion();
                return true;
            case KEY_CACHE:
                confirmClearCache();
                return true;
            case KEY_HELP:
                viewHelpDocument();
                return true;
            case KEY_TOS:
                viewTosDocument();
                return true;
            case KEY_PRIVACY:
                viewPrivacyDocument();
                return true;
            case KEY_LOGOUT:
                confirmLogout();
                return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    private void updateLatestVersion() {
        final Context context = requireContext();
        // Opens this package's listing through the market scheme, so any installed app store that
        // handles it can respond.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager pm = context.getPackageManager();
        // Checking for a handler first avoids the ActivityNotFoundException that startActivity
        // throws when no store app is installed; a toast is shown instead.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (ListUtils.isEmpty(resolveInfos)) {
            ToastUtils.show(context, R.string.prompt_app_store_not_installed);
        } else {
            startActivity(intent);
        }
    }

    private void confirmClearCache() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setTitle(getString(R.string.cache_clear));
        dialog.setMessage(getString(R.string.prompt_cache_clear));
        dialog.setPositive(getString(R.string.clear));
        dialog.setNegative(getString(R.string.cancel));
        // Shown through the child fragment manager under FRAGMENT_TAG_CLEAR_TEMP, which onClick
        // matches to start the clearing.
        dialog.show(getChildFragmentManager(), FRAGMENT_TAG_CLEAR_TEMP);
    }

    private void viewHelpDocument() {
        final Context context = requireContext();
        final String versionName = AppUtils.getVersionName(context);
        // The help page is requested with the platform name "Android" and the installed version
        // name.
        final ResourceRequest url = DefaultWebsiteProvider.createWebsite(context, Website.class)
                .help("Android", versionName);
        Activities.openUrl(context, url, R.string.help);
    }

    private void viewTosDocument() {
        final Context context = requireContext();
        final ResourceRequest url = DefaultWebsiteProvider.createWebsite(context, Website.class).tos();
        Activities.openUrl(context, url, R.string.tos);
    }

    private void viewPrivacyDocument() {
        final Context context = requireContext();
        final ResourceRequest url = DefaultWebsiteProvider.createWebsite(context, Website.class).privacy();
        Activities.openUrl(context, url, R.string.privacy);
    }

    private void confirmLogout() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setTitle(getString(R.string.logout));
        dialog.setMessage(getString(R.string.prompt_logout));
        dialog.setPositive(getString(R.string.ok));
        dialog.setNegative(getString(R.string.cancel));
        dialog.show(getChildFragmentManager(), FRAGMENT_TAG_LOGOUT);
    }

    /**
     * Only a positive button acts; a negative button or an unknown tag does nothing.
     */
    @Override
    public void onClick(AlertDialogFragment dialog, DialogInterface d, int which) {
        final String tag = dialog.getTag();
        if (FRAGMENT_TAG_CLEAR_TEMP.equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
            clearTempFileDirs();
        } else if (FRAGMENT_TAG_LOGOUT.equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
            logout();
        }
    }

    private void clearTempFileDirs() {
        mViewModel.clearTempFileDirs();
    }

    /**
     * The watched student id is cleared before the account is removed. On success the app
     * restarts; on failure the previous id is written back, so the user keeps watching the same
     * student.
     */
    private void logout() {
        final Context context = getContext();
        final String oldStudentId = DefaultUserUtils.getWatchingStudentId(context);

        DefaultUserUtils.setWatchingStudentId(context, "");
        final String username = Accounts.getDefaultUserName(context);
        if (Accounts.removeAccount(context, username)) {
            BelriMexApp.restart(context);
        } else {
            // restore the watching student if the account couldn't be removed
            DefaultUserUtils.setWatchingStudentId(context, oldStudentId);
        }
    }

    /**
     * Refreshes every time the screen comes to the foreground, so the data reflects changes made
     * elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshDataSource();
    }

    private void refreshDataSource() {
        // The size is recomputed before the observers start, because they report only later
        // changes, not those made while watching was stopped.
        mViewModel.refreshTempFileDirsSize();
        resumeTempFileDirsWatch();
        // The model ignores each of these sync requests while the matching task is already
        // running.
        mViewModel.syncStudentProfilesFromRemote();
        mViewModel.syncDeviceInfosFromRemote();
        mViewModel.syncLatestVersionFromRemote();
    }

    private void resumeTempFileDirsWatch() {
        for (FileObserver observer : mTempFileDirsObservers) {
            observer.startWatching();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseTempFileDirsWatch();
    }

    private void pauseTempFileDirsWatch() {
        for (FileObserver observer : mTempFileDirsObservers) {
            observer.stopWatching();
        }
    }

    /**
     * Showing or hiding a fragment within the same activity does not call onPause or onResume, so
     * this method mirrors them. It also reapplies this fragment's action bar when the fragment
     * becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            pauseTempFileDirsWatch();
        } else {
            mStyledUI.applyActionBar(this);
            refreshDataSource();
        }
    }

    /**
     * Recomputes the cache size whenever an entry in a watched directory changes. FileObserver is
     * not recursive, so only the top level of each directory is watched.
     */
    private class DirectoryObserver extends FileObserver {
        private static final int MASK = FileObserver.MODIFY
                | FileObserver.CLOSE_WRITE
                | FileObserver.MOVED_FROM
                | FileObserver.MOVED_TO
                | FileObserver.CREATE
                | FileObserver.DELETE
                | FileObserver.DELETE_SELF
                | FileObserver.MOVE_SELF;

        public DirectoryObserver(File directory) {
            super(directory.getAbsolutePath(), MASK);
        }

        @Override
        public void onEvent(int event, @Nullable String path) {
            // Event values above ALL_EVENTS carry extra flag bits, such as the one marking a
            // subdirectory entry, so those events do not trigger a recompute.
            if (event <= FileObserver.ALL_EVENTS) {
                mViewModel.refreshTempFileDirsSize();
            }
        }
    }
}
