/*
 * Callback contract for red envelopes: add one with an avatar and its data, or mark one consumed
 * or removed by its ID.
 */
package com.bribemex.kisslive.room.observer;

import com.bribemex.kisslive.model.RedEnvelopesEntity;

import org.jetbrains.annotations.NotNull;

public interface RoomRedEnvelopesListener {
    void onRedEnvelopesAdd(@NotNull String avatar,@NotNull  RedEnvelopesEntity data);

    void onRedEnvelopesConsume(@NotNull String id);

    void onRedEnvelopesRemove(@NotNull String id);
}
