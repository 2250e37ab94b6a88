/*
 * Holds an auth code, a phone number and an isBandPhone string, all nullable.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespBindUserPhone {
    public String authCode;
    public String phone;
    public String isBandPhone;
}
