/*
 * Expression item with an id, an image and a name. It can be passed by Java serialization or as an
 * Android Parcelable.
 */
package com.bribemex.kisslive.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ExpressionEntity implements Serializable, Parcelable {

    public String id;
    public String image;
    public String name;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, image, name must match the read order in the Parcel constructor. If
        // one side is reordered, the receiving object gets swapped fields.
        dest.writeString(this.id);
        dest.writeString(this.image);
        dest.writeString(this.name);
    }

    public static final Parcelable.Creator<ExpressionEntity> CREATOR = new Parcelable.Creator<ExpressionEntity>() {
        @Override
        public ExpressionEntity createFromParcel(Parcel source) {
            return new ExpressionEntity(source);
        }

        @Override
        public ExpressionEntity[] newArray(int size) {
            return new ExpressionEntity[size];
        }
    };

    /**
     * Empty constructor for code that fills the public fields directly.
     */
    public ExpressionEntity() {
    }

    /**
     * Reads the three strings back in the order writeToParcel wrote them. Only CREATOR calls it.
     */
    protected ExpressionEntity(Parcel in) {
        this.id = in.readString();
        this.image = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
