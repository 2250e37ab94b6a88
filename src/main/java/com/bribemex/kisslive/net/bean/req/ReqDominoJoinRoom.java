/*
 * Joins the domino table named by tableId, the only option.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDominoJoinRoom
 *
 */
public class ReqDominoJoinRoom extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
       public String tableId;
    }
}
