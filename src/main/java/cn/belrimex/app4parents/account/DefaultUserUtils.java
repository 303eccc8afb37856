package cn.belrimex.app4parents.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.belrimex.app4parents.PrivatePrefs;
import cn.belrimex.app4parents.util.SharedPreferencesFactory;

import com.amap.api.maps.model.LatLng;

/**
 * What the signed-in user keeps in their own preferences: the watched student and the last known
 * locations. Every call needs a default user (see Accounts).
 */
public final class DefaultUserUtils {
    private DefaultUserUtils() {
    }

    public static String getWatchingStudentId(Context context) {
        return getPrefs(context).getString(PrivatePrefs.KEY_WATCHING_STUDENT_ID, null);
    }

    /**
     * Watching another student forgets the last location of the previous one.
     */
    public static void setWatchingStudentId(Context context, String studentId) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (!TextUtils.equals(studentId, getWatchingStudentId(context))) {
            editor.remove(PrivatePrefs.KEY_WATCHING_STUDENT_LAST_LOCATION_LATITUDE)
                    .remove(PrivatePrefs.KEY_WATCHING_STUDENT_LAST_LOCATION_LONGITUDE);
        }
        editor.putString(PrivatePrefs.KEY_WATCHING_STUDENT_ID, studentId).apply();
    }

    /**
     * Null until a location has been saved.
     */
    public static LatLng getLastLocationForWatchingStudent(Context context) {
        double[] location = getLocation(context,
                PrivatePrefs.KEY_WATCHING_STUDENT_LAST_LOCATION_LATITUDE,
                PrivatePrefs.KEY_WATCHING_STUDENT_LAST_LOCATION_LONGITUDE);
        return location == null ? null : new LatLng(location[0], location[1]);
    }

    public static void setLastLocationForWatchingStudent(Context context, LatLng latLng) {
        putLocation(context, PrivatePrefs.KEY_WATCHING_STUDENT_LAST_LOCATION_LATITUDE,
                PrivatePrefs.KEY_WATCHING_STUDENT_LAST_LOCATION_LONGITUDE,
                latLng.latitude, latLng.longitude);
    }

    public static void saveLatestMyLocation(Context context, double latitude, double longitude) {
        putLocation(context, PrivatePrefs.KEY_LATEST_MY_LOCATION_LATITUDE,
                PrivatePrefs.KEY_LATEST_MY_LOCATION_LONGITUDE, latitude, longitude);
    }

    /**
     * {latitude, longitude}, or null until a location has been saved.
     */
    public static double[] getSavedLatestMyLocation(Context context) {
        return getLocation(context, PrivatePrefs.KEY_LATEST_MY_LOCATION_LATITUDE,
                PrivatePrefs.KEY_LATEST_MY_LOCATION_LONGITUDE);
    }

    private static SharedPreferences getPrefs(Context context) {
        return SharedPreferencesFactory.getForDefaultUser(context);
    }

    // Doubles are kept as strings: SharedPreferences has no double and a float loses precision.
    private static void putLocation(Context context, String keyLatitude, String keyLongitude,
                                    double latitude, double longitude) {
        getPrefs(context).edit()
                .putString(keyLatitude, String.valueOf(latitude))
                .putString(keyLongitude, String.valueOf(longitude))
                .apply();
    }

    private static double[] getLocation(Context context, String keyLatitude, String keyLongitude) {
        SharedPreferences prefs = getPrefs(context);
        String latitude = prefs.getString(keyLatitude, null);
        String longitude = prefs.getString(keyLongitude, null);
        if (latitude == null || longitude == null) {
            return null;
        }
        return new double[]{Double.parseDouble(latitude), Double.parseDouble(longitude)};
    }
}
