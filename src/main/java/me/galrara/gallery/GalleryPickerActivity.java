/*
 * Lets the user pick images from the device's external image collection and returns them to the
 * caller as content Uris. onCreate reads the mode and the starting checked list, builds a
 * three-column grid, and starts the loader if storage read permission is already held, asking for
 * it otherwise. The CursorLoader hands its cursor to the Adapter, which rebuilds each image's Uri
 * from the row id and binds it to a square cell whose taps go to onItemClick. mCheckedItems is the
 * shared selection: its listener rebuilds the menu, the adapter reads it to show check boxes, and
 * onSaveInstanceState keeps it across recreation.
 */
package me.galrara.gallery;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.galrara.appcompat.BaseActivity;
import me.galrara.appcompat.Intents;
import me.galrara.utils.CheckedListItems;
import me.galrara.utils.mediastore.MediaStoreUtils;

/**
 * A grid of the device's images, newest first. In single mode a tap returns that image's content
 * Uri under Intents.EXTRA_RESULT; in multiple mode taps check and uncheck images and the done
 * action returns the checked list (starting from EXTRA_CHECKED_ITEMS) under the same key.
 */
public class GalleryPickerActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Read once in onCreate; it is false unless the caller sets it, which gives single mode.
     */
    public static final String EXTRA_ALLOW_MULTIPLE = Intents.EXTRA("ALLOW_MULTIPLE");
    /**
     * Also used as the key in the saved instance state, so one name covers both the caller's
     * starting list and the restored one.
     */
    public static final String EXTRA_CHECKED_ITEMS = Intents.EXTRA("CHECKED_ITEMS");

    /**
     * Matched in onRequestPermissionsResult to recognise this picker's own permission request.
     */
    private static final int REQUEST_READ_STORAGE = 1;
    /**
     * The menu item with this id is only added in multiple mode.
     */
    private static final int MENU_ITEM_ACTION_DONE = 1;
    /**
     * Sets both the grid's column count and the cell height in onCreateViewHolder, so cells stay
     * square only while both use this value.
     */
    private static final int SPAN_COUNT = 3;

    /**
     * Only the row id is queried; onBindViewHolder rebuilds the full Uri from it.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID};

    private boolean mAllowMultiple;
    private final CheckedListItems<Uri> mCheckedItems = new CheckedListItems<>();
    private Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();

        Intent intent = getIntent();
        mAllowMultiple = intent.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false);
        // After recreation the saved list wins over the intent's list; getParcelableArrayListExtra
        // gives null when the caller passed none.
        ArrayList<Uri> checked = savedInstanceState != null
                ? savedInstanceState.getParcelableArrayList(EXTRA_CHECKED_ITEMS)
                : intent.getParcelableArrayListExtra(EXTRA_CHECKED_ITEMS);
        mCheckedItems.setItems(checked);
        // Every check or uncheck rebuilds the menu, so the done title always shows the current
        // count.
        mCheckedItems.setOnCheckStatesChangeListener(items -> invalidateOptionsMenu());

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        mAdapter = new Adapter();
        recyclerView.setAdapter(mAdapter);
        setContentView(recyclerView);

        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // When permission is missing, the loader is started later from onRequestPermissionsResult,
        // once it is granted.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            // Loader id 0 is the only one; after recreation initLoader reconnects to the existing
            // loader instead of querying again.
            LoaderManager.getInstance(this).initLoader(0, null, this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(EXTRA_CHECKED_ITEMS, mCheckedItems.getItems());
    }

    /**
     * Without the read permission there is nothing to pick, so a denial closes the picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE) {
            // An empty grantResults means the request was interrupted, and it is handled like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LoaderManager.getInstance(this).initLoader(0, null, this);
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mAllowMultiple) {
            // The done action shows how many images are checked, e.g. "OK (3)".
            String title = getString(android.R.string.ok);
            int count = mCheckedItems.getCount();
            if (count > 0) {
                title += " (" + count + ")";
            }
            MenuItem item = menu.add(Menu.NONE, MENU_ITEM_ACTION_DONE, Menu.NONE, title);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_ACTION_DONE) {
            Intent result = new Intent();
            // Reached only in multiple mode, since the item exists only there; the value is a
            // list, possibly empty, unlike the single Uri that single mode returns under the same
            // key.
            result.putParcelableArrayListExtra(Intents.EXTRA_RESULT, mCheckedItems.getItems());
            setResult(RESULT_OK, result);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onItemClick(Uri uri) {
        if (mAllowMultiple) {
            if (mCheckedItems.isItemChecked(uri)) {
                mCheckedItems.uncheck(uri);
            } else {
                mCheckedItems.check(uri);
            }
            // Rebinds every cell, so each visible check box picks up the new state.
            mAdapter.notifyDataSetChanged();
        } else {
            // Single mode ends at the first tap and returns just that Uri.
            Intent result = new Intent();
            result.putExtra(Intents.EXTRA_RESULT, uri);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection, so every image in the collection is listed, sorted by DATE_ADDED with the
        // newest first.
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The adapter only holds the cursor and never closes it; closing is left to the loader.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Dropping the cursor makes getItemCount return 0, so no bind reads a cursor that is no
        // longer valid.
        mAdapter.swapCursor(null);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final CheckBox checkBox;

        ViewHolder(FrameLayout itemView, ImageView imageView, CheckBox checkBox) {
            super(itemView);
            this.imageView = imageView;
            this.checkBox = checkBox;
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private Cursor mCursor;

        void swapCursor(Cursor cursor) {
            mCursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Zero before the first load and after a reset, which keeps onBindViewHolder from
            // running without a cursor.
            return mCursor == null ? 0 : mCursor.getCount();
        }

        /**
         * Square cells: each is as tall as the grid is wide divided by the span count.
         */
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // For example, a grid 1080 px wide gives cells 360 px tall.
            int size = parent.getMeasuredWidth() / SPAN_COUNT;
            FrameLayout itemView = new FrameLayout(parent.getContext());
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemView.addView(imageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            CheckBox checkBox = new CheckBox(parent.getContext());
            // The whole cell takes the click; the box only shows the state.
            checkBox.setClickable(false);
            // Set once when the holder is made, since the mode does not change after onCreate.
            checkBox.setVisibility(mAllowMultiple ? View.VISIBLE : View.GONE);
            itemView.addView(checkBox, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
            return new ViewHolder(itemView, imageView, checkBox);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Adapter positions map one to one onto cursor rows in the loader's sort order.
            mCursor.moveToPosition(position);
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStoreUtils.getId(mCursor));
            // Glide.with(view) ties the request to the view, so loading into a recycled cell
            // replaces that cell's earlier request.
            Glide.with(holder.imageView).load(uri).centerCrop().into(holder.imageView);
            // Uses Uri equality, so a Uri in the starting list shows as checked only if it equals
            // the one built here from the row id.
            holder.checkBox.setChecked(mCheckedItems.isItemChecked(uri));
            // The listener is set again on every bind so that a recycled cell reports the Uri of
            // the image it now shows.
            holder.itemView.setOnClickListener(v -> onItemClick(uri));
        }
    }
}
