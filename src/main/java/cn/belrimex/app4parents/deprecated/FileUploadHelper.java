/*
 * Uploads local image files through a storage service and returns each file's URI extended with
 * query parameters that carry the server's reply. Each upload's reply is kept in a map shared
 * across calls, guarded by a lock on that map. putImages tags every URI with its position, uploads
 * the files one after another, and emits them as one list. The static getters read the reply
 * values back out of a returned URI.
 */
package cn.belrimex.app4parents.deprecated;

import android.content.Context;
import android.net.Uri;

import cn.belrimex.app4parents.network.service.FileStorageService;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.ListUtils;
import me.galrara.utils.json.JSONUtils;
import me.galrara.utils.net.Uris;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@Deprecated
public class FileUploadHelper {

    /**
     * Names of the query parameters added to the returned URIs. The values are Uri.encode'd before
     * appendQueryParameter encodes them a second time.
     */
    private static final String QUERY_PARAM_RESULT_JSON = "result_json";
    private static final String QUERY_PARAM_REMOTE_OBJ_ID = "remote_obj_id";
    private static final String QUERY_PARAM_REMOTE_URL = "remote_url";
    private static final String QUERY_PARAM_SORT = "sort"; // used for image

    /**
     * This method should be used with {@link #putImages(List)} / {@link #putImages(List, String)}.
     *
     * @param url a uri returned by the upload methods
     * @return remote object id
     */
    public static String getRemoteObjectId(Uri url) {
        // getQueryParameter undoes only the encoding added by appendQueryParameter. The extra
        // Uri.decode strips the inner Uri.encode, so the caller gets the raw id.
        return Uri.decode(url.getQueryParameter(QUERY_PARAM_REMOTE_OBJ_ID));
    }

    /**
     * This method should be used with {@link #putImages(List)} / {@link #putImages(List, String)}.
     *
     * @param url a uri returned by the upload methods
     * @return decoded remote url
     */
    public static String getRemoteUrl(Uri url) {
        return Uri.decode(url.getQueryParameter(QUERY_PARAM_REMOTE_URL));
    }

    private final Context mContext;
    private final FileStorageService mService;

    /**
     * Maps a query-free source URI to the URI built from its upload reply. It is filled from the
     * upload callback thread and read at call time, so every access locks on the map.
     */
    private final HashMap<Uri, Uri> mUploadedRecords = new HashMap<>();

    public static FileUploadHelper create(Context context) {
        // Keeps only the application context, so the helper does not hold on to an Activity.
        return new FileUploadHelper(context.getApplicationContext(), FileStorageService.create(context));
    }

    public FileUploadHelper(Context context, FileStorageService service) {
        mContext = context.getApplicationContext();
        mService = service;
    }


    public Observable<List<Uri>> putImages(List<Uri> originalImgs) {
        return putImages(originalImgs, "");
    }

    /**
     * @param tag         currently not used by the upload
     * @param originalImg image array to put
     * @return {@link Observable} instance with multiple {@link Uri}
     */

    public Observable<List<Uri>> putImages(List<Uri> originalImg, String tag) {
        // Empty input uploads nothing and emits a single empty list.
        if (ListUtils.isEmpty(originalImg)) {
            return Observable.just(Collections.emptyList());
        }

        int sort = 0;
        List<Observable<Uri>> results = new ArrayList<>();
        // Each URI gets its position as `sort`, for example the third image gets sort=2. The
        // per-image upload is given no scheduler, because the combined stream below sets one.
        for (Uri original : originalImg) {
            original = original.buildUpon()
                    .appendQueryParameter(QUERY_PARAM_SORT, String.valueOf(sort++))
                    .build();
            results.add(putImage(original, tag, null));
        }

        // concat subscribes to each upload only after the previous one completes, so uploads run
        // in sequence and the list keeps the input order. One failed upload fails the whole list.
        return Observable.concat(results)
                .toList()
                .toObservable()
                .subscribeOn(SchedulerProvider.io());
    }

    public Observable<Uri> putImage(Uri originalUri) {
        return putImage(originalUri, "");
    }

    public Observable<Uri> putImage(Uri originalUri, String tag) {
        return putImage(originalUri, tag, SchedulerProvider.io());
    }

    /**
     * The map is checked when this method is called, not when the stream is subscribed. A hit
     * returns the stored URI without any network call.
     */
    private Observable<Uri> putImage(Uri originalUri, String tag, Scheduler scheduler) {
        Uri uploadedUri;
        synchronized (mUploadedRecords) {
            uploadedUri = mUploadedRecords.get(originalUri);
        }
        if (uploadedUri != null) {
            return Observable.just(uploadedUri);
        }

        // The upload starts only on subscription. The file is read from the URI's path.
        Observable<Uri> observable = Observable.just(originalUri)
                .flatMap((uri) ->
                        //noinspection ConstantConditions
                        mService.uploadImage(createFilePart(new File(uri.getPath())))
                                .map((info) -> uri.buildUpon()
                                        .appendQueryParameter(QUERY_PARAM_REMOTE_OBJ_ID, Uri.encode(info.id))
                                        .appendQueryParameter(QUERY_PARAM_REMOTE_URL, Uri.encode(info.url))
                                        .appendQueryParameter(QUERY_PARAM_RESULT_JSON, Uri.encode(JSONUtils.toJson(info)))
                                        .build())
                                .doOnNext((newUri) -> {
                                    // key doesn't contain sort info
                                    Uri key = originalUri.buildUpon()
                                            .clearQuery()
                                            .build();
                                    synchronized (mUploadedRecords) {
                                        mUploadedRecords.put(key, newUri);
                                    }
                                }));
        // A null scheduler leaves the thread choice to the caller, as putImages does.
        if (scheduler != null) {
            observable = observable.subscribeOn(scheduler);
        }
        return observable;
    }

    private MultipartBody.Part createFilePart(File file) {
        String mediaTypeStr = Uris.getType(mContext, Uri.fromFile(file));
        // Sends the file as form field "data" with a percent-encoded file name. The media type is
        // resolved from the file's URI.
        return MultipartBody.Part.createFormData("data",
                Uri.encode(file.getName()),
                RequestBody.create(MediaType.parse(mediaTypeStr), file));
    }
}
