package me.galrara.utils.mediastore;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

import me.galrara.utils.database.CursorUtils;

/**
 * MediaStore 工具类
 */
public class MediaStoreUtils {

  /**
   * 获取资源 id（主键 id） 从 Cursor 中，要求 Cursor 中存在字段：_id
   *
   * @param cursor 包含 _id 字段的 Cursor 对象
   * @return 资源 id，如果字段不存在就报错
   */
  public static long getId(Cursor cursor) {
    // Reads the _id column of the current row and throws rather than returning a default when the
    // column is absent from the projection.
    return CursorUtils.getLongOrThrow(cursor, MediaStore.MediaColumns._ID);
  }

  /**
   * 从 uri 中获取 id
   */
  public static long idFromUri(Uri uri) {
    // Parses the trailing numeric path segment of the URI, which is the MediaStore row _id.
    return ContentUris.parseId(uri);
  }

  /**
   * 获取文件 uri 从 Cursor 中，要求 Cursor 中存在字段：_data （资源的实际物理路径）
   */
  public static Uri getFileUri(Cursor cursor) {
    // The projection must include _data. An empty or null path becomes Uri.EMPTY instead of a file
    // URI built from an empty path.
    String path = CursorUtils.getStringOrThrow(cursor, MediaStore.MediaColumns.DATA);
    return TextUtils.isEmpty(path) ? Uri.EMPTY : Uri.fromFile(new File(path));
  }

  /**
   * 获取媒体类型 从 Cursor 中，要求 Cursor 中存在字段：media_type
   */
  public static int getMediaType(Cursor cursor) {
    return CursorUtils.getIntOrThrow(cursor, MediaStore.Files.FileColumns.MEDIA_TYPE);
  }

  /**
   * 获取视频时长 从 Cursor 中，要求 Cursor 中存在字段：duration 请确定查询包含
   */
  public static long getVideoDuration(Cursor cursor) {
    return CursorUtils.getLongOrThrow(cursor, MediaStore.MediaColumns.DURATION);
  }

  /**
   * 获取桶显示名称 从 Cursor 中，要求 Cursor 中存在字段：bucket_display_name
   *
   * @param cursor 包含 bucket_display_name 字段的 Cursor 对象
   * @return 桶显示名称
   */
  public static String getBucketDisplayName(Cursor cursor) {
    return CursorUtils.getStringOrThrow(cursor, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
  }

  /**
   * 获取父文件夹 id 从 Cursor 中，要求 Cursor 中存在字段：parent
   */
  public static String getParentId(Cursor cursor) {
    return CursorUtils.getStringOrThrow(cursor, MediaStore.Files.FileColumns.PARENT);
  }

  /**
   * 获取分组的数量 从 Cursor 中，要求 Cursor 中存在字段：_count
   */
  public static int getCountOfGroup(Cursor cursor) {
    return CursorUtils.getIntOrThrow(cursor, MediaStore.Files.FileColumns._COUNT);
  }

  /**
   * 扫描文件
   * @param context Context
   * @param uri 文件 uri
   */
  public static void scanFile(Context context, Uri uri) {
    // Asks the system scanner to index the single item named by the data URI. No completion
    // callback is available on this path.
    Intent broadCastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    broadCastIntent.setData(uri);
    context.sendBroadcast(broadCastIntent);
  }

  /**
   * 扫描文件
   * @param context Context
   * @param file 扫描的文件
   * @param callback 扫描完成回调
   */
  public static void scanFile(Context context, File file, MediaScannerConnection.OnScanCompletedListener callback) {
    String path = file.getAbsolutePath();
    // The MIME type is guessed from the extension only, for example "a.jpg" gives "jpg", which
    // maps to "image/jpeg".
    String extension = MimeTypeMap.getFileExtensionFromUrl(path);
    String mimeType = null;
    if (!TextUtils.isEmpty(extension)) {
      MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
      mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
    }
    // Stays null when no type is known, so the scanner infers the type itself instead of receiving
    // an empty entry.
    String[] mimeTypes = null;
    if (!TextUtils.isEmpty(mimeType)) {
      mimeTypes = new String[] { mimeType };
    }
    // The callback is invoked by MediaScannerConnection once the path has been scanned.
    MediaScannerConnection.scanFile(
        context, new String[] { path }, mimeTypes, callback);
  }

}
