/*
 * Closes a domino game table, naming both its roomId and its tableId.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDominoCloseRoom
 *
 */
public class ReqDominoCloseRoom extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String roomId;
        public String tableId;
    }
}
