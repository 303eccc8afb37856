/*
 * Shows a fixed list of `Photo` objects in a pager. `viewPhotos` wraps plain path strings into
 * `Photo` objects and starts the activity at a given position. The list is read lazily from the
 * intent on first access; a missing or empty list throws instead of showing an empty pager.
 */
package me.galrara.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import me.galrara.appcompat.Intents;
import me.galrara.gallery.model.Photo;
import me.galrara.utils.ListUtils;

public class PhotoActivity extends AbsPhotoActivity<Photo> {

    private static final String TAG = "PhotoActivity";

    public static final String EXTRA_PHOTOS = Intents.EXTRA("PHOTOS");

    private ArrayList<Photo> mPhotos;

    /**
     * A null list starts nothing; each path string becomes one `Photo`.
     */
    public static void viewPhotos(Context context, List<String> photoPaths, int initialPosition) {
        if (photoPaths == null) return;
        ArrayList<Photo> photos = new ArrayList<>();
        for (String photo : photoPaths) {
            photos.add(new Photo(photo));
        }
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
        intent.putExtra(EXTRA_INITIAL_POSITION, initialPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyImmersiveStickyMode();
    }

    /**
     * Reads the intent once; after this every getter sees at least one photo or has already failed
     * with `IllegalArgumentException`.
     */
    private void ensurePhotos() {
        if (mPhotos != null) return;
        Intent intent = getIntent();
        ArrayList<Photo> photos = intent.getParcelableArrayListExtra(EXTRA_PHOTOS);
        if (ListUtils.isEmpty(photos)) {
            throw new IllegalArgumentException("Oops! An empty photo list...");
        }
        mPhotos = photos;
    }

    @Override
    protected int getPhotosCount() {
        ensurePhotos();
        return mPhotos.size();
    }

    @Override
    protected Photo getPhoto(int position) {
        ensurePhotos();
        return mPhotos.get(position);
    }

    @Override
    protected String getThumbnailPath(Photo photo) {
        return photo.thumbnailPath;
    }

    @Override
    protected String getPhotoPath(Photo photo) {
        return photo.path;
    }
}
