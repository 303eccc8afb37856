/*
 * Binds to the download service, enqueues a download of the help page to a file, then broadcasts
 * download-complete first for an id the service doesn't own and then for its own. The foreign id
 * must leave the service running with no notification. The own id, once the request reports
 * success, must post one notification whose title, text and tap target match the request, and the
 * service must stop itself.
 */
package me.galrara.downloadmanager;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.belrimex.app4parents.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The maker's download service (declared by the app, started by none of its code): it tells of
 * its own finished downloads and stops once none is left. In this package because its binder
 * hands the service out only here.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void notifiesOfItsFinishedDownloadAndStops() {
        Context app = app();
        // The service is only created, never started with a command; the test reaches it through
        // its binder.
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
        // onBind's result is cast to the local binder, whose getService hands out the same
        // instance Robolectric created.
        DownloadService service = ((DownloadService.LocalBinder) controller.get().onBind(new Intent())).getService();
        // The destination's Uri is kept to compare with the data of the notification's tap intent.
        Uri saved = Uri.fromFile(new File(app.getExternalCacheDir(), "help.html"));
        DownloadManagerCompat.BaseRequest request = (DownloadManagerCompat.BaseRequest) DownloadManagerCompat
                .newRequest(Uri.parse(server().baseUrl() + "/ParentAPI/v1/web/help"))
                .setTitle("帮助").setDestinationUri(saved);
        // enqueue returns the download id, which the broadcasts below use as their extra.
        long id = service.enqueue(request);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Another app's download is none of its business.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // With a condition that holds at once, this call serves only to idle, so the broadcast is
        // handled before the checks.
        idleUntil("broadcast", () -> true);
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Marking the shadow request successful makes the download manager report the download as
        // done when the service checks it.
        shadowOf(request.mRequest).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idleUntil("notification", () -> shadowOf(notifications).size() == 1);
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("帮助", shadowOf(done).getContentTitle().toString());
        assertEquals(app.getString(R.string.prompt_download_complete), shadowOf(done).getContentText().toString());
        // Tapping the notification opens the saved file, so the saved intent's data is the
        // destination Uri.
        assertEquals(saved, shadowOf(done.contentIntent).getSavedIntent().getData());
        // With its only download finished, none is left and the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
