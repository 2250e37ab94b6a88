/*
 * Holds one public string field, content, which stays null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespTencentImUserSig {
    public String content;
}
