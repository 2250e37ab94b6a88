/*
 * Request filtering by gender, nationality and time, with lat and lng as strings, paged by
 * rowStart and rows.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGetNearbyUser extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String gender;
        public String lat;
        public String lng;
        public String nationality;
        public int rows;
        public int rowStart;
        public String time;
    }
}
