/*
 * Views a list of Uris passed in the launching intent, serving them to the base class by position.
 * Each Uri also carries its display data: the full Uri string is the photo path, and the "title"
 * and "thumbnail" query parameters supply the title and thumbnail path.
 */
package me.galrara.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

import me.galrara.appcompat.Intents;
import me.galrara.utils.ListUtils;
import me.galrara.utils.text.TextUtilsEx;

public class PhotoViewerActivity extends AbsPhotoActivity<Uri> {
    public static final String EXTRA_URIS = Intents.EXTRA("URIS");

    private ArrayList<Uri> mUris;

    /**
     * The start position is stored under the base class's initial-position key.
     */
    public static Intent createIntent(Context context, ArrayList<Uri> uris, int position) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_URIS, uris);
        intent.putExtra(EXTRA_INITIAL_POSITION, position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyImmersiveStickyMode();
    }

    /**
     * Reads the list once and caches it; a missing or empty list throws instead of being cached.
     */
    private void ensureUris() {
        if (mUris != null) {
            return;
        }
        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra(EXTRA_URIS);
        if (ListUtils.isEmpty(uris)) {
            throw new IllegalArgumentException("Oops! An empty photo list...");
        }
        mUris = uris;
    }

    @Override
    protected int getPhotosCount() {
        ensureUris();
        return mUris.size();
    }

    @Override
    protected Uri getPhoto(int position) {
        ensureUris();
        return mUris.get(position);
    }

    @Override
    protected String getPhotoTitle(Uri uri) {
        return TextUtilsEx.defaultIfEmpty(uri.getQueryParameter("title"), super.getPhotoTitle(uri));
    }

    @Override
    protected String getThumbnailPath(Uri uri) {
        // Returns null when the Uri has no "thumbnail" parameter.
        return uri.getQueryParameter("thumbnail");
    }

    @Override
    protected String getPhotoPath(Uri uri) {
        // Returns the whole Uri string, including any title and thumbnail query parameters.
        return uri.toString();
    }
}
