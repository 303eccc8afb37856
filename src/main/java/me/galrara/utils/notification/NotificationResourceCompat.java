/*
 * Resolves the notification sound and the small icon from system settings and from the app's own
 * resources. The icon choice combines drawable lookups by name with the app's target SDK and the
 * device's API level.
 */
package me.galrara.utils.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.DrawableRes;

/**
 * 获取通知图标资源
 */
public class NotificationResourceCompat {

  /**
   * Uses the system default-notification URI constant and asks RingtoneManager only when that
   * constant is null.
   */
  public static Uri getDefaultRingtoneUri(Context context) {
    Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
    if (defaultUri != null) return defaultUri;
    return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
  }

  @DrawableRes public static int getIconResource(Context context) {
    int iconv16 = getIdentifier(context, "notification_icon", "drawable");
    int iconv21 = getIdentifier(context, "notification_icon_v21", "drawable");
    // The _v21 icon is chosen only when the target SDK and the device are both at API 21 or above
    // and that drawable exists. Otherwise notification_icon is returned, which is 0 if the app has
    // no such drawable.
    if (getTargetSDK(context) < 21 || Build.VERSION.SDK_INT < 21 || iconv21 == 0) {
      return iconv16;
    } else {
      return iconv21;
    }
  }

  @DrawableRes private static int getIdentifier(Context context, String iconName,
      String def) {
    return getIdentifier(context, iconName, def, context.getPackageName());
  }

  @DrawableRes private static int getIdentifier(Context context, String iconName,
      String def, String packageName) {
    return context.getResources().getIdentifier(
        iconName, def, packageName);
  }

  private static ApplicationInfo getApplicationInfo(Context context)
      throws PackageManager.NameNotFoundException {
    return getApplicationInfo(context, 0);
  }

  private static ApplicationInfo getApplicationInfo(Context context, @SuppressWarnings("SameParameterValue") int flags)
      throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getApplicationInfo(context.getPackageName(), flags);
  }

  /**
   * If the package info can't be read, this returns the device API level, so the target-SDK check
   * then gives the same answer as the device check.
   */
  private static int getTargetSDK(Context context) {
    try {
      return getApplicationInfo(context).targetSdkVersion;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return Build.VERSION.SDK_INT;
    }
  }
}
