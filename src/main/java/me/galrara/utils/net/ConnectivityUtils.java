/*
 * Reports on the current network through the connectivity, telephony and Wi-Fi system services,
 * each fetched anew on every call. Most queries start from the active NetworkInfo, where null
 * means there is no active network. The three boolean checks differ only in which state of that
 * NetworkInfo they test.
 */
package me.galrara.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 获取网络相关信息
 */
public class ConnectivityUtils {

  private static ConnectivityManager service(Context context) {
    return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  private static TelephonyManager telephonyService(Context context) {
    return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  private static WifiManager wifiService(Context context) {
    return (WifiManager) context.getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
  }

  /**
   * Returns the SSID for Wi-Fi and the operator name for mobile. It returns "" when no network is
   * available or the type is anything else. For Wi-Fi the result can still be null or empty when
   * the system gives no name.
   */
  public static String getNetworkName(Context context) {
    ConnectivityManager manager = service(context);
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    if (networkInfo == null || !networkInfo.isAvailable()) {
      return "";
    }
    int type = networkInfo.getType();
    if (type == ConnectivityManager.TYPE_WIFI) {
      String name;
      // Up to API 27 the SSID comes from the NetworkInfo extra info; later versions read it from
      // WifiManager's connection info.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
        name = networkInfo.getExtraInfo();
      } else {
        WifiManager wifiManager = wifiService(context);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        name = connectionInfo.getSSID();
      }
      // Each end is stripped on its own, so "\"Home\"" becomes Home, and a lone quote at either
      // end is removed too.
      if (!TextUtils.isEmpty(name)) {
        if (name.startsWith("\"")) name = name.substring(1);
        if (name.endsWith("\"")) name = name.substring(0, name.length() - 1);
      }
      return name;
    } else if (type == ConnectivityManager.TYPE_MOBILE) {
      TelephonyManager telephonyManager = telephonyService(context);
      return telephonyManager.getNetworkOperatorName();
    } else {
      return "";
    }
  }

  /**
   * No network check is made here; it reads whatever the current Wi-Fi connection info reports.
   */
  public static String getMacAddress(Context context) {
    WifiManager manager = wifiService(context);
    WifiInfo wifiInfo = manager.getConnectionInfo();
    return wifiInfo.getMacAddress();
  }

  /**
   * 网络是否可用，是否连接并不重要
   * @param context 上下文
   * @return 如果网络可用
   */
  public static boolean isNetworkAvailable(Context context) {
    // Available does not mean connected, so this can be true while isNetworkConnected is false.
    ConnectivityManager manager = service(context);
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isAvailable();
  }

  /**
   * 网络是否连接
   * @param context 上下文
   * @return 如果网络连接中
   */
  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager manager = service(context);
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  /**
   * 网络是否已连接或者正在连接
   * @param context 上下文
   * @return 如果网络正在连接
   */
  public static boolean isNetworkConnectedOrConnecting(Context context) {
    // Also true while a connection is still being set up, which makes this the loosest of the
    // three checks.
    ConnectivityManager manager = service(context);
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnectedOrConnecting();
  }
}
