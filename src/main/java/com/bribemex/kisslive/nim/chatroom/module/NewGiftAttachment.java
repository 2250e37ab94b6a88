/*
 * Gift attachment that keeps GiftAttachment's behaviour and only fixes its type to
 * CustomAttachmentType.NEW_GIFT.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class NewGiftAttachment extends GiftAttachment {
    public NewGiftAttachment() {
        super(CustomAttachmentType.NEW_GIFT);
    }
}
