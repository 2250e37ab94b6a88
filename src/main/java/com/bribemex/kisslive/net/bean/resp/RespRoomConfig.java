package com.bribemex.kisslive.net.bean.resp;

/**
 * The field is package-private, unlike the sibling beans, so only this package reads it directly.
 */
public class RespRoomConfig {

    //1：电音房, 2: 唱吧房, 0:关闭 *
    String state;
}
