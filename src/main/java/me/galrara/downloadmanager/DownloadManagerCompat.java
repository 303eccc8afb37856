/*
 * Wraps the platform DownloadManager behind a static facade whose implementation is picked once,
 * by SDK level, when the class loads. Callers obtain a Request from newRequest, configure it with
 * chained setters that forward to an inner DownloadManager.Request, and pass it back to enqueue.
 * enqueue checks that the request type matches the chosen implementation and submits it to the
 * system service. On the base path, a request marked to notify on completion also gets a one-off
 * receiver that posts a "download complete" notification which opens the file.
 */
package me.galrara.downloadmanager;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;

import me.galrara.utils.database.CursorUtils;
import me.galrara.utils.net.Uris;
import me.galrara.utils.notification.NotificationIds;

public final class DownloadManagerCompat {
    private static final String TAG = "DownloadManagerCompat";

    /**
     * Assigned only by the static initializer below; every facade call delegates to it.
     */
    static DownloadManagerCompatImpl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            IMPL = new HCDownloadManagerCompatImpl();
        } else {
            IMPL = new BaseDownloadManagerCompatImpl();
        }
    }

    /**
     * Returns an HCRequest or a BaseRequest depending on IMPL; enqueue accepts only the type its
     * own IMPL produces.
     */
    public static Request newRequest(Uri uri) {
        return IMPL.newRequest(uri);
    }

    /**
     * Returns the id given by DownloadManager.enqueue; throws UnsupportedOperationException when
     * the download service is unavailable and IllegalArgumentException for a request not built by
     * newRequest.
     */
    public static long enqueue(Context context, Request request) {
        return IMPL.enqueue(context, request);
    }

    /**
     * getSystemService can return null, which both enqueue implementations check before use.
     */
    private static DownloadManager getService(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static String getFileName(String path) {
        return new File(path).getName();
    }

    static interface DownloadManagerCompatImpl {
        Request newRequest(Uri uri);

        long enqueue(Context context, Request request);
    }

    static class HCDownloadManagerCompatImpl implements DownloadManagerCompatImpl {
        @Override
        public Request newRequest(Uri uri) {
            return new HCRequest(uri);
        }

        @Override
        public long enqueue(Context context, Request request) {
            DownloadManager dm = getService(context);

            if (dm == null) {
                Log.d(TAG, "DownloadManager is null.");
                throw new UnsupportedOperationException();
            }

            // A plain BaseRequest is rejected here even though HCRequest extends BaseRequest.
            if (!(request instanceof HCRequest)) {
                throw new IllegalArgumentException("The request is not created by newRequest(Uri)");
            }

            return dm.enqueue(((HCRequest) request).mRequest);
        }
    }

    /**
     * By default the file is made visible to the media scanner, and the system notification stays
     * shown after completion. The inherited mNotificationVisibility is never read on this path.
     */
    static class HCRequest extends BaseRequest {
        public HCRequest(Uri uri) {
            super(uri);
            mRequest.allowScanningByMediaScanner();
            mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        /**
         * Passes the value straight to the platform request without updating
         * mNotificationVisibility, which only the base enqueue reads.
         */
        @Override
        public Request setNotificationVisibility(int visibility) {
            mRequest.setNotificationVisibility(visibility);

            return this;
        }
    }

    static class BaseDownloadManagerCompatImpl implements DownloadManagerCompatImpl {
        @Override
        public Request newRequest(Uri uri) {
            return new BaseRequest(uri);
        }

        @Override
        public long enqueue(Context context, Request request) {
            DownloadManager dm = getService(context);

            if (dm == null) {
                Log.d(TAG, "DownloadManager is null.");
                throw new UnsupportedOperationException();
            }

            // An HCRequest also passes this check, since it is a subclass of BaseRequest.
            if (!(request instanceof BaseRequest)) {
                throw new IllegalArgumentException("The request is not created by newRequest(Uri)");
            }

            BaseRequest r = (BaseRequest) request;

            long id = dm.enqueue(r.mRequest);

            // Only two of the four visibility values add a receiver. For example, the default
            // VISIBILITY_VISIBLE (0) adds none, while 1 or 3 add one.
            if (r.mNotificationVisibility == Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    || r.mNotificationVisibility == Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION) {
                // Register a receiver for showing notification
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                // Each such enqueue registers a new receiver. It ignores ACTION_DOWNLOAD_COMPLETE
                // broadcasts for other ids, handles the one for its own id, and then unregisters
                // itself.
                context.registerReceiver(new DownloadReceiver(id), filter);
            }

            return id;
        }

        /**
         * Bound to a single download id; each instance reacts to at most one matching completion
         * broadcast.
         */
        private static class DownloadReceiver extends BroadcastReceiver {
            private final long mId;

            DownloadReceiver(long id) {
                mId = id;
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0, so such a broadcast is ignored unless mId itself is
                // 0.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) != mId) {
                    return;
                }

                Cursor cursor = null;

                try {
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(id);
                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    if (dm != null) {
                        cursor = dm.query(query);

                        // moveToFirst is false when no row exists for the id; nothing is shown
                        // then, but the finally block still unregisters.
                        if (cursor.moveToFirst()) {
                            int status = CursorUtils.getIntOrThrow(cursor, DownloadManager.COLUMN_STATUS);
                            // Failed or other non-successful downloads produce no notification;
                            // the receiver is simply removed.
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                showNotification(context,
                                        CursorUtils.getStringOrThrow(cursor, DownloadManager.COLUMN_TITLE),
                                        Uri.parse(CursorUtils.getStringOrThrow(cursor, DownloadManager.COLUMN_LOCAL_URI)));
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                    // In finally, so the receiver is removed even if reading a cursor column
                    // throws.
                    context.unregisterReceiver(this);
                }

            }

            /**
             * Builds a tap-to-open notification whose intent views the downloaded file with the
             * MIME type from Uris.getType.
             */
            private void showNotification(Context context, String title, Uri uri) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                viewIntent.setDataAndType(uri, Uris.getType(context, uri));
                // FLAG_ONE_SHOT lets the pending intent fire only once; request code 0 is used for
                // every notification.
                PendingIntent pendingIntenet = PendingIntent.getActivity(context, 0, viewIntent,
                        PendingIntent.FLAG_ONE_SHOT);

                Notification notification = new NotificationCompat.Builder(context)
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentTitle(title)
                        .setContentText(context.getString(R.string.prompt_download_complete))
                        .setContentIntent(pendingIntenet)
                        .build();

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    // Each notification takes its id from NotificationIds.getId.
                    nm.notify(NotificationIds.getId(), notification);
                }
            }
        }
    }

    /**
     * Holds the platform request in mRequest and records the chosen visibility in
     * mNotificationVisibility, which starts at VISIBILITY_VISIBLE (0).
     */
    public static class BaseRequest extends Request {
        DownloadManager.Request mRequest;
        int mNotificationVisibility;

        public BaseRequest(Uri uri) {
            mNotificationVisibility = VISIBILITY_VISIBLE;
            mRequest = new DownloadManager.Request(uri);
        }

        @Override
        public Request setDestinationUri(Uri uri) {
            mRequest.setDestinationUri(uri);
            return this;
        }

        @Override
        public Request setDestinationInExternalFilesDir(Context context, String dirType, String subPath) {
            mRequest.setDestinationInExternalFilesDir(context, dirType, subPath);
            return this;
        }

        @Override
        public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            mRequest.setDestinationInExternalPublicDir(dirType, subPath);
            return this;
        }

        @Override
        public Request addRequestHeader(String header, String value) {
            mRequest.addRequestHeader(header, value);
            return this;
        }

        @Override
        public Request setTitle(CharSequence title) {
            mRequest.setTitle(title);
            return this;
        }

        @Override
        public Request setDescription(CharSequence description) {
            mRequest.setDescription(description);
            return this;
        }

        @Override
        public Request setMimeType(String mimeType) {
            mRequest.setMimeType(mimeType);
            return this;
        }

        /**
         * Also resets the recorded visibility to VISIBLE or HIDDEN, so an earlier completion
         * setting is dropped and base enqueue will register no receiver.
         */
        @Override
        public Request setShowRunningNotification(boolean visible) {
            mRequest.setShowRunningNotification(visible);
            mNotificationVisibility = visible ? VISIBILITY_VISIBLE : VISIBILITY_HIDDEN;
            return this;
        }

        /**
         * Reduces the four values to the boolean running-notification flag. For example, 3 turns
         * the running notification off but is stored, so base enqueue still registers a completion
         * receiver. An unrecognised value leaves mRequest unchanged but is still stored.
         */
        @Override
        public Request setNotificationVisibility(int visibility) {
            if (visibility == VISIBILITY_VISIBLE || visibility == VISIBILITY_VISIBLE_NOTIFY_COMPLETED) {
                mRequest.setShowRunningNotification(true);
            } else if (visibility == VISIBILITY_HIDDEN || visibility == VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION) {
                mRequest.setShowRunningNotification(false);
            }
            mNotificationVisibility = visibility;
            return this;
        }

        @Override
        public Request setAllowedNetworkTypes(int flags) {
            mRequest.setAllowedNetworkTypes(flags);
            return this;
        }

        @Override
        public Request setAllowedOverRoaming(boolean allow) {
            mRequest.setAllowedOverRoaming(allow);
            return this;
        }

        @Override
        public Request setVisibleInDownloadsUi(boolean visible) {
            mRequest.setVisibleInDownloadsUi(visible);
            return this;
        }
    }

    /**
     * Every setter returns this same instance, so calls can be chained before the request is
     * passed to enqueue.
     */
    public static abstract class Request {
        /**
         * This value belongs to {@link android.app.DownloadManager.Request#setNotificationVisibility(int)} with SDK 11+
         *
         * @see android.app.DownloadManager.Request#setNotificationVisibility(int)
         * @see #setNotificationVisibility(int)
         */
        public static int VISIBILITY_VISIBLE;
        /**
         * This value belongs to {@link android.app.DownloadManager.Request#setNotificationVisibility(int)} with SDK 11+
         *
         * @see android.app.DownloadManager.Request#setNotificationVisibility(int)
         * @see #setNotificationVisibility(int)
         */
        public static int VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
        /**
         * This value belongs to {@link android.app.DownloadManager.Request#setNotificationVisibility(int)} with SDK 11+
         *
         * @see android.app.DownloadManager.Request#setNotificationVisibility(int)
         * @see #setNotificationVisibility(int)
         */
        public static int VISIBILITY_HIDDEN;
        /**
         * This value belongs to {@link android.app.DownloadManager.Request#setNotificationVisibility(int)} with SDK 11+
         *
         * @see android.app.DownloadManager.Request#setNotificationVisibility(int)
         * @see #setNotificationVisibility(int)
         */
        public static int VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION;

        static {
            // Both branches assign 0 through 3, so the fields hold the same numbers on every SDK
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                VISIBILITY_VISIBLE = 0;
                VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;
                VISIBILITY_HIDDEN = 2;
                VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION = 3;
            } else {
                VISIBILITY_VISIBLE = 0;
                VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;
                VISIBILITY_HIDDEN = 2;
                VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION = 3;
            }
        }

        public abstract Request setDestinationUri(Uri uri);

        public abstract Request setDestinationInExternalFilesDir(Context context, String dirType, String subPath);

        public abstract Request setDestinationInExternalPublicDir(String dirType, String subPath);

        public abstract Request addRequestHeader(String header, String value);

        public abstract Request setTitle(CharSequence title);

        public abstract Request setDescription(CharSequence description);

        public abstract Request setMimeType(String mimeType);

        public abstract Request setShowRunningNotification(boolean visible);

        /**
         * If using COMPAT API, VISIBILITY_VISIBLE_NOTIFY_COMPLETED visibility
         * will also register a broadcast receiver to show notification. So you
         * aren't able to unregister it.
         */
        public abstract Request setNotificationVisibility(int visibility);

        public abstract Request setAllowedNetworkTypes(int flags);

        public abstract Request setAllowedOverRoaming(boolean allow);

        public abstract Request setVisibleInDownloadsUi(boolean visible);
    }

    public interface Callback {
        public void requestEnqueued(long id);
    }
}
