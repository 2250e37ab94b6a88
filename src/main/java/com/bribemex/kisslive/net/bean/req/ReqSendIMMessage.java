/*
 * Describes one message to send: ids, type, receiver, send type, room, a JSON ext string, and
 * optional image or video fields.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSendIMMessage extends BaseReqEntity {
    public Option options = new Option();

    public static class Option {
        public String msgId;
        public String messageId;//撤回原消息Id
        /**
         * msgType, sendType and all size and duration ints read as 0 when left unset, not null.
         */
        public int msgType;
        public String toUserId;
        public int sendType;
        public String roomId;
        //自定义字段json string
        public String ext;

        // 图片参数
        public int imageHeight;
        public int imageWidth;
        public String imageUrl;

        // 视频参数
        public String videoThumbUrl;
        public int videoThumbWidth;
        public int videoThumbHeight;
        public int videoDuration;
        public String videoUrl;
    }
}
