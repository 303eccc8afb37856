/*
 * Reports the lifecycle of one DownloadManager download, chosen by id, to a caller's Callback.
 * startWatch stores the callback and registers a receiver for download-complete broadcasts. Only
 * when the callback is a Callback2 does it also register a content observer on the downloads
 * provider for status and progress. Both listeners query DownloadManager again by the stored id on
 * each event and turn the row's status into callback calls. stopWatch unregisters whatever is
 * registered and clears the listener fields, so a later startWatch builds new listeners on the
 * same Context.
 */
package me.galrara.downloadmanager.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import me.galrara.utils.database.CursorUtils;

public class DownloadProgressHelper {

    private Context mContext;

    private long mDownloadId;
    /**
     * Null until startWatch. Both listeners read it when an event arrives, so its type at that
     * moment decides which callbacks are made.
     */
    private Callback mCallback;

    private StatusObserver mStatusObserver;
    private ResultReceiver mResultReceiver;

    public DownloadProgressHelper(Context context, long downloadId) {
        mContext = context;
        mDownloadId = downloadId;
    }

    /**
     * Must be paired with stopWatch, because the receiver and observer stay registered on mContext
     * until then.
     */
    public void startWatch(Callback callback) {
        mCallback = callback;
        if (callback instanceof Callback2) watchStatus();

        watchResult();
    }

    /**
     * Observes the downloads provider to report status and progress changes.
     */
    private void watchStatus() {
        if (mCallback instanceof Callback2) {
            ContentResolver resolver = mContext.getContentResolver();
            Uri uri = Uri.parse("content://downloads/my_downloads");
            ensureStatusObserver();
            // With notifyForDescendants true, a change to any download row under this URI triggers
            // onChange, which is why onChange filters its query by mDownloadId.
            resolver.registerContentObserver(uri, true, mStatusObserver);
        }
    }

    private void ensureStatusObserver() {
        if (mStatusObserver == null) {
            // With a null Handler, onChange is called directly on the thread that delivers the
            // notification rather than posted to a looper, so Callback2 methods may run off the
            // main thread.
            mStatusObserver = new StatusObserver(null);
        }
    }

    private DownloadManager getService() {
        return (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void watchResult() {
        if (mCallback != null) {
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            ensureResultReceiver();
            mContext.registerReceiver(mResultReceiver, filter);
        }
    }

    private void ensureResultReceiver() {
        if (mResultReceiver == null) {
            mResultReceiver = new ResultReceiver();
        }
    }

    public void stopWatch() {
        if (mResultReceiver != null) {
            mContext.unregisterReceiver(mResultReceiver);
            // Clearing the field lets a second stopWatch skip unregistering, which would otherwise
            // throw IllegalArgumentException for a receiver that is no longer registered.
            mResultReceiver = null;
        }

        if (mStatusObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mStatusObserver);
            mStatusObserver = null;
        }
    }

    private class StatusObserver extends ContentObserver {

        public StatusObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if (!(mCallback instanceof Callback2)) return;

            Callback2 callback = (Callback2) mCallback;
            Cursor cursor = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(mDownloadId);
                cursor = getService().query(query);
                // An empty cursor, for example after the download was removed, produces no
                // callback.
                if (cursor.moveToFirst()) {
                    final int status = CursorUtils.getIntOrThrow(cursor, DownloadManager.COLUMN_STATUS);
                    // PAUSED calls onDownloadPaused and then falls through to the progress report
                    // below. SUCCESSFUL and FAILED return before any progress, leaving final
                    // states to ResultReceiver. A status not listed skips the switch and only
                    // reports progress.
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            callback.onDownloadPaused();
                            break;
                        case DownloadManager.STATUS_RUNNING:
                        case DownloadManager.STATUS_PENDING:
                            callback.onDownloadStarted();
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                        case DownloadManager.STATUS_FAILED:
                            return;
                    }

                    final int bytesSoFar = CursorUtils.getIntOrThrow(cursor, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    // Both sizes are read as int. The total size column holds -1 until the
                    // download manager knows the size.
                    final int totalSize = CursorUtils.getIntOrThrow(cursor, DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    callback.onProgressChanged(bytesSoFar, totalSize);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private class ResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(mCallback == null) return;
            // The default of -1 makes a broadcast without the extra fail this check, as does one
            // for any other download.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadId) return;

            Cursor cursor = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(mDownloadId);
                cursor = getService().query(query);
                if (cursor.moveToFirst()) {
                    final int status = CursorUtils.getIntOrThrow(cursor, DownloadManager.COLUMN_STATUS);
                    // Any status other than successful is reported through onDownloadFailed,
                    // together with the code from COLUMN_REASON.
                    if(status == DownloadManager.STATUS_SUCCESSFUL) {
                        mCallback.onDownloadCompleted();
                    } else {
                        final int reason = CursorUtils.getIntOrThrow(cursor, DownloadManager.COLUMN_REASON);
                        mCallback.onDownloadFailed(reason);
                    }
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Receives only the final outcome. Implementing Callback2 instead also turns on the provider
     * observer.
     */
    public interface Callback {
        void onDownloadCompleted();
        void onDownloadFailed(int reason);
    }

    public interface Callback2 extends Callback {
        void onDownloadStarted();
        void onDownloadPaused();
        void onProgressChanged(int bytesSoFar, int bytesTotal);
    }
}
