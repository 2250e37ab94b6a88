/*
 * Serializable nobility data; jueweiId is an int, while the expiry flag stays a String.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;

public class RespNobility implements Serializable {

    /**
     * 用户id
     */
    public String userId;

    /**
     * 爵位等级
     */
    public int jueweiId;

    /**
     * 否过期 1-过期 0-未过期
     */
    public String jueweiIsExpire;

}
