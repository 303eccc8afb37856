package cn.belrimex.app4parents.provider;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import me.galrara.utils.net.Uris;

public class MimeTypeProvider {
    private Context mContext;

    private MimeTypeProvider(Context ctx) {
        mContext = ctx;
    }

    /**
     * Builds a file Uri from the path and leaves the type lookup to Uris.getType.
     */
    public String getMimeType(File file) {
        return Uris.getType(mContext, Uri.fromFile(file));
    }

    public static MimeTypeProvider create(Context ctx) {
        return new MimeTypeProvider(ctx.getApplicationContext());
    }
}
