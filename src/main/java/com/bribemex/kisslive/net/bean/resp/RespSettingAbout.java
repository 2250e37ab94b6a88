/*
 * Holds a single string field, null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespSettingAbout {

    //更新下载url
    public String url;

}
