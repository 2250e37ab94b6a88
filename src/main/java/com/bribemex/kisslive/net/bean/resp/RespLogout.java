/*
 * Holds only the user id, as a String, with no logic.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespLogout {

    /**
     * 用户id
     */
    public String userId;

}
