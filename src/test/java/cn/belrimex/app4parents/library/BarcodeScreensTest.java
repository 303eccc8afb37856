/*
 * Drives two QR scanner screens through their pick-an-image path instead of the camera. One helper
 * renders a QR code to a PNG in the cache directory; another taps the pick button and answers the
 * ACTION_GET_CONTENT request with that file's URI. The library scanner must pass over a picture
 * without a code and finish with the decoded text plus the caller extra. The app's scanner must
 * clear its label on a decoded code and bring the default back when its view is tapped. Each test
 * grants camera permission first.
 */
package cn.belrimex.app4parents.library;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.belrimex.app4parents.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import fit.knowhatodo.app.barcode.BarcodeScanActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import me.galrara.appcompat.Intents;
import me.galrara.barcodescanner.BarcodeScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The maker's QR scanners, fed a real QR picture through the picked-image path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeScreensTest {

    /**
     * Writes a 200 by 200 RGB picture of the text as a QR code and returns its file URI. The file
     * name comes from the text's hash, so equal texts reuse one file.
     */
    private static Uri picture(String text) throws Exception {
        File file = new File(app().getCacheDir(), "qr-" + text.hashCode() + ".png");
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // ZXing rejects empty contents, so a placeholder is encoded instead; the loop below then
        // paints every pixel black, which leaves no readable code.
        BitMatrix code = new QRCodeWriter().encode(text.isEmpty() ? "-" : text, BarcodeFormat.QR_CODE, 200, 200);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // A set module becomes black (0) and a clear one white; both setRGB and
                // BitMatrix.get take x then y, so the picture is not transposed.
                image.setRGB(x, y, code.get(x, y) || text.isEmpty() ? 0 : 0xffffff);
            }
        }
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /** Taps the pick button and answers the image chooser with the picture. */
    private static void pick(Activity scanner, Uri picture) {
        View button = scanner.findViewById(R.id.barcode_finder_action);
        // The pick button must be laid out as a non-empty square before the click, so the test
        // also fails if it lost its size.
        assertTrue(button.getWidth() > 0 && button.getWidth() == button.getHeight());
        button.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // The chooser is answered as though an app returned the picture, which runs the scanner's
        // result handling with that URI.
        shadowOf(scanner).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void theScannerReturnsTheTextOfAPickedQrPicture() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeScannerActivity blank = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        // With no extras, the title is the default scan string.
        assertEquals(blank.getString(R.string.barcode_scan), blank.getTitle().toString());
        // A picture without a code is passed over.
        pick(blank, picture(""));
        assertFalse(blank.isFinishing());

        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class,
                new Intent(app(), BarcodeScannerActivity.class).putExtra("caller", "D4")).setup().get();
        pick(scanner, picture("862107040012360"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("862107040012360", result.getStringExtra(Intents.EXTRA_RESULT));
        assertEquals("D4", result.getStringExtra("caller"));
    }

    @Test
    public void theAppsScannerFreezesOnAPickedCodeUntilTapped() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeScanActivity scanner = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        TextView label = scanner.findViewById(R.id.barcode_finder_label);
        assertEquals(scanner.getString(R.string.barcode_finder_label_default), label.getText().toString());

        pick(scanner, picture("862107040012360"));
        // A decoded code empties the label; the tap on the scanner view below restores the default
        // text.
        assertEquals("", label.getText().toString());
        scanner.findViewById(R.id.barcode_scanner).performClick();
        assertEquals(scanner.getString(R.string.barcode_finder_label_default), label.getText().toString());
    }
}
