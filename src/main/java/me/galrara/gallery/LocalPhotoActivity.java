/*
 * Shows the image files of one directory in a swipeable pager. At first the list holds only the
 * start photo named in the intent, so the pager can draw at once. A background loader then lists
 * the directory's image files whose names contain the filter, newest first, and swaps that list
 * in. The view then jumps back to the start photo. `ensureExtras` reads the intent lazily and only
 * once, on whichever call comes first: loader creation or one of the getters. `mCurrent` follows
 * the selected page so a reload can find it again.
 */
package me.galrara.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import me.galrara.appcompat.Intents;
import me.galrara.utils.ListUtils;
import me.galrara.utils.net.Uris;
import me.galrara.utils.text.TextUtilsEx;

public class LocalPhotoActivity extends AbsPhotoActivity<File>
        implements LoaderManager.LoaderCallbacks<List<File>> {

    /**
     * Keys for the intent extras: the start photo's path (required), the directory to scan and the
     * file-name substring filter.
     */
    public static final String EXTRA_START_PHOTO = Intents.EXTRA("START_PHOTO");
    public static final String EXTRA_DIR = Intents.EXTRA("DIR");
    public static final String EXTRA_FILTER = Intents.EXTRA("FILTER");

    /**
     * The file on the selected page; it is also the "extras already read" marker for
     * `ensureExtras`.
     */
    private File mCurrent;
    private File mDir;
    private String mFilter;

    /**
     * Holds only the start photo until the loader delivers a non-empty list.
     */
    private List<File> mPhotoFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyImmersiveStickyMode();

        // Loader id 0 with this activity as callbacks; the work itself runs in
        // `PhotoLoader.loadInBackground`.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<List<File>> onCreateLoader(int id, Bundle args) {
        // Creating the loader can happen before any getter has run, so the extras are read here to
        // have `mDir` and `mFilter` ready.
        ensureExtras();
        return new PhotoLoader(this, mDir, mFilter);
    }

    /**
     * Guarded by `mCurrent` being null, so the intent is read once however many accessors call
     * this first.
     */
    private void ensureExtras() {
        Intent intent = getIntent();
        if (mCurrent == null) {
            // It must be set!
            String startPhoto = intent.getStringExtra(EXTRA_START_PHOTO);
            mCurrent = new File(startPhoto);
            mPhotoFiles = new ArrayList<>();
            mPhotoFiles.add(mCurrent);
            String dir = intent.getStringExtra(EXTRA_DIR);
            mDir = new File(dir);
            mFilter = intent.getStringExtra(EXTRA_FILTER);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<File>> loader, List<File> data) {
        // A null or empty result, such as a missing directory or no matches, keeps the one-photo
        // list unchanged.
        if (!ListUtils.isEmpty(data)) {
            mPhotoFiles = data;
            getViewPager().getAdapter().notifyDataSetChanged();

            // `File.equals` compares paths, so the start path must match the listing's form: a
            // start path "/sdcard/DCIM/a.jpg" with dir "/sdcard/DCIM" is found, because the
            // listing builds dir + "/" + name.
            int index = mPhotoFiles.indexOf(mCurrent);
            if (index != -1) {
                getViewPager().setCurrentItem(index, false);
                // Called directly so `mCurrent` and the base selection handling are updated for
                // the restored index.
                onPageSelected(index);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<File>> loader) {

    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Remembering the shown file lets the next load finish on the same photo even if its index
        // has moved.
        mCurrent = getPhoto(position);
    }

    @Override
    protected void updateTitle() {
        int current = getCurrentIndex();
        int photosCount = getPhotosCount();
        File file = getPhoto(current);
        String fileName = file.getName();
        // With 12 photos and index 2 showing "a.jpg", the title is "3/12  a.jpg"; a lone photo
        // shows just "a.jpg".
        String title = photosCount > 1
                ? String.valueOf(current + 1) + '/' + String.valueOf(photosCount) + "  " + fileName
                : fileName;
        setTitle(title);
    }

    @Override
    protected int getPhotosCount() {
        ensureExtras();
        return mPhotoFiles.size();
    }

    @Override
    protected File getPhoto(int position) {
        ensureExtras();
        return mPhotoFiles.get(position);
    }

    @Override
    protected String getPhotoPath(File file) {
        ensureExtras();
        Uri uri = Uri.fromFile(file);
        return uri.toString();
    }

    /**
     * Lists the image files directly inside one directory (no recursion), sorted newest first, or
     * returns null.
     */
    public static class PhotoLoader extends SimpleAsyncTaskLoader<List<File>> {

        private File mRootDir;
        private String mFilter;

        public PhotoLoader(Context context, File rootDir, String filter) {
            super(context);
            mRootDir = rootDir;
            mFilter = filter;
        }

        @Override
        public List<File> loadInBackground() {
            File dir = mRootDir;
            // The filter is a plain substring test on the file name; with "" every name passes.
            final String filter = TextUtilsEx.defaultIfEmpty(mFilter, "");
            if (dir != null && dir.isDirectory()) {
                File[] files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // The cheap file and name checks come first, so the MIME lookup runs only
                        // for matching regular files.
                        return file.isFile() && file.getName().contains(filter)
                                && isImageFile(file);
                    }
                });
                // `listFiles` gives null when the directory cannot be read.
                if (files != null && files.length > 0) {
                    // Newest first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File file1, File file2) {
                            // The arguments are swapped for descending order: a file modified at
                            // 2000 ms sorts before one at 1000 ms.
                            return Long.compare(file2.lastModified(), file1.lastModified());
                        }
                    });
                    return Arrays.asList(files);
                }
            }
            // Null tells `onLoadFinished` to keep the list it already has.
            return null;
        }

        private boolean isImageFile(File file) {
            // The type comes from the file's URI; a null type or any non-"image/" type rejects the
            // file.
            String type = Uris.getType(getContext(), Uri.fromFile(file));
            return type != null && type.startsWith("image/");
        }
    }
}
