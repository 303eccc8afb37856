/*
 * Parcelable holder for an image path and an optional thumbnail path, so both can travel together
 * in intents and bundles. Both fields may be null, since Parcel string writes and reads keep null,
 * and the parcel holds the path first and then the thumbnail.
 */
package me.galrara.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {
    private static final String TAG = "Photo";

    public String path;
    public String thumbnailPath;

    /**
     * Leaves both paths null.
     */
    public Photo() {}

    public Photo(String path) {
        this.path = path;
    }

    public Photo(String path, String thumbnail) {
        this.path = path;
        this.thumbnailPath = thumbnail;
    }

    /**
     * Must read in the same order writeToParcel writes: path, then thumbnail.
     */
    protected Photo(Parcel in) {
        path = in.readString();
        thumbnailPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(thumbnailPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

}
