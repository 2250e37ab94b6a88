/*
 * Carries only a room id, without the paging fields of ReqRoomThemeList.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomThemeListV2 extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
    }
}
