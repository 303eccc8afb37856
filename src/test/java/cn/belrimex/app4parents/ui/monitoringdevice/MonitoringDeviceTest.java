/*
 * Covers the monitoring device screens: opening the status screen from the settings tab,
 * unbinding, binding over Bluetooth where one found device is refused and another binds, binding
 * by a QR code image picked from storage, and the Bluetooth screen's switched-off and unsupported
 * states. Discovery is simulated by sending the adapter's broadcasts to the application. Results
 * are checked both on screen and in the app's Room table, read through localDevice. Which student
 * is watched decides the outcome: s1 starts bound, s2 starts unbound, and s3's devices are refused
 * when another student binds them.
 */
package cn.belrimex.app4parents.ui.monitoringdevice;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.database.AppDatabase;
import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.repository.MonitoringDevicesRepository;
import cn.belrimex.app4parents.ui.main.MainActivity;
import cn.belrimex.app4parents.ui.monitoringdevice.bluetooth.BluetoothDevicesActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The device status from the settings row, unbinding, binding over Bluetooth and by QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MonitoringDeviceTest {

    /** The settings tab's device row, tapped. */
    private static ActivityController<MonitoringDeviceActivity> openFromSettings() {
        // Builds the main screen and switches to settings; the device row is then found by its
        // label once the tab's fragment has loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        advance(500);
        ArrayList<View> rows = new ArrayList<>();
        // findViewsWithText appends to the list, so the wait ends on the first pass that finds a
        // match, and the first match is used.
        idleUntil("device row", () -> {
            main.getWindow().getDecorView().findViewsWithText(rows, "监测设备", View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
        View row = rows.get(0);
        // The match may be a text view nested inside the row, so the walk climbs parents up to the
        // view whose parent is the RecyclerView, which takes the click; with no RecyclerView
        // above, the cast fails with a ClassCastException.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(MonitoringDeviceActivity.class.getName(), next.getComponent().getClassName());
        // The status screen is built from the intent the row started, so it gets the same extras.
        return Robolectric.buildActivity(MonitoringDeviceActivity.class, next).setup();
    }

    private static String deviceId(Activity activity) {
        TextView id = activity.findViewById(R.id.device_id);
        // A hidden id view counts as no device and gives an empty string, which the unbind check
        // compares against.
        return id.getVisibility() == View.VISIBLE ? id.getText().toString() : "";
    }

    /** The bind button, then the system's discovery finding the given devices. */
    private static BluetoothDevicesActivity scan(Button bind, String... addresses) {
        // Bluetooth is enabled before the bind tap, or the device list would open in its
        // switched-off state, as the last test shows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bind.performClick();
        BluetoothDevicesActivity scan = startNext(BluetoothDevicesActivity.class);
        // Discovery is driven by hand: one started broadcast, then one ACTION_FOUND per address,
        // in the order given.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (String address : addresses) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // 100 ms lets the work posted by the receivers run before the list is read.
        advance(100);
        return scan;
    }

    private static void tapRow(Activity activity, String text) {
        ArrayList<View> rows = new ArrayList<>();
        // Searches only inside the list, so the first row whose text contains the address is
        // tapped; an address that is absent gives an IndexOutOfBoundsException.
        activity.findViewById(android.R.id.list).findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
    }

    /** The student's row of the app's device table, read off the main thread as Room wants. */
    static MonitoringDevice localDevice(String studentId) {
        try {
            // Room refuses queries on the main thread, so the load runs on a one-thread executor
            // and get() waits; any failure, including one thrown by the query, becomes an
            // AssertionError.
            return Executors.newSingleThreadExecutor().submit(
                    () -> AppDatabase.get(app()).getMonitoringDeviceDao().load(studentId)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void unbindsThenBindsOverBluetooth() {
        signInWatching("s1");
        // The location permissions are granted up front so the Bluetooth screen opened later finds
        // them granted.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MonitoringDeviceActivity> controller = openFromSettings();
        MonitoringDeviceActivity status = controller.get();
        // The screen shows the address without colons, so A4:C1:38:F0:A1:B2 appears as
        // A4C138F0A1B2.
        idleUntil("bound device", () -> deviceId(status).equals("A4C138F0A1B2"));
        Button button = status.findViewById(R.id.connect);
        assertEquals("解除绑定", button.getText().toString());
        screenshot(status, "device-bound");

        button.performClick();
        advance(100);
        // The confirm dialog is found by its fragment tag after 100 ms has let the tap's dialog
        // transaction commit.
        DialogFragment confirm = (DialogFragment) status.getSupportFragmentManager().findFragmentByTag("mds:disconnect");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("unbound", () -> button.getText().toString().equals("绑定设备"));
        assertEquals("", deviceId(status));

        // The row is deleted, then the server's empty answer is stored again.
        MonitoringDevice local = localDevice("s1");
        // Both states pass, since the check may run before or after the server's empty answer is
        // stored.
        assertTrue(local == null || local.macAddress.isEmpty());

        // s3's device is found first: the server refuses it and the screen closes on OK.
        BluetoothDevicesActivity scan = scan(button, "A4:C1:38:F0:A1:C7", "A4:C1:38:F0:A1:B2");
        // The refused address is tapped while the accepted one is also listed, so the refusal path
        // runs with a valid choice on screen.
        tapRow(scan, "A4:C1:38:F0:A1:C7");
        Fragment fragment = scan.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The refusal dialog belongs to the list fragment's child manager, not to the activity's
        // manager.
        idleUntil("refusal", () -> fragment.getChildFragmentManager().findFragmentByTag("alert:message") != null);
        AlertDialog refusal = (AlertDialog) ((DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("alert:message")).getDialog();
        // The message quotes the refused address with colons, the form in which it was found.
        assertEquals("设备已被绑定（A4:C1:38:F0:A1:C7）",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("closed", scan::isFinishing);

        // s1's own device binds; the status screen shows it again when it resumes.
        BluetoothDevicesActivity binding = scan(button, "A4:C1:38:F0:A1:B2");
        // Tapping only the accepted address leads to a bind, and the list screen then closes.
        tapRow(binding, "A4:C1:38:F0:A1:B2");
        idleUntil("bound", binding::isFinishing);
        // A pause and resume is enough to make the screen reload; no new activity is built.
        controller.pause().resume();
        idleUntil("bound again", () -> deviceId(status).equals("A4C138F0A1B2"));
        // The Room row holds the form without colons, the same form the screen shows.
        assertEquals("A4C138F0A1B2", localDevice("s1").macAddress);
    }

    /** A QR code of the text, written as a PNG in the device's pictures, picked from the scanner. */
    private static void pickQrImage(MonitoringDeviceQrScanActivity scanner, String text) throws Exception {
        // Encodes the text as a 400 by 400 QR matrix and copies it pixel by pixel into an RGB
        // image ImageIO can write: black for set modules, white for the rest.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The file is named after the text, so the two IMEIs write two different files; mkdirs
        // creates the pictures directory when it does not exist yet.
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), text + ".png");
        png.getParentFile().mkdirs();
        ImageIO.write(image, "png", png);
        scanner.findViewById(R.id.barcode_finder_action).performClick();
        // The finder button must start a GET_CONTENT pick; the file URI is then returned as its
        // result.
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void bindsByTheImeiOfAQrCode() throws Exception {
        signInWatching("s2");
        // Camera permission is granted so the scanner screen starts without asking for it.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        MonitoringDeviceQrScanActivity scanner = Robolectric.buildActivity(MonitoringDeviceQrScanActivity.class,
                new Intent(app(), MonitoringDeviceQrScanActivity.class)).setup().get();
        // s2 starts unbound, so this IMEI binds and the scanner closes.
        pickQrImage(scanner, "862107040012360");
        idleUntil("bound", scanner::isFinishing);
        assertEquals("862107040012360", localDevice("s2").imei);

        // s3's device is refused with its IMEI.
        MonitoringDeviceQrScanActivity again = Robolectric.buildActivity(MonitoringDeviceQrScanActivity.class,
                new Intent(app(), MonitoringDeviceQrScanActivity.class)).setup().get();
        pickQrImage(again, "862107040012352");
        idleUntil("refusal", () -> again.getSupportFragmentManager().findFragmentByTag("alert:message") != null);
        AlertDialog refusal = (AlertDialog) ((DialogFragment) again.getSupportFragmentManager()
                .findFragmentByTag("alert:message")).getDialog();
        assertEquals("设备已被绑定（IMEI：862107040012352）",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // Leaves s2 unbound, as seeded.
        MonitoringDevicesRepository.create(app()).disconnectMonitoringDevice("s2").result.blockingFirst();
    }

    /**
     * Returns the first shown view whose text equals the given text exactly, since
     * findViewsWithText alone matches parts of the text; each match is cast to TextView.
     */
    private static View shownView(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.stream().filter(v -> v.isShown() && ((TextView) v).getText().toString().equals(text))
                .findFirst().orElse(null);
    }

    private static boolean shown(Activity activity, String text) {
        return shownView(activity, text) != null;
    }

    @Test
    public void bluetoothMissingOrOffShowsItsErrorView() {
        signInWatching("s2");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The adapter is switched off before the activity is built, so the screen opens in its
        // switched-off state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothDevicesActivity off = Robolectric.buildActivity(BluetoothDevicesActivity.class).setup().get();
        advance(100);
        assertTrue(shown(off, "蓝牙未开启"));
        shownView(off, "开启蓝牙").performClick();
        // The enable button must ask the system with ACTION_REQUEST_ENABLE; the test then switches
        // the adapter on itself, because no system answers the request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app()).getNextStartedActivity().getAction());
        // Switched on, discovery starts and the list waits for devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The state-change broadcast with STATE_ON tells the screen that Bluetooth is now on.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        advance(100);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(!shown(off, "蓝牙未开启"));

        // Marks Bluetooth as unsupported, so a newly built screen opens in its missing-hardware
        // state.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothDevicesActivity missing = Robolectric.buildActivity(BluetoothDevicesActivity.class).setup().get();
        advance(100);
        assertTrue(shown(missing, "未找到蓝牙设备"));
        shownView(missing, "关闭").performClick();
        // The close button finishes the screen at once, without starting anything.
        assertTrue(missing.isFinishing());
    }
}
