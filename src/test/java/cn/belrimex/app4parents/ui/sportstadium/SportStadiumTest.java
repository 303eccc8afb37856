/*
 * Checks the map tab of the main screen after a simulated GPS fix near the venues of the server's
 * data. Venue markers are found by their content descriptions, and a tapped marker opens an info
 * window with the venue's name, opening time and type. Its navigate button toasts when no map app
 * is installed and starts the one installed app with a route URI. When two are installed it offers
 * a chooser. The second test checks that a venue without an opening time hides that line and that
 * a second tap closes the window.
 */
package cn.belrimex.app4parents.ui.sportstadium;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.ui.main.MainActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sport stadium tab's map around the parent, its venues, info windows and navigation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SportStadiumTest {

    /**
     * Set by openStadiumsAt, so a test can screenshot the main screen afterwards.
     */
    private MainActivity mMain;

    /** The stadium tab open, the device located there (the venues of stubs/amap/data/venues.csv lie around People's Square). */
    private View openStadiumsAt(double latitude, double longitude, String nearest) {
        Application app = app();
        signInWatching("s1");
        // Both location permissions are granted before the main screen starts, so the tab's
        // location step does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) mMain.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_sport_stadium);
        // Lets the selected tab settle before the location fix is delivered.
        advance(500);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        View map = mMain.findViewById(R.id.map);
        // Exactly one marker described by the nearest venue's name shows that the venues around
        // the fix have been placed.
        idleUntil("venue markers", () -> pins(map, nearest).size() == 1);
        return map;
    }

    private static ArrayList<View> pins(View map, String title) {
        ArrayList<View> found = new ArrayList<>();
        // Matches markers by content description, not by visible text; every view described by the
        // name is returned.
        map.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    /**
     * Registers a bare package with the shadow package manager, so the app sees that map app as
     * installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void showsTheVenuesAroundTheParentAndNavigates() {
        View map = openStadiumsAt(31.230416, 121.473701, "人民公园篮球场");
        // The fix is also saved as the parent's latest location, compared as an exact latitude and
        // longitude pair.
        assertTrue(java.util.Arrays.equals(new double[]{31.230416, 121.473701},
                DefaultUserUtils.getSavedLatestMyLocation(app())));

        pins(map, "黄浦区体育馆").get(0).performClick();
        advance(100);
        // The info window is reached through its navigate button, button1, as that button's
        // parent.
        View window = (View) map.findViewById(android.R.id.button1).getParent();
        assertEquals("黄浦区体育馆", ((TextView) window.findViewById(android.R.id.title)).getText().toString());
        assertEquals("开放时间：08:00-21:00", ((TextView) window.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("类型：体育休闲服务;运动场馆;综合体育馆",
                ((TextView) window.findViewById(android.R.id.text2)).getText().toString());
        screenshot(mMain, "sport-stadium");

        window.findViewById(android.R.id.button1).performClick();
        // With no map app installed, navigating shows a toast and starts nothing.
        assertEquals("未安装地图应用", ShadowToast.getTextOfLatestToast());

        install("com.autonavi.minimap");
        window.findViewById(android.R.id.button1).performClick();
        // With a single map app installed, the route intent is addressed to that package directly,
        // with no chooser.
        Intent navigate = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", navigate.getPackage());
        assertTrue(navigate.getDataString(), navigate.getDataString().startsWith(
                "amapuri://route/plan/?dlat=31.21987&dlon=121.48634&dname="));
        // The venue's name travels as the dname query parameter and decodes back unchanged.
        assertEquals("黄浦区体育馆", navigate.getData().getQueryParameter("dname"));

        install("com.baidu.BaiduMap");
        window.findViewById(android.R.id.button1).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // With two map apps installed, a chooser lists both; its first item must start the second
        // app's direction URI.
        assertEquals(2, chooser.getListView().getCount());
        shadowOf(chooser.getListView()).performItemClick(0);
        String baidu = shadowOf(app()).getNextStartedActivity().getDataString();
        assertTrue(baidu.startsWith("baidumap://map/direction?"));
        // The destination in BD-09: the venue's GCJ-02 point moved by Baidu's offset.
        String[] latlng = Uri.parse(baidu).getQueryParameter("destination").split("[:,|]");
        // The destination value is split on ':', ',' and '|', so items 1 and 2 are latitude and
        // longitude after a leading token.
        assertEquals(31.22560, Double.parseDouble(latlng[1]), 0.00001);
        assertEquals(121.49293, Double.parseDouble(latlng[2]), 0.00001);
    }

    @Test
    public void hidesAMissingOpeningTimeAndClosesOnASecondTap() {
        View map = openStadiumsAt(31.230416, 121.473701, "外滩网球中心");
        View tennis = pins(map, "外滩网球中心").get(0);
        tennis.performClick();
        advance(100);
        View window = (View) map.findViewById(android.R.id.button1).getParent();
        // A venue with no opening time has that line GONE, not just empty.
        assertEquals(View.GONE, window.findViewById(android.R.id.text1).getVisibility());
        // A second tap closes the window.
        tennis.performClick();
        advance(100);
        // The closed info window is detached from the map, so it has no parent.
        assertEquals(null, window.getParent());
    }
}
