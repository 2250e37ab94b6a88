/*
 * Request bean describing an activity to upload: type, start time, room, name, description,
 * language and image. startDt is a boxed Long that stays null until set, and by its field comment
 * it takes seconds, so a millisecond reading of 90000 goes in as 90.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @description :上传赛事版头请求参数
 */

public class ReqWarmUpUploadEntity extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String activityType;
        /* 活动开始时间 时间戳（s） */
        public Long startDt;
        public String roomId;
        public String activityName;
        public String activityDesc;
        public String language;
        /**
         * 活动图片 宽 > 高
         */
        public String activityImg;
    }
}
