/*
 * Hosts a single WatchlistFragment and passes it the students JSON plus the launcher and by-user
 * flags from the launching intent. It ignores back presses unless the screen was opened by the
 * user.
 */
package cn.belrimex.app4parents.ui.watchlist;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.belrimex.app4parents.AppIntents;

import me.galrara.appcompat.SingleFragmentActivityBase;

public class WatchlistActivity extends SingleFragmentActivityBase {
    public static final String EXTRA_STUDENTS
            = AppIntents.EXTRA("STUDENTS.JSON");
    public static final String EXTRA_START_FROM_LAUNCHER
            = AppIntents.EXTRA("START_FROM_LAUNCHER");
    public static final String EXTRA_BY_USER
            = AppIntents.EXTRA("BY_USER");

    private boolean startFromLauncher() {
        Intent intent = getIntent();
        return intent.getBooleanExtra(EXTRA_START_FROM_LAUNCHER, false);
    }

    private boolean startByUser() {
        Intent intent = getIntent();
        return intent.getBooleanExtra(EXTRA_BY_USER, false);
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        String studentsJson = intent.getStringExtra(EXTRA_STUDENTS);
        // The by-user flag is read directly here, while the launcher flag goes through
        // startFromLauncher; both default to false when missing.
        boolean byUser = intent.getBooleanExtra(EXTRA_BY_USER, false);
        return WatchlistFragment.newInstance(studentsJson, startFromLauncher(), byUser);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored unless started by the user.
        if (startByUser()) {
            super.onBackPressed();
        }
    }
}
