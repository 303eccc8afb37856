/*
 * Parcelable pair of a numeric id and a Uri, so the pair can travel in intents and bundles. The
 * parcel holds the long first, then the Uri, and the reading constructor must keep that same
 * order.
 */
package me.galrara.gallery.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class LocalPhoto implements Parcelable {
    public long id;
    public Uri uri;

    public LocalPhoto(long id, Uri uri) {
        this.id = id;
        this.uri = uri;
    }

    /**
     * Reads fields in the order writeToParcel writes them; the Uri is read with this class's class
     * loader.
     */
    protected LocalPhoto(Parcel in) {
        id = in.readLong();
        uri = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(uri, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalPhoto> CREATOR = new Creator<LocalPhoto>() {
        @Override
        public LocalPhoto createFromParcel(Parcel in) {
            return new LocalPhoto(in);
        }

        @Override
        public LocalPhoto[] newArray(int size) {
            return new LocalPhoto[size];
        }
    };
}
