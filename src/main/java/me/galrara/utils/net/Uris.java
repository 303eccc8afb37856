/*
 * Small Uri helpers: parsing that accepts null, MIME type lookup, and scheme checks.
 */
package me.galrara.utils.net;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class Uris {

  /**
   * 解析字符串为 Uri，字符串为 null 时不抛出异常
   *
   * @param uri 字符串
   * @return 解析后的 Uri，字符串为 null 时返回 Uri.EMPTY
   */
  public static Uri parseNoThrow(String uri) {
    return uri == null ? Uri.EMPTY : Uri.parse(uri);
  }

  /**
   * Asks the ContentResolver first, then falls back to MimeTypeMap using the extension of the
   * whole URI string. The result can be null when neither source knows the type.
   */
  public static String getType(Context context, Uri uri) {
    ContentResolver resolver = context.getContentResolver();
    String type = resolver.getType(uri);
    if (TextUtils.isEmpty(type)) {
      String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
      MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
      return mimeTypeMap.getMimeTypeFromExtension(extension);
    } else {
      return type;
    }
  }

  /**
   * Any type starting with video/, such as video/mp4, counts; a null type gives false.
   */
  public static boolean isVideoUri(Context context, Uri uri) {
    String type = getType(context, uri);
    return type != null && type.startsWith("video/");
  }

  /**
   * Accepts only http, https and ftp, ignoring case; a URI with no scheme gives false.
   */
  public static boolean isUrl(Context context, Uri uri) {
    String scheme = uri.getScheme();
    return !TextUtils.isEmpty(scheme)
        && (scheme.equalsIgnoreCase("http")
        || scheme.equalsIgnoreCase("https")
        || scheme.equalsIgnoreCase("ftp"));
  }
}
