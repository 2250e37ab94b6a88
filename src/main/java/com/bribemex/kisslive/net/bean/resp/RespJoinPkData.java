package com.bribemex.kisslive.net.bean.resp;

/**
 * Result of joining a PK team; flag is handed on as the join result code.
 */
public class RespJoinPkData {
    public int flag;
}
