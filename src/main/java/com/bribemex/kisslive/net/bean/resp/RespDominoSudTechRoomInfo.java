/*
 * Groups the three string identifiers roomId, mgId and roundId for one game round.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespDominoSudTechRoomInfo{
    /**部库参数*/
    public String roomId;
    /**部库参数*/
    public String mgId;
    /**部库参数*/
    public String roundId;
}
