package com.bribemex.kisslive.net.bean.resp;

public class RespChatRoomVideoGetPlayInfo  {
    /**
     * version starts at 0, and videoInfo stays null until set.
     */
    public long version = 0L;
    /** 视频模式 开关状态 默认观众关闭  0关闭 1开启 */
    public int videoModeStatus = 0;

    public VideoRoomModel videoInfo;
}
