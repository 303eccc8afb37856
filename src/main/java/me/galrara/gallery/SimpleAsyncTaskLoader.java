/*
 * Caches the last delivered result in mData, so restarting the loader delivers it again at once
 * and reloads only when there is nothing cached or the content has changed.
 */
package me.galrara.gallery;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

abstract class SimpleAsyncTaskLoader<D> extends AsyncTaskLoader<D> {
    private static final String TAG = "SimpleAsyncTaskLoader";

    protected D mData;

    public SimpleAsyncTaskLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    public D loadInBackground() {
        Log.d(TAG, "call SimpleAsyncTaskLoader#loadInBackground...");
        // A null result here means onStartLoading finds nothing cached and forces a load on the
        // next start.
        return null;
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }

        // Runs after any cached redelivery; takeContentChanged also clears the change flag.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(D data) {
        // Caches even while stopped, so the next start delivers this value.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }
}
