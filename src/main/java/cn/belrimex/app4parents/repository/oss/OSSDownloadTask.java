/*
 * Base for downloading one object-storage file to a local File, described entirely by a Uri built
 * with OSSUtils.makeUri. The getters re-read provider, bucket, object name, endpoint and size from
 * that Uri on each call. Subclasses implement execute and report to listeners through the static
 * doOn helpers.
 */
package cn.belrimex.app4parents.repository.oss;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public abstract class OSSDownloadTask {

    private final Context mContext;

    private final Uri mUri;

    private final File mTargetLocation;

    public OSSDownloadTask(Context context, Uri uri, File targetLocation) {
        mContext = context.getApplicationContext();
        mUri = uri;
        mTargetLocation = targetLocation;
    }

    public Context getContext() {
        return mContext;
    }

    public String getProvider() {
        return OSSUtils.getProvider(mUri);
    }

    public String getBucketName() {
        return OSSUtils.getBucketName(mUri);
    }

    public String getObjectName() {
        return OSSUtils.getObjectName(mUri);
    }

    public String getEndpoint() {
        return OSSUtils.getEndpoint(mUri);
    }

    public long getFileSize() {
        return OSSUtils.getFileSize(mUri);
    }

    public File getTargetLocation() {
        return mTargetLocation;
    }

    public abstract void execute(Listener... listeners);

    /**
     * Only this helper returns early on a null or empty listener array. doOnComplete and doOnError
     * loop directly, so a null array passed to them throws NullPointerException.
     */
    public static void doOnProgress(long bytesDownloaded, long totalBytes, Listener... listeners) {
        if (listeners == null || listeners.length == 0) {
            return;
        }
        for (Listener listener : listeners) {
            listener.onProgress(bytesDownloaded, totalBytes);
        }
    }

    public static void doOnComplete(Listener... listeners) {
        for (Listener listener : listeners) {
            listener.onComplete();
        }
    }

    public static void doOnError(Throwable e, Listener... listeners) {
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    /**
     * onProgress receives the bytes downloaded so far together with the total size.
     */
    public interface Listener {

        void onProgress(long bytesDownloaded, long totalBytes);

        void onComplete();

        void onError(Throwable e);

    }

}
