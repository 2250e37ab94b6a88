/*
 * A gift attachment under the magicGift type; all packing and parsing come unchanged from
 * GiftAttachment.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class MagicGiftAttachment extends GiftAttachment {
    public MagicGiftAttachment(){
        super(CustomAttachmentType.magicGift);
    }
}
