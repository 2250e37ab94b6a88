/*
 * Holds one pwd string, null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespCheckPwd {
    public String  pwd;
}
