/*
 * Carries a room tag's id, name and color across Android Parcels, writing and reading the fields
 * in the same order.
 */
package com.bribemex.kisslive.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomTagEntity implements Parcelable {
    public String tagId;
    public String tagName;
    public String tagColor;

    /**
     * Reads in the order writeToParcel writes: id, name, color. Changing one order without the
     * other mixes up the fields.
     */
    protected RoomTagEntity(Parcel in) {
        tagId = in.readString();
        tagName = in.readString();
        tagColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        dest.writeString(tagName);
        dest.writeString(tagColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RoomTagEntity> CREATOR = new Creator<RoomTagEntity>() {
        @Override
        public RoomTagEntity createFromParcel(Parcel in) {
            return new RoomTagEntity(in);
        }

        @Override
        public RoomTagEntity[] newArray(int size) {
            return new RoomTagEntity[size];
        }
    };
}
