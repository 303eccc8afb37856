/*
 * Pages a student's location track for a fixed timestamp out of StudentService.showTrack. Each
 * page's track is converted to a Location list, and the next page key is computed from the key
 * used, the requested size and the rows returned; the initial load starts at key 0 and later loads
 * pass the previous next key back in. Results and errors go to the paging callbacks, observed on
 * the scheduler given to the base class.
 */
package cn.belrimex.app4parents.repository.tracking;

import androidx.annotation.NonNull;

import cn.belrimex.app4parents.model.common.Location;
import cn.belrimex.app4parents.network.service.StudentService;

import io.reactivex.Scheduler;

import java.util.List;

import me.galrara.httpservice.MockDataFactoryProvider;
import me.galrara.repository.paging.RxPageKeyedDataSource;
import me.galrara.repository.paging.util.IntegerPageKeyUtils;

public class MapTrackDataSource extends RxPageKeyedDataSource<Integer, Location> {
    private StudentService mService;
    private String mStudentId;
    private Long mTimestamp;
    private MockDataFactoryProvider mMockDataFactoryProvider;

    public MapTrackDataSource(Scheduler observeOn, StudentService service, String studentId,
                              Long timestamp, MockDataFactoryProvider mockDataFactoryProvider) {
        super(observeOn);
        mService = service;
        mStudentId = studentId;
        mTimestamp = timestamp;
        mMockDataFactoryProvider = mockDataFactoryProvider;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params,
                            @NonNull final LoadInitialCallback2<Integer, Location> callback) {
        // The first page always asks from key 0 and passes null as the previous key, so paging
        // only moves forward from it.
        mService.showTrack(mStudentId, 0, params.requestedLoadSize, mTimestamp)
                .subscribe(track -> {
                    List<Location> data = track.convertToLocationList();
                    Integer next = getNextPageKey(null, params.requestedLoadSize, data);
                    callback.onResult(data, null, next);
                }, callback::onError);
    }

    @Override
    public Integer getNextPageKey(Integer lastRequestedKey, int requestedLoadSize, List<Location> data) {
        // Delegates to IntegerPageKeyUtils with this source; the initial load passes null as
        // lastRequestedKey.
        return IntegerPageKeyUtils.getNextKey(this, lastRequestedKey, requestedLoadSize, data);
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback2<Integer, Location> callback) {
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback2<Integer, Location> callback) {
        // params.key is the next key handed out by the previous load.
        mService.showTrack(mStudentId, params.key, params.requestedLoadSize, mTimestamp)
                .subscribe(track -> {
                    List<Location> data = track.convertToLocationList();
                    Integer next = getNextPageKey(params.key, params.requestedLoadSize, data);
                    callback.onResult(data, next);
                }, callback::onError);
    }
}
