/*
 * Parcelable pair of a long time and an int count, written to and read from an Android Parcel
 * field by field.
 */
package com.bribemex.kisslive.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomHangUpLog implements Parcelable {
    public long time;
    public int num;

    public RoomHangUpLog() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The long is written before the int, and the Parcel constructor must read them in this
        // same order or both fields get wrong values.
        dest.writeLong(this.time);
        dest.writeInt(this.num);
    }

    protected RoomHangUpLog(Parcel in) {
        this.time = in.readLong();
        this.num = in.readInt();
    }

    /**
     * Android calls CREATOR to rebuild instances from a Parcel through the protected constructor
     * and to allocate typed arrays.
     */
    public static final Parcelable.Creator<RoomHangUpLog> CREATOR = new Parcelable.Creator<RoomHangUpLog>() {
        @Override
        public RoomHangUpLog createFromParcel(Parcel source) {
            return new RoomHangUpLog(source);
        }

        @Override
        public RoomHangUpLog[] newArray(int size) {
            return new RoomHangUpLog[size];
        }
    };
}
