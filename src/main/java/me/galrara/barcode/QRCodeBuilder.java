/*
 * Encodes text as a QR code bitmap with ZXing, using error correction H, UTF-8 and a configurable
 * margin. Dark modules take the chosen colour and the rest is white. It can also draw an overlay
 * image centred on the code. The setters only store state and return the builder for chaining;
 * build() reads it all. setOverlayBitmap also sets the size, so its order relative to setSize
 * matters.
 */
package me.galrara.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRCodeBuilder {
    private static final int SIZE_DEFAULT = 640;
    private static final float MULTIPLE_DEFAULT = 4.5f;

    private String mText;
    private int mColor = Color.BLACK;
    private int mSize = -1;
    private int mMargin = 0;
    private Bitmap mOverlayBitmap;

    public QRCodeBuilder setText(String content) {
        mText = content;
        return this;
    }

    public QRCodeBuilder setColor(int color) {
        mColor = color;
        return this;
    }

    public QRCodeBuilder setSize(int size) {
        // Caps the size at 640, so setSize(1000) gives 640; build() turns zero or negative values
        // into 640 too.
        mSize = Math.min(size, SIZE_DEFAULT);
        return this;
    }

    public QRCodeBuilder setMargin(int margin) {
        mMargin = margin;
        return this;
    }

    public QRCodeBuilder setOverlayBitmap(Bitmap bitmap) {
        mOverlayBitmap = bitmap;
        // Sizes the code at 4.5 times the overlay width: a 100 px overlay gives 450, and a 200 px
        // one gives 900, capped to 640. A later setSize overrides this.
        return setSize((int) (mOverlayBitmap.getWidth() * MULTIPLE_DEFAULT));
    }

    public Bitmap build() throws WriterException {
        String text = mText;
        // The default of -1, or any other value up to 0, falls back to 640.
        int size = mSize <= 0 ? SIZE_DEFAULT : mSize;
        Bitmap overlay = mOverlayBitmap;

        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // mMargin starts at 0, so the MARGIN hint is 0 (no quiet zone) unless it is set to -1,
        // which leaves ZXing's own default margin.
        if (mMargin != -1) {
            hints.put(EncodeHintType.MARGIN, mMargin);
        }
        BitMatrix bm = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        Bitmap result = toBitmapColor(bm, mColor);

        if (overlay == null) {
            return result;
        }

        int bgW = result.getWidth();
        int bgH = result.getHeight();
        // Copies the QR image into a fresh bitmap of the same config, so the overlay is drawn on a
        // copy.
        Bitmap bitmap = Bitmap.createBitmap(bgW, bgH, result.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(result, new Matrix(), null);

        int sourceW = overlay.getWidth();
        int sourceH = overlay.getHeight();
        Rect sourceRect = new Rect(0, 0, sourceW, sourceH);

        // Limits the overlay to 1/4.5 of each side, which the high error-correction level above
        // relies on to keep the code readable.
        int maxW = (int) (bgW / MULTIPLE_DEFAULT);
        int maxH = (int) (bgH / MULTIPLE_DEFAULT);
        if (sourceW > maxW || sourceH > maxH) {
            // Scales by the larger overshoot so the aspect ratio holds. With a 640 code, max is
            // 142; a 200x100 overlay gives a ratio of about 1.408 and becomes 142x71.
            float ratio = Math.max(sourceW / (float) maxW, sourceH / (float) maxH);
            sourceW = (int) (sourceW / ratio);
            sourceH = (int) (sourceH / ratio);
        }
        // Centres the overlay: with the 142x71 case on 640, the rectangle is (249, 284, 391, 355).
        Rect destRect = new Rect((bgW - sourceW)/2, (bgH - sourceH)/2,
                (bgW + sourceW)/2, (bgH + sourceH)/2);
        canvas.drawBitmap(overlay, sourceRect, destRect, null);
        return bitmap;
    }

    private static Bitmap toBitmapColor(BitMatrix bm, int color) {
        int h = bm.getHeight();
        int w = bm.getWidth();
        // RGB_565 has no alpha, so any transparency in the chosen colour is lost and the
        // background is opaque white.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        for(int x = 0; x < w; x++) {
            for(int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, bm.get(x, y) ? color: 0xFFFFFFFF);
            }
        }
        return bitmap;
    }
}
