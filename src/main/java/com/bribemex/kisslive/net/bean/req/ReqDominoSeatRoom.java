/*
 * Takes a seat at tableId in roomId; seatNum is a boxed Integer that stays null unless a seat is
 * chosen.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDominoSeatRoom
 *
 */
public class ReqDominoSeatRoom extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
      public  String tableId;
      public  String roomId;
      public  Integer seatNum = null;
    }
}
