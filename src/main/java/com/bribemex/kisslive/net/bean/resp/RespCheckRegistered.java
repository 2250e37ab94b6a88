/*
 * Pairs a user id string with a description string.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespCheckRegistered {
    public String userId;//	用户
    public String desc;//	描述
}
