/*
 * Holds a single String token and nothing else.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespLudoToken {

    /**
     * ludo  token
     */
    public String token;

}
