/*
 * Holds chat room settings: the @-mention invitation configuration and the translation switch.
 */
package com.bribemex.kisslive.model;

import java.util.List;

public class ChatRoomAsyncData {

    /**
     * invitationInRoom : {"invitationInRoomEveryoneMax":4,"invitationInRoomTag":[353,354],"invitationDefaultIndex":0}
     * translationStatus : 1
     */

    public InvitationInRoomEntity invitationInRoom;//房间聊天文本翻译入口
    /**
     * Stored as a string, so the 1 and 0 values arrive as text, not ints.
     */
    public String translationStatus;//聊天消息 1 : 开启 , 0 : 关闭

    /**
     * Limits for mentioning room members: the cap for everyone, the allowed tag ids and the index
     * selected at first.
     */
    public static class InvitationInRoomEntity {
        /**
         * invitationInRoomEveryoneMax : 4
         * invitationInRoomTag : [353,354]
         * invitationDefaultIndex : 0
         */

        public int invitationInRoomEveryoneMax; //@ 全体上限
        public List<Integer> invitationInRoomTag;//@ 标签ID集合

        public int invitationDefaultIndex;//默认选择索引

    }

}
