/*
 * Declares one operation, put, which accepts a non-null GiftAttachment.
 */
package com.bribemex.kisslive.room.ui.base;

import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment;

import org.jetbrains.annotations.NotNull;

public interface GiftStreamer {

    void put(@NotNull GiftAttachment giftAttachment);
}
