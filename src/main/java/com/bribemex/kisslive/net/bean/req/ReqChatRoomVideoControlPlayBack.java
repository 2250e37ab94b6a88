/*
 * Sends one playback command for videoId in roomId; type and duration are ints that read 0 if left
 * unset.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqChatRoomVideoControlPlayBack
 */
public class ReqChatRoomVideoControlPlayBack extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String roomId;
        public String videoId;
        public int type;//1播放，2暂停，3继续，4下一个，5停止
        public int duration; //播放的进度, 继续和播放时必传
    }
}
