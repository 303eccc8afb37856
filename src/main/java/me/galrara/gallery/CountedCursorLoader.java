/*
 * Loads a cursor whose rows each carry a _count column and sums those counts on the loader's
 * background thread. The total is exposed through getCount alongside the returned cursor, since it
 * can differ from the row count.
 */
package me.galrara.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import me.galrara.utils.database.CursorUtils;

class CountedCursorLoader extends CursorLoader {

    private int mCount;

    public CountedCursorLoader(Context context,
                               Uri uri,
                               String[] projection,
                               String selection,
                               String[] selectionArgs,
                               String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();

        int count = 0;
        // E.g. rows with _count 4, 2 and 5 give 11, and a null or empty cursor gives 0. The loop
        // leaves the cursor past its last row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                count += getCountOfCurrentGroup(cursor);
            } while (cursor.moveToNext());
        }
        mCount = count;

        return cursor;
    }

    private int getCountOfCurrentGroup(Cursor cursor) {
        return CursorUtils.getIntOrThrow(cursor, "_count");
    }

    /**
     * @return the full count of all photos, which may be different than the count of cursor rows
     */
    public int getCount() {
        return mCount;
    }
}
