/*
 * Decodes one barcode with ZXing from a Bitmap or from an image file. The Builder creates a
 * MultiFormatReader and, when formats are given, restricts it to them through the POSSIBLE_FORMATS
 * hint. decode copies the bitmap's pixels into an RGBLuminanceSource and binarizes it with
 * HybridBinarizer. It then runs the reader with its stored hints and returns null when no barcode
 * is found.
 */
package me.galrara.barcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeDecoder {
    private static final String TAG = "BarcodeDecoder";

    private MultiFormatReader mReader;

    private BarcodeDecoder(MultiFormatReader reader) {
        mReader = reader;
    }

    public Result decode(File bitmapFile) throws RuntimeException {
        // The file must hold an image BitmapFactory can read, because the result goes straight to
        // decode(Bitmap).
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
        return decode(bitmap);
    }

    public Result decode(Bitmap bitmap) throws RuntimeException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one packed colour int per pixel, with the row stride equal to the width, so a
        // 640x480 bitmap needs 307200 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        try {
            // decodeWithState keeps the hints set once in build(); ZXing's plain decode(image)
            // would reset them on every call.
            return mReader.decodeWithState(binaryBitmap);
        } catch (NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class Builder {
        private List<BarcodeFormat> mFormats;

        public Builder() {
        }

        public Builder(List<BarcodeFormat> formats) {
            mFormats = formats;
        }

        public Builder setFormats(List<BarcodeFormat> formats) {
            mFormats = formats;
            return this;
        }

        public BarcodeDecoder build() {
            MultiFormatReader reader = new MultiFormatReader();
            // With no formats, the reader gets no hints and tries every format it supports.
            if (mFormats != null) {
                Map<DecodeHintType, List<BarcodeFormat>> hint = new HashMap<>();
                hint.put(DecodeHintType.POSSIBLE_FORMATS, mFormats);
                reader.setHints(hint);
            }
            return new BarcodeDecoder(reader);
        }
    }
}
