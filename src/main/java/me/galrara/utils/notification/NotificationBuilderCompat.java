/*
 * Returns a NotificationCompat.Builder with common settings already applied, which callers can
 * change before building and posting.
 */
package me.galrara.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public class NotificationBuilderCompat {

  public static NotificationCompat.Builder getDefault(Context context,
                                                      CharSequence title,
                                                      CharSequence message,
                                                      PendingIntent contentIntent) {
    // The title is also the ticker text. Tapping runs contentIntent and dismisses the
    // notification. The icon and sound come from NotificationResourceCompat, and the timestamp is
    // the time of this call.
    return new NotificationCompat.Builder(context)
        .setTicker(title)
        .setContentTitle(title)
        .setContentText(message)
        .setContentIntent(contentIntent)
        .setSmallIcon(NotificationResourceCompat.getIconResource(context))
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setAutoCancel(true)
        .setSound(NotificationResourceCompat.getDefaultRingtoneUri(context))
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
        .setWhen(System.currentTimeMillis());
  }

}
