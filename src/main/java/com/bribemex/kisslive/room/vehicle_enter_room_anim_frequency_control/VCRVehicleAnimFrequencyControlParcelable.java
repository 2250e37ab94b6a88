/*
 * Carries a room id and a map of string keys to Long values across Android Parcel boundaries.
 * writeToParcel writes the room id, then the entry count, then each key and value in turn, and the
 * Parcel constructor reads them back in that same order, so the two must change together. The
 * no-argument and room-id constructors start with an empty map, while the Parcel constructor sizes
 * a new map from the count it reads.
 */
package com.bribemex.kisslive.room.vehicle_enter_room_anim_frequency_control;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 豪华座驾进房频率控制
 */
public class VCRVehicleAnimFrequencyControlParcelable implements Parcelable {

    private Map<String,Long> frequencyControlMap = new HashMap<>();
    private String roomId;

    @SuppressWarnings("unused")
    public Map<String, Long> getFrequencyControlMap() {
        // The setter can store null here; this check swaps in an empty map, so callers of the
        // getter always get a non-null map.
        if (frequencyControlMap == null) {
            frequencyControlMap = new HashMap<>();
        }
        return frequencyControlMap;
    }

    public String getRoomId() {
        return roomId;
    }

    @SuppressWarnings("unused")
    public void setFrequencyControlMap(Map<String, Long> frequencyControlMap) {
        this.frequencyControlMap = frequencyControlMap;
    }

    @SuppressWarnings("unused")
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public VCRVehicleAnimFrequencyControlParcelable(){
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        // The count tells the reader how many pairs follow. For example, a two-entry map writes 2,
        // then key1, value1, key2, value2.
        dest.writeInt(frequencyControlMap.size());
        for (Map.Entry<String, Long> entry : frequencyControlMap.entrySet()) {
            dest.writeString(entry.getKey());
            // writeValue tags the value with its type and accepts null, so a null Long survives
            // the trip; readValue in the Parcel constructor mirrors this call.
            dest.writeValue(entry.getValue());
        }
    }

    public VCRVehicleAnimFrequencyControlParcelable(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Must read in exactly the order writeToParcel wrote: room id, count, then key/value pairs;
     * any mismatch shifts every later read.
     */
    protected VCRVehicleAnimFrequencyControlParcelable(Parcel in) {
        roomId = in.readString();
        int size = in.readInt();
        this.frequencyControlMap = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            Long value = (Long)in.readValue(Long.class.getClassLoader());
            this.frequencyControlMap.put(key, value);
        }
    }

    public static final Creator<VCRVehicleAnimFrequencyControlParcelable> CREATOR = new Creator<VCRVehicleAnimFrequencyControlParcelable>() {
        @Override
        public VCRVehicleAnimFrequencyControlParcelable createFromParcel(Parcel in) {
            return new VCRVehicleAnimFrequencyControlParcelable(in);
        }

        @Override
        public VCRVehicleAnimFrequencyControlParcelable[] newArray(int size) {
            return new VCRVehicleAnimFrequencyControlParcelable[size];
        }
    };
}
