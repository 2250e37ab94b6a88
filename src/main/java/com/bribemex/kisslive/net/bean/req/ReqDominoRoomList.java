/*
 * Pages through domino tables of one gameTableType, with rowStart as offset and rows as page size.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDominoRoomList
 *
 */
public class ReqDominoRoomList extends BaseReqEntity {

    public Option options = new Option();

    public class Option {

        public int rowStart;
        public int rows;
        public String gameTableType;
    }
}
