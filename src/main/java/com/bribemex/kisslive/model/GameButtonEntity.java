/*
 * Describes a game button with identity, type, title, ratio, a url, two image urls, a role and two
 * int settings. It can be passed by Java serialization or as an Android Parcelable. In the parcel
 * it is eight strings followed by two ints, read back in the same order.
 */
package com.bribemex.kisslive.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GameButtonEntity implements Serializable, Parcelable {
    public String identity;
    public String type;

    public String titleDesc;
    public String ratio;
    public String url;
    public String imgUrl;
    public String smallImgUrl;
    public String role;
    public int gameCategory;
    public int fullScreenStatus;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must go in at the same position here and in the Parcel constructor.
        // Otherwise every value after it is read into the wrong field.
        dest.writeString(this.identity);
        dest.writeString(this.type);
        dest.writeString(this.titleDesc);
        dest.writeString(this.ratio);
        dest.writeString(this.url);
        dest.writeString(this.imgUrl);
        dest.writeString(this.smallImgUrl);
        dest.writeString(this.role);
        dest.writeInt(this.gameCategory);
        dest.writeInt(this.fullScreenStatus);
    }

    public static final Creator<GameButtonEntity> CREATOR = new Creator<GameButtonEntity>() {
        @Override
        public GameButtonEntity createFromParcel(Parcel source) {
            return new GameButtonEntity(source);
        }

        @Override
        public GameButtonEntity[] newArray(int size) {
            return new GameButtonEntity[size];
        }
    };

    public GameButtonEntity() {
    }

    /**
     * Mirrors writeToParcel: the strings in order first, then gameCategory and fullScreenStatus as
     * ints.
     */
    protected GameButtonEntity(Parcel in) {
        this.identity = in.readString();
        this.type = in.readString();
        this.titleDesc = in.readString();
        this.ratio = in.readString();
        this.url = in.readString();
        this.imgUrl = in.readString();
        this.smallImgUrl = in.readString();
        this.role = in.readString();
        this.gameCategory = in.readInt();
        this.fullScreenStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
