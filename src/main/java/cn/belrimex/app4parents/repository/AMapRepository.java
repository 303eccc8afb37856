/*
 * Looks up points of interest near a coordinate through the AMap search SDK and returns the lookup
 * as a named RxTask. The one-argument searchPoi first reverse-geocodes the point to a city name,
 * then runs a bounded POI search inside that city. Both network calls run inside one map step, so
 * they happen only when the task's observable is subscribed. The task name comes from the
 * coordinate, which lets isPoiSearching ask the base repository whether a lookup for the same
 * point is still running.
 */
package cn.belrimex.app4parents.repository;

import android.content.Context;

import cn.belrimex.app4parents.repository.amap.AMapProvider;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import io.reactivex.Observable;

import java.util.List;
import java.util.Locale;

import me.galrara.repository.BaseRepository;
import me.galrara.repository.common.RxTask;

public class AMapRepository extends BaseRepository {

    private final AMapProvider mProvider;

    public static AMapRepository create(Context context) {
        AMapProvider provider = AMapProvider.create(context);
        return new AMapRepository(provider);
    }

    public AMapRepository(AMapProvider provider) {
        mProvider = provider;
    }

    public RxTask<List<PoiItem>> searchPoi(LatLonPoint point) {
        String taskName = makeUniqueTaskNameForPoiSearch(point);
        // The map lambda may throw AMapException from either lookup; RxJava routes that to the
        // task's error path instead of emitting a list.
        return createTask(wrap(Observable.just(point)
                .map(target -> searchPoi(target, getCity(target))), taskName));
    }

    private String getCity(LatLonPoint point) throws AMapException {
        // 200 is the reverse-geocode search radius in metres around the point.
        RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");
        return mProvider.newGeocodeSearch()
                .getFromLocation(query)
                .getCity();
    }

    public List<PoiItem> searchPoi(LatLonPoint point, String city) throws AMapException {
        PoiSearch.Query query = new PoiSearch.Query(null, "080100", city);
        // Only the first page of ten results is fetched; later pages are never requested here.
        query.setPageSize(10);
        query.setPageNum(1);
        query.requireSubPois(true);

        PoiSearch mSearch = mProvider.newPoiSearch(query);
        // Limits results to a 5000 metre circle around the point; the true flag asks the SDK to
        // sort results by distance.
        mSearch.setBound(new PoiSearch.SearchBound(point, 5000, true));

        PoiResult result = mSearch.searchPOI();
        return result.getPois();
    }

    private String makeUniqueTaskNameForPoiSearch(LatLonPoint point) {
        // Coordinates are truncated to whole microdegrees, so latitude 39.9087421 becomes
        // 39908742. Two points that truncate to the same values share one task name and count as
        // the same search.
        int lat = (int)(point.getLatitude() * 1e6);
        int lon = (int)(point.getLongitude() * 1e6);
        return String.format(Locale.getDefault(), "POI-SEARCH(%d:%d)", lat, lon);
    }

    public boolean isPoiSearching(LatLonPoint point) {
        String taskName = makeUniqueTaskNameForPoiSearch(point);
        return isRunning(taskName);
    }
}
