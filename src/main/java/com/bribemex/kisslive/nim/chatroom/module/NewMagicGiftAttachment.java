package com.bribemex.kisslive.nim.chatroom.module;

/**
 * Adds nothing but type code 304; every field comes from GiftAttachment.
 */
public class NewMagicGiftAttachment extends GiftAttachment {
    public NewMagicGiftAttachment() {
        super(304);
    }
}
