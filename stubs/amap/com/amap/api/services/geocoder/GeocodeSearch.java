/* Stand-in for AMap search's GeocodeSearch (it asks AMap's geocode server): the reverse geocode
   answered from the places of data/venues.csv; only what this app calls. */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.poisearch.PoiSearch;

/** Gives a point the city of the nearest place that data/venues.csv knows. */
public final class GeocodeSearch {

    public GeocodeSearch(Context context) {
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        RegeocodeAddress address = new RegeocodeAddress();
        address.setCity(PoiSearch.nearest(query.getPoint()).getCityName());
        return address;
    }
}
