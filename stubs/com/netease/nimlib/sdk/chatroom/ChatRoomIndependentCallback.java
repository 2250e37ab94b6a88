// Stand-in for the NetEase NIM SDK: supplies the link addresses of a chat room entered without an IM login.
package com.netease.nimlib.sdk.chatroom;

import java.util.List;

public interface ChatRoomIndependentCallback {
    List<String> getChatRoomLinkAddresses(String roomId, String account);
}
