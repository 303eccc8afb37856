/*
 * Drives the app from its launcher to the watchlist screen under Robolectric and checks the two
 * ways a parent picks the student to watch. With a signed-in account whose students fill two rows,
 * tapping the second row stores that student's id as the watched one and starts the main screen.
 * With a freshly signed-up account, the empty watchlist leads to a form where a code with the
 * wrong name shows an error and the right name watches the student. Both tests first go through
 * openWatchlist, which seeds preferences before the launcher exists.
 */
package cn.belrimex.app4parents.ui.watchlist;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.ui.launcher.LauncherActivity;
import cn.belrimex.app4parents.ui.main.MainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The watchlist the launcher opens, and watching a student by code and name. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

    /** The launcher of a signed-in account with no watched student, after consent on an earlier run. */
    private static WatchlistActivity openWatchlist() {
        Application app = app();
        // These values go in before the launcher is built so that its setup sees them; apply
        // changes the in-memory preferences at once and writes to disk later.
        app.getSharedPreferences("default_prefs", 0).edit()
                .putInt("app.friendly_tips_visibility", View.GONE)
                .putString("app.first_run", "2024-01-01 08:00").apply();
        // setup runs the launcher through create, start, postCreate, resume and visible, as a real
        // launch would.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        advance(1600);
        // peekNextStartedActivity leaves the started intent queued, so it is still there for
        // startNext below.
        idleUntil("watchlist", () -> shadowOf(app).peekNextStartedActivity() != null);
        return startNext(WatchlistActivity.class);
    }

    @Test
    public void listsTheAccountsStudentsAndWatchesTheTappedOne() {
        signIn(PHONE, PASSWORD);
        WatchlistActivity watchlist = openWatchlist();
        RecyclerView list = watchlist.findViewById(android.R.id.list);
        // The signed-in account has two students, so the list is ready once both rows are bound.
        idleUntil("rows", () -> list.getChildCount() == 2);
        ArrayList<View> titles = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any toolbar view whose text contains the watchlist title,
        // ignoring case.
        watchlist.findViewById(R.id.ab_toolbar).findViewsWithText(titles, watchlist.getString(R.string.watchlist),
                View.FIND_VIEWS_WITH_TEXT);
        // A width above zero means the title was laid out and not just set; get(0) throws if no
        // view carried the title.
        assertTrue(titles.get(0).getWidth() > 0);

        View row = list.getChildAt(1);
        assertEquals("李思雨", ((TextView) row.findViewById(R.id.student_name)).getText().toString());
        assertEquals("20230102", ((TextView) row.findViewById(R.id.student_code)).getText().toString());
        // The avatar arrives after the row's text, so the test waits for its drawable instead of
        // checking it at once.
        idleUntil("avatar", () -> ((ImageView) row.findViewById(R.id.avatar)).getDrawable() != null);

        // Back must not close the watchlist while no student is watched; the activity stays
        // unfinished, so its row can still be tapped.
        watchlist.onBackPressed();
        assertFalse(watchlist.isFinishing());
        row.performClick();
        // The id is stored by the time the click returns, before the main screen is checked.
        assertEquals("s2", DefaultUserUtils.getWatchingStudentId(app()));
        nextStarted(MainActivity.class);
    }

    @Test
    public void emptyWatchlistOffersWatchingAStudentByCodeAndName() {
        signUpNew();
        WatchlistActivity watchlist = openWatchlist();
        // A new account starts with an empty watchlist, where logging out must be offered.
        assertEquals(View.VISIBLE, watchlist.findViewById(R.id.logout).getVisibility());
        watchlist.findViewById(R.id.watch).performClick();
        WatchStudentActivity watch = startNext(WatchStudentActivity.class);
        assertEquals(watch.getString(R.string.watch_student), watch.getTitle().toString());

        // The code is right and the name is not, so submitting must show the code error rather
        // than watch anyone.
        type(watch.findViewById(R.id.student_code), "20230215");
        type(watch.findViewById(R.id.student_name), "错名字");
        watch.findViewById(R.id.submit).performClick();
        TextView error = watch.findViewById(R.id.error_view);
        idleUntil("error", () -> error.getText().length() > 0);
        assertEquals(watch.getString(R.string.error_msg_student_code_error), error.getText().toString());

        // Only the name is retyped; the code field keeps what was typed before.
        type(watch.findViewById(R.id.student_name), "张浩然");
        watch.findViewById(R.id.submit).performClick();
        // Submitting answers later, so the test waits until the stored id turns to the one for
        // that code.
        idleUntil("watched", () -> "s3".equals(DefaultUserUtils.getWatchingStudentId(app())));
        nextStarted(MainActivity.class);
    }
}
