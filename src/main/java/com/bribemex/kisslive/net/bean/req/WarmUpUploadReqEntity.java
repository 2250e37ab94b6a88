/*
 * Request body describing one activity by name, type, description, image, room and language. The
 * start time is a boxed Long and stays null unless set.
 */
package com.bribemex.kisslive.net.bean.req;

public class WarmUpUploadReqEntity extends BaseReqEntity {

    public class Option {
        public String activityName;
        public String activityType;
        public Long startDt;
        public String activityDesc;
        public String activityImg;
        public String roomId;
        public String language;
    }

    public Option options = new Option();
}
