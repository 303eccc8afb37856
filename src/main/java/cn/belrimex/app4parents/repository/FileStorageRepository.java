/*
 * Uploads local image, video and audio files through FileStorageService and returns each file's
 * URI with query parameters added for the remote object id, the remote URL and the whole response
 * as JSON. Images are first recompressed with Compressor using the compress fields, which the
 * setters can change, while video and audio files are sent unchanged. Batch methods tag each URI
 * with a sort index and upload the files one at a time in list order, then gather the results into
 * one list. Finished uploads are recorded in a synchronized map keyed by the input URI with its
 * query stripped, and a lookup that matches a key returns the recorded URI without uploading
 * again.
 */
package cn.belrimex.app4parents.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.belrimex.app4parents.exception.MediaResourceCompressException;
import cn.belrimex.app4parents.network.service.FileStorageService;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import id.zelory.compressor.Compressor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.galrara.repository.BaseRepository;
import me.galrara.utils.ListUtils;
import me.galrara.utils.json.JSONUtils;
import me.galrara.utils.net.Uris;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileStorageRepository extends BaseRepository {
    /**
     * Quality 100 and JPEG format apply to every image compression unless a setter changes them.
     */
    private static final int COMPRESS_QUALITY_DEFAULT = 100;
    private static final int COMPRESS_SIZE_DEFAULT = Integer.MAX_VALUE; // 不压缩图片尺寸
    private static final Bitmap.CompressFormat COMPRESS_FORMAT_DEFAULT = Bitmap.CompressFormat.JPEG;

    private static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain");
    /**
     * Values are passed through Uri.encode before appendQueryParameter encodes them again, so
     * readers such as getRemoteObjectId must decode twice.
     */
    private static final String QUERY_PARAM_REMOTE_OBJ_ID = "remote_obj_id";
    private static final String QUERY_PARAM_REMOTE_URL = "remote_url";
    private static final String QUERY_PARAM_RESULT_JSON = "result_json";
    private static final String QUERY_PARAM_SORT = "sort";
    private static final String QUERY_PARAM_COMPRESSED_FILE = "compressed_file";

    public static FileStorageRepository create(Context context) {
        return new FileStorageRepository(context, DefaultServiceProvider.create(context));
    }

    /**
     * getQueryParameter undoes the builder's encoding and Uri.decode undoes the explicit one. For
     * example, an id "a b" is stored as "a%2520b", read back as "a%20b" and returned as "a b".
     */
    public static String getRemoteObjectId(Uri uri) {
        return Uri.decode(uri.getQueryParameter(QUERY_PARAM_REMOTE_OBJ_ID));
    }

    /**
     * Applies the same double decoding as getRemoteObjectId, here to the remote URL parameter.
     */
    public static String getRemoteUrl(Uri uri) {
        return Uri.decode(uri.getQueryParameter(QUERY_PARAM_REMOTE_URL));
    }

    private final Context mContext;
    private final DefaultServiceProvider mServiceProvider;
    /**
     * Maps an input URI with its query cleared to the URI emitted after its upload. It is
     * synchronized because records are written on scheduler threads while lookups run on the
     * calling thread.
     */
    private final Map<Uri, Uri> mUploadedRecords = Collections.synchronizedMap(new HashMap<>());
    /**
     * compressImage reads these settings on every call, so a setter affects uploads that start
     * after it. A null directory, a null format, or a quality or size of -1 leaves Compressor's
     * own default in place.
     */
    private String mCompressDestinationDirectoryPath;
    private int mCompressQuality = COMPRESS_QUALITY_DEFAULT;
    private int mCompressSize = COMPRESS_SIZE_DEFAULT;
    private Bitmap.CompressFormat mCompressFormat = COMPRESS_FORMAT_DEFAULT;

    public FileStorageRepository(Context context, DefaultServiceProvider serviceProvider) {
        // Holds the application context so that an Activity passed in is not retained by the
        // repository.
        mContext = context.getApplicationContext();
        mServiceProvider = serviceProvider;
    }

    public void setCompressDestinationDirectoryPath(String path) {
        mCompressDestinationDirectoryPath = path;
    }

    public void setCompressQuality(int quality) {
        mCompressQuality = quality;
    }

    public void setCompressSize(int size) {
        mCompressSize = size;
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        mCompressFormat = format;
    }

    /**
     * Appends sort=0, 1, 2 and so on to the URIs in list order. concat subscribes to each upload
     * only after the previous one completes, so files go up one at a time, and toList emits a
     * single list in input order once all have finished. Inner observables get a null scheduler,
     * so they run on the thread chosen by the outer subscribeOn. An empty list, as
     * ListUtils.isEmpty judges it, yields an empty list at once, and a failed upload ends the
     * batch with that error.
     */
    public Observable<List<Uri>> putImages(List<Uri> images) {
        if (ListUtils.isEmpty(images)) {
            return Observable.just(Collections.emptyList());
        } else {
            int sort = 0;
            ArrayList<Observable<Uri>> observables = new ArrayList<>();
            for (Uri uri : images) {
                observables.add(putImage(
                        uri.buildUpon()
                                .appendQueryParameter(QUERY_PARAM_SORT, String.valueOf(sort++))
                                .build(),
                        null
                ));
            }
            return Observable.concat(observables)
                    .toList()
                    .toObservable()
                    .subscribeOn(SCHEDULER_DEFAULT);
        }
    }

    public Observable<Uri> putImage(Uri image) {
        return putImage(image, SCHEDULER_DEFAULT);
    }

    /**
     * Returns the recorded URI at once when the input URI is a key of mUploadedRecords. Otherwise
     * it builds a lazy chain that compresses, uploads and records the file only when subscribed.
     */
    private Observable<Uri> putImage(Uri image, Scheduler scheduler) {
        Uri cached = mUploadedRecords.get(image);
        if (cached != null) {
            return Observable.just(cached);
        } else {
            FileStorageService service = mServiceProvider.create(FileStorageService.class);
            Observable<Uri> observable = Observable.just(image)
                    .map(u -> {
                        // u.getPath() is used as a filesystem path. The compressed file's absolute
                        // path is then carried forward in the compressed_file parameter.
                        File originFile = new File(u.getPath());
                        File compressFile = compressImage(originFile);
                        return u.buildUpon()
                                .appendQueryParameter(
                                        QUERY_PARAM_COMPRESSED_FILE,
                                        Uri.encode(compressFile.getAbsolutePath())
                                )
                                .build();
                    })
                    .flatMap(u -> {
                        // Reads the compressed path back from the URI, undoing both encodings as
                        // getRemoteObjectId does.
                        File file = new File(Uri.decode(u.getQueryParameter(QUERY_PARAM_COMPRESSED_FILE)));
                        MultipartBody.Part part = createFilePart(file);
                        // The id, the url and the JSON form of the response are appended to the
                        // URI that already carries compressed_file. The emitted URI therefore
                        // holds the original query, the compressed path and the three result
                        // parameters.
                        return service.uploadImage(part)
                                .map(data -> u.buildUpon()
                                        .appendQueryParameter(QUERY_PARAM_REMOTE_OBJ_ID, Uri.encode(data.id))
                                        .appendQueryParameter(QUERY_PARAM_REMOTE_URL, Uri.encode(data.url))
                                        .appendQueryParameter(QUERY_PARAM_RESULT_JSON, Uri.encode(JSONUtils.toJson(data)))
                                        .build())
                                .doOnNext(uri -> {
                                    Uri key = image.buildUpon().clearQuery().build();
                                    mUploadedRecords.put(key, uri);
                                });
                    });
            // With a null scheduler the chain runs on whichever thread subscribes, which the batch
            // methods rely on.
            return scheduler != null ? observable.subscribeOn(scheduler) : observable;
        }
    }

    /**
     * Builds a new Compressor for each call from the current settings and writes the output to the
     * configured directory, or to Compressor's default directory if none is set. An IOException is
     * wrapped in MediaResourceCompressException, which reaches the subscriber as onError because
     * it is thrown inside the map step.
     */
    private File compressImage(File file) throws MediaResourceCompressException {
        try {
            Compressor compressor = new Compressor(mContext);
            if (mCompressDestinationDirectoryPath != null) {
                compressor.setDestinationDirectoryPath(mCompressDestinationDirectoryPath);
            }
            // The same size value bounds both the width and the height.
            if (mCompressSize != -1) {
                compressor.setMaxWidth(mCompressSize);
            }
            if (mCompressSize != -1) {
                compressor.setMaxHeight(mCompressSize);
            }
            if (mCompressFormat != null) {
                compressor.setCompressFormat(mCompressFormat);
            }
            if (mCompressQuality != -1) {
                compressor.setQuality(mCompressQuality);
            }
            return compressor.compressToFile(file);
        } catch (IOException e) {
            throw new MediaResourceCompressException(e);
        }
    }

    private RequestBody createTextPart(String description) {
        return RequestBody.create(MEDIA_TYPE_TEXT, description);
    }

    /**
     * The MIME type comes from Uris.getType on the file's URI. The part uses the form field name
     * "data" and an encoded file name, so "my photo.jpg" is sent as "my%20photo.jpg".
     */
    private MultipartBody.Part createFilePart(File file) {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse(Uris.getType(mContext, Uri.fromFile(file))),
                file
        );
        return MultipartBody.Part.createFormData(
                "data",
                Uri.encode(file.getName()),
                requestBody
        );
    }

    /**
     * Batches in the same way as putImages: sort indexes follow list order, concat runs the
     * uploads one by one with null inner schedulers, and a single ordered list is emitted at the
     * end.
     */
    public Observable<List<Uri>> putVideos(List<Uri> videos) {
        if (ListUtils.isEmpty(videos)) {
            return Observable.just(Collections.emptyList());
        } else {
            int sort = 0;
            ArrayList<Observable<Uri>> observables = new ArrayList<>();
            for (Uri uri : videos) {
                observables.add(putVideo(
                        uri.buildUpon()
                                .appendQueryParameter(QUERY_PARAM_SORT, String.valueOf(sort++))
                                .build()
                        ,null
                ));
            }
            return Observable.concat(observables)
                    .toList()
                    .toObservable()
                    .subscribeOn(SCHEDULER_DEFAULT);
        }
    }

    public Observable<Uri> putVideo(Uri video) {
        return putVideo(video, SCHEDULER_DEFAULT);
    }

    /**
     * Uses the same cache check and result parameters as putImage. There is no compressed_file
     * parameter because the file path is taken straight from the input URI inside flatMap.
     */
    private Observable<Uri> putVideo(Uri video, Scheduler scheduler) {
        Uri cached = mUploadedRecords.get(video);
        if (cached != null) {
            return Observable.just(cached);
        } else {
            FileStorageService service = mServiceProvider.create(FileStorageService.class);
            Observable<Uri> observable = Observable.just(video)
                    .flatMap(u -> {
                        File file = compressVideo(new File(u.getPath()));
                        MultipartBody.Part part = createFilePart(file);
                        return service.uploadVideo(part)
                                .map(data -> u.buildUpon()
                                        .appendQueryParameter(QUERY_PARAM_REMOTE_OBJ_ID, Uri.encode(data.id))
                                        .appendQueryParameter(QUERY_PARAM_REMOTE_URL, Uri.encode(data.url))
                                        .appendQueryParameter(QUERY_PARAM_RESULT_JSON, Uri.encode(JSONUtils.toJson(data)))
                                        .build())
                                .doOnNext(uri -> {
                                    Uri key = video.buildUpon().clearQuery().build();
                                    mUploadedRecords.put(key, uri);
                                });
                    });
            return scheduler != null ? observable.subscribeOn(scheduler) : observable;
        }
    }

    /**
     * Returns the input file unchanged, so videos are uploaded in their original form.
     */
    private File compressVideo(File file) throws MediaResourceCompressException {
        return file;
    }

    public Observable<List<Uri>> putAudios(List<Uri> audios) {
        // Delegates with an empty category.
        return putAudios(audios, "");
    }

    /**
     * Each audio goes through the public putAudio, so every inner upload subscribes on
     * SCHEDULER_DEFAULT. concat still starts each upload only after the previous one completes,
     * which keeps the uploads sequential and the result list in input order.
     */
    public Observable<List<Uri>> putAudios(List<Uri> audios, String category) {
        if (ListUtils.isEmpty(audios)) {
            return Observable.just(Collections.emptyList());
        } else {
            int sort = 0;
            ArrayList<Observable<Uri>> observables = new ArrayList<>();
            for (Uri uri : audios) {
                observables.add(putAudio(
                        uri.buildUpon()
                                .appendQueryParameter(QUERY_PARAM_SORT, String.valueOf(sort++))
                                .build()
                ));
            }

            return Observable.concat(observables)
                    .toList()
                    .toObservable().doOnNext(new Consumer<List<Uri>>() {
                        @Override
                        public void accept(List<Uri> uris) throws Exception {
                        }
                    })
                    .subscribeOn(SCHEDULER_DEFAULT);
        }
    }

    public Observable<Uri> putAudio(Uri audio) {
        return putAudio(audio, SCHEDULER_DEFAULT);
    }

    /**
     * Follows putVideo, except that uploadAudio receives a null first argument alongside the file
     * part.
     */
    private Observable<Uri> putAudio(Uri audio, Scheduler scheduler) {
        Uri cached = mUploadedRecords.get(audio);
        if (cached != null) {
            return Observable.just(cached);
        } else {
            FileStorageService service = mServiceProvider.create(FileStorageService.class);
            Observable<Uri> observable = Observable.just(audio)
                    .flatMap(u -> {
                        File file = compressAudio(new File(u.getPath()));
                        MultipartBody.Part part = createFilePart(file);
                        return service.uploadAudio(null, part)
                                .map(data -> u.buildUpon()
                                        .appendQueryParameter(QUERY_PARAM_REMOTE_OBJ_ID, Uri.encode(data.id))
                                        .appendQueryParameter(QUERY_PARAM_REMOTE_URL, Uri.encode(data.url))
                                        .appendQueryParameter(QUERY_PARAM_RESULT_JSON, Uri.encode(JSONUtils.toJson(data)))
                                        .build())
                                .doOnNext(uri -> {
                                    Uri key = audio.buildUpon().clearQuery().build();
                                    mUploadedRecords.put(key, uri);
                                });
                    });
            return scheduler != null ? observable.subscribeOn(scheduler) : observable;
        }
    }

    /**
     * Returns the input file unchanged, so audio is uploaded in its original form.
     */
    private File compressAudio(File file) throws MediaResourceCompressException {
        return file;
    }

}
