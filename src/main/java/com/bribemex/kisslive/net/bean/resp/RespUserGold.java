/*
 * Holds gold as a public string, so callers parse it before any arithmetic.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespUserGold {

    public String gold;
}
