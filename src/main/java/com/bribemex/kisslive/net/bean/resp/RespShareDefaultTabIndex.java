/*
 * Holds one int tab index, and an unset value reads as 0, which is outside the listed 1 and 2.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespShareDefaultTabIndex {

    /**
     * 分享弹窗标签页序号：
     * 1：分享给朋友；
     * 2：新建朋友圈
     */
    public int tabIndex;
}
