package com.bribemex.kisslive.nim.chatroom.module;

/**
 * Same fields and JSON as GiftAttachment, sent under attachment type 12.
 */
public class MagicGiftAttachment extends GiftAttachment {
    public MagicGiftAttachment(){
        super(12);
    }
}
