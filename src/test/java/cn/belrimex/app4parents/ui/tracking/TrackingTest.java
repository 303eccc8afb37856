package cn.belrimex.app4parents.ui.tracking;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;

import java.util.Map;

import me.galrara.appcompat.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** T1 and T2: the student's location map and the track history, started by intent as nothing in the app opens them. */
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
    public void showsTheLastLocationThenPagesThroughTheHistory() {
        signInWatching("s1");
        Intent intent = SingleFragmentActivity.createIntent(app(), MapTrackFragment.class);
        // The fragment installs its own toolbar: the screen takes the app theme, without the window's bar.
        intent.putExtra(SingleFragmentActivity.EXTRA_ACTIVITY_THEME, R.style.AppTheme);
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent)
                .setup().get();
        RecyclerView recent = activity.findViewById(android.R.id.list);
        idleUntil("the recent track", () -> recent.getAdapter().getItemCount() == 4);
        String latest = ((TextView) activity.findViewById(R.id.latest_location)).getText().toString();
        LatLng saved = DefaultUserUtils.getLastLocationForWatchingStudent(app());
        assertEquals(PLACES.get(latest), saved);
        // The map snaps back to the student 2 s after it rests elsewhere.
        advance(2500);
        assertEquals(saved, ((TextureMapView) activity.findViewById(R.id.map)).getMap().getCameraPosition().target);
        screenshot(activity, "t1-map-track");

        activity.findViewById(R.id.more).performClick();
        MapTrackHistoryActivity history = startNext(MapTrackHistoryActivity.class);
        RecyclerView list = history.findViewById(android.R.id.list);
        idleUntil("the first pages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        int first = list.getAdapter().getItemCount();
        assertEquals(latest, ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        list.scrollToPosition(first - 1);
        idleUntil("the next page", () -> list.getAdapter().getItemCount() > first);
        screenshot(history, "t2-track-history");
    }
}
