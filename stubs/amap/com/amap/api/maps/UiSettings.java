/* Stand-in for AMap 3D map's UiSettings (the map's renderer is native code that can't run here): the
   TextureMapView stand-in has no gestures, controls or compass to switch; only what this app calls. */
package com.amap.api.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
