/*
 * Robolectric tests of the main screen's Settings tab. openSettings signs in watching s1, opens
 * MainActivity on that tab and returns its SettingsFragment. row, click and summary then reach
 * individual preferences by key. The tests check the student card, the app bar layout, the device
 * and version summaries, the store link, cache clearing and which rows start activities. One test
 * instead checks that a failed load is reported as a toast.
 */
package cn.belrimex.app4parents.ui.setting;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.ui.feedback.FeedbackActivity;
import cn.belrimex.app4parents.ui.main.MainActivity;
import cn.belrimex.app4parents.ui.monitoringdevice.MonitoringDeviceActivity;
import cn.belrimex.app4parents.ui.studentprofiles.StudentProfilesActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Settings tab of the main screen, and the rows that open other screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the main screen on its Settings tab, the seed account watching s1. */
    public static SettingsFragment openSettings() {
        // Sign-in comes before the activity is built, so the fragments created during setup see
        // the signed-in account watching s1.
        signInWatching("s1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        advance(500);
        // Waits until a SettingsFragment is visible. Only then can the stream below call get()
        // without finding nothing.
        idleUntil("settings tab", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SettingsFragment && f.isVisible()));
        return (SettingsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().get();
    }

    /** The row of the preference, scrolled into view. */
    static RecyclerView.ViewHolder row(SettingsFragment settings, String key) {
        RecyclerView list = settings.getListView();
        // The preference list's adapter implements the position lookup. A key with no preference
        // gives no usable position and so no row.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        // Idling the main looper lets the scroll lay out the row. Without it,
        // findViewHolderForAdapterPosition can return null for a row that was off screen.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    public static void click(SettingsFragment settings, String key) {
        row(settings, key).itemView.performClick();
        // Idles again so the click's handlers, dialogs and started intents exist before the caller
        // asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String summary(SettingsFragment settings, String key) {
        CharSequence summary = settings.findPreference(key).getSummary();
        // A missing summary stays null rather than becoming the text "null". callers rely on that
        // to null-check first.
        return summary == null ? null : summary.toString();
    }

    @Test
    public void showsTheStudentTheDeviceAndANewerVersion() {
        SettingsFragment settings = openSettings();
        // Each check calls row again, so the holder is looked up afresh after any rebinding.
        idleUntil("student card", () -> "20230101".contentEquals(((TextView) row(settings, "watching_student")
                .itemView.findViewById(R.id.student_code)).getText()));
        assertEquals("王小明", ((Toolbar) row(settings, "watching_student").itemView
                .findViewById(R.id.student_name)).getTitle().toString());
        // "我的" lies within the app bar.
        View appBar = settings.requireView().findViewById(R.id.appbar_layout);
        View title = settings.requireView().findViewById(R.id.ab_toolbar_title);
        // getLocationInWindow fills {x, y}. The title's bottom edge (its y plus its height) must
        // not pass the app bar's bottom edge.
        int[] bar = new int[2];
        int[] at = new int[2];
        appBar.getLocationInWindow(bar);
        title.getLocationInWindow(at);
        assertTrue(at[1] + title.getHeight() <= bar[1] + appBar.getHeight());
        idleUntil("device status", () -> settings.getString(R.string.monitoring_device_bound)
                .equals(summary(settings, "monitoring_device")));
        // The server answers version_code 10 (4.6.0); the app is 9.
        idleUntil("version check", () -> settings.getString(R.string.prompt_latest_version_found)
                .equals(summary(settings, "latest_version")));

        // No app yet handles market links, so the first tap can only show the not-installed toast.
        click(settings, "latest_version");
        assertEquals(settings.getString(R.string.prompt_app_store_not_installed), ShadowToast.getTextOfLatestToast());

        Application app = app();
        // Registers a handler for exactly the market intent the row is expected to send. The
        // second tap must then start an activity carrying that same data URI.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        click(settings, "latest_version");
        assertEquals(market.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void showsALoadThatFailsAsAToast() {
        signInWatching("s1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        advance(500);
        // Port 1 on loopback has no listener. The screen is paused and resumed after the address
        // changes, and the toast is expected from the load that follows.
        ServerProvider.getDefault(app()).setDefaultBaseUrl("http://127.0.0.1:1");
        main.pause().resume();
        idleUntil("toast", () -> app().getString(R.string.prompt_network_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clearsTheCache() throws Exception {
        SettingsFragment settings = openSettings();
        // A 300 KiB file is written in nested folders under the cache directory. mkdirs creates
        // the missing parents first.
        File cached = new File(settings.requireContext().getCacheDir(), "s1/20240101/warmup.mp4");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[300 * 1024]);
        }
        // onResume is called directly after the file is written, so the cache summary is worked
        // out again with the new file in place.
        settings.onResume();
        // The null check must come first, since the summary may not be set yet. "300" is looked
        // for only as a part of the summary text.
        idleUntil("cache size", () -> summary(settings, "cache") != null && summary(settings, "cache").contains("300"));

        click(settings, "cache");
        // The confirmation is found through the fragment's child manager by its tag. Its positive
        // button performs the clearing.
        DialogFragment confirm = (DialogFragment) settings.getChildFragmentManager()
                .findFragmentByTag("fragment.clear_temp");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions are needed: the file must be gone from disk and the summary must no
        // longer show its size.
        idleUntil("cache cleared", () -> !cached.exists() && !summary(settings, "cache").contains("300"));
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingsFragment settings = openSettings();
        Application app = app();
        // The student card opens nothing.
        click(settings, "watching_student");
        assertNull(shadowOf(app).getNextStartedActivity());
        // keys and screens are parallel arrays, so index i pairs a row with its activity. Each
        // getNextStartedActivity call consumes one intent, so each tap is checked against its own
        // start.
        String[] keys = {"student_profiles", "monitoring_device", "feedback"};
        Class<?>[] screens = {StudentProfilesActivity.class, MonitoringDeviceActivity.class, FeedbackActivity.class};
        for (int i = 0; i < keys.length; i++) {
            click(settings, keys[i]);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
