/*
 * Downloads one or more storage objects into a local directory and reports combined progress as a
 * fraction of the total size of all the files. Each URI names its provider and object, and that
 * provider's task manager creates a download task. The per-file observables run one after another,
 * and each file's progress is offset by the sizes of the files before it. Every object name must
 * resolve inside the destination directory before its task is built.
 */
package cn.belrimex.app4parents.repository;

import android.content.Context;
import android.net.Uri;

import cn.belrimex.app4parents.AppEnvironment;
import cn.belrimex.app4parents.repository.oss.OSSDownloadTask;
import cn.belrimex.app4parents.repository.oss.OSSProviders;
import cn.belrimex.app4parents.repository.oss.OSSUtils;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;

import me.galrara.repository.BaseRepository;
import me.galrara.repository.common.RxTask;

public class ObjectStorageRepository extends BaseRepository {

    public static ObjectStorageRepository create(Context context) {
        return new ObjectStorageRepository(OSSProviders.get(context));
    }

    private final OSSProviders mOSSProviders;

    public ObjectStorageRepository(OSSProviders providers) {
        mOSSProviders = providers;
    }

    public RxTask<Float> startDownload(File destination, Uri... oss) {
        return createTask(download(destination, oss));
    }

    public Observable<Float> download(File destination, Uri... oss) {
        // A null or empty URI array completes at once without emitting any progress.
        if (oss == null || oss.length == 0) {
            return Observable.empty();
        }

        Observable<Float>[] observables = new Observable[oss.length];

        final long totalFileSize = getTotalFileSize(oss);
        long fileSizeOffset = 0;
        int i = 0;

        for (Uri uri : oss) {
            String objectName = OSSUtils.getObjectName(uri);
            File saveAs = new File(destination, objectName);
            // A name such as "../x" that resolves outside destination makes the whole call return
            // an error. Tasks already built for earlier URIs never run, because nothing subscribes
            // to them.
            if (!isInsideDirectory(destination, saveAs)) {
                return Observable.error(new IllegalArgumentException("Invalid object name: " + objectName));
            }
            // Prepares the parent directory through AppEnvironment while the chain is being
            // assembled, before anything subscribes.
            AppEnvironment.createFilesDirLocked(saveAs.getParentFile());

            String provider = OSSUtils.getProvider(uri);
            OSSDownloadTask task = mOSSProviders.get(provider).getTaskManager()
                    .newTask(uri, saveAs);

            // Captures the bytes of all earlier files. For example, with files of 100 and 300
            // bytes (total 400), the second file at 150 bytes reports (150 + 100) / 400 = 0.625.
            final long currentSizeOffset = fileSizeOffset;

            // Observable.create calls task.execute only on subscription, so concatArray starts
            // each download after the previous one completes.
            observables[i++] = Observable.create(emitter ->
                    task.execute(new OSSDownloadTask.Listener() {
                        @Override
                        public void onProgress(long currentSize, long totalSize) {
                            emitter.onNext((float) (currentSize + currentSizeOffset) / totalFileSize);
                        }

                        @Override
                        public void onComplete() {
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            emitter.onError(e);
                        }
                    }));

            // The offset advances by the task's own file size, while the denominator comes from
            // OSSUtils.getFileSize on the URIs.
            fileSizeOffset += task.getFileSize();
        }

        return Observable.concatArray(observables);
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links. The trailing separator keeps
     * /data/dl from matching /data/dl2/x, and a path equal to the directory itself fails the
     * prefix test. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private long getTotalFileSize(Uri... oss) {
        long len = 0;
        for (Uri oss2 : oss) {
            len += OSSUtils.getFileSize(oss2);
        }
        return len;
    }

}
