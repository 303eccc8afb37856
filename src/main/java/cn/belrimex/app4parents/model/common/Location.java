/*
 * Holds a geographic position: string longitude and latitude, a free-text detail and a long
 * timestamp. It can be passed between Android components as a Parcelable. Fields go into and come
 * out of a Parcel in one fixed order: detail, longitude, latitude, timestamp. The static helpers
 * accept a null Location and fall back to an empty string or 0.
 */
package cn.belrimex.app4parents.model.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import me.galrara.utils.rxjava2.EqualsNull;

public class Location implements Parcelable, EqualsNull {
    public static final Parcelable.Creator<Location> CREATOR
            = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
    public String detail; // Detail information in string
    public String longitude;
    public String latitude;
    public long timestamp;

    public Location() {
    }

    /**
     * Reads must follow the same order that writeToParcel writes, or values such as longitude and
     * latitude would silently swap.
     */
    protected Location(Parcel parcel) {
        this.detail = parcel.readString();
        this.longitude = parcel.readString();
        this.latitude = parcel.readString();
        this.timestamp = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(detail);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeLong(timestamp);
    }

    /**
     * Only the coordinates count here, so a location that has a detail string but an empty
     * latitude still reports as null.
     */
    @Override
    public boolean equalsNull() {
        return TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude);
    }

    public static String detail(Location loc) {
        return loc != null ? loc.detail : "";
    }

    public static String longitude(Location loc) {
        return loc != null ? loc.longitude : "";
    }

    public static String latitude(Location loc) {
        return loc != null ? loc.latitude : "";
    }

    public static long timestamp(Location loc) {
        return loc != null ? loc.timestamp : 0L;
    }

    /**
     * Treats a missing object and one without both coordinates the same way.
     */
    public static boolean isNull(Location loc) {
        return loc == null || loc.equalsNull();
    }

    /**
     * The timestamp keeps its default of 0.
     */
    public static Location create(String longitude, String latitude, String detail) {
        Location location = new Location();
        location.longitude = longitude;
        location.latitude = latitude;
        location.detail = detail;
        return location;
    }
}
