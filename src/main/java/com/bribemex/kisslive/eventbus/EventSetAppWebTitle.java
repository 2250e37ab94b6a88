/*
 * Wraps one string, jsFun, given at construction and kept as is.
 */
package com.bribemex.kisslive.eventbus;

//用于H5通知标题
public class EventSetAppWebTitle {

    public String jsFun;
    public EventSetAppWebTitle(String jsFun) {
        this.jsFun = jsFun;
    }
}
