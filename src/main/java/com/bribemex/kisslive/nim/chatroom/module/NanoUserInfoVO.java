package com.bribemex.kisslive.nim.chatroom.module;

import java.io.Serializable;

/**
 * Plain Serializable holder with public fields; every field starts null.
 */
public class NanoUserInfoVO implements Serializable{

    public String userId;

    public String nickName;

    /**
     * the headimg of user
     */
    public String headImg;

    /**
     * user identity
     */
    public String identityId;

}
