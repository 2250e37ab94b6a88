/*
 * Holds one jsFun string, null until set, with no constructor taking it.
 */
package com.bribemex.kisslive.eventbus;

//用于H5获取当前APP版本号
public class EventWebGetAppVersion {
    public String jsFun;
}
