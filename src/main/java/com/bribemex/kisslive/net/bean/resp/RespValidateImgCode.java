/*
 * Carries three values of different types: a string, a primitive int that defaults to 0, and a
 * boxed Integer that may be null.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespValidateImgCode {
    public String sendNum;

    public int tipThreshold;
    public Integer dailySendCount;
}
