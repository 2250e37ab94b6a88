package com.bribemex.kisslive.nim.chatroom.module;

/**
 * Adds nothing but type code 305; every field comes from GiftAttachment.
 */
public class NewGiftAttachment extends GiftAttachment {
    public NewGiftAttachment() {
        super(305);
    }
}
