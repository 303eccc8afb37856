/*
 * Packs an object's location into one Uri: the endpoint URL carries provider, bucket, object name
 * and size as query parameters. Each part is then read back from that Uri.
 */
package cn.belrimex.app4parents.repository.oss;

import android.net.Uri;

import me.galrara.utils.io.FileUtils;
import me.galrara.utils.math.NumberUtils;
import me.galrara.utils.net.Uris;

public class OSSUtils {

    private static final String KEY_PROVIDER = "provider";

    private static final String KEY_BUCKET_NAME = "bucket_name";

    private static final String KEY_OBJECT_NAME = "object_name";

    private static final String KEY_FILE_SIZE  = "file_size";

    /**
     * For endpoint E, provider aliyun, bucket b, file a.png and size 1024, the result is
     * E?provider=aliyun&bucket_name=b&object_name=a.png&file_size=1024. The builder encodes the
     * values, and getQueryParameter decodes them again.
     */
    public static Uri makeUri(String provider, String bucketName, String endpoint, String fileName, long fileSize) {
        return Uris.parseNoThrow(endpoint)
                .buildUpon()
                .appendQueryParameter(KEY_PROVIDER, provider)
                .appendQueryParameter(KEY_BUCKET_NAME, bucketName)
                .appendQueryParameter(KEY_OBJECT_NAME, fileName)
                .appendQueryParameter(KEY_FILE_SIZE, String.valueOf(fileSize))
                .build();
    }

    public static String getProvider(Uri uri) {
        return uri.getQueryParameter(KEY_PROVIDER);
    }

    public static String getBucketName(Uri uri) {
        return uri.getQueryParameter(KEY_BUCKET_NAME);
    }

    public static String getObjectName(Uri uri) {
        return uri.getQueryParameter(KEY_OBJECT_NAME);
    }

    public static String getEndpoint(Uri uri) {
        // The whole query is cleared, so any query parameters the endpoint itself carried are lost
        // as well.
        return uri.buildUpon().clearQuery().toString();
    }

    public static String getFileName(Uri uri) {
        return FileUtils.getFileName(getObjectName(uri));
    }

    public static long getFileSize(Uri uri) {
        // 0 is given as the default value for the size parameter.
        return NumberUtils.valueOf(uri.getQueryParameter(KEY_FILE_SIZE), 0);
    }

}
