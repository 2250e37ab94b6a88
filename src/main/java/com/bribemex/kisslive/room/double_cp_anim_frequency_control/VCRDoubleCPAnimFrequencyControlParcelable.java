/*
 * Keeps one room's ID plus a map from user ID to a Long entrance-animation time, and carries both
 * across an Android Parcel. writeToParcel writes the room ID, then the entry count, then each key
 * and value. The Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.bribemex.kisslive.room.double_cp_anim_frequency_control;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 专用于记录在一次房间会话中的双人CP的入场动画播放频率
 */
public class VCRDoubleCPAnimFrequencyControlParcelable implements Parcelable {
    /**
     * 房间ID
     */
    private String roomId;
    /**
     * K:双人CP中任意一人的userId
     * V:双人CP入场动画的播放时间
     */
    private Map<String, Long> frequencyControlMap = new HashMap<>();

    public static final Creator<VCRDoubleCPAnimFrequencyControlParcelable> CREATOR =
            new Creator<VCRDoubleCPAnimFrequencyControlParcelable>() {
                @Override
                public VCRDoubleCPAnimFrequencyControlParcelable createFromParcel(Parcel in) {
                    return new VCRDoubleCPAnimFrequencyControlParcelable(in);
                }

                @Override
                public VCRDoubleCPAnimFrequencyControlParcelable[] newArray(int size) {
                    return new VCRDoubleCPAnimFrequencyControlParcelable[size];
                }
            };

    public String getRoomId() {
        return roomId;
    }

    /**
     * If the field is null, for example after setFrequencyControlMap(null), this puts an empty
     * HashMap in its place so callers can add entries at once. It returns the live field, so edits
     * show up in the next writeToParcel.
     */
    public Map<String, Long> getFrequencyControlMap() {
        if (frequencyControlMap == null) {
            frequencyControlMap = new HashMap<>();
        }
        return frequencyControlMap;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setFrequencyControlMap(
            Map<String, Long> frequencyControlMap
    ) {
        // Stores the caller's map itself, not a copy, so the caller's later edits change this
        // object.
        this.frequencyControlMap = frequencyControlMap;
    }

    public VCRDoubleCPAnimFrequencyControlParcelable() {}

    public VCRDoubleCPAnimFrequencyControlParcelable(String roomId) {
        this.roomId = roomId;
    }

    protected VCRDoubleCPAnimFrequencyControlParcelable(Parcel in) {
        roomId = in.readString();

        // The count written by writeToParcel sizes the map and bounds the loop; a count of zero
        // gives an empty map.
        int frequencyControlSize = in.readInt();
        frequencyControlMap = new HashMap<>(frequencyControlSize);

        for (int i = 0; i < frequencyControlSize; i++) {
            String key = in.readString();
            // readValue pairs with writeValue, which tags each value's type, so an entry written
            // with a null Long comes back as null.
            Long value = (Long) in.readValue(Long.class.getClassLoader());
            frequencyControlMap.put(key, value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);

        // The size goes before the entries so the reader knows how many key/value pairs follow.
        dest.writeInt(frequencyControlMap.size());
        for (Map.Entry<String, Long> entry : frequencyControlMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }
}
