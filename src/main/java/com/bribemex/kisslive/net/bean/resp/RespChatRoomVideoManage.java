/*
 * Serializable wrapper for one VideoModel under videoInfo.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;

public class RespChatRoomVideoManage implements Serializable {
    public VideoModel videoInfo;
}
