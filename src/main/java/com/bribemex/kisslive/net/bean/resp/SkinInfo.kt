/*
 * Parcelable skin item with image URL, id, wear status and remaining time; writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.bribemex.kisslive.net.bean.resp

import android.os.Parcel
import android.os.Parcelable

class SkinInfo() : Parcelable {
    var roomInfo:RoomInfo?=null
    var dressImageUrl:String=""
    var dressId:String=""
    var wearStatus:Int=-1
    var timeLeftMillis:Long=0L
    /**
     * Reads fields in writeToParcel's order; a null string becomes empty, and roomInfo stays null
     * because it is not parceled.
     */
    constructor(parcel: Parcel) : this() {
        dressImageUrl = parcel.readString() ?: ""
        timeLeftMillis = parcel.readLong()
        dressId = parcel.readString()?:""
        wearStatus = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dressImageUrl)
        parcel.writeLong(timeLeftMillis)
        parcel.writeString(dressId)
        parcel.writeInt(wearStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it when rebuilding SkinInfo from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SkinInfo> {
        override fun createFromParcel(parcel: Parcel): SkinInfo {
            return SkinInfo(parcel)
        }

        override fun newArray(size: Int): Array<SkinInfo?> {
            return arrayOfNulls(size)
        }
    }

}
