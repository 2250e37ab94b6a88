/*
 * Request whose options carry a typeId and a type string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGiftListData extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String typeId;
        public String type;
    }
}
