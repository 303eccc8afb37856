/*
 * Turns a Uri into a File by one of three routes: a file Uri gives its path directly; a document
 * Uri from a known provider is decoded from its document id into a path or a row lookup; any other
 * Uri is queried for its _data column. getFile picks the route, and queryFile does every lookup,
 * reading only the first row it gets.
 */
package me.galrara.utils.app;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

import me.galrara.utils.database.CursorUtils;

/**
 * Resolves the Uris that pickers, cameras and the app itself hand around to the files behind them.
 */
public class DocumentCompat {

    /**
     * Authorities of the system document providers whose ids getFile decodes; a document Uri from
     * any other authority falls through to the plain query at the end.
     */
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private static final String DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents";
    private static final String MEDIA_AUTHORITY = "com.android.providers.media.documents";

    /**
     * file:// Uris give their path; document Uris of the external storage, downloads and media
     * providers and plain content:// Uris of the media store give the file in their _data column.
     */
    public static File getFile(Context context, Uri uri) {
        // The scheme is compared ignoring case, and the Uri path is taken as the file path
        // unchanged.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            switch (uri.getAuthority()) {
                case EXTERNAL_STORAGE_AUTHORITY: {
                    // "primary:DCIM/a.jpg" is DCIM/a.jpg on the primary external storage.
                    String[] split = docId.split(":", 2);
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return new File(Environment.getExternalStorageDirectory(), split[1]);
                    }
                    // A non-primary id such as "ABCD-1234:Music/x.mp3" looks for an app files
                    // directory whose path contains "/ABCD-1234/", keeps that path up to and
                    // including the segment, and appends "Music/x.mp3".
                    String volume = "/" + split[0] + "/";
                    for (File dir : context.getExternalFilesDirs(null)) {
                        if (dir != null && dir.getPath().contains(volume)) {
                            String path = dir.getPath();
                            return new File(path.substring(0, path.indexOf(volume) + volume.length()), split[1]);
                        }
                    }
                    // No files directory on that volume, so the Uri itself is queried at the end.
                    break;
                }
                case DOWNLOADS_AUTHORITY: {
                    // Newer providers use "raw:/path" ids, older ones a row id.
                    if (docId.startsWith("raw:")) {
                        return new File(docId.substring(4));
                    }
                    // An "msf:" id is a row id in the external files table; substring(4) strips
                    // the four-character prefix.
                    if (docId.startsWith("msf:")) {
                        return queryFile(context, MediaStore.Files.getContentUri("external"),
                                MediaStore.MediaColumns._ID + "=?", new String[]{docId.substring(4)});
                    }
                    // Any other id is parsed as a number, and Long.parseLong throws
                    // NumberFormatException when it is not one.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryFile(context, contentUri, null, null);
                }
                case MEDIA_AUTHORITY: {
                    // "image:42" is row 42 of the images table.
                    String[] split = docId.split(":", 2);
                    Uri contentUri;
                    // Any type other than video or audio is looked up in the images table.
                    if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }
                    return queryFile(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                            new String[]{split[1]});
                }
            }
        }
        return queryFile(context, uri, null, null);
    }

    private static File queryFile(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The cursor is closed by try-with-resources once the first row's _data value has been
        // read.
        try (Cursor cursor = context.getContentResolver()
                .query(uri, projection, selection, selectionArgs, null)) {
            cursor.moveToFirst();
            return new File(CursorUtils.getStringOrThrow(cursor, MediaStore.MediaColumns.DATA));
        }
    }
}
