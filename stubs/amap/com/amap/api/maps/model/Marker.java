/* Stand-in for AMap 3D map's Marker (the map's renderer is native code that can't run here): a marker of
   the AMap stand-in, shown as a child view of its map; only what this app calls. */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public final class Marker {

    private final AMap mMap;
    private final View mView;
    private final MarkerOptions mOptions;

    public Marker(AMap map, View view, MarkerOptions options) {
        mMap = map;
        mView = view;
        mOptions = options;
    }

    /** The pin's view on the map. */
    public View getView() {
        return mView;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public void remove() {
        mMap.remove(this);
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mMap.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.isInfoWindowShown(this);
    }
}
