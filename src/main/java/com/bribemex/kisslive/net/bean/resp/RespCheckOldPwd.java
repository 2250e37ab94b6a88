/*
 * Holds a pass flag string and a description string.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespCheckOldPwd {
    //是否通过（0，否 1，是）
    public String isPass;
    public String desc;
}
