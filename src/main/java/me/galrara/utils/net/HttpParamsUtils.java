/*
 * Converts between a Bundle of string parameters and a key=value&key2=value2 string, in both
 * directions.
 */
package me.galrara.utils.net;

import android.os.Bundle;
import android.text.TextUtils;

public class HttpParamsUtils {

  /**
   * 请求参数转 key=value&key2=value2&... 这样的字符串
   */
  public static String toString(Bundle param) {
    int index = 0;
    StringBuilder builder = new StringBuilder();
    for (String key : param.keySet()) {
      // Only the first pair has no leading &. For example, {a:1, b:2} gives a=1&b=2 in keySet
      // order, and the values are not encoded.
      builder.append((index++ == 0) ? "" : "&")
          .append(key)
          .append("=")
          .append(param.getString(key));
    }
    return builder.toString();
  }

  public static Bundle toBundle(String params) {
    if (TextUtils.isEmpty(params)) return null;
    String[] keyValues = params.split("&");
    if (keyValues == null) return null;
    Bundle bundle = new Bundle();
    String[] keyValue;
    for (String element : keyValues) {
      // Pairs that don't split into exactly two parts are dropped, so in a=1&b&c=2=3 only a=1 is
      // kept.
      keyValue = element.split("=");
      if (keyValue != null && keyValue.length == 2) {
        bundle.putString(keyValue[0], keyValue[1]);
      }
    }
    return bundle;
  }
}
