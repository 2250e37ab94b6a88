/*
 * Gift attachment that adds nothing to GiftAttachment except fixing its type to
 * CustomAttachmentType.NEW_MAGIC_GIFT.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class NewMagicGiftAttachment extends GiftAttachment {
    public NewMagicGiftAttachment() {
        super(CustomAttachmentType.NEW_MAGIC_GIFT);
    }
}
