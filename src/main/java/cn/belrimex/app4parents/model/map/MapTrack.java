/*
 * Gson model of a map track response whose "track" object holds three parallel lists.
 * convertToLocationList zips them index by index into Location objects, skipping malformed
 * entries, and returns an empty list when there is nothing usable.
 */
package cn.belrimex.app4parents.model.map;

import cn.belrimex.app4parents.model.common.Location;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.galrara.utils.ListUtils;

public class MapTrack {
    public Long timestamp;
    @SerializedName("total_count")
    public int totalCount;
    @SerializedName("track")
    public LatLngPoints points;

    /**
     * Any missing or empty list gives an empty result. The loop stops at the shortest list, so
     * sizes 5, 4 and 6 give at most 4 points. An entry is skipped when its coordinate string
     * splits on "," into fewer than two parts or its timestamp is not positive; any parts after
     * the second are ignored.
     */
    public List<Location> convertToLocationList() {
        if (points == null
                || ListUtils.isEmpty(points.latlngs)
                || ListUtils.isEmpty(points.details)
                || ListUtils.isEmpty(points.timestamps)) {
            return Collections.emptyList();
        }

        ArrayList<Location> result = new ArrayList<>();
        List<String> latlngs = points.latlngs;
        List<String> details = points.details;
        List<Long> timestamps = points.timestamps;

        int latlngsSize = latlngs.size();
        int detailsSize = details.size();
        int timestampsSize = timestamps.size();

        int size = Math.min(Math.min(latlngsSize, detailsSize), timestampsSize);

        for (int i = 0; i < size; i++) {
            String[] latLng = latlngs.get(i).split(",");
            long time = timestamps.get(i);
            if (latLng.length < 2 || time <= 0) {
                continue;
            }
            Location location = new Location();
            location.latitude = latLng[0];
            location.longitude = latLng[1];
            location.detail = details.get(i);
            location.timestamp = time;
            result.add(location);
        }

        // When every entry was skipped, this returns Collections.emptyList() instead of the empty
        // ArrayList.
        return ListUtils.isEmpty(result) ? Collections.emptyList() : result;
    }

    /**
     * Index i of each list describes the same point.
     */
    public static class LatLngPoints {
        public List<String> latlngs;
        public List<String> details;
        public List<Long> timestamps;
    }
}
