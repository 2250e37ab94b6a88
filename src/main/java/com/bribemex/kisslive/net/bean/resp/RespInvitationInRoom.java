/*
 * Holds an in-room invitation: an id, a tag colour and two maps with untyped Object values.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.Map;

public class RespInvitationInRoom {
    public Map<String, Object> inviteContent;
    public Map<String, Object> tagName;
    public String invitationInRoomId;
    public String tagColor;
}
