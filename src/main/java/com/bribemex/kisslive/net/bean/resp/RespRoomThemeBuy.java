/*
 * Holds a topic id and its expiry as a long.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespRoomThemeBuy {

    public String topicId;

    public long expireTime;
}
