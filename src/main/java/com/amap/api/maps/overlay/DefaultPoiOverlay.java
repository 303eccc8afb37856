/*
 * Shows a list of POI items on an AMap through the PoiOverlay base, giving every marker the same
 * pin drawable whatever its index in the list.
 */
package com.amap.api.maps.overlay;

import com.amap.api.R;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class DefaultPoiOverlay extends PoiOverlay {

    public DefaultPoiOverlay(AMap aMap, List<PoiItem> poiItems) {
        super(aMap, poiItems);
    }

    @Override
    protected BitmapDescriptor getBitmapDescriptor(int index) {
        return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin);
    }
}
