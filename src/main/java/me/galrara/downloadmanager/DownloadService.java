/*
 * A bound service that submits BaseRequests to the system DownloadManager and remembers each one
 * by its download id. A completion receiver registered in onCreate looks up each broadcast id and,
 * if it belongs to this service, removes it and posts a notification for successful downloads.
 * Once no tracked requests remain, the service stops itself. Clients bind, obtain the instance
 * through LocalBinder, and then call enqueue.
 */
package me.galrara.downloadmanager;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.LinkedHashMap;
import java.util.Map;

import me.galrara.utils.database.CursorUtils;
import me.galrara.utils.net.Uris;
import me.galrara.utils.notification.NotificationIds;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the service's own getSystemService rather than the Context passed to onReceive.
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            // The download manager may be operated by other applications
            DownloadManagerCompat.BaseRequest request = mRequests.remove(id);
            // The entry is removed before the status is checked, so every broadcast for a tracked
            // id consumes that entry, whether the download succeeded or not.
            if (request == null) {
                Log.d(TAG, "The download task is started by other app: " + id);
                return;
            }

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);

            Cursor cursor = dm.query(query);
            // A missing row skips the notification, but the cursor is still closed and the
            // emptiness check still runs.
            if (cursor.moveToFirst()) {
                int status = CursorUtils.getIntOrThrow(cursor, DownloadManager.COLUMN_STATUS);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // Download is completed
                    showNotification(context,
                            CursorUtils.getStringOrThrow(cursor, DownloadManager.COLUMN_TITLE),
                            Uri.parse(CursorUtils.getStringOrThrow(cursor, DownloadManager.COLUMN_LOCAL_URI)));
                }
            }

            cursor.close();

            // For example, with two tracked downloads the first completion leaves one entry and
            // the service keeps running; the second empties the map and triggers stopSelf. While
            // clients are still bound, the service is not destroyed.
            if (mRequests.isEmpty()) {
                stopSelf();
            }
        }

        private void view(Context context, Uri uri) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, Uris.getType(context, uri));
            startActivity(intent);
        }

        // Builds a notification whose one-shot pending intent opens the downloaded file with the
        // MIME type from Uris.getType.
        private void showNotification(Context context, String title, Uri uri) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setDataAndType(uri, Uris.getType(context, uri));
            PendingIntent pendingIntenet = PendingIntent.getActivity(context, 0, viewIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(title)
                    .setContentText(getString(R.string.prompt_download_complete))
                    .setContentIntent(pendingIntenet)
                    .build();

            // mNM comes from onCreate and is used without a null check.
            mNM.notify(NotificationIds.getId(), notification);
        }
    };

    private DownloadManager mDM;
    private NotificationManager mNM;
    /**
     * Maps download id to the request that produced it; the map is filled by enqueue and drained
     * by the receiver.
     */
    private Map<Long, DownloadManagerCompat.BaseRequest> mRequests;

    public DownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDM = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mRequests = new LinkedHashMap<>();

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Only BaseRequest is accepted, and its package-visible mRequest is submitted directly. The id
     * is recorded after the platform returns it, so that a later broadcast can match it.
     */
    public long enqueue(DownloadManagerCompat.BaseRequest request) {
        long id = mDM.enqueue(request.mRequest);
        mRequests.put(id, request);
        return id;
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * getService is package-private, so only classes in this package can reach the instance
     * through the binder.
     */
    public class LocalBinder extends Binder {
        DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // service.
        unregisterReceiver(mReceiver);
    }
}
