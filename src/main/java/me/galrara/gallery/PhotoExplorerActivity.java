/*
 * Shows a list of photo or video URIs in a pager, with a delete action. Delete removes the current
 * item from the list only; files are left untouched. After each delete, the result intent holds
 * the remaining and removed lists. Both lists go into instance state, and after recreation the
 * result is set again, since a new instance starts with no result.
 */
package me.galrara.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import me.galrara.appcompat.Intents;
import me.galrara.utils.ListUtils;
import me.galrara.utils.net.Uris;

public class PhotoExplorerActivity extends AbsPhotoActivity<Uri> {

    private static final int MENU_ITEM_ACTION_DELETE = 1;

    public static final String EXTRA_PHOTOS = Intents.EXTRA("PHOTOS");
    public static final String EXTRA_REMOVED = Intents.EXTRA("REMOVED");

    private ArrayList<Uri> mPhotos;
    /**
     * Removed URIs in the order they were deleted.
     */
    private ArrayList<Uri> mRemovedPhotos = new ArrayList<Uri>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored before `super.onCreate` so the lists are in place when the base class starts.
        // The result is set again here because an activity result is not part of saved state.
        if (savedInstanceState != null) {
            mPhotos = savedInstanceState.getParcelableArrayList(EXTRA_PHOTOS);
            ArrayList<Uri> removed = savedInstanceState.getParcelableArrayList(EXTRA_REMOVED);
            if (removed != null) mRemovedPhotos = removed;
            if (!mRemovedPhotos.isEmpty() && mPhotos != null) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(Intents.EXTRA_RESULT, mPhotos);
                intent.putParcelableArrayListExtra(EXTRA_REMOVED, mRemovedPhotos);
                setResult(Activity.RESULT_OK, intent);
            }
        }
        super.onCreate(savedInstanceState);

        applyImmersiveStickyMode();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If `mPhotos` was never loaded it is saved as null, and `ensurePhotos` falls back to the
        // intent after restore.
        outState.putParcelableArrayList(EXTRA_PHOTOS, mPhotos);
        outState.putParcelableArrayList(EXTRA_REMOVED, mRemovedPhotos);
    }

    private void ensurePhotos() {
        if (mPhotos != null) return;
        Intent intent = getIntent();
        ArrayList<Uri> photos = intent.getParcelableArrayListExtra(EXTRA_PHOTOS);
        if (ListUtils.isEmpty(photos)) {
            throw new IllegalArgumentException("Oops! An empty photo list...");
        }
        mPhotos = photos;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, MENU_ITEM_ACTION_DELETE, Menu.NONE,
                R.string.delete);
        item.setIcon(R.drawable.aba_trash);
        // Delete always shows as a toolbar action.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int position;
        switch (item.getItemId()) {
            case MENU_ITEM_ACTION_DELETE:
                position = getCurrentIndex();
                ensurePhotos();
                // With 3 URIs at index 1, delete leaves 2 in `mPhotos` and adds the removed one to
                // `mRemovedPhotos`.
                Uri removed = mPhotos.remove(position);
                mRemovedPhotos.add(removed);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(Intents.EXTRA_RESULT, mPhotos);
                intent.putParcelableArrayListExtra(EXTRA_REMOVED, mRemovedPhotos);
                // Set after each delete so leaving at any point returns the current state.
                setResult(Activity.RESULT_OK, intent);
                PagerAdapter adapter = getViewPager().getAdapter();
                // If pages remain, the pager and title refresh; otherwise the activity finishes
                // with the result already set.
                if (adapter.getCount() > 0) {
                    adapter.notifyDataSetChanged();
                    updateTitle();
                } else {
                    finish();
                }
                break;
        }
        // Handled or not, the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getPhotosCount() {
        ensurePhotos();
        return mPhotos.size();
    }

    @Override
    protected Uri getPhoto(int position) {
        ensurePhotos();
        return mPhotos.get(position);
    }

    @Override
    protected String getThumbnailPath(Uri photo) {
        // The URI string serves as both thumbnail and full-image path.
        return photo.toString();
    }

    @Override
    protected String getPhotoPath(Uri photo) {
        return photo.toString();
    }

    @Override
    protected int getType(Uri photo) {
        // Video URIs report their own type; all others use the base type.
        if (Uris.isVideoUri(this, photo)) {
            // Video type
            return 16;
        }
        return super.getType(photo);
    }
}
