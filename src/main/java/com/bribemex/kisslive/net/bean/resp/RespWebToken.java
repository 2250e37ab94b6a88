/*
 * Holds one public string field, tk, which stays null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespWebToken {

    public String tk;
}
