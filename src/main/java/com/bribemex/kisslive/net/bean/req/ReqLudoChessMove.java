/*
 * Request with roomId and token strings, chessId and dice ints defaulting to zero, and nullable
 * Integer x and y.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqLudoChessMove extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String token;
        public int chessId;
        public int dice;
        public Integer x;
        public Integer y;
    }
}
