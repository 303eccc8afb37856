/*
 * Holds one context and creates a fresh AMap PoiSearch or GeocodeSearch with it on every call.
 * create stores the application context rather than the context it is given.
 */
package cn.belrimex.app4parents.repository.amap;

import android.content.Context;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.poisearch.PoiSearch;

public class AMapProvider {

    public static AMapProvider create(Context context) {
        return new AMapProvider(context.getApplicationContext());
    }

    private final Context mContext;

    public AMapProvider(Context applicationContext) {
        mContext = applicationContext;
    }

    public Context getContext() {
        return mContext;
    }

    public PoiSearch newPoiSearch(PoiSearch.Query query) {
        return new PoiSearch(mContext, query);
    }

    public GeocodeSearch newGeocodeSearch() {
        return new GeocodeSearch(mContext);
    }

}
