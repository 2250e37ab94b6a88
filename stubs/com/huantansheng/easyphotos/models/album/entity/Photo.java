// Stand-in for EasyPhotos' Photo: a picked or taken file handed back in the result intent.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {
    /** Absolute path of the local file. */
    public String path;
    /** Length of a video in milliseconds; 0 for a picture. */
    public long duration;
    /** Content address of the same file (a file: Uri of path). */
    public Uri uri;

    public Photo(String path, long duration) {
        this.path = path;
        this.duration = duration;
        this.uri = path == null ? null : Uri.fromFile(new java.io.File(path));
    }

    protected Photo(Parcel in) {
        path = in.readString();
        duration = in.readLong();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeParcelable(uri, flags);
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
