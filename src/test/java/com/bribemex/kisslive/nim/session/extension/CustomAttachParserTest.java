package com.bribemex.kisslive.nim.session.extension;

import static org.junit.Assert.assertEquals;

import com.bribemex.kisslive.nim.chatroom.module.ChatRoomDialAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomAttachParserTest {

    /** A draw message packed for sending and parsed on arrival keeps both its content and its status. */
    @Test
    public void aDrawMessageKeepsItsContentAndStatus() {
        ChatRoomDialAttachment sent = new ChatRoomDialAttachment();
        sent.content = "100 gold";
        sent.status = "1";
        ChatRoomDialAttachment received = (ChatRoomDialAttachment) new CustomAttachParser().parse(sent.toJson(true));
        assertEquals("100 gold", received.content);
        assertEquals("1", received.status);
    }
}
