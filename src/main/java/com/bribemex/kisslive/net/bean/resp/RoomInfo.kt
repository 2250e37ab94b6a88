/*
 * Holds five room display strings and makes them Parcelable so they can cross Android Parcel
 * boundaries. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads
 * them back in exactly that order. Adding or reordering a field means changing both together, or
 * values land in the wrong properties. CREATOR is what Android calls to rebuild instances and
 * arrays.
 */
package com.bribemex.kisslive.net.bean.resp

import android.os.Parcel
import android.os.Parcelable

class RoomInfo () : Parcelable {
    var roomCover: String = ""                  // room image
    var hometownAbbreviation: String = ""       // Abbreviation of hometown
    var hometownCircularIcon: String = ""       // Circular icon of hometown
    var roomAnnouncement: String = ""           // room announcements
    var roomName: String = ""                   // room name

    /**
     * A null read falls back to an empty string, so every field stays non-null.
     */
    constructor(parcel: Parcel) : this() {
        roomCover = parcel.readString() ?: ""
        hometownAbbreviation = parcel.readString() ?: ""
        hometownCircularIcon = parcel.readString() ?: ""
        roomAnnouncement = parcel.readString() ?: ""
        roomName = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roomCover)
        parcel.writeString(hometownAbbreviation)
        parcel.writeString(hometownCircularIcon)
        parcel.writeString(roomAnnouncement)
        parcel.writeString(roomName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RoomInfo> {
        override fun createFromParcel(parcel: Parcel): RoomInfo {
            return RoomInfo(parcel)
        }

        override fun newArray(size: Int): Array<RoomInfo?> {
            return arrayOfNulls(size)
        }
    }
}
