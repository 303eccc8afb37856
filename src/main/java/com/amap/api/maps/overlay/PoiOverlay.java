package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows POI search results as markers on an AMap map, one per POI with its title and snippet,
 * and fits the camera to them. Subclasses choose the markers' icons.
 */
public class PoiOverlay {

    /** Pixels kept free around the POIs by zoomToSpan. */
    private static final int SPAN_PADDING = 100;

    private final AMap mAMap;
    private final List<PoiItem> mPois;
    private final List<Marker> mPoiMarkers = new ArrayList<>();

    public PoiOverlay(AMap aMap, List<PoiItem> pois) {
        mAMap = aMap;
        mPois = pois;
    }

    public void addToMap() {
        for (int i = 0; i < mPois.size(); i++) {
            PoiItem poi = mPois.get(i);
            MarkerOptions options = new MarkerOptions()
                    .position(toLatLng(poi.getLatLonPoint()))
                    .title(poi.getTitle())
                    .snippet(poi.getSnippet());
            BitmapDescriptor icon = getBitmapDescriptor(i);
            if (icon != null) {
                options.icon(icon);
            }
            mPoiMarkers.add(mAMap.addMarker(options));
        }
    }

    public void removeFromMap() {
        for (Marker marker : mPoiMarkers) {
            marker.remove();
        }
        mPoiMarkers.clear();
    }

    /**
     * Moves the camera so that every POI is in view; a single POI is only centred.
     */
    public void zoomToSpan() {
        if (mPois.isEmpty()) {
            return;
        }
        if (mPois.size() == 1) {
            mAMap.moveCamera(CameraUpdateFactory.newLatLng(toLatLng(mPois.get(0).getLatLonPoint())));
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (PoiItem poi : mPois) {
            builder.include(toLatLng(poi.getLatLonPoint()));
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING));
    }

    /**
     * The index of the POI a marker of this overlay shows, or -1 for any other marker.
     */
    public int getPoiIndex(Marker marker) {
        return mPoiMarkers.indexOf(marker);
    }

    /**
     * The POI at index, or null when index is out of range.
     */
    public PoiItem getPoiItem(int index) {
        if (index < 0 || index >= mPois.size()) {
            return null;
        }
        return mPois.get(index);
    }

    /**
     * The icon of the POI at index; null gives AMap's default marker.
     */
    protected BitmapDescriptor getBitmapDescriptor(int index) {
        return null;
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
