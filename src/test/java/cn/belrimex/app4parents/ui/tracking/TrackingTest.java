/*
 * Robolectric tests of the student's location screen and its track history. They check the latest
 * address against the saved last location, the camera's return to the student, and the ripple
 * following the screen's start and stop. They also page through the history, reload it with a
 * pull, and retry a failed page. That last test routes the app's requests through a Relay, a local
 * TCP relay that pipes each connection to the server's port on daemon threads. Cutting the relay
 * closes every socket so requests fail; restoring it binds the same port again.
 */
package cn.belrimex.app4parents.ui.tracking;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.model.common.Location;

import com.amap.api.animator.MapRipple;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import me.galrara.appcompat.SingleFragmentActivity;
import me.galrara.fragment.SwipeRefreshListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The student's location map and the track history, started by intent as nothing in the app opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackingTest {

    /** s1's places in stubs/parentapi/data/parentapi.json, sent as millionths of a degree. */
    private static final Map<String, LatLng> PLACES = Map.of(
            "上海市黄浦区人民大道200号附近（家）", new LatLng(31.230416, 121.473701),
            "上海市黄浦区实验小学", new LatLng(31.224361, 121.46917),
            "上海市黄浦区人民公园", new LatLng(31.22775, 121.4812));

    @Test
    public void showsTheLastLocationThenPagesThroughTheHistory() throws Exception {
        signInWatching("s1");
        Intent intent = SingleFragmentActivity.createIntent(app(), MapTrackFragment.class);
        // The fragment installs its own toolbar: the screen takes the app theme, without the window's bar.
        intent.putExtra(SingleFragmentActivity.EXTRA_ACTIVITY_THEME, R.style.AppTheme);
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup();
        SingleFragmentActivity activity = controller.get();
        RecyclerView recent = activity.findViewById(android.R.id.list);
        // The latest address is read only once the recent track has its four rows.
        idleUntil("the recent track", () -> recent.getAdapter().getItemCount() == 4);
        String latest = ((TextView) activity.findViewById(R.id.latest_location)).getText().toString();
        LatLng saved = DefaultUserUtils.getLastLocationForWatchingStudent(app());
        // PLACES turns the shown address back into coordinates, so this ties the text on screen to
        // the saved last location.
        assertEquals(PLACES.get(latest), saved);
        // The map snaps back to the student 2 s after it rests elsewhere.
        advance(2500);
        // The 2500 ms advanced runs 500 ms past the 2 s delay, so the camera has moved back to the
        // student by now.
        assertEquals(saved, ((TextureMapView) activity.findViewById(R.id.map)).getMap().getCameraPosition().target);
        screenshot(activity, "map-track");
        // The ripple around the student runs only while the screen is started.
        Field ripple = MapTrackFragment.class.getDeclaredField("mMapRipple");
        ripple.setAccessible(true);
        // The ripple is a private field, read by reflection from the first fragment in the
        // manager, the MapTrackFragment this activity hosts.
        MapRipple running = (MapRipple) ripple.get(activity.getSupportFragmentManager().getFragments().get(0));
        assertTrue(running.isAnimationRunning());
        // The lifecycle is stepped in the platform's order, pause before stop and start before
        // resume.
        controller.pause().stop();
        assertFalse(running.isAnimationRunning());
        controller.start().resume();
        assertTrue(running.isAnimationRunning());

        activity.findViewById(R.id.more).performClick();
        MapTrackHistoryActivity history = startNext(MapTrackHistoryActivity.class);
        RecyclerView list = history.findViewById(android.R.id.list);
        // More than four rows means the history holds more than the recent track's rows, so its
        // own pages have arrived.
        idleUntil("the first pages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        int first = list.getAdapter().getItemCount();
        // The newest history row must show the same address as the map screen's latest location.
        assertEquals(latest, ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // Scrolling to the last row makes the list ask for its next page, and the count captured
        // before shows whether it grew.
        list.scrollToPosition(first - 1);
        idleUntil("the next page", () -> list.getAdapter().getItemCount() > first);
        screenshot(history, "track-history");
    }

    @Test
    public void aPullReloadsTheHistoryWhosePagesMeetWithoutRepeatingRows() throws Exception {
        signInWatching("s1");
        MapTrackHistoryActivity history = Robolectric.buildActivity(MapTrackHistoryActivity.class,
                new Intent(app(), MapTrackHistoryActivity.class)).setup().get();
        RecyclerView list = history.findViewById(android.R.id.list);
        idleUntil("the first pages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        MapTrackHistoryAdapter adapter = (MapTrackHistoryAdapter) list.getAdapter();
        // The reference is kept because a reload delivers a new PagedList, which the wait below
        // detects by identity.
        PagedList<Location> shown = adapter.getCurrentList();

        // A finger from the top of the list down half the screen: the spinner shows until the reload ends.
        SwipeRefreshLayout swipe = history.findViewById(SwipeRefreshListFragment.SWIPE_REFRESH_WIDGET);
        long now = SystemClock.uptimeMillis();
        // Every event shares one down and event time at mid-width. The move to y 60 starts the
        // drag and the move to 700 pulls past the refresh distance before the finger lifts.
        for (int[] event : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, event[0], swipe.getWidth() / 2f, event[1], 0));
        }
        assertTrue(swipe.isRefreshing());
        // Robolectric ends the spinner's view animation without the onAnimationEnd that its last
        // frame calls on a device, where the pull's listener is told.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Only ImageView children get the call, as the spinner's circle is the sheet's image
        // child.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof ImageView) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
        // Both conditions are needed: the spinner must have stopped and a new list must have
        // replaced the old one.
        idleUntil("the pages again, the spinner gone", () -> !swipe.isRefreshing() && adapter.getCurrentList() != shown);

        // Past 48 rows: a first load of Paging's default three pages would be followed by rows 16-31 again.
        idleUntil("more than 48 rows", () -> {
            // Each poll scrolls to the end again, so pages keep loading until the count passes 48.
            list.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getCurrentList().size() > 48;
        });
        List<Location> rows = adapter.getCurrentList();
        // Strictly falling timestamps prove newest-first order with no repeats, since a repeated
        // page would break the order where the pages meet.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue("row " + i, rows.get(i).timestamp < rows.get(i - 1).timestamp);
        }
    }

    @Test
    public void aFailedPageOffersItsRetryInTheFooter() throws IOException {
        signInWatching("s1");
        Context app = app();
        Relay relay = new Relay();
        // The app's base URL points at the relay, so cutting the relay makes the next request
        // fail.
        ServerProvider.getDefault(app).setDefaultBaseUrl("http://127.0.0.1:" + relay.port);
        MapTrackHistoryActivity history = Robolectric.buildActivity(MapTrackHistoryActivity.class,
                new Intent(app, MapTrackHistoryActivity.class)).setup().get();
        RecyclerView list = history.findViewById(android.R.id.list);
        idleUntil("the first pages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        int first = list.getAdapter().getItemCount();

        // The relay is cut before the scroll, so the next-page request is the one that fails.
        relay.cut();
        list.scrollToPosition(first - 1);
        idleUntil("the footer's retry", () -> footerButton(list) != null && footerButton(list).isShown());
        // The port is bound again before the click, so the retried request goes through.
        relay.restore();
        footerButton(list).performClick();
        idleUntil("the pages again, then the next", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() > first;
        });
        // The retry reloaded the pages under the pull-to-refresh spinner, which then stops.
        assertFalse(((SwipeRefreshLayout) history.findViewById(SwipeRefreshListFragment.SWIPE_REFRESH_WIDGET)).isRefreshing());
        // The final cut closes the listening socket, and its accept loop then ends.
        relay.cut();
    }

    /**
     * This returns null until the list has bound its footer row.
     */
    private static View footerButton(RecyclerView list) {
        return list.findViewById(R.id.loadmorelayout_button);
    }

    /** A TCP relay to the stand-in server on a port of its own, which the test cuts and restores. */
    private static final class Relay {
        /**
         * The port is kept so restore can bind the same one again.
         */
        final int port;
        /**
         * Listener threads add sockets while the test thread walks the list in cut, so it needs a
         * list that is safe to change while iterated.
         */
        private final List<Closeable> open = new CopyOnWriteArrayList<>();

        Relay() throws IOException {
            // Port 0 lets the system choose a free port.
            ServerSocket socket = new ServerSocket(0);
            port = socket.getLocalPort();
            listen(socket);
        }

        void cut() throws IOException {
            for (Closeable c : open) {
                c.close();
            }
            // Clearing the list leaves it holding only the sockets opened after a restore.
            open.clear();
        }

        void restore() throws IOException {
            ServerSocket socket = new ServerSocket();
            // Reusing the address lets the bind succeed on a port whose connections were just
            // closed.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            listen(socket);
        }

        private void listen(ServerSocket socket) {
            open.add(socket);
            run(() -> {
                while (true) {
                    // The blocking accept throws once cut closes this socket, and run's catch then
                    // ends the thread.
                    Socket in = socket.accept();
                    // Each accepted connection gets its own connection to the server's port.
                    Socket out = new Socket("127.0.0.1", server().port());
                    open.add(in);
                    open.add(out);
                    // One pipe runs in each direction, so requests and replies flow at the same
                    // time.
                    run(() -> pipe(in, out));
                    run(() -> pipe(out, in));
                }
            });
        }

        private static void pipe(Socket from, Socket to) throws IOException {
            from.getInputStream().transferTo(to.getOutputStream());
            // Half-closing passes the end of the stream on, while the other direction keeps
            // flowing.
            to.shutdownOutput();
        }

        private interface Work {
            void run() throws IOException;
        }

        private static void run(Work work) {
            Thread thread = new Thread(() -> {
                try {
                    work.run();
                } catch (IOException closed) {
                    // The relay was cut.
                }
            });
            // Daemon threads left blocked in accept or read do not keep the test JVM alive.
            thread.setDaemon(true);
            thread.start();
        }
    }
}
