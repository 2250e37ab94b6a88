/*
 * Carries a single status string, null when not assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespChatRoomBeckoningInfo {
    //召集状态：finish：结束
    //unfinished:未结束
    public String chatRoomBeckoningStatus;
}
