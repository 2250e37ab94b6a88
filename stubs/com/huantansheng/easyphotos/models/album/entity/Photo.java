// Stand-in for EasyPhotos' Photo: a picked or taken file handed back in the result intent.
package com.huantansheng.easyphotos.models.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {
    /** Absolute path of the local file. */
    public String path;
    /** Length of a video in milliseconds; 0 for a picture. */
    public long duration;

    public Photo(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    protected Photo(Parcel in) {
        path = in.readString();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(duration);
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
