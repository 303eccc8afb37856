/*
 * Compresses image files into new files through one lazily built Compressor that is reused across
 * calls and bound to the application context. Every overload leads to the six-argument method,
 * filling options it lacks with null or -1, which means that option is not applied. The compressor
 * is kept, and options are only ever set, never reset. So a value applied by an earlier call stays
 * in force for a later call that omits it.
 */
package cn.belrimex.app4parents.provider;

import android.content.Context;
import android.graphics.Bitmap;

import cn.belrimex.app4parents.util.CompressException;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

public class CompressedFileProvider {
    private Compressor mCompressor;
    private Context    mContext;

    private CompressedFileProvider(Context ctx) {
        mContext = ctx;
    }

    /**
     * Builds the compressor on first use only; getCompressedFile calls this itself, so callers
     * need not.
     */
    public void ensureCompressor() {
        if (null == mCompressor) {
            mCompressor = new Compressor(mContext);
        }
    }

    public File getCompressedFile(File imageFile,
                                  int quality) throws CompressException {
        // Passes a null format, so the compressor's current format stays in place.
        return getCompressedFile(imageFile, null, quality);
    }

    public File getCompressedFile(File imageFile,
                                  Bitmap.CompressFormat compressFormat,
                                  int quality) throws CompressException {
        return getCompressedFile(
                imageFile, compressFormat, quality, -1, -1);
    }

    public File getCompressedFile(File imageFile,
                                  Bitmap.CompressFormat compressFormat,
                                  int quality,
                                  int maxWidth,
                                  int maxHeight) throws CompressException {
        return getCompressedFile(
                imageFile, null, compressFormat, quality, maxWidth, maxHeight);
    }

    /**
     * Only -1 counts as "not given" for quality and sizes; e.g. maxWidth 800 is applied and -1
     * skips the setter, while 0 or other negatives are passed through as they stand.
     */
    public File getCompressedFile(File imageFile,
                                  File destinationDir,
                                  Bitmap.CompressFormat compressFormat,
                                  int quality,
                                  int maxWidth,
                                  int maxHeight) throws CompressException {
        try {
            ensureCompressor();
            if (null != destinationDir) {
                mCompressor.setDestinationDirectoryPath(destinationDir.getAbsolutePath());
            }
            if (-1 != maxWidth) {
                mCompressor.setMaxWidth(maxWidth);
            }
            if (-1 != maxHeight) {
                mCompressor.setMaxHeight(maxHeight);
            }
            if (null != compressFormat) {
                mCompressor.setCompressFormat(compressFormat);
            }
            if (-1 != quality) {
                mCompressor.setQuality(quality);
            }

            // The result is a new file; imageFile itself is passed to the compressor unchanged.
            return mCompressor.compressToFile(imageFile);
        } catch (IOException e) {
            // I/O failures surface as CompressException, so callers catch one checked type.
            throw new CompressException(e);
        }
    }

    public static CompressedFileProvider create(Context ctx) {
        return new CompressedFileProvider(ctx.getApplicationContext());
    }
}
