/* Stand-in for AMap location's AMapLocationClient (its positioning asks AMap's servers): the system's
   location fixes; only what the AMap stand-in's my-location layer calls. */
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Passes on the fixes of the system's enabled location providers, at the option's interval, as
 * AMapLocations.
 */
public class AMapLocationClient implements LocationListener {

    private final LocationManager mManager;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;

    public AMapLocationClient(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /** Without the location permission there are no fixes (the real client reports an error location). */
    @SuppressLint("MissingPermission")
    public void startLocation() {
        try {
            for (String provider : mManager.getProviders(true)) {
                // The passive provider repeats the others' fixes: each fix is reported once.
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    mManager.requestLocationUpdates(provider, mOption.getInterval(), 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            stopLocation();
        }
    }

    public void stopLocation() {
        mManager.removeUpdates(this);
    }

    public void onDestroy() {
        stopLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mListener != null) {
            mListener.onLocationChanged(new AMapLocation(location));
        }
    }
}
