/*
 * Single-method callback that passes a non-null SparseIntArray of speaker volumes.
 */
package com.bribemex.kisslive.room.observer;

import android.util.SparseIntArray;

import org.jetbrains.annotations.NotNull;

public interface RoomPkAudioSpeakerListener {
    void onAudioSpeakerChange(@NotNull SparseIntArray volumesMap);
}
