/* Stand-in for AMap search's PoiSearch (it asks AMap's search server): answers from the places of
   data/venues.csv and their distance to the point; only what this app calls. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Searches the places of data/venues.csv (on the class path as amap/venues.csv) whose type code
 * falls under the query's category, within the bound's radius, nearest first, one page at a time.
 */
public class PoiSearch {

    private final Query mQuery;
    private SearchBound mBound;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    public PoiResult searchPOI() throws AMapException {
        // "080100" is a category: it takes every type code that starts with "0801".
        String category = mQuery.mCategory.replaceAll("(00)+$", "");
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem place : places()) {
            int distance = distance(mBound.mCenter, place.getLatLonPoint());
            if (place.getTypeCode().startsWith(category) && distance <= mBound.mRadius) {
                place.setDistance(distance);
                found.add(place);
            }
        }
        found.sort(Comparator.comparingInt(PoiItem::getDistance));
        int from = Math.min((mQuery.mPageNum - 1) * mQuery.mPageSize, found.size());
        int pageCount = (found.size() + mQuery.mPageSize - 1) / mQuery.mPageSize;
        return PoiResult.createPagedResult(mQuery, mBound, null, null, mQuery.mPageSize, pageCount,
                new ArrayList<>(found.subList(from, Math.min(from + mQuery.mPageSize, found.size()))));
    }

    /** The place nearest to the point, for the reverse geocode. */
    public static PoiItem nearest(LatLonPoint point) {
        return places().stream().min(Comparator.comparingInt(p -> distance(point, p.getLatLonPoint()))).get();
    }

    private static int distance(LatLonPoint a, LatLonPoint b) {
        float[] metres = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), metres);
        return Math.round(metres[0]);
    }

    /**
     * Read anew for each search: id,name,type code,type,latitude,longitude,opening time,address,city
     * per line, after a header.
     */
    private static List<PoiItem> places() {
        List<PoiItem> places = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PoiSearch.class.getResourceAsStream("/amap/venues.csv"), StandardCharsets.UTF_8))) {
            in.readLine();
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split(",", -1);
                PoiItem place = new PoiItem(f[0], new LatLonPoint(Double.parseDouble(f[4]),
                        Double.parseDouble(f[5])), f[1], f[7]);
                place.setTypeCode(f[2]);
                place.setTypeDes(f[3]);
                place.setPoiExtension(new PoiItemExtension(f[6], ""));
                place.setCityName(f[8]);
                places.add(place);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return places;
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        final String mCategory;
        int mPageSize = 20;
        int mPageNum = 1;

        public Query(String query, String category, String city) {
            mCategory = category;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }

        /** The places have no sub-POIs. */
        public void requireSubPois(boolean requireSubPois) {
        }
    }

    public static class SearchBound {

        final LatLonPoint mCenter;
        final int mRadius;

        /** The results come nearest first whatever isDistanceSort says. */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            mCenter = center;
            mRadius = radiusInMeters;
        }
    }
}
