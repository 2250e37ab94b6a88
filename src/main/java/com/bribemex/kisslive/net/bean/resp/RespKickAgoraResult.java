/*
 * Reports a kick outcome; ret is a Boolean wrapper, so it can be null as well as true or false.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespKickAgoraResult {

    /**
     * 是否踢人到对方麦位成功
     */
    public Boolean ret;

    /**
     * 结果返回用户id
     */
    public String identityId;


    /**
     * 被踢用户id
     */
    public String kickedIdentityId;
}
